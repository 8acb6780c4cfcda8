/*
 * Persists the section chosen for a widget, keyed by the widget id stored as a string.
 */
package cir.ca.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "WidgetConfig")
public class WidgetConfig extends Model {

	@Column(name = "widget_id")
	public String widgetId;

	@Column(name = "section")
	public String section;
}
