/*
 * Debounced follow-button handler that calls toggleFollow on the fragment.
 * DebouncingOnClickListener ignores further clicks until its posted re-enable runs on the main
 * thread. The injector argument is not stored.
 */
package cir.ca.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class FollowInjectClickListener extends DebouncingOnClickListener {
  private AltStoryFragment fragment;
  FollowInjectClickListener(AltStoryFragment$$ViewInjector injector, AltStoryFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void doClick(View view) {
    fragment.toggleFollow();
  }
}
