package cir.ca;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.emailView = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.email, "field 'mEmailView'"), R.id.email, "field 'mEmailView'");
        target.passwordView = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.password, "field 'mPasswordView'"), R.id.password, "field 'mPasswordView'");
        target.fbButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.facebook_login_button, "field 'fb'"), R.id.facebook_login_button, "field 'fb'");
        target.doneButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.done_button, "field 'done'"), R.id.done_button, "field 'done'");
        target.progressView = (View) finder.findRequiredView(source, R.id.login_progress, "field 'mProgress'");
        target.loginViews = ButterKnife.Finder.listOf(new View[]{(View) finder.findRequiredView(source, R.id.email, "field 'loginViews'"), (View) finder.findRequiredView(source, R.id.password, "field 'loginViews'"), (View) finder.findRequiredView(source, R.id.done_button, "field 'loginViews'")});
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
