/*
 * Drives a smartwatch list screen of news stories read from the local database. When a marquee
 * exists for section "all" it fills row 0, and up to 25 newest stories follow. The host asks for
 * rows through onRequestListItem, and each row is first sent with a placeholder thumbnail while
 * ImageTask downloads the image and resends the same row with the picture. Taps start
 * GalleryTestControl for the chosen story, and the menu opens the phone app. onPause and
 * displayNewsList carry the scroll position through the control's intent, and EventBus delivers
 * refresh and open-story events between onStart and onStop.
 */
package cir.ca.wearables.sony;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.events.OpenInWatchEvent;
import cir.ca.events.UpdateWearableEvent;
import cir.ca.models.Marquee;
import cir.ca.models.Sturb;
import cir.ca.services.CircaMegaArchivingIntentService;

import com.activeandroid.query.Select;
import com.sonyericsson.extras.liveware.extension.util.ExtensionHelper;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Row building, click handling and ImageTask all index into the same stories and mMarquee fields,
 * so those fields must stay in step with the row count last sent to the host.
 */
public class ListControlExtension extends ManagedControlExtension {

    private String[] mListContent = {"List Item 1",
            "List Item 2",
            "List Item 3",
            "List Item 4",
            "List Item 5",
            "List Item 6",
            "List Item 7",
            "List Item 8",
            "List Item 9",
            "List Item 10"};

    /**
     * Stories for section "all", newest download first. A row maps to stories.get(row - 1) when
     * mMarquee is set and to stories.get(row) otherwise.
     */
    List<Sturb> stories;
    Context mContext;
    /**
     * Null when section "all" has no marquee; when it is present, every story row shifts down by
     * one.
     */
    Marquee mMarquee;

    /**
     * Last row the user selected; onPause writes it into the intent so the next displayNewsList
     * scrolls back to it.
     */
    protected int mLastKnowPosition = 0;

    /**
     * Filled by initializeMenus on each resume; the id stored there (3) is the one
     * onMenuItemSelected checks.
     */
    Bundle[] mMenuItemsIcons = new Bundle[2];

    /**
     * Create sample extension control
     *
     * @param context      The context.
     * @param hostAppPackageName Package name of host application.
     */
    public ListControlExtension(final Context context, final String hostAppPackageName, ControlManagerSmartWatch2 mControlManager,
                                Intent intent) {
        super(context, hostAppPackageName, mControlManager, intent);
        mContext = context;
    }

    /**
     * Shows the list layout and reloads stories and marquee. It then tells the host how many rows
     * exist and where to scroll, and finally consumes any pending request to open a single story.
     */
    private void displayNewsList() {
        showLayout(R.layout.layout_test_list, null);
        // Up to 25 rows, newest download first; this list backs every row callback until the next
        // reload.
        stories = new Select()
                .from(Sturb.class)
                .where("section = ?", "all")
                .orderBy("downloaded DESC")
                .limit(25).execute();
        mMarquee = new Select()
                .from(Marquee.class)
                .where("section = ?", "all")
                .executeSingle();

        // Example: a marquee plus 25 stories gives 26 rows, with the marquee at row 0; with no
        // marquee the count is just 25.
        int rowCount = ((mMarquee != null)? 1 : 0) + stories.size();
        sendListCount(R.id.listView, rowCount);
        // Restores the position that onPause stored in this same intent, defaulting to the top.
        mLastKnowPosition = getIntent().getIntExtra("EXTRA_INITIAL_POSITION", 0);
        sendListPosition(R.id.listView, mLastKnowPosition);

        // SampleExtensionService posts this sticky event when the user picks action_2 on a
        // notification. Removing it before starting the gallery means the story opens once and not
        // on every later display.
        OpenInWatchEvent event = EventBus.getDefault().getStickyEvent(OpenInWatchEvent.class);
        if(event != null) {
            EventBus.getDefault().removeStickyEvent(event);
            Intent intent = new Intent(mContext, GalleryTestControl.class);
            intent.putExtra("EXTRA_INITIAL_POSITION", 0);
            intent.putExtra("story_id", event.storyId);
            mControlManager.startControl(intent);
        }
    }

    private void initializeMenus(){
        mMenuItemsIcons[0] = new Bundle();
        // Menu item id
        mMenuItemsIcons[0].putInt("menuItemId", 3);
        // Menu icon
        mMenuItemsIcons[0].putString("menuItemIcon", ExtensionHelper.getResourceUri(mContext, R.drawable.actions_view_in_phone));
    }

    /**
     * Starts the phone app's main activity; CLEAR_TOP brings an existing MainActivity forward
     * instead of stacking another one.
     */
    private void launchApp(){
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Latches after the first accepted UpdateWearableEvent, so this instance refreshes the list
     * from events at most once.
     */
    boolean updateOnce = false;

    /**
     * Builds the row bundle for position pos. With bitmap null it uses the placeholder drawable
     * and starts an ImageTask, which calls back here with the downloaded image. A requested row is
     * therefore normally sent twice: placeholder first, then the picture.
     */
    protected ControlListItem createControlListItem(int pos, Bitmap bitmap) {
        ControlListItem cli;
        // Row 0 is the marquee only when one exists; otherwise row 0 falls through to the first
        // story.
        if(pos == 0 && mMarquee != null){
            cli = new ControlListItem();
            cli.layoutReference = R.id.listView;
            cli.dataXmlLayout = R.layout.item_list;
            cli.listItemPosition = pos;
            cli.listItemId = pos;

            // Only a placeholder call starts a download; the follow-up call from ImageTask passes
            // a bitmap, which keeps the request from looping.
            if(bitmap == null) {
                ImageTask mTask = new ImageTask();
                mTask.execute(mMarquee.image, pos+"");
            }
            // Get data
            Bundle thumbnail = new Bundle();
            // Set the thumbnail layout object reference
            if(bitmap == null){
                thumbnail.putInt("layout_reference", R.id.thumbnail);
                String data_uri = ExtensionHelper.getResourceUri(mContext, R.drawable.watch_placeholder);
                thumbnail.putString("data_uri", data_uri);
            }
            else {
                // The bitmap goes to the watch as PNG bytes; if compression throws, the row falls
                // back to the placeholder instead of failing.
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    thumbnail.putInt("layout_reference", R.id.thumbnail);
                    thumbnail.putByteArray("data", bitmapdata);
                } catch (Exception e) {
                    thumbnail.putInt("layout_reference", R.id.thumbnail);
                    String data_uri = ExtensionHelper.getResourceUri(mContext, R.drawable.watch_placeholder);
                    thumbnail.putString("data_uri", data_uri);
                }
            }

            Bundle subTextBundle = new Bundle();
            // Set the layout object reference
            subTextBundle.putInt("layout_reference", R.id.title);
            subTextBundle.putString("text_from extension",  mMarquee.headline);

            cli.layoutData = new Bundle[3];
            cli.layoutData[0] = thumbnail;
            cli.layoutData[1] = subTextBundle;
        }
        else {
            // Example: with a marquee, row 3 shows stories.get(2); without one, row 3 shows
            // stories.get(3).
            Sturb currentStory = stories.get((mMarquee != null? pos - 1 : pos));

            cli = new ControlListItem();
            cli.layoutReference = R.id.listView;
            cli.dataXmlLayout = R.layout.item_list;
            cli.listItemPosition = pos;
            cli.listItemId = pos;

            if(bitmap == null){
                ImageTask mTask = new ImageTask();
                mTask.execute(currentStory.thumb, pos+"");
            }
            // Get data
            Bundle thumbnail = new Bundle();
            // Set the thumbnail layout object reference
            if(bitmap == null){
                thumbnail.putInt("layout_reference", R.id.thumbnail);
                String data_uri = ExtensionHelper.getResourceUri(mContext, R.drawable.watch_placeholder);
                thumbnail.putString("data_uri", data_uri);
            }
            else {
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(256);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    thumbnail.putInt("layout_reference", R.id.thumbnail);
                    thumbnail.putByteArray("data", bitmapdata);
                } catch (Exception e) {
                    thumbnail.putInt("layout_reference", R.id.thumbnail);
                    String data_uri = ExtensionHelper.getResourceUri(mContext, R.drawable.watch_placeholder);
                    thumbnail.putString("data_uri", data_uri);
                }
            }

            Bundle subTextBundle = new Bundle();
            // Set the layout object reference
            subTextBundle.putInt("layout_reference", R.id.title);
            subTextBundle.putString("text_from extension", currentStory.headline);

            cli.layoutData = new Bundle[3];
            cli.layoutData[0] = thumbnail;
            cli.layoutData[1] = subTextBundle;
        }
        return cli;
    }

    /**
     * Runs on the main thread while registered with EventBus. Only section "all" counts. If the
     * newest stored story matches the one shown first, nothing changes and the latch stays open
     * for a later event.
     */
    public void onEventMainThread(UpdateWearableEvent event) {
        if(!updateOnce) {
            if (event.section.equals("all")) {
                  // check if any change in stories
                if(stories.size() > 0) {
                    // Uses the same filter, order and limit as displayNewsList, so element 0 of
                    // each list can be compared directly.
                    List<Sturb> latest = new Select()
                            .from(Sturb.class)
                            .where("section = ?", "all")
                            .orderBy("downloaded DESC")
                            .limit(25).execute();

                    Sturb shownStory = stories.get(0);
                    Sturb latestStory = latest.get(0);

                    if (shownStory.story_id.equals(latestStory.story_id))
                        return;
                }

                // An empty shown list skips the comparison and refreshes straight away.
                updateOnce = true;
                displayNewsList();
            }
        }
    }

    /**
     * Key 8 shows the menu built by initializeMenus; the user's choice then arrives in
     * onMenuItemSelected.
     */
    @Override
    public void onKey(final int action, final int keyCode, final long timeStamp) {
        // Key code 7 is ignored, key code 8 opens the menu
        if (action == 1 && keyCode == 7) {

        } else if (action == 1 && keyCode == 8) {
            showMenu(mMenuItemsIcons);

        }
    }

    /**
     * Only clickType 0 opens a story. The row position picks the story id with the same marquee
     * offset used when the row was built, and it is also passed as the gallery's starting
     * position.
     */
    @Override
    public void onListItemClick(ControlListItem listItem, int clickType,
                                int itemLayoutReference) {
        if (clickType == 0) {
            int position = listItem.listItemPosition;
            String story_id = "";
            if(position == 0 && mMarquee != null){
                story_id = mMarquee.story_id;
            }
            else {
                // Example: with a marquee, tapping row 1 opens stories.get(0).
                if(mMarquee != null)
                    story_id = stories.get(listItem.listItemPosition -1).story_id;
                else
                    story_id = stories.get(listItem.listItemPosition).story_id;
            }

            Intent intent = new Intent(mContext, GalleryTestControl.class);
            intent.putExtra("EXTRA_INITIAL_POSITION", listItem.listItemPosition);
            intent.putExtra("story_id", story_id);
            mControlManager.startControl(intent);

        }
    }

    @Override
    public void onListItemSelected(ControlListItem listItem) {
        super.onListItemSelected(listItem);
        mLastKnowPosition = listItem.listItemPosition;
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {
        if(menuItemId == 3){
            launchApp();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Writes the position back into the control's own intent; displayNewsList reads the same
        // extra, so a later resume scrolls to where the user left off.
        getIntent().putExtra("EXTRA_INITIAL_POSITION", mLastKnowPosition);
    }

    /**
     * Host callback for a row it needs to draw; a -1 in either argument, or any list other than
     * listView, is ignored.
     */
    @Override
    public void onRequestListItem(int layoutReference, int position) {
        if (layoutReference != -1 && position != -1) {
            if (layoutReference == R.id.listView) {
                // This is always the placeholder version; the thumbnail arrives later through
                // ImageTask.
                ControlListItem item = createControlListItem(position, null);
                if (item != null) {
                    sendListItem(item);
                }
            }
        }
    }

    /**
     * Each resume rebuilds the menu and reloads the list. When no stories exist for section "all",
     * a signup layout is shown and the phone app is opened instead.
     */
    @Override
    public void onResume() {
        initializeMenus();

        // Used only to test for emptiness; displayNewsList replaces it with its own 25-row query.
        stories = new Select().from(Sturb.class).where("section = ?", "all").orderBy("downloaded DESC").limit(20).execute();
        if(stories.size() == 0){
            showLayout(R.layout.item_gallery_signup, null);
            launchApp();
        }
        else
            displayNewsList();


    }

    /**
     * Starts CircaMegaArchivingIntentService with no extras and subscribes to EventBus. onStop
     * unsubscribes, so UpdateWearableEvent reaches this control only while it is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        Intent blankIntent = new Intent(mContext, CircaMegaArchivingIntentService.class);
        mContext.startService(blankIntent);

        // Listen for wearable update events
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    class ListTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String result = "";
            return result;
        }

    }

    /**
     * Downloads one row's thumbnail off the main thread and resends that row. It takes the image
     * key and the row index as a string, for example execute(thumb, "4") for row 4.
     */
    class ImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Parsed in doInBackground and read later in onPostExecute, so each task instance serves
         * exactly one row.
         */
        int position = 0;

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            position = Integer.parseInt(params[1]);

            String image_url = "http://thumbnails.example/" + params[0] + ".jpg";

            // Fetched synchronously at 80 by 80, which is allowed because this runs on the
            // background thread; any failure is printed and yields null.
            try{
                bitmap = Picasso.with(mContext)
                        .load(image_url)
                        .resize(80, 80)
                        .skipMemoryCache()
                        .noFade()
                        .get();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * A null result leaves the placeholder in place, and no retry is made.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Send the list item again with the loaded thumbnail
            if(bitmap != null) {
                ControlListItem item = createControlListItem(position, bitmap);
                if (item != null) {
                    sendListItem(item);
                    // The sent row already holds PNG bytes produced from the bitmap, so the bitmap
                    // itself is no longer needed.
                    bitmap.recycle();
                }

            }
        }
    }
}
