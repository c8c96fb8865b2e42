/*
 * Fetches the head rank once per start, on the IntentService worker thread, and stores it through
 * the app context when the reply is OK. An error reply or any exception leaves the stored rank
 * unchanged.
 */
package com.norteza.homebridge.teacher.services;

import android.app.IntentService;
import android.content.Intent;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.bean.HeadRank;
import com.norteza.homebridge.teacher.bean.ObjResult;

/**
 * 每日优秀人物Rank信息获取
 */
public class RankService extends IntentService {
    public RankService() {
        super(RankService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getRank();
    }

    public void getRank(){
        AppContext ac = (AppContext) getApplication();
        try {
            ObjResult<HeadRank> r = ac.GetHeadRank();
            if(r.OK()){
                HeadRank rank = r.getConObj();
                ac.saveHeadRank(rank);
            }
        } catch (Exception e) {
            // errors are ignored
        }
    }
}
