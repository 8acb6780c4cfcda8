/*
 * Drives the help-desk screens as separately built Robolectric activities. An issue is typed and
 * submitted, the profile screen that follows takes an email, and the inbox started after it must
 * list the report. Intents and results between the screens are carried over by hand. A blank issue
 * must be refused without leaving the issue screen.
 */
package cir.ca;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.helpshift.HSAddIssue;
import com.helpshift.HSAddProfile;
import com.helpshift.HSInbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpDeskTest {

    /**
     * Builds the issue screen in a window rather than full screen, with the flag set that asks for
     * the conversation to be shown after reporting.
     */
    private HSAddIssue openIssueScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HSAddIssue.class)
                .putExtra("showInFullScreen", false)
                .putExtra("showConvOnReportIssue", true);
        return Robolectric.buildActivity(HSAddIssue.class, intent).setup().get();
    }

    @Test
    public void filedIssueIsListedInTheInbox() {
        HSAddIssue issueScreen = openIssueScreen();
        ((EditText) issueScreen.findViewById(R.id.hs_issueDetail)).setText("Stories do not load");
        issueScreen.findViewById(R.id.hs_submitIssueBtn).performClick();
        // Submitting starts the profile screen for a result, and the intent is kept so that screen
        // can be built from it and its result returned later.
        ShadowActivity.IntentForResult toProfile = shadowOf(issueScreen).getNextStartedActivityForResult();

        HSAddProfile profileScreen = Robolectric.buildActivity(HSAddProfile.class, toProfile.intent).setup().get();
        ((EditText) profileScreen.findViewById(R.id.hs_email)).setText("reader@example.com");
        profileScreen.findViewById(R.id.hs_submitProfileBtn).performClick();
        shadowOf(getMainLooper()).idle();

        // The profile screen closes, and its result closes the issue screen as well.
        assertTrue(profileScreen.isFinishing());
        // Robolectric does not deliver the result to the issue screen on its own, so it is passed
        // in here before checking that the issue screen finishes.
        shadowOf(issueScreen).receiveResult(toProfile.intent, shadowOf(profileScreen).getResultCode(),
                shadowOf(profileScreen).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(profileScreen).getResultCode());
        assertTrue(issueScreen.isFinishing());

        // The profile screen is expected to have started the inbox on its way out.
        Intent toInbox = shadowOf(profileScreen).getNextStartedActivity();
        HSInbox inbox = Robolectric.buildActivity(HSInbox.class, toInbox).setup().get();
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) inbox.findViewById(R.id.hs_mainList);
        ListAdapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        // Only TextView rows are collected, so the expected text is the header row and then the
        // reported issue, each followed by a newline.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row instanceof TextView) {
                rows.append(((TextView) row).getText()).append('\n');
            }
        }
        assertEquals("Your reports\nStories do not load\n", rows.toString());
    }

    @Test
    public void emptyIssueIsRefused() {
        HSAddIssue issueScreen = openIssueScreen();
        EditText issueText = (EditText) issueScreen.findViewById(R.id.hs_issueDetail);
        // Whitespace alone counts as empty: no next screen may start and the field must carry an
        // error.
        issueText.setText("   ");
        issueScreen.findViewById(R.id.hs_submitIssueBtn).performClick();

        assertNull(shadowOf(issueScreen).getNextStartedActivity());
        assertNotNull(issueText.getError());
    }
}
