/*
 * Shows an update banner whose only control, a text view acting as a button, dismisses the banner
 * by hiding this fragment with custom animations.
 */
package cir.ca.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cir.ca.R;

public class UpdateBannerFragment extends Fragment
    implements View.OnClickListener
{

    private TextView bannerButton;

    public UpdateBannerFragment()
    {
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_update_banner, null);
        bannerButton = (TextView)view.findViewById(R.id.banner_button);
        bannerButton.setOnClickListener(this);
        return view;
    }

    public void onClick(View view)
    {
        // hide leaves the fragment added with its view only invisible, so a later show can bring
        // it back; the exit animation plays now, and commit schedules the change instead of
        // running it at once.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.banner_enter, R.anim.banner_exit).hide(this).commit();
    }
}
