/*
 * Lists thank-you articles, one row each, with the article title and a shortened time. In the
 * title, the first "发给" and the first "的感谢信" are colored black with spans. The time is cut to its
 * first ten characters. Rows are recycled through a ViewHolder kept as the row's tag.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.Article;

import java.util.ArrayList;

public class ThankAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Article> likes;

	public ThankAdapter(Context context, ArrayList<Article> likes) {
		super();
		this.context = context;
		this.likes = likes;
	}

	@Override
	public int getCount() {
		return likes.size();
	}

	@Override
	public Article getItem(int position) {
		return likes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart only by position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		if (convertView == null) {
			v = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_cell_thank, null, false);

			v.titleText = (TextView) convertView
					.findViewById(R.id.list_cell_thank_title);
			v.timeText = (TextView) convertView
					.findViewById(R.id.list_cell_thank_time);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		Article article = getItem(position);
		SpannableStringBuilder ssb = new SpannableStringBuilder(article.getTitle());
		// Only the first occurrence is colored. For "A发给B的感谢信", i is 1, so the span covers indexes
		// 1 to 3 ("发给"); k is 4, so the second span covers 4 to 8.
		int i = article.getTitle().indexOf("发给");
		if (i > -1) {
			ssb.setSpan(new ForegroundColorSpan(Color.BLACK), i, i + 2,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		int k = article.getTitle().indexOf("的感谢信");
		if (k > -1) {
			ssb.setSpan(new ForegroundColorSpan(Color.BLACK), k, k + 4,
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		v.titleText.setText(ssb);
		// Keeps the first ten characters; a time string shorter than ten characters makes
		// substring throw StringIndexOutOfBoundsException.
		v.timeText.setText(article.getTime().substring(0, 10));
		return convertView;
	}

	class ViewHolder {
		TextView timeText;
		TextView titleText;
	}
}
