/*
 * Composes a class notice with a title, content and a deadline date and sends it to the server for
 * the login grade. The deadline defaults to seven days from now; the text view shows it and a date
 * picker, built from the same date, can change it. Sending first confirms, then validates title
 * and content, then runs ac.SendNote on a worker thread and posts the result to a Handler on the
 * UI thread. Success closes the screen; a failure shows postFailDialog, whose retry calls
 * sendAction again and whose cancel closes the screen.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.GoldCoinUtils;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class NewNote extends BaseActivity {
	private EditText content, title;
	private TextView startTimeTxt;
	private Date date = null;
	private DatePickerDialog startDialog;
	private PostFailDialog postFailDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_note);
		content = (EditText) findViewById(R.id.new_note_content_edt);
		title = (EditText) findViewById(R.id.new_note_title_edt);
		// The hint is today's friendly date plus "通知" and is used as the title when the field is
		// left empty.
		title.setHint(StringUtils.friendly_date(new Date()) + "通知");
		startTimeTxt = (TextView) findViewById(R.id.new_note_start_time);
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		//获取当前时间7天以后的时间
		c.add(Calendar.DATE, 7);
		// This field keeps the default date; the picker's OK handler works on its own local date,
		// so Cancel always restores this seven-day default.
		date = c.getTime();
		startTimeTxt.setText(StringUtils.toShortString(date));
		initDialog();
		initListener();
		postFailDialog = new PostFailDialog(NewNote.this, new PostFailDialog.PostFailListener() {
			@Override
			public void onButtonClick(boolean cancel) {
				if (!cancel) {
					sendAction();
				} else {
					finish();
				}
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_send, menu);
		// 发送按钮
		MenuItem sendItem = menu.findItem(R.id.menu_send);
		View sendItemView = sendItem.getActionView();
		sendItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(NewNote.this).setTitle(null).setMessage("是否发送该通知").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendAction();
					}
				}).setNegativeButton("取消", null).create();
				dialog.show();
			}
		});
		return true;
	}

	/**
	 * 初始化时间选择器
	 */
	private void initDialog() {
		String[] time = StringUtils.toShortString(date).split("-");
		// Splits the short date into year, month and day by position; the month is lowered by one
		// because DatePickerDialog months start at zero.
		startDialog = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, null, Integer.parseInt(time[0]), Integer.parseInt(time[1]) - 1, Integer.parseInt(time[2]));
	}

	/**
	 * 时间选择器点击事件
	 */
	private void initListener() {
		startTimeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDialog.show();
			}
		});
		startDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Adds one to the zero-based month to build the year-month-day string, e.g. picker
				// month 2 becomes 3.
				String tempTime = startDialog.getDatePicker().getYear() + "-" + (startDialog.getDatePicker().getMonth() + 1) + "-"
						+ startDialog.getDatePicker().getDayOfMonth();

				Date date = StringUtils.toShortDate(tempTime);

				// Rejects any date not after the current time; picking today gives today's
				// midnight, which is earlier than now, so it is rejected and the text keeps its
				// old value.
				if (new Date().getTime() >= date.getTime()) {
					UIHelper.ToastMessage(NewNote.this, "截止日期不能大于当前日期");
				} else {
					startTimeTxt.setText(StringUtils.toShortString(new Date(startDialog.getDatePicker().getCalendarView().getDate())));
				}
			}
		});
		startDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startTimeTxt.setText(StringUtils.toShortString(date));
			}
		});
	}

	/**
	 * 发送数据是否为空判断
	 */
	private void sendAction() {
		String titleStr = title.getText().toString();

		if (StringUtils.isEmpty(titleStr)) {
			// An empty title falls back to the hint, so the 20-character check below also applies
			// to the hint.
			titleStr = title.getHint().toString();
		}

		// Length is measured after trimming, so surrounding spaces do not count toward the limit,
		// though the untrimmed title is what gets sent.
		if (titleStr.trim().length() > 20) {
			UIHelper.ToastMessage(this, "标题限制20个字");
			return;
		}

		final String contentStr = content.getText().toString();

		if (StringUtils.isEmpty(contentStr)) {
			UIHelper.ToastMessage(this, "通知内容不能为空");
			return;
		}

		if (contentStr.length() > 500) {
			UIHelper.ToastMessage(this, "内容不能超过500字");
			return;
		}
		// The deadline sent is the text shown in the view, in the same short date format.
		final String startTime = startTimeTxt.getText().toString();
		Date date = StringUtils.toShortDate(startTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, 1);

		ShowLoading();
		// Built on the UI thread so closeLoading, toasts and finish run there; what is 1 for
		// success, 0 for a server error code in obj, -1 for an AppException in obj.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoading();

				switch (msg.what) {
					case 1:
						UIHelper.ToastMessage(NewNote.this, "发送成功");
						// After a successful send, the head rank is fetched again and a coin toast
						// for a notice is shown.
						UIHelper.GetHeadRank(ac);
						GoldCoinUtils.showCoinToast(ac, GoldCoinUtils.CoinType.NOTE);
						finish();
						break;
					case 0:
						ErrorTip.ErrorTips(NewNote.this, (Integer) msg.obj);
						NewNote.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								postFailDialog.show();
							}
						});
						break;
					case -1:
						((AppException) msg.obj).makeToast(NewNote.this);
						NewNote.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								postFailDialog.show();
							}
						});
						break;
					default:
						break;
				}
			}
		};
		// A final copy is needed because titleStr may be reassigned above and the anonymous thread
		// can only capture an unchanging local.
		final String finalTitleStr = titleStr;
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Result result = ac.SendNote(finalTitleStr, contentStr, ac.getLoginGrade().getId(), startTime);
					if (result.OK()) {
						msg.what = 1;
					} else {
						msg.what = 0;
						msg.obj = result.getErrcode();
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
