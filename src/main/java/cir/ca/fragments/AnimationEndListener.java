package cir.ca.fragments;

import android.animation.Animator;

class AnimationEndListener implements Animator.AnimatorListener {
    private NewsBriefFragment fragment;

    AnimationEndListener(NewsBriefFragment f) {
        this.fragment = f;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Read stories are sent only on end. A cancelled animator still reports end, so a cancel also
     * sends them.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        this.fragment.sendReadStories(false);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
