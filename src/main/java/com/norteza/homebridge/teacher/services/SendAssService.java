package com.norteza.homebridge.teacher.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.GoldCoinUtils;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts a monthly or term assessment off the main thread. Progress and outcome are shown as
 * notification id 1, and a failure opens a dialog that can retry or give up.
 */
public class SendAssService extends Service {
	private final int MSG_ARTICLE_FAIL = 0;
	private final int MSG_ARTICLE_SUCCESS = 1;
	private int type;
	private String sendTo;
	private String title;
	private String content;
	private PostFailDialog postFailDialog;
	private NotificationManager nm;
	private AppContext ac;
	private String date;

	private Handler handler;
	/**
	 * Starts not yet done, in order: the first is being posted, the others wait for it, since a
	 * post keeps its data in the fields above.
	 */
	private List<Intent> waiting = new ArrayList<Intent>();

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The head of waiting comes back here from done(); a new start joins the end.
		if (waiting.isEmpty() || waiting.get(0) != intent)
			waiting.add(intent);
		if (waiting.get(0) != intent)
			return super.onStartCommand(intent, flags, startId);
		ac = (AppContext) getApplication();
		// This handler is bound to the main looper so that the dialog, notification and stopSelf
		// calls run there, even though postAss sends its messages from a worker thread.
		handler = new Handler(getMainLooper()) {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_ARTICLE_FAIL:
					postFailDialog.show();
					break;
				case MSG_ARTICLE_SUCCESS:
					Noti("发表成功");
					clearNotification();
					done();
					break;
				}
			}
		};
		postFailDialog = new PostFailDialog(this,
				new PostFailDialog.PostFailListener() {
					@Override
					public void onButtonClick(boolean isCancel) {
						// A retry sends the post again with the stored fields. A cancel ends
						// this post through the same path as a success.
						if (!isCancel)
							postAss();
						else
							handler.sendEmptyMessage(MSG_ARTICLE_SUCCESS);
					}
				});
		// Type 1 posts a monthly assessment and any other nonzero value posts a term one; a
		// missing extra reads as 0, which posts nothing.
		type = intent.getIntExtra("Type", 0);
		if (type == 0) {
			done();
			return super.onStartCommand(intent, flags, startId);
		}
		sendTo = intent.getStringExtra("sendto");
		content = intent.getStringExtra("content");
		title = intent.getStringExtra("title");
		date = intent.getStringExtra("date");
		// The fields are kept in members so that a retry from the dialog resends the same data.
		postAss();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Ends the post being sent: the next one waiting is posted, else the service stops.
	 */
	private void done() {
		waiting.remove(0);
		if (waiting.isEmpty())
			stopSelf();
		else
			onStartCommand(waiting.get(0), 0, 0);
	}

	private void postAss() {
		new Thread() {
			@Override
			public void run() {
				Noti("正在发表");
				Result r;
				try {
					if(type == 1)
						r = ac.PostMonthAsses(title,content,sendTo,date);
					else 
						r = ac.PostTermAsses(title, content, sendTo,date);
					// A null result ends the thread quietly: no dialog, the in-progress notice
					// stays, and the service keeps running.
					if (r == null)
						return;
				} catch (final AppException e) {
					e.printStackTrace();
					ShowErrorToast(e);
					handler.sendEmptyMessage(MSG_ARTICLE_FAIL);
					return;
				}
				if (r.OK()) {
					UIHelper.GetHeadRank(ac);
					OnSuccess();
					handler.sendEmptyMessage(MSG_ARTICLE_SUCCESS);
				} else {
					handler.sendEmptyMessage(MSG_ARTICLE_FAIL);
					Noti("发表失败：" + r.getMessage());
				}
			}
		}.start();
	}

	private void ShowErrorToast(final AppException e) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				e.makeToast(getApplicationContext());
			}
		});
	}

	/**
	 * Every notice uses id 1, so each replaces the previous one. nm is only assigned here, and
	 * clearNotification depends on that.
	 */
	private void Noti(String text) {
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		NotificationCompat.Builder n = new NotificationCompat.Builder(this);
		n.setTicker(text);
		n.setContentTitle(getResources().getString(R.string.app_name));
		n.setContentText(text);
		n.setAutoCancel(true);
		n.setWhen(System.currentTimeMillis());
		n.setSmallIcon(R.drawable.ic_notify_msg);
		nm.notify(1, n.build());
	}

	private void OnSuccess() {
		ac.ShowGold(GoldCoinUtils.CoinType.EVAULATE);
	}

	private void clearNotification() {
		nm.cancel(1);
	}
}
