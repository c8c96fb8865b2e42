/*
 * Shows one user's points, in-school rank and a list of detailed rank entries for a date range
 * chosen by the "scope" extra. onCreate wires the views and list adapter. initUser then fills the
 * header and starts a rank request, and initDate turns scope into start and end strings. A delayed
 * call to GetDetailList loads the entries using those strings. Every network call runs on a plain
 * Thread and passes its result to a Handler created on the UI thread: what = 1 for success, 0 for
 * a server error code, -1 for an AppException. Tapping an entry either opens it at once or first
 * fetches its related id.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.RankDetailAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.DetailRank;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.HeadRank;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.RankDetailList;
import com.norteza.homebridge.teacher.bean.RankRelate;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class RankDetail extends BaseActivity {

	/**
	 * Id of the user whose ranks are shown, 0 when the extra is missing; compared with the login
	 * uid to choose the teacher (owner) or parent view.
	 */
	int userid;
	/**
	 * Read only by initDate: 0 today, 1 yesterday, 2 last week through today, 3 through today with
	 * no start set; any other value leaves both date strings at their initial values.
	 */
	int scope;
	String startTime = "";
	String endTime = "";
	TextView usertype;
	TextView classname;
	TextView username;
	TextView scorelabel;
	TextView rankLabel;
	TextView startLabel;
	TextView endLabel;
	ImageView userImg;
	User user;
	SwipeRefreshLayout refreshLayout;
	ListView detailLv;
	/**
	 * Set only in initUser; it picks the fallback avatar and which of the two rank requests runs.
	 */
	boolean isOnwer = false;

	/**
	 * Backing list shared with the adapter, so rows appear only when this list changes and the
	 * adapter is notified.
	 */
	ArrayList<DetailRank> ranks = new ArrayList<DetailRank>();
	RankDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rankdetail);
		userid = getIntent().getIntExtra("userid", 0);
		scope = getIntent().getIntExtra("scope", 0);
		usertype = (TextView) findViewById(R.id.rank_detail_user_type);
		userImg = (ImageView) findViewById(R.id.rank_detail_user_img);
		classname = (TextView) findViewById(R.id.rank_detail_class_name);
		username = (TextView) findViewById(R.id.rank_detail_user_name);
		scorelabel = (TextView) findViewById(R.id.rank_detail_user_score);
		rankLabel = (TextView) findViewById(R.id.rank_detail_user_rank);
		startLabel = (TextView) findViewById(R.id.rank_detail_start_time);
		endLabel = (TextView) findViewById(R.id.rank_detail_end_time);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.rank_detail_srl);
		detailLv = (ListView) findViewById(R.id.rank_detail_lv);

		adapter = new RankDetailAdapter(this, ranks);
		adapter.setListener(detailListener);
		detailLv.setAdapter(adapter);
		initUser();
		initDate();
		// Posted instead of called directly, so the request starts 500 ms later on the UI thread,
		// after initDate has set startTime and endTime, which GetDetailList sends.
		refreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				GetDetailList();
			}
		}, 500);
	}


	private RankDetailAdapter.RankDetailListener detailListener = new RankDetailAdapter.RankDetailListener() {

		@Override
		public void onDetailClick(DetailRank rank) {
			// Types 2 and 13 need a related id before redirecting, unless the subtype equals
			// Constain.$LABEL_HOMEWORK_PATH; every other type redirects at once with the entry as
			// received.
			switch (rank.getPriType()) {

			case 2:
			case 13:
				if (rank.getSubType() != Constain.$LABEL_HOMEWORK_PATH) {
					getRelateId(rank);
				} else {
					UIHelper.rankDetailRedirect(RankDetail.this, rank, user);
				}
				break;
			default:
				UIHelper.rankDetailRedirect(RankDetail.this, rank, user);
				break;
			}
		}
	};

	/**
	 * Fetches the related id for rank on a worker thread, stores it on that same object with
	 * setRelateid and redirects with it; a zero id is reported through ErrorTip instead of
	 * redirecting.
	 */
	private void getRelateId(final DetailRank rank) {
		ShowLoading();
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the UI thread because the Handler was created there; the loading dialog
				// is closed for every outcome before the switch.
				closeLoading();
				switch (msg.what) {
				case -1:
					((AppException) msg.obj).makeToast(ac);
					break;
				case 0:
					ErrorTip.ErrorTips(ac, (Integer)msg.obj);
					break;
				case 1:
					DetailRank rank = (DetailRank)msg.obj;
					UIHelper.rankDetailRedirect(RankDetail.this, rank, user);
					break;
				}
			}

		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					ObjResult<RankRelate> result = ac.getRankRelate(rank.getId());
					if (result.OK()) {
						int id = result.getConObj().getId();
						if(id != 0){
							rank.setRelateid(id);
							msg.what = 1;
							msg.obj = rank;
						}else{
							// 没有关联内容时的错误码
							msg.what = 0;
							msg.obj = 7063;
						}
					}else{
						msg.what = 0;
						msg.obj = result.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// Reached on every path, since both branches of the try and the catch set
				// msg.what.
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Loads the entries for userid between startTime and endTime and appends them to ranks; the
	 * refresh spinner is cleared for every outcome.
	 */
	private void GetDetailList() {
		refreshLayout.setRefreshing(true);

		@SuppressLint("HandlerLeak")
		final Handler handle = new Handler() {

			@SuppressWarnings("unchecked")
			@SuppressLint("HandlerLeak")
			public void handleMessage(Message msg) {
				refreshLayout.setRefreshing(false);
				switch (msg.what) {
				case 0: {
					ErrorTip.ErrorTips(ac, (Integer) msg.obj);
				}
					break;

				case 1: {
					// After the first successful load the swipe gesture is turned off, so the list
					// is filled once; after an error the layout stays enabled.
					refreshLayout.setEnabled(false);
					RankDetailList lists = (RankDetailList) msg.obj;
					// Appends instead of replacing, so any earlier rows are kept.
					ranks.addAll(lists.getDetailRanks());
					adapter.notifyDataSetChanged();
				}
					break;

				case -1: {
					((AppException) msg.obj).makeToast(ac);
				}
					break;

				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = handle.obtainMessage();
				try {
					ObjResult<RankDetailList> result = ac.getRankDetail(userid, startTime, endTime);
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
				handle.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取老师的排名
	 */
	@SuppressLint("HandlerLeak")
	private void getOnwerRank() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Only success updates the labels; when the result is not OK or an exception is
				// caught, msg.what keeps the 0 from obtainMessage and the message is ignored.
				switch (msg.what) {
				case 1:
					HeadRank rank = (HeadRank) msg.obj;
					scorelabel.setText(rank.getPoints() + "");
					rankLabel.setText(rank.getInschool() + "");
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// Takes no user id, so the owner rank is the one for the logged-in account.
					ObjResult<HeadRank> result = ac.GetHeadRank();
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getConObj();
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 获取家长的排名
	 */
	@SuppressLint("HandlerLeak")
	private void getParentRank() {
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// A failed result and a caught exception both arrive as what 0, the obtainMessage
				// default, and both land in default.
				switch (msg.what) {
				case 1:
					HeadRank rank = (HeadRank) msg.obj;
					scorelabel.setText(rank.getPoints() + "");
					rankLabel.setText(rank.getInschool() + "");
					break;
				default:
					// 获取失败时重新请求
					RankDetail.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							getParentRank();
						}
					});
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					ObjResult<HeadRank> result = ac.GetParentRank(userid);
					if (result.OK()) {
						msg.what = 1;
						msg.obj = result.getConObj();
					}
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Takes the user from the login info when userid is the logged-in uid, otherwise from the
	 * local user DAO; if no user is found, the header stays unset and no rank request is made.
	 */
	private void initUser() {
		user = null;

		if (userid == ac.getLoginUid()) {
			user = ac.getLoginInfo();
			isOnwer = true;
			usertype.setText("教师");
		} else {
			user = ac.getHelper().getUserDao().QueryForId(userid);
			usertype.setText("家长");
		}
		if (user != null) {
			username.setText(user.getUserName());
			Grade grade = ac.getLoginGrade();
			// The class name comes from the logged-in grade in both the teacher and the parent
			// view.
			classname.setText(grade.getName());

			ImageLoader.getInstance().displayImage(user.getUserLogo(), userImg, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					if (isOnwer) {
						userImg.setImageResource(R.drawable.lstx48);
					} else {
						userImg.setImageResource(R.drawable.jztx48);
					}
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					// A load that completes with an empty URI still gets the role's default
					// avatar, as a failed load does.
					if (TextUtils.isEmpty(imageUri)) {
						if (isOnwer) {
							userImg.setImageResource(R.drawable.lstx48);
						} else {
							userImg.setImageResource(R.drawable.jztx48);
						}
					}
				}
			});
			if (isOnwer) {
				getOnwerRank();
			} else {
				getParentRank();
			}
		}
	}

	/**
	 * Case 3 sets only endTime, so startTime keeps its initial value; the labels show whatever
	 * strings result.
	 */
	private void initDate() {
		switch (scope) {
		case 0:
			startTime = endTime = StringUtils.getToday();
			break;
		case 1:
			startTime = endTime = StringUtils.getYesterday();
			break;
		case 2:
			startTime = StringUtils.getLastWeak();
			endTime = StringUtils.getToday();
			break;
		case 3:
			endTime = StringUtils.getToday();
			break;
		}
		startLabel.setText(startTime);
		endLabel.setText(endTime);
	}

}
