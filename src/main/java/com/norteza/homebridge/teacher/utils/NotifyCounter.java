/*
 * Process-wide per-type counts behind synchronized methods. A missing type reads as 0, so the
 * first addCount returns 1.
 */
package com.norteza.homebridge.teacher.utils;

import android.util.SparseIntArray;

/**
 * 按通知类型计数未读推送
 */
public class NotifyCounter {
	private static SparseIntArray counts = new SparseIntArray();

	public static synchronized int addCount(int type) {
		int count = counts.get(type) + 1;
		counts.put(type, count);
		return count;
	}

	public static synchronized void clearCount(int type) {
		counts.delete(type);
	}
}
