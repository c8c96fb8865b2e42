/*
 * Holds two helpers: a one-time launcher shortcut that starts LoginActivity, and an avatar helper
 * that only delegates to ImageUtils.
 */
package com.norteza.homebridge.teacher.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.norteza.homebridge.teacher.LoginActivity;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.bean.User;

public class AppUtil {
	private static final String SP_KEY_SHORTCUT = "sp_key_shortcut";

	/**
	 * 首次启动时在桌面创建快捷方式
	 */
	public static void AddShortCut(Context context) {
		// The flag is written after the broadcast is sent, so later calls return at once even if
		// no launcher acted on it.
		SharedPreferences sp = AppConfig.getSharedPreferences(context);
		if (sp.getBoolean(SP_KEY_SHORTCUT, false))
			return;
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(context, LoginActivity.class);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		// Extra read by launchers that handle the INSTALL_SHORTCUT broadcast; false asks them not
		// to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);
		context.sendBroadcast(shortcut);
		sp.edit().putBoolean(SP_KEY_SHORTCUT, true).apply();
	}

	public static void showUserAvatar(User user, ImageView imageView) {
		ImageUtils.changeLogoImage(user, imageView);
	}
}
