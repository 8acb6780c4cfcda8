/*
 * Runnable that, when run, notifies the stored fragment's adapter of changed data.
 */
package cir.ca.fragments;

class NewsListFragment$8 implements Runnable {
    private NewsListFragment outerFragment;

    NewsListFragment$8(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void run() {
        // Uses whichever adapter the fragment holds when this executes.
        outerFragment.adapter.notifyDataSetChanged();
    }
}
