/*
 * ButterKnife action that disables one view; LoginActivity applies it to loginViews while a login
 * task runs.
 */
package cir.ca;

import android.view.View;

import butterknife.ButterKnife;

final class DisableViewAction implements ButterKnife.Action {
    /** {@inheritDoc} */
    @Override
    public final void apply(View view, int index) {
        view.setEnabled(false);
    }
}
