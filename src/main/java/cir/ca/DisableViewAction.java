package cir.ca;

import android.view.View;

import butterknife.ButterKnife$Action;

final class DisableViewAction implements ButterKnife$Action {
    /** {@inheritDoc} */
    @Override
    public final void a(View view) {
        view.setEnabled(false);
    }
}
