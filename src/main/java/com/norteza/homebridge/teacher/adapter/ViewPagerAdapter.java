/*
 * Serves a fixed list of fragments to a ViewPager through FragmentPagerAdapter. It picks one of
 * two known two-entry tab title sets by tag, or no titles for any other tag.
 */
package com.norteza.homebridge.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages are the given fragments in order; the tag picks the tab titles.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private String[] titles;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, String tag) {
		super(fm);
		this.fragments = fragments;
		// equals is called on the literal, so a null tag safely falls through to the empty title
		// array.
		if ("ranking_kindergarten".equals(tag))
			titles = new String[] { "全园排名", "本班排名" };
		else if ("tab_linker".equals(tag))
			titles = new String[] { "最近消息", "全部" };
		else
			titles = new String[0];
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions past the title array get an empty title instead of an index error; for
		// example, page 2 with a two-title tag.
		return position < titles.length ? titles[position] : "";
	}
}
