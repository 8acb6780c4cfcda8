/*
 * Runnable that tells the fragment's adapter its whole data set changed, so every bound row
 * rebinds; it reads the adapter when it runs, not when it is built.
 */
package cir.ca.fragments;

class NewsListFragment$NotifyAdapter implements Runnable {
    private NewsListFragment outerFragment;

    NewsListFragment$NotifyAdapter(NewsListFragment fragment) {
        outerFragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing while the adapter has not been created yet.
        if (outerFragment.adapter != null) {
            outerFragment.adapter.notifyDataSetChanged();
        }
    }
}
