/*
 * Posts a teacher's encouragement for one student, with optional photos, as a queued background
 * job. Each start command is added to waiting, and only the head is worked on; onHandleIntent
 * copies its data into the fields. uploadLike sends the title, text and first photo on a worker
 * thread. Messages to the main-thread handler then drive the rest: success uploads the other
 * photos against the returned article id, failure shows a retry dialog, and done() starts the next
 * queued like or stops the service. A single notification, id 0, reports progress.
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
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ImgFailDialog;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.common.UIHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 对某个学生发表了鼓励
 */

public class PostLikeService extends Service {
    private String content;
    private AppContext ac;
    private String title;
    private String userID;

    /**
     * sendImages comes from the start intent and shrinks as photos go up. failImages gathers
     * photos whose upload failed, for the retry dialog.
     */
    private ArrayList<String> sendImages, failImages = new ArrayList<>();
    private PostFailDialog postFailDialog;
    private ImgFailDialog imgFailDialog;
    private Handler handler;
    /**
     * The worker thread sets this from the post reply before sending MSG_ARTICLE_SUCCESS, so
     * uploadPhoto reads the id of the current like.
     */
    private int articleID;
    /**
     * Message codes handled on the main thread. The flow is: like posted, then remaining photos
     * uploaded, then the next waiting like is posted or the service stops.
     */
    private final int MSG_ARTICLE_FAIL = 0;
    private final int MSG_ARTICLE_SUCCESS = 1;
    private final int MSG_IMAGE_FAIL = 2;
    private final int MSG_IMAGE_SUCCESS = 3;
    private final int MSG_HAS_SENDED = 4;
    /**
     * Starts not yet done, in order: the first is being posted, the others wait for it, since a
     * like keeps its data in the fields above.
     */
    private ArrayList<Intent> waiting = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a restarted service can receive, is not queued, and onHandleIntent
        // ignores it.
        if (intent != null)
            waiting.add(intent);
        // Another like is still in progress, so this one stays queued until done() reaches it.
        if (waiting.size() > 1)
            return super.onStartCommand(intent, flags, startId);
        // Dialogs and handler are rebuilt on every start command that does not wait, replacing
        // those from an earlier start.
        postFailDialog = new PostFailDialog(this,new PostFailDialog.PostFailListener() {
            @Override
            public void onButtonClick(boolean isCancel) {
                if(!isCancel){
                    uploadLike();
                }else{
                    // Cancel ends this like through the same message as full success.
                    handler.sendEmptyMessage(MSG_IMAGE_SUCCESS);
                }
            }
        });
        imgFailDialog = new ImgFailDialog(this,new ImgFailDialog.PostFailListener() {
            @Override
            public void onButtonClick(boolean isCancel) {
                if(!isCancel){
                    // The list is copied first because the retry run adds new failures to
                    // failImages while it walks the copy.
                    ArrayList<String> temp = new ArrayList<>(failImages);
                    failImages.clear();
                    uploadPhoto(temp);
                }else{//是否取消
                    handler.sendEmptyMessage(MSG_IMAGE_SUCCESS);
                }
            }
        });
        // The handler runs on the main looper, so dialogs are shown on the UI thread and waiting
        // is only changed on that thread.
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
                    case MSG_IMAGE_SUCCESS:
                        Notification("发表成功");
                        clearNotification();
                        done();
                        break;
                    case MSG_HAS_SENDED://今天已经发表过了
                        clearNotification();
                        done();
                        break;
                }
            }
        };
        onHandleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    protected void onHandleIntent(Intent intent) {
        if(intent!=null){
            content = intent.getStringExtra("content");
            sendImages = intent.getStringArrayListExtra("files");
            ac = (AppContext) getApplication();
            User user = (User) intent.getSerializableExtra("user");
            Grade grade = ac.getLoginGrade();
            User loginUser = ac.getLoginInfo();
            title = loginUser.getUserName()+"教师给"+user.getUserName()+"家长鼓励";
            // The receiver id is school-grade-user; for example, school 3, grade 12 and user 45
            // give "3-12-45".
            userID = user.getSchoolId()+"-"+grade.getId()+"-"+user.getId();
            uploadLike();
        }
    }

    private void uploadLike(){
        Notification("正在发表");
        Thread thread = new Thread(){
            @Override
            public void run() {
                File img = null;
                if(sendImages.size()>0){
                    img = new File(sendImages.get(0).replace("file://",""));
                }
                try {
                    Result r = ac.postLike(title,content,userID,img);
                    if(r.OK()){//成功返回
                        if(sendImages.size()>0){
                            // The photo is removed only after success. A retry from the dialog
                            // therefore sends the same first photo again, and uploadPhoto later
                            // handles just the rest.
                            sendImages.remove(0);
                        }
                        // The reply content is parsed as the article id that the following photo
                        // uploads attach to.
                        articleID = Integer.valueOf(r.getContent());
                        handler.sendEmptyMessage(MSG_ARTICLE_SUCCESS);
                    }else if(r.getErrcode() == 7103){
                        //今天已经发表过了
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                UIHelper.ToastMessage(ac,"本日您已发过鼓励，不能再发！");
                            }
                        });
                        // Ends this like without offering the retry dialog.
                        handler.sendEmptyMessage(MSG_HAS_SENDED);
                        clearNotification();
                    }else{
                        // Any other reply shows the retry dialog, and retry calls uploadLike again
                        // with the same fields.
                        handler.sendEmptyMessage(MSG_ARTICLE_FAIL);
                        Notification("发表失败:"+r.getMessage());
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_ARTICLE_FAIL);
                    Notification("发表失败:"+e.getCode());
                }
            }
        };
        thread.start();
    }

    /**
     * Ends the like being posted: the next one waiting is posted, else the service stops.
     */
    private void done(){
        // Cleared so that failures from this like do not carry into the next one.
        failImages.clear();
        // The head is the like just ended; removing it makes the next queued start the head.
        waiting.remove(0);
        if(waiting.isEmpty()){
            stopSelf();
        }else{
            // The next like reuses the handler and dialogs built for the first start.
            onHandleIntent(waiting.get(0));
        }
    }

    private void uploadPhoto(final ArrayList<String> files){
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Each photo is tried once per run. A failed one is added to failImages and is
                // still removed, so the loop ends after one pass.
                while (files.size()>0){
                    try {
                        File file = new File(files.get(0).replace("file://",""));
                        Result r = ac.UploadFile(file,articleID);
                        if(!r.OK()){//上传失败
                            failImages.add(files.get(0));
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        Notification("发表失败:"+e.getCode());
                        failImages.add(files.get(0));
                    }
                    files.remove(0);
                }
                // After the loop files is empty, so the outcome rests on failImages alone. Any
                // failure brings up the retry dialog, which resends only those photos.
                if(files.size()==0&&failImages.size()==0){
                    handler.sendEmptyMessage(MSG_IMAGE_SUCCESS);
                }else{
                    handler.sendEmptyMessage(MSG_IMAGE_FAIL);
                }
            }
        };
        thread.start();
    }

    private void ShowErrorToast(final AppException e){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                e.makeToast(getApplicationContext());
            }
        });
    }

    private void Notification(String text){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder n = new NotificationCompat.Builder(this);
        n.setTicker(text);
        n.setContentTitle(getResources().getString(R.string.app_name));
        n.setContentText(text);
        n.setAutoCancel(true);
        n.setWhen(System.currentTimeMillis());
        n.setSmallIcon(R.drawable.ic_notify_msg);
        // Every message uses id 0, so each call replaces the previous notification and
        // clearNotification removes it.
        nm.notify(0,n.build());
    }

    private void clearNotification(){
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(0);
    }
}
