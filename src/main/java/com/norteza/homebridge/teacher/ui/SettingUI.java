/*
 * A settings screen that keeps one boolean preference, stored under "sp_key_quite", in step with a
 * switch. It also shows the installed version name, opens the about screen and starts an update
 * check. onCreate binds the views, loads the stored value into the switch, attaches the listener
 * that saves changes, and registers the activity as click listener for three rows. onClick then
 * dispatches on the view id. Results of the update check come back through the update library's
 * callbacks and are shown as toasts.
 */
package com.norteza.homebridge.teacher.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.norteza.homebridge.teacher.AboutUsActivity;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.common.UIHelper;

import org.lzh.framework.updatepluginlib.UpdateBuilder;
import org.lzh.framework.updatepluginlib.callback.EmptyCheckCB;
import org.lzh.framework.updatepluginlib.callback.EmptyDownloadCB;

public class SettingUI extends BaseActivity implements View.OnClickListener {

	private Switch modeSwitch;
	private View mode;
	private View about;
	private View update;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		mode = this.findViewById(R.id.settings_mode);
		about = this.findViewById(R.id.settings_about);
		modeSwitch = (Switch) this.findViewById(R.id.settings_modeSwitch);
		boolean sv = AppConfig.getSharedPreferences(this).getBoolean(
				"sp_key_quite", false);
		// The stored value is applied before the change listener is attached, so restoring the
		// state does not write it back to preferences.
		modeSwitch.setChecked(sv);
		modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each change is saved at once with commit, which writes synchronously. This
				// covers changes from the switch itself and from a tap on the mode row.
				AppConfig
						.getSharedPreferences(SettingUI.this)
						.edit()
						.putBoolean("sp_key_quite", isChecked)
						.commit();
			}
		});
		update = this.findViewById(R.id.settings_update);
		version = (TextView) this.findViewById(R.id.settings_version);
		// ac comes from BaseActivity; the versionName of the installed package is shown as is.
		version.setText(ac.getPackageInfo().versionName);
		mode.setOnClickListener(this);
		about.setOnClickListener(this);
		update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_mode:
			// Tapping anywhere on the row flips the switch, which fires the change listener above
			// and so saves the new value.
			modeSwitch.toggle();
			break;
		case R.id.settings_about:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.settings_update:
			UpdateVersion();
			break;
		}
	}

	/**
	 * Shows a waiting toast first, then runs the check. Only three outcomes get a message of their
	 * own: no update, a failed check and a failed download. Every other callback keeps the empty
	 * default behaviour of the library classes.
	 */
	private void UpdateVersion() {
		UIHelper.ToastMessage(this,"正在检测，请稍后...");
		UpdateBuilder.create().checkCB(new EmptyCheckCB() {
			@Override
			public void noUpdate() {
				super.noUpdate();
				UIHelper.ToastMessage(SettingUI.this,"您当前已经是最新版本");
			}
			@Override
			public void onCheckError(int code, String errorMsg) {
				super.onCheckError(code, errorMsg);
				UIHelper.ToastMessage(SettingUI.this,"无法获取版本更新信息");
			}
		}).downloadCB(new EmptyDownloadCB(){
			@Override
			public void onUpdateError(int code, String errorMsg) {
				super.onUpdateError(code, errorMsg);
				UIHelper.ToastMessage(SettingUI.this,"下载失败");
			}
		}).check(this);
	}
}
