/*
 * EditText that, when inflated from XML, reads the typeface attribute and applies the font loaded
 * from fonts/ with an extension chosen by the value's last letter. Only the two-argument
 * constructor reads it.
 */
package cir.ca.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import cir.ca.R;
import cir.ca.services.FontManager;

public class FontEditText extends EditText {

	public FontEditText(Context context) {
		super(context);
	}

	public FontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,	R.styleable.TypefaceTextView, 0, 0);

		try {
			String font = a.getString(R.styleable.TypefaceTextView_typeface);
			// In the layout editor it stops before loading fonts; the finally block still recycles
			// the array.
			if(isInEditMode())return;

			if(!TextUtils.isEmpty(font)){
				// A value ending in k gets .ttf appended, any other value .otf.
				Typeface tf = FontManager.loadTypeface(context, "fonts/"+font+(font.endsWith("k") ? ".ttf" : ".otf"));
				setTypeface(tf);
			}
		} finally {
			a.recycle();
		}
	}

	public FontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
