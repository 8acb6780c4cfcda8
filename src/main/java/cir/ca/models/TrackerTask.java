/*
 * Persists a tracking event as an ActiveAndroid row with its name, a properties string, a session
 * id and a pending flag; created defaults to the construction time in milliseconds.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Stored tracking event.
 */
@Table(name = "tracker_task")
public class TrackerTask extends Model {
	@Column(name = "event")
	public String eventName;

	@Column(name = "props")
	public String properties;

	@Column(name = "session")
	public String sessionId;

	@Column(name = "pending")
	public boolean pending;

	@Column(name = "created_timestamp")
	public long created = System.currentTimeMillis();
}
