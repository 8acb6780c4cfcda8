/*
 * Debounced share-button handler attached by the injector. Clicks are ignored until
 * DebouncingOnClickListener's posted re-enable runs. The injector argument is not stored.
 */
package cir.ca.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class ShareInjectClickListener extends DebouncingOnClickListener {
  private AltStoryFragment fragment;
  ShareInjectClickListener(AltStoryFragment$$ViewInjector injector, AltStoryFragment fragment) {
    super();
    this.fragment = fragment;
  }

  @Override
  public final void doClick(View view) {
    fragment.shareStory();
  }
}
