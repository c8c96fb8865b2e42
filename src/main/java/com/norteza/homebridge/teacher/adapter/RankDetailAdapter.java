/*
 * Lists score detail entries, each with a time, a reason, a plus-prefixed score and a
 * related-content text. The related text is clickable. Each row view gets one click listener when
 * it is inflated, and every bind stores the current DetailRank in that view's tag, so a tap
 * reports the rank now shown to the optional RankDetailListener.
 */
package com.norteza.homebridge.teacher.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.DetailRank;

import java.util.ArrayList;

public class RankDetailAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<DetailRank> mList;
	private RankDetailListener listener;

	public RankDetailAdapter(Activity context, ArrayList<DetailRank> mList) {
		this.context = context;
		this.mList = mList;
	}

	public RankDetailListener getListener() {
		return listener;
	}

	public void setListener(RankDetailListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public DetailRank getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with the parent but attachToRoot set to false applies the parent's layout
			// params to the row without adding it.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.rank_detail_item, parent, false);
			holder = new ViewHolder();
			holder.reason = (TextView) convertView
					.findViewById(R.id.rank_detail_item_reason);
			holder.relate = (TextView) convertView
					.findViewById(R.id.rank_detail_item_relate);
			holder.score = (TextView) convertView
					.findViewById(R.id.rank_detail_item_score);
			holder.time = (TextView) convertView
					.findViewById(R.id.rank_detail_item_time);
			holder.relate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DetailRank rank = (DetailRank) v.getTag();
					// Taps made before a listener is set are ignored.
					if (listener != null) {
						listener.onDetailClick(rank);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DetailRank rank = getItem(position);
		holder.time.setText(rank.getTime());
		holder.reason.setText(rank.getReason());
		// The score is always shown with a leading plus sign; a score of 5 shows as +5.
		holder.score.setText("+" + rank.getScore());
		holder.relate.setText(rank.getContent());
		// Must run on every bind so a recycled view reports this row's rank, not the one it showed
		// before.
		holder.relate.setTag(rank);
		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView reason;
		TextView score;
		TextView relate;
	}

	public interface RankDetailListener {
		public void onDetailClick(DetailRank rank);
	}
}
