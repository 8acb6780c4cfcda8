/*
 * Passes the root view unchanged to BridgeViewHolder, whose fields instantiateItem then fills for
 * each bridged page.
 */
package cir.ca.fragments;

import android.view.View;

/**
 * The story page's holder of a bridge, citation or related-story row. BridgeViewHolder is this
 * holder under another name, so this class adds nothing to it.
 */
class AltStoryFragment$BridgeHolder extends BridgeViewHolder {
  AltStoryFragment$BridgeHolder(View root) {
    super(root);
  }
}
