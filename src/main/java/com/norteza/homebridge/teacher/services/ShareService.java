/*
 * Reports one share for the id extra (0 if missing) through shareCount on the IntentService worker
 * thread. An AppException or a result that is not OK starts the service again with the same
 * intent, with no delay or retry limit.
 */
package com.norteza.homebridge.teacher.services;

import android.app.IntentService;
import android.content.Intent;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;

public class ShareService extends IntentService {

    public ShareService() {
        super("ShareService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int id = intent.getIntExtra("id", 0);
        Result r = null;
        try{
            r = ((AppContext)getApplication()).shareCount(id);
        } catch (AppException e){

        }
        // retry until the share count has been reported
        if(r == null || ! r.OK()){
            new Intent(this,ShareService.class).putExtra("id",id);
            // A thrown exception leaves r null, so it also leads here.
            startService(intent);
        }
    }
}
