/*
 * Lists Grow entries for the class id taken from the login info, in a pull-to-refresh list that
 * pages in blocks of 20. onCreate reads the class id, wires the listeners, schedules the page-1
 * load after 500 ms and calls clearNewByType(222) on the push DAO. refreshData fetches with
 * getMoment(page, classId) on a worker thread and passes the outcome through a Handler to the UI
 * thread. That handler replaces or extends growList and stores the loaded page in the list's tag.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.GrowAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Grow;
import com.norteza.homebridge.teacher.bean.GrowList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 *         成长档案
 */
public class GrowActivity extends BaseActivity {

	private PagingListView growLv;
	private SwipeRefreshLayout swipeRefreshLayout;
	private GrowAdapter adapter;
	private List<Grow> growList = new ArrayList<Grow>();
	/**
	 * Read once in onCreate and sent with every page request.
	 */
	private int classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grow);

		growLv = (PagingListView) findViewById(R.id.grow_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.grow_swipeRefresh);

		adapter = new GrowAdapter(this, growList);
		addContentView(emptyView, growLv.getLayoutParams());
		growLv.setEmptyView(emptyView);

		growLv.setAdapter(adapter);

		// Set here, before the delayed first refreshData call that runs 500 ms later.
		classId = ac.getLoginInfo().getClassId();
		// Paging starts off until a full page of 20 loads and the tag holds a page number.
		growLv.setHasMoreItems(false);

		initListener();

		swipeRefreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {

				swipeRefreshLayout.setRefreshing(true);
				refreshData(1);
			}
		}, 500);
		// 清除最新
		ac.getHelper().getPushDao().clearNewByType(222);
	}

	private void refreshData(final int page) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Clears the swipe spinner for every outcome.
				swipeRefreshLayout.setRefreshing(false);
				switch (msg.what) {
				case 1:
					// Page 1 empties the list so a refresh replaces it; later pages append.
					if (page == 1) {
						growList.clear();
					}
					GrowList gl = (GrowList) msg.obj;
					growList.addAll(gl.getGrowList());
					// A full page of 20 means more may follow, and anything fewer ends paging.
					growLv.onFinishLoading(
							(gl.getGrowList().size() == 20 ? true : false),
							gl.getGrowList());
					adapter.notifyDataSetChanged();
					// Holds the last loaded page and is set only on success, so a failed page is
					// requested again on the next scroll.
					growLv.setTag(page);
					break;
				case 0:
					ErrorTip.ErrorTips(GrowActivity.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(GrowActivity.this);
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				// Filled with 1 and the GrowList, 0 and the error code when the result is not OK,
				// or -1 and the AppException.
				Message msg = handler.obtainMessage();
				try {
					ObjResult<GrowList> result = ac.getMoment(page, classId);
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
				// Always sent, so the spinner stops even after a failure.
				handler.sendMessage(msg);
			};
		}.start();

	}

	private void initListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				swipeRefreshLayout.setRefreshing(true);
				refreshData(1);
			}
		});
		// 加载更多
		growLv.setPagingableListener(new PagingListView.Pagingable() {

			@Override
			public void onLoadMoreItems() {
				// Last loaded page plus one: after page 2, this requests page 3.
				refreshData((Integer) growLv.getTag() + 1);
			}
		});
	}
}
