package cir.ca.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Banner whose button dismisses the banner itself with an enter and exit animation.
 */
public class UpdateBannerFragment extends Fragment
    implements android.view.View.OnClickListener
{

    private TextView bannerButton;

    public UpdateBannerFragment()
    {
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(0x7f0300a8, null);
        bannerButton = (TextView)view.findViewById(0x7f0c0077);
        bannerButton.setOnClickListener(this);
        return view;
    }

    public void onClick(View view)
    {
        // Hides rather than removes, so the fragment and its view stay attached and another
        // transaction can show them again.
        getFragmentManager().beginTransaction().setCustomAnimations(0x7f040008, 0x7f040009).hide(this).commit();
    }
}
