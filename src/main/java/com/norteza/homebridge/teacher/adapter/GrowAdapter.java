/*
 * Binds a list of Grow entries into rows that show a title, a day and month label, and a grid of
 * attached images. getView inflates or reuses a row, and setValue fills it. setValue compares each
 * entry's date with the entry just before it, so consecutive entries with the same date share one
 * date header; the list's order therefore decides the grouping. Each bind gives the row's grid a
 * fresh GridViewAdapter over that entry's attachments and title.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.Grow;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GrowAdapter extends BaseAdapter {
	private static final int TYPE_SINGLE = 0;
	private static final int TYPE_MULTI = 1;
	private Context ctx;
	private List<Grow> growList;
	/**
	 * Holds the grid adapter made by the most recent bind; each setValue call replaces it.
	 */
	private GridViewAdapter adapter;

	public GrowAdapter(Context context, List<Grow> list) {
		this.ctx = context;
		this.growList = list;
	}

	@Override
	public int getCount() {
		return growList.size();
	}

	@Override
	public Grow getItem(int position) {
		return growList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only one layout kind is used, so recycled rows always carry a MultiViewHolder, which getView
	 * casts without checking.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Matches the single view type above; every position reports TYPE_MULTI.
		return TYPE_MULTI;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultiViewHolder v = null;
		if (convertView == null) {
			v = new MultiViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.grow_multi_item, null);

			v.title = (TextView) convertView.findViewById(R.id.tvTitle);
			v.date = (TextView) convertView.findViewById(R.id.tvDate);
			v.month = (TextView)convertView.findViewById(R.id.tvMouth);
			v.gvImg = (GridView) convertView.findViewById(R.id.gvImg);

			convertView.setTag(v);

		} else {
			v = (MultiViewHolder) convertView.getTag();

		}
		setValue(v, position);
		return convertView;
	}

	private void setValue(ViewHolder holder, int position) {
		Grow grow = getItem(position);
		Grow beforegrow = null;
		if (position != 0)
			beforegrow = getItem(position - 1);
		// The formatted date is first shown whole, then overwritten below when it is longer than
		// two characters.
		String time = StringUtils.friendly_time(grow.getDate());
		holder.title.setText(grow.getTitle());
		holder.date.setText(time);

		// Day and month are cut out at fixed offsets. For the ten-character value 2015-03-07, the
		// day is substring(8), which is 07. substring(5, 6) is 0, so the month becomes
		// substring(6, 7), which is 3, plus 月. For 2015-11-07, substring(5, 6) is 1, so the month
		// is substring(5, 7), which is 11.
		if (time.length() > 2) {
			//设置日期
				String val = time.substring(8, time.length());
				holder.date.setText(val);
				//设置月份
				if (time.substring(5, time.length()-4).equals("0")) {
					holder.month.setText(time.substring(6, time.length()-3) + "月");
				} else {
					holder.month.setText(time.substring(5, time.length()-3) + "月");
				}

		}
		// The first row always shows its header. Later rows hide both labels when their date
		// equals the previous entry's date, so a run of same-date entries shows the header once. A
		// two-character time keeps only the day label, which then holds the whole text.
		if (beforegrow == null) {
			holder.date.setVisibility(View.VISIBLE);
			holder.month.setVisibility(View.VISIBLE);
			if (time.length() == 2) {
				holder.month.setVisibility(View.GONE);
			}
		} else {
			if (beforegrow.getDate().equals(grow.getDate())) {
				holder.date.setVisibility(View.GONE);
				holder.month.setVisibility(View.GONE);
			} else {
				holder.date.setVisibility(View.VISIBLE);
				holder.month.setVisibility(View.VISIBLE);
				if (time.length() == 2) {
					holder.month.setVisibility(View.GONE);
				}
			}
		}
		if (holder instanceof SingleViewHolder) {
			final SingleViewHolder single = (SingleViewHolder)holder;
				ImageLoader.getInstance().displayImage(grow.getAtt_list().get(0).getUrl(), single.oneImage);
				single.oneImage.setTag(grow);
				single.oneImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Grow tempGrow = (Grow)v.getTag();
						UIHelper.ShowImageZoomDialogObject(ctx, 0, new ArrayList<ArticleImage>(tempGrow.getAtt_list()), tempGrow.getTitle());	
					}
				});
		} else {
			// A new grid adapter is set on every bind, so a recycled row's grid switches to this
			// entry's attachments and title.
			MultiViewHolder multi = (MultiViewHolder)holder;
			adapter = new GridViewAdapter(ctx, grow.getAtt_list(),
					grow.getTitle());
			multi.gvImg.setAdapter(adapter);
		}

	}

	/**
	 * Header views shared by both holder kinds; each subclass adds the image area for its layout.
	 */
	private class ViewHolder {
		TextView title;
		TextView date;
		TextView month;
	}

	private class SingleViewHolder extends ViewHolder {
		ImageView oneImage;
	}

	private class MultiViewHolder extends ViewHolder {
		GridView gvImg;
	}
}
