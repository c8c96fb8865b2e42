/*
 * Change-password screen. It checks that all three fields are filled, that the new password and
 * its confirmation match, and that the MD5 of the typed old password equals the MD5 of the stored
 * one. It then calls UpdatePassword on a worker thread. On success it stores the new password and
 * finishes.
 */
package com.norteza.homebridge.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.utils.MD5Util;

/**
 * 修改密码
 */

public class PasswordActivity extends BaseActivity {

	private TextView editOldPwd;

	private TextView editNewPwd;

	private TextView editConfirmPwd;

	private Button btnOk;

	/**
	 * Re-read from config on every click; the same value is sent as the old password in Update.
	 */
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		editOldPwd = (TextView) findViewById(R.id.edit_pwd1);
		editNewPwd = (TextView) findViewById(R.id.edit_pwd2);
		editConfirmPwd = (TextView) findViewById(R.id.edit_pwd3);
		btnOk = (Button) findViewById(R.id.btn_ok);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd = AppConfig.getAppConfig(ac).get(
						AppConfig.CONF_PWD);
				String oldPwd = editOldPwd.getText().toString();
				String newPwd = editNewPwd.getText().toString();
				String confirmPwd = editConfirmPwd.getText().toString();
				// The fields are not trimmed, so a field holding only spaces passes this check.
				if (oldPwd.equals("") || newPwd.equals("") || confirmPwd.equals("")) {
					toast("所有数据必填");
					return;
				}

				if (!newPwd.equals(confirmPwd)) {
					toast("两次密码输入的不同");
					return;
				}

				// Both digests are lowercased, so the letter case of MD5Util's hex output does not
				// affect the match.
				if (!MD5Util.MD5(oldPwd).toLowerCase()
						.equals(MD5Util.MD5(pwd).toLowerCase())) {
					toast("原始密码不正确");
					return;
				}

				Update(newPwd);
			}
		});
	}

	private void Update(final String newPwd) {
		makeLoadingDialog().show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
				case 1:
					// The stored password is replaced, so later checks on this screen compare
					// against the new one.
					ac.setProperty(AppConfig.CONF_PWD, newPwd);
					toast("修改成功");
					finish();
					break;
				case 0:
					ErrorTip.ErrorTips(PasswordActivity.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(PasswordActivity.this);
					break;
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// The stored pwd is sent rather than the typed oldPwd; the MD5 check above has
					// already required them to match.
					Result r = ac.UpdatePassword(pwd, newPwd);
					if (r.OK()) {
						msg.what = 1;
						msg.obj = r.getContent();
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

}
