/*
 * Shows a ranking list loaded by GetParentRankList in the shared FullrankingAdapter layout, with
 * the rank list's own pull gestures turned off. onCreateView binds the adapter to the `ranks` list
 * and schedules one refresh 500 ms later. refresh fetches on a new thread and posts the outcome to
 * a Handler, which refills `ranks` in place. A rank's detail opens only when its user id is
 * present in the local user table.
 */
package com.norteza.homebridge.teacher.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.FullrankingAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.FullRankList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Rank;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentAllRanking extends BaseFragment {

	private SwipeRefreshLayout swipeRefreshLayout;
	private XListView topicLv;
	private FullrankingAdapter adapter;
	/**
	 * The adapter is constructed with this list, and refresh clears and refills this same instance
	 * rather than assigning a new one.
	 */
	private List<Rank> ranks = new ArrayList<Rank>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_club_rank,
				container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.rank_swipeRefresh);
		this.topicLv = (XListView) rootView.findViewById(R.id.content_list);
		this.adapter = new FullrankingAdapter(ac, this.ranks, FullrankingAdapter.TYPE_PARENT);
		this.topicLv.setPullLoadEnable(false);
		this.topicLv.setPullRefreshEnable(false);
		this.topicLv.setAdapter(this.adapter);
		// View.postDelayed runs the Runnable on the UI thread, so the no-argument Handler built in
		// refresh is bound to the main Looper and its callback may touch views.
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}, 500);
		adapter.setListener(new FullrankingAdapter.FullrankListener() {

			@Override
			public void onDetailClick(int userid, int type) {

				// QueryForId returning null means the user is not stored locally, and the click is
				// ignored.
				if (ac.getHelper().getUserDao().QueryForId(userid) != null) {
					UIHelper.showRankDetail(getActivity(), userid, type);
				}

			}
		});

		UIHelper.GetHeadRank(ac);

		return rootView;
	}

	private void refresh() {
		this.topicLv.setPullLoadEnable(false);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The spinner is stopped first, so it ends whichever of the three outcomes
				// arrives.
				swipeRefreshLayout.setRefreshing(false);
				switch (msg.what) {
				case 1:
					// The layout is disabled only after a success; after error codes 0 or -1 it
					// stays enabled.
					swipeRefreshLayout.setEnabled(false);

					ranks.clear();
					ranks.addAll(((FullRankList) msg.obj).getRanks());
					adapter.notifyDataSetChanged();
					break;
				case 0:
					ErrorTip.ErrorTips(ac, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(ac);
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				// The what code fixes the type of obj: 1 carries a FullRankList, 0 an Integer
				// error code, -1 the AppException. The handler casts obj by that code, so the
				// pairs must stay matched.
				Message msg = new Message();

				try {
					ObjResult<FullRankList> res = ac.GetParentRankList();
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
