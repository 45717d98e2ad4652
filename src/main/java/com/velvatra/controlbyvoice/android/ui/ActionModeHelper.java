package com.velvatra.controlbyvoice.android.ui;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActionModeHelper {

    /**
     * Hides the action bar while selection mode is on, so the selection bar takes its place
     * instead of covering it, and shows it again when selection mode ends.
     */
    public static void setActionModeActive(Activity activity, boolean active) {
        if (!(activity instanceof AppCompatActivity)) {
            return;
        }
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        if (active) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }
}
