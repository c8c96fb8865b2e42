/*
 * Shows only the ranks from the logged-in grade's own class. It fetches the same list as the full
 * ranking through GetParentRankList and filters it on the UI thread with getRanks before display.
 * The first refresh is posted 500 ms after the view is built. The fetch runs on a worker thread,
 * which hands a coded Message to a Handler. The Handler clears and refills the `ranks` list that
 * the adapter was given. Detail clicks open for any user id, with no local lookup.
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
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Rank;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class FragmentInClassRanking extends BaseFragment {

	private SwipeRefreshLayout swipeRefreshLayout;
	private XListView topicLv;
	private FullrankingAdapter adapter;
	private List<Rank> ranks = new ArrayList<Rank>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_club_rank,
				container, false);
		this.swipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.rank_swipeRefresh);
		this.topicLv = (XListView) rootView.findViewById(R.id.content_list);
		this.adapter = new FullrankingAdapter(this.ac, this.ranks, FullrankingAdapter.TYPE_PARENT);
		this.topicLv.setPullLoadEnable(false);
		this.topicLv.setPullRefreshEnable(false);
		this.topicLv.setAdapter(this.adapter);

		// The Runnable runs on the UI thread, so refresh creates its Handler on the main Looper.
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		}, 500);
		adapter.setListener(new FullrankingAdapter.FullrankListener() {

			@Override
			public void onDetailClick(int userid, int type) {
				UIHelper.showRankDetail(getActivity(), userid, type);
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
				// Runs for every outcome, so the spinner never stays on.
				swipeRefreshLayout.setRefreshing(false);
				switch (msg.what) {
				case 1:
					swipeRefreshLayout.setEnabled(false);

					// The fragment-qualified name picks the field rather than getRanks' parameter
					// of the same name. Filtering happens here, so the adapter only ever sees
					// same-class ranks.
					FragmentInClassRanking.this.ranks.clear();
					FragmentInClassRanking.this.ranks
							.addAll(getRanks(((FullRankList) msg.obj).getRanks()));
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
				Message msg = new Message();

				try {
					// Success is 1 with a FullRankList, 0 is an Integer error code, and -1 is the
					// caught AppException. handleMessage casts obj by these codes.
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

	/**
	 * Keeps, in their original order, the ranks whose class_name equals the login grade's name.
	 * With grade name "Class 2" and ranks A in "Class 1", B and C in "Class 2", the result is [B,
	 * C]. Empty input returns an empty list.
	 */
	public List<Rank> getRanks(List<Rank> ranks) {
		Grade grade = ac.getLoginGrade();
		List<Rank> classRanks = new ArrayList<Rank>();
		for (Rank rank : ranks) {
			// The grade name is the receiver, so it must be non-null; a rank with a null
			// class_name simply doesn't match.
			if (grade.getName().equals(rank.getClass_name())) {
				classRanks.add(rank);
			}
		}
		return classRanks;
	}

}
