/*
 * Plain holder, not persisted, for the text, image, share and story fields of one list row, with
 * int constants naming the brief, update, sub-point and more row kinds.
 */
package cir.ca.models;

public class WireItem {

	public String header;
	public String subContent;
	public String content;
	public String imageUrl;
	public String shareSlug;
	public String storyId;
	public String quoteAttribution;
	
	public static final int BRIEF_HEADER = 0;
	public static final int BRIEF_ITEM = 1;
	public static final int UPDATE_HEADER = 2;
	public static final int UPDATE_ITEM = 3;
	public static final int UPDATE_ITEM_SUB_POINT = 4;
	public static final int BRIEF_ITEM_SUB_POINT = 5;
	public static final int MORE_ITEM = 6;
	
	public int pointType;
	public int type;
	
}
