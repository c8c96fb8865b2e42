/*
 * Lists users as check boxes labelled with the user name. Their checked states live in the static
 * isSelected map, keyed by list position. The constructor clears that map and adds one entry per
 * user set to checkAll. Code reading isSelected therefore sees the choices of the most recently
 * built adapter.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Students with a check box each; isSelected holds the choice by position.
 */
public class StudentListAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it; building a second adapter clears the first one's
	 * choices.
	 */
	public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private Context context;
	private List<User> users;

	public StudentListAdapter(Context context, List<User> users, boolean checkAll) {
		this.context = context;
		this.users = users;
		isSelected.clear();
		for (int i = 0; i < users.size(); i++)
			isSelected.put(i, checkAll);
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public User getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.student_list_item, null, false);
			h = new ViewHolder();
			h.cBox = (CheckBox) convertView.findViewById(R.id.student_list_item_cb);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		h.cBox.setText(getItem(position).getUserName());
		// The Boolean is unboxed here, so every position needs an entry; the constructor's fill
		// covers each position of the list it was given.
		h.cBox.setChecked(isSelected.get(position));
		return convertView;
	}

	/**
	 * Public and static so code outside the adapter can reach a row's check box through its tag.
	 */
	public static class ViewHolder {
		public CheckBox cBox;
	}
}
