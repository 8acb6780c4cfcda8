// Stand-in for a renamed helper the watch's story pages call (its source is not in the tree): a
// resource address the watch host can read, and the story parser, written from its caller
// (GalleryTestControl.LoadStoryTask). It reads one story of a story/fetch answer and keeps it,
// with its points, in place of the stored copy.
package unnamed;

import android.content.Context;
import android.util.JsonReader;
import android.util.JsonToken;

import cir.ca.models.BasePoint;
import cir.ca.models.Story;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.sonyericsson.extras.liveware.extension.util.ExtensionHelper;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Utils {

    private Utils() {
    }

    public static String getResourceUri(Context context, int resourceId) {
        return ExtensionHelper.getResourceUri(context, resourceId);
    }

    public static Story parseStory(JsonReader reader) throws IOException {
        JSONObject json = (JSONObject) read(reader);
        ActiveAndroid.beginTransaction();
        try {
            String storyId = json.getString("_id");
            Story stored = new Select().from(Story.class).where("story_id = ?", storyId).executeSingle();
            if (stored != null) {
                stored.delete();
            }
            Story story = new Story();
            story.storyId = storyId;
            story.parse(json);
            story.save();
            JSONArray points = json.optJSONArray("points");
            for (int i = 0; points != null && i < points.length(); i++) {
                BasePoint point = new BasePoint().parse(points.getJSONObject(i));
                point.story = story;
                point.save();
            }
            ActiveAndroid.setTransactionSuccessful();
            return story;
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    private static Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        try {
            if (token == JsonToken.BEGIN_OBJECT) {
                JSONObject object = new JSONObject();
                reader.beginObject();
                while (reader.hasNext()) {
                    object.put(reader.nextName(), read(reader));
                }
                reader.endObject();
                return object;
            }
            if (token == JsonToken.BEGIN_ARRAY) {
                JSONArray array = new JSONArray();
                reader.beginArray();
                while (reader.hasNext()) {
                    array.put(read(reader));
                }
                reader.endArray();
                return array;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (token == JsonToken.BOOLEAN) {
            return reader.nextBoolean();
        }
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return JSONObject.NULL;
        }
        if (token == JsonToken.NUMBER) {
            String number = reader.nextString();
            try {
                return Long.valueOf(number);
            } catch (NumberFormatException e) {
                return Double.valueOf(number);
            }
        }
        return reader.nextString();
    }
}
