/*
 * Binds the activity's view fields to the inflated layout when ButterKnife.inject runs, and nulls
 * them again on reset. Every lookup is required, so a missing id fails injection instead of
 * leaving a field null. The email, password and done views are also gathered into loginViews, the
 * list the login tasks disable and enable together. twitterButton is not bound here, because
 * onCreate builds it in code.
 */
package cir.ca;

import android.view.View;

import butterknife.ButterKnife;

public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        target.emailView = finder.castView(finder.findRequiredView(source, R.id.email, "field 'emailView'"), R.id.email, "field 'emailView'");
        target.passwordView = finder.castView(finder.findRequiredView(source, R.id.password, "field 'passwordView'"), R.id.password, "field 'passwordView'");
        target.fbButton = finder.castView(finder.findRequiredView(source, R.id.facebook_login_button, "field 'fbButton'"), R.id.facebook_login_button, "field 'fbButton'");
        target.doneButton = finder.castView(finder.findRequiredView(source, R.id.done_button, "field 'doneButton'"), R.id.done_button, "field 'doneButton'");
        target.progressView = finder.findRequiredView(source, R.id.login_progress, "field 'progressView'");
        target.loginViews = ButterKnife.Finder.listOf(new View[]{finder.findRequiredView(source, R.id.email, "field 'loginViews'"), finder.findRequiredView(source, R.id.password, "field 'loginViews'"), finder.findRequiredView(source, R.id.done_button, "field 'loginViews'")});
    }

    /**
     * Drops every view reference so the activity no longer holds the layout's views.
     */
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
