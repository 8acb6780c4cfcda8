/*
 * Deletes stored Notification rows for the intent's story_id extra. An intent without that extra
 * changes nothing.
 */
package cir.ca.services;

import android.app.IntentService;
import android.content.Intent;

import cir.ca.models.Notification;

import com.activeandroid.query.Delete;

public class ClearNotificationService extends IntentService
{

	public ClearNotificationService()
	{
		super("ClearNotificationService");
	}
	
	public ClearNotificationService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		String story_id = intent.getStringExtra("story_id");
		if(story_id != null)
		{
			// Rows match on the title column, so story_id must equal the stored title exactly.
			new Delete()
			.from(Notification.class)
			.where("title = ?", story_id)
			.execute();
		}
	}

}
