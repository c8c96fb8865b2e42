/*
 * Shows the teacher's home-study note for the logged-in grade, either for a picked day (today at
 * first) or for one homework whose id came in the intent, with its images and a paged reply list
 * under a header view. Each load runs the network call on a new thread and posts a Message to a
 * Handler made on the main thread: what 1 carries the result, 0 a server error code, -1 an
 * AppException. A loaded homework flows into setValue, which fills the header, starts reply page 1
 * and makes the header open the editor only when the shown day is today. The fields homework and
 * selectDay are shared by every step and must be set before setValue runs.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.DetailGridAdapter;
import com.norteza.homebridge.teacher.adapter.HomeReplyAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.HomeReply;
import com.norteza.homebridge.teacher.bean.HomeReplyList;
import com.norteza.homebridge.teacher.bean.Homewrok;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.norteza.homebridge.teacher.view.CommentListView;
import com.norteza.homebridge.teacher.view.FixedGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HomeworkActivity extends BaseActivity
{
	private CommentListView commentListView;
	private TextView userTitle;
	private TextView userSubTitle;
	private TextView content;
	private ImageView avatorImage;
	private FixedGridView gridView;

	private View headerView;

	private DatePickerDialog calendarView;

	/**
	 * The homework currently shown, or null when the server returned none for the selected day;
	 * GetReply and the edit screen both read it.
	 */
	private Homewrok homework;
	private String currentName;
	private Grade grade;
	/**
	 * Day whose note is shown; set by initDate, the date picker or the loaded homework's date, and
	 * it decides the subtitle wording and whether editing is allowed.
	 */
	private Date selectDay;

	private DetailGridAdapter ImgGridAdapter;
	private HomeReplyAdapter replyAdapter;
	private ArrayList<HomeReply> replies = new ArrayList<HomeReply>();
	
	/**
	 * True when the activity was opened for one homework by id; then no date picker menu is
	 * created.
	 */
	private boolean isDetail = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework);
		commentListView = (CommentListView) findViewById(R.id.homework_lv);
		// Inflated without a parent and added as a list header, so the header scrolls with the
		// replies; the lookups below find its views because addHeaderView has attached it.
		headerView = LayoutInflater.from(this).inflate(R.layout.homework_header, null);
		commentListView.addHeaderView(headerView);
		userTitle = (TextView) findViewById(R.id.homework_user_title);
		userSubTitle = (TextView) findViewById(R.id.homework_user_subtitle);
		avatorImage = (ImageView) findViewById(R.id.homework_user_avator);
		content = (TextView) findViewById(R.id.homework_content);
		gridView = (FixedGridView) findViewById(R.id.homework_imgs);

		User loginUser = ac.getLoginInfo();

		ImageLoader.getInstance().displayImage(loginUser.getUserLogo(), avatorImage, new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{
				((ImageView) view).setImageResource(R.drawable.lstx48);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{
				if (TextUtils.isEmpty(imageUri))
				{
					((ImageView) view).setImageResource(R.drawable.lstx48);
				}
			}
		});

		// Load-more stays off until a first reply page sets the list tag, because OnLoadMore reads
		// that tag as the next page number.
		commentListView.setCanLoadMore(false);
		commentListView.setListener(new CommentListView.CommentListener()
		{
			@Override
			public void OnLoadMore()
			{
				// The tag holds the next page number, written by GetReply after each successful
				// page.
				GetReply((Integer) commentListView.getTag());
			}
		});

		replyAdapter = new HomeReplyAdapter(this, replies);
		commentListView.setAdapter(replyAdapter);

		currentName = loginUser.getUserName();
		grade = ac.getLoginGrade();
		setupTitle();
		// A missing extra gives 0, which is taken as list mode.
		int id = getIntent().getIntExtra("homeworkId", 0);
		isDetail =  id==0?false:true;
		if (!isDetail)
		{
			initDate();
		}
		else
		{
			getHomeWorkByID(id);
		}
	}

	private void setupTitle()
	{
		// The greeting is the user name followed by a fixed suffix, and the split point is the
		// last occurrence of its third suffix character, so a name containing that character still
		// splits correctly. With a two-character name the text has 7 characters, the split is at
		// index 4, so 0 to 4 get the link color and 4 to 7 grey.
		StringBuilder text = new StringBuilder(currentName).append("老师您好:");
		SpannableString builder = new SpannableString(text.toString());
		int index = text.lastIndexOf("您");
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_text_link_color)), 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), index, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userTitle.setText(builder);
	}

	private void setUpSubTitle()
	{
		// The color span is set on the grade name alone and the prefix and suffix are inserted
		// afterwards; SpannableStringBuilder moves the span with the insertion and, being
		// exclusive at both ends, does not widen it over the added text.
		SpannableStringBuilder builder = new SpannableStringBuilder(grade.getName());
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.MainBaseColor)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.insert(0, "这是");
		builder.append("的小朋友");

		String date = DateFormat.format("yyyy-MM-dd", selectDay).toString();
		SpannableString string;
		// Today's date is shown as a word instead of the yyyy-MM-dd form used for other days.
		if (DateUtils.isToday(selectDay.getTime()))
		{
			string = new SpannableString("今天");
		}
		else
		{
			string = new SpannableString(date);
		}
		string.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		userSubTitle.setText(TextUtils.concat(builder, string, "回家需要温习的知识"));
	}

	/**
	 * Builds the picker on today's date, makes today the selected day and loads its homework; used
	 * only in list mode.
	 */
	private void initDate()
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(new Date().getTime());
		calendarView = new DatePickerDialog(this, dateChange, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		selectDay = c.getTime();
		getHomework(DateFormat.format("yyyy-MM-dd", selectDay).toString());
	}

	private void setValue()
	{
		if (homework != null && !TextUtils.isEmpty(homework.getContent()))
		{
			content.setText(homework.getContent());
		}
		else
		{
			// Placeholder shown when there is no note, spanned black so it differs from real
			// content.
			SpannableString text = new SpannableString("今天小朋友回家后和家长一起学习点儿什么呢？（500字以内）");
			text.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.black)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			content.setText(text);
		}
		// Replies are fetched only when a homework exists. Otherwise images and replies left from
		// the previously shown day are cleared, and load-more is switched off.
		if (homework != null)
		{
			ImgGridAdapter = new DetailGridAdapter(this, homework.getImages());
			gridView.setAdapter(ImgGridAdapter);
			GetReply(1);
		}
		else
		{
			if (ImgGridAdapter != null)
				ImgGridAdapter.clearImages();
			commentListView.setCanLoadMore(false);
			replies.clear();
			replyAdapter.notifyDataSetChanged();
		}
		setUpSubTitle();
		setClick();
	}

	private void setClick()
	{
		// Only today's note can be edited; for other days the click listener is removed, so a day
		// switched away from today loses the edit action.
		if (DateUtils.isToday(selectDay.getTime()))
		{
			headerView.setOnClickListener(editClick);
		}
		else
		{
			headerView.setOnClickListener(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 1024 is the request code used by editClick; after a saved edit the same day is fetched
		// again so the header shows the new content.
		if (requestCode == 1024 && resultCode == RESULT_OK)
		{
			getHomework(DateFormat.format("yyyy-MM-dd", selectDay).toString());
		}
	}

	public void getHomework(final String date)
	{
		// Closes any dialog still open from an earlier load before showing a new one, so repeated
		// date picks do not stack dialogs.
		closeLoading();
		makeLoadingDialog().show();
		// Created on the main thread, so its messages are handled there and the views can be
		// updated directly.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				closeLoading();
				switch (msg.what)
				{
					case 0:
						ErrorTip.ErrorTips(HomeworkActivity.this, (Integer) msg.obj);
						break;
					case 1:
						homework = (Homewrok) msg.obj;
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								setValue();
							}
						});
						break;
					case -1:
						((AppException) msg.obj).makeToast(HomeworkActivity.this);
						break;
				}
			}
		};

		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					// Blocking request for the given day and the login grade; it runs off the main
					// thread for that reason.
					ObjResult<Homewrok> r = ac.getHomework(date, grade.getId());
					if (r.OK())
					{
						msg.what = 1;
						msg.obj = r.getConObj();
					}
					else
					{
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				}
				catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	public void getHomeWorkByID(final int id)
	{
		closeLoading();
		makeLoadingDialog().show();
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				closeLoading();
				switch (msg.what)
				{
					case 0:
						ErrorTip.ErrorTips(HomeworkActivity.this, (Integer) msg.obj);
						break;
					case 1:
						homework = (Homewrok) msg.obj;
						// In detail mode the selected day comes from the homework itself, so
						// setValue can build the subtitle and decide editability.
						selectDay = StringUtils.toShortDate(homework.getDate());
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								setValue();
							}
						});
						break;
					case -1:
						((AppException) msg.obj).makeToast(HomeworkActivity.this);
						break;
				}
			}
		};

		new Thread()
		{
			public void run()
			{
				Message msg = new Message();
				try
				{
					ObjResult<Homewrok> r = ac.getHomeworkDetail(id);
					if (r.OK())
					{
						msg.what = 1;
						msg.obj = r.getConObj();
					}
					else
					{
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				}
				catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (!isDetail)
		{
			getMenuInflater().inflate(R.menu.menu_calendar, menu);
			menu.findItem(R.id.menu_calendar).getActionView().setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					calendarView.show();
				}
			});
		}

		return true;
	}

	/**
	 * Loads one page of replies for the current homework. Page 1 replaces the list and later pages
	 * append; the server page size is taken as 20, so a full page turns load-more on. For example
	 * page 1 with 20 replies sets the tag to 2 and keeps load-more on, and page 2 with 7 replies
	 * appends them and turns it off.
	 */
	private void GetReply(final int page)
	{
		final Handler replyhandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// A failed page clears the loading flag too, so scrolling asks for it again.
				commentListView.stopLoad(true);
				switch (msg.what)
				{
					case 0:
						ErrorTip.ErrorTips(HomeworkActivity.this, (Integer) msg.obj);
						break;
					case 1:
						HomeReplyList list = (HomeReplyList) msg.obj;
						commentListView.setCanLoadMore(list.getReplies().size() == 20);
						if (page == 1)
						{
							replies.clear();
						}
						// Stored on the list view so the load-more listener knows which page to
						// ask for next.
						commentListView.setTag(page + 1);
						replies.addAll(list.getReplies());
						replyAdapter.notifyDataSetChanged();

						break;
					case -1:
						((AppException) msg.obj).makeToast(HomeworkActivity.this);
						break;
				}
			}
		};

		new Thread()
		{
			public void run()
			{
				Message msg = replyhandler.obtainMessage();
				try
				{
					// Needs homework to be non-null. setValue calls this only after that check,
					// and load-more is on only after a page of the shown homework has loaded.
					ObjResult<HomeReplyList> result = ac.getHomeworkReply(page, homework.getId());
					if (result.OK())
					{
						msg.what = 1;
						msg.obj = result.getConObj();
					}
					else
					{
						msg.what = 0;
						msg.obj = result.getErrcode();
					}
				}
				catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}

				replyhandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Each date picked in the dialog becomes the selected day and its homework is fetched.
	 */
	private DatePickerDialog.OnDateSetListener dateChange = new DatePickerDialog.OnDateSetListener()
											{
												@Override
												public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
												{
													// The Date(int,int,int) constructor takes years
													// since 1900 and a zero-based month, which matches
													// the picker's zero-based monthOfYear; picking 2
													// March 2015 gives year 115, month 2, day 2.
													selectDay = new Date(year - 1900, monthOfYear, dayOfMonth);
													getHomework(DateFormat.format("yyyy-MM-dd", selectDay).toString());
												}
											};
											
	/**
	 * Opens the editor with the current homework, which may be null for a day without a note, and
	 * waits for its result under code 1024.
	 */
	private View.OnClickListener editClick = new View.OnClickListener()
											{
												@Override
												public void onClick(View v)
												{
													Intent intent = new Intent(HomeworkActivity.this, EditHomeworkActivity.class);
													intent.putExtra("homework", homework);
													startActivityForResult(intent, 1024);
												}
											};
}
