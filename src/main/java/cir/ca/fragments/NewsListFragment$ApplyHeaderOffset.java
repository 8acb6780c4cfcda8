/*
 * Its state never changes after construction, so running it twice applies the same offset twice.
 */
package cir.ca.fragments;

/**
 * Applies the header offset later, using the top offset captured at construction.
 */
class NewsListFragment$ApplyHeaderOffset implements Runnable {
    private NewsListFragment outerFragment;
    private int top;

    NewsListFragment$ApplyHeaderOffset(NewsListFragment fragment, int top) {
        outerFragment = fragment;
        this.top = top;
    }

    @Override
    public void run() {
        NewsListFragment.updateHeaderOffset(outerFragment, top);
    }
}
