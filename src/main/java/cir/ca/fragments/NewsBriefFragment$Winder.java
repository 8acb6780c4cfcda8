/*
 * Steps the selection through the rows of the fragment's container one at a time, scrolls the
 * ScrollView to the selected row and keeps the BriefScrubber in step. The constructor registers
 * the winder with the scrubber and then counts the rows through countPoints, which resets the
 * selection to the first row. selectPoint jumps to a given row and advance moves to the next one.
 * Both raise the fragment's furthestPosition and post a CheckBadgeEvent whenever the selection
 * passes it, and both write back selection state held by the fragment.
 */
package cir.ca.fragments;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cir.ca.events.CheckBadgeEvent;
import cir.ca.views.BriefScrubber;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NewsBriefFragment$Winder {
    private final ViewGroup container;
    public int bottomEdge;
    private int currentTop;
    private View currentView;
    private NewsBriefFragment fragment;
    private int offset;
    private int centerOffset;
    private int pointCount;
    private int scrollLimit;
    private final ScrollView scrollView;
    private final BriefScrubber scrubber;
    private int selectedIndex;
    /**
     * Rows taller than the content height plus one offset count as not fully readable, which sets
     * the fragment's hasPendingRead.
     */
    private float topThreshold;
    private int previousIndex;

    public NewsBriefFragment$Winder(NewsBriefFragment fragment, ScrollView scrollView, BriefScrubber scrubber, ArrayList adapters, ViewGroup container) {
        this.fragment = fragment;
        this.selectedIndex = 0;
        this.offset = 0;
        this.centerOffset = 0;
        this.previousIndex = -1;
        this.scrollView = scrollView;
        this.scrubber = scrubber;
        this.container = container;
        this.scrubber.setSWinder(this);
        // 32 density units, e.g. 64 px at density 2. advance moves the tops it works out up by
        // this amount.
        this.offset = (int)(32.0f * NewsBriefFragment.density);
        this.topThreshold = fragment.contentHeight + this.offset;
        this.countPoints(adapters);
    }

    /**
     * Only indexes from 0 through pointCount + 1 change the selection; any other index just copies
     * the current selection to the fragment. If no child exists at the index, the method returns
     * after changing selectedIndex but before writing it to the fragment.
     */
    public final void selectPoint(int index) {
        if (this.fragment.container != null) {
            if (this.pointCount > 0 && index >= 0 && index <= this.pointCount + 1) {
                this.previousIndex = this.selectedIndex;
                this.selectedIndex = index;
                if (this.selectedIndex > this.fragment.furthestPosition) {
                    this.fragment.furthestPosition = this.selectedIndex;
                    // The event carries the badge count minus the furthest position, e.g. 5 minus
                    // 2 gives 3.
                    EventBus.getDefault().post(new CheckBadgeEvent(this.fragment.badgeCount - this.fragment.furthestPosition));
                }
                View view = this.fragment.container.getChildAt(this.selectedIndex);
                if (view == null) {
                    return;
                }
                this.currentView = view;
                this.currentTop = this.currentView.getTop();
                this.bottomEdge = this.currentView.getBottom();
                this.fragment.hasPendingRead = view.getHeight() > this.topThreshold;
                this.fragment.highlightView(view, this.selectedIndex);
                // Selecting a splash row makes its holder the fragment's current one, marks it
                // expanded, shows its frame fully opaque and its deck in black, and binds its
                // follow button again.
                if (this.currentView.getTag() instanceof NewsBriefFragment$SplashViewHolder) {
                    this.fragment.currentHolder = (NewsBriefFragment$SplashViewHolder)this.currentView.getTag();
                    NewsBriefFragment.updateCurrentHolder(this.fragment, this.fragment.currentHolder);
                    this.fragment.lastPosition = this.fragment.currentHolder.index + 1;
                    this.fragment.currentHolder.expanded = true;
                    this.fragment.currentHolder.frame.setAlpha(1.0f);
                    this.fragment.currentHolder.deck.setTextColor(Color.BLACK);
                    NewsBriefFragment.bindFollowButton(this.fragment, this.fragment.currentHolder, this.fragment.currentHolder.adapter);
                }
                // The first row always scrolls to the very top.
                if (this.selectedIndex == 0) {
                    this.currentTop = 0;
                }
                this.fragment.scrollView.scrollTo(0, this.currentTop);
            }
            this.fragment.selectedIndex = this.selectedIndex;
        }
    }

    /**
     * Counts every point of each storyline that is not filtered, plus one splash row for
     * storylines that are not points-only. For example, 3 points in a normal storyline and 4 in a
     * points-only one give 8, and an inserted nag makes it 9.
     */
    private void countPoints(ArrayList<NewsBriefFragment$StoryAdapter> adapters) {
        adapters.size();
        int count = 0;
        for (NewsBriefFragment$StoryAdapter adapter : adapters) {
            if (adapter.getStoryLine().isFiltered == 0) {
                count += adapter.getStoryLine().unrolledPoints.size();
                if (adapter.getStoryLine().pointsOnly == 0) {
                    count++;
                }
            }
        }
        // The nag flag is cleared here, so an inserted nag is counted only once.
        if (this.fragment.nagInserted) {
            this.fragment.nagInserted = false;
            ++count;
        }
        this.pointCount = count;
        // The scroll limit is one more than the point count, and one more again when a nag section
        // was added.
        this.scrollLimit = this.pointCount + 1;
        if (this.fragment.nagSectionAdded) {
            ++this.scrollLimit;
        }
        // The container must already have a first child, because its height is read just below.
        this.currentView = this.container.getChildAt(0);
        this.currentTop = 0;
        this.bottomEdge = this.fragment.contentHeight;
        this.selectedIndex = 0;
        this.previousIndex = -1;
        this.fragment.hasPendingRead = this.currentView.getHeight() > this.topThreshold;
        this.scrubber.setPointCount(this.pointCount);
        this.scrubber.setUpdates(this.pointCount);
        this.scrubber.setSelectedPoint(0, true);
        this.scrubber.invalidate();
    }

    public final void advance(boolean animate, boolean userAction) {
        // Does nothing when there are no points or the last row is already selected.
        if (this.pointCount != 0 && this.fragment.container.getChildAt(this.selectedIndex + 1) != null) {
            // always false, so the partial scroll step never runs
            if (this.fragment.hasPendingRead & false && !this.fragment.partialScrolled) {
                int scrollY = this.scrollView.getScrollY();
                int distance = this.bottomEdge - (this.fragment.contentHeight + scrollY) + (this.offset << 1);
                this.scrollView.smoothScrollTo(0, scrollY + distance);
                this.fragment.partialScrolled = true;
            } else {
                this.fragment.partialScrolled = false;
                this.previousIndex = this.selectedIndex;
                this.selectedIndex++;
                if (this.selectedIndex > this.fragment.furthestPosition) {
                    this.fragment.furthestPosition = this.selectedIndex;
                    EventBus.getDefault().post(new CheckBadgeEvent(this.fragment.badgeCount - this.fragment.furthestPosition));
                }
                View view = this.currentView = this.fragment.container.getChildAt(this.selectedIndex);
                if (this.currentView != null) {
                    if (this.currentView != null) {
                        // With rows moved up by the offset, a row that fits on screen is centred:
                        // a content height of 1000 and a row height of 400 give 500 - 200 = 300.
                        // Taller rows use the offset instead, and splash rows use 0.
                        this.currentTop = this.currentView.getTop() - this.offset;
                        this.bottomEdge = this.currentView.getBottom() - this.offset;
                        int height = this.bottomEdge - this.currentTop;
                        if (height > this.fragment.contentHeight) {
                            this.centerOffset = this.offset;
                        } else {
                            this.centerOffset = this.fragment.contentHeight / 2 - height / 2;
                        }
                        Object tag = this.currentView.getTag();
                        if (tag != null && tag instanceof NewsBriefFragment$SplashViewHolder) {
                            this.centerOffset = 0;
                        }
                    }
                    // The scrubber is given an index one lower than the row index.
                    this.scrubber.setSelectedPoint(this.selectedIndex - 1, this.fragment.hasPendingRead);
                    this.fragment.selectedIndex = this.selectedIndex;
                    NewsBriefFragment.startActiveAnimator(this.fragment);
                    if (this.previousIndex != this.selectedIndex) {
                        if (this.currentView.getTag() instanceof NewsBriefFragment$SplashViewHolder) {
                            this.fragment.currentHolder = (NewsBriefFragment$SplashViewHolder)this.currentView.getTag();
                        }
                        this.fragment.highlightView(view, this.selectedIndex);
                        NewsBriefFragment.startActiveAnimator(this.fragment);
                    }
                }
            }
        }
    }

    /**
     * Records the current row's bottom on the winder that the fragment holds; currentView must not
     * be null here.
     */
    public final void saveBottom() {
        this.fragment.winder.bottomEdge = this.currentView.getBottom();
    }

}
