package ui.effects.reveal;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

/**
 * Frame that opens its content with a circular reveal.
 */
public class RevealLayout extends FrameLayout {

    public RevealLayout(Context context) {
        super(context);
    }

    public RevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A circle centred on (x, y) that grows from startRadius until it covers the whole view.
     */
    public Animator createRevealAnimator(View view, int x, int y, int startRadius) {
        float endRadius = (float) Math.hypot(view.getWidth(), view.getHeight());
        return ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
    }
}
