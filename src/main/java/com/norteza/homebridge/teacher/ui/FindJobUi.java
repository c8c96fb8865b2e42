/*
 * Lists WebInfo entries from getFindJob in a pull-to-refresh list that pages in blocks of 20.
 * Tapping a row opens its url, title and image in a detail view titled "招聘". onCreate wires the
 * listeners and posts the first page-1 load. getData fetches on a worker thread and hands the
 * outcome to a UI-thread Handler, which fills data and stores the next page to request in the
 * list's tag.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.FindStudentAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.WebInfo;
import com.norteza.homebridge.teacher.bean.WebInfoList;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

public class FindJobUi extends BaseActivity {

	private PagingListView listView;
	private SwipeRefreshLayout srl;
	private FindStudentAdapter adapter;

	/**
	 * Shared with the adapter and indexed by row position in the click listener, so its order must
	 * match the rows shown.
	 */
	private List<WebInfo> data = new ArrayList<WebInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_job_ui);
		srl = (SwipeRefreshLayout) findViewById(R.id.find_job_srl);
		listView = (PagingListView) findViewById(R.id.find_job_list);

		adapter = new FindStudentAdapter(this, data);
		addContentView(emptyView, listView.getLayoutParams());
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		// Paging starts off; a load that returns a full page of 20 turns it on and sets the tag
		// that onLoadMoreItems reads.
		listView.setHasMoreItems(false);

		srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				srl.setRefreshing(true);
				getData(1);
			}
		});
		listView.setPagingableListener(new PagingListView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				// The tag already holds the next page number, because each success stores page +
				// 1.
				getData(Integer.valueOf(listView.getTag().toString()));
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				WebInfo info = data.get(position);
				UIHelper.ShowWebDetail(FindJobUi.this, info.getUrl(), "招聘",
						info.getTitle(), info.getImgUrl());
			}
		});
		
		// Runs on the UI thread once this posted task is reached, showing the spinner and loading
		// page 1.
		listView.post(new Runnable() {
			
			@Override
			public void run() {
				srl.setRefreshing(true);
				getData(1);
			}
		});

	}

	private void getData(final int page) {
		// Created on the UI thread that calls getData, so the list and data are only changed
		// there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only page-1 loads show the swipe spinner, so only they clear it; the paging flag
				// is cleared for every page on the next line.
				if (page == 1) {
					srl.setRefreshing(false);
				}
				listView.setIsLoading(false);
				switch (msg.what) {
				case 1:
					WebInfoList infos = (WebInfoList) msg.obj;
					// Page 1 replaces the rows and later pages append to them.
					if (page == 1) {
						data.clear();
					}
					data.addAll(infos.getInfoList());
					// The tag becomes the next page, so after page 1 it holds 2. A failed load
					// leaves it unchanged, so that page is requested again.
					listView.setTag(page + 1);
					// 20 items keeps paging on, and 13 turns it off.
					listView.setHasMoreItems(infos.getInfoList().size() == 20 ? true
							: false);
					adapter.notifyDataSetChanged();
					break;
				case 0:
					ErrorTip.ErrorTips(FindJobUi.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(FindJobUi.this);
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// The message is filled with 1 and the WebInfoList, 0 and the error code, or -1
				// and the AppException. It is sent in every case.
				Message msg = handler.obtainMessage();
				try {
					ObjResult<WebInfoList> result = ac.getFindJob(page);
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
