/*
 * Plays an entry animation on the first child each time startTransition is called. Direction 1 or
 * -1 scales the child from 0.8 or 1.2 up to full size while it fades in. The pivot is the centre
 * of the origin view, or of the container when there is none. Any other direction only fades in.
 * One transition is kept at a time; a new start or any finish method ends the previous one at
 * once.
 */
package com.velvatra.controlbyvoice.android.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.velvatra.controlbyvoice.android.FileManagerApplication;

/**
 * Holds the file list and animates it in when the directory changes: growing from the tapped row
 * into a folder (direction 1), shrinking back when going up (direction -1), a plain fade otherwise.
 */
public class AnimatedFileListContainer extends FrameLayout {

    private static final long DURATION = 250;

    private Animator transition;

    public AnimatedFileListContainer(Context context) {
        super(context);
    }

    public AnimatedFileListContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTransition(int direction, View origin) {
        // Ending the old transition first stops it from fighting the new one over the same view
        // properties.
        finishTransition();
        View content = getChildAt(0);
        if (content == null) {
            return;
        }
        if (direction == 1 || direction == -1) {
            content.setPivotX(getWidth() / 2f);
            content.setPivotY(getHeight() / 2f);
            if (origin != null) {
                int[] originLocation = new int[2];
                int[] ownLocation = new int[2];
                origin.getLocationInWindow(originLocation);
                getLocationInWindow(ownLocation);
                // Window coordinates are made relative to this container. An origin row at window
                // y 400 with height 60, in a container at window y 100, gives pivot y 400 - 100 +
                // 30 = 330.
                content.setPivotX(originLocation[0] - ownLocation[0] + origin.getWidth() / 2f);
                content.setPivotY(originLocation[1] - ownLocation[1] + origin.getHeight() / 2f);
            }
            float fromScale = direction == 1 ? 0.8f : 1.2f;
            transition = ObjectAnimator.ofPropertyValuesHolder(content,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, fromScale, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScale, 1f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        } else {
            transition = ObjectAnimator.ofFloat(content, View.ALPHA, 0f, 1f);
        }
        transition.setDuration(DURATION);
        FileManagerApplication.applyAnimation(transition);
    }

    public void finishForwardTransition() {
        finishTransition();
    }

    public void finishBackwardTransition() {
        finishTransition();
    }

    /**
     * Jumps a running transition to its end, so the list stands at full size and opacity.
     */
    public void finishTransition() {
        if (transition != null) {
            // The field is cleared before end(), so a call back into finishTransition from end()
            // finds nothing left to end.
            Animator running = transition;
            transition = null;
            running.end();
        }
    }
}
