/*
 * A ViewPagerAdapter with an empty tag, so every page title is an empty string.
 */
package com.norteza.homebridge.teacher.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class CommonPagerAdapter extends ViewPagerAdapter {
	public CommonPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments, "");
	}
}
