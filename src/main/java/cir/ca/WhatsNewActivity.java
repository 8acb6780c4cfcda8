/*
 * An activity that only calls the base onCreate and sets no content.
 */
package cir.ca;

import android.app.Activity;
import android.os.Bundle;

public class WhatsNewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
