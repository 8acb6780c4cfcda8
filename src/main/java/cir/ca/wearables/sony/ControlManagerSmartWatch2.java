package cir.ca.wearables.sony;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cir.ca.MainActivity;
import cir.ca.R;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

/**
 * Keeps one active control on the watch and a stack of intents for back navigation. Controls are
 * rebuilt from those intents by reflection rather than kept alive.
 */
public class ControlManagerSmartWatch2 extends ControlManagerBase {

    private Bundle[] mMenuItemsIcons;
    private Bundle[] mMenuItemsText;

    /**
     * Stack of control intents, used to navigate back through the different screens.
     */
    private Stack<Intent> mControlStack = new Stack<Intent>();

    public ControlManagerSmartWatch2(Context context, String hostAppPackageName) {
        super(context, hostAppPackageName);
        // The list control is the root screen and is never pushed, so pressing back there with an
        // empty stack stops the extension.
        mCurrentControl = createControl(new Intent(mContext, ListControlExtension.class));
    }

    /**
     * Builds a control from the intent's component class. That class needs a public constructor
     * taking (Context, String, ControlManagerSmartWatch2, Intent) and must extend
     * ManagedControlExtension. Otherwise, or if the constructor throws, null is returned.
     */
    private ControlExtension createControl(Intent intent) {
        ControlExtension control = null;

        ComponentName componentName = intent.getComponent();
        // Any failure while instantiating the control leaves it null
        try {
            String className = componentName.getClassName();
            Constructor<?> constructor = Class.forName(className).getConstructor(Context.class, String.class, ControlManagerSmartWatch2.class, Intent.class);
            if (constructor != null) {
                Object inst = constructor.newInstance(mContext, mHostAppPackageName, this, intent);
                if (inst instanceof ManagedControlExtension) {
                    control = (ManagedControlExtension) inst;
                }
            }
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalArgumentException e) {
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (ClassNotFoundException e) {
        }

        return control;
    }

    /**
     * Sizes come from dimension resources and are converted to whole pixels for the current
     * display.
     */
    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
    }

    public static int getSupportedControlWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
    }

    /**
     * Add the current control to the navigation stack. This stack is essentially
     * used to keep track of where we are in the navigation hierarchy and where to go
     * back to whenever the back button is pressed.
     */
    public void addCurrentToControlStack() {
        // Only managed controls carry an intent to restore, so a null or other control adds
        // nothing.
        if (mCurrentControl != null &&
                mCurrentControl instanceof ManagedControlExtension) {
            ManagedControlExtension currentManagedControl = (ManagedControlExtension) mCurrentControl;
            Intent i = currentManagedControl.getIntent();

            // Make sure we do not push controls that should not be added to the navigation stack
            if (!i.getBooleanExtra("EXTENSION_NO_HISTORY", false))
                mControlStack.add(i);
        }
    }

    /**
     * Back button handler that keeps track of the navigation stack.
     */
    public void onBack() {
        // If navigation stack not empty, pop from it and navigate accordingly...
        if (!mControlStack.isEmpty()) {
            Intent i = mControlStack.pop();
            // This calls the control overload directly instead of startControl(Intent), so
            // addCurrentToControlStack does not run for the screen being left. Otherwise back
            // would push the screen it is leaving.
            startControl(createControl(i));
        } else {
            // If stack is empty, the user is in the root control.. Simply stop the control
            // and the stack should be clear by this point anyway.
            stopRequest();
        }
    }

    /**
     * A back release is taken here before the control sees it, so controls never handle back
     * themselves. Other keys are dropped while no control is active.
     */
    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        // Action 1 is a key release, key code 7 is the back key
        if (action == 1 &&
                keyCode == 7)
            onBack();
        else if (mCurrentControl != null)
            super.onKey(action, keyCode, timeStamp);
    }

    @Override
    public void onListItemClick(ControlListItem listItem, int clickType, int listItemLayoutReference) {
        if (mCurrentControl != null)
            mCurrentControl.onListItemClick(listItem, clickType, listItemLayoutReference);
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        if (mCurrentControl != null)
            mCurrentControl.onListItemSelected(listItem);
    }

    @Override
    public void onListRefreshRequest(int layoutReference) {
        if (mCurrentControl != null)
            mCurrentControl.onListRefreshRequest(layoutReference);
    }

    /**
     * The current control handles the item first. Id 0 then also opens MainActivity, whichever
     * control is showing.
     */
    @Override
    public void onMenuItemSelected(int menuType) {
        if (mCurrentControl != null)
            mCurrentControl.onMenuItemSelected(menuType);

        // Menu item 0 takes the user back to the phone app.
        if (menuType == 0) {
            Intent i = new Intent(mContext, MainActivity.class);
            mContext.startActivity(i);
        }
    }

    @Override
    public void onObjectClick(ControlObjectClickEvent objectInfo) {
        if (mCurrentControl != null)
            mCurrentControl.onObjectClick(objectInfo);
    }

    @Override
    public void onRequestListItem(int layoutReference, int listItemPosition) {
        if (mCurrentControl != null)
            mCurrentControl.onRequestListItem(layoutReference, listItemPosition);
    }

    /**
     * Pushes the screen being left before replacing it. With the order reversed, the new screen's
     * intent would be stacked and back would return to that same screen.
     */
    public void startControl(Intent intent) {
        addCurrentToControlStack();
        startControl(createControl(intent));
    }

}
