package cir.ca;

import android.support.v7.app.ActionBarActivity;

public class StoriesActivity extends ActionBarActivity {
}
