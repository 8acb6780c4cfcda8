/*
 * Keeps the control on screen in mCurrentControl and passes the host's lifecycle and key calls on
 * to it; each call does nothing while no control is set. startControl swaps controls in a fixed
 * order: the old one is paused and stopped before the new one is started and resumed, so two
 * controls are never resumed at once.
 */
package cir.ca.wearables.sony;

import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

/**
 * The control the host talks to. It shows one control at a time and passes the host's lifecycle
 * calls and keys on to it.
 */
public abstract class ControlManagerBase extends ControlExtension {

    /**
     * Null until startControl is first called. startControl(null) only stops the old control and
     * leaves this null again.
     */
    protected ControlExtension mCurrentControl;

    public ControlManagerBase(Context context, String hostAppPackageName) {
        super(context, hostAppPackageName);
    }

    /**
     * Stops the control shown and starts the given one in its place.
     */
    protected void startControl(ControlExtension control) {
        if (mCurrentControl != null) {
            mCurrentControl.onPause();
            mCurrentControl.onStop();
        }
        mCurrentControl = control;
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
            mCurrentControl.onResume();
        }
    }

    @Override
    public void onStart() {
        if (mCurrentControl != null) {
            mCurrentControl.onStart();
        }
    }

    @Override
    public void onResume() {
        if (mCurrentControl != null) {
            mCurrentControl.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mCurrentControl != null) {
            mCurrentControl.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mCurrentControl != null) {
            mCurrentControl.onStop();
        }
    }

    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        if (mCurrentControl != null) {
            mCurrentControl.onKey(action, keyCode, timeStamp);
        }
    }
}
