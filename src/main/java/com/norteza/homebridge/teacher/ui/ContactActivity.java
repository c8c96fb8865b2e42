package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;

import com.norteza.homebridge.teacher.fragment.TabLinkerFragment;

/**
 * Recent messages and contacts, as the messages tab shows them.
 */
public class ContactActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new TabLinkerFragment()).commit();
	}
}
