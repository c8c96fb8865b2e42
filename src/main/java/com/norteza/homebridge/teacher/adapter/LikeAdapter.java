/*
 * Reuses ThankAdapter's rows for a list of Article items. It adds a click handler to each row that
 * opens the like detail for that article and the given user.
 */
package com.norteza.homebridge.teacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;

import java.util.ArrayList;

/**
 * The encouragements of one user: rows as in ThankAdapter; a tap opens the detail.
 */
public class LikeAdapter extends ThankAdapter {
	private Context context;
	private User user;

	public LikeAdapter(Context context, ArrayList<Article> likes, User user) {
		super(context, likes);
		this.context = context;
		this.user = user;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The superclass builds or recycles the row. The listener is replaced on every call, so a
		// recycled row opens the article at its current position.
		View view = super.getView(position, convertView, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// user must not be null, because user.getId() runs on every tap.
				UIHelper.showLikeDetail(context, getItem(position).getId(), user.getId());
			}
		});
		return view;
	}
}
