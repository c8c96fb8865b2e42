/*
 * Opens a full-screen pager of article images and, in the share launch, acts on the image on
 * screen. The static show methods put the index, image list, title and a share flag into the
 * intent. onCreate reads them back and builds a black ViewPager whose adapter makes one ImageView
 * per page, loaded through ImageLoader. It keeps the title as "title n/total" on each page change.
 * Menu items are added only when share was true. The favourite item posts to the server on a
 * worker thread, and the result comes back to the main thread through a Handler.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.WXFriendsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-screen images, swiped one by one, starting at the given index; the share variant offers
 * adding the image shown to my favourites and its WeChat share.
 */
public class ImagePreviewUI extends BaseActivity {
	private static final int MENU_SHARE = 1, MENU_FAV = 2;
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
		// The list travels as a Serializable extra, so ArticleImage has to be serializable for
		// getSerializableExtra in onCreate to return it.
		intent.putExtra("images", images);
		intent.putExtra("title", title);
		intent.putExtra("share", share);
		// Starting an activity from a non-Activity context, such as the application, requires
		// FLAG_ACTIVITY_NEW_TASK.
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
				// Each page's key object is the ImageView itself, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A fresh ImageView is made for every page; destroyItem removes it again when the
				// pager drops that page.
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
		// Defaults to 0 when the extra is missing. For index 0 no page change happens, so
		// onPageSelected would not fire and the title is set here by hand.
		int index = getIntent().getIntExtra("index", 0);
		pager.setCurrentItem(index);
		showTitle(index);
	}

	private void showTitle(int position) {
		// Pages are numbered from 1 in the title: position 2 of 5 images with title "Trip" gives
		// "Trip 3/5", and with no title just "3/5".
		setTitle((title == null ? "" : title + " ") + (position + 1) + "/" + images.size());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only showImagePrivew passes true; showImagePrivewNoShare leaves the menu empty.
		if (getIntent().getBooleanExtra("share", false)) {
			menu.add(0, MENU_FAV, 0, "收藏").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.add(0, MENU_SHARE, 0, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Acts on whichever page is current at the moment the item is tapped.
		ArticleImage image = images.get(pager.getCurrentItem());
		if (item.getItemId() == MENU_FAV)
			addFavorite(image);
		else if (item.getItemId() == MENU_SHARE)
			WXFriendsHelper.ShareWx(this, image.getId(), image.getImgDes(), image.getUrl());
		else
			return super.onOptionsItemSelected(item);
		return true;
	}

	/** Adds the picture to my favourites (ui.FavriteUI lists them). */
	private void addFavorite(final ArticleImage image) {
		// Created on the main thread, so handleMessage runs there and can toast. A what of 1 means
		// success, 0 carries the server's error code in obj, and -1 carries the AppException in
		// obj.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					toast("收藏成功");
					break;
				case 0:
					ErrorTip.ErrorTips(ImagePreviewUI.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(ImagePreviewUI.this);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// The network call runs off the main thread. The errcode is set even on
					// success, where the handler ignores it.
					Result result = ac.AddFavorite(image.getArticleId(), image.getId());
					msg.what = result.OK() ? 1 : 0;
					msg.obj = result.getErrcode();
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
