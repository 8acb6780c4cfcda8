/*
 * Builds a digest text from the three newest stories in section "all" whenever this receiver
 * fires, and broadcasts it in the "say" extra of a com.her.SAY_SOMETHING intent.
 */
package cir.ca.wearables.sony;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cir.ca.models.Sturb;

import com.activeandroid.query.Select;

import java.util.List;

public class WearableDigest extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Sturb> stories = new Select()
                .from(Sturb.class)
                .where("section = ?", "all")
                .orderBy("downloaded DESC")
                .limit(3)
                .execute();

        StringBuilder sbRead = new StringBuilder();

        // Each story's headline and deck are appended in order with nothing between them; with no
        // stories, the say text is empty.
        for (Sturb story : stories) {
            sbRead.append(story.headline).append(story.deck);
        }

        Intent messageToSend = new Intent("com.her.SAY_SOMETHING");
        messageToSend.putExtra("say", sbRead.toString());
        context.sendBroadcast(messageToSend);
    }
}
