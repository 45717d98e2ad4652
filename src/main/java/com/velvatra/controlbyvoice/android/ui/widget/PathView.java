/*
 * Keeps currentDirectory and shows it either as one tappable TextView per path level or as an
 * editable text field; modeButton swaps between the two. Segment taps, goUp and typed paths all
 * move through changeDirectory. That method makes only folders current and rebuilds the bar when
 * the absolute path changed or forceUpdate asks for it.
 */
package com.velvatra.controlbyvoice.android.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.control.byvoice.all.R;
import com.velvatra.controlbyvoice.android.ui.FileBrowser;
import com.velvatra.controlbyvoice.android.ui.ThemeHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Path bar: the current directory as a row of tappable segments (mode 0) or as a path typed in by
 * hand (mode 1). Every change of directory goes to the DirectoryListener.
 */
public class PathView extends LinearLayout implements FileBrowser {

    /**
     * Supplies the activity on demand. hideKeyboard does nothing while there is no provider or
     * while it returns null.
     */
    public interface ActivityProvider {
        Activity getActivity();
    }

    private static final int MODE_SEGMENTS = 0;
    private static final int MODE_MANUAL = 1;

    /**
     * Starts at the root until setInitialDirectory or changeDirectory moves it.
     */
    private File currentDirectory = new File("/");
    private int mode = MODE_SEGMENTS;
    private DirectoryListener listener;
    private ActivityProvider activityProvider;

    private final HorizontalScrollView segmentsScroll;
    private final LinearLayout segmentsLayout;
    private final EditText pathInput;
    private final Button modeButton;

    public PathView(Context context) {
        this(context, null);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        segmentsScroll = new HorizontalScrollView(context);
        segmentsScroll.setHorizontalScrollBarEnabled(false);
        segmentsLayout = new LinearLayout(context);
        segmentsLayout.setOrientation(HORIZONTAL);
        segmentsScroll.addView(segmentsLayout);
        // Zero width with weight 1 gives the segments all the width the mode button leaves.
        // pathInput uses the same params, and only one of the two is visible at a time.
        addView(segmentsScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        pathInput = new EditText(context);
        pathInput.setSingleLine(true);
        pathInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        pathInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        pathInput.setVisibility(GONE);
        pathInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Soft keyboards report GO, the action set above, or DONE. A hardware Enter key
                // arrives with an event instead; only its key-down navigates, so one press does
                // not go twice, and the key-up is still consumed.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                    goToTypedPath();
                    return true;
                }
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        goToTypedPath();
                    }
                    return true;
                }
                return false;
            }
        });
        addView(pathInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        modeButton = new Button(context);
        modeButton.setText(R.string.pathbar_edit);
        modeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == MODE_SEGMENTS) {
                    enableManualInput();
                } else {
                    showSegments();
                }
            }
        });
        addView(modeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Builds the single root segment at once, before any directory is set.
        buildSegments();
    }

    public void setActivityProvider(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        pathInput.setEnabled(enabled);
        modeButton.setEnabled(enabled);
        for (int i = 0; i < segmentsLayout.getChildCount(); i++) {
            segmentsLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    @Override
    public File getCurrentDirectory() {
        return currentDirectory;
    }

    @Override
    public void setInitialDirectory(String path) {
        currentDirectory = new File(path);
        updateBar();
    }

    @Override
    public void changeDirectory(String path) {
        changeDirectory(new File(path));
    }

    @Override
    public void changeDirectory(File file) {
        changeDirectory(file, false);
    }

    @Override
    public void changeDirectory(File file, boolean forceUpdate) {
        // Only folders become the current directory; a file goes to the listener, which opens it.
        if (file.isDirectory()) {
            // Comparing absolute paths means a relative and an absolute File for the same folder
            // count as unchanged, so the bar is left alone.
            boolean changed = !file.getAbsolutePath().equals(currentDirectory.getAbsolutePath());
            currentDirectory = file;
            if (changed || forceUpdate) {
                updateBar();
            }
        }
        if (listener != null) {
            listener.onDirectoryChanged(file);
        }
    }

    @Override
    public void setOnDirectoryChangedListener(DirectoryListener listener) {
        this.listener = listener;
    }

    @Override
    public void enableManualInput() {
        mode = MODE_MANUAL;
        segmentsScroll.setVisibility(GONE);
        pathInput.setVisibility(VISIBLE);
        modeButton.setText(R.string.pathbar_segments);
        updateBar();
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public boolean canGoUp() {
        // getParentFile works on the path text, so the root "/" has no parent, and neither does a
        // relative single-name path.
        return currentDirectory.getParentFile() != null;
    }

    @Override
    public File getParentDirectory() {
        return currentDirectory.getParentFile();
    }

    @Override
    public boolean goUp() {
        if (!canGoUp()) {
            return false;
        }
        // Going up runs through changeDirectory, so the listener hears of it like any other move.
        changeDirectory(getParentDirectory());
        return true;
    }

    private void showSegments() {
        mode = MODE_SEGMENTS;
        pathInput.setVisibility(GONE);
        // Leaving manual mode drops any text that was typed but not submitted; updateBar rebuilds
        // the segments from currentDirectory.
        segmentsScroll.setVisibility(VISIBLE);
        modeButton.setText(R.string.pathbar_edit);
        hideKeyboard();
        updateBar();
    }

    private void updateBar() {
        if (mode == MODE_MANUAL) {
            pathInput.setText(currentDirectory.getAbsolutePath());
            // Puts the cursor at the end of the path, so typing extends it.
            pathInput.setSelection(pathInput.getText().length());
        } else {
            buildSegments();
        }
    }

    private void buildSegments() {
        segmentsLayout.removeAllViews();
        List<File> parts = new ArrayList<>();
        // Walks from the directory up to the root, inserting each level at the front, so
        // /sdcard/Music gives [/, /sdcard, /sdcard/Music].
        for (File f = currentDirectory.getAbsoluteFile(); f != null; f = f.getParentFile()) {
            parts.add(0, f);
        }
        int background = ThemeHelper.resolveAttrResource(getContext(), android.R.attr.selectableItemBackground);
        for (final File part : parts) {
            TextView segment = new TextView(getContext());
            String name = part.getName();
            // The root's name is empty and shows as "/"; every other level shows with a trailing "
            // /", such as "sdcard /".
            segment.setText(name.isEmpty() ? "/" : name + " /");
            segment.setPadding(12, 24, 12, 24);
            segment.setBackgroundResource(background);
            segment.setEnabled(isEnabled());
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PathView.this.isEnabled()) {
                        changeDirectory(part);
                    }
                }
            });
            segmentsLayout.addView(segment);
        }
        // Posted so it runs after layout, when segmentsLayout has its width. Scrolling to that
        // width brings the deepest segment into view.
        segmentsScroll.post(new Runnable() {
            @Override
            public void run() {
                segmentsScroll.scrollTo(segmentsLayout.getWidth(), 0);
            }
        });
    }

    private void goToTypedPath() {
        if (!isEnabled()) {
            return;
        }
        File typed = new File(pathInput.getText().toString().trim());
        hideKeyboard();
        // An existing file is passed on too, so the listener gets to open it. forceUpdate rewrites
        // the field with the absolute path even when the folder is already current.
        if (typed.exists()) {
            changeDirectory(typed, true);
        } else {
            // A missing path keeps the typed text and shows the error on the field.
            pathInput.setError(getContext().getString(R.string.pathbar_not_found));
        }
    }

    private void hideKeyboard() {
        Activity activity = activityProvider != null ? activityProvider.getActivity() : null;
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(pathInput.getWindowToken(), 0);
        }
    }
}
