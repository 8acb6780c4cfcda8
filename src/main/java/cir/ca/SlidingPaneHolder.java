package cir.ca;

import android.view.View;

/**
 * An activity that may show a story list beside its story pages. The story page opens a linked
 * story in that pane, instead of in a new screen, whenever the pane exists.
 */
public interface SlidingPaneHolder {
    /** The pane beside the story pages, or null when there is none. */
    View getPaneLayout();
}
