/*
 * Holds the views of one list item. Construction binds the optional views through ButterKnife and
 * stores the holder as the root view's tag, so code holding only the view can recover the holder.
 * cardType starts at 0.
 */
package cir.ca.fragments;

import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

class BaseViewHolder {
  public int cardType = 0;
  public View root;

  public TextView updatedChiclet;
  ViewStub bridgeStub;
  View bridgeView;

  public View contentView;
  public LinearLayout contentLayout;

  public BaseViewHolder(View view) {
    root = view;
    ButterKnife.inject(this, root);
    root.setTag(this);
  }
}
