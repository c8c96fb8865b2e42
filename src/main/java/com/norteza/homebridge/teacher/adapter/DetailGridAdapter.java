package com.norteza.homebridge.teacher.adapter;

import android.content.Context;

import com.norteza.homebridge.teacher.bean.ArticleImage;

import java.util.List;

/**
 * The image grid of an article or homework: GridViewAdapter without a title.
 */
public class DetailGridAdapter extends GridViewAdapter {
	public DetailGridAdapter(Context context, List<ArticleImage> images) {
		super(context, images, null);
	}

	public void clearImages() {
		imgList.clear();
		notifyDataSetChanged();
	}
}
