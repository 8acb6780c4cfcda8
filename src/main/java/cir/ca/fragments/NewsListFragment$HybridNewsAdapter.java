/*
 * Creates and binds rows for the hybrid news list, which mixes story rows, one hero marquee, a
 * footer prompt and nag rows. The story layout is fixed at construction from the fragment's
 * isTablet flag, and the hero layout is chosen from heroAsItem each time a hero holder is created.
 * Binding dispatches on the holder's view type: stories go to bindStoryItem with the Sturb at that
 * position, the hero is always the first entry of getHeroes(), and the footer follows the
 * fragment's prompt state.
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

public class NewsListFragment$HybridNewsAdapter extends NewsListFragment$NewsAdapter {

    private NewsListFragment newsFragment;
    private int layoutRes = R.layout.list_item_hybrid;

    public NewsListFragment$HybridNewsAdapter(NewsListFragment newsFragment, Context context, List<Sturb> stories, List<Hero> heroes, String nextUrl, String until) {
        super(newsFragment, context, stories, heroes, nextUrl);
        this.newsFragment = newsFragment;

        // The choice is made once here, so a later change of isTablet does not affect this
        // adapter.
        if (newsFragment.isTablet) {
            layoutRes = R.layout.list_item_hybrid_tablet;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == R.id.view_type_story) {
            View rowView = inflater.inflate(layoutRes, parent, false);
            viewHolder = new NewsListFragment$NewsItemViewHolder(newsFragment, rowView);
            rowView.setTag(viewHolder);
        } else if (viewType == R.id.marquee_right) {
            View heroView;
            // Either layout is wrapped in a MarqueeHolder and tagged with it, because that
            // holder's click handler reads it back through getTag.
            if (newsFragment.heroAsItem) {
                heroView = inflater.inflate(R.layout.list_item_hybrid, parent, false);
            } else {
                heroView = inflater.inflate(R.layout.list_item_marquee, parent, false);
            }
            viewHolder = new NewsListFragment$MarqueeHolder(newsFragment, heroView);
            heroView.setTag(viewHolder);
        } else if (viewType == R.id.view_type_footer) {
            View heroNagView = inflater.inflate(R.layout.list_item_footer, parent, false);
            viewHolder = new NewsListFragment$HybridNewsAdapter$FooterHolder(this, heroNagView);
        } else {
            View nagView = inflater.inflate(R.layout.list_item_nag, parent, false);
            viewHolder = new NewsListFragment$NagHolder(newsFragment, nagView);
            nagView.setTag(viewHolder);
        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Nag rows match none of these branches and are not rebound here.
        int itemViewType = holder.getItemViewType();
        if (itemViewType == R.id.view_type_story) {
            NewsListFragment$NewsItemViewHolder cvh = (NewsListFragment$NewsItemViewHolder) holder;
            cvh.position = position;

            Sturb sturb = (Sturb) super.getItem(position);

            bindStoryItem(cvh, sturb);
        } else if (itemViewType == R.id.marquee_right) {

            NewsListFragment$MarqueeHolder cvh = (NewsListFragment$MarqueeHolder) holder;
            cvh.position = position;

            // The hero binding ignores position and always uses the first hero, so the hero list
            // must not be empty when this view type is shown.
            Hero hero = super.getHeroes().get(0);

            bindHero(cvh, hero);
        } else if (itemViewType == R.id.view_type_footer) {
            View heroNag = holder.itemView;
            if (newsFragment.heroNagItem != null) {
                heroNag.setVisibility(View.VISIBLE);
                if (newsFragment.heroNagContent != null) {
                } else {
                    newsFragment.loadHeroNag(true);

                }
            } else {
                heroNag.setVisibility(View.GONE);
            }
        }
    }

}
