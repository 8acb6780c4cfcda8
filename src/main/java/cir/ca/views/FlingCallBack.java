/*
 * Receives fling velocities and scroll changes as new and old top offsets.
 */
package cir.ca.views;

public interface FlingCallBack {
	void onFling(int velocity);
	void onScrollDone(int t, int ot);
}
