/*
 * Runnable that reads pendingScrollPosition at run time and passes it to the fragment's
 * scrollToPosition; unlike RestorePendingScroll, it ignores isRoot and the header.
 */
package cir.ca.fragments;

class NewsListFragment$ScrollToPending implements Runnable {
    private NewsListFragment outerFragment;

    NewsListFragment$ScrollToPending(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void run() {
        // Scrolls to pendingScrollPosition without clearing it, so the value stays for later use.
        outerFragment.scrollToPosition(outerFragment.pendingScrollPosition);
    }
}
