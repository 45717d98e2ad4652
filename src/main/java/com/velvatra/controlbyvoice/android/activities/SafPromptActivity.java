package com.velvatra.controlbyvoice.android.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.util.Logger;

/**
 * Asks the user to pick the storage root in the system folder picker, keeps the write grant for
 * the folder picked and reports the answer to the waiting access checker.
 */
public class SafPromptActivity extends Activity {

    public static final String ACTION_RESULT = "com.velvatra.extra.STORAGE_ACCESS_RESULT";
    public static final String EXTRA_GRANTED = "com.velvatra.extra.STORAGE_ACCESS_GRANTED";

    private static final int REQUEST_OPEN_TREE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Toast.makeText(this, R.string.saf_prompt, Toast.LENGTH_LONG).show();
            try {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), REQUEST_OPEN_TREE);
            } catch (ActivityNotFoundException e) {
                Logger.log(e);
                answer(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_OPEN_TREE) {
            return;
        }
        Uri treeUri = data != null ? data.getData() : null;
        boolean granted = false;
        if (resultCode == RESULT_OK && treeUri != null) {
            try {
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                granted = true;
            } catch (SecurityException e) {
                Logger.log(e);
            }
        }
        answer(granted);
    }

    private void answer(boolean granted) {
        Intent result = new Intent(ACTION_RESULT);
        result.putExtra(EXTRA_GRANTED, granted);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
