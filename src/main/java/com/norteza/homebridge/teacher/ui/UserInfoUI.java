/*
 * Shows the logged-in user's name, phone, class and avatar, and lets the user change the avatar,
 * name and phone. An avatar change goes from pick or capture to a 1:1 crop into a temp file and
 * then to upload. A successful upload stores the new logo in the saved login info and evicts the
 * old URL from the image loader caches. Each server call shows a loading dialog and runs on a
 * worker thread. The thread posts a Message whose what is 1 for success, 0 for an error code or -1
 * for an AppException to a Handler on the UI thread, which closes the dialog and updates the
 * screen.
 */
package com.norteza.homebridge.teacher.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

// 用户中心 
public class UserInfoUI extends BaseActivity {
	private ImageView userImg;
	private View editPassword_btn;
	private TextView userNameTxt;
	private TextView userPhoneTxt;
	private TextView classNameTxt;
	/**
	 * Starts as the camera output path; getUploadTempFile later points it at the crop output.
	 */
	private Uri captureUri = null;// 照片路径
	/**
	 * Crop output file, set in getUploadTempFile and read by the worker thread in uploadNewPhoto.
	 */
	private File uploadFile = null;

	/**
	 * Side length in pixels of the cropped avatar.
	 */
	private final static int CROP = 70;

	/**
	 * Request codes for results that carry a new name or phone in the "data" extra.
	 */
	private final static int EDITNAME = 1;
	private final static int EDITPHONE = 2;

	// 修改头像的静态变量
	private final static int REQUEST_CODE_GETIMAGE_BYSDCARD = 3;
	private User loginUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);

		userImg = (ImageView) findViewById(R.id.userinfo_userImg_img);
		userNameTxt = (TextView) findViewById(R.id.userinfo_userName_txt);
		editPassword_btn = findViewById(R.id.userinfo_editPassword_btn);
		userPhoneTxt = (TextView) findViewById(R.id.userinfo_phone_txt);
		classNameTxt = (TextView) findViewById(R.id.userinfo_className_txt);
		userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeHeaderPic();
			}
		});

		editPassword_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEditPassword(UserInfoUI.this);
			}
		});
		// Read once here; a successful name or phone edit replaces it with the stored login info
		// so that initValue shows the new value.
		loginUser = ac.getLoginInfo();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fields are redrawn on each start from loginUser and the current login grade.
		initValue();

	}

	private void initValue() {
		userNameTxt.setText(loginUser.getUserName());
		userPhoneTxt.setText(loginUser.getPhone());
		TextView userName = (TextView) findViewById(R.id.title_user_name);// 标题栏用户名
		userName.setText(loginUser.getUserName());
		Grade grade = ac.getLoginGrade();
		classNameTxt.setText(grade.getName());
		ImageUtils.changeLogoImage(loginUser, userImg);
	}

	// 修改用户头像
	private void ChangeHeaderPic() {
		// Makes a fresh temp path each time, so a camera capture writes to the path that
		// REQUEST_CAMERA then crops.
		captureUri = Uri.fromFile(new File(ImageUtils.getTempFileName()));
		UIHelper.ShowImageCropPick(this, captureUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case UIHelper.REQUEST_PIC:
				startActionCrop(data.getData());// 选图
				break;
			case UIHelper.REQUEST_CAMERA:
				startActionCrop(captureUri);// 拍照
				break;
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				uploadNewPhoto();
				break;
			case EDITNAME:
				EditName(data.getStringExtra("data"));
				break;
			case EDITPHONE:
				EditPhone(data.getStringExtra("data"));
				break;

			default:
				break;
			}
		}
	}

	private void uploadNewPhoto() {
		closeLoading();
		makeLoadingDialog().show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case 1:
					// The old URL is kept before it is overwritten, because the disk and memory
					// caches are keyed by it; evicting it stops the old avatar from being shown
					// again.
					String url = loginUser.getUserLogo();
					loginUser.setUserLogo(msg.obj.toString());
					ac.saveLoginInfo(loginUser);// 保存用户登录信息
					ImageLoader.getInstance().getDiskCache().remove(url);
					MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
					initValue();
					break;
				case 0:
					ErrorTip.ErrorTips(UserInfoUI.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(UserInfoUI.this);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Result result = ac.uploadAvatar(ac.getLoginUid(), uploadFile);
					if (result.OK()) {
						msg.what = 1;
						// The content is the new avatar URL, which the Handler saves as the user
						// logo.
						msg.obj = result.getContent();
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

	private void startActionCrop(Uri data) {// 剪切图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// The crop writes into a new temp file, which becomes uploadFile for the upload step.
		intent.putExtra("output", this.getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		// With aspect 1:1 and CROP = 70, the result is a 70 × 70 image.
		intent.putExtra("outputX", CROP);// 输出图片宽度
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 黑边
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	private Uri getUploadTempFile(Uri uri) {
		String savePath = ImageUtils.getTempFileName();
		uploadFile = new File(savePath);
		captureUri = Uri.fromFile(uploadFile);
		return captureUri;
	}

	// 编辑用户名
	private void EditName(final String name) {
		closeLoading();
		makeLoadingDialog().show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case 1:
					// The saved name is the one that was sent, not a value returned by the server;
					// the User reloaded from stored login info replaces loginUser before the
					// redraw.
					User user = ac.getLoginInfo();
					user.setUserName(msg.obj.toString());
					ac.saveLoginInfo(user);
					loginUser = user;
					initValue();
					break;
				case 0:
					ErrorTip.ErrorTips(UserInfoUI.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(UserInfoUI.this);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Result result = ac.editUserName(name, ac.getLoginUid());
					if (result.OK()) {
						msg.what = 1;
						msg.obj = name;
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

	// 编辑手机号
	private void EditPhone(final String phone) {
		closeLoading();
		makeLoadingDialog().show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case 1:
					// Same path as the name edit: the phone that was sent is saved only after the
					// server accepts it.
					User user = ac.getLoginInfo();
					user.setPhone(msg.obj.toString());
					ac.saveLoginInfo(user);
					loginUser = user;
					initValue();
					break;
				case 0:
					ErrorTip.ErrorTips(UserInfoUI.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(UserInfoUI.this);
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					Result result = ac.editUserPhone(phone, ac.getLoginUid());
					if (result.OK()) {
						msg.what = 1;
						msg.obj = phone;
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
