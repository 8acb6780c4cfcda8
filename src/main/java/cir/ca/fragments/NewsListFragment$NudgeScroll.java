/*
 * Runnable that smoothly scrolls the fragment's RecyclerView one pixel up; recyclerView must
 * already be set when it runs, or the call throws.
 */
package cir.ca.fragments;

class NewsListFragment$NudgeScroll implements Runnable {
    private NewsListFragment outerFragment;

    NewsListFragment$NudgeScroll(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void run() {
        // A one-pixel upward scroll makes scroll listeners fire without visibly moving the list.
        outerFragment.recyclerView.smoothScrollBy(0, -1);
    }
}
