/*
 * Runnable that uses up the fragment's pendingScrollPosition: after it runs, the value is 0
 * whether or not a scroll happened. scrollToPosition is called before the reset, so it gets the
 * saved value, and a null headerView is skipped.
 */
package cir.ca.fragments;

class NewsListFragment$RestorePendingScroll implements Runnable {
    private NewsListFragment outerFragment;

    NewsListFragment$RestorePendingScroll(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void run() {
        // setOverlayAlpha is called with 255 and 0.
        if (outerFragment.headerView != null) {
            outerFragment.headerView.setOverlayAlpha(255, 0);
        }
        // Only the root fragment restores the pending scroll, but every fragment resets it to 0.
        if (outerFragment.isRoot) {
            outerFragment.scrollToPosition(outerFragment.pendingScrollPosition);
        }
        outerFragment.pendingScrollPosition = 0;
    }
}
