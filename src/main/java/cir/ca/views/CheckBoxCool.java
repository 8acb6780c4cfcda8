/*
 * Checkbox preference that adds nothing to CheckBoxPreference: each of its three constructors
 * passes its arguments straight to the matching parent constructor.
 */
package cir.ca.views;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxCool extends CheckBoxPreference{
	CheckBox mCheck;
	public CheckBoxCool(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckBoxCool(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxCool(Context context) {
		super(context);
	}
}
