/*
 * Binds a list of Stat records into simple rows of a user name and a time, reusing each row's two
 * text views through a holder kept in the view's tag.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Stat;

import java.util.List;

public class NoteStatisticsListAdapter extends BaseAdapter {
	private List<Stat> ListData;
	private Context context;

	public NoteStatisticsListAdapter(Context ctx, List<Stat> stats) {
		this.context = ctx;
		this.ListData = stats;
	}

	@Override
	public int getCount() {
		return ListData.size();
	}

	@Override
	public Stat getItem(int position) {
		return ListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeLineView tv = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.statistics_item, null, false);
			tv = new TimeLineView();
			tv.name = (TextView) convertView.findViewById(R.id.name);
			tv.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(tv);
		} else {
			tv = (TimeLineView) convertView.getTag();
		}
		// Values are set on every bind, so a recycled row always shows the current record.
		Stat statistics = getItem(position);
		tv.name.setText(statistics.getUserName());
		tv.time.setText(statistics.getTime());
		return convertView;
	}

	/**
	 * Cached in the row's tag so findViewById runs only when a row is first inflated.
	 */
	private class TimeLineView {
		TextView name, time;
	}
}
