/*
 * Finishes the fragment's host activity when an animation ends; the start, cancel and repeat
 * callbacks do nothing.
 */
package cir.ca.fragments;

import android.animation.Animator;

class FinishAnimatorListener implements Animator.AnimatorListener {
  private AltStoryFragment fragment;

  FinishAnimatorListener(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onAnimationStart(Animator animation) {
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    // getActivity returns null once the fragment is detached, and the animation may end after
    // that. The check skips finish in that case.
    if (fragment.getActivity() != null) {
      fragment.getActivity().finish();
    }
  }

  @Override
  public void onAnimationCancel(Animator animation) {
  }

  @Override
  public void onAnimationRepeat(Animator animation) {
  }
}
