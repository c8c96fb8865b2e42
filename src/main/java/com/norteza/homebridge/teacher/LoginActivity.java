/*
 * Login screen that fills in the stored username and password and runs an app-update check after
 * the first layout pass. If the check ends without a forced update (no update, user cancel or
 * check error), it tries to log in at once with the field values. Until the check has settled, the
 * login button reruns the check instead of logging in. doLogin calls ac.login on a worker thread,
 * and its Handler saves the user and opens the home screen, or shows the error.
 */
package com.norteza.homebridge.teacher;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.AppUtil;
import com.norteza.homebridge.teacher.utils.StringUtils;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.callback.DefaultDownloadCB;
import org.lzh.framework.updatepluginlib.callback.EmptyCheckCB;
import org.lzh.framework.updatepluginlib.creator.DefaultNeedUpdateCreator;
import org.lzh.framework.updatepluginlib.util.SafeDialogOper;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText editLoginId;
	private EditText editPassword;
	private Button btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		editLoginId = (EditText) findViewById(R.id.login_id);
		editPassword = (EditText) findViewById(R.id.password);
		btnLogin = (Button) findViewById(R.id.login_btn);
		btnLogin.setOnClickListener(this);

		// Adds a shortcut to the app (AppUtil.AddShortCut) each time the login screen is created.
		AppUtil.AddShortCut(this);

		String userName = AppConfig.getAppConfig(ac).get(AppConfig.CONF_USERNAME);
		if(userName!=null)
			userName=userName.trim();
		// If no name is stored, setText(null) leaves the field empty.
		editLoginId.setText(userName);
		String pwd = AppConfig.getAppConfig(ac).get(AppConfig.CONF_PWD);
		if(pwd!=null)
			pwd=pwd.trim();
		editPassword.setText(pwd);

		// Posting defers the update check until the view is attached, so its dialogs have a window
		// to show in.
		editLoginId.post(new Runnable() {

			@Override
			public void run() {
				CheckVersion();
			}
		});
	}

	@Override
	protected void onDestroy() {
		this.closeLoading();
		super.onDestroy();
	}

	/**
	 * False until the update check settles; onClick reads it to choose between logging in and
	 * checking again.
	 */
	private boolean checked = false;

	private void CheckVersion() {
		UpdateBuilder.create().checkCB(new EmptyCheckCB() {
			@Override
			public void noUpdate() {
				super.noUpdate();
				checked = true;
				// With no update to install, login starts automatically from the prefilled fields.
				LoginBtnAction();
			}

			@Override
			public void onUserCancel() {
				super.onUserCancel();
				checked = true;
				LoginBtnAction();
			}

			@Override
			public void onCheckError(int code, String errorMsg) {
				super.onCheckError(code, errorMsg);
				checked = true;
				LoginBtnAction();
			}
		}).downloadCB(new DefaultDownloadCB() {
			@Override
			public void onUpdateError(int code, String errorMsg) {
				super.onUpdateError(code, errorMsg);
				Log.e("Error", "code:" + code + ";errorMSg:" + errorMsg);
				// A forced update that fails shows the need-update dialog again and leaves checked
				// false, so the button reruns the check. A non-forced failure sets checked but
				// does not log in automatically.
				if (getUpdate().isForced()) {
					DefaultNeedUpdateCreator creator = new DefaultNeedUpdateCreator();
					creator.setBuilder(getBuilder());
					SafeDialogOper.safeShowDialog(creator.create(getUpdate(), (Activity) getActRef().get()));
				} else {
					checked = true;
				}
			}
		}).check(this);
	}

	private void LoginBtnAction() {
		String userName = editLoginId.getText().toString().trim();
		String pwd = editPassword.getText().toString().trim();
		// Both trimmed fields must be non-empty. The password is saved before the request, but the
		// username is saved only after a successful login.
		if (!(StringUtils.isEmpty(userName) || StringUtils.isEmpty(pwd))) {
			AppConfig.getAppConfig(ac).set(AppConfig.CONF_PWD, pwd);
			doLogin(userName, pwd);
		} else {
			closeLoading();
		}
	}

	@Override
	public void onClick(View arg0) {
		if (checked) {
			LoginBtnAction();
		} else {
			CheckVersion();
		}
	}

	private void doLogin(final String phone, final String pwd) {
		// The button stays disabled until the Handler receives the result, which blocks duplicate
		// requests.
		btnLogin.setEnabled(false);
		makeLoadingDialog().show();
		final Handler loginHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoading();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						btnLogin.setEnabled(true);
					}
				});
				switch (msg.what) {
				case 1:
					User user = (User) msg.obj;
					ac.saveLoginInfo(user);
					// The phone returned with the user, rather than the typed text, is stored as
					// the remembered username.
					AppConfig.getAppConfig(ac).set(AppConfig.CONF_USERNAME, user.getPhone());
					UIHelper.showHome(LoginActivity.this);
					break;
				case 0:
					int code = (Integer) msg.obj;
					// 7020: 用户不存在或密码错误
					if (code == 7020)
						UIHelper.ToastMessage(ac, "没有此用户或者密码错误,请核查");
					else
						ErrorTip.ErrorTips(ac, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(LoginActivity.this);
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					ObjResult<User> r = ac.login(phone, pwd);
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
				loginHandle.sendMessage(msg);
			}
		}.start();
	}
}
