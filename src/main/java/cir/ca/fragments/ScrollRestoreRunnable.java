package cir.ca.fragments;

class ScrollRestoreRunnable implements Runnable {
    private NewsBriefFragment fragment;

    ScrollRestoreRunnable(NewsBriefFragment f) {
        this.fragment = f;
    }

    @Override
    public void run() {
        // Scrolls back to selectedIndex, which the refresh click resets to 0.
        this.fragment.winder.selectPoint(this.fragment.selectedIndex);
    }
}
