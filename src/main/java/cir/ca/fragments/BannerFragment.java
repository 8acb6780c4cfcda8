/*
 * Shows a tappable text banner whose text and visibility are driven from outside. setMessage only
 * works once onCreateView has found the text view. A tap asks the rest of the app to refresh
 * through the default EventBus and slides the banner away.
 */
package cir.ca.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.events.RefreshEvent;

import de.greenrobot.event.EventBus;

/**
 * Fragment to hold the banner; a click posts a refresh event and hides the banner.
 */
public class BannerFragment extends Fragment implements View.OnClickListener
{

  private TextView textView;
  private int backgroundRes = -1;

  /**
   * Sets the dynamic message for the banner
   */
  public final void setMessage(String message)
  {

    // Before onCreateView runs, the text view is null and the message is dropped rather than
    // stored for later.
    if (this.textView != null)
      this.textView.setText(message);

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_banner, null);
    this.textView = ((TextView)view.findViewById(R.id.text_view));
    this.textView.setOnClickListener(this);
    if (backgroundRes != -1)
      textView.setBackgroundResource(backgroundRes);
    return view;
  }

  @Override
  public void onClick(View v)
  {
    EventBus.getDefault().post(new RefreshEvent());
    // The fragment is hidden, not removed, so it keeps its view and can be shown again by a later
    // transaction.
    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_up, R.anim.slide_down).hide(this).commit();
  }
}
