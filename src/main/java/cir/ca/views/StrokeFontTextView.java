/*
 * TextView that can load its typeface from an asset font named in the layout XML. It also has a
 * helper that prepares a filled black text paint and an accent-blue stroke paint for outlined
 * text.
 */
package cir.ca.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.services.FontManager;

public class StrokeFontTextView extends TextView {

	private Paint mTextPaint;
	private Paint mTextPaintOutline;

	public StrokeFontTextView(Context context) {
		super(context);

	}

	public StrokeFontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TypefaceTextView, 0, 0);
		try {
			// Index 0 is the first attribute of the TypefaceTextView styleable.
			String typefaceName = a.getString(0);

			// Font loading is skipped in the layout editor's preview and when no name is given.
			if (!isInEditMode() && !TextUtils.isEmpty(typefaceName)) {

				// Names ending in "k" load fonts/<name>.ttf, and all other names load
				// fonts/<name>.otf.
				Typeface tf = FontManager.loadTypeface(context, "fonts/"
						+ typefaceName
						+ (typefaceName.endsWith("k") ? ".ttf" : ".otf"));
				setTypeface(tf);
			}

		} finally {
			// The TypedArray is recycled even if loading the font throws.
			a.recycle();
		}
	}

	public StrokeFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	/**
	 * Both paints use 16 px text. The outline paint strokes 2 px wide, and the 3 px padding gives
	 * that stroke room at the edges.
	 */
	private void initTextViewOutline() {
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(16);
		mTextPaint.setColor(0xFF000000);
		mTextPaint.setStyle(Style.FILL);
		mTextPaintOutline = new Paint();
		mTextPaintOutline.setAntiAlias(true);
		mTextPaintOutline.setTextSize(16);
		mTextPaintOutline.setColor(getResources().getColor(R.color.accent_blue));
		mTextPaintOutline.setStyle(Style.STROKE);
		mTextPaintOutline.setStrokeWidth(2);

		setPadding(3, 3, 3, 3);
	}

}
