package com.norteza.homebridge.teacher.common;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a picture to the WeChat friends circle, as a link to its URL.
 */
public class WXFriendsHelper {
	/** The app's WeChat id (a placeholder). */
	private static final String APP_ID = "wx0000000000000000";

	public static void ShareWx(Context context, int id, String imgDes, String url) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		if (!api.isWXAppInstalled()) {
			UIHelper.ToastMessage(context, "未安装微信");
			return;
		}
		api.registerApp(APP_ID);
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = imgDes;
		msg.description = imgDes;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "img" + id;
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
