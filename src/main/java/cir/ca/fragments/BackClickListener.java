package cir.ca.fragments;

import android.view.View;

import cir.ca.MainActivity;
import cir.ca.R;
import cir.ca.events.GoBackEvent;

import de.greenrobot.event.EventBus;

class BackClickListener implements View.OnClickListener {
    private NewsBriefFragment fragment;

    BackClickListener(NewsBriefFragment f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        // Only home_back posts a back event; any other view wired here shares the invite link.
        if (v.getId() == R.id.home_back) {
            EventBus.getDefault().post(new GoBackEvent());
            return;
        }
        MainActivity.shareInviteLink(this.fragment.getActivity());
    }
}
