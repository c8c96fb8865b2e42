/*
 * Publishes an article or a moment, with photos, to selected parents or a whole class, as a queued
 * background job. Start commands queue in waiting, and only the head is worked on. onHandleIntent
 * turns its extras into receiver fields, then sendArticle posts the text and first photo on a
 * worker thread. The main-thread handler uploads the remaining photos against the returned id and
 * shows retry dialogs on failure. On completion or cancel it moves to the next queued start or
 * stops the service.
 */
package com.norteza.homebridge.teacher.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppContext;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ImgFailDialog;
import com.norteza.homebridge.teacher.common.PostFailDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发表文章
 */
public class SendArticleIntentService extends Service {
    private String title;
    private String content;
    private String type;
    private int subTypeId;
    private AppContext ac;
    private String receiverType;
    private String receiverContent;
    private int role;
    /**
     * sendImages is the list taken from the start intent and shrinks as photos are sent.
     * failImages gathers failed photos for a retry.
     */
    private List<File> sendImages,failImages = new ArrayList<>();
    private PostFailDialog postFailDialog;
    private Handler handler;
    /**
     * The post thread writes this before sending MSG_ARTICLE_SUCCESS, and the photo thread reads
     * it for the current post.
     */
    private int articleId;
    private final int MSG_ARTICLE_FAIL = 0;
    private final int MSG_ARTICLE_SUCCESS = 1;
    private final int MSG_IMAGE_FAIL = 2;
    private final int MSG_IMAGE_SUCCESS = 3;
    private ImgFailDialog imgFailDialog;
    /**
     * Starts not yet done, in order: the first is being posted, the others wait for it, since a
     * post keeps its data in the fields above.
     */
    private List<Intent> waiting = new ArrayList<>();
    public SendArticleIntentService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start is queued before the size check, so a later start waits while the head is
        // still being sent.
        waiting.add(intent);
        // With START_REDELIVER_INTENT, if the process is killed, the system restarts the service
        // and delivers the intent again.
        if (waiting.size() > 1)
            return START_REDELIVER_INTENT;
        handler = new Handler(getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_ARTICLE_FAIL://发表失败
                        postFailDialog.show();
                        break;
                    case MSG_ARTICLE_SUCCESS://发表成功
                        uploadPhoto(sendImages);
                        break;
                    case MSG_IMAGE_FAIL://图片失败
                        imgFailDialog.show();
                        break;
                    // Ends the head post: it clears failures, drops the post from waiting, then
                    // starts the next one or stops. Cancel in either dialog also lands here.
                    case MSG_IMAGE_SUCCESS:
                        clearNotification();
                        failImages.clear();
                        waiting.remove(0);
                        if (waiting.isEmpty())
                            stopSelf();
                        else
                            onHandleIntent(waiting.get(0));
                        break;
                }
            }
        };
        postFailDialog = new PostFailDialog(this, new PostFailDialog.PostFailListener() {
            @Override
            public void onButtonClick(boolean isCancel) {
                if(!isCancel){
                    sendArticle();
                }else{
                    handler.sendEmptyMessage(MSG_IMAGE_SUCCESS);
                }
            }
        });
        imgFailDialog = new ImgFailDialog(this, new ImgFailDialog.PostFailListener() {
            @Override
            public void onButtonClick(boolean isCancel) {
                if(!isCancel){
                    // The list is copied because the retry run adds new failures to failImages
                    // while it walks the copy.
                    List<File> temp = new ArrayList<>(failImages);
                    failImages.clear();
                    uploadPhoto(temp);
                }else{//是否取消
                    handler.sendEmptyMessage(MSG_IMAGE_SUCCESS);
                }
            }
        });
        onHandleIntent(intent);
        return START_REDELIVER_INTENT;
    }

    protected void onHandleIntent(Intent intent) {
        // The send defaults to direct parents. It becomes allParent if any recipient has class id
        // 0 or the recipient count matches userSize.
        receiverType = "Onlyparent";
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        subTypeId = intent.getIntExtra("subId",0);
        User user = (User) intent.getSerializableExtra("user");
        type = intent.getStringExtra("sendType");
        @SuppressWarnings("unchecked")
        List<User> cms = (List<User>) intent.getSerializableExtra("sendto");
        for (int i = 0; i < cms.size(); i++) {
            if (cms.get(i).getClassId() == 0) {
                receiverType = "allParent";
            }
        }
        int userSize = intent.getIntExtra("userSize",0);
        // A userSize of 0 means no count was given, so this rule is skipped. For example, 30
        // recipients out of a userSize of 30 count as the whole class.
        if (userSize != 0 && userSize == cms.size()) {
            receiverType = "allParent";
        }
        StringBuffer sb = new StringBuffer();
        boolean first;
        // An allParent send becomes a class send with school-class content and role 0; school 3,
        // class 5 gives "3-5".
        if (receiverType.equals("allParent")) {
            receiverType = "class";
            sb.append(user.getSchoolId()
                    + "-" + user.getClassId());
            role = 0;
        } else {
            // Otherwise there is one school-class-user entry per recipient, joined by commas.
            // Recipients 7 and 9 in school 3, class 5 give "3-5-7,3-5-9", with role 9.
            receiverType = "user";
            role = 9;
            first = true;
            for (int i = 0; i < cms.size(); i++) {
                // first keeps a comma from being written before the first entry.
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(user.getSchoolId()
                        + "-" + user.getClassId() + "-" + cms.get(i).getId());
            }
        }
        // The photos arrive as File objects, so no path conversion is done.
        sendImages = (List<File>) intent.getSerializableExtra("imgs");
        ac = (AppContext) getApplication();
        receiverContent = sb.toString();
        // Only the head start is posted from here; later starts are posted from the
        // MSG_IMAGE_SUCCESS case.
        sendArticle();
    }

    private void sendArticle() {
        Noti("正在发表");
        Thread thread = new Thread(){
            @Override
            public void run() {
                File file = null;
                if(sendImages.size()>0)
                    file = sendImages.get(0);
                try {
                    Result r;
                    // The type "moment" uses SendMoment, which also takes subTypeId; any other
                    // type uses SendArticle_New.
                    if(type.equals("moment")){
                        r = ac.SendMoment(title, content, file, role, receiverType, receiverContent,subTypeId);
                    }else{
                        r = ac.SendArticle_New(title, content, file, role, receiverType, receiverContent);
                    }
                    if(r.OK()){//成功返回
                        articleId = Integer.valueOf(r.getContent());
                        if(sendImages.size()>0){
                            // The photo is dropped only after success, so a retry from
                            // postFailDialog sends the same first photo again.
                            sendImages.remove(0);//移除刚刚上传成功的图片
                        }
                        handler.sendEmptyMessage(MSG_ARTICLE_SUCCESS);
                    }else{
                        // A non-OK reply or an AppException shows postFailDialog, and retry reruns
                        // sendArticle with the same fields.
                        handler.sendEmptyMessage(MSG_ARTICLE_FAIL);
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_ARTICLE_FAIL);
                }
            }
        };
        thread.start();
    }

    private void uploadPhoto(final List<File> imgs){
        Thread thread = new Thread(){
            @Override
            public void run() {
                while (imgs.size()>0){
                    try {
                        Result r = ac.UploadFile(imgs.get(0),articleId);
                        if(!r.OK()){//上传失败
                            failImages.add(imgs.get(0));
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        ShowErrorToast(e);
                        failImages.add(imgs.get(0));
                    }
                    // Each photo is removed after one try, success or not; failed ones wait in
                    // failImages for the retry dialog.
                    imgs.remove(0);
                }
                // The loop leaves imgs empty, so this branch depends on failImages alone.
                if(imgs.size()==0&&failImages.size()==0){
                    Noti("发表成功");
                    onSuccess();
                    handler.sendEmptyMessage(MSG_IMAGE_SUCCESS);
                }else{
                    handler.sendEmptyMessage(MSG_IMAGE_FAIL);
                }
            }
        };
        thread.start();
    }

    private void onSuccess(){
    }

    private void ShowErrorToast(final AppException e){
        // The toast is posted to the main looper because this method is called from the photo
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                e.makeToast(getApplicationContext());
            }
        });
    }

    private void Noti(String text){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder n = new NotificationCompat.Builder(this);
        n.setTicker(text);
        n.setContentTitle(getResources().getString(R.string.app_name));
        n.setContentText(text);
        n.setAutoCancel(true);
        n.setWhen(System.currentTimeMillis());
        n.setSmallIcon(R.drawable.ic_notify_msg);
        // Id 0 is shared, so each call replaces the last notification and clearNotification
        // removes it.
        nm.notify(0,n.build());
    }

    private void clearNotification(){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
    }
}
