/*
 * When an animation ends, makes visibleView visible if one was given. It then requests that
 * fadingView's translation return to 0 and its alpha to 1, detaches this listener from
 * fadingView's animator, clears its animation and sets it GONE.
 */
package com.synolia.webmaster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class SwapViewAnimatorListener extends AnimatorListenerAdapter {
    private View visibleView;
    private View fadingView;

    SwapViewAnimatorListener(View visibleView, View fadingView) {
        this.visibleView = visibleView;
        this.fadingView = fadingView;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (visibleView != null) {
            visibleView.setVisibility(View.VISIBLE);
        }
        fadingView.animate().translationX(0.0f).alpha(1.0f);
        fadingView.animate().setListener(null);
        fadingView.clearAnimation();
        fadingView.setVisibility(View.GONE);
    }
}
