/*
 * Persists a named background task's running flag, last run time and creation time as an
 * ActiveAndroid row.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Stored state of a named background task.
 */
@Table(name = "TaskState")
public class TaskState extends Model {
	@Column(name = "name")
	public String name;

	@Column(name = "running")
	public boolean isRunning;

	@Column(name = "last_run")
	public long lastRun;

	@Column(name = "created_timestamp")
	public long created;
}
