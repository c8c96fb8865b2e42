/*
 * Builds the discover screen's grid of entry points from discover_layout and sends every tap
 * through one shared onClick keyed by view id. Five entries are kept as badge-capable layout
 * fields and three are wired by id only, and all eight use this fragment as their listener. A tap
 * starts an activity, opens a web page through UIHelper, or shows a toast.
 */
package com.norteza.homebridge.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.ui.CheckStudentActivity;
import com.norteza.homebridge.teacher.ui.CourseActivity;
import com.norteza.homebridge.teacher.ui.FindJobUi;
import com.norteza.homebridge.teacher.ui.FindStudentUi;
import com.norteza.homebridge.teacher.ui.RankActivity;

public class DiscoverFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Kept as fields typed as badge layouts, but in this class they are only used to attach the
	 * click listener, and no badge is set on them here.
	 */
	private BGABadgeLinearLayout rateBtn,shopBtn,studentBtn,jobBtn,resBtn;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View rootView = inflater.inflate(R.layout.discover_layout, container, false);
		rateBtn =(BGABadgeLinearLayout) rootView.findViewById(R.id.discover_rate);
		shopBtn =(BGABadgeLinearLayout) rootView.findViewById(R.id.discover_shop);
		studentBtn =(BGABadgeLinearLayout) rootView.findViewById(R.id.discover_student);
		jobBtn =(BGABadgeLinearLayout) rootView.findViewById(R.id.discover_job);
		resBtn = (BGABadgeLinearLayout) rootView.findViewById(R.id.discover_Res);
		
		// These three views are neither cast nor stored, because only their click is needed.
		rootView.findViewById(R.id.discover_check).setOnClickListener(this);
		rootView.findViewById(R.id.discover_course).setOnClickListener(this);
		rootView.findViewById(R.id.discover_game).setOnClickListener(this);
		
		studentBtn.setOnClickListener(this);
		jobBtn.setOnClickListener(this);
		rateBtn.setOnClickListener(this);
		resBtn.setOnClickListener(this);
		shopBtn.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id; any id not listed falls to default and does nothing.
		switch (v.getId()) {
		case R.id.discover_rate:
			startActivity(new Intent(getActivity(),RankActivity.class));
			break;
		case R.id.discover_student:
			startActivity(new Intent(getActivity(),FindStudentUi.class));
			break;
		case R.id.discover_job:
			startActivity(new Intent(getActivity(),FindJobUi.class));
			break;
		case R.id.discover_check:
			startActivity(new Intent(getActivity(),CheckStudentActivity.class));
			break;
		case R.id.discover_course:
			startActivity(new Intent(getActivity(),CourseActivity.class));
			break;
		case R.id.discover_Res:
			// This entry goes through UIHelper.OpenBrowser, while discover_game below goes through
			// UIHelper.ShowWebDetail with a title and two null arguments.
			UIHelper.OpenBrowser(getActivity(), "http://www.portal.example:80/index.php?r=Tres");
			break;
		case R.id.discover_game:
			UIHelper.ShowWebDetail(getActivity(), "http://www.portal.example:80/index.php?r=zhuan-pan/enter", "幸运大转盘", null, null);;
			break;
		case R.id.discover_shop:
			// The shop entry starts nothing and only shows a toast.
			UIHelper.ToastMessage(getActivity(), "更新中");
			break;
		default:
			break;
		}
	}
	
}
