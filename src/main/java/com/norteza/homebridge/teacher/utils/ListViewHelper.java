/*
 * Sizes a ListView so that all of its rows fit at once.
 */
package com.norteza.homebridge.teacher.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHelper {
	/**
	 * 按所有条目的高度设置ListView的高度（用于嵌在ScrollView中的列表）
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// Measures each row unconstrained. The height is the row sum plus one divider between
			// neighbours, so three 50 px rows with 2 px dividers give 154.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		listView.setLayoutParams(params);
	}
}
