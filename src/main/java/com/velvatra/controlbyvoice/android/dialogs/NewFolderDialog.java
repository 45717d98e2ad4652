/*
 * Creates a folder with the user's name inside the directory passed under BaseFragment.EXTRA_PATH,
 * by running MkdirTask off the main thread.
 */
package com.velvatra.controlbyvoice.android.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.file.task.MkdirTask;
import app.fileops.model.FileRoot;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.fragments.BaseFragment;

import java.io.File;

/**
 * Asks for a folder name and creates it in the directory given as DIR_PATH.
 */
public class NewFolderDialog extends FileTaskDialog {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File dir = new File(requireArguments().getString(BaseFragment.EXTRA_PATH));
        return createNameDialog(R.string.dialog_new_folder_title, R.string.dialog_create, "", name -> {
            Context context = requireContext().getApplicationContext();
            // Joins dir and the typed name, so "Music" in /sdcard gives /sdcard/Music; empty names
            // never get here.
            runTask(new MkdirTask(context), FileRoot.create(new File(dir, name)));
        });
    }
}
