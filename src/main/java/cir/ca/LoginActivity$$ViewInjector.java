package cir.ca;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife$Finder;
import butterknife.ButterKnife$Injector;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife$Injector<T> {
    @Override
    public void inject(ButterKnife$Finder finder, T target, Object source) {
        target.emailView = (EditText) ButterKnife$Finder.a((View) finder.a(source, R.id.email, "field 'mEmailView'"), R.id.email, "field 'mEmailView'");
        target.passwordView = (EditText) ButterKnife$Finder.a((View) finder.a(source, R.id.password, "field 'mPasswordView'"), R.id.password, "field 'mPasswordView'");
        target.fbButton = (ImageView) ButterKnife$Finder.a((View) finder.a(source, R.id.facebook_login_button, "field 'fb'"), R.id.facebook_login_button, "field 'fb'");
        target.doneButton = (TextView) ButterKnife$Finder.a((View) finder.a(source, R.id.done_button, "field 'done'"), R.id.done_button, "field 'done'");
        target.progressView = (View) finder.a(source, R.id.login_progress, "field 'mProgress'");
        target.loginViews = ButterKnife$Finder.a(new View[]{(View) finder.a(source, R.id.email, "field 'loginViews'"), (View) finder.a(source, R.id.password, "field 'loginViews'"), (View) finder.a(source, R.id.done_button, "field 'loginViews'")});
    }

    @Override
    public void reset(T target) {
        target.emailView = null;
        target.passwordView = null;
        target.fbButton = null;
        target.doneButton = null;
        target.progressView = null;
        target.loginViews = null;
    }
}
