/*
 * Shows the teacher's profile page: the logged-in user's name, logo and class name and code, plus
 * entries that open profile, school, prizes, favourites, address, settings and the magic wand
 * (bluetooth) screen. The wand entry toggles between binding and unbinding: resetBlue, run on
 * every resume, stores in the button's tag whether the user has an RF token, and onClick reads
 * that tag to choose. Unbinding asks for the password, then a worker thread calls the server and
 * posts the outcome to a Handler. On success the token is cleared, saved and resetBlue runs again.
 * Exit asks for confirmation before closing the app.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.app.AppManager;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.fragment.BaseFragment;
import com.norteza.homebridge.teacher.fragment.PasswordDialog;
import com.norteza.homebridge.teacher.utils.ImageUtils;
import com.norteza.homebridge.teacher.utils.StringUtils;

public class MeUI extends BaseFragment implements View.OnClickListener {
	private View btnme;
	private View btnschool;
	private View btnexit;
	private View btnfav;
	private View btnbluttooth;
	private View btnsetting;
	private ImageView user_logo;

	private TextView username;
	private TextView classcode;
	private TextView classname;
	private TextView blueTxt;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_manage, container, false);
		btnme = rootView.findViewById(R.id.btn_me);
		blueTxt = (TextView) rootView.findViewById(R.id.me_bluebang_txt);
		btnschool = rootView.findViewById(R.id.btn_school);
		btnexit = rootView.findViewById(R.id.btn_exit);
		btnfav = rootView.findViewById(R.id.btn_fav);
		btnbluttooth = rootView.findViewById(R.id.btn_bluetooth);
		btnsetting = rootView.findViewById(R.id.btn_setting);
		user_logo = (ImageView) rootView.findViewById(R.id.user_logo);
		rootView.findViewById(R.id.btn_reward).setOnClickListener(this);
		rootView.findViewById(R.id.btn_address).setOnClickListener(this);
		btnsetting.setOnClickListener(this);
		btnschool.setOnClickListener(this);
		btnexit.setOnClickListener(this);
		btnfav.setOnClickListener(this);
		btnme.setOnClickListener(this);
		username = (TextView) rootView.findViewById(R.id.me_username);//用户名
		classcode = (TextView) rootView.findViewById(R.id.me_classcode);//班级码
		classname = (TextView) rootView.findViewById(R.id.me_classname);//班级名称
		// Reads the login user and grade once, when the view is built; later changes to them are
		// not shown here except the wand state, which onResume refreshes.
		User user = ac.getLoginInfo();
		username.setText(user.getUserName());
		Grade g = ac.getLoginGrade();
		classname.setText(g.getName());
		// The class code label is the fixed prefix followed by the grade code, e.g. code 1234
		// gives "班级码 ：1234".
		classcode.setText("班级码 ：" + g.getCode());
		btnbluttooth.setOnClickListener(this);
		ImageUtils.changeLogoImage(user, user_logo);
		return rootView;
	}

	/**
	 * Sets both the label and the tag from the same check, so the text and the click action stay
	 * in step: an empty token gives the bind label with tag true, a non-empty one the unbind label
	 * with tag false.
	 */
	private void resetBlue() {
		User user = ac.getLoginInfo();
		blueTxt.setText(StringUtils.isEmpty(user.getRfToken()) ? "绑定魔法棒" : "解绑魔法棒");
		btnbluttooth.setTag(StringUtils.isEmpty(user.getRfToken()));
	}

	@Override
	public void onResume() {
		// Refreshing here also covers returning from BlueBangUI, where a binding may have changed
		// the stored token.
		super.onResume();
		resetBlue();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_me:
				UIHelper.showUserInfo(getActivity());
				break;
			case R.id.btn_school:
				startActivity(new Intent(getActivity(), SchoolInfo.class));
				break;
			case R.id.btn_reward:
				UIHelper.ShowWebDetail(getActivity(), "http://www.school-portal.example:80/index.php?r=Prize/prize/list", "我的奖品", null, null);
				break;
			case R.id.btn_fav:
				startActivity(new Intent(getActivity(), FavriteUI.class));
				break;
			case R.id.btn_bluetooth:
				// The tag holds the Boolean set by resetBlue; true means no token yet, so the bind
				// screen opens, otherwise the unbind flow starts.
				boolean r = Boolean.valueOf(v.getTag().toString());
				if (r) {
					startActivity(new Intent(getActivity(), BlueBangUI.class));
				} else {
					unBind();
				}
				break;
			case R.id.btn_address:
				startActivity(new Intent(getActivity(), AddressActivity.class));
				break;
			case R.id.btn_setting:
				startActivity(new Intent(getActivity(), SettingUI.class));
				break;
			case R.id.btn_exit:
				Exit();
				break;
			default:
				break;
		}
	}

	private void Exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定退出吗？");
		builder.setTitle("提示");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs ac.Exit before AppManager closes the activities.
				ac.Exit();
				AppManager.getAppManager().AppExit(getActivity());
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void unBind() {
		PasswordDialog passwordDialog = new PasswordDialog();
		passwordDialog.setListener(new PasswordDialog.PasswordDialogListener() {
			@Override
			public void onValidated(DialogInterface dialogInterface, boolean validated) {
				// The dialog is dismissed whether or not the password was accepted; only a
				// validated password goes on to the server call.
				if (validated)
					unbindRequest();
				dialogInterface.dismiss();
			}
		});
		passwordDialog.show(getActivity());
	}

	private void unbindRequest() {
		ShowLoading();
		// Created on the calling UI thread, so handleMessage runs there and may touch views; what
		// is 1 for success, 0 for a server error code in obj, -1 for an AppException in obj.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoading();
				switch (msg.what) {
					case 1:
						showSuccess();
						User user = ac.getLoginInfo();
						// Clears the token locally and saves it, so the next resetBlue shows the
						// bind label and sets the tag back to true.
						user.setRfToken("");
						ac.saveLoginInfo(user);
						resetBlue();
						break;
					case 0:
						ErrorTip.ErrorTips(ac, (Integer) msg.obj);
						break;
					case -1:
						((AppException) msg.obj).makeToast(ac);
						break;
					default:
						break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Binding the uid to an empty device string is the unbind request; it runs off
					// the UI thread because it goes to the network.
					Result result = AppContext.BoundDevice(ac.getLoginUid(), "");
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

	private void showSuccess()
	{
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(null).setMessage("解绑设备成功").create();
		dialog.show();
	}
}
