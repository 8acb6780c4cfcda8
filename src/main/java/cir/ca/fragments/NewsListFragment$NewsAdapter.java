/*
 * Adapts a list of stories to a RecyclerView, with an optional hero at the top and a loading
 * footer at the bottom, and groups rows under sticky date headers. The constructor computes day
 * and week cutoffs once. getHeaderId collapses each row's timestamp to one of those cutoffs, and
 * onBindHeaderViewHolder turns the same value back into a label. Row types come from
 * getItemViewType, which relies on getItemCount and on the hasHeroes flag kept by setHeroes.
 * Binding the footer asks the fragment for the next page, and appendStories and updateData change
 * the data and then notify the view.
 */
package cir.ca.fragments;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.helpers.NagHelper;
import cir.ca.models.Hero;
import cir.ca.models.Sturb;
import cir.ca.utils.Config;
import cir.ca.utils.ImageUtils;

import com.squareup.picasso.Picasso;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class NewsListFragment$NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements View.OnClickListener, StickyRecyclerHeadersAdapter
{
		/**
		 * Protected so the tablet subclass can inflate its own layouts with it.
		 */
		protected LayoutInflater inflater;
		private List<Hero> heroes;
		protected List<Sturb> stories;
		private Context context;
		private String category;
		private String nextUrl;
		/**
		 * Pixel size that Picasso resizes list images to: 320, doubled to 640 on tablets by the
		 * constructor.
		 */
		private int imageSize = 320;
		private NewsListFragment fragment;
		/**
		 * Bucket cutoffs in epoch milliseconds, set once in the constructor. getHeaderId returns
		 * one of them as the header id, and onBindHeaderViewHolder compares ids back against them
		 * by equality to pick the label.
		 */
		private long todayStart;
		private long yesterdayStart;
		private long weekStart;
		private long thisWeekStart;
		private long lastWeekStart;
		private long twoWeeksAgo;
		private long olderCutoff;
		/**
		 * Colour for plain topic or date badges; update, pick and live badges set their own
		 * colours.
		 */
		private int textColor;
		private int spacing = 0;
		private float availableWidth;
		/**
		 * Package-private so the tablet subclass can replace it after this constructor has run.
		 */
		int headerHeight = 0;
		private int lastPosition = 0;
		/**
		 * Kept in step with heroes by setHeroes; when true, row 0 is the hero and every story
		 * moves down one position.
		 */
		boolean hasHeroes = false;
		private boolean isTablet = false;
		/**
		 * When true, plain story badges show the story's date instead of its topic.
		 */
		private boolean isFiltered = false;

		public NewsListFragment$NewsAdapter(
				NewsListFragment listFragment,
				Context context,
				List<Sturb> stories,
				List<Hero> heroes,
				String url)
		{
				this.fragment = listFragment;
				this.context = context;

				isTablet = fragment.getResources().getBoolean(R.bool.isTablet);

				if (isTablet)
				{
						imageSize = imageSize * 2;
				}

				textColor = fragment.getResources().getColor(R.color.list_badge_text);

				resetFlags();

				// Side effect on the fragment: these list types turn date headers off, after which
				// getHeaderId returns 0 for every row.
				if (listFragment.listType.startsWith("_f") || listFragment.isFlatList || listFragment.listType.startsWith("brief"))
				{
						listFragment.hideDateHeaders = true;
				}

				// Any list type other than "all" counts as filtered; here the flag can only be
				// set, while updateData recomputes it both ways.
				if (!listFragment.listType.equals("all"))
				{
						isFiltered = true;
				}
				lastPosition = 0;

				// Screen width less a 16dp margin on each side. For example, 1080px at density 3
				// gives 1080 - 96 = 984px, halved to 492 when two panes share the screen.
				availableWidth = (listFragment.screenWidth - 16.0F * listFragment.density * 2.0F);
				if (listFragment.isDualPane || listFragment.isSplitView)
				{
						availableWidth /= 2;
				}

				spacing = listFragment.getResources().getDimensionPixelSize(R.dimen.list_spacing);
				// The header height depends on API level 19 and on the layout; split and dual-pane
				// layouts use the list spacing instead.
				if (Build.VERSION.SDK_INT >= 19)
				{
						if (!listFragment.isSplitView && !listFragment.isDualPane)
						{
								headerHeight = listFragment.getResources().getDimensionPixelSize(R.dimen.list_header_height);
						}
						else
						{
								headerHeight = listFragment.getResources().getDimensionPixelSize(R.dimen.list_spacing);
						}
				}
				else
				{
						if (!listFragment.isSplitView && !listFragment.isDualPane)
						{
								headerHeight = listFragment.getResources().getDimensionPixelSize(R.dimen.list_header_height_pre19);
						}
						else
						{
								headerHeight = listFragment.getResources().getDimensionPixelSize(R.dimen.list_spacing);
						}
				}

				// The adapter keeps its own ArrayList, so later appends and replacements never
				// alter the list the caller passed in.
				this.stories = new ArrayList();
				this.stories.addAll(stories);

				setHeroes(heroes);

				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				category = listFragment.categoryName;
				if (category == null)
				{
						category = "";
				}
				nextUrl = url;

				// Get a representative instance of Calendar
				Calendar cal = Calendar.getInstance();
				// Sunday is forced as the first day whatever the locale, so DAY_OF_WEEK 1 is the
				// start of the week.
				cal.setFirstDayOfWeek(Calendar.SUNDAY);
				int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
				int hours = cal.get(Calendar.HOUR_OF_DAY);
				long now = cal.getTimeInMillis();

				// Calculate some times we need
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				long dayStart = cal.getTimeInMillis();
				// adjust is the time since local midnight. Subtracting it from a fresh clock read
				// gives todayStart, which can differ from dayStart by the milliseconds between the
				// two reads.
				long adjust = now - dayStart;
				todayStart = System.currentTimeMillis() - adjust;
				// On Sunday the Yesterday cutoff is set 100 seconds in the future. Any time that
				// failed the todayStart test is earlier than that, so no row gets the Yesterday
				// header.
				if (dayOfWeek == cal.getFirstDayOfWeek())
				{
						yesterdayStart = System.currentTimeMillis() + (1000 * 100);
				}
				else
				{
						yesterdayStart = dayStart - (1000 * 60 * 60 * 24);
				}
				// Stepping back dayOfWeek - 1 days lands on the Sunday that starts the current
				// week, e.g. Wednesday (4) minus 3 days.
				cal.add(Calendar.DAY_OF_WEEK, 1 - dayOfWeek);
				// Sunday midnight of the current week, because cal was already at midnight before
				// the add.
				weekStart = cal.getTimeInMillis();
				int firstDay = cal.getFirstDayOfWeek();
				// On Monday (firstDay + 1) and on Sunday, the Earlier This Week cutoff is moved
				// into the future in the same way, so that group never appears. Last Week then
				// starts seven days before this week's Sunday.
				if (dayOfWeek == (firstDay + 1))
				{
						thisWeekStart = System.currentTimeMillis() + (1000 * 100);
						lastWeekStart = weekStart - (1000 * 60 * 60 * 24 * 7);
						twoWeeksAgo = lastWeekStart - (1000 * 60 * 60 * 24 * 7);
						// Every day product here fits in an int; 20 days is 1,728,000,000 ms,
						// below the int maximum.
						olderCutoff = twoWeeksAgo - (1000 * 60 * 60 * 24 * 20);
				}
				else if (dayOfWeek == (firstDay))
				{
						thisWeekStart = System.currentTimeMillis() + (1000 * 100);
						lastWeekStart = weekStart - (1000 * 60 * 60 * 24 * 7);
						twoWeeksAgo = lastWeekStart - (1000 * 60 * 60 * 24 * 7);
						olderCutoff = twoWeeksAgo - (1000 * 60 * 60 * 24 * 20);
				}
				else
				{
						// Midweek, thisWeekStart is about this week's Sunday midnight, e.g. three
						// days back on a Wednesday. lastWeekStart is the Sunday before it,
						// twoWeeksAgo is seven more days back, and olderCutoff is twenty days
						// before that.
						thisWeekStart = System.currentTimeMillis() - (now - weekStart);
						lastWeekStart = thisWeekStart - (1000 * 60 * 60 * 24 * 7);
						twoWeeksAgo = lastWeekStart - (1000 * 60 * 60 * 24 * 7);
						olderCutoff = twoWeeksAgo - (1000 * 60 * 60 * 24 * 20);
				}
		}

		/**
		 * Clears the fragment's loading, last-page and page-error flags; the constructor calls it
		 * so a new adapter starts paging from a clean state.
		 */
		public void resetFlags()
		{
				fragment.isLoadingPage = false;
				fragment.isLastPage = false;
				fragment.hasPageError = false;
		}

		public void refresh()
		{
				this.notifyDataSetChanged();
		}

		/**
		 * Adds a page of stories after the current ones and replaces the next-page url; a null url
		 * drops the footer row from the next count. Synchronized on the adapter, like updateData
		 * and setHeroes, so those three don't interleave.
		 */
		public synchronized void appendStories(List<Sturb> stories, String url, String category)
		{
				nextUrl = url;

				this.stories.addAll(stories);

				// The category is re-read from the fragment's categoryName, with null stored as
				// "".
				this.category = fragment.categoryName;
				if (this.category == null)
				{
						this.category = "";
				}

				notifyDataSetChanged();
		}

		/**
		 * With a hero, position 0 returns the first hero and story i sits at position i + 1, e.g.
		 * position 3 returns stories.get(2).
		 */
		public Object getItem(int position)
		{
				if (hasHeroes)
				{
						if (position == 0)
						{
								return getHeroes().get(0);
						}
						return stories.get(position - 1);
				}

				return stories.get(position);
		}

		@Override
		public long getItemId(int position)
		{
				// Ids are plain positions, so they shift whenever rows are inserted above.
				return position;
		}

		@Override
		public int getItemCount()
		{
				// One extra row each for the hero and for the footer
				int count = 0;

				// With no stories the count is 0, or 1 for the footer alone when a next page
				// exists; a hero is not counted in that case.
				if (stories != null && stories.size() != 0)
				{
						// For example, 10 stories with a hero and a next page give 12 rows: hero
						// at 0, stories at 1 to 10, footer at 11.
						if (hasHeroes && nextUrl != null)
						{
								count = stories.size() + 2;
						}
						else if (hasHeroes)
						{
								count = stories.size() + 1;
						}
						else if (nextUrl != null)
						{
								count = stories.size() + 1;
						}
						else
						{
								count = stories.size();
						}
				}
				else if (nextUrl != null)
				{
						count = 1;
				}

				return count;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
				View view;
				RecyclerView.ViewHolder holder = null;

				// Each holder is stored as its view's tag, because the click handlers read it back
				// from there.
				if (viewType == R.id.view_type_story)
				{
						view = this.inflater.inflate(R.layout.list_item_story, parent, false);
						holder = new NewsListFragment$NewsItemViewHolder(fragment, view);
						view.setTag(holder);
				}
				else if (viewType == R.id.marquee_right)
				{
						// Split view without dual pane shows the hero in the ordinary story
						// layout, still wrapped in a MarqueeHolder.
						if (fragment.isSplitView && !fragment.isDualPane)
						{
								view = this.inflater.inflate(R.layout.list_item_story, parent, false);
						}
						else
						{
								view = this.inflater.inflate(R.layout.list_item_marquee, parent, false);
						}
						holder = new NewsListFragment$MarqueeHolder(fragment, view);
						view.setTag(holder);
				}
				else if (viewType == R.id.view_type_footer)
				{
						// The footer has no fields to bind, so an anonymous ViewHolder wraps it
						// and no tag is set.
						view = this.inflater.inflate(R.layout.list_item_footer, parent, false);
						return new RecyclerView.ViewHolder(view)
						{
						};
				}
				else
				{
						// Every other type, the prompt included, gets the nag layout.
						view = this.inflater.inflate(R.layout.list_item_nag, parent, false);
						holder = new NewsListFragment$NagHolder(fragment, view);
						view.setTag(holder);
				}

				return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
				int viewType = holder.getItemViewType();
				if (viewType == R.id.view_type_story)
				{
						NewsListFragment$NewsItemViewHolder vh = (NewsListFragment$NewsItemViewHolder) holder;
						// Records the bound position for the click handler, which opens the story
						// by it.
						vh.position = position;
						Sturb story = (Sturb) getItem(position);
						bindStoryItem(vh, story);
				}
				else if (viewType == R.id.marquee_right)
				{
						NewsListFragment$MarqueeHolder vh = (NewsListFragment$MarqueeHolder) holder;
						vh.position = position;
						Hero item = getHeroes().get(0);
						bindHero(vh, item);
				}
				else if (viewType != R.id.view_type_prompt)
				{
						View view = holder.itemView;
						// Binding the footer is what requests the next page. The request is made
						// only while the fragment holds no loadMoreSubscription, and the footer is
						// hidden once there is no next-page url.
						if (nextUrl != null)
						{
								view.setVisibility(View.VISIBLE);

								if (fragment.loadMoreSubscription == null)
								{
										fragment.loadNextPage(true);
								}
						}
						else
						{
								view.setVisibility(View.GONE);
						}
				}
		}

		@Override
		public int getItemViewType(int position)
		{
				// Story row unless the prompt, hero or footer row takes this position
				int layoutId = R.id.view_type_story;

				// The prompt check comes first, so while the prompt is enabled it takes position 2
				// ahead of the hero and footer checks.
				if (NagHelper.registrationPromptEnabled && 2 == position)
				{
						layoutId = R.id.view_type_prompt;
				}
				else if (position == 0 && hasHeroes)
				{
						layoutId = R.id.marquee_right;
				}
				else if (nextUrl != null && position == getItemCount() - 1)
				{
						layoutId = R.id.view_type_footer;
				}

				return layoutId;
		}

		@Override
		public long getHeaderId(int position)
		{
				long time = 0;

				// With date headers hidden, every row keeps the id 0.
				if (!fragment.hideDateHeaders)
				{
						// The hero row gets a date bucket only in dual-pane or split layouts;
						// otherwise its id is -1.
						if (position == 0 && heroes != null && heroes.size() > 0)
						{
								if (fragment.isDualPane || fragment.isSplitView)
								{
										// The value is scaled by 1000 as a long so it can be
										// compared with the millisecond cutoffs.
										time = (heroes.get(0).updated * 1000L);
										// Each branch collapses the time to the newest cutoff it
										// exceeds, so rows from the same period get equal ids.
										if (time > todayStart)
										{
												time = todayStart;
										}
										else if (time > yesterdayStart)
										{
												time = yesterdayStart;
										}
										else if (time > thisWeekStart)
										{
												time = thisWeekStart;
										}
										else if (time > lastWeekStart)
										{
												time = lastWeekStart;
										}
										else
										{
												// older
												time = olderCutoff;
										}
								}
								else
								{
										time = -1;
								}
						}
						else if (nextUrl == null || position < getItemCount() - 1)
						{
								// Normal story item
								Object item = getItem(position);
								// Example: on a Wednesday, a story from Monday afternoon fails
								// todayStart and yesterdayStart (Tuesday midnight) but exceeds
								// thisWeekStart (Sunday midnight). Its id is therefore
								// thisWeekStart, and the header reads Earlier This Week.
								time = ((Sturb) item).canonical * 1000L;

								if (time > todayStart)
								{
										time = todayStart;
								}
								else if (time > yesterdayStart)
								{
										time = yesterdayStart;
								}
								else if (time > thisWeekStart)
								{
										time = thisWeekStart;
								}
								else if (time > lastWeekStart)
								{
										time = lastWeekStart;
								}
								else
								{
										// older
										time = olderCutoff;
								}
						}
				}

				return time;
		}

		@Override
		public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent)
		{
				View view = inflater.inflate(R.layout.list_item_date_header, parent, false);
				NewsListFragment$HeaderHolder holder = new NewsListFragment$HeaderHolder(fragment, view);
				view.setTag(holder);

				return holder;
		}

		@Override
		public void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int position)
		{
				// The id is recomputed and matched by equality against the same cutoffs; any id
				// that matches none of the first four gets the last label.
				long headerId = getHeaderId(position);
				NewsListFragment$HeaderHolder holder = (NewsListFragment$HeaderHolder) vh;
				holder.itemView.setVisibility(View.VISIBLE);
				TextView text = holder.titleView;
				if (headerId == todayStart)
				{
						text.setText("Today");
				}
				else if (headerId == yesterdayStart)
				{
						text.setText("Yesterday");
				}
				else if (headerId == thisWeekStart)
				{
						text.setText("Earlier This Week");
				}
				else if (headerId == lastWeekStart)
				{
						text.setText("Last Week");
				}
				else
				{
						// older
						text.setText("Prior To Last Week");
				}
		}

		// Allow access to the stories
		public List<Sturb> getStories()
		{
				// Returns the live list, not a copy; changing it bypasses notifyDataSetChanged.
				return stories;
		}

		/**
		 * Replaces heroes and stories together and recomputes isFiltered from the fragment's
		 * current list type; this.category takes the filter argument.
		 */
		public synchronized void updateData(List<Hero> heroes, List<Sturb> stories, String url, String category,
											String filter)
		{
				setHeroes(heroes);

				// A new list replaces the old one, so a list obtained earlier from getStories no
				// longer reflects the adapter.
				this.stories = new ArrayList();
				this.stories.addAll(stories);

				nextUrl = url;
				this.category = filter;

				if (!fragment.listType.equals("all"))
				{
						isFiltered = true;
				}
				else
				{
						isFiltered = false;
				}

				notifyDataSetChanged();
		}

		@Override
		public void onClick(View view)
		{
		}

		protected final void bindStoryItem(NewsListFragment$NewsItemViewHolder holder, Sturb sturb)
		{
				String attribution = sturb.attribution;
				holder.attributionText.setText(attribution);

				String headline = sturb.headline;
				// Unread stories with updates show the count, e.g. badge 3 gives "3 UPDATES", in
				// accent blue.
				if (sturb.badge > 0 && !sturb.isRead)
				{
						if (sturb.badge == 1)
						{
								holder.badgeText.setText(sturb.badge + " UPDATE");
						}
						else if (sturb.badge > 1)
						{
								holder.badgeText.setText(sturb.badge + " UPDATES");
						}
						holder.badgeText.setTextColor(fragment.getResources().getColor(R.color.accent_blue));
				}
				else
				{
						// The layout may have no extra view, hence the null check.
						if (holder.extraText != null)
						{
								holder.extraText.setVisibility(View.GONE);
						}

						if (sturb.pinned)
						{
								holder.badgeText.setText("Editor's Pick");
								holder.badgeText.setVisibility(View.VISIBLE);
								int darkRed = fragment.getResources().getColor(R.color.label_editors_pick);
								holder.badgeText.setTextColor(darkRed);
						}
						else
						{

								// Filtered lists show the story's date, and the full list shows
								// its topic.
								if (isFiltered)
								{
										holder.badgeText.setText(sturb.dateOutput);
								}
								else
								{
										holder.badgeText.setText(sturb.topic);
								}

								holder.badgeText.setTextColor(textColor);
						}
				}

				// A live placeholder's focus is scaled for this bind only, so a rebind starts again
				// from the story's own values.
				int focusY = sturb.imageFocusY;
				// A live mode overrides whatever badge text was set above.
				if (sturb.liveMode > 0)
				{
						if (sturb.attribution != null && sturb.attribution.equals("placeholder"))
						{
								// For example, imageFocusY 400 at density 2 gives 400 / 4 - 10 =
								// 90. The division by 4 is done on ints before the float offset is
								// subtracted.
								float offset = 5 * fragment.density;
								focusY = (int) (sturb.imageFocusY / 4 - offset);
						}
						if (sturb.liveMode == 1)
						{
								holder.badgeText.setText("Breaking");
								holder.badgeText.setTextColor(fragment.getResources().getColor(R.color.label_breaking));
						}
						else if (sturb.liveMode == 2)
						{
								holder.badgeText.setText("Developing");
								holder.badgeText.setTextColor(fragment.getResources().getColor(R.color.label_developing));
						}
						else if (sturb.liveMode == 3)
						{
								holder.badgeText.setText("Happening");
								holder.badgeText.setTextColor(fragment.getResources().getColor(R.color.label_happening));
						}
				}

				holder.headlineText.setText(headline);
				if (sturb.isRead)
				{
						holder.readIndicator.setVisibility(View.VISIBLE);
				}
				else
				{
						holder.readIndicator.setVisibility(View.GONE);
				}
				if (fragment.useThumbnails)
				{
						String url = Config.thumbnailBaseUrl + sturb.thumb + ".jpg";
						// readTime doubles as a first-bind marker on the model. The first bind
						// outside dual pane loads with the placeholder and Picasso's fade, then
						// sets it to 1, so later rebinds load with no fade or placeholder. In dual
						// pane the first path is never taken.
						if (sturb.readTime == 0 && !fragment.isDualPane)
						{
								sturb.readTime = 1;
								Picasso.with(context)
										.load(url)
										.placeholder(R.drawable.image_placeholder)
										.into(holder.thumbnail);
						}
						else
						{
								Picasso.with(context)
										.load(url)
										.noFade()
										.placeholder(null)
										.into(holder.thumbnail);
						}
				}
				else
				{
						String url = Config.titlesBaseUrl + sturb.thumb + ".jpg";
						ImageView image = holder.thumbnail;
						// Offsets for large images. Not used on thumbnails
						float y = focusY;
						float adjustedWidth = availableWidth;
						float spacing = this.spacing;
						float actualWidth = imageSize;
						float max = 0.0F;
						ImageUtils.computeImageOffset(
								image,
								y,
								adjustedWidth,
								spacing,
								actualWidth,
								max);
						// Same first-bind marker as the thumbnail path; both loads resize to
						// imageSize on both sides.
						if (sturb.readTime == 0 && !fragment.isDualPane)
						{
								sturb.readTime = 1;
								Picasso.with(context)
										.load(url)
										.placeholder(R.drawable.image_placeholder)
										.resize(imageSize, imageSize)
										.into(holder.thumbnail);
						}
						else
						{
								Picasso.with(context)
										.load(url)
										.noFade()
										.resize(imageSize, imageSize)
										.placeholder(null)
										.into(holder.thumbnail);
						}
				}
		}

		/**
		 * Fills the hero row. hero.liveMode 1, 2 and 3 select the Breaking, Developing and
		 * HAPPENING styles. Any other value keeps the update count or "Featured Story".
		 */
		protected final void bindHero(NewsListFragment$MarqueeHolder holder, Hero hero)
		{
				holder.extraView.setText(hero.attribution);

				String imageUrl = Config.titlesBaseUrl + hero.image + ".jpg";

				// In single-pane layouts the hero is drawn into the fragment's own read indicator
				// and image view, which replace the holder's references. Everything below that
				// uses them then acts on the fragment's views.
				if (!fragment.isDualPane && !fragment.isSplitView)
				{
						holder.badgeView = fragment.heroReadIndicator;
						holder.imageView = fragment.heroImageView;
				}

				// The layout may have no date view; when it does, the view shows the deck text.
				if (holder.dateView != null)
				{
						holder.dateView.setText(hero.deck);
				}
				if (hero.badge > 0)
				{
						if (hero.badge == 1)
						{
								holder.topicView.setText(hero.badge + " UPDATE");
						}
						else if (hero.badge > 1)
						{
								holder.topicView.setText(hero.badge + " UPDATES");
						}
						int blue = fragment.getResources().getColor(R.color.accent_blue);

						// Layouts with a container tint the container and the label background;
						// other layouts tint only the text.
						if (holder.containerView != null)
						{
								holder.containerView.setBackgroundColor(blue);
								holder.topicView.setBackgroundColor(blue);
						}
						else
						{
								holder.topicView.setTextColor(blue);
						}
				}
				else
				{
						holder.topicView.setText("Featured Story");
				}

				int focusY = hero.imageFocusY;
				// Any non-zero liveMode enters this block, so a negative value still gets the
				// placeholder focus change but no live styling.
				if (hero.liveMode != 0)
				{
						boolean fix = false;
						// For images whose name contains "Placeholder", the focus used below is
						// imageFocusY divided by density, and positions 1 to 3 then load a fixed
						// image url.
						if (hero.image.contains("Placeholder"))
						{
								float offset = fragment.density;
								fix = true;
								// For example, imageFocusY 600 at density 2 gives 300, which is
								// doubled again before computing the offset.
								focusY = (int) (hero.imageFocusY / offset);
						}

						if (hero.liveMode == 1)
						{
								if (holder.containerView != null)
								{
										holder.containerView.setBackgroundResource(R.drawable.badge_breaking);
										holder.topicView.setBackgroundResource(R.drawable.topic_label_breaking);
										// Adds 8dp of horizontal padding around the label on its
										// badge background.
										holder.topicView.setPadding(
												(int) (fragment.density * 8),
												0,
												(int) (fragment.density * 8),
												0);
								}
								else
								{
										int red = fragment.getResources().getColor(R.color.label_breaking);
										holder.topicView.setTextColor(red);
								}

								holder.topicView.setText("Breaking");
								if (fix)
								{
										imageUrl = "http://thumbnails.example/live-a-android.png";
								}
						}
						else if (hero.liveMode == 2)
						{
								if (holder.containerView != null)
								{
										holder.containerView.setBackgroundResource(R.drawable.badge_developing);
										holder.topicView.setBackgroundResource(R.drawable.topic_label_developing);
										holder.topicView.setPadding(
												(int) (fragment.density * 8),
												0,
												(int) (fragment.density * 8),
												0);
								}
								else
								{
										int green = fragment.getResources().getColor(R.color.label_developing);
										holder.topicView.setTextColor(green);
								}

								holder.topicView.setText("Developing");
								if (fix)
								{
										imageUrl = "http://thumbnails.example/live-a-android.png";
								}
						}
						else if (hero.liveMode == 3)
						{
								if (holder.containerView != null)
								{
										holder.containerView.setBackgroundResource(R.drawable.badge_happening);
										holder.topicView.setBackgroundResource(R.drawable.topic_label_happening);
										holder.topicView.setPadding(
												(int) (fragment.density * 8),
												0,
												(int) (fragment.density * 8),
												0);
								}
								else
								{
										int blueRed = fragment.getResources().getColor(R.color.label_happening);
										holder.topicView.setTextColor(blueRed);
								}

								if (fix)
								{
										imageUrl = "http://thumbnails.example/live-a-android.png";
								}
								holder.topicView.setText("HAPPENING");
						}
				}

				holder.headlineView.setText(hero.headline);
				if (hero.isRead)
				{
						holder.badgeView.setVisibility(View.VISIBLE);
				}
				else
				{
						holder.badgeView.setVisibility(View.GONE);
				}
				// See if we think we need to crop the image vertically as it would mess up our offsets otherwise
				float result = ImageUtils.computeImageOffset(
						holder.imageView,
						focusY << 1,
						fragment.screenWidth,
						headerHeight,
						640.0F,
						0);
				// The image is center-cropped once the offset is at or below minus half the header
				// height, e.g. -50 or less when headerHeight is 100. The int division rounds
				// toward zero.
				if (result <= -headerHeight / 2)
				{
						holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}

				// The first load of this hero image is marked so later binds take the other path
				if (hero.readTime == 0)
				{
						hero.readTime = 1;
						Picasso.with(context)
								.load(imageUrl)
								.resize(640, 640)
								.placeholder(R.drawable.image_placeholder)
								.into(holder.imageView);
				}
				else
				{
						Picasso.with(context)
								.load(imageUrl)
								.resize(640, 640)
								.noFade()
								.into(holder.imageView);
				}
		}

		public List<Sturb> getStoryList()
		{
				return stories;
		}

		public List<Hero> getHeroes()
		{
				return heroes;
		}

		public synchronized void setHeroes(List<Hero> heroes)
		{
				this.heroes = heroes;
				// hasHeroes is true only for a non-null, non-empty list; both adapters bind only
				// the first hero.
				if (heroes != null && heroes.size() != 0)
				{
						hasHeroes = true;
				}
				else
				{
						hasHeroes = false;
				}
		}

		// The names the list fragment calls the same operations by
		public List<Sturb> getItems()
		{
				return getStoryList();
		}

		public void addStubs(List<Sturb> stories, String since, String until)
		{
				// The since argument is passed on as the next-page url.
				appendStories(stories, since, category);
		}

		public void setData(List<Hero> heroes, List<Sturb> stories, String since, String until, String marker)
		{
				// since becomes the next-page url, and marker becomes this.category through
				// updateData's filter parameter.
				updateData(heroes, stories, since, category, marker);
		}
}
