package com.norteza.homebridge.teacher.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.norteza.homebridge.teacher.LastMessageActivity;
import com.norteza.homebridge.teacher.R;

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
        // The pages live inside this fragment, so the child fragment manager holds them and they
        // are removed along with it.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(),fragments);
        pager.setAdapter(adapter);
        // The strip reads page count and titles from the pager's adapter, so it must be attached
        // after setAdapter.
        strip.setViewPager(pager);
        return view;
    }

    class PagerAdapter extends FragmentPagerAdapter{
        private ArrayList<Fragment> fragments;
        public PagerAdapter(FragmentManager fm,ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for a page only when it has none stored for that position.
            // It gets the instance built in onCreateView.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow list order: 0 is recent messages, 1 is the full list. Any other
            // position gets an empty title.
            String title= "";
            switch (position){
                case 0:title = "最近消息";
                    break;
                case 1:title = "全部";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
