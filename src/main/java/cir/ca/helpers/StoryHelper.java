/*
 * Parses story JSON from an android.util.JsonReader into StoryLine models inside ActiveAndroid
 * database transactions. parseStoryLine reads one story. parseBriefResults reads a page of brief
 * stories from data.items, applies a filter rule to each, and takes the next-page cursor either
 * from a data.next string or from a top-level next object handled by parseNextCursor. A null
 * reader ends any open transaction and yields null.
 */
package cir.ca.helpers;

import android.util.JsonReader;
import android.util.JsonToken;

import cir.ca.models.StoryLine;
import cir.ca.utils.BriefResults;

import com.activeandroid.ActiveAndroid;

import java.io.IOException;
import java.util.ArrayList;

public class StoryHelper
{

    public StoryHelper()
    {
    }

    public static StoryLine parseStoryLine(JsonReader jsonreader)
        throws IOException
    {
        // A null reader ends any transaction that is still open and returns null without parsing.
        if (jsonreader == null)
        {
            if (ActiveAndroid.inTransaction())
            {
                ActiveAndroid.endTransaction();
            }
            return null;
        }
        StoryLine storyline;
        try
        {
            // setTransactionSuccessful is reached only if parse returns normally; if it throws
            // IOException, finally still ends the transaction without success, and the exception
            // goes on to the caller.
            ActiveAndroid.beginTransaction();
            storyline = new StoryLine();
            storyline.parse(jsonreader);
            ActiveAndroid.setTransactionSuccessful();
        }
        finally
        {
            ActiveAndroid.endTransaction();
        }
        return storyline;
    }

    /**
     * Reads an object with optional "done", "since" and "next" members; "since" is read and
     * discarded, and a JSON null for it or for "next" falls through to skipValue.
     */
    private static BriefResults parseNextCursor(JsonReader jsonreader, BriefResults briefresults)
        throws IOException
    {
        jsonreader.beginObject();
        boolean done = false;
        String next = null;
        while (jsonreader.hasNext()) 
        {
            String name = jsonreader.nextName();
            if (name.equals("done"))
            {
                done = jsonreader.nextBoolean();
            } else
            if (name.equals("since") && jsonreader.peek() != JsonToken.NULL)
            {
                jsonreader.nextString();
            } else
            if (name.equals("next") && jsonreader.peek() != JsonToken.NULL)
            {
                next = jsonreader.nextString();
                // "done" only suppresses "next" if it comes first: {"done":true,"next":"abc"}
                // gives null, but {"next":"abc","done":true} gives "abc".
                if (done)
                {
                    next = null;
                }
            } else
            {
                jsonreader.skipValue();
            }
        }
        jsonreader.endObject();
        // The cursor is stored in nextPage. A missing or JSON-null "next" sets it to null.
        briefresults.nextPage = next;
        return briefresults;
    }

    /**
     * Returns null only for a null reader; otherwise the result always has a storyLines list, even
     * when parsing stops early.
     */
    public static BriefResults parseBriefResults(JsonReader jsonreader)
        throws IOException
    {
        BriefResults briefresults = new BriefResults();
        ArrayList<StoryLine> storyLines = new ArrayList<StoryLine>();
        if (jsonreader == null)
        {
            if (ActiveAndroid.inTransaction())
            {
                ActiveAndroid.endTransaction();
            }
            briefresults = null;
        } else
        {
            try
            {
                // beginObject runs before the transaction begins, so a top-level value that is not
                // an object throws IllegalStateException with no transaction open.
                jsonreader.beginObject();
                ActiveAndroid.beginTransaction();
                while (jsonreader.hasNext()) 
                {
                    String name = jsonreader.nextName();
                    if (name.equals("data"))
                    {
                        jsonreader.beginObject();
                        while (jsonreader.hasNext()) 
                        {
                            String key = jsonreader.nextName();
                            if (key.equals("items"))
                            {
                                jsonreader.beginArray();
                                while (jsonreader.hasNext()) 
                                {
                                    jsonreader.beginObject();
                                    StoryLine storyline = new StoryLine();
                                    storyline.parseBrief(jsonreader);
                                    // Filtered stories are kept only when they are wires, and then shown unfiltered
                                    if (storyline.isFiltered == 1 && !storyline.isFollowed)
                                    {
                                        if (storyline.storyId.startsWith("w"))
                                        {
                                            storyline.isFiltered = 0;
                                            storyLines.add(storyline);
                                        }
                                    } else
                                    {
                                        storyLines.add(storyline);
                                    }
                                    jsonreader.endObject();
                                }
                                jsonreader.endArray();
                            } else
                            if (key.equals("badge_count"))
                            {
                                // Each count is consumed and discarded so that the reader stays
                                // aligned on the next name.
                                jsonreader.nextInt();
                            } else
                            if (key.equals("available_wire_count"))
                            {
                                jsonreader.nextInt();
                            } else
                            if (key.equals("available_update_count"))
                            {
                                jsonreader.nextInt();
                            } else
                            {
                                // Inside "data", "since" is skipped and "next" sets nextPage. A
                                // later top-level "next" object overwrites it, and the reverse is
                                // also true: the last one read wins.
                                if (!key.equals("since"))
                                {
                                    if (key.equals("next"))
                                    {
                                        // A JSON null here makes nextString throw
                                        // IllegalStateException, which ends parsing through the
                                        // catch below.
                                        briefresults.nextPage = jsonreader.nextString();
                                        continue;
                                    }
                                    if (key.equals("badge_count"))
                                    {
                                        jsonreader.nextInt();
                                        continue;
                                    }
                                }
                                jsonreader.skipValue();
                            }
                        }
                        jsonreader.endObject();
                    } else
                    if (name.equals("next"))
                    {
                        parseNextCursor(jsonreader, briefresults);
                    } else
                    {
                        jsonreader.skipValue();
                    }
                }
                jsonreader.endObject();
                // Reached only after the whole document is read; any earlier exit ends the
                // transaction without success, which rolls back its writes.
                ActiveAndroid.setTransactionSuccessful();
            }
            catch (IllegalStateException illegalstateexception)
            {
                illegalstateexception.printStackTrace();
            }
            finally
            {
                // The check is needed because the transaction begins only after the first
                // beginObject succeeds.
                if (ActiveAndroid.inTransaction())
                {
                    ActiveAndroid.endTransaction();
                }
            }
            briefresults.storyLines = storyLines;
        }
        return briefresults;
    }
}
