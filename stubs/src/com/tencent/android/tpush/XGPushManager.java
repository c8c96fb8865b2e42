// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): local registration, and delivery of messages by broadcast.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.service.XGPushService;

import java.util.UUID;

public class XGPushManager {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

    /** Answers with this install's token, made once and kept. */
    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).commit();
        }
        final String t = token;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(t, 0));
    }

    public static void setTag(Context context, String tag) {}

    public static void startPushService(Context context) {
        context.startService(new Intent(context, XGPushService.class));
    }

    /** Hands a text message to the app's XGPushBaseReceiver, as a push from the server would arrive. */
    public static void deliverTextMessage(Context context, String title, String content, String customContent) {
        context.sendBroadcast(new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("content", content).putExtra("custom_content", customContent));
    }
}
