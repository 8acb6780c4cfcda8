/*
 * ActiveAndroid model stored in the Notification table with one text column; PushReceiver saves
 * one row for each push.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A posted story notification; "title" holds the id of its story.
 */
@Table(name = "Notification")
public class Notification extends Model {
	@Column(name = "title")
	public String title;
}
