/*
 * Plays the animator set from R.animator.info on a view, starting it from the constructor, so
 * creating the object is the whole action. A listener makes the view visible when the animation
 * starts and invisible when it ends, which keeps the view's space in the layout while hiding it.
 */
package com.bravizo.reader.core;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.view.View;

import com.bravizo.lib.R;

public class M_SafeAnimatorInflater {
    private View mView;

    public M_SafeAnimatorInflater(Activity activity, int duration, View focusedView) {
        // The cast requires the resource's root element to be a set; any other animator type
        // throws ClassCastException.
        AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(activity,
                R.animator.info);
        mView = focusedView;
        animator.setTarget(mView);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }
}
