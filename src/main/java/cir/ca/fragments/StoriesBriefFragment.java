package cir.ca.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class StoriesBriefFragment extends StoriesFragment
{
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(2130903073, null);
        pager = (ViewPager)view.findViewById(0x7f0c0066);
        // Keeps one page on each side of the current page built, which is also the ViewPager
        // default.
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(this);
        return view;
    }
}
