package cir.ca;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sign-up from a card whose screen has closed: opens the sign-in screen, and whatever its result,
 * goes on to the main screen.
 */
public class OnboardActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent().setClassName(this, "cir.ca.LoginActivity"), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
