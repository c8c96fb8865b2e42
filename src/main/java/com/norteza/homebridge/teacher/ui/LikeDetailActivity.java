/*
 * Shows the detail of one like post whose id and author user id come from the intent. The avatar
 * is loaded at once from a user found in the local user table, or from the login info when the
 * table has no such row. The article itself is fetched 500 ms later on a worker thread through
 * ac.getLikeDetail, and the outcome is handed back through a Handler created on the main thread.
 * initValue then fills the views and stores the article that imgClick later reads.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 点赞详情
 *
 */
public class LikeDetailActivity extends BaseActivity {

    private TextView userName_Text;
    private TextView time_Text;
    private TextView content_Text;
    private ImageView avatar_Image;
    private ImageView img_Image;
    private TextView Author_Text;
    private TextView AuthorRole_Text;

    private User user;
    private int id;
    private Article article;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_detail);

        // Defaults to 0 when the extra is absent; the worker thread in getLike reads this field.
        id = getIntent().getIntExtra("id", 0);
        int userId = getIntent().getIntExtra("userId", 0);

        userName_Text = (TextView) findViewById(R.id.like_detail_userName);
        time_Text = (TextView) findViewById(R.id.like_detail_time);
        content_Text = (TextView) findViewById(R.id.like_detail_content);
        avatar_Image = (ImageView) findViewById(R.id.like_detail_avatar);
        img_Image = (ImageView) findViewById(R.id.like_detail_img);
        Author_Text = (TextView) findViewById(R.id.like_detail_author);
        AuthorRole_Text = (TextView) findViewById(R.id.like_detail_author_role);

        // The local user table is tried first; a null result falls back to the logged-in user, and
        // the avatar is loaded only if one of the two is non-null.
        user = ac.getHelper().getUserDao().QueryForId(userId);
        if(user == null)
            user = ac.getLoginInfo();
        if(user != null) {
            ImageLoader.getInstance().displayImage(user.getUserLogo(), avatar_Image, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The placeholder depends on role: parents get one drawable and every other
                    // user type gets the other.
                    if(user.getType() == User.UserType.PARENT)
                        ((ImageView)view).setImageResource(R.drawable.jztx48);
                    else
                        ((ImageView)view).setImageResource(R.drawable.lstx48);
                }
            });
        }
        // The fetch is posted to the image view's queue with a 500 ms delay, so it starts after
        // onCreate has returned.
        img_Image.postDelayed(new Runnable() {
            @Override
            public void run() {
                getLike();
            }
        },500);
    }

    /**
     * Runs on the main thread from the Handler in getLike. The article is kept in a field because
     * imgClick reads its attachment list later.
     */
    private void initValue(Article article){
        this.article = article;
        userName_Text.setText(article.getTitle());
        SpannableString ss = new SpannableString(article.getAuthorUser().getUserName());
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_text_link_color)), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The author name is appended, not set, so it follows any text the layout already gives
        // this view, coloured with the link colour.
        Author_Text.append(ss);
        // An author type other than these three leaves the role text as the layout set it.
        switch (article.getAuthorUser().getType()){
            case User.UserType.MASTER:
                AuthorRole_Text.setText("园长");
                break;
            case User.UserType.TEACHER:
                AuthorRole_Text.setText("教师");
                break;
            case User.UserType.PARENT:
                AuthorRole_Text.setText("家长");
                break;
        }
        content_Text.setText(article.getContent());
        // Keeps the first ten characters of the time string, so the string must be at least ten
        // characters long or substring throws.
        time_Text.setText(article.getTime().substring(0,10));
        // Only the first attachment is shown; with no attachments the image view keeps its layout
        // content and never gets a click listener.
        if(article.getAttList().size() > 0){
            ImageLoader.getInstance().displayImage(article.getAttList().get(0).getUrl(), img_Image, new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // The click listener is attached only once the image has loaded, so a tap
                    // before then, or after a failed load, does nothing.
                    img_Image.setOnClickListener(imgClick);
                }
            });
        }
    }

    /**
     * Zooms the same first-attachment URL that was displayed, which is only reachable after
     * initValue has set article.
     */
    private View.OnClickListener imgClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UIHelper.showImageZoomDialog(LikeDetailActivity.this, article.getAttList().get(0).getUrl());
        }
    };

    /**
     * The loading indicator is shown here, and handleMessage closes it whatever message arrives.
     */
    private void getLike(){
        ShowLoading();
        // Created on the calling (main) thread, so handleMessage runs there even though the worker
        // thread sends the message.
        @SuppressLint("HandlerLeak") final Handler handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                closeLoading();
                // what codes: 1 carries the Article, 0 carries the server error code as an
                // Integer, and -1 carries the AppException.
                switch (msg.what) {
                    case 1:
                        initValue((Article) msg.obj);
                        break;
                    case 0:
                        ErrorTip.ErrorTips(LikeDetailActivity.this,(Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(LikeDetailActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread(){
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    ObjResult<Article> result = ac.getLikeDetail(id);
                    if(result.OK()){
                        msg.what = 1;
                        msg.obj = result.getConObj();
                    }else{
                        msg.what = 0;
                        msg.obj = result.getErrcode();
                    }
                }catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // Exactly one message is sent per call, on success, server error or exception
                // alike.
                handler.sendMessage(msg);
            }
        }.start();
    }
}
