/*
 * Posts status-bar notifications for push events. Each public method builds an intent that opens
 * Main with an integer code in the CREATE_ACTIVITY_FROM_NOTIFY extra. It appends TEXT_COUNT_SUFFIX
 * to NotifyCounter.addCount for that code to form the text and passes everything to pushInfo,
 * which builds the notification, picks its defaults from the quiet-mode preference and posts it
 * under the given id. All the PendingIntents use request code 10001, the same target class and
 * FLAG_UPDATE_CURRENT, so they resolve to one PendingIntent whose extras the latest call replaces.
 * Tapping any notification still shown therefore delivers the code of the most recent one.
 */
package com.norteza.homebridge.teacher.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.utils.NotifyCounter;

/**
 * 发送各种推送通知
 * 
 *
 */

public class NotificationHelp {

	/**
	 * Key of the int extra put on every intent; the codes used are 1, 2, 3, 4, 5, 6, 8, 9, 16, 17
	 * and 21.
	 */
	public static final String CREATE_ACTIVITY_FROM_NOTIFY = "CREATE_ACTIVITY_FROM_NOTIFY";
	
	/**
	 * Each text serves as both ticker and title; the count line is built from the counter and
	 * TEXT_COUNT_SUFFIX instead.
	 */
	public static final String TEXT_FLOWER = "收到新的红花";
	public static final String TEXT_SURVEY = "幼儿园有一项新调查需要您的参与";
	public static final String TEXT_ARTICLE = "收到一篇新的文章";
	public static final String TEXT_PHOTO = "又有了一张新照片";
	public static final String TEXT_NOTICE = "收到一篇新的通知";
	public static final String TEXT_MESSAGE = "您有最新消息";
	public static final String TEXT_REPLY = "收到一条新的回复";
	public static final String TEXT_LIKE = "得到了新的鼓励";
	public static final String TEXT_THANKS = "收到新的感谢信";
	public static final String TEXT_LIKE_FOR_ME = "您得到了新的鼓励";
	public static final String TEXT_EVALUATION = "收到一条新的评价";
	public static final String TEXT_COUNT_SUFFIX = "条消息";

	/**
	 * MonthPush and TermPush do the same thing: code 8, the evaluation text and notification id 8,
	 * so whichever runs second replaces the first one's notification.
	 */
	public static void MonthPush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		// With SINGLE_TOP, if Main is already on top, it receives the intent through onNewIntent
		// and no second instance is made.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 8);
		// Extras do not count when PendingIntents are matched, so this one is the same for every
		// method here, and FLAG_UPDATE_CURRENT overwrites its code.
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_EVALUATION;
		String contentTitle = TEXT_EVALUATION;
		// If addCount(8) returns 3, the text reads "3条消息".
		String contentText = NotifyCounter.addCount(8)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 8, tickerText, contentTitle, contentText, notifyIntent);
	}

	public static void TermPush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 8);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_EVALUATION;
		String contentTitle = TEXT_EVALUATION;
		String contentText = NotifyCounter.addCount(8)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 8, tickerText, contentTitle, contentText, notifyIntent);
	}
	/**
	 * Code, counter key and notification id are all 21. The same match holds for each method down
	 * to RelatePush.
	 */
	public static void FlowerPush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 21);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_FLOWER;
		String contentTitle = TEXT_FLOWER;
		String contentText = NotifyCounter.addCount(21)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 21, tickerText, contentTitle, contentText, notifyIntent);
	}

	public static void SurveyPush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 6);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_SURVEY;
		String contentTitle = TEXT_SURVEY;
		String contentText = NotifyCounter.addCount(6)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 6, tickerText, contentTitle, contentText, notifyIntent);
	}

	public static void TimeLinePush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 5);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_ARTICLE;
		String contentTitle = TEXT_ARTICLE;
		String contentText = NotifyCounter.addCount(5)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 5, tickerText, contentTitle, contentText, notifyIntent);
	}

	public static void SplendidPush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 4);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_PHOTO;
		String contentTitle = TEXT_PHOTO;
		String contentText = NotifyCounter.addCount(4)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 4, tickerText, contentTitle, contentText, notifyIntent);
	}

	public static void InformPush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 3);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_NOTICE;
		String contentTitle = TEXT_NOTICE;
		String contentText = NotifyCounter.addCount(3)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 3, tickerText, contentTitle, contentText, notifyIntent);
	}

	public static void MsgPush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 2);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_MESSAGE;
		String contentTitle = TEXT_MESSAGE;
		String contentText = NotifyCounter.addCount(2)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 2, tickerText, contentTitle, contentText, notifyIntent);
	}

	public static void RelatePush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 1);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_REPLY;
		String contentTitle = TEXT_REPLY;
		String contentText = NotifyCounter.addCount(1)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 1, tickerText, contentTitle, contentText, notifyIntent);
	}
	
	/**
	 * The extra and counter use 9, but the notification is posted under id 1, the same id as
	 * RelatePush, so a like notification and a reply notification replace each other.
	 */
	public static void LikePush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 9);
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_LIKE;
		String contentTitle = TEXT_LIKE;
		String contentText = NotifyCounter.addCount(9)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 1, tickerText, contentTitle, contentText, notifyIntent);
	}
	
	/**
	 * Code 17 for the extra and counter, but again notification id 1.
	 */
	public static void LikeForMePush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 17);// 鼓励我的通知
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_LIKE_FOR_ME;
		String contentTitle = TEXT_LIKE_FOR_ME;
		String contentText = NotifyCounter.addCount(17)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 1, tickerText, contentTitle, contentText, notifyIntent);
	}
	
	/**
	 * Code 16 for the extra and counter, but again notification id 1.
	 */
	public static void ThankPush(Context mContext) {
		Intent intent = new Intent(mContext, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 程序在Task中不会被启动
		intent.putExtra(CREATE_ACTIVITY_FROM_NOTIFY, 16);// 感谢信通知
		PendingIntent notifyIntent = PendingIntent.getActivity(mContext,
				10001, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String tickerText = TEXT_THANKS;
		String contentTitle = TEXT_THANKS;
		String contentText = NotifyCounter.addCount(16)  + TEXT_COUNT_SUFFIX;
		pushInfo(mContext, 1, tickerText, contentTitle, contentText, notifyIntent);
	}

	/**
	 * pushType is the NotificationManager id, and posting again under an id that is still shown
	 * replaces that notification.
	 */
	private static void pushInfo(Context mContext, int pushType,
			String tickerText, String contentTitle, String contentText,
			PendingIntent actionIntent) {
		NotificationManager mgr = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The builder sets only title and text; the icon, defaults, intent, ticker and flags are
		// assigned afterwards on the built object.
		Notification nt = new Notification.Builder(mContext).setContentTitle(contentTitle)
				.setContentText(contentText).build();
		nt.icon = R.drawable.ic_launcher;
		
		// 静音
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		// A missing key reads as false, so DEFAULT_ALL (sound, vibration and lights) applies
		// unless quiet mode was turned on; quiet mode keeps lights only.
		boolean isQuite = pref.getBoolean(AppConfig.SP_KEY_QUITEMODE, false);
		if(isQuite){
			nt.defaults = Notification.DEFAULT_LIGHTS;
		}else{
			nt.defaults = Notification.DEFAULT_ALL;
		}
		
		nt.contentIntent = actionIntent;
		nt.tickerText = tickerText;
		// A plain assignment, so it replaces whatever flags the builder set.
		nt.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
		mgr.notify(pushType, nt);
	}

}
