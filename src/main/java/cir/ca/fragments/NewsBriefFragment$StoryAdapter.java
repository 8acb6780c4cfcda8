/*
 * Shows one storyline in a list as rows. Row 0 is a splash header for the StoryLine, each
 * following row is one of its unrolled StoryPoints, and a closing row follows the last point.
 * getItemViewType picks the kind of each row, newView inflates the matching layout and lets its
 * text follow link taps, and bindView fills in text, image URLs, badges and click listeners for
 * that kind. Values read from the StoryLine in the constructor, such as the placeholder flag and
 * status level, decide which splash image is used. The adapter is also a touch listener that tints
 * a view's background while it is pressed.
 */
package cir.ca.fragments;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.models.StoryLine;
import cir.ca.models.StoryPoint;
import cir.ca.utils.Config;
import cir.ca.utils.ImageUtils;
import cir.ca.utils.TimeUtils;
import cir.ca.views.BindingAdapter;
import cir.ca.views.SpannableLecter;

import java.util.List;

public class NewsBriefFragment$StoryAdapter
extends BindingAdapter
implements View.OnTouchListener {
    final NewsBriefFragment fragment;
    /**
     * True when the hero image attribution is exactly "placeholder"; the splash row then uses a
     * status image and gets no frame click listener.
     */
    private boolean placeholderImage = false;
    private boolean showEmptyState = false;
    private int badgeCount = 0;
    /**
     * Reused on every move event so that onTouch does not allocate a new Rect for each one.
     */
    private Rect visibleRect = new Rect();
    /**
     * 0 means no recognised status, 1 breaking, 2 developing, 3 happening; only the placeholder
     * splash image reads it.
     */
    private int statusLevel = 0;
    private LayoutInflater inflater;
    private StoryLine storyLine;
    private List<StoryPoint> points;

    public NewsBriefFragment$StoryAdapter(NewsBriefFragment fragment, Context context, StoryLine storyLine) {
        this.fragment = fragment;
        // Stores the link colour in a static field of the fragment, so every adapter built later
        // overwrites it with the same resource value.
        NewsBriefFragment.linkColor = fragment.getResources().getColor(R.color.brief_link);
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.storyLine = storyLine;
        this.points = this.storyLine.unrolledPoints;
        this.points.size();
        this.badgeCount = this.storyLine.badgeCount;
        if (this.storyLine.heroimageattribution != null && this.storyLine.heroimageattribution.equals("placeholder")) {
            this.placeholderImage = true;
        }
        // statusLevel stays 0 when status is null or matches none of the three words.
        if (storyLine.status != null) {
            if (storyLine.status.equals("breaking")) {
                this.statusLevel = 1;
            } else if (storyLine.status.equals("developing")) {
                this.statusLevel = 2;
            } else if (storyLine.status.equals("happening")) {
                this.statusLevel = 3;
            }
            if (storyLine.status.isEmpty() && storyLine.status.equals("normal") || this.storyLine.unrolledPoints.size() != 0) {
                this.showEmptyState = false;
            } else {
                this.showEmptyState = true;
            }
        }
    }

    /**
     * Counts the splash row, one row per point and the closing row, so 3 points give 5 rows. With
     * no points the count is 1, the splash row alone.
     */
    @Override
    public int getCount() {
        int count = 1;
        if (this.points != null && this.points.size() != 0) {
            count = this.points.size() + 2;
        }
        return count;
    }

    /**
     * Position 0 is the storyline itself, and position n maps to point n-1.
     */
    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return this.storyLine;
        }
        return this.points.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Codes match newView: 1 is the splash row, 5 the closing row, 6 the footer used when there
     * are no points, and 0, 2, 3 and 4 are point kinds taken from each point. With 3 points,
     * position 0 gives 1, positions 1 to 3 give their points' codes and position 4 gives 5.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType;
        if (position == 0) {
            viewType = 1;
        } else if ((this.points == null || this.points.size() == 0) && position == 1) {
            viewType = 6;
        } else if (position == this.points.size() + 1) {
            viewType = 5;
        } else {
            // a point's view type is read from its created field
            viewType = (int)this.points.get(position - 1).created;
        }
        return viewType;
    }

    /**
     * Codes 0 through 6, so seven kinds of view can be recycled separately.
     */
    @Override
    public int getViewTypeCount() {
        return 7;
    }

    public final StoryLine getStoryLine() {
        return this.storyLine;
    }

    /**
     * Any code not handled by an earlier branch, including 1, gets the splash layout, whose holder
     * is linked back to this adapter and to the fragment's tablet flag.
     */
    @Override
    public View newView(int viewType, ViewGroup viewGroup) {
        View view;
        if (viewType == 0) {
            view = this.inflater.inflate(R.layout.brief_item_point, null);
            NewsBriefFragment$PointViewHolder pointViewHolder = new NewsBriefFragment$PointViewHolder(view);
            pointViewHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
            // Point titles get top and bottom padding of 12 density units, e.g. 24 px at density
            // 2; the quote, event and image rows below only change their bottom padding.
            pointViewHolder.title.setPadding(pointViewHolder.title.getPaddingLeft(), (int)(NewsBriefFragment.density * 12.0f), pointViewHolder.title.getPaddingRight(), (int)(NewsBriefFragment.density * 12.0f));
        } else if (viewType == 6) {
            view = this.inflater.inflate(R.layout.list_item_footer, null);
        } else if (viewType == 2) {
            view = this.inflater.inflate(R.layout.brief_item_quote, null);
            NewsBriefFragment$QuoteViewHolder quoteViewHolder = new NewsBriefFragment$QuoteViewHolder(view);
            quoteViewHolder.quoteDeck.setMovementMethod(LinkMovementMethod.getInstance());
            quoteViewHolder.quoteDeck.setPadding(quoteViewHolder.quoteDeck.getPaddingLeft(), quoteViewHolder.quoteDeck.getPaddingTop(), quoteViewHolder.quoteDeck.getPaddingRight(), (int)(NewsBriefFragment.density * 12.0f));
        } else if (viewType == 3) {
            view = this.inflater.inflate(R.layout.brief_item_event, null);
            NewsBriefFragment$EventViewHolder eventViewHolder = new NewsBriefFragment$EventViewHolder(view);
            eventViewHolder.eventDeck.setMovementMethod(LinkMovementMethod.getInstance());
            eventViewHolder.eventDeck.setPadding(eventViewHolder.eventDeck.getPaddingLeft(), eventViewHolder.eventDeck.getPaddingTop(), eventViewHolder.eventDeck.getPaddingRight(), (int)(NewsBriefFragment.density * 12.0f));
        } else if (viewType == 4) {
            view = this.inflater.inflate(R.layout.brief_item_point_image, null);
            NewsBriefFragment$ImagePointViewHolder imagePointViewHolder = new NewsBriefFragment$ImagePointViewHolder(view);
            imagePointViewHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
            imagePointViewHolder.title.setPadding(imagePointViewHolder.title.getPaddingLeft(), imagePointViewHolder.title.getPaddingTop(), imagePointViewHolder.title.getPaddingRight(), (int)(NewsBriefFragment.density * 12.0f));
        } else if (viewType == 5) {
            view = this.inflater.inflate(R.layout.brief_item_end, null);
        } else {
            view = this.inflater.inflate(R.layout.brief_item_splash, null);
            NewsBriefFragment$SplashViewHolder splashViewHolder = new NewsBriefFragment$SplashViewHolder(view);
            splashViewHolder.adapter = this;
            splashViewHolder.isTablet = this.fragment.isTablet;
            splashViewHolder.adapter.storyLine.unrolledPoints.size();
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Fills a recycled or new view for one row. Position 0 is always treated as the splash row;
     * for other rows the view type chooses the branch, and the footer (6) and closing row (5) get
     * no binding.
     */
    @Override
    public void bindView(int position, int viewType, View view) {
        if (position == 0) {
            NewsBriefFragment$SplashViewHolder holder = (NewsBriefFragment$SplashViewHolder)view.getTag();
            StoryLine item = (StoryLine)this.getItem(position);
            this.fragment.lastTitleImage = item.titleImage;
            holder.deck.setText(item.deck);
            // The update badge and date are shown only for a followed storyline. For example 1
            // gives "1 UPDATE", 5 gives "5 UPDATES" and 150 gives "99+ UPDATES"; a count of 0
            // leaves the section text as it was.
            if (this.storyLine.isFollowed) {
                if (item.badgeCount > 0) {
                    String badgeText;
                    if (item.badgeCount == 1) {
                        badgeText = item.badgeCount + " UPDATE";
                    } else if (item.badgeCount > 99) {
                        badgeText = "99+ UPDATES";
                    } else {
                        badgeText = item.badgeCount + " UPDATES";
                    }
                    holder.section.setTextColor(this.fragment.getResources().getColor(R.color.accent_blue));
                    holder.section.setText(badgeText);
                }
            } else {
                holder.date.setVisibility(View.GONE);
                holder.section.setVisibility(View.GONE);
            }
            NewsBriefFragment.bindFollowButton(this.fragment, holder, this);
            holder.title.setText(item.headline);
            holder.deck.setText(item.deck);
            holder.attribution.setText(item.titleImageAttributionText);
            // A placeholder splash uses the breaking image for level 1, the developing image for
            // level 2, and the happening image for any other level, including 0.
            if (this.placeholderImage) {
                if (this.statusLevel == 1) {
                    holder.imageUrl = "http://images.example/live-breaking-android.png";
                } else if (this.statusLevel == 2) {
                    holder.imageUrl = "http://images.example/live-developing-android.png";
                } else {
                    holder.imageUrl = "http://images.example/live-happening-android.png";
                }
            } else if (!holder.expanded && this.fragment.getActivity() != null) {
                holder.imageUrl = Config.titlesBaseUrl + item.heroimage + ".jpg";
                holder.expanded = true;
            }
            // On tablets the vertical centre is doubled and measured against a 640 reference width
            // instead of 320, so the same crop point scales to the larger image.
            if (this.fragment.isTablet) {
                ImageUtils.centerImage(holder.img, item.imageYCenter << 1, this.fragment.screenWidth, this.fragment.getResources().getDimensionPixelSize(R.dimen.brief_splash_image_height), 640.0f, 0.0f);
            } else {
                ImageUtils.centerImage(holder.img, item.imageYCenter, this.fragment.screenWidth, this.fragment.getResources().getDimensionPixelSize(R.dimen.brief_splash_image_height), 320.0f, 0.0f);
            }
            if (!this.placeholderImage) {
                holder.frame.setOnClickListener(new NewsBriefFragment$StoryAdapter$SplashClickListener(this));
            }
            // The day boundaries are computed lazily, the first time a splash row is bound while
            // todayStart is still -1.
            if (TimeUtils.todayStart == -1L) {
                TimeUtils.computeWeekBoundaries();
            }
            // Ids starting with "w" take the current time in seconds as updated, hide the action
            // bar and one child view, drop the image click, and mark graphicOpen.
            if (item.storyId.startsWith("w")) {
                item.updated = System.currentTimeMillis() / 1000L;
                holder.itemView.findViewById(R.id.splash_overlay).setVisibility(View.GONE);
                holder.actionBar.setVisibility(View.GONE);
                holder.img.setOnClickListener(null);
                holder.graphicOpen = true;
            }
            // updated holds seconds, so it is turned into milliseconds before being compared with
            // the day boundaries. A time after today's start shows the time only, one after
            // yesterday's start shows "Yesterday at" plus the time, and anything older shows a day
            // and time.
            long updatedMillis = item.updated * 1000L;
            String timeText;
            if (updatedMillis > TimeUtils.todayStart) {
                timeText = TimeUtils.formatTime(item.updated);
            } else if (updatedMillis > TimeUtils.yesterdayStart) {
                timeText = "Yesterday at " + TimeUtils.formatTime(item.updated);
            } else {
                timeText = TimeUtils.formatDayAtTime(item.updated);
            }
            holder.date.setText("" + timeText);
        } else if (viewType == 0) {
            StoryPoint item = (StoryPoint)this.getItem(position);
            NewsBriefFragment$PointViewHolder holder = (NewsBriefFragment$PointViewHolder)view.getTag();
            holder.itemView.findViewById(R.id.bridge_view).setVisibility(View.GONE);
            // An empty caption clears the title, so a recycled view does not keep text from an
            // earlier point; otherwise the HTML is parsed and its link underlines are removed.
            if (!TextUtils.isEmpty(item.dataCaption)) {
                String dataCaption = item.dataCaption;
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(Html.fromHtml(dataCaption));
                SpannableLecter.removeUnderlines(builder);
                holder.title.setText(builder);
            } else {
                holder.title.setText("");
            }
            this.showFollowBadge(holder);
            item.getId().longValue();
        } else if (viewType != 6) {
            if (viewType == 4) {
                StoryPoint item = (StoryPoint)this.getItem(position);
                NewsBriefFragment$ImagePointViewHolder holder = (NewsBriefFragment$ImagePointViewHolder)view.getTag();
                holder.itemView.findViewById(R.id.bridge_view).setVisibility(View.GONE);
                if (item.dataCaption != null && !TextUtils.isEmpty(item.dataCaption)) {
                    String dataCaption = item.dataCaption;
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(Html.fromHtml(dataCaption));
                    SpannableLecter.removeUnderlines(builder);
                    holder.title.setText(builder);
                } else {
                    holder.title.setText("");
                }
                // The graphic panel is inflated from its stub on the first bind of a graphic point
                // while auto-scroll is on. Later binds of the same holder show it again with a
                // different close listener, and for any other point an existing panel is hidden.
                if (this.fragment.autoScroll && item.isGraphic && holder.graphicView == null) {
                    holder.graphicView = holder.graphicStub.inflate();
                    View graphicView = holder.graphicView;
                    NewsBriefFragment$StoryAdapter$GraphicCloseClickListener clickListener = new NewsBriefFragment$StoryAdapter$GraphicCloseClickListener(this, item, graphicView);
                    holder.graphicView.setOnClickListener(clickListener);
                    holder.graphicView.findViewById(R.id.panel_close).setOnClickListener(clickListener);
                } else if (this.fragment.autoScroll && item.isGraphic) {
                    holder.graphicView.setVisibility(View.VISIBLE);
                    View graphicView = holder.graphicView;
                    NewsBriefFragment$StoryAdapter$ReshownGraphicCloseClickListener clickListener = new NewsBriefFragment$StoryAdapter$ReshownGraphicCloseClickListener(this, item, graphicView);
                    holder.graphicView.setOnClickListener(clickListener);
                    holder.graphicView.findViewById(R.id.panel_close).setOnClickListener(clickListener);
                } else if (holder.graphicView != null) {
                    holder.graphicView.setVisibility(View.GONE);
                }
                holder.attribution.setText(item.dataImageAttributionText);
                // At density 2 or above the "@2x" image is requested, so density 3 also gets "@2x"
                // and density 1.5 gets the plain file.
                String imageUrl = Config.pointsBaseUrl + item.dataImage + (NewsBriefFragment.density >= 2.0f ? "@2x" : "") + ".jpg";
                ImageUtils.sizeImage(holder.img, this.fragment.screenWidth, (int)(360.0f * NewsBriefFragment.density), 640);
                holder.imageUrl = imageUrl;
                holder.img.setVisibility(View.VISIBLE);
                view.findViewById(R.id.share).setOnClickListener(new NewsBriefFragment$StoryAdapter$ImageClickListener(this, item));
                this.showFollowBadge(holder);
                item.getId().longValue();
            } else if (viewType == 2) {
                NewsBriefFragment$QuoteViewHolder holder = (NewsBriefFragment$QuoteViewHolder)view.getTag();
                StoryPoint item = (StoryPoint)this.getItem(position);
                holder.itemView.findViewById(R.id.bridge_view).setVisibility(View.GONE);
                // Five HTML non-breaking spaces put in front of the quote indent its first line
                // once Html.fromHtml turns them into spaces.
                String quoteHtml = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + item.dataQuote;
                holder.who.setText(item.dataAuthor);
                if (item.dataAlias != null) {
                    holder.whoNick.setText(item.dataAlias);
                    holder.whoNick.setVisibility(View.VISIBLE);
                } else {
                    holder.whoNick.setVisibility(View.GONE);
                }
                if (quoteHtml != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(Html.fromHtml(quoteHtml));
                    SpannableLecter.removeUnderlines(builder);
                    holder.quote.setText(builder);
                }
                if (!TextUtils.isEmpty(item.dataCaption)) {
                    String dataCaption = item.dataCaption;
                    // A caption that is the literal text "null" is treated as missing and hides
                    // the deck.
                    if (dataCaption.equals("null")) {
                        holder.quoteDeck.setText("");
                        holder.quoteDeck.setVisibility(View.GONE);
                    } else {
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(Html.fromHtml(dataCaption));
                        SpannableLecter.removeUnderlines(builder);
                        holder.quoteDeck.setText(builder);
                        holder.quoteDeck.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.quoteDeck.setText("");
                    holder.quoteDeck.setVisibility(View.GONE);
                }
                this.showFollowBadge(holder);
                item.getId().longValue();
            } else if (viewType == 3) {
                NewsBriefFragment$EventViewHolder holder = (NewsBriefFragment$EventViewHolder)view.getTag();
                StoryPoint item = (StoryPoint)this.getItem(position);
                holder.itemView.findViewById(R.id.bridge_view).setVisibility(View.GONE);
                String dataCaption = item.dataCaption;
                if (dataCaption != null) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(Html.fromHtml(dataCaption));
                    SpannableLecter.removeUnderlines(builder);
                    holder.eventDeck.setText(builder);
                } else {
                    holder.eventDeck.setText("");
                }
                holder.img.setVisibility(View.VISIBLE);
                view.findViewById(R.id.share).setOnClickListener(new NewsBriefFragment$StoryAdapter$MapClickListener(this, item));
                // Each field is hidden when it is null, empty or "null"; the returned flags say
                // which ones are shown.
                boolean hasDate = setTextOrHide(holder.eventDate, item.dataDate);
                boolean hasLocation = setTextOrHide(holder.eventLocation, item.dataLocation);
                boolean hasEventName = setTextOrHide(holder.eventName, item.dataEventName);
                if (hasDate || hasLocation || hasEventName) {
                    // only a date: show it in the name slot
                    if (hasDate && !hasLocation && !hasEventName) {
                        holder.eventName.setVisibility(View.VISIBLE);
                        holder.eventName.setText(item.dataDate);
                        holder.eventDate.setVisibility(View.GONE);
                    }
                }
                String imageUrl;
                // Without a map image the static map is looked up by the point's id; otherwise the
                // map image is used with ".mb", or ".mb@2x" at density 2 or above.
                if (item.dataImage == null || item.dataImage.equals("")) {
                    imageUrl = Config.staticMapBaseUrl + item.id + ".jpg";
                } else if (this.fragment.isTablet) {
                    imageUrl = Config.mapsBaseUrl + item.dataImage + (NewsBriefFragment.density >= 2.0f ? ".mb@2x" : ".mb") + ".jpg";
                } else {
                    String baseUrl = Config.mapsBaseUrl + item.dataImage;
                    String suffix = NewsBriefFragment.density >= 2.0f ? ".mb@2x" : ".mb";
                    imageUrl = baseUrl + suffix + ".jpg";
                }
                holder.imageUrl = imageUrl;
                this.showFollowBadge(holder);
                item.getId().longValue();
            }
        }
    }

    /**
     * Shows the follow badge only when the storyline is followed; this method never hides it.
     */
    private void showFollowBadge(NewsBriefFragment$BaseViewHolder baseViewHolder) {
        if (this.storyLine.isFollowed) {
            baseViewHolder.itemView.findViewById(R.id.follow_badge).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false in every case, so the touch still reaches the view's own click handling. DOWN
     * applies the tint, while UP, CANCEL and OUTSIDE clear it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setHighlight(view, 14540253);
                return false;
            }
            case MotionEvent.ACTION_UP: 
            case MotionEvent.ACTION_CANCEL: 
            case MotionEvent.ACTION_OUTSIDE: {
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move clears the tint once the pointer leaves the view's visible area; inside
                // it the tint stays.
                view.getLocalVisibleRect(this.visibleRect);
                if (!this.visibleRect.contains((int)motionEvent.getX(), (int)motionEvent.getY())) break;
                return false;
            }
            default: {
                return false;
            }
        }
        setHighlight(view, null);
        return false;
    }

    /**
     * A null colour clears the background filter. Any other colour becomes the multiply part of a
     * LightingColorFilter with nothing added, which scales each colour channel of the background.
     * invalidateSelf makes the drawable redraw with the change.
     */
    private static void setHighlight(View view, Integer color) {
        if (color == null) {
            view.getBackground().clearColorFilter();
        } else {
            LightingColorFilter filter = new LightingColorFilter(color, 0);
            view.getBackground().setColorFilter(filter);
        }
        view.getBackground().invalidateSelf();
    }

    /**
     * A null TextView is left alone and reported as not shown.
     */
    private static boolean setTextOrHide(TextView textView, String text) {
        boolean shown = false;
        if (textView != null) {
            if (text == null || text.equals("") || text.equals("null")) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
                textView.setVisibility(View.VISIBLE);
                shown = true;
            }
        }
        return shown;
    }

}
