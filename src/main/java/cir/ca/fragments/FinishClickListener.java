/*
 * Click listener that finishes the fragment's host activity. It calls getActivity directly, so the
 * fragment must still be attached when the click arrives.
 */
package cir.ca.fragments;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
  private AltStoryFragment fragment;

  FinishClickListener(AltStoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.getActivity().finish();
  }
}
