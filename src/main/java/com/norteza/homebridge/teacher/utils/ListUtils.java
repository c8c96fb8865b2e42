/*
 * Joins the list elements' string forms with commas and no spaces.
 */
package com.norteza.homebridge.teacher.utils;

import android.text.TextUtils;

import java.util.List;

public class ListUtils {
	/** 以逗号连接，例如 [1, 2, 3] → 1,2,3 */
	public static String ToString(List<?> list) {
		return TextUtils.join(",", list);
	}
}
