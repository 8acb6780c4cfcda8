/*
 * Extends BaseViewHolder with five text views found by id in the item root. The super constructor
 * runs first, so the optional bridge views are already bound and the holder is already the root's
 * tag before these lookups. Each cast expects a TextView at that id.
 */
package cir.ca.fragments;

import android.view.View;
import android.widget.TextView;

import cir.ca.R;

class BridgeViewHolder extends BaseViewHolder {
  TextView headline;
  TextView deck;
  TextView date;
  TextView category;
  TextView attribution;
  public BridgeViewHolder(View root) {
    super(root);
    headline = (TextView) root.findViewById(R.id.bridge_headline);
    date = (TextView) root.findViewById(R.id.date);
    deck = (TextView) root.findViewById(R.id.bridge_deck);
    category = (TextView) root.findViewById(R.id.category);
    attribution = (TextView) root.findViewById(R.id.attribution);
  }
}
