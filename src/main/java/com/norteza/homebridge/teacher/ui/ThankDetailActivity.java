/*
 * Shows one thank-you article, identified by the intent extra "id". The screen shows the logged-in
 * user's name, the author's name and avatar, the time and the content. The request starts 500 ms
 * after onCreate, posted on the content view. getThank shows a loading dialog, fetches the article
 * on a background thread and returns it through a Handler, with what 1 for the article, 0 for a
 * server error code and -1 for an AppException. initValue fills the views, and if the avatar fails
 * to load, a bundled drawable is shown in its place.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ThankDetailActivity extends BaseActivity {

	private ImageView avatarImage;
	private TextView userText;
	private TextView authorText;
	private TextView timeText;
	private TextView contentText;
	private int id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_thank_detail);
		// A missing extra gives 0, which is still sent to the server.
		id = this.getIntent().getIntExtra("id", 0);
		User user = ac.getLoginInfo();
		avatarImage = (ImageView) findViewById(R.id.thank_detail_avatar);
		authorText = (TextView) findViewById(R.id.thank_detail_Author);
		userText = (TextView) findViewById(R.id.thank_detail_UserName);
		timeText = (TextView) findViewById(R.id.thank_detail_time);
		// The user name is set at once from the login info; the remaining fields wait for the
		// request.
		userText.setText(user.getUserName());
		contentText =(TextView) findViewById(R.id.thank_detail_content);
		// Posting on the view delays the request 500 ms and runs it on the UI thread, where the
		// Handler in getThank gets bound.
		contentText.postDelayed(new Runnable(){

			@Override
			public void run() {
				getThank();
			}
			
		},500);
	}
	private void getThank() {
		makeLoadingDialog().show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The loading dialog is closed first, so it goes away on success and on both error
				// paths.
				ThankDetailActivity.this.closeLoading();
				switch (msg.what) {
				case 1:
					initValue((Article) msg.obj);
					break;
				case 0:
					ErrorTip.ErrorTips(ThankDetailActivity.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(ThankDetailActivity.this);
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					ObjResult<Article> r = ac.getThankDetail(id);
					if (r.OK()) {
						msg.what = 1;
						msg.obj = r.getConObj();
					} else {
						msg.what = 0;
						msg.obj = r.getErrcode();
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
	private void initValue(Article obj) {
		contentText.setText(obj.getContent());
		authorText.setText(obj.getAuthorUser().getUserName());
		// Keeps only the first 10 characters of the time string, e.g. a 19-character timestamp is
		// cut to its first 10. A string shorter than 10 characters makes substring throw.
		timeText.setText(obj.getTime().substring(0, 10));
		ImageLoader.getInstance().displayImage(obj.getAuthorUser().getUserLogo(), avatarImage,new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				// On any load failure the avatar shows the bundled drawable instead of staying
				// empty.
				avatarImage.setImageResource(R.drawable.jztx48);
			}
			
		});
		
		
	}
}
