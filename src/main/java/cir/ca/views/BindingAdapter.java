/*
 * Base adapter whose final getView asks the subclass to build a row for the position's view type
 * only when no recycled row is offered, then always has it bind that position.
 */
package cir.ca.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BindingAdapter extends BaseAdapter {
	@Override
	public final View getView(int position, View v, ViewGroup parent) {
		int layoutType = getItemViewType(position);
		if (v == null) {
			v = newView(layoutType, parent);
		}
		bindView(position, layoutType, v);
		return v;
	}

	public abstract View newView(int layout, ViewGroup parent);

	public abstract void bindView(int position, int layout, View view);
}
