// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush): turns the push broadcast into onTextMessage.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) onTextMessage(context, new XGPushTextMessage(
                intent.getStringExtra("title"), intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
    }
}
