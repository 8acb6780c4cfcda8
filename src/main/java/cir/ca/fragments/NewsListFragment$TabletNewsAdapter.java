/*
 * Lays the same story list out two stories per row for tablets, reusing the base adapter's bind
 * methods, header buckets and item view types. Row 0 holds the hero beside the first story when
 * heroes exist, pair rows follow, and a footer row closes the list while the fragment has a
 * next-page url. getItemCount turns the story count into this row count, and onBindViewHolder maps
 * each row back to story indices and to the positions openStory expects. Clicks on child views
 * come back to this adapter's onClick.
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

class NewsListFragment$TabletNewsAdapter extends NewsListFragment$NewsAdapter
{

    /**
     * Kept in a field of its own because the base class's fragment field is private.
     */
    private NewsListFragment listFragment;

    public NewsListFragment$TabletNewsAdapter(NewsListFragment listFragment, Context context, List<Sturb> stories, List<Hero> heroes, String nextUrl, String until)
    {
        super(listFragment, context, stories, heroes, nextUrl);
        this.listFragment = listFragment;
        // Side effects on the fragment: thumbnails are turned off and screenWidth is halved. The
        // base constructor has already computed availableWidth from the full width, while bindHero
        // reads the halved width at bind time.
        listFragment.useThumbnails = false;
        listFragment.screenWidth = listFragment.screenWidth / 2;
        // Replaces the header height the base constructor chose.
        headerHeight = listFragment.getResources().getDimensionPixelSize(R.dimen.list_spacing);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // The prompt type also gets a story pair, so position 2 keeps showing stories on tablets.
        if (viewType == R.id.view_type_story || viewType == R.id.view_type_prompt)
        {
            View view = inflater.inflate(R.layout.list_item_tablet_pair, viewGroup, false);
            NewsListFragment$ItemTabletHolder holder = new NewsListFragment$ItemTabletHolder(listFragment, view);
            view.setTag(holder);
            // Relies on each child view carrying its own NewsItemViewHolder as its tag. The
            // adapter replaces each child's click listener, so onClick here handles both halves.
            NewsListFragment$NewsItemViewHolder leftHolder = (NewsListFragment$NewsItemViewHolder) holder.leftView.getTag();
            leftHolder.rootView.setOnClickListener(this);
            leftHolder.rootView.setBackgroundResource(R.drawable.row_background);
            NewsListFragment$NewsItemViewHolder rightHolder = (NewsListFragment$NewsItemViewHolder) holder.rightView.getTag();
            rightHolder.rootView.setOnClickListener(this);
            rightHolder.rootView.setBackgroundResource(R.drawable.row_background);
            return holder;
        }
        if (viewType == R.id.marquee_right)
        {
            View view = inflater.inflate(R.layout.list_item_marquee_tablet, viewGroup, false);
            NewsListFragment$MarqueeTabletHolder holder = new NewsListFragment$MarqueeTabletHolder(listFragment, view);
            view.setTag(holder);
            ((NewsListFragment$NewsItemViewHolder) holder.leftView.getTag()).rootView.setOnClickListener(this);
            // The right view itself is the click target; onClick acts only if its tag is a
            // MarqueeHolder or a story holder.
            holder.rightView.setOnClickListener(this);
            return holder;
        }
        if (viewType == R.id.view_type_footer)
        {
            View view = inflater.inflate(R.layout.list_item_footer, viewGroup, false);
            return new NewsListFragment$TabletNewsAdapter$FooterHolder(this, view);
        }
        // Any other view type yields null.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int viewType = holder.getItemViewType();
        if (viewType == R.id.view_type_story || viewType == R.id.view_type_prompt)
        {
            NewsListFragment$ItemTabletHolder vh = (NewsListFragment$ItemTabletHolder) holder;
            vh.position = position;
            // Each row shows two stories; with a hero the first story sits in the marquee row
            int heroShiftedIndex = (position << 1) - 1;
            int leftStoryIndex = position << 1;
            int rightPosition = leftStoryIndex + 1;
            int rightStoryIndex;
            int leftPosition;
            // Without a hero, row p shows stories 2p and 2p + 1, e.g. row 3 shows 6 and 7. With a
            // hero, row p shows 2p - 1 and 2p, e.g. row 3 shows 5 and 6. Positions stay 2p and 2p
            // + 1 in both cases, which matches the base numbering where story i sits at i + 1 when
            // a hero exists.
            if (!hasHeroes)
            {
                rightStoryIndex = rightPosition;
                leftPosition = leftStoryIndex;
            }
            else
            {
                rightStoryIndex = leftStoryIndex;
                leftPosition = leftStoryIndex;
                leftStoryIndex = heroShiftedIndex;
            }
            Sturb leftStory = getStories().get(leftStoryIndex);
            if (leftStory != null)
            {
                NewsListFragment$NewsItemViewHolder vhLeftStory = (NewsListFragment$NewsItemViewHolder) vh.leftView.getTag();
                vhLeftStory.position = leftPosition;
                bindStoryItem(vhLeftStory, leftStory);
            }
            // An odd number of stories leaves the last row without a right story, so that half is
            // hidden.
            Sturb rightStory = rightStoryIndex < getStories().size() ? getStories().get(rightStoryIndex) : null;
            if (rightStory != null)
            {
                NewsListFragment$NewsItemViewHolder vhRightStory = (NewsListFragment$NewsItemViewHolder) vh.rightView.getTag();
                vh.rightView.setVisibility(View.VISIBLE);
                vhRightStory.position = rightPosition;
                bindStoryItem(vhRightStory, rightStory);
            } else
            {
                vh.rightView.setVisibility(View.GONE);
            }
        } else
        if (viewType == R.id.marquee_right)
        {
            NewsListFragment$MarqueeTabletHolder vh = (NewsListFragment$MarqueeTabletHolder) holder;
            vh.position = position;
            Hero item = getHeroes().get(0);
            bindHero(vh, item);
            // The marquee row's left half shows story 0 at position 1, which is that story's
            // position under the base numbering.
            if (getStories().size() > 0)
            {
                NewsListFragment$NewsItemViewHolder vhLeftStory = (NewsListFragment$NewsItemViewHolder) vh.leftView.getTag();
                vhLeftStory.position = 1;
                Sturb left = getStories().get(0);
                bindStoryItem(vhLeftStory, left);
            }
        } else
        if (viewType == R.id.view_type_footer)
        {
            View view = holder.itemView;
            // Footer visibility and paging follow the fragment's nextPageUrl rather than the url
            // passed to this adapter.
            if (listFragment.nextPageUrl != null)
            {
                view.setVisibility(View.VISIBLE);
                if (listFragment.loadMoreSubscription == null)
                {
                    listFragment.loadNextPage(true);
                }
            } else
            {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Opens the story at the position stored in whichever holder the clicked view is tagged
        // with; other tags are ignored.
        Object tag = view.getTag();
        if (tag instanceof NewsListFragment$MarqueeHolder)
        {
            NewsListFragment$MarqueeHolder holder = (NewsListFragment$MarqueeHolder) tag;
            listFragment.openStory(holder.position, view);
        } else
        if (tag instanceof NewsListFragment$NewsItemViewHolder)
        {
            NewsListFragment$NewsItemViewHolder holder = (NewsListFragment$NewsItemViewHolder) tag;
            listFragment.openStory(holder.position, view);
        }
    }

    /**
     * With a hero, a next page and 10 stories, the count is (10 - 2) / 2 + 2 = 6 rows. With no
     * hero and no next page, 10 stories give 5 rows and 11 give 6, the last with one story. The
     * inherited getItemViewType uses this count to place the footer in the last row.
     */
    @Override
    public int getItemCount()
    {
        int count = 0;
        if (hasHeroes && this.listFragment.nextPageUrl != null)
        {
            if (stories.size() == 0)
            {
                // No stories with a next page leaves only the footer row.
                count = 1;
            }
            else
            {
                // With one story, (1 - 2) / 2 truncates to 0, giving 2 rows.
                count = (stories.size() - 2) / 2 + 2;
            }
        }
        else if (hasHeroes)
        {
            // For example, 10 stories with a hero and no next page: the marquee takes story 0,
            // stories 1 to 9 fill five pair rows, and 10 / 2 + 1 = 6.
            count = (stories.size() / 2) + 1;
        }
        else if (this.listFragment.nextPageUrl != null)
        {
            if (stories.size() == 0)
            {
                count = 1;
            }
            else
            {
                // For example, 10 stories with no hero and a next page give five pair rows plus
                // the footer, 6 in all.
                count = (stories.size() / 2) + 1;
            }
        }
        else
        {
            count = (stories.size() + 1) / 2;
        }

        return count;
    }
}
