package cir.ca.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * ScrollView that reports flings and scroll changes to an optional FlingCallBack, and the end of
 * a fling to an optional OnFlingCallback.
 */
public class CustomScrollView extends ScrollView{

	private int mMaximumVelocity;
	private int mMinimumVelocity;
	private static final int MIN_FLING_VELOCITY = 400; // dips
	private static final int MIN_DISTANCE_FOR_FLING = 25; // dips
	private int  mFlingDistance;
	private FlingCallBack callback;
	private OnFlingCallback flingStopCallback;
	private int restY = -1;

	/**
	 * Told once a fling has come to rest.
	 */
	public interface OnFlingCallback {
		void onFlingStopped();
	}

	// Checks every 50 ms whether the scroll offset has stopped changing since the last look.
	private final Runnable restCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != restY) {
				restY = getScrollY();
				postDelayed(this, 50);
			} else if (flingStopCallback != null) {
				flingStopCallback.onFlingStopped();
			}
		}
	};

	public CustomScrollView(Context context) {
		super(context);
		setup();
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public void setup() {

		//get the density of the screen so that you get similar behaviors no matter what the screen size

		final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		final float density = metrics.density;
		final ViewConfiguration configuration = ViewConfiguration.get(getContext());
		mMinimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		mFlingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);

	}
	@Override
	public void fling(int velocityY)
	{
		super.fling(velocityY);
		if (flingStopCallback != null) {
			removeCallbacks(restCheck);
			restY = -1;
			postDelayed(restCheck, 50);
		}
		if(callback!=null){
			// Only flings faster than 400 dip/s in either direction are reported; the scroll
			// itself runs either way.
			if(velocityY<-mMinimumVelocity||velocityY>mMinimumVelocity) callback.onFling(velocityY);
		}
	}

	public void setFlingCallback(FlingCallBack callback){this.callback=callback;}
	public void setFlingCallback(OnFlingCallback callback){this.flingStopCallback=callback;}
	@Override
	protected void onScrollChanged (int l, int t, int oldl, int oldt){
		super.onScrollChanged (l, t, oldl, oldt);
		if(callback!=null){
			// Sent on every scroll change with the new and old vertical offsets, not only when
			// scrolling ends.
			callback.onScrollDone(t, oldt);
		}
	}
}
