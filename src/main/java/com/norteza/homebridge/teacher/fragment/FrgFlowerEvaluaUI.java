/*
 * Shows a student's red flowers in an expandable list backed by one shared AllRedFlowerList, which
 * has a today part and a history part. On creation only today's flowers load; a successful load
 * adds a footer button. The button starts history at page 1, and later pages come from the paging
 * listener. The list's tag carries the next page number between loads. The adapter's today flag
 * decides which part is presented. Each fetch runs on a worker thread and returns a coded Message
 * to a Handler on the main Looper.
 */
package com.norteza.homebridge.teacher.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.FlowerAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.AllRedFlowerList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.RedFlowerList;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.widget.pulltorefresh.PagingExpandableListView;

public class FrgFlowerEvaluaUI extends BaseFragment {

	/**
	 * Both handlers mutate the sub-lists of this one object, which the adapter was given at
	 * construction.
	 */
	private AllRedFlowerList allRedFlowerList = new AllRedFlowerList();
	private PagingExpandableListView FlowerlistView;
	private FlowerAdapter flowerAdapter;
	private Button loadbefore;
	private int studentId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View root = inflater.inflate(
				R.layout.fragment_flower_evaluation, container, false);

		// The fragment must be created with an arguments Bundle; a missing "id" key yields student
		// 0.
		studentId = getArguments().getInt("id", 0);
		FlowerlistView = (PagingExpandableListView) root
				.findViewById(R.id.flower_lv);

		// Built in code and used only as a list footer. It is attached only after today's flowers
		// load successfully.
		loadbefore = new Button(getActivity());
		loadbefore.setText("查看以往红花");
		loadbefore.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		loadbefore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HisRefreshFlower(1);
			}
		});

		initFlowerView();

		return root;
	}

	private void initFlowerView() {
		flowerAdapter = new FlowerAdapter(getActivity(), allRedFlowerList,
				studentId);
		FlowerlistView.setAdapter(flowerAdapter);

		FlowerlistView.setPagingableListener(FlowerListener);
		// Paging stays off until a history page succeeds, because only today's flowers are
		// requested at first.
		FlowerlistView.setHasMoreItems(false);

		RefreshFlower();
	}

	/**
	 * 获取更多历史红花
	 */
	private PagingExpandableListView.Pagingable FlowerListener = new PagingExpandableListView.Pagingable() {
		@Override
		public void onLoadMoreItems() {
			// The tag is an Integer set to page + 1 by the last successful history load; toString
			// and Integer.valueOf turn it back into the page to request.
			HisRefreshFlower(Integer.valueOf(FlowerlistView.getTag()
					.toString()));
		}
	};

	/******
	 * 刷新历史红花
	 ******/
	private void HisRefreshFlower(final int page) {
		// Paging is paused for page 1 so load-more cannot fire while the first history page is in
		// flight. It stays paused if page 1 fails: no next page is known, and the button stays.
		if (page == 1) {
			FlowerlistView.setHasMoreItems(false);
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					RedFlowerList res = (RedFlowerList) msg.obj;
					// History pages are appended, never replaced. Only RefreshFlower clears this
					// list.
					allRedFlowerList.getHistoryFlower().getRedFlowerList()
							.addAll(res.getRedFlowerList());
					// A full page of 10 means more may follow: 10 items keep paging on, while 7
					// items end it.
					FlowerlistView.onFinishLoading(res.getRedFlowerList()
							.size() == 10);
					// After page 1 succeeds the tag becomes 2, so the next load-more asks for page
					// 2.
					FlowerlistView.setTag(msg.arg1 + 1);
					// Once history is shown the button is no longer needed, and setToday(false)
					// switches the adapter to the history part.
					FlowerlistView.removeFooterView(loadbefore);
					flowerAdapter.setToday(false);
					flowerAdapter.notifyDataSetChanged();
					FlowerlistView.expandGroup(0);
					break;
				case -1:
					((AppException) msg.obj).makeToast(getActivity());
					// For a page after 1, true keeps paging on and the tag is unchanged, so the
					// next load-more retries the same page.
					FlowerlistView.onFinishLoading(page != 1);
					break;
				case 0:
					ErrorTip.ErrorTips(getActivity(), (Integer) msg.obj);
					FlowerlistView.onFinishLoading(page != 1);
					break;
				}
				// Runs after every outcome, expanding all groups the adapter now reports.
				for (int i = 0; i < flowerAdapter.getGroupCount(); i++) {
					FlowerlistView.expandGroup(i);
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					ObjResult<RedFlowerList> res = ac.GetHisFlowerList(
							studentId, page);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getConObj();
						// arg1 returns the requested page to the handler. It is set only on
						// success, and only the success case reads it.
						msg.arg1 = page;
					} else {
						msg.what = 0;
						msg.obj = res.getErrcode();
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

	/******
	 * 刷新红花
	 ******/
	private void RefreshFlower() {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 1:
					// Success resets both parts, so any history shown earlier must be fetched
					// again from page 1.
					allRedFlowerList.getTodayFlower().getRedFlowerList()
							.clear();
					allRedFlowerList.getHistoryFlower().getRedFlowerList()
							.clear();
					RedFlowerList res = (RedFlowerList) msg.obj;
					RedFlowerList temp = new RedFlowerList();
					// Copies the items in reverse order: a server list [a, b, c] becomes [c, b, a]
					// before it fills today's part.
					for (int i = res.getRedFlowerList().size(); i > 0; i--) {
						temp.getRedFlowerList().add(
								res.getRedFlowerList().get(i - 1));
					}
					allRedFlowerList.getTodayFlower().getRedFlowerList()
							.addAll(temp.getRedFlowerList());
					// Removing before adding keeps a single footer if this success path runs
					// again.
					FlowerlistView.removeFooterView(loadbefore);
					FlowerlistView.addFooterView(loadbefore);
					flowerAdapter.setToday(true);
					flowerAdapter.notifyDataSetChanged();
					FlowerlistView.expandGroup(0);
					break;
				case -1:
					((AppException) msg.obj).makeToast(getActivity());
					// On failure paging ends, and the history button is never attached, since only
					// the success case adds the footer.
					FlowerlistView.onFinishLoading(true);
					FlowerlistView.setHasMoreItems(false);
					break;
				case 0:
					ErrorTip.ErrorTips(getActivity(), (Integer) msg.obj);
					FlowerlistView.onFinishLoading(true);
					FlowerlistView.setHasMoreItems(false);
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Success returns the RedFlowerList as 1; 0 returns an Integer error code and
					// -1 the caught AppException. The handler casts obj according to these codes.
					ObjResult<RedFlowerList> res = ac
							.GetFlowerList(studentId);
					if (res.OK()) {
						msg.what = 1;
						msg.obj = res.getConObj();
					} else {
						msg.what = 0;
						msg.obj = res.getErrcode();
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
