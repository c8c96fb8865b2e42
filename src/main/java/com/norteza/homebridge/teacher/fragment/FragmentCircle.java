/*
 * Shows the circle section's entry buttons and keeps badges on them in step with push records
 * stored locally. onCreateView binds the views, gives each button a handler that opens its screen
 * through UIHelper or an activity, enables an options menu, and then calls initPoint. initPoint
 * reads counts from PushDao and, for each view, shows a number badge or a dot badge, or hides the
 * badge. It runs again from onResume and from a receiver that is registered in onAttach for three
 * point actions and unregistered in onDetach.
 */
package com.norteza.homebridge.teacher.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;
import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.ui.CookActivity;
import com.norteza.homebridge.teacher.ui.GrowActivity;
import com.norteza.homebridge.teacher.ui.ThankListActivity;

public class FragmentCircle extends BaseFragment {
	private BGABadgeLinearLayout btnCircle;
	private BGABadgeLinearLayout btnHomework;
	private BGABadgeLinearLayout btnAssess;
	private BGABadgeLinearLayout btn_surevy;
	private BGABadgeLinearLayout btnCook;
	private BGABadgeLinearLayout btnPic;
	/**
	 * These text views carry numeric badges, separate from the dot badges on the button layouts
	 * around them.
	 */
	private BGABadgeTextView article_text,
			note_text, survey_text, assess_text;
	private BGABadgeLinearLayout btnnote;
	private BGABadgeLinearLayout btnthank, btnlike;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_circle, container,
				false);
		btnCircle = (BGABadgeLinearLayout) rootView
				.findViewById(R.id.btn_circle_mgr);
		btnAssess = (BGABadgeLinearLayout) rootView
				.findViewById(R.id.btn_assess_mgr);
		btn_surevy = (BGABadgeLinearLayout) rootView
				.findViewById(R.id.btn_surevy);
		btnCook = (BGABadgeLinearLayout) rootView
				.findViewById(R.id.btn_cook_mgr);
		btnHomework = (BGABadgeLinearLayout) rootView
				.findViewById(R.id.btn_homework);
		btnPic = (BGABadgeLinearLayout) rootView.findViewById(R.id.btn_pic_mgr);
		

		article_text = (BGABadgeTextView) rootView
				.findViewById(R.id.circle_article_text);
		note_text = (BGABadgeTextView) rootView
				.findViewById(R.id.circle_note_text);
		survey_text = (BGABadgeTextView) rootView
				.findViewById(R.id.circle_survey_text);
		assess_text = (BGABadgeTextView) rootView
				.findViewById(R.id.circle_evaluate_text);
		
		btnlike = (BGABadgeLinearLayout) rootView
				.findViewById(R.id.btn_like_mgr);
		btnthank = (BGABadgeLinearLayout) rootView
				.findViewById(R.id.btn_thank_mgr);
		btnPic = (BGABadgeLinearLayout) rootView.findViewById(R.id.btn_pic_mgr);

		btnCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showTimeLineAtricle(getActivity());
			}
		});
		btnAssess.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEvaluate(getActivity());
			}
		});
		btnCook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), CookActivity.class));
			}
		});
		btnHomework.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.ShowHomeWork(getActivity(), 0);
			}
		});
		btnPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GrowActivity.class));
			}
		});
		
		btnnote = (BGABadgeLinearLayout) rootView
				.findViewById(R.id.btn_note_mgr);
		btnnote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.ShowNote(getActivity());
			}
		});

		btn_surevy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.ShowSurevy(getActivity());
			}
		});
	
		btnlike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes false here, whereas the menu_main_like item in onOptionsItemSelected
				// passes true to the same call.
				UIHelper.showLikeSelect(getActivity(), false);
			}
		});

		btnthank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ThankListActivity.class));
			}
		});
		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
		// initPoint touches every badge view, so it must run after all of them above are assigned.
		initPoint();
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_main, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The super result is ignored, and this method returns true for every item, including ids
		// the switch does not handle.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_main_attend:
			UIHelper.showAttend(getActivity());
			break;
		case R.id.menu_main_like:
			UIHelper.showLikeSelect(getActivity(), true);
			break;
		case R.id.menu_main_note:
			UIHelper.ShowNewNote(getActivity());
			break;
		case R.id.menu_main_photo:
			UIHelper.ShowPictureSend(getActivity());
			break;
		case R.id.menu_main_article:
			UIHelper.ShowSendArt(getActivity(), null);
			break;
		}
		return true;
	}

	// 首页标签接收器
	private BroadcastReceiver PointRecevier = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of the registered actions triggers a full recount, and the intent's contents are
			// not read.
			initPoint();
		}
	};

	// 注册首页标签接收器
	@Override
	public void onAttach(Activity activity) {
		// One filter covers the circle, new-reply and new-message point actions, so a single
		// receiver serves all three.
		IntentFilter filter = new IntentFilter(Constain.REC_POINT_CIRCLE);
		filter.addAction(Constain.REC_POINT_NEWREPLY);
		filter.addAction(Constain.REC_POINT_NEWMSG);
		// This registration is paired with the unregisterReceiver in onDetach.
		getActivity().registerReceiver(PointRecevier, filter);
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recounts each time the fragment resumes, so the badges reflect push records that changed
		// while it was not shown.
		initPoint();
	}

	
	
	// 初始化标签
	private void initPoint() {

		// Every badge below is derived from this DAO's counts at call time, and nothing is cached
		// between calls.
		PushDao pushDao = ac.getHelper().getPushDao();

		// The number on article_text is the count for codes 65 and 73; for example, a count of 3
		// shows "3", and a count of 0 hides the badge.
		long noticon = pushDao.countByModuleType(65, 73);
		if (noticon > 0)
			article_text.showTextBadge(noticon + "");
		else
			article_text.hiddenBadge();
		// The dot on btnCircle comes from a separate count by type 73 alone, so the dot and the
		// number come from different queries.
		noticon = pushDao.countByType(73);
		if (noticon > 0)
			btnCircle.showCirclePointBadge();
		else
			btnCircle.hiddenBadge();

		// The text badge uses this user-filtered count, while the dot on btnAssess uses the
		// unfiltered countByType of the two evaluation types, so the two can disagree.
		noticon = pushDao.countByModuleTypeWithUserId(0, 65, Constain.$YUEPINGJIA_PATH, Constain.$NIANPINGJIA_PATH);
		if (pushDao.countByType(Constain.$YUEPINGJIA_PATH, Constain.$NIANPINGJIA_PATH)>0)
			btnAssess.showCirclePointBadge();
		else
			btnAssess.hiddenBadge();

		if (noticon > 0)
			assess_text.showTextBadge(noticon + "");
		else
			assess_text.hiddenBadge();

		// 相册
		if (pushDao.countByType(222)>0)
			btnPic.showCirclePointBadge();
		else
			btnPic.hiddenBadge();

		// Same pattern as the article pair: the number on note_text comes from
		// countByModuleType(65, 252), and the dot on btnnote comes from countByType(252).
		noticon = pushDao.countByModuleType(65, 252);
		if (noticon > 0)
			note_text.showTextBadge(noticon + "");
		else
			note_text.hiddenBadge();

		noticon = pushDao.countByType(252);
		if (noticon > 0)
			btnnote.showCirclePointBadge();
		else
			btnnote.hiddenBadge();

		// The survey, thanks and like buttons only get dot badges, each from its own type count.
		if (pushDao.countByType(251)>0)
			btn_surevy.showCirclePointBadge();
		else
			btn_surevy.hiddenBadge();

		if (pushDao.countByType(226)>0)
			btnthank.showCirclePointBadge();
		else
			btnthank.hiddenBadge();

		if (pushDao.countByType(225)>0)
			btnlike.showCirclePointBadge();
		else
			btnlike.hiddenBadge();

	
	}

	@Override
	public void onDetach() {
		// Balances the registerReceiver call made in onAttach.
		getActivity().unregisterReceiver(PointRecevier);
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
