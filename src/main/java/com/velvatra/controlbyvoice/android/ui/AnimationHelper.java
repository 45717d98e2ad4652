package com.velvatra.controlbyvoice.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts animators and keeps each one while it runs; it lets go of it once it ends or is
 * cancelled.
 */
public class AnimationHelper {

    private final Set<Animator> running = new HashSet<>();

    public void register(Animator animator) {
        running.add(animator);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animation);
            }
        });
        animator.start();
    }
}
