package cir.ca.fragments;

import android.content.DialogInterface;

class AltStoryFragment$StoryAdapter$2$2
  implements DialogInterface.OnClickListener
{
  AltStoryFragment$StoryAdapter$2$2(AltStoryFragment$StoryAdapter$2 listener) {}
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // "No" leaves the follow state unchanged and only closes the dialog.
    dialog.dismiss();
  }
}
