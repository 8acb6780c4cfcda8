package cir.ca.fragments;

import android.content.Intent;
import android.view.View;

import cir.ca.SettingsActivity;
import cir.ca.analytics.Tracker;
import cir.ca.helpers.NagHelper;

class DeliveryTimeClickListener implements View.OnClickListener {
    private NewsBriefFragment fragment;

    DeliveryTimeClickListener(NewsBriefFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        // Opens settings with "time" set. The card then hides itself; View.GONE frees its space.
        Intent intent = new Intent(this.fragment.getActivity(), SettingsActivity.class);
        intent.putExtra("time", true);
        this.fragment.getActivity().startActivity(intent);
        v.setVisibility(View.GONE);
        // Logs the story position held in NagHelper.
        Tracker.logCardEvent("Action Card Briefing Delivery Time", this.fragment.getActivity(), "brief", NagHelper.storyPosition, true, "briefing delivery time", false, "true");
    }
}
