/*
 * Shows the class's daily summary (meals, eating, sleep, lessons, homework, outdoor time and
 * images) for a chosen day, and lets the teacher edit today's entries. onCreate fills the class
 * and user labels, sets today and selectDay, and calls getTodaySummary. That method fetches on a
 * worker thread and fills the views in a main-thread Handler, after which the images are appended
 * through handlerImg. Picking a day in the date picker, or returning RESULT_OK from an editor,
 * reloads the summary for that day. Edit listeners are attached only while the loaded day is
 * today.
 */
package com.norteza.homebridge.teacher;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.adapter.TodayAttAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Summary;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.WXFriendsHelper;
import com.norteza.homebridge.teacher.services.ShareService;
import com.norteza.homebridge.teacher.utils.ListViewHelper;
import com.norteza.homebridge.teacher.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 当日信息展示
 */

public class TodaySummaryDetailActivity extends BaseActivity {
	private DatePickerDialog calendarView;
	/**
	 * Both come from parsing "yyyy-MM-dd" strings, so each holds the start of its day and
	 * SetClickAble can compare them exactly.
	 */
	private Date selectDay,today;
	private TextView classView, kindergartenView,breakfast,breakdot, lunch,lunchdot,dinner,eat,sleep,lession,homework,outdoor,dateText;
	private ListView piclistview;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Seachdate is the "yyyy-MM-dd" string of the day last requested, and the editors receive it
	 * as their date.
	 */
	private String currentName,Seachdate;
	private ArrayList<ArticleImage> attlist;
	private TodayAttAdapter attadapter;
	/**
	 * Id of the logged-in grade, sent with every summary request.
	 */
	private int classId;
	private Summary summary;
	/**
	 * Created along with the activity on the main thread, so task runs there.
	 */
	private Handler handlerImg=new Handler();
	private void SetClickAble(){
		// compareTo returns 0 only for equal instants, and with both at the start of the day that
		// means the selected day is today; for any other day the listeners are cleared, so the
		// fields stay read-only.
		if (today.compareTo(selectDay)==0)
		{
		eat.setOnClickListener(itemclick);
		sleep.setOnClickListener(itemclick);
		lession.setOnClickListener(itemclick);
		homework.setOnClickListener(itemclick);
		outdoor.setOnClickListener(itemclick);
		}else
		{
			eat.setOnClickListener(null);
			sleep.setOnClickListener(null);
			lession.setOnClickListener(null);
			homework.setOnClickListener(null);
			outdoor.setOnClickListener(null);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today_sum);
		kindergartenView = (TextView) findViewById(R.id.todaySum_Kinder);
		classView = (TextView) findViewById(R.id.todaySum_class);
		piclistview=  (ListView) findViewById(R.id.today_attList);
		
		attlist=new ArrayList<ArticleImage>();
		attadapter=new TodayAttAdapter(this,attlist);
		attadapter.setListener(listener);
		piclistview.setAdapter(attadapter);

		breakfast = (TextView) findViewById(R.id.todaySum_Breakfast);
		breakdot= (TextView) findViewById(R.id.breakFastDotting);
		lunch = (TextView) findViewById(R.id.todaySum_lunch);
		lunchdot = (TextView) findViewById(R.id.lunchDotting);
		dinner = (TextView) findViewById(R.id.todaySum_Dinner);

		eat = (TextView) findViewById(R.id.todaySum_eat);
		sleep = (TextView) findViewById(R.id.todaySum_sleep);
		lession= (TextView) findViewById(R.id.todaySum_lession);
		homework= (TextView) findViewById(R.id.todaySum_homework);
		outdoor = (TextView) findViewById(R.id.todaySum_outdoor);

		dateText = (TextView) findViewById(R.id.dateText);

		User loginUser = this.ac.getLoginInfo();
		currentName = loginUser.getUserName();
		

		Grade grade = this.ac.getLoginGrade();
		classId=grade.getId();
		classView.setText(grade.getName());
		
		kindergartenView.setText(currentName);
		try {
			// Formatting and then parsing drops the time of day.
			selectDay=sdf.parse(getTodayDate());
			today=sdf.parse(getTodayDate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		initDate();
		dateText.setText(getTodayDate() + "在校的情况：");
		Seachdate=getTodayDate();
		getTodaySummary(Seachdate);
		// Clears stored push notices of type 222, then broadcasts the notice change.
		ac.getHelper().getPushDao().clearNewByType(222);
		BroadHelp.SendNoticeBroadCast(this);
	}
	
	/**
	 * 弹出Common 编辑表单
	 * 
	 * @param type
	 *            编辑表单类型
	 * @param content
	 *            初始化内容
	 */
	private void StartTagCommon(Activity_EditTagCommon.EditType type,
			String content) {
		Intent intent = new Intent(this, Activity_EditTagCommon.class);
		intent.putExtra("type", type);
		intent.putExtra("content", content);

		// Shares request code 124 with StartTagEdit, and onActivityResult does not check the code.
		startActivityForResult(intent, 124);
	}

	/**
	 * 弹出标签编辑器
	 * 
	 * @param type
	 *            标签类型
	 * @param date
	 *            日期
	 */
	private void StartTagEdit(int type, String date) {
		Intent intent = new Intent(this, EditTodaySumActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("date", date);
		// The editor receives the tag type and the date string it applies to.
		startActivityForResult(intent, 124);
	}

	private View.OnClickListener itemclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.todaySum_eat:
				// Tag types: 1 for eat, 2 for outdoor, 4 for sleep; lesson and homework use the
				// common editor prefilled with their current text.
				StartTagEdit(1, Seachdate);
				break;
			case R.id.todaySum_outdoor:
				StartTagEdit(2, Seachdate);
				break;
			case R.id.todaySum_sleep:
				StartTagEdit(4, Seachdate);
				break;

				/*
				 * 以下两个选项是统一编辑框
				 */
			case R.id.todaySum_lession:
				StartTagCommon(Activity_EditTagCommon.EditType.LESSION, lession
						.getText().toString());
				break;

			case R.id.todaySum_homework:
				StartTagCommon(Activity_EditTagCommon.EditType.HOMEWORK,
						homework.getText().toString());
				break;

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			// Any RESULT_OK from either editor reloads the summary for selectDay, which is today,
			// since editing is enabled only then.
			dateText.setText(sdf.format(selectDay) + "在校的情况：");
			Seachdate=sdf.format(selectDay);
			// 更新数据
			getTodaySummary(Seachdate);

		}
	}

	private void initDate() {
		// 数据的初始化
		Calendar c = Calendar.getInstance();
		// The picker opens on the current date.
		c.setTimeInMillis(new Date().getTime());
		calendarView = new DatePickerDialog(this, dateChange, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

	}

	private DatePickerDialog.OnDateSetListener dateChange = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear is zero-based, hence the +1. The same string is parsed into selectDay
			// and kept as Seachdate, so both name the chosen day.
			String date = year + "-" + StringUtils.ChangeDateType(monthOfYear + 1) + "-"
					+ StringUtils.ChangeDateType(dayOfMonth);
			try {
				selectDay=sdf.parse(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			dateText.setText(date+ "在校的情况：");
			Seachdate=date;
			getTodaySummary(Seachdate);
		}
	};
	private TodayAttAdapter.TodayAttListener listener = new TodayAttAdapter.TodayAttListener() {

		// Left empty, so favourite clicks do nothing on this screen.
		public void onFavClick(int articlid, int attid) {
		}

		@Override
		public void onShareClick(ArticleImage tm) {
			WXFriendsHelper.ShareWx(TodaySummaryDetailActivity.this, tm.getId(), tm.getImgDes(), tm.getUrl());
			// After the image is passed to WXFriendsHelper, its id goes to ShareService.
			addShareCount(tm.getId());
		}

	};
	private void addShareCount(int id){
		Intent intent=new Intent(this,ShareService.class);
		intent.putExtra("id", id);
		startService(intent);
	}

	public void getTodaySummary(final String date) {
		// Closes any dialog left by an earlier request before showing a new one, so overlapping
		// reloads show a single dialog.
		closeLoading();
		makeLoadingDialog().show();
		// Clears the images at once, so the previous day's pictures do not stay on screen while
		// loading.
		attlist.clear();
		attadapter.notifyDataSetChanged();
		// Created on the calling thread, which is the main thread here, so handleMessage may touch
		// views. what is 1 with a Summary, 0 with an error code, or -1 with an AppException.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case 1:
					// Listeners follow whatever selectDay holds when the response arrives.
					SetClickAble();
					summary=((Summary) msg.obj);
					// Cleared again so that task appends the new images to an empty list.
					attlist.clear();
					attadapter.notifyDataSetChanged();
					eat.setText(summary.getEat());
					lession.setText(summary.getLesson());
					homework.setText(summary.getHomework());
					sleep.setText(summary.getSleep());
					outdoor.setText(summary.getOutdoor());
					breakfast.setText(summary.getCook().getBreakfast());
					breakdot.setText(summary.getCook().getBreakdot());
					lunch.setText(summary.getCook().getLunch());
					lunchdot.setText(summary.getCook().getLunchdot());
					dinner.setText(summary.getCook().getDinner());
					// The images are posted to load after the text views are filled; task reads
					// the summary field set above.
					handlerImg.postDelayed(task, 0);
					break;
				case 0:
					ErrorTip.ErrorTips(TodaySummaryDetailActivity.this,((Integer) msg.obj).intValue());
					break;
				case -1:
					((AppException) msg.obj).makeToast(TodaySummaryDetailActivity.this);
					break;
				}

			}
		};

		// 异步获取当日信息
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// This blocking request runs off the main thread, and only the Message is
					// passed back.
					ObjResult<Summary> r = ac.GetSummary(classId,date);
					if (r.OK()){
						msg.what = 1;
						msg.obj = r.getConObj();
					}else{
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				// A success, an error code or an AppException each end in one message, and that
				// message closes the loading dialog.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private Runnable task=new Runnable() {
		@Override
		public void run() {
			// Appends the images of the latest summary, then resizes the list to its rows with
			// ListViewHelper.
			attlist.addAll(summary.getImageList());
			attadapter.notifyDataSetChanged();
			ListViewHelper.setListViewHeightBasedOnChildren(piclistview);
		}
	};
	/**
	 * Current local date as "yyyy-MM-dd", the same pattern as sdf, so the result parses back into
	 * a Date.
	 */
	public static String getTodayDate() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(new Date().getTime());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(c.getTime());

	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_calendar, menu);
		menu.findItem(R.id.menu_calendar).getActionView()
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The action view opens the date picker, and a chosen date goes to
						// dateChange.
						calendarView.show();
					}
				});
		return true;
	}

}
