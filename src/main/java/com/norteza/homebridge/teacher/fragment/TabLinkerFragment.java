/*
 * Builds a two-page swiping screen. It inflates the layout and puts a LastMessageActivity page and
 * a FragmentContact page into a ViewPagerAdapter. It then links the tab strip to the pager, so
 * tabs and pages move together.
 */
package com.norteza.homebridge.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.norteza.homebridge.teacher.LastMessageActivity;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 把所有消息列表整合在一起的界面
 */

public class TabLinkerFragment extends BaseFragment {
    private PagerSlidingTabStrip strip; // indicator of tabs
    private ViewPager pager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_linker_layout, container,false);
        pager = (ViewPager) view.findViewById(R.id.tab_linker_pager);
        strip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_linker_pagerStrip);
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new LastMessageActivity());
        fragments.add(new FragmentContact());
        // The child fragment manager is used because the pages live inside this fragment. The list
        // order sets the tab order, with LastMessageActivity first.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), fragments, "tab_linker");
        pager.setAdapter(adapter);
        // This must follow setAdapter, since the strip builds its tabs from the pager's adapter.
        strip.setViewPager(pager);
        return view;
    }
}
