package com.velvatra.controlbyvoice.android.util;

import android.content.Context;

/**
 * The app's handle on the device storage; one instance per process, kept by
 * FileManagerApplication.
 */
public final class StorageManager {

    private static StorageManager instance;

    private StorageManager() {
    }

    public static synchronized StorageManager getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }
}
