/*
 * Sends the token extra to the server through UpdateToken on the IntentService worker thread. If
 * that call fails, the same token goes to UIHelper.UpdateToken together with 1000*60*10, which is
 * 600000.
 */
package com.norteza.homebridge.teacher.services;

import android.app.IntentService;
import android.content.Intent;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.UIHelper;

public class TokenService extends IntentService {

    public TokenService() {
        super(TokenService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = intent.getStringExtra("token");
        AppContext ac = AppContext.getInstance();
        Result result = null;
        try {
            result = ac.UpdateToken(token);
        } catch (AppException e) {
            e.printStackTrace();
        }
        // A null result here means UpdateToken threw, since the catch only logs the exception.
        if(result == null || ! result.OK())
            UIHelper.UpdateToken(this,token,1000*60*10);
    }

}
