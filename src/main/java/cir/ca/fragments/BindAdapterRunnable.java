/*
 * When run, passes the fragment's adapter field to bindStoryAdapter, reading the field at run time
 * rather than when the runnable is built.
 */
package cir.ca.fragments;

class BindAdapterRunnable implements Runnable {
  private AltStoryFragment fragment;

  BindAdapterRunnable(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void run() {
    fragment.bindStoryAdapter(fragment.adapter);
  }
}
