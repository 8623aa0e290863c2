/*
 * Detaches itself from the view's animator and clears the view's animation once an animation ends.
 * The view's visibility is left unchanged.
 */
package com.synolia.webmaster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class ClearAnimationListener extends AnimatorListenerAdapter {
    private View view;

    ClearAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.animate().setListener(null);
        view.clearAnimation();
    }
}
