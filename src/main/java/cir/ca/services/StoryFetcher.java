/*
 * Thin wrapper that keeps a Context and hands each story fetch to CircaRestClient.
 */
package cir.ca.services;

import android.content.Context;
import android.util.JsonReader;

/**
 * Fetches one full story from the server.
 */
public class StoryFetcher {

    private final Context context;

    public StoryFetcher(Context context) {
        this.context = context;
    }

    /**
     * The server's answer to story/fetch for the story; with the checksum of the stored copy, an
     * unchanged story is left out of the answer. An empty checksum asks for the story in full.
     */
    public JsonReader fetchStory(String storyId, String checksum) {
        // No client is kept between calls; each fetch builds a new one with the stored context.
        return new CircaRestClient(context).fetchStories(storyId, checksum);
    }
}
