/*
 * Shows the logged-in user's ranking header above a tabbed pager of two ranking fragments.
 * onCreateView builds the pager with the child fragment manager, fills the name, class and avatar
 * from the login data held by ac, wires the score and rank labels to their detail screens, and
 * then calls getrank. getrank fetches the head rank on a background thread and passes it back
 * through a Handler, which writes the points and the in-school rank into the two labels.
 */
package com.norteza.homebridge.teacher.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ViewPagerAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.HeadRank;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class FragmentRankingKinderGarten extends BaseFragment {

	private ViewPager pager;
	private PagerSlidingTabStrip pagerTab;
	private ViewPagerAdapter pagerAdapter;

	ImageView userImg;
	TextView classname;
	TextView username;
	TextView scorelabel;
	TextView rankLabel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_ranking, container,
				false);

		// The order of this list sets the tab order: index 0 is FragmentAllRanking and index 1 is
		// FragmentInClassRanking.
		ArrayList<Fragment> views = new ArrayList<Fragment>();

		views.add(new FragmentAllRanking());
		views.add(new FragmentInClassRanking());

		pagerTab = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.ranking_view);
		pager = (ViewPager) rootView.findViewById(R.id.main_rankingpager);

		// The pages are nested inside this fragment, so they use the child fragment manager; the
		// string key is passed to the adapter unchanged.
		pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), views,
				"ranking_kindergarten");

		pager.setAdapter(pagerAdapter);

		pagerTab.setViewPager(pager);

		userImg = (ImageView) rootView.findViewById(R.id.rank_class_user_img);
		classname = (TextView) rootView.findViewById(R.id.rank_class_class_name);
		username = (TextView) rootView.findViewById(R.id.rank_class_user_name);
		scorelabel = (TextView) rootView
				.findViewById(R.id.rank_class_user_score);
		scorelabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens rank detail for the logged-in uid, with 3 as the third argument.
				UIHelper.showRankDetail(getActivity(), ac.getLoginUid(), 3);

			}
		});
		rankLabel = (TextView) rootView
				.findViewById(R.id.rank_class_user_rank);
		rankLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showClassRank(getActivity());
			}
		});
		User user = ac.getLoginInfo();

		// If the avatar fails to load, or completes with an empty image URI, the lstx48 drawable
		// is shown instead.
		ImageLoader.getInstance().displayImage(user.getUserLogo(), userImg,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						userImg.setImageResource(R.drawable.lstx48);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						if (TextUtils.isEmpty(imageUri)) {
							userImg.setImageResource(R.drawable.lstx48);
						}
					}
				});
		username.setText(user.getUserName());
		Grade grade = ac.getLoginGrade();
		classname.setText(grade.getName());
		getrank();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 获取当前登陆人学校排名
	@SuppressLint("HandlerLeak")
	private void getrank() {
		// The Handler is created on the calling thread, the main thread when called from
		// onCreateView, so handleMessage can update the labels.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					HeadRank rank = (HeadRank) msg.obj;
					// Appending "" turns each value into text; for example, points of 120 make the
					// label read "120".
					scorelabel.setText(rank.getPoints()+"");
					rankLabel.setText(rank.getInschool() + "");
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				// The message is always sent; if the call throws AppException or the result is not
				// OK, what stays 0, handleMessage ignores it, and the labels keep their layout
				// text.
				Message msg = handler.obtainMessage();
				try {
					ObjResult<HeadRank> result = ac.GetHeadRank();
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getConObj();
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
}
