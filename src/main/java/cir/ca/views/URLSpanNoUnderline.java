/*
 * Link span that keeps URLSpan's click behavior and link color but draws no underline.
 */
package cir.ca.views;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
    public URLSpanNoUnderline(String url) {
        super(url);
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // super turns the underline on, so it has to be turned off after the call.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
