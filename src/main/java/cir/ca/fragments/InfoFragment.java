/*
 * Shows a title, date and body passed as HTML strings in the fragment arguments. The views are
 * found in onCreateView and filled in onActivityCreated, which runs after it.
 */
package cir.ca.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cir.ca.R;

public class InfoFragment extends Fragment {

  private TextView titleView;
  private TextView dateView;
  private TextView bodyView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_info, null);

    this.titleView = ((TextView)view.findViewById(R.id.title_view));
    this.dateView = ((TextView)view.findViewById(R.id.date_view));
    this.bodyView = ((TextView)view.findViewById(R.id.body_view));
    // LinkMovementMethod lets the user tap links in the HTML body.
    this.bodyView.setMovementMethod(LinkMovementMethod.getInstance());

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    String title = getArguments().getString("title");
    String date = getArguments().getString("date");
    String body = getArguments().getString("body");
    // Each value is parsed as HTML, so tags such as links and bold text render as styled text
    // rather than literal markup.
    titleView.setText(Html.fromHtml(title));
    dateView.setText(Html.fromHtml(date));
    bodyView.setText(Html.fromHtml(body));

  }
}
