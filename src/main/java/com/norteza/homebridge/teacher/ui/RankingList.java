/*
 * Shows the logged-in user's avatar, name and class, then fetches the user's head rank on a
 * background thread and shows the points and in-school rank. The worker thread always sends
 * exactly one message to a Handler created on the UI thread. That handler either fills in the two
 * labels or, on failure, starts the whole request again. Tapping the score opens the rank detail,
 * tapping the rank opens the class ranking, and the back button behaves like the system back key.
 */
package com.norteza.homebridge.teacher.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.HeadRank;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class RankingList extends BaseActivity {

    ImageView userImg;
    TextView classname;
    TextView username;
    TextView scorelabel;
    TextView rankLabel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rankinglist);

        userImg = (ImageView)findViewById(R.id.rank_class_user_img);
        classname = (TextView)findViewById(R.id.rank_class_class_name);
        username = (TextView)findViewById(R.id.rank_class_user_name);
        scorelabel = (TextView)findViewById(R.id.rank_class_user_score);
        scorelabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the logged-in user's id and the constant 3 straight through to UIHelper.
                UIHelper.showRankDetail(RankingList.this,ac.getLoginUid(), 3);
            }
        });
        rankLabel = (TextView)findViewById(R.id.rank_class_user_rank);
        rankLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showClassRank(RankingList.this);
            }
        });

        User user = ac.getLoginInfo();
        // The bundled default image replaces the avatar when loading fails, and also when loading
        // completes but the URI was empty.
        ImageLoader.getInstance().displayImage(user.getUserLogo(), userImg, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                userImg.setImageResource(R.drawable.lstx48);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                if(TextUtils.isEmpty(imageUri)){
                    userImg.setImageResource(R.drawable.lstx48);
                }
            }
        });
        username.setText(user.getUserName());

        Grade grade = ac.getLoginGrade();
        classname.setText(grade.getName());

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getrank();
    }
    private void getrank(){
        // The Handler is built while onCreate runs on the UI thread, so handleMessage runs there
        // and may update the labels directly.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what){
                    case 1:
                        HeadRank headRank = (HeadRank) msg.obj;
                        // Appending an empty string turns each value into text before it goes to
                        // setText.
                        scorelabel.setText(headRank.getPoints()+"");
                        rankLabel.setText(headRank.getInschool()+"");
                        break;
                    default:
                        // Loading failed: request the rank again
                        RankingList.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each retry calls getrank again, which creates a new handler and
                                // a new worker thread.
                                getrank();
                            }
                        });
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // A freshly obtained Message has what set to 0. It keeps that value when the
                // result is not OK or GetHeadRank throws AppException, so those cases reach the
                // handler's default branch.
                Message msg = handler.obtainMessage();
                try {
                    ObjResult<HeadRank> rank =ac.GetHeadRank();
                    if(rank.OK()){
                        msg.what = 1;
                        msg.obj = rank.getConObj();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                }
                // Sent whether the request succeeded or not, so every started request produces one
                // handler call.
                handler.sendMessage(msg);
            }
        }.start();
    }
}
