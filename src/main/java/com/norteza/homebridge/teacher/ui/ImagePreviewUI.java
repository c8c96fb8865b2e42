package com.norteza.homebridge.teacher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.common.WXFriendsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen images, swiped one by one, starting at the given index; the share variant offers
 * WeChat share of the image shown.
 */
public class ImagePreviewUI extends BaseActivity {
	private static final int MENU_SHARE = 1;
	private ArrayList<ArticleImage> images;
	private String title;
	private ViewPager pager;

	public static void showImagePrivew(Context context, int index, ArrayList<ArticleImage> images, String title) {
		show(context, index, images, title, true);
	}

	public static void showImagePrivewNoShare(Context context, int index, ArrayList<ArticleImage> images) {
		show(context, index, images, null, false);
	}

	private static void show(Context context, int index, ArrayList<ArticleImage> images, String title, boolean share) {
		Intent intent = new Intent(context, ImagePreviewUI.class);
		intent.putExtra("index", index);
		intent.putExtra("images", images);
		intent.putExtra("title", title);
		intent.putExtra("share", share);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		images = (ArrayList<ArticleImage>) getIntent().getSerializableExtra("images");
		title = getIntent().getStringExtra("title");
		pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		setContentView(pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePreviewUI.this);
				ImageLoader.getInstance().displayImage(images.get(position).getUrl(), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		showTitle(index);
	}

	private void showTitle(int position) {
		setTitle((title == null ? "" : title + " ") + (position + 1) + "/" + images.size());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (getIntent().getBooleanExtra("share", false))
			menu.add(0, MENU_SHARE, 0, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != MENU_SHARE)
			return super.onOptionsItemSelected(item);
		ArticleImage image = images.get(pager.getCurrentItem());
		WXFriendsHelper.ShareWx(this, image.getId(), image.getImgDes(), image.getUrl());
		return true;
	}
}
