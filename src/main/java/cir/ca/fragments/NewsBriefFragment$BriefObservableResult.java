package cir.ca.fragments;

import android.view.View;

import java.util.ArrayList;

class NewsBriefFragment$BriefObservableResult {
   /**
    * Null when the device is below API 19.
    */
   public ArrayList<View> viewList;
   public ArrayList<NewsBriefFragment$StoryAdapter> readStories;
   public ArrayList<NewsBriefFragment$StoryAdapter> unreadStories;
}
