/*
 * Builds and binds compact list rows for a news feed in a RecyclerView, reusing the base news
 * adapter's inflater, item lookup and hero flag. onCreateViewHolder picks a layout and holder from
 * the view type. onBindViewHolder fills a holder in one of three ways: the hero at position 0 when
 * heroes exist, a footer that shows or hides a prompt and may ask the fragment to load it, or a
 * story row. Hero and story rows both read the fragment's shared selectedPosition to highlight one
 * row, and both turn badge count, read state and live mode into topic text, colour and badge
 * drawable.
 */
package cir.ca.fragments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cir.ca.R;
import cir.ca.models.Hero;
import cir.ca.models.Sturb;

import java.util.List;

class NewsListFragment$CompactNewsAdapter extends NewsListFragment$NewsAdapter {

    /**
     * Read on every bind for selectedPosition and the footer prompt fields, and passed to each row
     * holder so that its clicks reach the fragment.
     */
    private NewsListFragment newsFragment;
    private int selectedColor;
    private int defaultColor;

    public NewsListFragment$CompactNewsAdapter(NewsListFragment newsFragment, Context context, List<Sturb> stories, List<Hero> heroes, String nextUrl, String until) {
        super(newsFragment, context, stories, heroes, nextUrl);
        this.newsFragment = newsFragment;
        // Both colours are resolved once here, so each bind only compares positions and sets a
        // stored int.
        this.selectedColor = newsFragment.getResources().getColor(R.color.row_selected);
        this.defaultColor = newsFragment.getResources().getColor(android.R.color.white);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Hero and story rows both use the compact layout and holder; only the footer differs.
        // Rows are tagged with their holder because CompactViewHolder.onClick reads it back with
        // getTag, and an untagged row would give null there.
        if (viewType == R.id.marquee_right) {
            View heroRowView = inflater.inflate(R.layout.list_item_compact, parent, false);
            viewHolder = new NewsListFragment$CompactViewHolder(newsFragment, heroRowView);
            heroRowView.setTag(viewHolder);

        } else if (R.id.view_type_footer == viewType) {
            View nagView = inflater.inflate(R.layout.list_item_footer, parent, false);
            // The footer view is left untagged; nothing in this adapter reads a tag from it.
            viewHolder = new NewsListFragment$CompactNewsAdapter$FooterHolder(this, nagView);

        } else {
            View rowView = inflater.inflate(R.layout.list_item_compact, parent, false);
            viewHolder = new NewsListFragment$CompactViewHolder(newsFragment, rowView);
            rowView.setTag(viewHolder);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The hero branch is tested first by position alone, so with heroes present position 0 is
        // bound as a hero whatever its view type; the item comes from getItem(0) and must be a
        // Hero or the cast fails.
        if (position == 0 && hasHeroes) {

            View heroRowView = holder.itemView;
            NewsListFragment$CompactViewHolder cvh = (NewsListFragment$CompactViewHolder) holder;
            // Stored for the click handler, which selects and opens by this position.
            cvh.position = position;

            // Highlight the selected row
            if (newsFragment.selectedPosition == position) {
                heroRowView.setBackgroundColor(selectedColor);
            } else {
                // Resetting to white matters because holders are recycled; without it a row bound
                // after the selected one would keep the highlight.
                heroRowView.setBackgroundColor(defaultColor);
            }

            Hero hero = (Hero) getItem(0);

            // The plain topic is set first and is replaced only when there are unread updates or a
            // live mode.
            cvh.topicView.setText(hero.topic);

            // Unread updates replace the topic with a count: badge 1 shows "1 UPDATE", badge 4
            // shows "4 UPDATES". A read hero or badge 0 hides the badge and shows the date
            // instead; the date view is written only in that branch.
            if (hero.badge > 0 && !hero.isRead) {
                cvh.badgeView.setVisibility(View.VISIBLE);
                cvh.topicView.setVisibility(View.VISIBLE);
                if (hero.badge == 1)
                    cvh.topicView.setText(hero.badge + " UPDATE");
                else if (hero.badge > 1)
                    cvh.topicView.setText(hero.badge + " UPDATES");

                cvh.badgeView.setBackgroundResource(R.drawable.badge_updates);
                cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.accent_blue));
            } else {

                cvh.badgeView.setVisibility(View.GONE);
                cvh.dateView.setText(hero.dateOutput);
            }

            // Any nonzero live mode forces topic and badge visible, even if the check above hid the
            // badge. Modes 1 to 3 replace the topic with a live label that keeps the count;
            // mode 2 with badge 3 gives "Developing 3 UPDATES", and badge 0 leaves just the
            // label.
            if (hero.liveMode != 0) {
                cvh.topicView.setVisibility(View.VISIBLE);
                cvh.badgeView.setVisibility(View.VISIBLE);
                if (hero.liveMode == 1) {
                    String topic = "Breaking";
                    if (hero.badge == 1)
                        topic = "Breaking " + hero.badge + " UPDATE";
                    else if (hero.badge > 1)
                        topic = "Breaking " + hero.badge + " UPDATES";
                    cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.label_breaking));
                    cvh.badgeView.setBackgroundResource(R.drawable.badge_breaking);
                    cvh.topicView.setText(topic);
                } else if (hero.liveMode == 2) {
                    String topic = "Developing";
                    if (hero.badge == 1)
                        topic = "Developing " + hero.badge + " UPDATE";
                    else if (hero.badge > 1)
                        topic = "Developing " + hero.badge + " UPDATES";
                    cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.label_developing));
                    cvh.badgeView.setBackgroundResource(R.drawable.badge_developing);
                    cvh.topicView.setText(topic);
                } else if (hero.liveMode == 3) {
                    String topic = "HAPPENING";
                    if (hero.badge == 1)
                        topic = "HAPPENING " + hero.badge + " UPDATE";
                    else if (hero.badge > 1)
                        topic = "HAPPENING " + hero.badge + " UPDATES";
                    cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.label_happening));
                    cvh.badgeView.setBackgroundResource(R.drawable.badge_happening);
                    cvh.topicView.setText(topic);
                }
            }


            // The headline is set last and in every case, whatever the badge and live mode.
            cvh.headlineView.setText(hero.headline);
        } else if (holder.getItemViewType() == R.id.view_type_footer) {

            View heroNag = holder.itemView;

            // The footer is shown only while the fragment holds a prompt item; while its content
            // is still null, each bind asks the fragment to load it, passing true.
            if (newsFragment.heroNagItem != null) {

                heroNag.setVisibility(View.VISIBLE);

                if (newsFragment.heroNagContent != null) {
                } else {
                    newsFragment.loadHeroNag(true);
                }
            } else {
                heroNag.setVisibility(View.GONE);

            }
        } else {
            // Every position outside the hero and footer cases is cast to the compact holder and
            // its item to a Sturb, so any other view type reaching here would fail these casts.
            final NewsListFragment$CompactViewHolder cvh = (NewsListFragment$CompactViewHolder) holder;
            cvh.position = position;

            Sturb sturb = (Sturb) getItem(position);

            final View newsRowViewInside = cvh.rowView;

            // Highlight the selected row
            if (newsFragment.selectedPosition == position) {
                newsRowViewInside.setBackgroundColor(selectedColor);
            } else {
                // Unselected story rows get the row_background drawable rather than the plain
                // white used for the hero.
                newsRowViewInside.setBackgroundResource(R.drawable.row_background);
            }

            cvh.topicView.setText(sturb.topic);
            String headline = sturb.headline;


            // Same badge rule as the hero, but the fallback branch also resets the topic colour to
            // the secondary text colour, so a recycled row that showed an update count goes back
            // to normal colouring. Example: badge 2 unread gives "2 UPDATES" in accent blue; badge
            // 2 already read hides the badge and shows the date.
            if (sturb.badge > 0 && !sturb.isRead) {
                cvh.badgeView.setVisibility(View.VISIBLE);
                cvh.topicView.setVisibility(View.VISIBLE);
                if (sturb.badge == 1)
                    cvh.topicView.setText(sturb.badge + " UPDATE");
                else if (sturb.badge > 1)
                    cvh.topicView.setText(sturb.badge + " UPDATES");

                cvh.badgeView.setBackgroundResource(R.drawable.badge_updates);
                cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.accent_blue));

            } else {
                cvh.badgeView.setVisibility(View.GONE);
                cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.list_text_secondary));
                cvh.dateView.setText(sturb.dateOutput);
            }
            // Only live modes 1 to 3 change the row; a larger mode leaves the result of the badge
            // check above. Unlike the hero, the topic view's visibility is not touched here.
            // Example: mode 1 with badge 2 gives "Breaking 2 UPDATES" with the breaking colour and
            // badge, and mode 3 with badge 0 gives "Happening".
            if (sturb.liveMode > 0) {
                if (sturb.liveMode == 1) {
                    String topic = "Breaking";
                    if (sturb.badge == 1)
                        topic = "Breaking " + sturb.badge + " UPDATE";
                    else if (sturb.badge > 1)
                        topic = "Breaking " + sturb.badge + " UPDATES";

                    cvh.topicView.setText(topic);
                    cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.label_breaking));
                    cvh.badgeView.setVisibility(View.VISIBLE);
                    cvh.badgeView.setBackgroundResource(R.drawable.badge_breaking);
                } else if (sturb.liveMode == 2) {
                    String topic = "Developing";
                    if (sturb.badge == 1)
                        topic = "Developing " + sturb.badge + " UPDATE";
                    else if (sturb.badge > 1)
                        topic = "Developing " + sturb.badge + " UPDATES";
                    cvh.topicView.setText(topic);
                    cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.label_developing));
                    cvh.badgeView.setVisibility(View.VISIBLE);
                    cvh.badgeView.setBackgroundResource(R.drawable.badge_developing);
                } else if (sturb.liveMode == 3) {
                    String topic = "Happening";
                    if (sturb.badge == 1)
                        topic = "Happening " + sturb.badge + " UPDATE";
                    else if (sturb.badge > 1)
                        topic = "Happening " + sturb.badge + " UPDATES";
                    cvh.topicView.setText(topic);
                    cvh.topicView.setTextColor(newsFragment.getResources().getColor(R.color.label_happening));
                    cvh.badgeView.setVisibility(View.VISIBLE);
                    cvh.badgeView.setBackgroundResource(R.drawable.badge_happening);
                }
            }
            cvh.headlineView.setText(headline);
        }
    }
}
