/*
 * Shows a long toast for an error code, using the string resource named error_<code> (code 404
 * looks up error_404) or R.string.unkownError when none exists, with the code as its format
 * argument.
 */
package com.norteza.homebridge.teacher.common;

import android.content.Context;
import android.widget.Toast;

import com.norteza.homebridge.teacher.R;

public class ErrorTip {
	/**
	 * 错误码处理
	 * @param mContext
	 * @param code
	 */
	public static void ErrorTips(Context mContext, int code) {
		int id = mContext.getResources().getIdentifier("error_" + code,
				"string", mContext.getPackageName());
		if(id == 0) {
			id = R.string.unkownError;
		}
		Toast.makeText(mContext, mContext.getString(id, code), Toast.LENGTH_LONG).show();
	}
}
