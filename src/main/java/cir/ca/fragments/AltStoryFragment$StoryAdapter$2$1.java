package cir.ca.fragments;

import android.content.DialogInterface;

class AltStoryFragment$StoryAdapter$2$1
  implements DialogInterface.OnClickListener
{
  private AltStoryFragment$StoryAdapter$2 listener;
  
  AltStoryFragment$StoryAdapter$2$1(AltStoryFragment$StoryAdapter$2 listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Runs only from the unfollow dialog, when following was on. It toggles follow, then closes
    // the dialog.
    this.listener.adapter.fragment.toggleFollow();
    dialog.dismiss();
  }
}
