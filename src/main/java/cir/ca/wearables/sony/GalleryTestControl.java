/*
 * Shows one story, chosen by the intent's story_id extra, as a list of cards on the watch: a title
 * card, a deck card, then one card per entry flattened from the story's points. onResume loads the
 * story from the local database and starts LoadStoryTask to fetch it from the network. Whenever
 * either yields a story, displayStory flattens the points into things and sends the list count.
 * The host then asks for items by position through onRequestListItem. Image cards are first sent
 * with a placeholder, and an ImageTask later downloads the picture and resends the same position.
 */
package cir.ca.wearables.sony;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.JsonReader;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.models.BasePoint;
import cir.ca.models.Story;
import cir.ca.services.CircaIntentService;
import cir.ca.services.StoryFetcher;

import com.activeandroid.query.Select;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Utils;

public class GalleryTestControl extends ManagedControlExtension {

    /**
     * Intent extra under which onPause saves the last selected list position.
     */
    public static final String EXTRA_INITIAL_POSITION = "EXTRA_INITIAL_POSITION";
    /**
     * Position of the last selected card; displayStory resets it to 0 and onListItemSelected
     * updates it.
     */
    protected int mLastKnowPosition = 0;
    /**
     * Story being shown; set by onResume from the database and replaced by LoadStoryTask after a
     * successful fetch.
     */
    Story story;
    /**
     * Flattened entries from unrollPoints; a list position n of 2 or more shows things.get(n - 2).
     */
    ArrayList<Thing> things;
    Bundle[] mMenuItemsText = new Bundle[2];
    /**
     * Icon menu opened by the menu key; its ids 3 and 4 are the values onMenuItemSelected acts on.
     */
    Bundle[] mMenuItemsIcons = new Bundle[2];
    public GalleryTestControl(Context context, String hostAppPackageName, ControlManagerSmartWatch2 manager, Intent intent) {
        super(context, hostAppPackageName, manager, intent);
        initializeMenus();
    }

    /**
     * Flattens the current story and resets the watch list to its first card; both callers only
     * call it once story is non-null.
     */
    final void displayStory(){
        story.unroll();

        things = unrollPoints(story.points());

        showLayout(R.layout.layout_test_gallery, null);
        // The count adds two for the title and deck cards, so a story whose points flatten to 3
        // things gives a list of 5.
        sendListCount(R.id.gallery, things.size() + 2);
        mLastKnowPosition = 0;
        sendListPosition(R.id.gallery, 0);
    }
    /**
     * Builds both menus as bundles keyed by menuItemId plus either menuItemText or menuItemIcon,
     * the icon being a resource URI.
     */
    private void initializeMenus() {
        mMenuItemsText[0] = new Bundle();
        mMenuItemsText[0].putInt("menuItemId", 0);
        mMenuItemsText[0].putString("menuItemText", "In App");

        mMenuItemsText[1] = new Bundle();
        mMenuItemsText[1].putInt("menuItemId", 1);
        mMenuItemsText[1].putString("menuItemText", "Follow");


        mMenuItemsIcons[0] = new Bundle();
        mMenuItemsIcons[0].putInt("menuItemId", 3);
        mMenuItemsIcons[0].putString("menuItemIcon", Utils.getResourceUri(mContext, R.drawable.actions_view_in_phone));

        mMenuItemsIcons[1] = new Bundle();
        mMenuItemsIcons[1].putInt("menuItemId", 4);
        mMenuItemsIcons[1].putString("menuItemIcon", Utils.getResourceUri(mContext, R.drawable.notification_follow));
    }

    /**
     * Builds the list item for one position. Position 0 is the title card (headline and hero
     * image), position 1 shows the deck as body text, and later positions map to
     * things.get(position - 2), e.g. position 5 shows things[3]. A null bitmap sends a placeholder
     * and starts an ImageTask, which calls back with the downloaded bitmap so the same position is
     * rebuilt with real image bytes.
     */
    protected ControlListItem createControlListItem(int position, Bitmap bitmap) {
        ControlListItem listItem = null;
        if (position == 0){
            listItem = new ControlListItem();

            listItem.layoutReference = R.id.gallery;
            listItem.dataXmlLayout = R.layout.item_gallery_titlecard;
            // Id and position both equal the list position; onListItemSelected reads
            // listItemPosition back from here.
            listItem.listItemId = position;
            listItem.listItemPosition = position;

            // Title text view
            Bundle textBundle = new Bundle();
            textBundle.putInt("layout_reference", R.id.title);
            textBundle.putString("text_from extension", story.headline);

            // Image view
            Bundle imageBundle = new Bundle();
            // A bitmap is only passed when ImageTask returns; it goes out as PNG bytes under data
            // instead of a data_uri.
            if (bitmap != null){
                ByteArrayOutputStream outStream = new ByteArrayOutputStream(256);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                byte[] b = outStream.toByteArray();
                imageBundle.putInt("layout_reference", R.id.img);
                imageBundle.putByteArray("data", b);
            }else{
                imageBundle.putInt("layout_reference", R.id.img);
                imageBundle.putString("data_uri", Utils.getResourceUri(mContext,R.drawable.watch_placeholder));

                // The title card's download uses type title, which ImageTask sizes to 220 by 120.
                new ImageTask(this).execute(story.heroimage, position + "", "title");
            }

            listItem.layoutData = new Bundle[2];
            listItem.layoutData[0] = textBundle;
            listItem.layoutData[1] = imageBundle;

        }else if (position == 1){
            listItem = new ControlListItem();

            listItem.layoutReference = R.id.gallery;
            listItem.dataXmlLayout = R.layout.item_gallery_point;
            listItem.listItemId = position;
            listItem.listItemPosition = position;

            // Title text view
            Bundle textBundle = new Bundle();
            textBundle.putInt("layout_reference", R.id.title);
            // The deck card leaves the title empty and puts the deck in the body.
            textBundle.putString("text_from extension", "");

            // Body text view
            String subTitle = story.deck;
            Bundle bodyBundle = new Bundle();
            bodyBundle.putInt("layout_reference", R.id.body);
            bodyBundle.putString("text_from extension", subTitle);

            listItem.layoutData = new Bundle[2];
            listItem.layoutData[0] = textBundle;
            listItem.layoutData[1] = bodyBundle;

        }else {
            Thing thing = things.get(position - 2);
            // Image and event entries use the image layout; every other type, including sub
            // captions, uses the quote layout with a title and body.
            if (thing.type.equals("image") || thing.type.equals("event")) {
                listItem = new ControlListItem();

                listItem.layoutReference = R.id.gallery;
                listItem.dataXmlLayout = R.layout.item_gallery_image;
                listItem.listItemId = position;
                listItem.listItemPosition = position;

                // Image view
                Bundle imageBundle = new Bundle();
                if (bitmap != null) {
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream(256);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);

                    byte[] b = outStream.toByteArray();
                    imageBundle.putInt("layout_reference", R.id.img);
                    imageBundle.putByteArray("data", b);
                } else {
                    imageBundle.putInt("layout_reference", R.id.img);
                    imageBundle.putString("data_uri", Utils.getResourceUri(mContext, R.drawable.watch_placeholder));


                    // The position travels as a string so ImageTask can rebuild this same card
                    // when the download ends.
                    if (thing.type.equals("image")){
                        new ImageTask(this).execute(thing.image, position + "", thing.type);
                    }else if (thing.type.equals("event")){
                        new ImageTask(this).execute(thing.image, position + "", thing.type);
                    }else{
                        new ImageTask(this).execute(story.heroimage, position + "", thing.type);
                    }

                }

                listItem.layoutData = new Bundle[2];
                listItem.layoutData[1] = imageBundle;

            } else {
                listItem = new ControlListItem();

                listItem.layoutReference = R.id.gallery;
                listItem.dataXmlLayout = R.layout.item_gallery_quote;
                listItem.listItemId = position;
                listItem.listItemPosition = position;

                // Quotes show the attribution as title after a dash and the text wrapped in double
                // quotes, e.g. a title of -Author, Alias.
                if (thing.type.equals("quote")) {
                    // Attribution text view
                    Bundle textBundle = new Bundle();
                    textBundle.putInt("layout_reference", R.id.title);
                    textBundle.putString("text_from extension", "-" + thing.attribution);

                    // Body text view
                    Bundle bodyBundle = new Bundle();
                    bodyBundle.putInt("layout_reference", R.id.body);
                    bodyBundle.putString("text_from extension", "\"" + thing.text + "\"");

                    listItem.layoutData = new Bundle[2];
                    listItem.layoutData[0] = textBundle;
                    listItem.layoutData[1] = bodyBundle;
                }else{
                    // Title text view
                    Bundle textBundle = new Bundle();
                    textBundle.putInt("layout_reference", R.id.title);
                    textBundle.putString("text_from extension", "");

                    // Body text view
                    String quoteText = "";
                    // Null or empty text is sent as an empty string.
                    if (!TextUtils.isEmpty(thing.text)) {
                        quoteText = thing.text;
                    }
                    Bundle bodyBundle = new Bundle();
                    bodyBundle.putInt("layout_reference", R.id.body);
                    bodyBundle.putString("text_from extension", quoteText);

                    listItem.layoutData = new Bundle[2];
                    listItem.layoutData[0] = textBundle;
                    listItem.layoutData[1] = bodyBundle;
                }

            }
        }
        return listItem;
    }
    
    /**
     * ControlManagerSmartWatch2.onKey already turns a back release into onBack, so only a menu key
     * release does anything here: it opens the icon menu.
     */
    @Override
    public void onKey(int action, int keyCode, long timeStamp) {
        // Action 1 is a key release; key code 7 is back, 8 is menu
        if (action == 1 &&
                keyCode == 7) {
            // Back is handled by the control manager
        } else if (action == 1 &&
                keyCode == 8)
            showMenu(mMenuItemsIcons);
    }

    @Override
    public void onListItemClick(ControlListItem clickedItem, int clickType, int layoutReference) {
        // Clicks on gallery items are ignored
    }

    @Override
    public void onListItemSelected(ControlListItem selectedItem) {
        super.onListItemSelected(selectedItem);
        // Every item built here sets listItemPosition to its list position, so this keeps the
        // position last selected.
        mLastKnowPosition = selectedItem.listItemPosition;
    }

    /**
     * Matches the icon menu ids: 3 opens the phone app on this story, 4 asks CircaIntentService to
     * follow it. Any other id does nothing here.
     */
    @Override
    public void onMenuItemSelected(int menuType) {
        if (menuType == 3){
            Intent i = new Intent(mContext, MainActivity.class);
            i.putExtra("story_id", story.storyId);
            // NEW_TASK lets startActivity run from a context that is not an activity; CLEAR_TOP
            // closes any activities above an existing MainActivity in its task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(i);

        }else if (menuType == 4){
            Intent serviceIntent = new Intent(mContext, CircaIntentService.class);
            serviceIntent.putExtra("id", story.storyId);
            serviceIntent.putExtra("action", "follow");
            mContext.startService(serviceIntent);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Remember what the user looked when pausing
        getIntent().putExtra(EXTRA_INITIAL_POSITION, mLastKnowPosition);
    }

    @Override
    public void onRequestListItem(int layoutReference, int position) {
        // -1 marks an invalid reference or position, so nothing is built.
        if (layoutReference == -1 || position == -1) {
            return;
        }

        if (layoutReference == R.id.gallery) {
            // With a null bitmap, image cards go out with the placeholder and start their
            // download.
            ControlListItem item = createControlListItem(position, null);
            if (item != null) {
                sendListItem(item);
            }
        }
    }

    @Override
    public void onResume() {
        // The story to show comes from the story_id extra of the intent that started this control.
        String storyId = getIntent().getStringExtra("story_id");
        story = new Select().from(Story.class).where("story_id = ?", storyId).executeSingle();

        // With no cached story, an empty gallery is shown until LoadStoryTask finds one. With a
        // cached story, the fetch still runs and the cached copy is shown at once.
        if (story == null){
            showLayout(R.layout.layout_test_gallery, null);
            new LoadStoryTask(this).execute(storyId);
        }else{
            new LoadStoryTask(this).execute(storyId);
            displayStory();
        }

    }

    /**
     * Converts HTML to plain text, dropping tags and decoding entities.
     */
    public String strip(String str) {
        return Html.fromHtml(str).toString();
    }

    /**
     * Flattens the story's unrolled points into one Thing per point, adding a sub Thing right
     * after any image, event or quote point with a non-empty caption. E.g. an image with a
     * caption, a quote without one, and a point of another type give four things: image, sub,
     * quote, other.
     */
    public ArrayList<Thing> unrollPoints(List<BasePoint> points){


        ArrayList<Thing> entries = new ArrayList<Thing>();

        for (BasePoint bp : story.unrolledPoints) {

            Thing thing = new Thing();
            entries.add(thing);
            thing.type = bp.type;

            if (bp.type.equals("image") || bp.type.equals("event")){
                thing.image = bp.dataImage;

                if (!TextUtils.isEmpty(bp.dataCaption)){
                    Thing subThing = new Thing();
                    entries.add(subThing);
                    subThing.type = "sub";
                    subThing.text = strip(bp.dataCaption);
                }
            }else if (bp.type.equals("quote")){
                    thing.text = bp.dataQuote;
                    thing.attribution = bp.dataAuthor + ", " + bp.dataAlias;

                    if (!TextUtils.isEmpty(bp.dataCaption)){
                        Thing subThing = new Thing();
                        entries.add(subThing);
                        subThing.type = "sub";
                        subThing.text = strip(bp.dataCaption);
                    }
            }else{

                // Other types get no separate caption Thing; their stripped caption becomes the
                // text.
                thing.text = strip(bp.dataCaption);
            }
        }
        return entries;
    }

    /**
     * Downloads one card's picture off the main thread and resends that card. Params are the image
     * id, the list position as a string, and the entry type.
     */
    static class ImageTask extends AsyncTask<String, Void, Bitmap> {
        final GalleryTestControl control;
        /**
         * Set in doInBackground and read in onPostExecute, which runs after it, so the position
         * reaches the UI thread.
         */
        int position = 0;

        ImageTask(GalleryTestControl galleryControl){
            super();
            control = galleryControl;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            String imageId = params[0];
            String type = params[2];
            position = Integer.parseInt(params[1]);

            try{

                // Type picks the image source and target size: title cards 220 by 120, image and
                // event cards 220 by 174. Any other type returns null and nothing is resent.
                if (type.equals("title")){
                    String url = "http://titles.medium.cdn.example/" + imageId + ".jpg";
                    // Picasso's get() blocks until the image is loaded, so it must stay in
                    // doInBackground.
                    bitmap = Picasso.with(control.mContext)
                            .load(url)
                            .skipMemoryCache()
                            .resize(220,120)
                            .noFade()
                            .get();
                }else if (type.equals("image")){
                    String url = "http://points.mobile.cdn.example/" + imageId + ".jpg";
                    bitmap = Picasso.with(control.mContext)
                            .load(url)
                            .skipMemoryCache()
                            .resize(220,174)
                            .noFade()
                            .get();
                }else if (type.equals("event")){
                    String url = "http://maps.android.cdn.example/" + imageId + ".jpg";
                    bitmap = Picasso.with(control.mContext)
                            .load(url)
                            .skipMemoryCache()
                            .resize(220,174)
                            .noFade()
                            .get();
                }

            } catch (IOException e) {
                // A failed download leaves bitmap null, so no item is resent and the placeholder
                // stays.
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            if (bitmap != null){
                ControlListItem item = control.createControlListItem(position, bitmap);

                if (item != null) {
                    control.sendListItem(item);
                    // The pixels were already copied into PNG bytes inside the sent item, so the
                    // bitmap can be freed.
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Fetches the story in the background and, on success, reloads it from the database and
     * redisplays it.
     */
    static class LoadStoryTask extends AsyncTask<String, Void, String> {
        String storyId;
        final GalleryTestControl control;

        LoadStoryTask(GalleryTestControl c){
            super();
            control = c;
        }

        @Override
        protected String doInBackground(String... params) {
            storyId = params[0];

            StoryFetcher fetcher = new StoryFetcher(control.mContext);
                    JsonReader reader = null;
                    try {
                        // An empty checksum is sent when no story is cached; otherwise the cached
                        // story's checksum goes with the request.
                        String checksum = "";
                        if (control.story != null){
                            checksum = control.story.checksum;
                        }

                        reader = fetcher.fetchStory(storyId, checksum);

                        Story rollStory = null;
                        // Walks the response object, descending only into data and then its
                        // stories array. Every other value is skipped so the reader stays aligned.
                        // Each array element goes through Utils.parseStory, and only the last
                        // parsed one is kept.
                        reader.beginObject();
                        while (reader.hasNext()) {
                            String key = reader.nextName();
                            if (key.equals("data")) {

                                reader.beginObject();
                                while (reader.hasNext()) {
                                    String dataKey = reader.nextName();
                                    if (dataKey.equals("stories")) {
                                        reader.beginArray();

                                        while (reader.hasNext()) {
                                            rollStory = Utils.parseStory(reader);
                                        }
                                        reader.endArray();
                                    } else {
                                        reader.skipValue();
                                    }
                                }
                                reader.endObject();
                            } else {
                                reader.skipValue();
                            }
                        }
                        reader.endObject();

                        // Any parsed story gives a non-null result, which makes onPostExecute
                        // re-query the database; no story or any exception gives null.
                        if (rollStory != null){
                            rollStory.toString();

                            return "same";
                        }



                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The reader is closed on every path, including after a parse error.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Null leaves the current display as it is; otherwise the story is read again from the
            // database by id and shown only if found.
            if (s != null){
                control.story = new Select().from(Story.class).where("story_id = ?", storyId).executeSingle();
                if (control.story != null){
                    control.displayStory();
                }
            }

        }
    }

}
