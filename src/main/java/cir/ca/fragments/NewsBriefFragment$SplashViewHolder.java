package cir.ca.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

class NewsBriefFragment$SplashViewHolder
  extends NewsBriefFragment$BaseViewHolder
{
  ImageView img;
  TextView section;
  TextView title;
  TextView deck;
  TextView date;
  TextView attribution;

  LinearLayout frame;
  
  View actionBar;
    
  View actionFollow;
  View actionShare;
  
  View updateBar;
  
  View imgHolder;

  public NewsBriefFragment$BaseViewHolder nestedHolder;
  // The fragment's fling chain: the neighbouring stories and where this one ends
  public NewsBriefFragment$SplashViewHolder previousHolder;
  public NewsBriefFragment$SplashViewHolder nextHolder;
  public int bottom;
  public boolean isTablet;
  View storyLabel;
  
  public boolean expanded = false;
  public boolean graphicOpen = false;
  public int index = 0;
  int offset = 0;
  
  public NewsBriefFragment$BaseViewHolder primaryHolder;
  public NewsBriefFragment$SplashViewHolder secondaryHolder;
  
  public View tapArea;
  public View expandArea;
  
  public NewsBriefFragment$StoryAdapter adapter;

  public NewsBriefFragment$SplashViewHolder(View view)
  {
    super(view);
    
    viewType = 4;
    ButterKnife.inject(this, view);
    storyLabel = updateBar;
  }
  
  /**
   * Binds the base data, then the primary holder with the same context and tablet flag, then
   * loads the image.
   */
  @Override
  public final void bind(Context ctx, boolean tablet)
  {
    super.bind(ctx, tablet);

    if (primaryHolder != null)
    {
      primaryHolder.bind(ctx, tablet);
    }
    
    // Skips the load when there is no URL or img is GONE, so a hidden image costs no request.
    if (imageUrl != null && img.getVisibility() != View.GONE)
    {
      if (tablet)
      {
        // On a tablet the image loads from the same URL with a query string appended.
        Picasso
          .with(ctx)
          .load(imageUrl + "?img=test")
          .noFade()
          .skipMemoryCache()
          .into(img);
      }
      else
      {
        Picasso
          .with(ctx)
          .load(imageUrl)
          .skipMemoryCache()
          .resize(320, 320)
          .noFade()
          .into(img);
      }
    }
  }

} /* cir.ca.fragments.NewsBriefFragment.SplashViewHolder */
