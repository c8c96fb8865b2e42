/*
 * Shows the single record behind a rank entry: the acting user's name, role and avatar, then
 * either a flower's receiver or an uploaded or shared picture with its description. showRecord
 * packs type, related id and a serialized User into the Intent, and onCreate reads them back.
 * onCreate fills the header and dispatches on type to one of four init methods. The flower
 * branches fetch a RedFlower and the picture branches fetch an ArticleImage, each on a worker
 * thread. Results come back through a UI-thread Handler: what = 1 for success, 0 for a server
 * error code, -1 for an AppException.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.RedFlower;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class RankRecordUI extends BaseActivity {

	/**
	 * 分享图片
	 */
	public static final int SHARE_PIC = 1;

	/**
	 * 图片
	 */
	public static final int PUBLIC_PIC = 2;

	/**
	 * 金花
	 */
	public static final int PUBLIC_GOLD_FLOWER = 3;

	/**
	 * 红花
	 */
	public static final int PUBLIC_RED_FLOWER = 4;

	/**
	 * Entry point for this screen; user must be non-null, because onCreate reads its name and type
	 * without a check.
	 */
	public static void showRecord(Context context, int type, int relateID, User user) {
		Intent intent = new Intent(context, RankRecordUI.class);
		intent.putExtra("type", type);
		intent.putExtra("id", relateID);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	/**
	 * Id of the record to fetch, passed to getFlowerDetail or getImageDetail; 0 when the extra is
	 * missing.
	 */
	int relateId;
	User user;

	ImageView userImg;
	TextView username;
	TextView usertype;
	TextView typeDes;
	ImageView contentImg;

	/**
	 * 红花金花的部分
	 */
	TextView parentname;
	/**
	 * Together with parentname, this is looked up only in the flower branches, and the flower
	 * Handler writes to parentname, so it relies on one of those branches having run first.
	 */
	TextView parenttype;

	/**
	 * 图片的部分
	 */
	TextView imgdes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank_record);
		int type = getIntent().getIntExtra("type", 0);
		relateId = getIntent().getIntExtra("id", 0);
		user = (User) getIntent().getSerializableExtra("user");
		username = (TextView) findViewById(R.id.record_teacher_name);
		usertype = (TextView) findViewById(R.id.record_user_type);
		userImg = (ImageView) findViewById(R.id.record_userImg);
		typeDes = (TextView) findViewById(R.id.record_type);
		contentImg = (ImageView) findViewById(R.id.record_content_img);

		username.setText(user.getUserName());
		// Any type other than TEACHER gets the parent label and, below, the parent fallback
		// avatar.
		if (user.getType() == User.UserType.TEACHER) {
			usertype.setText("教师");
		} else {
			usertype.setText("家长");
		}
		ImageLoader.getInstance().displayImage(user.getUserLogo(), userImg, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				if (user.getType() == User.UserType.TEACHER) {
					userImg.setImageResource(R.drawable.lstx48);
				} else {
					userImg.setImageResource(R.drawable.jztx48);
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				if (TextUtils.isEmpty(imageUri)) {
					if (user.getType() == User.UserType.TEACHER) {
						userImg.setImageResource(R.drawable.lstx48);
					} else {
						userImg.setImageResource(R.drawable.jztx48);
					}
				}
			}
		});
		// Types outside 1 to 4, including the default 0 for a missing extra, match no case, so
		// only the header is shown and nothing is requested.
		switch (type) {
		case SHARE_PIC:
			initSharePic();
			break;

		case PUBLIC_PIC:
			initPublicPic();
			break;

		case PUBLIC_GOLD_FLOWER:
			initPublicGFlower();
			break;

		case PUBLIC_RED_FLOWER:
			initPublicRFlower();
			break;
		}
	}

	/**
	 * 大红花
	 */
	private void initPublicRFlower() {
		parentname = (TextView) findViewById(R.id.record_parent_name);
		parenttype = (TextView) findViewById(R.id.record_parent_type);
		// The flower picture is a fixed drawable chosen by type; only the receiver name comes from
		// the server.
		contentImg.setImageResource(R.drawable.emi_red_flower);
		parenttype.setVisibility(View.VISIBLE);
		typeDes.setText("发放一朵小红花:");
		getFlower();
	}

	/**
	 * 金花
	 */
	private void initPublicGFlower() {
		// Same steps as initPublicRFlower except for the image resource and the text.
		parentname = (TextView) findViewById(R.id.record_parent_name);
		parenttype = (TextView) findViewById(R.id.record_parent_type);
		contentImg.setImageResource(R.drawable.emi_gold_flower);
		parenttype.setVisibility(View.VISIBLE);
		typeDes.setText("发放一朵金花:");
		getFlower();
	}

	/**
	 * 上传的图片
	 */
	private void initPublicPic() {
		// imgdes must be found before getImgConent runs, because initValue writes the description
		// into it once the request succeeds.
		imgdes = (TextView) findViewById(R.id.record_img_des);
		typeDes.setText("上传照片一张:");
		getImgConent();
	}

	/**
	 * 分享图片的内容
	 */
	private void initSharePic() {
		imgdes = (TextView) findViewById(R.id.record_img_des);
		typeDes.setText("分享了照片:");
		getImgConent();
	}

	/* 红花金花的请求 */
	@SuppressLint("HandlerLeak")
	private void getFlower() {
		// The dialog opened here is closed at the start of handleMessage for every what value.
		ShowLoading();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case -1:
					((AppException) msg.obj).makeToast(ac);
					break;
				case 0:
					ErrorTip.ErrorTips(ac, (Integer) msg.obj);
					break;
				case 1:
					RedFlower flower = (RedFlower) msg.obj;
					// Only the receiver name from the RedFlower result is displayed.
					parentname.setText(flower.getReceiver_name());
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					ObjResult<RedFlower> result = ac.getFlowerDetail(relateId);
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
				handler.sendMessage(msg);
			}
		}.start();
	}

	/* 显示图片及描述，加载完成后点击可预览 */
	private void initValue(final ArticleImage image) {
		// The preview click is attached to the loaded view only in onLoadingComplete, so a failed
		// load leaves the image without a click action.
		ImageLoader.getInstance().displayImage(image.getUrl(), contentImg, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<ArticleImage> list = new ArrayList<ArticleImage>();
						list.add(image);
						// The list holds just this image, so index 0 opens it.
						UIHelper.showImagePreviewNoShare(RankRecordUI.this, 0, list);
					}
				});
			}
		});
		// Set right away, without waiting for the image to finish loading.
		imgdes.setText(image.getImgDes());
	}

	/* 图片及分享的请求 */
	@SuppressLint("HandlerLeak")
	private void getImgConent() {
		ShowLoading();
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case -1:
					((AppException) msg.obj).makeToast(ac);
					break;
				case 0:
					ErrorTip.ErrorTips(ac, (Integer) msg.obj);
					break;
				case 1:
					ArticleImage image = (ArticleImage) msg.obj;
					initValue(image);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// Both picture types use the same request; they differ only in the heading
					// text set before this call.
					ObjResult<ArticleImage> result = ac.getImageDetail(relateId);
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
				handler.sendMessage(msg);
			}
		}.start();
	}
}
