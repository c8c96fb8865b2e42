package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;

import com.norteza.homebridge.teacher.fragment.FragmentRankingOfMy;

/**
 * The teachers' points ranking, opened from my rank in the school.
 */
public class ClassRankUi extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FragmentRankingOfMy()).commit();
	}
}
