package cir.ca.fragments;

import android.content.Intent;
import android.view.View;

import cir.ca.OnboardActivity;
import cir.ca.analytics.Tracker;

class SignUpClickListener implements View.OnClickListener {
    private NewsBriefFragment fragment;

    SignUpClickListener(NewsBriefFragment f) {
        this.fragment = f;
    }

    /**
     * Opens onboarding with "time" set, finishes the current activity so it is not returned to,
     * then logs the sign-up tap.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.fragment.getActivity(), OnboardActivity.class);
        intent.putExtra("time", true);
        this.fragment.getActivity().startActivity(intent);
        this.fragment.getActivity().finish();
        Tracker.logCardEvent("Action Card Sign Up", this.fragment.getActivity(), "story view", 20, true, "sign up", false, "na");
    }
}
