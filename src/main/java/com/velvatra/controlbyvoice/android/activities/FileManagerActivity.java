package com.velvatra.controlbyvoice.android.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.fragments.BaseFragment;
import com.velvatra.controlbyvoice.android.fragments.FileListFragment;

import lib.files.core.model.item.FileItem;

import java.io.File;

/**
 * The main screen: the file list under the action bar, starting at the external storage root or
 * at the folder of the file Uri it is started with.
 */
public class FileManagerActivity extends AppCompatActivity {

    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanager);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // After recreation the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            File start = directoryOf(getIntent());
            if (start == null) {
                start = Environment.getExternalStorageDirectory();
            }
            FileListFragment fragment = new FileListFragment();
            Bundle arguments = new Bundle();
            arguments.putString(BaseFragment.EXTRA_PATH, start.getAbsolutePath());
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }

        if (!BaseFragment.Permissions.hasStorageAccess(this)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        File dir = directoryOf(intent);
        FileListFragment fragment = getFileListFragment();
        if (dir != null && fragment != null && fragment.getView() != null) {
            fragment.navigateTo(new FileItem(dir, this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            FileListFragment fragment = getFileListFragment();
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    /**
     * BACK is handled by the key listener of the list's root view. When another view holds the
     * focus (the list, the path input), the key ends up here and is handed to that root view.
     */
    @Override
    public void onBackPressed() {
        FileListFragment fragment = getFileListFragment();
        View root = fragment != null ? fragment.getView() : null;
        if (root != null && root.requestFocus()
                && root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
            return;
        }
        super.onBackPressed();
    }

    private FileListFragment getFileListFragment() {
        return (FileListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The folder a file Uri points at: the folder itself, or the parent of a file.
     */
    private static File directoryOf(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null || !"file".equals(data.getScheme()) || data.getPath() == null) {
            return null;
        }
        File file = new File(data.getPath());
        return file.isDirectory() ? file : file.getParentFile();
    }
}
