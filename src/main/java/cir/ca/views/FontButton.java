/*
 * Button that, when inflated from XML, reads the typeface attribute and applies the font loaded
 * from fonts/ plus that value. No extension is appended, so the value must carry its own; only the
 * two-argument constructor reads it.
 */
package cir.ca.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

import cir.ca.R;
import cir.ca.services.FontManager;

public class FontButton extends Button {
	public FontButton(Context context) {
		super(context);
	}

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TypefaceTextView, 0, 0);

		try {
			String font = a.getString(R.styleable.TypefaceTextView_typeface);
			// In the layout editor it stops before loading fonts; the finally block still recycles
			// the array.
			if(isInEditMode())return;

			if(!TextUtils.isEmpty(font)){
				Typeface tf = FontManager.loadTypeface(context, "fonts/"+font);
				setTypeface(tf);
			}
		} finally {
			a.recycle();
		}
	}

	public FontButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
