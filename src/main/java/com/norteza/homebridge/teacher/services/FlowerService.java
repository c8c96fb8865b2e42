package com.norteza.homebridge.teacher.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.blueFlower;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.FlowerDao;

/**
 * Flower Service
 */
public class FlowerService extends IntentService {


    public FlowerService() {
        super("flower");
    }

    /**
     * Each run uploads only the first stored flower. While rows remain and this one was done with,
     * it starts the service again, so the queue drains one row per run.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        final AppContext ac = AppContext.getInstance();
        FlowerDao dao = ac.getHelper().getFlowerDao();
        blueFlower flower = dao.findFirst();

        if (flower != null) {
            Log.e("service_redFlower","date:"+flower.getDate()+";studentId:"+flower.getsId()+";teacherId:"+flower.gettId()+";type:"+flower.getType());
            try {
                Result result = ac.AddFlower(flower.getsId(), flower.gettId(), flower.getDate(), flower.getType());
                if (result.OK()) {
                    Log.e("service_redFlower", "红花上传成功");
                    //delete
                    dao.Delete(flower);

                } else if (result.getErrcode() == 9002) {
                    dao.Delete(flower);
                    Toast.makeText(this, "金花发送失败，每天只能发送一个", Toast.LENGTH_SHORT).show();
                } else if (result.getErrcode() == 7020) {
                    dao.Delete(flower);
                    Toast.makeText(this, "学生卡读取失败，请重新绑定", Toast.LENGTH_SHORT).show();
                } else if (result.getErrcode() == 7036) {
                    dao.Delete(flower);
                    Toast.makeText(this, "小红花绑定未成功(IC上没有stuid)", Toast.LENGTH_SHORT).show();
                } else {
                    // Another code keeps the row, to be sent again by the next upload started.
                    return;
                }
            } catch (AppException e) {
                // On an exception the row stays first in the queue and is sent again by the next
                // upload started, not at once.
                e.printStackTrace();
                return;
            }
            blueFlower nextFlower = dao.findFirst();
            if (nextFlower != null) {//如果还有小红花未上传，则继续提交
                UIHelper.UploadFlower(FlowerService.this);
            }
        }
    }
}
