/*
 * Holds the settings for a prompt that asks guest users to register, in public static fields that
 * start with built-in defaults. loadSettings overwrites each text and position with its value from
 * the KeyValue store when one exists. It then recomputes showPrompt from the number of followed
 * stories, the user type and a stored millisecond timestamp. Until loadSettings runs, the fields
 * hold their defaults.
 */
package cir.ca.helpers;

import android.content.Context;
import android.text.format.DateUtils;

import cir.ca.models.KeyValue;
import cir.ca.models.Sturb;
import cir.ca.services.UserService;

import com.activeandroid.query.Select;

public class NagHelper
{

    public static String promptText = "You haven't registered yet. Don't lose your followed stories!";
    public static String buttonLabel = "Save My Progress";
    public static int storyPosition = 2;
    public static int wirePosition = 1;
    public static boolean showPrompt = false;
    public static boolean registrationPromptEnabled = false;

    public NagHelper()
    {
    }

    /**
     * Settings are applied in order; if a stored position is not a decimal integer, parseInt
     * throws NumberFormatException, and the settings after it keep their earlier values.
     */
    public static void loadSettings(Context context)
    {
label0:
        {
            String s = KeyValue.get("action_cards.registration_prompt_text");
            if (s != null)
            {
                promptText = s;
            }
            s = KeyValue.get("action_cards.registration_prompt_button_label");
            if (s != null)
            {
                buttonLabel = s;
            }
            s = KeyValue.get("action_cards.registration_prompt_storyview_position");
            if (s != null)
            {
                storyPosition = Integer.parseInt(s);
            }
            s = KeyValue.get("action_cards.registration_prompt_wire_position");
            if (s != null)
            {
                wirePosition = Integer.parseInt(s);
            }
            // Guests following more than one story are prompted to register
            showPrompt = new Select().from(Sturb.class).where("Id > 0 AND section = ?", new Object[] {
                    "_followed"
                }).execute().size() > 1 && "guest".equals(UserService.getUserType(context));
            // Example: with no "follow_days" value the prompt stays on; a stored time eight days
            // before now keeps it on, and one three days before now turns it off.
            if (showPrompt)
            {
                s = KeyValue.get("follow_days");
                if (s == null)
                {
                    // Leaving the labelled block skips only the return, so the method exits with
                    // showPrompt still true.
                    break label0;
                }
                showPrompt = false;
                // Only prompt once the stored timestamp is more than a week old
                if (Long.parseLong(s) < System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS)
                {
                    showPrompt = true;
                }
            }
            return;
        }
    }
}
