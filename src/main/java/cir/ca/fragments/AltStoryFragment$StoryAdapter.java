/*
 * Feeds a story screen's list: position 0 is the story header, each later position is one story
 * point, and a final card holds bridged stories and citations. When there are no points, a single
 * empty-state card can take their place. The constructor calls setLine, which picks the points and
 * derives the update count, status and empty state. setLine also prebuilds a vertical layout of
 * link rows for each point, plus a citation block, all kept in layoutCache keyed by point id, with
 * -3 for citations. newView inflates a layout per view type and bindView fills it, moving cached
 * layouts into whichever recycled row now shows them and writing the header's state into the
 * owning fragment's shared views and flags. Taps on the link and citation rows built here come
 * back to onClick, which dispatches on the tag's type and also accepts bridged and related
 * stories.
 */
package cir.ca.fragments;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.StoriesActivity;
import cir.ca.analytics.Tracker;
import cir.ca.events.OpenInPaneEvent;
import cir.ca.models.Biblio;
import cir.ca.models.Link;
import cir.ca.models.RelatedStory;
import cir.ca.models.StoryBridged;
import cir.ca.models.StoryLine;
import cir.ca.models.StoryPoint;
import cir.ca.utils.Config;
import cir.ca.utils.ImageUtils;
import cir.ca.utils.TimeUtils;
import cir.ca.views.BindingAdapter;
import cir.ca.views.SpannableLecter;

import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

/**
 * Also acts as the click listener for the link and citation rows it builds, and as a touch
 * listener that tints pressed views.
 */
public class AltStoryFragment$StoryAdapter extends BindingAdapter implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Owning fragment; header binding reads and writes its views and flags directly, and the click
	 * handlers start activities from its host.
	 */
	final AltStoryFragment fragment;
	private Context context;
	private StoryLine line;
	/**
	 * Set when the line's hero attribution equals "placeholder"; setLine never clears it. While
	 * set, the header shows status-specific placeholder art and gets no hero tap.
	 */
	private boolean placeholderImage = false;
	/**
	 * True only when the line has a status other than empty or "normal" and no unrolled points;
	 * getCount then reports the header alone.
	 */
	private boolean emptyState = false;

	/**
	 * Number of points taken in setLine; zero for a points-only line.
	 */
	public int pointCount = 0;
	/**
	 * Millisecond cutoff from the constructor; header stamps earlier than this get a full date.
	 */
	private long yearStart = 0;
	List<StoryPoint> points;
	private LayoutInflater inflater;

	/**
	 * Header badge count, taken from the line's badgeCount and one lower when the deck carries the
	 * UPDATED label.
	 */
	int updateCount = 0;
	/**
	 * Millisecond thresholds compared with the line's updated time in the header to choose between
	 * time only, "Yesterday at" and longer formats.
	 */
	private long todayStart;
	private long yesterdayStart;

	/**
	 * Reused by onTouch on every move event instead of allocating a new Rect.
	 */
	private Rect visibleRect = new Rect();
	/**
	 * Per-point link layouts keyed by point id, plus the citation block under -3; a null value
	 * means nothing to show. Layouts live here rather than in a row, so rebinding only moves them.
	 */
	private LongSparseArray<LinearLayout> layoutCache;
	/**
	 * 0 none, 1 breaking, 2 developing, 3 happening, from the line's status string; an unmatched
	 * status leaves the previous value.
	 */
	private int statusType = 0;

	/**
	 * Derives the header's date thresholds once; they are set nowhere else, so they stay fixed for
	 * the adapter's lifetime.
	 */
	public AltStoryFragment$StoryAdapter(AltStoryFragment fragment, Context context, StoryLine line)
	{
		this.fragment = fragment;
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setLine(line);
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.SUNDAY);
		
		// First, get yesterday at midnight, today at current time
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		long current = calendar.getTimeInMillis();
		// Only the hour is zeroed, so current - midnight counts whole hours elapsed: at 14:25 it
		// is 14 hours, and todayStart lands at 00:25 today.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		long midnight = calendar.getTimeInMillis();
		int firstDayOfWeek = calendar.getFirstDayOfWeek();
		todayStart = System.currentTimeMillis() - (current - midnight);
		// On the first day of the week (Sunday here), the cutoff is pushed 100 seconds past now.
		// Any stamp not already counted as today then fails it, so the "Yesterday" branch is never
		// taken.
		if (dayOfWeek == firstDayOfWeek) {
			// don't show relative "yesterday", show "at" time
			yesterdayStart = System.currentTimeMillis() + 100000;
		} else {
			// One day before the hour-zeroed time; at 14:25 on a Tuesday this is 00:25 Monday.
			yesterdayStart = midnight - (24*60*60*1000);
		}
		
		// now, calculate the start of the current year
		calendar.add(Calendar.DAY_OF_WEEK, -dayOfWeek);
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		yearStart = calendar.getTimeInMillis();
	}

	/**
	 * Builds a standalone simple-point view showing the headline. When the deck was updated, the
	 * headline gets an accent-coloured semibold "UPDATED " prefix and is parsed as HTML; otherwise
	 * it is set as plain text.
	 */
	public final View createHeaderView(String headline)
	{
		View header = this.inflater.inflate(
			R.layout.item_point_simple,
			null);
		AltStoryFragment$PointViewHolder holder = new AltStoryFragment$PointViewHolder(header);
		if (this.line.deck_update == 1)
		{
			SpannableStringBuilder deckText = new SpannableStringBuilder();
			deckText.append("UPDATED ");
			// Both spans cover characters 0 to 8, exactly the eight characters of "UPDATED "
			// including its trailing space.
			deckText.setSpan(SpannableLecter.getFGSpan(fragment.getResources().getColor(R.color.accentDark)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			deckText.setSpan(SpannableLecter.getTypefaceSpan(fragment.getActivity(), "SourceSansPro-Semibold.otf"), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			deckText.append(Html.fromHtml(headline));
			holder.title.setText(deckText);
		}
		else
			holder.title.setText(headline);
		header.setTag(holder);
		return header;
	}

	@Override
	public int getCount()
	{
		// Example with 3 points: 5 rows, with the header at 0, points at 1 to 3 and the last card
		// at 4.
		if (this.points == null || this.points.size() == 0)
		{
			if (this.emptyState)
				return 1; // header only
			else
				return 2; // header and the empty-state card
		}
		else
		{
			return this.points.size() + 2; // line, points, and "last card"
		}
	}

	@Override
	public Object getItem(int i)
	{
		// Position 0 maps to the line and position i to point i - 1. The last card's position has
		// no item, and bindView never asks for one.
		if (i == 0)
			return this.line;

		return this.points.get(i - 1);
	}

	@Override
	public long getItemId(int i)
	{
		// Ids are just positions, which hasStableIds reports as stable.
		return i;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Point rows take their type from the point's created field. That value must be one of the
		// codes that newView and bindView handle (0 simple, 2 quote, 3 event, 4 image) and below
		// getViewTypeCount's 7.
		if (position == 0)
			return 1; // line header
		if ((this.points == null || this.points.size() == 0) && position == 1)
			return 6; // empty-state card
		else if (position == this.points.size() + 1)
			return 5; // last card
		else
			return (int)this.points.get(position - 1).created;
	}

	@Override
	public int getViewTypeCount()
	{
		// Codes 0 to 6 are in use: 0, 2, 3 and 4 for points, 1 for the header, 5 for the last card
		// and 6 for the empty state.
		return 7;
	}

	public final StoryLine getLine()
	{
		return this.line;
	}

	/**
	 * Rebuilds all per-line state; each call clears layoutCache first, so layouts from the
	 * previous line are dropped.
	 */
	public final void setLine(StoryLine line)
	{
		this.line = line;

		// For a points-only line the counts go to zero, but points keeps whatever it held before,
		// so the loop below runs zero times.
		if (this.line.pointsOnly != 1)
		{
			this.points = this.line.unrolledPoints;
			this.pointCount = this.points.size();

			this.updateCount = this.line.badgeCount;
		}
		else
		{
			this.pointCount = 0;
			this.updateCount = 0;
		}


		if (this.layoutCache != null)
			this.layoutCache.clear();
		else
			this.layoutCache = new LongSparseArray<LinearLayout>();
		if (this.points != null)
		{
			for (int i = 0; i < this.pointCount; i++)
			{
				StoryPoint point = this.points.get(i);
				// unroll fills mUnrolledLinks, which is read right after.
				point.unroll();
				int bridgeCount = point.mUnrolledLinks.size();
				if (bridgeCount > 0)
				{
					LinearLayout ll = new LinearLayout(this.context);
					ll.setOrientation(LinearLayout.VERTICAL);
					// The last link row gets a transparent spacer background.
					int lastPosition = bridgeCount - 1;
					int headlineCounter = 0;
					for (int j = 0; j < bridgeCount; j++)
					{
						Link link = point.mUnrolledLinks.get(j);
						View layout;
						layout = this.inflater
							.inflate(R.layout.item_bridge, null);
						if (j == lastPosition)
						{
							layout.findViewById(R.id.spacer).setBackgroundColor(fragment.getResources().getColor(android.R.color.transparent));
						}
						AltStoryFragment$BridgeHolder holder = new AltStoryFragment$BridgeHolder(layout);
						layout.setTag(link);
						layout.setOnClickListener(this);

						// A link with a title shows it as the deck. Without one, headlineCounter
						// (equal to j here) makes the second and later links read "Diving deeper
						// into", while the first only has its deck made visible.
						if (link.title != null && !link.title.isEmpty())
						{
							holder.deck.setVisibility(View.VISIBLE);
							holder.deck.setText(link.title);
						}
						else if(headlineCounter > 0)
							holder.deck.setText("Diving deeper into");
						else
							holder.deck.setVisibility(View.VISIBLE);

						headlineCounter++;

						holder.headline.setText(link.slug);
						holder.date.setText(link.bigDate);
						ll.addView(layout);
					}
					// Keyed by point id, so attachLayout finds it whatever row the point lands in.
					this.layoutCache.put(point.getId(), ll);
				}
				else
				{
					// Points without links map to null, and attachLayout hides a row's links for them.
					this.layoutCache.put(point.getId(), null);
				}
			}
			// Citations are built only when points is non-null; bridgeCount below counts
			// citations, not links.
			List<Biblio> biblios = this.line.unrolledBiblios;
			LinearLayout citationWrapper = new LinearLayout(this.context);
			citationWrapper.setOrientation(LinearLayout.VERTICAL);
			int bridgeCount = biblios.size();
			if (bridgeCount == 0)
			{
				this.layoutCache.put(-3, null);
			}
			else
			{
				// citations past the third go into a collapsible section
				LinearLayout ll;
				// Example: 5 citations put indexes 0 to 2 directly in citationWrapper and indexes
				// 3 and 4 in ll, which sits hidden below an expander row.
				if (bridgeCount > 3)
				{
					ll = new LinearLayout(this.context);
					ll.setOrientation(LinearLayout.VERTICAL);
				}
				else
				{
					ll = null;
				}
				for (int j = 0; j < bridgeCount; j++)
				{
					View v = this.inflater.inflate(
						R.layout.item_biblio, null);
					AltStoryFragment$BridgeHolder holder = new AltStoryFragment$BridgeHolder(v);
					v.setOnClickListener(this);
					Biblio link = biblios.get(j);
					v.setTag(link);
					holder.headline.setText(link.title);
					holder.date.setEllipsize(TextUtils.TruncateAt.END);
					holder.date.setHorizontallyScrolling(false);
					holder.date.setSingleLine();
					holder.date.setText(link.url);
					// Hides the final citation's spacer while keeping its space, since INVISIBLE
					// still takes up room.
					if (j == bridgeCount - 1)
						holder.root.findViewById(R.id.spacer).setVisibility(View.INVISIBLE);
					if (j > 2)
						ll.addView(v);
					else
						citationWrapper.addView(v);
				}
				// The expander goes in before ll, so the hidden rows sit beneath it; the
				// expander's listener is handed ll.
				if (ll != null)
				{
					View v = this.inflater.inflate(
						R.layout.item_biblio_expander, null);
					v.findViewById(R.id.expander).setOnClickListener(new AltStoryFragment$StoryAdapter$ExpandCitationsClickListener(this, ll));
					citationWrapper.addView(v);
					citationWrapper.addView(ll);
					ll.setVisibility(View.GONE);
				}
				this.layoutCache.put(-3, citationWrapper);
			}
		}

		if (this.line.heroimageattribution != null && this.line.heroimageattribution.equals("placeholder"))
			this.placeholderImage = true;

		if (this.line.status != null)
		{
			if (this.line.status.equals("breaking"))
			{
				this.statusType = 1;
			}
			else if ((this.line.status.equals("developing")))
			{
				this.statusType = 2;		
			}
			else if ((this.line.status.equals("happening")))
			{
				this.statusType = 3;		
			}

			// emptyState is only re-evaluated when status is non-null; for example, status
			// "breaking" with zero unrolled points gives true.
			if ((this.line.status.isEmpty() || this.line.status.equals("normal")) || this.line.unrolledPoints.size() != 0)
				this.emptyState = false;
			else
				this.emptyState = true;
		}

		// Example: badgeCount 3 with an updated deck gives 2, shown as "2 UPDATES".
		if (this.line.deck_update == 1 && this.updateCount > 0)
			this.updateCount--;
	}

	/**
	 * The values compared here match the view-type codes from getItemViewType: 0 simple point, 6
	 * empty state, 2 quote, 3 event, 4 image, 5 last card, and anything else, including 1, the
	 * story splash.
	 */
	@Override
	public View newView(int position, ViewGroup parent)
	{
		View view = null;
		if (position == 0)
		{
			view = this.inflater.inflate(
				R.layout.item_point_simple,
				null);
			// bindView reads each row's holder back through view.getTag(). Link movement lets
			// links in the HTML text be tapped.
			AltStoryFragment$PointViewHolder holder = new AltStoryFragment$PointViewHolder(view);
			holder.title.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else if (position == 6)
		{
			view = this.inflater.inflate(
				R.layout.item_offline,
				null);
		}
		else if (position == 2)
		{
			view = this.inflater.inflate(
				R.layout.item_quote,
				null);
			AltStoryFragment$QuoteViewHolder holder = new AltStoryFragment$QuoteViewHolder(view);
			holder.quoteDeck.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else if (position == 3)
		{
			view = this.inflater.inflate(
				R.layout.item_event,
				null);
			AltStoryFragment$EventViewHolder holder = new AltStoryFragment$EventViewHolder(view);
			holder.eventDeck.setMovementMethod(LinkMovementMethod.getInstance());
		} 
		else if (position == 4)
		{
			view = this.inflater.inflate(
				R.layout.item_point_image,
				null);
			AltStoryFragment$ImagePointViewHolder holder = new AltStoryFragment$ImagePointViewHolder(view);
			holder.title.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else if (position == 5)
		{
			view = this.inflater.inflate(
				R.layout.item_card_last,
				null);
			new AltStoryFragment$LastCardHolder(view);
		}
		else 
		{
			// story header
			view = this.inflater.inflate(
				R.layout.item_story_splash,
				null);
			new AltStoryFragment$SplashViewHolder(view);
		}


		return view;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	/**
	 * Position 0 is checked before type, so the header binds whatever type is passed; every other
	 * row dispatches on its view type.
	 */
	@Override
	public void bindView(int position, int type, View view)
	{
		if (position == 0)
		{
			AltStoryFragment$SplashViewHolder holder = (AltStoryFragment$SplashViewHolder)view.getTag();
			// Publishes the header and its follow button to the fragment, which refreshes the
			// follow icon right after.
			fragment.headerView = view;
			fragment.followButton = holder.follow;
			if (fragment.isTablet)
				holder.bridgeView.setVisibility(View.GONE);

			holder.follow.setOnClickListener(new AltStoryFragment$StoryAdapter$FollowClickListener(this));
			holder.share.setOnClickListener(new AltStoryFragment$StoryAdapter$ShareClickListener(this));
			holder.graphic = fragment.backgroundImage;
			StoryLine line = this.line;
			fragment.updateFollowIcon();
			fragment.image = line.titleImage;
			fragment.divider.setVisibility(View.INVISIBLE);
			fragment.progressBar.setVisibility(View.GONE);
			fragment.infoBar.setVisibility(View.VISIBLE);
			if (line.deck != null && !line.deck.isEmpty())
			{
				fragment.divider.setVisibility(View.INVISIBLE);
				fragment.deckView.setText(line.deck);
			}
			else
			{
				fragment.divider.setVisibility(View.INVISIBLE);
				holder.deck.setVisibility(View.INVISIBLE);
			}

			// Badge text: 1 gives "1 UPDATE", 100 or more gives "99+ UPDATES", and anything else
			// gives "N UPDATES".
			if (this.updateCount > 0)
			{
				String updates = this.updateCount + "";
				if (this.updateCount == 1)
				{
					updates += " UPDATE";
				}
				else if (this.updateCount > 99)
				{
					updates = "99+";
					updates += " UPDATES";
				}
				else
				{
					updates += " UPDATES";
				}
				holder.updateBar.setVisibility(View.VISIBLE);
				holder.updatedChiclet.setVisibility(View.VISIBLE);
				holder.updatedChiclet.setText(updates);
				holder.updatedChiclet.setBackgroundResource(R.drawable.chiclet_updates);
			}
			else
			{
				holder.updateBar.setVisibility(View.INVISIBLE);
			}
			// updated is in seconds, so multiplying by 1000 puts it in milliseconds for the
			// thresholds. Branches are tried in order, so a stamp after todayStart never reaches
			// the yesterday or year checks.
			long stamp = line.updated * 1000L;
			if (stamp > this.todayStart)
			{
				// today: time only
				String time = TimeUtils.formatTime(line.updated);
				holder.date.setText(time);
			}
			else if (stamp > this.yesterdayStart)
			{
				String day = "Yesterday";
				String time = TimeUtils.formatTime(line.updated);
				holder.date.setText(day+" at "+time);
			}
			else if (stamp < this.yearStart)
			{
				// before this year: full date
				String day = TimeUtils.formatDateTimeSeconds(line.updated);
				holder.date.setText(day);
			}
			else
			{
				String lastOn = TimeUtils.formatDayAtTime(line.updated);
				holder.date.setText(lastOn);
			}

			// Runs after the update badge, so a status label and colour replace the count text in
			// the same chiclet. Padding is 8 density-scaled pixels on each side.
			if (this.statusType != 0) 
			{
				holder.updateBar.setVisibility(View.VISIBLE);
				if (this.statusType == 1)
				{
					holder.updatedChiclet.setText(R.string.status_breaking);
					holder.bar.setBackgroundColor(fragment.getResources().getColor(R.color.status_breaking));
					holder.updatedChiclet.setBackgroundResource(R.drawable.chiclet_breaking);
					holder.updatedChiclet.setPadding((int)(8 * AltStoryFragment.screenDensity), 0, (int)(8 * AltStoryFragment.screenDensity), 0);
				}
				else if (this.statusType == 2)
				{
					holder.updatedChiclet.setText(R.string.status_developing);
					holder.bar.setBackgroundColor(fragment.getResources().getColor(R.color.status_developing));
					holder.updatedChiclet.setBackgroundResource(R.drawable.chiclet_developing);
					holder.updatedChiclet.setPadding((int)(8 * AltStoryFragment.screenDensity), 0, (int)(8 * AltStoryFragment.screenDensity), 0);
				}
				else if (this.statusType == 3)
				{
					holder.updatedChiclet.setText(R.string.status_happening);

					holder.bar.setBackgroundColor(fragment.getResources().getColor(R.color.status_happening));
					holder.updatedChiclet.setBackgroundResource(R.drawable.chiclet_happening);
					holder.updatedChiclet.setPadding((int)(8 * AltStoryFragment.screenDensity), 0, (int)(8 * AltStoryFragment.screenDensity), 0);
				}
			}

			// The fragment's category takes precedence over the line's topicIds.
			if (fragment.category != null)
			{
				holder.section.setText(fragment.category);
			}
			else if (line.topicIds != null)
			{
				holder.section.setText(line.topicIds);
			}

			holder.title.setText(line.headline);
			fragment.titleView.setText(line.headline);
			if (this.line.deck_update == 1)
			{
				SpannableStringBuilder deckText = new SpannableStringBuilder();
				deckText.append("UPDATED ");
				deckText.setSpan(SpannableLecter.getFGSpan(fragment.getResources().getColor(R.color.accentDark)), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				deckText.setSpan(SpannableLecter.getTypefaceSpan(fragment.getActivity(), "SourceSansPro-Semibold.otf"), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				deckText.append(Html.fromHtml(line.deck));
				holder.deck.setText(deckText);
			}
			else
				holder.deck.setText(line.deck);
			holder.attribution.setText(line.titleImageAttributionText);
			fragment.attributionView.setText(line.titleImageAttributionText);
			// Placeholder art follows statusType: breaking and developing have their own images,
			// and both happening and no status use the happening image.
			if (this.placeholderImage)
			{
				if (this.statusType == 1)
				{
					Picasso.with(this.context).load("http://titles.example/live-breaking-android.png").noFade().skipMemoryCache().into(holder.graphic);
				}
				else if (this.statusType == 2)
				{
					Picasso.with(this.context).load("http://titles.example/live-developing-android.png").noFade().skipMemoryCache().into(holder.graphic);
				}
				else
				{
					Picasso.with(this.context).load("http://titles.example/live-happening-android.png").noFade().skipMemoryCache().into(holder.graphic);
				}
			}
			else if (! holder.isExpanded && fragment.getActivity() != null)
			{    					
				holder.isExpanded = true;
			}
			if (this.fragment.isTablet)
			{
				fragment.heroImage.setScaleType(ImageView.ScaleType.MATRIX);
				// A headerMode other than 0 passes the full focusY (default 160) with 320.
				// headerMode 0 halves focusY, so 160 becomes 80, and passes 80.
				if (this.fragment.headerMode != 0)
					ImageUtils.computeImageOffset(fragment.heroImage, this.fragment.getArguments().getInt("focusY", 160), this.fragment.screenWidth, this.fragment.getResources().getDimensionPixelSize(R.dimen.full_header_height_card_large), 320.0F, 0.0F);
				else
					ImageUtils.computeImageOffset(fragment.heroImage, this.fragment.getArguments().getInt("focusY", 160) / 2, this.fragment.screenWidth, this.fragment.getResources().getDimensionPixelSize(R.dimen.full_header_height_card_large), 80.0F, 0.0F);
			}
			// heroLoaded lives on the fragment, so the hero image is requested only once per
			// fragment even though the header rebinds.
			if ( ! fragment.heroLoaded)
			{
				fragment.heroLoaded = true;
				Picasso.with(this.context).load(Config.titlesBaseUrl + line.heroimage + ".jpg").skipMemoryCache().into(fragment.backgroundImage);
			}
			if ( ! this.placeholderImage)
			{
				// Only real hero images get a tap handler; placeholder art does not.
				holder.frame.setOnClickListener(new AltStoryFragment$StoryAdapter$HeroImageClickListener(this, line, holder));
			}
			holder.deck.setVisibility(View.VISIBLE);

			fragment.loadingView.setVisibility(View.GONE);
		}
		else if (type == 0)
		{
			// Simple point: the caption is parsed as HTML with underlines stripped. The tail below
			// (update flag, cached link layout, dimming) runs for every point type.
			StoryPoint item = (StoryPoint)this.getItem(position);
			AltStoryFragment$PointViewHolder holder = (AltStoryFragment$PointViewHolder)view.getTag();
			if (!TextUtils.isEmpty(item.dataCaption))
			{
				String caption = item.dataCaption;
				SpannableStringBuilder deckText = new SpannableStringBuilder();
				deckText.append(Html.fromHtml(caption));
				SpannableLecter.removeUnderlines(deckText);
				holder.title.setText(deckText);
			}
			else
				holder.title.setText("");
			this.applyUpdateState(holder, item);
			this.attachLayout(item.getId(), holder);
			this.dimRowUnlessDimmed(holder);    		
		}
		else if (type == 6)
		{
		}
		else if (type == 4)
		{
			StoryPoint item = (StoryPoint)this.getItem(position);
			AltStoryFragment$ImagePointViewHolder holder = (AltStoryFragment$ImagePointViewHolder)view.getTag();
			if (item.dataCaption != null && !TextUtils.isEmpty(item.dataCaption))
			{
				String caption = item.dataCaption;

				SpannableStringBuilder deckText = new SpannableStringBuilder();
				deckText.append(Html.fromHtml(caption));
				SpannableLecter.removeUnderlines(deckText);
				holder.title.setText(deckText);
			}
			else
				holder.title.setText("");
			// The first bind of a graphic point inflates the stub once per holder and wires the
			// close listener. Later binds show the graphic only while the fragment's showGraphics
			// is set, and otherwise hide it.
			if ( item.isGraphic && holder.container == null) // needs inflating
			{
				holder.container = holder.graphicStub.inflate();
				View container = holder.container;
				View.OnClickListener listener = new AltStoryFragment$StoryAdapter$GraphicCloseListener(this, item, container);
				holder.container.setOnClickListener(listener);
				holder.container.findViewById(R.id.dialog_close).setOnClickListener(listener);
			}
			else if (fragment.showGraphics && item.isGraphic)
			{
				holder.container.setVisibility(View.VISIBLE);
				View container = holder.container;
				View.OnClickListener listener = new AltStoryFragment$StoryAdapter$ShownGraphicCloseListener(this, item, container);
				holder.container.setOnClickListener(listener);
				holder.container.findViewById(R.id.dialog_close).setOnClickListener(listener);
			}
			else if (holder.container != null)
			{
				holder.container.setVisibility(View.GONE);
			}
			holder.attribution.setText(item.dataImageAttributionText);

			// Screens with density 2 or more load the "@2x" variant.
			String baseUrl = (Config.pointsBaseUrl + item.dataImage + ((AltStoryFragment.screenDensity >= 2) ? "@2x" : "") + ".jpg");
			// Sizes the image view from the screen width and a 360dp height before the load
			// starts.
			ImageUtils.fitImageTo640(holder.image, fragment.screenWidth, (int)(360 * AltStoryFragment.screenDensity), 640);
			Picasso.with(this.context).load(baseUrl).skipMemoryCache().into(holder.image);
			holder.image.setVisibility(View.VISIBLE);

			(view.findViewById(R.id.share)).setOnClickListener(new AltStoryFragment$StoryAdapter$ImageClickListener(this, item));
			this.applyUpdateState(holder, item);
			this.attachLayout(item.getId(), holder);
			this.dimRowUnlessDimmed(holder);

		}
		else if (type == 2) // quote
		{
			AltStoryFragment$QuoteViewHolder holder = (AltStoryFragment$QuoteViewHolder)view.getTag();

			StoryPoint pointItem = (StoryPoint)this.getItem(position);
			String quote = pointItem.dataQuote;
			holder.who.setText(pointItem.dataAuthor);
			if (pointItem.dataAlias != null)
			{
				holder.whoNick.setText(pointItem.dataAlias);
			}
			else
			{
				holder.whoNick.setVisibility(View.GONE);
			}

			if (quote != null)
			{
				SpannableStringBuilder deckText = new SpannableStringBuilder();
				// Five non-breaking spaces indent the quote's first line.
				deckText.append(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + quote));
				SpannableLecter.removeUnderlines(deckText);
				holder.quote.setText(deckText);
			}

			if ( ! TextUtils.isEmpty(pointItem.dataCaption))
			{	
				String caption = pointItem.dataCaption;

				// The literal string "null" counts as no caption.
				if (caption.equals("null"))
				{
					holder.quoteDeck.setText("");
					holder.quoteDeck.setVisibility(View.GONE);
				}    							
				else
				{

					SpannableStringBuilder deckText = new SpannableStringBuilder();
					deckText.append(Html.fromHtml(caption));

					SpannableLecter.removeUnderlines(deckText);
					holder.quoteDeck.setText(deckText);
					holder.quoteDeck.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				holder.quoteDeck.setText("");
				holder.quoteDeck.setVisibility(View.GONE);
			}
			this.applyUpdateState(holder, pointItem);
			this.attachLayout(pointItem.getId(), holder);
			this.dimRowUnlessDimmed(holder);
		}
		else if (type == 3) // event
		{
			AltStoryFragment$EventViewHolder holder = (AltStoryFragment$EventViewHolder)view.getTag();
			StoryPoint pointItem = (StoryPoint)this.getItem(position);
			String caption = pointItem.dataCaption;
			if (caption != null)
			{
				SpannableStringBuilder deckText = new SpannableStringBuilder();
				deckText.append(Html.fromHtml(caption));
				SpannableLecter.removeUnderlines(deckText);
				holder.eventDeck.setText(deckText);
			}
			else
				holder.eventDeck.setText("");

			holder.image.setVisibility(View.VISIBLE);
			(view.findViewById(R.id.share)).setOnClickListener(new AltStoryFragment$StoryAdapter$MapClickListener(this, pointItem));

			// Each call hides its field when the value is missing and reports whether it was
			// shown.
			boolean hasDate = setTextIfPresent(holder.eventDate, pointItem.dataDate);
			boolean hasLocation = setTextIfPresent(holder.eventLocation, pointItem.dataLocation);
			boolean hasName = setTextIfPresent(holder.eventName, pointItem.dataEventName);

			// only a date: show it in the name field instead
			if (hasDate && ! hasLocation && ! hasName)
			{
				holder.eventName.setVisibility(View.VISIBLE);
				holder.eventName.setText(pointItem.dataDate);

				holder.eventDate.setVisibility(View.GONE);
			}


			// A named map image loads the ".mb" variant, with "@2x" at density 2 or more;
			// otherwise a static map is fetched by point id.
			if (pointItem.dataImage != null && ! pointItem.dataImage.equals(""))
			{
				String baseUrl;
				if (this.fragment.isTablet)
					baseUrl = (Config.mapsBaseUrl + pointItem.dataImage + ((AltStoryFragment.screenDensity >= 2) ? ".mb@2x" : ".mb") + ".jpg");
				else
					baseUrl = (Config.mapsBaseUrl + pointItem.dataImage + ((AltStoryFragment.screenDensity >= 2) ? ".mb@2x" : ".mb") + ".jpg");
				Picasso.with(this.context).load(baseUrl).skipMemoryCache().into(holder.image);
			}
			else
			{
				String baseUrl = Config.staticMapBaseUrl + pointItem.id + ".jpg";
				Picasso.with(this.context).load(baseUrl).skipMemoryCache().into(holder.image);

			}
			this.applyUpdateState(holder, pointItem);
			this.attachLayout(pointItem.getId(), holder);
			this.dimRowUnlessDimmed(holder);
		}
		else if (type == 5) // last tile at the end
		{
			AltStoryFragment$LastCardHolder holder = (AltStoryFragment$LastCardHolder)view.getTag();

			FragmentActivity activityContext = fragment.getActivity();


			List<StoryBridged> bridgedStories = this.line.unrolledBridges;
			// With no bridged stories, both the pager and its indicators are hidden.
			if (bridgedStories == null || bridgedStories.isEmpty())
			{
				holder.simPager.setVisibility(View.GONE);
				holder.indicators.setVisibility(View.GONE);
			}
			else
			{
				holder.simPager.setAdapter(new AltStoryFragment$LastCardHolder$BridgedPagerAdapter(holder, bridgedStories, this.inflater, activityContext));
				// Asks parent views not to intercept touches, so the pager can be swiped inside
				// the list.
				holder.simPager.requestDisallowInterceptTouchEvent(true);
				holder.indicators.setViewPager(holder.simPager);
				holder.indicators.setCurrentItem(0);
			}

			// The citation block is kept across rebinds, so it is detached from any previous
			// parent before being added; Android rejects adding a view that already has a parent.
			LinearLayout citationBlock = this.layoutCache.get(-3L);
			if (citationBlock != null)
			{
				LinearLayout parent = (LinearLayout)citationBlock.getParent();
				if (parent != null)
					parent.removeView(citationBlock);	
				// One child means exactly one citation, since each citation adds a child and more
				// than three also adds an expander and a hidden section.
				if (citationBlock.getChildCount() == 1) // a single citation
					((TextView)holder.root.findViewById(R.id.section_header)).setText("CITATION");

				holder.citation.removeAllViews();

				holder.citation.addView(citationBlock);
			}
			else
			{
				holder.citation.setVisibility(View.GONE);
				holder.root.findViewById(R.id.section_header).setVisibility(View.GONE);
			}

		}
	}

	// tint the background while the view is pressed
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Always returns false, so the event still reaches click handling; the tint only follows
		// the finger.
		switch (event.getAction()) {

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:

			tintBackground(v, null);
			break;

		case MotionEvent.ACTION_DOWN:
			// LightingColorFilter multiplies each colour channel by 0xDD/255, about 87%, which
			// darkens the pressed background.
			tintBackground(v, 0xDDDDDD);
			break;

		case MotionEvent.ACTION_MOVE:

			// The tint stays while the finger remains inside the view's visible area; moving out
			// of it clears the tint.
			v.getLocalVisibleRect(visibleRect);
			if (visibleRect.contains((int)event.getX(), (int)event.getY())) {
				return false;
			}
			tintBackground(v, null);                    
			break;
		}
		return false;
	}

	/**
	 * A null tint clears any filter, and the view must have a background drawable. invalidateSelf
	 * makes the drawable redraw with the change.
	 */
	private static void tintBackground(View view, Integer tint)
	{
		if (tint == null)
			view.getBackground().clearColorFilter();
		else
		{
			LightingColorFilter lighting = new LightingColorFilter(tint, 0);
			view.getBackground().setColorFilter(lighting);
		}
		view.getBackground().invalidateSelf();
	}
	/**
	 * Any update value other than "normal" shows the flag, and "read" also swaps in the viewed
	 * background; update must be non-null. On tablets the row's bridge view is hidden.
	 */
	private void applyUpdateState(AltStoryFragment$BaseViewHolder holder, StoryPoint item)
	{
		if (fragment.isTablet)
			holder.bridgeView.setVisibility(View.GONE);

		if ( ! item.update.equals("normal"))
		{
			holder.root.findViewById(R.id.flag).setVisibility(View.VISIBLE);
			if (item.update.equals("read"))
			{
				holder.root.findViewById(R.id.flag).setVisibility(View.VISIBLE);
				holder.root.findViewById(R.id.flag).setBackgroundResource(R.drawable.flag_viewed);
			}
		}
	}
	/**
	 * Dims the row through the fragment only while the fragment's rowsDimmed flag is false.
	 */
	private void dimRowUnlessDimmed(AltStoryFragment$BaseViewHolder holder)
	{
		if (!this.fragment.rowsDimmed)
			AltStoryFragment.dimRow(this.fragment, holder.root);
	}

	/**
	 * Moves the point's cached link layout into this row. A null or empty layout hides the row's
	 * link area. A non-empty one is detached from the row that last held it and becomes the only
	 * child of this row's container, with the stub inflated on first use.
	 */
	private void attachLayout(long id, AltStoryFragment$BaseViewHolder holder)
	{
		// inflate the bridge layout only when needed
		LinearLayout layout = this.layoutCache.get(id);
		if (layout != null)
		{
			LinearLayout temp = (LinearLayout)layout.getParent();
			if (temp != null)
				temp.removeView(layout); // detach from the previous row
			if (layout.getChildCount() > 0)
			{
				// The stub inflates once per holder; later binds reuse contentView and
				// contentLayout.
				if (holder.contentView == null)
				{
					holder.contentView = holder.bridgeStub.inflate();
					holder.contentLayout = (LinearLayout)holder.contentView.findViewById(R.id.layout);
				}

				holder.contentView.setVisibility(View.VISIBLE);
				temp = holder.contentLayout;
				temp.removeAllViews();
				temp.addView(layout);
			}
			else
			{
				if (holder.contentView != null)
					holder.contentView.setVisibility(View.GONE);
			}
		}
		else if (holder.contentView != null)
			holder.contentView.setVisibility(View.GONE); // a point without links
	}

	public final LayoutInflater getInflater() {
		return this.inflater;
	}

	/**
	 * Treats null, the empty string and the literal "null" as absent and hides the view. Returns
	 * true only when text was shown, and false for a null view.
	 */
	private static boolean setTextIfPresent(TextView view, String text)
	{
		boolean shown = false;
		if (view != null)
		{
			if (text != null && ! text.equals("") && ! text.equals("null"))
			{
				view.setText(text);
				view.setVisibility(View.VISIBLE);
				shown = true;
			}
			else
				view.setVisibility(View.GONE);
		}
		return shown;
	}

	@Override
	public void onClick(View v) 
	{
		// Dispatches on the tapped view's tag. Links and bridged stories open another story, while
		// related stories and citations open their URL in an outside viewer.
		Object tag = v.getTag();
		if (tag instanceof Link)
		{
			Link item = (Link)v.getTag();
			Bundle opts = new Bundle();
			// makeCustomAnimation is only available from Jelly Bean; older devices get an empty
			// bundle and no slide animation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
				opts  = ActivityOptions.makeCustomAnimation(fragment.getActivity(), R.anim.slide_in_right,R.anim.slide_out_left).toBundle();
			// Both story branches open the story in the sliding pane when the host has one, and
			// otherwise start StoriesActivity with these extras. On Jelly Bean and later the
			// bundle starts from the slide-animation options.
			opts.putString("story_id", item.id);
			// Only the link branch bumps Tracker.pageCount and sets backgroundOpen; the bridged
			// branch sets commuteActive alone.
			Tracker.commuteActive = true;
			opts.putString("bridge", item.id);
			opts.putString("section", "NA");
			opts.putInt("position", 0);
			opts.putInt("left", 20);
			Tracker.pageCount++;
			Tracker.backgroundOpen = true;

			if (fragment.hasSlidingPane())
			{
				EventBus.getDefault().post(new OpenInPaneEvent(item.id));
			}
			else
			{
				Intent intent = new Intent(fragment.getActivity(), StoriesActivity.class);
				intent.putExtras(opts);

				fragment.getActivity().startActivity(intent);
			}
		}
		else if (tag instanceof StoryBridged)
		{
			StoryBridged item = (StoryBridged)v.getTag();
			Bundle opts = new Bundle();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) 
				opts  = ActivityOptions.makeCustomAnimation(fragment.getActivity(), R.anim.slide_in_right,R.anim.slide_out_left).toBundle();
			opts.putString("story_id", item.id);
			Tracker.commuteActive = true;
			opts.putString("bridge", item.id);
			// Bridged stories mark the section as "bridge" instead of "NA".
			opts.putString("section", "bridge");
			opts.putInt("position", 0);
			opts.putInt("left", 20);

			if (fragment.hasSlidingPane())
			{
				EventBus.getDefault().post(new OpenInPaneEvent(item.id));
			}
			else
			{
				Intent intent = new Intent(fragment.getActivity(), StoriesActivity.class);
				intent.putExtras(opts);
				fragment.getActivity().startActivity(intent);
			}
		}
		else if (tag instanceof RelatedStory)
		{
			// open the mobile user's web browser to that URL
			RelatedStory related = (RelatedStory)tag;
			// The related story's thumb field serves as the URL here.
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse(related.thumb));
			try
			{
				// With no app to handle the URL, ActivityNotFoundException is caught and ignored,
				// so the tap does nothing.
				fragment.getActivity().startActivityForResult(intent, 1342);
			}
			catch (ActivityNotFoundException ignore)
			{
			}
		}
		else if (tag instanceof Biblio)
		{
			// open the mobile user's web browser to that URL
			Biblio biblio = (Biblio)tag;
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				Uri.parse(biblio.url));
			try
			{
				fragment.getActivity().startActivityForResult(intent, 1342);
			}
			catch (ActivityNotFoundException ignore)
			{
			}
		}
	}
}
