/*
 * Binds three views of a BaseViewHolder and clears them again. Each lookup is optional, so a
 * layout without one of these ids leaves that field null instead of throwing.
 */
package cir.ca.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import cir.ca.R;

public class BaseViewHolder$$ViewInjector<T extends BaseViewHolder> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // These lookups use findOptionalView with a null description, unlike the findRequiredView
    // calls in the fragment injector.
    view = finder.findOptionalView(source, R.id.updated_chiclet, null);
    // castView passes a null from findOptionalView through as null, so a missing view yields a
    // null field rather than a cast error.
    target.updatedChiclet = finder.castView(view, R.id.updated_chiclet, "field 'updated_chiclet'");
    view = finder.findOptionalView(source, R.id.bridge_stub, null);
    target.bridgeStub = finder.castView(view, R.id.bridge_stub, "field 'bridge'");
    // bridgeView keeps the plain View from the lookup, with no cast.
    target.bridgeView = finder.findOptionalView(source, R.id.bridge_view, null);
  }

  @Override public void reset(T target) {
    target.updatedChiclet = null;
    target.bridgeStub = null;
    target.bridgeView = null;
  }
}
