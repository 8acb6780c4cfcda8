/*
 * Passes the row view unchanged to BaseViewHolder's constructor, so every subclass holder shares
 * that class's field setup.
 */
package cir.ca.fragments;

import android.view.View;

/**
 * The story page's row holder. BaseViewHolder is this holder under another name, so this class
 * adds nothing to it: the point, quote, event, splash and last-card holders extend it.
 */
class AltStoryFragment$BaseViewHolder extends BaseViewHolder {
  AltStoryFragment$BaseViewHolder(View view) {
    super(view);
  }
}
