/*
 * Plain data holder with public fields and no logic; any field its filler does not set stays null.
 */
package cir.ca.utils;

import java.util.ArrayList;

import cir.ca.models.StoryLine;

/**
 * One page of the daily brief: its stories and the cursor of the next page.
 */
public class BriefResults {

    public String nextPage;
    public ArrayList<StoryLine> storyLines;
    public ArrayList<StoryLine> stories;
    public String next;
}
