package cir.ca.fragments;

/**
 * Applies the header offset later, using the scroll position captured at construction.
 */
class NewsListFragment$ApplyHeaderOffset implements Runnable {
    private NewsListFragment outerFragment;
    private int scrollPosition;

    NewsListFragment$ApplyHeaderOffset(NewsListFragment fragment, int i) {
        outerFragment = fragment;
        scrollPosition = i;
    }

    @Override
    public void run() {
        NewsListFragment.updateHeaderOffset(outerFragment, scrollPosition);
    }
}
