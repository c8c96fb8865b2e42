/*
 * Lists FavoriteImage entries in a pull-to-refresh list that pages in blocks of 10. onCreate wires
 * the views and listeners, then after 500 ms starts loading page 1. A swipe reloads page 1, and
 * reaching the list end requests the page after the one stored in the list's tag. refreshFavorite
 * fetches on a worker thread and passes the outcome to a UI-thread Handler as a message code; the
 * handler then updates imageList, which the adapter shares, and records the loaded page.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.FavoriteAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.FavoriteImage;
import com.norteza.homebridge.teacher.bean.FavoriteList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *         我喜欢的图片
 */
public class FavriteUI extends BaseActivity {

	private PagingListView favoriteLv;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Backing list given to the adapter; it is changed in place and never reassigned, so
	 * notifyDataSetChanged reflects every change.
	 */
	private List<FavoriteImage> imageList = new ArrayList<FavoriteImage>();
	private FavoriteAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfav_item);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.favorite_swipeRefresh);
		favoriteLv = (PagingListView) findViewById(R.id.favorite_Lv);

		adapter = new FavoriteAdapter(this, imageList);
		// The inherited emptyView takes the list's layout params and is shown by the list while
		// imageList is empty.
		addContentView(emptyView, favoriteLv.getLayoutParams());
		favoriteLv.setEmptyView(emptyView);
		favoriteLv.setAdapter(adapter);

		// Paging starts off; only a successful load of a full page turns it on, and that load also
		// sets the tag read by onLoadMoreItems.
		favoriteLv.setHasMoreItems(false);

		initListener();

		swipeRefreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				refreshFavorite(1);
			}
		}, 500);
	}

	private void initListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				refreshFavorite(1);
			}
		});
		favoriteLv.setPagingableListener(new PagingListView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				// The tag holds the last page loaded, so after page 1 this asks for page 2.
				refreshFavorite((Integer) favoriteLv.getTag() + 1);
			}
		});
	}

	private void refreshFavorite(final int page) {
		// Created on the calling UI thread, so handleMessage runs there and may touch views; the
		// captured page decides whether to replace or append.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Both loading indicators are cleared on every outcome, success or failure.
				swipeRefreshLayout.setRefreshing(false);
				favoriteLv.setIsLoading(false);
				switch (msg.what) {
				case 1:
					FavoriteList favoriteList = (FavoriteList) msg.obj;
					// Page 1 replaces the list and later pages append to it.
					if (page == 1) {
						imageList.clear();
					}
					imageList.addAll(favoriteList.getImageList());
					// Exactly 10 items means another page may exist: 10 keeps paging on, and 6
					// turns it off.
					favoriteLv.onFinishLoading(
							(favoriteList.getImageList().size() == 10 ? true
									: false), favoriteList.getImageList());
					adapter.notifyDataSetChanged();
					// Set only on success, so after a failed load the tag keeps the previous page
					// and the next attempt requests the same page again.
					favoriteLv.setTag(page);
					break;
				case 0:
					ErrorTip.ErrorTips(FavriteUI.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(FavriteUI.this);
					break;
				}
			}
		};

		// The message code is 1 with the FavoriteList, 0 with the error code when the result is
		// not OK, or -1 with the caught AppException; the message is sent in every case.
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					ObjResult<FavoriteList> result = ac.GetFavoriteList(page);
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getConObj();
					} else {
						msg.what = 0;
						msg.obj = result.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
