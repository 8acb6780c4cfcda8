/*
 * Inflates the brief pager layout, keeps one page on each side of the current one alive offscreen,
 * and sends the inherited pager's page changes to this fragment's own listener callbacks.
 */
package cir.ca.fragments;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cir.ca.R;

public class StoriesBriefFragment extends StoriesFragment
{
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_brief_pager, null);
        pager = (ViewPager)view.findViewById(R.id.brief_pager);
        pager.setOffscreenPageLimit(1);
        pager.setOnPageChangeListener(this);
        return view;
    }
}
