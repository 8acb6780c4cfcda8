/*
 * Shows tooltip popups anchored to views through one shared builder instance, and tracks how often
 * tips have been seen. Callers start with with(context), which stores the context, inflater,
 * density and screen width on the singleton. They then chain setters such as text, tip, label or
 * onDismiss, and finish with on(anchor), which shows the popup and returns its hashCode as a tag.
 * Each popup shown by on is kept in the tags map, so the static dismiss, fade and dismissAll
 * methods can reach it later. View counts are stored in KeyValue as decimal strings, raised by
 * tipped and read by showLiveTips and showNormalTips.
 */
package cir.ca.views;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.models.KeyValue;

public class Tim {
    public static boolean liveShowing = false;
    public static String LIVE_SHARE;
    public static String LIVE_FOLLOW;
    public static String NORMAL_CITATIONS;
    public static String NORMAL_SHARE;
    public static String NORMAL_FOLLOW;
    public static int LIVE_TIMES_NEEDED = 1;
    public static int NORMAL_TIMES_NEEDED = 3;
    /**
     * Popups shown by on, keyed by the window's hashCode. Entries stay until clear, dismissAll or
     * dismissBackButtonKill empties the map, because dismiss(tag) leaves them in place.
     */
    SparseArray<PopupWindow> tags = new SparseArray<>();
    private static Tim mInstance;
    private Context mContext;
    private LayoutInflater mInflater;
    private float density;
    private int dialogWidth = 600;
    private int icon = R.drawable.balloon;
    /**
     * Starts true so the first popup fades in. on resets it to false, so later popups fade only
     * after fade() is called again.
     */
    private boolean mFade = true;
    private int mAlign = CENTER;
    private Dismiss mDismiss;
    private int screenWidth;
    private int mStyle;
    private int tip = -1;
    private String mText;
    private String mLabel = "OK";
    private boolean mPlaceholder = false;
    private static final int CENTER = 0;
    private static final int TOP = 1;
    private static final int BOTTOM = 2;
    public interface Dismiss {
        void onDismiss();
    }
    /**
     * Must run before on and before the static tag methods, which read mInstance directly. It
     * returns the shared instance, so settings from an earlier chain such as text, icon, tip,
     * label and placeholder carry over unless set again.
     */
    public static Tim with(Context context){
        Tim instance = instance();
        instance.mContext = context;
        instance.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        instance.density = metrics.density;
        instance.screenWidth = metrics.widthPixels;
        return instance;
    }
    /**
     * Hides the popup but keeps its entry in tags. An unknown tag does nothing.
     */
    public static void dismiss(int tag){
        PopupWindow win = mInstance.tags.get(tag);
        if (win != null){
            win.dismiss();
        }
    }
    /**
     * Dims the popup to 30% opacity without dismissing it. fadeIn restores full opacity.
     */
    public static void fadeOut(int tag){
        PopupWindow win = mInstance.tags.get(tag);
        if (win != null){
            win.getContentView().animate().alpha(0.3f).start();
        }
    }
    public static void fadeIn(int tag){
        PopupWindow win = mInstance.tags.get(tag);
        if (win != null){
            win.getContentView().animate().alpha(1.0f).start();
        }
    }
    /**
     * Dismisses only the popups still showing and reports whether there were any, so a back-press
     * handler can consume the event only when a tip was closed. The map is emptied either way.
     */
    public static boolean dismissBackButtonKill(){
        boolean didShow = false;
        liveShowing = false;
        Tim mgr = instance();
        if (mgr != null){
            int size = mgr.tags.size();
            if (size != 0){
                for(int i = 0; i< size; i++){
                    int key = mgr.tags.keyAt(i);
                    PopupWindow win = mgr.tags.get(key);
                    if (win.isShowing()){
                        win.dismiss();
                        didShow = true;
                    }
                }
                mInstance.tags.clear();
            }
        }
        return didShow;
    }
    /**
     * Listeners are removed before each dismiss so that no onDismiss callback runs during a bulk
     * close.
     */
    public static void dismissAll(){
        liveShowing = false;
        Tim mgr = instance();
        if (mgr != null){
            int size = mgr.tags.size();
            if (size != 0){
                for(int i = 0; i< size; i++){
                    int key = mgr.tags.keyAt(i);
                    PopupWindow win = mgr.tags.get(key);
                    win.setOnDismissListener(null);
                    win.dismiss();
                }
                mInstance.tags.clear();
            }
        }
    }
    private static Tim instance(){
        if (mInstance == null) {
            mInstance = new Tim();
        }
        return mInstance;
    }
    public static void clear(){
        instance().tags.clear();
    }
    /**
     * Without a stored count a live tip is offered even if one is already showing. With a count
     * and LIVE_TIMES_NEEDED of 1, a stored "0" shows the tip when none is live, and "1" or more
     * hides it.
     */
    public static boolean showLiveTips(){
        boolean show = true;
        String value = KeyValue.get("show_live_tips");
        if (value != null){
            int showing = Integer.parseInt(value);
            show = (!liveShowing && showing < LIVE_TIMES_NEEDED);
        }
        return show;
    }
    /**
     * Returns the stored count while it is below NORMAL_TIMES_NEEDED, and -1 once it reaches it.
     * No value gives 0, "2" gives 2 and "3" gives -1.
     */
    public static int showNormalTips(){
        String value = KeyValue.get("show_tips");
        int showing = 0;
        if (value != null){
            showing = Integer.parseInt(value);
            showing = (showing < NORMAL_TIMES_NEEDED) ? showing : -1;
        }
        return showing;
    }
    /**
     * Shows a standalone 24dp arrow below the anchor, shifted by half the anchor width minus 12dp
     * so its center lines up with the anchor's center, and overlapping the anchor by 2dp. It is
     * not stored in tags, so the caller has to keep and dismiss the returned window.
     */
    public static PopupWindow arrowPop(Context context, View anchor, float density){
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.tooltip_arrow);
        PopupWindow win = new PopupWindow(img,(int)(24*density),(int)(24*density), false);
        win.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        win.setOutsideTouchable(true);
        win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        win.showAsDropDown(anchor, (int)((anchor.getWidth()/2)-(12*density)), (int) (-2 * density));
        return win;
    }
    public Tim icon(int icon){
        this.icon = icon;
        return this;
    }
    /**
     * A drawable id for the top arrow; -1 hides it.
     */
    public Tim tip(int tip){
        this.tip = tip;
        return this;
    }
    public Tim text(String text){
        mText = text;
        return getInstance();
    }
    public Tim fade(){
        mFade = true;
        return getInstance();
    }
    public Tim bottom(){
        mAlign = BOTTOM;
        return getInstance();
    }
    public Tim placeholder(boolean on){ mPlaceholder = on; return getInstance();}
    public Tim label(String labelText){
        mLabel = labelText;
        return getInstance();
    }
    int[] location = new int[2];

    /**
     * The popup is 260 by 250 dp and not focusable. Its transparent background together with
     * setOutsideTouchable lets a touch outside close it.
     */
    public int on(final View anchor){
        final LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.pw_tooltip, null);
        ((TextView) view.findViewById(R.id.label)).setText(Html.fromHtml(mText));
        final ImageView arrow_right = (ImageView) view.findViewById(R.id.right_arrow);
        arrow_right.setImageResource(icon);
        ImageView arrow_top = (ImageView) view.findViewById(R.id.topArrow);
        if (-1 == tip){
            arrow_top.setVisibility(View.GONE);
        } else {
            arrow_top.setImageResource(tip);
        }
        Button btn = (Button) view.findViewById(R.id.go_it);
        btn.setText(mLabel);
        btn.setOnTouchListener(touchListener);

        // INVISIBLE rather than GONE keeps the space of the button and arrow, so the layout keeps
        // the size of a real tip.
        if (mPlaceholder){
            btn.setVisibility(View.INVISIBLE);
            arrow_top.setVisibility(View.INVISIBLE);
            view.findViewById(R.id.overlay).setBackgroundResource(android.R.color.transparent);
        }
        // Any icon other than the default balloon drops the top arrow, even when a tip was set.
        if (icon != R.drawable.balloon){
            arrow_top.setVisibility(View.GONE);
        }
        if (screenWidth < dialogWidth){
            dialogWidth = screenWidth;
        }
        final PopupWindow window = new PopupWindow(view, (int) (260 * density), (int) (250 * density), false);

        window.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        window.setOutsideTouchable(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // The content starts transparent and animates to opaque over 300 ms.
        if (mFade){
            window.getContentView().setAlpha(0f);
            window.getContentView().animate().alpha(1.0f).setDuration(300).start();
        }
        // The callback is copied to a local because the field is cleared at the end of on, before
        // the popup can be dismissed.
        final Dismiss mDismiss = this.mDismiss;
        if (this.mDismiss != null){
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mDismiss.onDismiss();
                }
            });
        }
        // location is a reused field that is filled with the anchor's screen coordinates.
        anchor.getLocationOnScreen(location);
        ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) arrow_right.getLayoutParams();
        int buffer = (int) (6*density);
        // Drawable resource R.drawable.tooltip_tip_wide needs extra spacing
        buffer += (tip == R.drawable.tooltip_tip_wide)?(10*density):(5*density);
        // The right margin is the distance from the screen's right edge to a point buffer pixels
        // right of the anchor's center. For example, with density 2, screen width 1080, and an
        // anchor at x 900 that is 100 wide with a tip that is not wide: buffer is 12+10=22 and the
        // margin is 1080-900-50-22=108.
        mParams.rightMargin = screenWidth-location[0]-(anchor.getWidth()/2)-(buffer);

        // Shown below the anchor but raised by 4dp so it meets the anchor.
        window.showAsDropDown(anchor, 0, (int) (-4 * density));

        int hash = window.hashCode();
        tags.put(hash, window);
        // Resets the one-shot options so the next chain does not inherit them.
        mFade = false;
        this.mDismiss = null;
        return hash;
    }
    public Tim onDismiss(Dismiss dismiss){
        mDismiss = dismiss;
        return getInstance();
    }

    private Tim getInstance(){
        if (mInstance == null){
            mInstance = new Tim();
        }
        return mInstance;
    }

    /**
     * Counts one more viewing of the tip stored under key, writing "1" the first time and the
     * incremented decimal string after that. It also marks no live tip as showing.
     */
    public void tipped(String key) {
        liveShowing = false;
        String value = KeyValue.get(key);
        if (value == null){
            KeyValue.put(key,"1");
        } else {
            int viewed = Integer.parseInt(value);
            viewed++;
            KeyValue.put(key,""+viewed);
        }
    }
    boolean mOutside = true;
    /**
     * Tints the button's background while it is pressed. Every branch returns false so the
     * button's own click handling still runs.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A LightingColorFilter that multiplies by 0xDDDDDD darkens each channel to
                    // about 87%.
                    setColorFilter(v, 0xDDDDDD);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    break;
                // During a move the tint stays while the finger is inside the view's visible rect
                // and is cleared once it leaves.
                case MotionEvent.ACTION_MOVE:
                    Rect rect = new Rect();
                    v.getLocalVisibleRect(rect);
                    boolean contained = rect.contains((int)event.getX(), (int)event.getY());
                    if (!contained){
                        break;
                    }
                    return false;
                default:
                    return false;
            }
            setColorFilter(v, null);
            return false;
        }
        private void setColorFilter(View v, Integer filter){

            if (filter == null){
                v.getBackground().clearColorFilter();
            } else {
                LightingColorFilter lightingColorFilter = new LightingColorFilter(filter, 0);
                v.getBackground().setColorFilter(lightingColorFilter);
            }
            // invalidateSelf makes the drawable redraw with the new filter.
            v.getBackground().invalidateSelf();
        }
    };
}
