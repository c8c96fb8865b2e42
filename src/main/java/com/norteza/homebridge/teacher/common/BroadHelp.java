/*
 * Sends three broadcasts in turn from the given context, with the actions REC_POINT_NEWREPLY,
 * REC_POINT_CIRCLE and REC_POINT_NEWMSG and no extras, to every receiver of those actions.
 */
package com.norteza.homebridge.teacher.common;

import android.content.Context;
import android.content.Intent;

import com.norteza.homebridge.teacher.Constain;

/**
 * 发送各种回复的项
 * 
 *
 */

public class BroadHelp {

	public static void SendNoticeBroadCast(Context context) {
		// 最新回复
		Intent intent = new Intent(Constain.REC_POINT_NEWREPLY);
		context.sendBroadcast(intent);
		// 最新圈子
		intent = new Intent(Constain.REC_POINT_CIRCLE);
		context.sendBroadcast(intent);
		// 最新消息
		intent = new Intent(Constain.REC_POINT_NEWMSG);
		context.sendBroadcast(intent);
	}
	
}
