package com.norteza.homebridge.teacher.common;

import android.content.Context;
import android.util.JsonReader;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Push;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.StringReader;

/**
 * 接收信鸽推送: 存为 Push (未读计数), 按类型发通知, 再广播让各界面刷新红点.
 * The custom content is a JSON object: type, rl_id, module_type, module_id, sender_id.
 */
public class PushReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		AppContext ac = AppContext.getInstance();
		int type = 0, rlId = 0, moduleType = 0, moduleId = 0, senderId = 0;
		try {
			JsonReader reader = new JsonReader(new StringReader(message.getCustomContent()));
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equalsIgnoreCase("type")) type = reader.nextInt();
				else if (key.equalsIgnoreCase("rl_id")) rlId = reader.nextInt();
				else if (key.equalsIgnoreCase("module_type")) moduleType = reader.nextInt();
				else if (key.equalsIgnoreCase("module_id")) moduleId = reader.nextInt();
				else if (key.equalsIgnoreCase("sender_id")) senderId = reader.nextInt();
				else reader.skipValue();
			}
			reader.close();
		} catch (Exception e) {
			AppException.json(e);
			return;
		}
		ac.getHelper().getPushDao().Insert(new Push(type, rlId, ac.getLoginUid(), moduleType, moduleId, senderId));
		switch (type) {
			case 993: NotificationHelp.MsgPush(context); break;
			case 65: NotificationHelp.RelatePush(context); break;
			case 73: NotificationHelp.TimeLinePush(context); break;
			case Constain.$YUEPINGJIA_PATH: NotificationHelp.MonthPush(context); break;
			case Constain.$NIANPINGJIA_PATH: NotificationHelp.TermPush(context); break;
			case 222: NotificationHelp.SplendidPush(context); break;
			case 251: NotificationHelp.SurveyPush(context); break;
			case 252: NotificationHelp.InformPush(context); break;
			case 248:
			case 249: NotificationHelp.FlowerPush(context); break;
			case 226: NotificationHelp.ThankPush(context); break;
			// 鼓励: 给我的, 或给某个孩子的
			case 225:
				if (rlId == ac.getLoginUid()) NotificationHelp.LikeForMePush(context);
				else NotificationHelp.LikePush(context);
				break;
			default: break;
		}
		BroadHelp.SendNoticeBroadCast(context);
	}
}
