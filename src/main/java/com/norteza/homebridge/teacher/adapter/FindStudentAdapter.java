/*
 * Feeds a list view from WebInfo entries, one row each, showing the title and an image that the
 * Universal Image Loader fetches from the entry's URL. The adapter keeps the caller's list
 * reference, so changes to that list appear after notifyDataSetChanged.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.WebInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Web pages (admissions or job ads) with picture and title.
 */
public class FindStudentAdapter extends BaseAdapter {
	private Context context;
	private List<WebInfo> infos;

	public FindStudentAdapter(Context context, List<WebInfo> infos) {
		this.context = context;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public WebInfo getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it stands; both title and image are set again below, so it
		// shows only the current entry.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.find_student_item, null, false);
		WebInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.find_student_item_title)).setText(info.getTitle());
		ImageLoader.getInstance().displayImage(info.getImgUrl(),
				(ImageView) convertView.findViewById(R.id.find_student_item_img));
		return convertView;
	}
}
