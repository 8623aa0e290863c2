/*
 * Animation end handler that reveals firstView, if given, then resets secondView to zero
 * translation and full alpha before hiding it.
 */
package com.synolia.webmaster;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HideViewAnimationListener extends AnimatorListenerAdapter {

  private View firstView;
  private View secondView;

  HideViewAnimationListener(View firstView, View secondView) {
    this.firstView = firstView;
    this.secondView = secondView;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    // firstView may be null; secondView must not be.
    if (firstView != null) {
      firstView.setVisibility(View.VISIBLE);
    }
    secondView.animate().translationX(0.0f).alpha(1.0f);
    // Clearing the listener keeps the reset animation started above from running this handler
    // again.
    secondView.animate().setListener(null);
    secondView.clearAnimation();
    secondView.setVisibility(View.GONE);
  }
}
