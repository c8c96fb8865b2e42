/*
 * Shows each Tag as a checkbox and tracks the ticked tag names. The constructor splits a
 * comma-separated string of names and pre-ticks those that match a tag. checkedList then follows
 * the user's changes through the listener set in getView, and getCheckedList hands out that same
 * list. Names are the key, so tags sharing a name tick and untick together.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Tag;

import java.util.ArrayList;
import java.util.List;

public class LessSelectAdpater extends BaseAdapter {
	private Context context;
	private List<Tag> datalist;
	private String[] content;
	/**
	 * Tag names in the order they were ticked, each held at most once.
	 */
	private List<String> checkedList = new ArrayList<String>();

	public LessSelectAdpater(Context mcontext, List<Tag> data, String contents) {
		this.context = mcontext;
		this.datalist = data;
		// Names must match exactly. split does not trim, so for "a, b" the second piece is " b"
		// and matches no tag named b.
		this.content = contents.split(",");
		// The names listed in content start checked, once; later binds show checkedList.
		for (Tag t : data) {
			for (int i = 0; i < content.length; i++) {
				if (t.getName().equals(content[i]) && !checkedList.contains(t.getName())) {
					checkedList.add(t.getName());
				}
			}
		}
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Tag getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CheckBox cb;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_select_lession, null, false);
			cb = (CheckBox) convertView.findViewById(R.id.lession_cb);
			convertView.setTag(cb);
		} else {
			cb = (CheckBox) convertView.getTag();
		}
		Tag t = getItem(position);
		cb.setText(t.getName());
		cb.setTag(t.getName());
		// A listener still attached from the box's earlier row reads the new tag, so it stores
		// this name's own state again.
		cb.setChecked(checkedList.contains(t.getName()));

		// Each bind replaces the listener. It reads the name from the tag rather than capturing t,
		// and the contains checks keep the list free of duplicates.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				String name = (String) buttonView.getTag();
				if (isChecked) {
					if (!checkedList.contains(name)) {
						checkedList.add(name);
					}
				} else {
					if (checkedList.contains(name)) {
						checkedList.remove(name);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns the live list, not a copy. Later ticks show up in it, and changes the caller makes
	 * alter what the rows display on their next bind.
	 */
	public List<String> getCheckedList() {
		return checkedList;
	}

}
