/*
 * When an animation ends, detaches itself from the view's animator and clears the animation. It
 * then sets the view to GONE, so the view no longer takes layout space.
 */
package com.synolia.webmaster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideViewAnimatorListener extends AnimatorListenerAdapter {
    private View view;

    HideViewAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.animate().setListener(null);
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }
}
