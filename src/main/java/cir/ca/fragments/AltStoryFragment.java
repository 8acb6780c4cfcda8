/*
 * Shows one story page: a header with title, deck, category, date, attribution and hero and
 * background images, then a column of rows that populateStoryList and layoutStory build from a
 * StoryAdapter. onActivityCreated reads the arguments bundle, measures the screen and starts image
 * loads. It then either lays out at once or, when a "since" argument is present, waits as a
 * deferred page until a ConfigurateFragment event supplies the story id. Story loads, from the
 * database or through LoadStoryOnSubscribe, run on the shared single-thread STORY_LOADS scheduler
 * and deliver to a StoryObserver on the main thread. EventBus handlers, registered only between
 * onStart and onStop, drive refresh, follow state, mark-as-read and the exit animation. The
 * toolbar menu handles share and follow, and updateScrubber fades the toolbar and shifts the
 * header as the page scrolls.
 */
package cir.ca.fragments;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.Toolbar.OnMenuItemClickListener;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.ButterKnife;

import cir.ca.R;
import cir.ca.SlidingPaneHolder;
import cir.ca.analytics.Tracker;
import cir.ca.events.ActivateEvent;
import cir.ca.events.ConfigurateFragment;
import cir.ca.events.ExitAnimationEvent;
import cir.ca.events.FollowStory;
import cir.ca.events.LoadMoreEvent;
import cir.ca.events.MarkAsReadEvent;
import cir.ca.events.RefreshEvent;
import cir.ca.events.UpdateStoryEvent;
import cir.ca.helpers.ToolbarHelper;
import cir.ca.models.StoryLine;
import cir.ca.services.CircaIntentService;
import cir.ca.utils.Config;
import cir.ca.utils.BannerUtils;
import cir.ca.utils.ImageUtils;
import cir.ca.utils.NetUtils;
import cir.ca.views.CustomScrollView;
import cir.ca.views.Scrubber;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.android.observables.AndroidObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as both the pull-to-refresh listener and the toolbar menu listener, so onRefresh and
 * onMenuItemClick land here. Views are bound by ButterKnife in onCreateView and reset to null in
 * onDestroy, so view fields are usable only between those two calls.
 */
public class AltStoryFragment extends Fragment implements OnRefreshListener, OnMenuItemClickListener {

	/**
	 * Bound by ButterKnife.inject in onCreateView; each declared field type has to match the class
	 * of the view carrying that id in the layout, or injection fails with a cast error.
	 */
	@InjectView(R.id.alt_title)
	TextView titleView;		
	@InjectView(R.id.deck_check)
	TextView dateView;
	@InjectView(R.id.frame)
	TextView attributionView;
	@InjectView(R.id.mProgress)
	TextView categoryView;
	@InjectView(R.id.splash_overlay)
	ImageView heroImage;
	@InjectView(R.id.scrub)
	ImageView backgroundImage;
	@InjectView(R.id.header_section)
	View headerSection;
	@InjectView(R.id.bottom_section)
	View bottomSection;
	@InjectView(R.id.bridge_stub)
	View infoBar;
	@InjectView(R.id.brief_header_message)
	View loadingView;
	@InjectView(R.id.story_swipe)
	SwipeRefreshLayout swipeRefresh;
	@InjectView(R.id.footer_view)
	View footerView;		
	@InjectView(R.id.divider)
	View divider;
	@InjectView(R.id.alt_deck)
	TextView deckView;
	@InjectView(R.id.fake_footer)
	ProgressBar progressBar;
	@InjectView(R.id.alt_content)
	ViewGroup contentContainer;
	@InjectView(R.id.toolbar)
	Scrubber scrubber;
	@InjectView(R.id.deck_check_holder)
	TextView updatesView;
	@InjectView(R.id.overlay_layout)
	FrameLayout overlayLayout;
	@InjectView(R.id.scroll_spacer)
	CustomScrollView scrollView;
	@InjectView(R.id.brief_updates_section)
	Toolbar toolbar;
	@InjectView(R.id.row_top)	
	View followButton;
	/**
	 * Set in onCreateView to scrimView; updateScrubber fades the toolbar in by changing this
	 * view's alpha.
	 */
	View toolbarBackground;
	/**
	 * Both menu items start hidden and are shown by updateScrubber only once the scroll passes the
	 * hero height.
	 */
	MenuItem followItem;
	MenuItem shareItem;
	public boolean loaded = false;
	/**
	 * Replaced by loadArguments from the "focus" argument and forced on for portrait extra-large
	 * screens; when on, dimRowByType returns at once and layoutStory sets up fling snapping.
	 */
	boolean focusMode = true;
	int contentHeight = 0;
	boolean fetchPending = false;
	boolean hasImage = false;
	/**
	 * Row index restored from the "selected" key of the saved state; -1 or 0 means layoutStory
	 * scrolls to the top instead of to a row.
	 */
	int selectedIndex = -1;
	boolean tabletLayout = false;
	/**
	 * Page position from the "position" argument, sent with each MarkAsReadEvent; a read page at
	 * any position but 0 finishes at once on ExitAnimationEvent.
	 */
	private int position = 0;	
	/**
	 * From the "left" argument; a non-zero value marks the page read and chooses the larger hero
	 * image load in onActivityCreated.
	 */
	int leftOffset = 0;
	String title, storyId, deck, category;
	long updatedTime;
	String image;
	private int unusedCount = 0;
	/**
	 * From the "size" argument; a value of 1 marks the page read as soon as it is created.
	 */
	int size = 0;
	int orientation = 0;
	private boolean hybrid = false;		
	int actionBarHeight = 0;	
	/**
	 * Once true, markAsReadIfVisible only reposts MarkAsReadEvent and ActivateEvent does nothing.
	 */
	boolean markedRead = false;	
	/**
	 * Set true by loadArguments; until then markAsReadIfVisible does nothing, which keeps a
	 * deferred page from being marked read.
	 */
	private boolean active = false;
	/**
	 * Flipped by snapToItem through posted runnables, so a change is seen only after the current
	 * message finishes.
	 */
	boolean pastHalf;

	AltStoryFragment$StoryAdapter adapter;
	/**
	 * Handle of the latest database load; startStoryLoad cancels a running one before starting
	 * another, and onPause cancels it.
	 */
	private Subscription storySubscription;		

	private int imageSize;	
	private Subscription refreshSubscription;
	
	private static int backgroundColor = Color.argb(255, 51, 51, 51);
	private static int creamBackgroundColor = Color.argb(255, 99, 200, 196);
	private static int tvBlackColor = Color.argb(255, 153, 153, 153);	
	private static int blackishColor = Color.argb(255, 0,0,0);
	/**
	 * Light grey that dimRowByType applies to the text of rows it dims.
	 */
	private static int dimTextColor = Color.argb(255, 191, 191, 191);
		
	/**
	 * Pixel height of the hero dimension; updateScrubber treats any scroll position up to it as
	 * still inside the hero.
	 */
	int	heroHeight;
	int twiceHeroHeight;
	private int statusBarHeight;

	boolean updatePending = false;
	/**
	 * Set while a pull-to-refresh or an empty-title load is running; the UpdateStoryEvent handler
	 * clears it and stops the spinner.
	 */
	boolean refreshed = false;
	boolean showGraphic = true;
	/**
	 * Its position is used as a child index into contentContainer by snapToItem, the peek timer
	 * and onSaveInstanceState.
	 */
	AltStoryFragment$Winder winder;
	
    /**
     * Static, so every instance shares the last value set in onActivityCreated; it converts dp to
     * pixels, e.g. 8 dp at density 2.0 gives the 16 px bottom padding of the updates row.
     */
    static float screenDensity;	
    int screenWidth;
    /**
     * Created once in onActivityCreated to animate the scrubber's "active" property from its
     * radius to twice its radius over 150 ms; startActiveAnimation replays it.
     */
    ObjectAnimator activeAnimator;
    /**
     * Starts from the "badge" argument and is only ever raised by UpdateStoryEvent; dimRowByType
     * uses it to pick which splash view to dim.
     */
    int badgeCount = 0;
     int lastIndex = 0;

	/**
	 * Pull-to-refresh: refreshed is set so the next matching UpdateStoryEvent stops the spinner,
	 * then the story loads with useCache false.
	 */
	@Override
	public void onRefresh() {
		Tracker.cardCount++;
		refreshed = true;
		loadStory(false);
	}
	
	/**
	 * Application context, set in onActivityCreated and used for every Picasso load.
	 */
	private Context appContext;
	/**
	 * Null until onActivityCreated, which is why toggleFollow checks it before starting the
	 * service.
	 */
	Context hostActivity;
	boolean followed = false;	
	
	public final static String ARGUMENT_KEY = "story_id";
	/**
	 * The framework needs a public no-argument constructor to recreate fragments, so every input
	 * arrives through the arguments bundle.
	 */
	public AltStoryFragment() {
	}
	
	
	/**
	 * Builds the share text from the loaded line's headline and short_uri appended to a fixed
	 * base, or from the title alone before the full story has loaded. The Share analytics event is
	 * logged only when a line is loaded; the chooser opens in both cases.
	 */
	public final void shareStory() {
		String shareText = "";
		if (adapter == null) {
			shareText = title + "  http://stories.example/s/ ";
		} else {
			StoryLine line = adapter.getLine();		
			shareText = line.headline + "  http://stories.example/s/" + line.short_uri + " ";
		}		

		if ( adapter != null) {
			StoryLine line = adapter.getLine();
			JSONObject eventProperties = new JSONObject();
			// A JSONException is printed and the event is still logged with whatever properties
			// were put before it.
			try {
				eventProperties.put("Story ID", line.storyId);
				eventProperties.put("Point ID", "na");
				eventProperties.put("Story Slug", line.slug);
				eventProperties.put("Shared From", "story");
				eventProperties.put("Shared To", "na");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Tracker.logEvent(hostActivity, "Share", eventProperties);
		}
	        // Plain-text ACTION_SEND shown through a chooser, so the user picks the receiving app
	        // every time.
	        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	        sharingIntent.setType("text/plain");
	        
	        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
	        startActivity(Intent.createChooser(sharingIntent, "Share Using"));
			
	}	
	
	/**
	 * Without an adapter, only the page's followed flag flips; with one, the StoryLine's
	 * isFollowed flips, is saved, and followed mirrors it. Either branch sends the story id and a
	 * "follow" or "unfollow" action to the intent service, logs the matching event, posts
	 * FollowStory and redraws the icon.
	 */
	public final void toggleFollow() {
		// Direction of this call, used only to choose the event name; it stays true when the call
		// follows.
		boolean follow = true;

		// easy check first : did we load the full story ?
		if (adapter == null) {
			Intent intent  = new Intent (getActivity(), CircaIntentService.class);
			intent.putExtra("id", storyId);
			if (followed) {
				intent.putExtra("action", "unfollow");
				followed = false;
				follow = false;
			} else {
				intent.putExtra("action", "follow");
				Tracker.ratingPrompted = true;
				followed = true;
			}
			
			JSONObject eventProperties = new JSONObject();
			try {
				eventProperties.put("Story ID", storyId);
				eventProperties.put("Followed From", "story");
				eventProperties.put("Action Taken", followed);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (follow) {
				Tracker.logEvent(hostActivity, "Follow Event", eventProperties);	
			} else {
				Tracker.logEvent(hostActivity, "Unfollow Event", eventProperties);
			}

    		// Before onActivityCreated hostActivity is null: the flag still flips and the event is
    		// logged, but no service request is sent.
    		if (hostActivity != null) {
    			hostActivity.startService(intent);
    		}			
		} else {
			StoryLine line = adapter.getLine();
			Intent intent  = new Intent (getActivity(), CircaIntentService.class);
			intent.putExtra("id", line.storyId);
			if (followed) {
				intent.putExtra("action", "unfollow");
				line.isFollowed = false;
				followed = line.isFollowed;
				// Saving keeps the stored line in step with the new flag before the service runs.
				line.save();
				follow = false;
			} else {
				intent.putExtra("action", "follow");
				Tracker.ratingPrompted = true;
				line.isFollowed = true;
				followed = line.isFollowed;
				line.save();
			}

    		if (hostActivity != null) {
    			hostActivity.startService(intent);
    		}

			JSONObject eventProperties = new JSONObject();
			try {
				eventProperties.put("Story ID", line.storyId);
				eventProperties.put("Story Slug", line.slug);
				eventProperties.put("Followed From", "story");
				eventProperties.put("Action Taken", line.isFollowed);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (follow) {
				Tracker.logEvent(hostActivity, "Follow Event", eventProperties);	
			} else {
				Tracker.logEvent(hostActivity, "Unfollow Event", eventProperties);
			}
		}
		
	    // Posted so pages listening for FollowStory can update their own flag; the icon is redrawn
	    // right after from followed.
	    EventBus.getDefault().post(new FollowStory(storyId, false, followed));
		updateFollowIcon();
	}

	/**
	 * Needs the views from onCreateView: the menu icon and the follow button's two child views
	 * swap visibility according to followed.
	 */
	final void updateFollowIcon() {
		if (followed) {
			
			toolbar.getMenu().findItem(R.id.menu_follow).setIcon(R.drawable.btn_followed);
			followButton.findViewById(R.id.follow_circle).setVisibility(View.GONE);		
			followButton.findViewById(R.id.defollowed_text).setVisibility(View.VISIBLE);			
		} else {
			toolbar.getMenu().findItem(R.id.menu_follow).setIcon(R.drawable.btn_follow);
			followButton.findViewById(R.id.follow_circle).setVisibility(View.VISIBLE);		
			followButton.findViewById(R.id.defollowed_text).setVisibility(View.GONE);			
		}	
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() ==  R.id.menu_share) {
			shareStory();
		} else {
			// This is the follow menu
			// if we are followed, we need to confirm
			if (followed) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Unfollow Story");
				builder.setMessage("Are you sure you want to unfollow this storyline?");			
				builder.setPositiveButton("Yes", new android.content.DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
						toggleFollow();
				    }
				});
				
				builder.setNegativeButton("No", new android.content.DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
				    }
				});
				builder.show();
			} else {
				// not followed yet, just follow 
				toggleFollow();
			}
		}
		return true;
	}

	/**
	 * Only events for this page's story change the flag; the icon is left as it is until the next
	 * updateFollowIcon.
	 */
	public void onEventMainThread(FollowStory event) {
		if (event.storyId.equals(storyId)) {
			followed = event.follow;
		}
		
	}

    public void onEventMainThread(ActivateEvent event) {
    	if (!markedRead) {
    		markAsReadIfVisible();
    	}
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
    	super.onSaveInstanceState(outstate);
    	if (winder != null) {
    		outstate.putInt("selected", winder.position);
    	}
    	getArguments().putBoolean("doit", true);
    	getArguments().putInt("left", 20);    	
    }

	final void animateScrubber() {
		startActiveAnimation();
	}
	
	/**
	 * Does nothing in focus mode. The holder comes from the view's tag; an untagged view is cast
	 * to LinearLayout and its first child's tag is used, so any other untagged view type throws
	 * ClassCastException. After the per-type colours, contentLayout, when present, drops to 25
	 * percent alpha.
	 */
	private void dimRowByType(View view) {
		if (focusMode) {
			return;
		}
		
		BaseViewHolder holder = (BaseViewHolder) view.getTag();
		// might be a linear layout
		if (holder == null) {
			holder = (BaseViewHolder) ((LinearLayout)view).getChildAt(0).getTag();
		}

		if (holder != null) {
			// holder.cardType selects the holder subclass: 1 PointViewHolder, 2
			// ImagePointViewHolder, 3 EventViewHolder, 4 SplashViewHolder, 5 QuoteViewHolder. A
			// mismatch throws ClassCastException.
			if (holder.cardType == 1) {
				AltStoryFragment$PointViewHolder pointHolder = (AltStoryFragment$PointViewHolder) holder;
				pointHolder.title.setTextColor(dimTextColor);
				pointHolder.title.setLinkTextColor(dimTextColor);
			} else if (holder.cardType == 2) {
				AltStoryFragment$ImagePointViewHolder imagePointHolder = (AltStoryFragment$ImagePointViewHolder) holder;
				imagePointHolder.image.setAlpha(0.3f);
				imagePointHolder.title.setTextColor(dimTextColor);
				imagePointHolder.title.setLinkTextColor(dimTextColor);				
			} else if (holder.cardType == 3) {
				AltStoryFragment$EventViewHolder eventHolder = (AltStoryFragment$EventViewHolder) holder;
				eventHolder.image.setAlpha(0.3f);
				eventHolder.eventDate.setTextColor(dimTextColor);
				eventHolder.eventLocation.setTextColor(dimTextColor);
				eventHolder.eventName.setTextColor(dimTextColor);
				eventHolder.eventDeck.setTextColor(dimTextColor);
				eventHolder.eventDeck.setLinkTextColor(dimTextColor);				
			} else if (holder.cardType == 5) {
				AltStoryFragment$QuoteViewHolder quoteHolder = (AltStoryFragment$QuoteViewHolder) holder;
				quoteHolder.quote.setTextColor(dimTextColor);
				quoteHolder.who.setTextColor(dimTextColor);
				quoteHolder.quoteDeck.setTextColor(dimTextColor);
				quoteHolder.quoteDeck.setLinkTextColor(dimTextColor);				
			} else if (holder.cardType == 4) {
				AltStoryFragment$SplashViewHolder splashHolder = (AltStoryFragment$SplashViewHolder) holder;
				// A splash row with no attached top row dims deckHold when there are badges and
				// otherwise the deck; with a top row, that row is dimmed through a recursive call
				// instead.
				if (splashHolder.top == null) {
					if (badgeCount > 0) {
						splashHolder.deckHold.setAlpha(.25f);						
					} else {
						splashHolder.deck.setAlpha(.25f);
					}
				} else {
					dimRowByType(splashHolder.top);		
				}
			}
			
			if (holder.contentLayout != null) {
				holder.contentLayout.setAlpha(0.25f);
			} 			
		}
	}

	
    /**
     * Inflates with a null parent, binds the views, and wires the toolbar menu; share and follow
     * stay hidden here. The scrim starts fully transparent.
     */
    @SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alt_story_layout, null);

        ButterKnife.inject(this, rootView);		
		toolbar.inflateMenu(R.menu.menu_story);
		toolbar.setOnMenuItemClickListener(this);				 
		getResources().getColor(R.color.uhoh_battleship_green);

		followItem = toolbar.getMenu().findItem(R.id.menu_follow);
		followItem.setVisible(false);		
		shareItem = toolbar.getMenu().findItem(R.id.menu_share);
		// The share item shows an action view, and taps on it do not reach onMenuItemClick, so
		// this listener sends them to shareStory; the menu must give the item an action view or
		// this line throws.
		shareItem.getActionView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareStory();				
			}			
		});
		// Share and follow stay hidden until updateScrubber shows them below the hero.
		shareItem.setVisible(false);
		
		toolbarHelper = new ToolbarHelper(getActivity().getApplicationContext(), rootView);
		toolbarHelper.setScrimAlpha(0);
		// scrimView is bound by the injector, so this assignment depends on ToolbarHelper having
		// been built on the same root view.
		toolbarBackground = scrimView;

        // The navigation icon finishes the hosting activity; getActivity is null once the fragment
        // is detached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
			}        	        	
        });                     
		         
        return rootView;
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A read page at a non-zero position finishes immediately. Otherwise the sections are reset to
	 * full alpha, the content is hidden and the background cleared, and finishing waits for the
	 * end of a 200 ms header animation; a cancelled animation does not finish.
	 */
	public void onEventMainThread(final ExitAnimationEvent event) {    	
		if (markedRead && position != 0) {    			
			if (getActivity() != null) {
				getActivity().finish();
			}
		} else {
			// set everything to 1.0 alpha, reversing positive animations
			bottomSection.setAlpha(1.0f);
			headerSection.setAlpha(1.0f);
			
			heroImage.setVisibility(View.GONE);
			contentContainer.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
			dateView.setVisibility(View.GONE);
			categoryView.setVisibility(View.GONE);
			attributionView.setVisibility(View.GONE);
			backgroundImage.setAlpha(0.0f);
			headerSection.setTranslationY(0);
			
			headerSection.animate().setDuration(200).setListener(new AnimatorListener() {
				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}

				@Override
				public void onAnimationRepeat(Animator animation) { }

				@Override
				public void onAnimationStart(Animator animation) { }	        			
			}).start();
		}
	}
	
	/**
	 * A RefreshEvent always bypasses the cache.
	 */
	public void onEventMainThread(RefreshEvent event)  {
		loadStory(false);
	}	

	/**
	 * Acts only while since is non-null, that is, on a deferred page not yet configured.
	 * loadArguments clears since, so later ConfigurateFragment events are ignored. The two loads
	 * are posted to run after the current layout pass.
	 */
	public void onEventMainThread(ConfigurateFragment event) {
		if (since != null) {				
			getArguments().putString(ARGUMENT_KEY, event.storyID);				
			getArguments().putInt ("badge", event.badge);
			loadArguments();

			scrollView.post(new Runnable() {

				@Override
				public void run() {
					startStoryLoad(true);
					loadStory(true);
				}

			});
		} 
	}
		
	/**
	 * Runs on an EventBus background thread, so view changes are posted to scrollView; a null
	 * scrollView means ButterKnife.reset has run. badgeCount only grows: with 3 stored, an event
	 * carrying 2 leaves it at 3. The adapter is updated or created off the main thread.
	 */
	public void onEventBackgroundThread(final UpdateStoryEvent event) {
		if (scrollView == null || event == null || event.storyLine == null) {
			return;
		}

		if (event.storyLine.storyId.equals(storyId)) {
			if (event.storyLine.badgeCount > badgeCount) {
				badgeCount = event.storyLine.badgeCount;
			}

			if (adapter != null) {
				adapter.setLine(event.storyLine);
			} else {
				adapter = new AltStoryFragment$StoryAdapter(this, hostActivity, event.storyLine);
			}

			if (scrollView != null) {
				scrollView.post(new Runnable() {

					@Override
					public void run() {
						if (refreshed) {
							swipeRefresh.setRefreshing(false);
							refreshed = false;
						}
						fetchPending = true;
					}
				});
			}
		}
	}

    /**
     * The touch listener returns false, so every touch still reaches the scroll view's own
     * handling.
     */
    final void attachScrollListeners() {
		scrollView.setFlingCallback(new CustomScrollView.OnFlingCallback() {
			@Override
			public void onFlingStopped() {
				if (pastHalf && headerSection.getAlpha() < 0.0f) {
					bottomSection.animate().alpha(0.0f).setDuration(200);
					headerSection.animate().alpha(0.0f).setDuration(200);
				}
			}
		});

    	scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					return false;
			}
    	});
    }    
    
    /**
     * Dimension read in onActivityCreated; fadeStart is derived from it.
     */
    private int toolbarOffset;

    // fades the toolbar in and moves the header with the scroll position
    final void updateScrubber(int scrollY, int oldScrollY) {
    	if (scrubber != null) {
    		// Up to the hero height the toolbar fades and the scrubber
    		// and action items stay hidden.
    		if (scrollY <= heroHeight) {
    			if (scrollY > fadeStart) {
    				int fadeOffset = scrollY - fadeStart;
    				float halfFade = fadeDistance / 2.0F;
    				if (fadeOffset > halfFade) {
    					float alpha = fadeOffset / 2 / halfFade;
    					if ((int) (255.0F * alpha) >= 255) {
    						toolbarHelper.setScrimAlpha(255);
    					} else {
    						toolbarHelper.setScrimAlpha(0);
    					}
    					toolbarBackground.setAlpha(alpha);
    				}
    			} else {
    				toolbarHelper.setScrimAlpha(0);
    				toolbarBackground.setAlpha(0.0F);
    			}
    			scrubber.setVisibility(View.INVISIBLE);
    			if (shareItem.isVisible()) {
    				shareItem.setVisible(false);
    				followItem.setVisible(false);
    			}
    		} else if (!shareItem.isVisible()) {
    			scrubber.setSelectedPoint(-1, false);
    			scrubber.setVisibility(View.VISIBLE);
    			toolbarHelper.setScrimAlpha(255);
    			shareItem.setVisible(true);
    			followItem.setVisible(true);
    		}
    		float headerOffset = -scrollY * 0.56F;
    		headerSection.setTranslationY(headerOffset);
    		overlayLayout.setTranslationY(-scrollY);
    	}
    }

    /**
     * Clears the container and headerView, then makes row 0 the header. When updateCount is above
     * 0, row 1 is attached into the header's splash holder through attachSplashView. The row at
     * index updateCount is followed by an updates row and a deck row wrapped by addDeckRow.
     * Example with updateCount 3: row 0 header, row 1 attached to the splash, row 2 plain, row 3
     * then the wrapper, later rows plain. With updateCount 0 every row after the header is added
     * plainly.
     */
    private void layoutStory(AltStoryFragment$StoryAdapter adapter) {
    	if (getActivity() != null) {
    		contentContainer.removeAllViews();
    		headerView = null;
    		footerView.setVisibility(View.GONE);
    		int count = adapter.getCount();
    		if (focusMode) {
    			scrubber.setPointCount(adapter.pointCount);
    			scrubber.setUpdates(adapter.updateCount);
    			// -1 means no updates row; it is reset to -1 once the row has been placed, so at
    			// most one is added.
    			int updateIndex = adapter.updateCount > 0 ? adapter.updateCount : -1;
    			for (int index = 0; index < count; index++) {
    				if (index == 0 && headerView != null) {
    					View view = adapter.getView(index, null, null);
    					headerView = view;
    					LinearLayout parent = (LinearLayout) view.getParent();
    					if (parent != null) {
    						parent.removeView(view);
    					}
    					contentContainer.addView(view);
    				} else {
    					View view;
    					if (index == 0 && headerView == null) {
    						view = adapter.getView(index, null, null);
    						headerView = view;
    					} else {
    						if (adapter.updateCount > 0 && index == 1) {
    							View splitView = adapter.getView(index, null, null);
    							// updateCount 1: row 1 is both the splash's top row and the row
    							// the updates section follows, so its label is hidden and the
    							// wrapper comes next.
    							if (updateIndex != -1 && index == adapter.updateCount) {
    								View updatesRow = adapter.getInflater().inflate(R.layout.item_updates_row, null);
    								int padding = getResources().getDimensionPixelSize(R.dimen.marker_tail)
    										+ getResources().getDimensionPixelSize(R.dimen.updates_row_padding);
    								updatesRow.setPadding(padding, 0, padding, (int) (screenDensity * 8.0F));
    								attachSplashView(splitView, true);
    								addDeckRow(adapter, updatesRow);
    								updateIndex = -1;
    								continue;
    							}
    							attachSplashView(adapter.getView(index, null, null), false);
    							continue;
    						}
    						view = adapter.getView(index, null, null);
    						if (updateIndex != -1 && index == adapter.updateCount) {
    							View updatesRow = adapter.getInflater().inflate(R.layout.item_updates_row, null);
    							int padding = getResources().getDimensionPixelSize(R.dimen.marker_tail)
    									+ getResources().getDimensionPixelSize(R.dimen.updates_row_padding);
    							updatesRow.setPadding(padding, 0, padding, (int) (screenDensity * 8.0F));
    							// In focus mode the row just before the updates section loses its
    							// label; the other layout branch keeps it.
    							View labelView = view.findViewById(R.id.label);
    							if (labelView != null) {
    								labelView.setVisibility(View.GONE);
    							}
    							contentContainer.addView(view);
    							addDeckRow(adapter, updatesRow);
    							updateIndex = -1;
    							continue;
    						}
    					}
    					contentContainer.addView(view);
    				}
    			}
    		} else {
    			scrubber.setPointCount(adapter.pointCount);
    			scrubber.setUpdates(adapter.updateCount);
    			int updateIndex = adapter.updateCount > 0 ? adapter.updateCount : -1;
    			for (int index = 0; index < count; index++) {
    				if (index == 0 && headerView != null) {
    					View view = adapter.getView(index, null, null);
    					headerView = view;
    					LinearLayout parent = (LinearLayout) view.getParent();
    					if (parent != null) {
    						parent.removeView(view);
    					}
    					contentContainer.addView(view);
    				} else {
    					View view;
    					if (index == 0 && headerView == null) {
    						view = adapter.getView(index, null, null);
    						headerView = view;
    					} else {
    						if (adapter.updateCount > 0 && index == 1) {
    							View splitView = adapter.getView(index, null, null);
    							if (updateIndex != -1 && index == adapter.updateCount) {
    								View updatesRow = adapter.getInflater().inflate(R.layout.item_updates_row, null);
    								int padding = getResources().getDimensionPixelSize(R.dimen.marker_tail)
    										+ getResources().getDimensionPixelSize(R.dimen.updates_row_padding);
    								updatesRow.setPadding(padding, 0, padding, (int) (screenDensity * 8.0F));
    								attachSplashView(splitView, true);
    								addDeckRow(adapter, updatesRow);
    								updateIndex = -1;
    								continue;
    							}
    							attachSplashView(adapter.getView(index, null, null), false);
    							continue;
    						}
    						view = adapter.getView(index, null, null);
    						if (updateIndex != -1 && index == adapter.updateCount) {
    							View updatesRow = adapter.getInflater().inflate(R.layout.item_updates_row, null);
    							int padding = getResources().getDimensionPixelSize(R.dimen.marker_tail)
    									+ getResources().getDimensionPixelSize(R.dimen.updates_row_padding);
    							updatesRow.setPadding(padding, 0, padding, (int) (screenDensity * 8.0F));
    							contentContainer.addView(view);
    							addDeckRow(adapter, updatesRow);
    							updateIndex = -1;
    							continue;
    						}
    					}
    					contentContainer.addView(view);
    				}
    			}
    		}
    		// A saved winder position is reused only outside focus mode; in focus mode
    		// savedPosition stays -1 and a fresh winder is built on every layout.
    		int savedPosition;
    		if (winder != null && !focusMode) {
    			savedPosition = winder.position;
    			winder = new AltStoryFragment$Winder(this, scrollView, scrubber, adapter, contentContainer);
    			attachScrollListeners();
    		} else {
    			if (!focusMode) {
    				winder = new AltStoryFragment$Winder(this, scrollView, scrubber, adapter, contentContainer);
    				attachScrollListeners();
    			}
    			savedPosition = -1;
    		}
    		if (focusMode) {
    			winder = new AltStoryFragment$Winder(this, scrollView, scrubber, adapter, contentContainer);
    			// Example: a 112 px action bar at density 2.0 gives 112 + 160 = 272 px.
    			scrollThreshold = (int) (actionBarHeight + 80.0F * screenDensity);
    			scrollView.setFlingCallback(new ScrollDoneCallback(this));
    			scrollView.setFlingCallback(new CustomScrollView.OnFlingCallback() {
    				@Override
    				public void onFlingStopped() {
    					snapToItem(scrollView);
    				}
    			});
    		}
    		// Posted so the row tops are known after layout; a saved selection wins over the
    		// winder position, and with neither the page returns to the top.
    		if (selectedIndex != -1 && selectedIndex != 0) {
    			scrollView.post(new Runnable() {
    				@Override
    				public void run() {
    					View child = contentContainer.getChildAt(selectedIndex);
    					if (child != null) {
    						scrollView.scrollTo(0, child.getTop());
    					}
    				}
    			});
    		} else if (savedPosition != -1 && savedPosition != 0) {
    			final int restorePosition = savedPosition;
    			scrollView.post(new Runnable() {
    				@Override
    				public void run() {
    					View child = contentContainer.getChildAt(restorePosition);
    					if (child != null) {
    						scrollView.scrollTo(0, child.getTop());
    					}
    				}
    			});
    		} else {
    			scrollView.post(new Runnable() {
    				@Override
    				public void run() {
    					scrollView.scrollTo(0, 0);
    				}
    			});
    		}
    	}
    }

    // decides where to settle once the scroll view stops, based on how far the current item is scrolled
    private void snapToItem(CustomScrollView view) {
    	final int scrollY = view.getScrollY();
    	View child = contentContainer.getChildAt(winder.position);
    	if (child != null) {
    		int top = child.getTop();
    		int bottom = child.getBottom();
    		if (top > scrollY || bottom <= scrollY) {
    			child = null;
    		}
    		if (child != null && !pastHalf && scrollY > top + child.getHeight() * 0.35) {
    			view.post(new Runnable() {
    				@Override
    				public void run() {
    					pastHalf = true;
    				}
    			});
    		} else if (child != null && pastHalf && scrollY > child.getHeight() * 0.65 + top) {
    			view.post(new Runnable() {
    				@Override
    				public void run() {
    					pastHalf = false;
    				}
    			});
    		} else {
    			view.post(new Runnable() {
    				@Override
    				public void run() {
    					scrollView.smoothScrollTo(0, scrollY);
    				}
    			});
    		}
    	}
    }

    /**
     * Always loads with useCache true.
     */
    void reloadStory(boolean force) {
    	loadStory(true);
    }

    /**
     * The animator exists only after onActivityCreated took the non-deferred path; before that
     * this does nothing.
     */
    private void startActiveAnimation() {
    	if (activeAnimator != null) {
    		activeAnimator.start();
    	}
    }
    
    /**
     * Stacks the given row above a header row built from the story deck. The wrapper takes the
     * deck row's tag so that dimRowByType finds a holder on it.
     */
    private void addDeckRow(AltStoryFragment$StoryAdapter adapter, View top) {
		LinearLayout outerContainer = new LinearLayout(getActivity());
		outerContainer.setOrientation(LinearLayout.VERTICAL);
		outerContainer.addView(top);
		View deckRow = adapter.createHeaderView(adapter.getLine().deck);
		outerContainer.addView(deckRow);
		outerContainer.setTag(deckRow.getTag());
		contentContainer.addView(outerContainer);
    }
    
    /**
     * headerView must already hold a splash holder, which is why index 0 is laid out first.
     * Returns the header's handle, not the added view.
     */
    private View attachSplashView(View view, boolean split) {
    	// A null headerView or a tag of another holder type throws here.
    	AltStoryFragment$SplashViewHolder holder = (AltStoryFragment$SplashViewHolder) headerView.getTag();
		LinearLayout handle = (LinearLayout) headerView.findViewById(R.id.handle);

		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,				
				LinearLayout.LayoutParams.WRAP_CONTENT);

		getResources().getDimensionPixelSize(R.dimen.marker_tail);
		fp.setMargins(0, 0, 0, 0);
		// Layout params are replaced before adding: full width, content height, no margins.
		view.setLayoutParams(fp);

		if (split) {				
			View labelView = view.findViewById(R.id.label);
			if (labelView != null) {
				labelView.setVisibility(View.GONE);					
			}
		}

		contentContainer.addView(view);
		// Once holder.top is set, dimRowByType dims this row instead of the splash deck; deckHold
		// is hidden.
		holder.top = view;
		holder.deckHold.setVisibility(View.GONE);
		return handle;
	}

	@SuppressLint("NewApi") @Override
    public void onActivityCreated(Bundle savedInstanceState)  {
		super.onActivityCreated(savedInstanceState);
    	getActivity();
		
		if (this.getView() != null) {
			swipeRefresh =  (SwipeRefreshLayout) this.getView().findViewById(R.id.story_swipe);
			// Pull-to-refresh calls onRefresh; the offsets set where the spinner starts and stops.
			swipeRefresh.setOnRefreshListener(this);
			swipeRefresh.setProgressViewOffset(false, this.getResources().getDimensionPixelSize(R.dimen.swipe_start_position), this.getResources().getDimensionPixelSize(R.dimen.swipe_end_position));
		}
		
		if (savedInstanceState != null) {
			selectedIndex = savedInstanceState.getInt("selected", -1);
		}
    	
		// The adapter side reads adapterContext, so it has to be set here before any load
		// delivers.
		hostActivity = getActivity();
		adapterContext = hostActivity;
		toolbarOffset = this.getResources().getDimensionPixelOffset(R.dimen.toolbar_offset_minus_fat);
		appContext = hostActivity.getApplicationContext();

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point displaySize = new Point();
		display.getSize(displaySize);

		Bundle args = getArguments();
		args.getBoolean("guest", false);

		screenWidth = displaySize.x;		
		orientation = getResources().getConfiguration().orientation;
		
		heroHeight = getResources().getDimensionPixelSize(R.dimen.hero_height);
		// Shifting left by one doubles the height, e.g. 300 px gives 600.
		twiceHeroHeight = getResources().getDimensionPixelSize(R.dimen.hero_height) << 1;
		TypedValue tv = new TypedValue();
		getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		// The status bar height is looked up by name in the platform resources; 0 when it is not
		// found.
		int statusBarHeightId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = (statusBarHeightId > 0 ? getResources().getDimensionPixelSize(statusBarHeightId) : 0);

		// The pixel size of the theme's action bar attribute resolved above.
		actionBarHeight = this.getResources().getDimensionPixelSize(tv.resourceId);
		
		tabletLayout = getResources().getBoolean(R.bool.has_two_panes);
		// On two-pane layouts the label is hidden and the page width taken as 65 percent of the
		// display, e.g. 1600 px gives 1040.
		if (tabletLayout) {
			this.getView().findViewById(R.id.label).setVisibility(View.GONE);			
			screenWidth = (int) (displaySize.x * 0.65);
		}

		// The back icon is set everywhere except tablet landscape.
		if (tabletLayout == false || orientation != Configuration.ORIENTATION_LANDSCAPE) {
			toolbar.setNavigationIcon(R.drawable.ic_menu_back);
		}
		
		position = args.getInt("position");
		hybrid = args.getBoolean("hybrid", false);
		size = args.getInt("size");

		// Height left below the bars, e.g. 1920 - 112 - 50 = 1758 px.
		contentHeight  = displaySize.y - actionBarHeight - statusBarHeight;
		screenDensity = getResources().getDisplayMetrics().density;
		
		getResources().getDimensionPixelSize(R.dimen.hero_height);
		getResources().getDimensionPixelSize(R.dimen.story_lead_size);

		since = args.getString("since");
		// Example at density 3.0: fadeDistance 225 px, and fadeStart lies that far above
		// toolbarOffset minus both bar heights.
		fadeDistance = FADE_HEIGHT * screenDensity;
		fadeStart =  (int) (toolbarOffset - actionBarHeight - statusBarHeight - fadeDistance);

		if (since != null) {
			// Asked for once the page listens (onStart registers it): a ConfigurateFragment posted
			// before then would never reach it.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post(new LoadMoreEvent());
				}
			});
			// The header and info bar stay hidden with the progress bar showing until
			// ConfigurateFragment configures the page.
			headerSection.setVisibility(View.INVISIBLE);	
			infoBar.setVisibility(View.INVISIBLE);	
			progressBar.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			divider.setVisibility(View.INVISIBLE);
			footerView.setVisibility(View.GONE);
		} else {		
			loadArguments();

			// initialize scrubber
			if (activeAnimator == null) {
				activeAnimator = ObjectAnimator.ofFloat(scrubber, "active", new float[] {scrubber.getRadius(), scrubber.getRadius()*2} ).setDuration(150);
			}

			titleView.setText(title);
			deckView.setText(deck);
			infoBar.setVisibility(View.VISIBLE);
			categoryView.setVisibility(View.VISIBLE);
			category = args.getString("category");
			if (category != null) {
				categoryView.setText(category);
			}
			dateView.setText(args.getString("date"));
			attributionView.setText(args.getString("attribution"));
			// With no title, the page shows the refresh spinner; refreshed is set so the next
			// UpdateStoryEvent stops it.
			if (title == null || title.isEmpty()) {
				getView().findViewById(R.id.seek_layout).setVisibility(View.INVISIBLE);
				divider.setVisibility(View.INVISIBLE);
				getView().findViewById(R.id.load_alt_text).setVisibility(View.INVISIBLE);
				infoBar.setVisibility(View.INVISIBLE);

				swipeRefresh.setRefreshing(true);
				refreshed = true;
				progressBar.setVisibility(View.VISIBLE);				
				footerView.setVisibility(View.GONE);				
			}

			if (image == null) {
				hasImage = false;
			} else {
				hasImage = true;
			}

			divider.getVisibility();		
			boolean doit = args.getBoolean("doit", false);
			// A page with no image, or the only page, counts as read immediately.
			if (image == null  || size == 1) {				
				markedRead = true;
				EventBus.getDefault().post(new MarkAsReadEvent(position));	
			}

			imageSize = getResources().getDimensionPixelSize(R.dimen.hero_height);

			leftOffset = args.getInt("left");

			if (tabletLayout) {
				// Matrix scaling lets ImageUtils place the image; focusY defaults to 160 and is
				// scaled in step with the reference size passed beside it: half with 160, as given
				// with 320, doubled with 640.
				backgroundImage.setScaleType(ImageView.ScaleType.MATRIX);
				heroImage.setScaleType(ImageView.ScaleType.MATRIX);

				if (leftOffset != 0) {
					if (hybrid) { 
						ImageUtils.computeImageOffset(heroImage, args.getInt("focusY", 160) / 2, screenWidth, imageSize, 160, 0);					
					} else {
						ImageUtils.computeImageOffset(heroImage, args.getInt("focusY", 160), screenWidth, imageSize, 320, 0);
					}
				} else {
					ImageUtils.computeImageOffset(heroImage, args.getInt("focusY", 160) / 2, screenWidth, imageSize, 160, 0);
				}

				ImageUtils.computeImageOffset(backgroundImage, args.getInt("focusY", 160) << 1, screenWidth, imageSize, 640, 0);
			}

			// A non-zero leftOffset marks the page read; hybrid pages load the thumbnail at its
			// own size, others the title image at 320 by 320. Without it the hero gets an 80 by 80
			// thumbnail, while the background always gets the full title image.
			if (leftOffset != 0) {
				markedRead = true;
				if (size == 1) {
					if (hybrid) { 
						Picasso.with(appContext).load(Config.thumbnailBaseUrl + image + ".jpg").noFade().into(heroImage);
					} else {
						Picasso.with(appContext).load(Config.titlesBaseUrl + image + ".jpg").noFade().resize(320,320).into(heroImage);						
					}
				} else {					
					if (hybrid) { 
						Picasso.with(appContext).load(Config.thumbnailBaseUrl + image + ".jpg").noFade().into(heroImage);					
					} else {
						Picasso.with(appContext).load(Config.titlesBaseUrl + image + ".jpg").noFade().resize(320, 320).into(heroImage);
					}
				}
			} else {	
				Picasso.with(appContext).load(Config.thumbnailBaseUrl + image + ".jpg").resize(80,80).noFade().into(heroImage);
			}
			Picasso.with(appContext).load(Config.titlesBaseUrl + image + ".jpg").noFade().into(backgroundImage);
			if (doit) {
				markedRead = true;				
			}

			// Read pages also load the stored copy, queued on STORY_LOADS ahead of the load
			// started next.
			if (markedRead) {
				startStoryLoad(true);
			}

			updateFollowIcon();
			loadStory(true);
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    /**
     * Nothing happens until loadArguments has set active. Each call posts MarkAsReadEvent; the
     * first also sets markedRead and starts the database load 275 ms later.
     */
    public final void markAsReadIfVisible() {
    	if (active) {			
			if (markedRead) {
				EventBus.getDefault().post(new MarkAsReadEvent(position));
	        } else {
				EventBus.getDefault().post(new MarkAsReadEvent(position));
				markedRead = true;
				if (scrollView != null) {
					scrollView.postDelayed(new Runnable() {
		   
						@Override
						public void run() {
							startStoryLoad(true);
						}
					
					}, 275L);							
				}
    		}
    	}
	}  


    /**
     * since is cleared both in the arguments and in the field, so a recreated page does not wait
     * again and later ConfigurateFragment events are ignored. hasImage is reset here;
     * onActivityCreated sets it again from image afterwards.
     */
    private void loadArguments() {
		getArguments().putString("since", null);	
		headerSection.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		since = null;
		active = true;
		hasImage = false;
		
    	storyId = getArguments().getString(ARGUMENT_KEY);
    	badgeCount = getArguments().getInt ("badge"); 
    	deck = getArguments().getString("deck");
    	updatedTime = getArguments().getLong("updated");
    	image = getArguments().getString("image");
    	title = getArguments().getString("title");
    	headline = title;
    	// True only when the "section" argument equals "_followed".
    	fromFollow = "_followed".equals(getArguments().getString("section"));
    	followed = getArguments().getBoolean("followed");
    	getArguments().getString("category");
    	showGraphic = getArguments().getBoolean("show_graphic");
    	focusMode = getArguments().getBoolean("focus", false);
        Configuration config =  getResources().getConfiguration();
        // Portrait extra-large screens always use focus mode, whatever the argument says.
        if (config.orientation ==  Configuration.ORIENTATION_PORTRAIT) {
        	if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)  == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        		focusMode = true;
        	}
        }

		scrollView.setVerticalFadingEdgeEnabled(false);
	}

	public final boolean hasSlidingPane() {
		// The hosting activity has to implement SlidingPaneHolder or the cast throws; without an
		// activity the result is false.
		SlidingPaneHolder holder = (SlidingPaneHolder) getActivity();
		return holder != null ? holder.getPaneLayout() != null : false;
	}

    final void loadStory(boolean useCache) {
    	// Needs an attached activity. Online, any running load is cancelled first so only the
    	// newest delivers to a StoryObserver. Offline, the spinner stops and an "Offline Access"
    	// banner shows.
    	BannerUtils.hideBanner(getActivity().getSupportFragmentManager());

		if (NetUtils.isNetworkAvailable(getActivity())) {
			BannerUtils.postHideBanner(getActivity().toString());
			progressBar.setVisibility(View.INVISIBLE);	
			if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
				refreshSubscription.unsubscribe();
			}

			// bindFragment ties delivery to this fragment, and STORY_LOADS queues the work behind
			// any earlier load.
			refreshSubscription = AndroidObservable.bindFragment(this,
				Observable.create(new LoadStoryOnSubscribe(this, useCache))
			).subscribeOn(STORY_LOADS).observeOn(AndroidSchedulers.mainThread()).subscribe(new AltStoryFragment$StoryObserver(this));
		} else {
			if (swipeRefresh != null) {
				swipeRefresh.setRefreshing(false);
			}
			showError("Offline Access");
		}    	
    }
    
	@Override
	public void onStart() {
		super.onStart();
		// EventBus handlers run only between this call and onStop; events posted while the page is
		// stopped never reach it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Nulls the injected views; handlers that can still run, such as UpdateStoryEvent, check
    	// scrollView before touching views.
    	ButterKnife.reset(this);
    }


    @Override
    public void onPause() {
    	// Both loads are cancelled, so a result arriving after pause is dropped; onResume does not
    	// restart them.
    	super.onPause();
    	if (refreshSubscription != null) {
    		refreshSubscription.unsubscribe();
    	}
    	if (storySubscription != null) {
    		storySubscription.unsubscribe();
    	}
    }

	ToolbarHelper toolbarHelper;

	/**
	 * Row 0 from layoutStory; attachSplashView reads its tag, so row 0 has to be laid out before
	 * any split row.
	 */
	View headerView;
	/**
	 * Non-null marks a deferred page waiting for ConfigurateFragment.
	 */
	private String since;
	/**
	 * Set in focus mode by layoutStory to the action bar height plus 80 dp.
	 */
	int scrollThreshold;
	/**
	 * Scroll position where the toolbar fade begins and the length of the fade in pixels, both set
	 * in onActivityCreated.
	 */
	int fadeStart = 0;
	float fadeDistance;

	public static void pageCreated() {
	}

	// 75 dp  : 75 * density
	private static final float FADE_HEIGHT = 75;
	
	/**
	 * The pages' story loads run one at a time, in the order asked for, so a copy read from the
	 * database never lands after, and over, a newer one from the server.
	 */
	private static final Scheduler STORY_LOADS = Schedulers.from(Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			// A single named daemon thread shared by every page, since the scheduler is static;
			// being a daemon, it does not keep the process alive.
			Thread thread = new Thread(runnable, "story-loads");
			thread.setDaemon(true);
			return thread;
		}
	}));

	/**
	 * Cancels any running database load, then queues LoadStoryFromDbOnSubscribe on STORY_LOADS, so
	 * it runs after any load already queued there.
	 */
	public final void startStoryLoad(boolean doit) {	    	
		
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		if (storySubscription != null && !storySubscription.isUnsubscribed()) {
			storySubscription.unsubscribe();
		}				
		
		storySubscription = AndroidObservable.bindFragment(AltStoryFragment.this,
				Observable.create(new LoadStoryFromDbOnSubscribe(this))
		).subscribeOn(STORY_LOADS).observeOn(AndroidSchedulers.mainThread()).subscribe(new AltStoryFragment$StoryObserver(this));		
	}

	/**
	 * Needs an attached activity for its fragment manager.
	 */
	public final void showError(String message) {
		BannerUtils.showBannerText(getActivity().getSupportFragmentManager(), message);
	}    

	// Members the page's adapter, winder, observer, injector and loaders use.

	/** Bound by the injector: the spacer under the header and the toolbar's scrim. */
	View spacerView, scrimView;
	/** The height of the page below the toolbar, and the toolbar's height above it. */
	int viewportHeight, topOffset;
	boolean pointEndReached;
	/** The furthest point the reader has moved to. */
	int furthestPoint;
	int maxBadgeCount;
	/**
	 * Set to hostActivity in onActivityCreated.
	 */
	Context adapterContext;
	boolean isTablet;
	String imageUrl;
	int headerMode, layoutMode;
	boolean heroLoaded, showGraphics, rowsDimmed;
	/** Set by the loaders: a stored copy of the story was shown. */
	boolean storyLoaded;
	String headline;
	/** Opened from the followed stories. */
	boolean fromFollow;
	boolean showContent = true;
	int readMode;

	/** Lays out the rows of a story just loaded. */
	final void populateStoryList(AltStoryFragment$StoryAdapter storyAdapter) {
		// The page's measurements and flags are copied into the fields the adapter side reads
		// before the rows are built.
		viewportHeight = contentHeight;
		topOffset = actionBarHeight;
		showGraphics = showGraphic;
		isTablet = tabletLayout;
		layoutStory(storyAdapter);
	}

	/**
	 * Static entry so code outside this class can reach the private dimRowByType.
	 */
	static void dimRow(AltStoryFragment fragment, View view) {
		fragment.dimRowByType(view);
	}

	// A reader who stays on a point for a while sees the next one rise a little, as a hint.
	private final Runnable peekRunnable = new Runnable() {
		@Override
		public void run() {
			// Targets the row after the winder's position; with no winder, no container or no next
			// row nothing moves.
			View next = winder == null || contentContainer == null ? null : contentContainer.getChildAt(winder.position + 1);
			if (next != null) {
				// Example: 24 dp at density 2.0 raises the next row by 48 px over 300 ms.
				next.animate().translationY(-PEEK_HEIGHT * screenDensity).setDuration(300);
			}
		}
	};
	private static final float PEEK_HEIGHT = 24;

	/**
	 * Removing first restarts the 3 second wait, so at most one peek is pending.
	 */
	final void schedulePeekTimer() {
		scrollView.removeCallbacks(peekRunnable);
		scrollView.postDelayed(peekRunnable, 3000);
	}

	/** Brings a row that has risen back to its place. */
	final void smoothScrollViewTo(View view) {
		// Returns the row to zero translation over 200 ms, undoing the peek offset.
		view.animate().translationY(0).setDuration(200);
	}
}
