/*
 * Carries lists of NewsBriefFragment StoryAdapter objects; the constructors store the list
 * references, so later changes to a list show through the event.
 */
package cir.ca.events;

import cir.ca.fragments.NewsBriefFragment.StoryAdapter;

import java.util.ArrayList;

public class LoadBriefs {

    public ArrayList<StoryAdapter> adapters;
    public ArrayList<StoryAdapter> readAdapters;
    public boolean updates = false;

    /**
     * Leaves readAdapters null and updates false, so readers must handle a missing read list.
     */
    public LoadBriefs(final ArrayList<StoryAdapter> adapters) {
        this.adapters = adapters;
    }

    /**
     * Leaves updates at its false default.
     */
    public LoadBriefs(final ArrayList<StoryAdapter> adapters, final ArrayList<StoryAdapter> readAdapters) {
        this.adapters = adapters;
        this.readAdapters = readAdapters;
    }

    public LoadBriefs(final ArrayList<StoryAdapter> adapters, final ArrayList<StoryAdapter> readAdapters, final boolean updates) {
        this.adapters = adapters;
        this.readAdapters = readAdapters;
        this.updates = updates;
    }

}
