/*
 * Shows the teacher ranking loaded by GetTeacherRank, with the adapter in TYPE_TEACHER mode.
 * onCreateView wires the list and a click filter, then posts one refresh 500 ms later. A worker
 * thread fetches and sends a coded Message to a Handler on the main Looper, which replaces the
 * contents of `ranks` and notifies the adapter. Only the logged-in user's own row opens a detail
 * view.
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

public class FragmentRankingOfMy extends BaseFragment {

	private SwipeRefreshLayout swipeRefreshLayout;
	private XListView topicLv;
	private FullrankingAdapter adapter;
	/**
	 * The adapter receives this instance, and refresh mutates it in place.
	 */
	private ArrayList<Rank> ranks = new ArrayList<Rank>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_club_rank,
				container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.rank_swipeRefresh);
		this.topicLv = (XListView) rootView.findViewById(R.id.content_list);

		this.adapter = new FullrankingAdapter(ac, this.ranks,FullrankingAdapter.TYPE_TEACHER);
		this.topicLv.setPullLoadEnable(false);
		this.topicLv.setPullRefreshEnable(false);
		this.topicLv.setAdapter(this.adapter);
		adapter.setListener(new FullrankingAdapter.FullrankListener() {

			@Override
			public void onDetailClick(int userid, int type) {
				// Clicks on other teachers' rows do nothing; only the id equal to getLoginUid
				// opens details.
				if (userid == ac.getLoginUid()) {
					UIHelper.showRankDetail(getActivity(), userid, type);
				}
			}
		});

		// Posting to the view runs refresh on the UI thread, which the Handler constructor there
		// relies on for its Looper.
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}, 500);
		
		UIHelper.GetHeadRank(ac);

		return rootView;
	}

	private void refresh() {
		this.topicLv.setPullLoadEnable(false);

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cleared before the switch, so errors also stop the spinner.
				swipeRefreshLayout.setRefreshing(false);
				switch (msg.what) {
				case 1:
					// Disabled only on success; error paths leave the layout enabled.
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
				// what carries the outcome: 1 holds a FullRankList in obj, 0 an Integer error
				// code, -1 the AppException. The handler's casts depend on this pairing.
				Message msg = new Message();

				try {
					ObjResult<FullRankList> res = ac.GetTeacherRank();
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
