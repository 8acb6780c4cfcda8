package cir.ca;

import android.support.v7.app.ActionBarActivity;

public class MainActivity extends ActionBarActivity {
}
