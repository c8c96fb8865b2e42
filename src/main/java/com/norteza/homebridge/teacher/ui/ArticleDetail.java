/*
 * Shows one article, or a month or term evaluation when the "type" extra says so, with its images
 * and its threaded replies, and lets the user reply to it or delete it. onCreate reads the intent
 * extras, wires the views in initView, and then GetArticle loads the article. On success,
 * initValue fills the views and requests the first reply page through GetReplyList. Every network
 * call runs on a new Thread and posts a Message to a Handler made on the calling thread. In that
 * Message, what 1 means success, 0 means a server error code held in obj as an Integer, and -1
 * means an AppException held in obj. The reply target (ReplyTo, Linkid, ReplyId) is held in
 * fields: the reply adapter or a tap on the content sets it, and SendReply reads it.
 */
package com.norteza.homebridge.teacher.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.DetailGridAdapter;
import com.norteza.homebridge.teacher.adapter.ReplyDetailAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Reply;
import com.norteza.homebridge.teacher.bean.ReplyList;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.norteza.homebridge.teacher.view.CommentListView;

import java.util.ArrayList;
import java.util.List;

public class ArticleDetail extends BaseActivity {

    private TextView sysPoint, cusPoint, LbTitle, LbContent, LbAuthor, LbTime, LbImgCount;
    private Button subMitBtn;
    private EditText ContentEdit;
    /**
     * Time in milliseconds of the last accepted submit tap. It starts at 0, so the first tap
     * always passes the three-second check.
     */
    private long lastClick;
    private String type;
    /**
     * When true, SendReply posts a reply to another reply using Linkid and ReplyId. When false, it
     * posts a reply to the article itself.
     */
    private boolean ReplyTo = false;
    private int Linkid = 0, ReplyId = 0;

    private ReplyDetailAdapter adapter;
    private CommentListView replyLv;
    private View DeleteAction, main_linearlayout, pointLinear, StatisticsAction;
    private DetailGridAdapter ImgGridAdapter;
    private GridView ImgGrid;
    private Article article;
    private PostFailDialog postFailDialog;
    private int articleId;

    /**
     * The list that ReplyDetailAdapter displays. GetReplyList adds to it in place and then
     * notifies the adapter, so this reference must not be replaced.
     */
    private List<Reply> ReplyListData = new ArrayList<Reply>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.article_detail);
        articleId = getIntent().getIntExtra("articleId", 0);
        type = getIntent().getStringExtra("type");

        // The retry button calls SubMitReply, which reads the edit box again. The cancel button
        // closes the screen.
        postFailDialog = new PostFailDialog(this, new PostFailDialog.PostFailListener() {
            @Override
            public void onButtonClick(boolean isCancel) {
                if (!isCancel)
                    SubMitReply();
                else
                    finish();
            }
        });

        initView();
        GetArticle();
    }

    private void initView() {
        replyLv = (CommentListView) findViewById(R.id.article_comment_lv);
        // The article body layout is set as the list's content view, so the article views looked
        // up below belong to that layout. Load-more stays off until a full first page of replies
        // arrives.
        replyLv.setContentView(R.layout.article_content);
        adapter = new ReplyDetailAdapter(this, ReplyListData);
        replyLv.setCanLoadMore(false);
        replyLv.setAdapter(adapter);
        replyLv.setListener(commentListener);


        main_linearlayout = findViewById(R.id.main_linearlayout);
        sysPoint = (TextView) findViewById(R.id.article_detail_syspoint);
        cusPoint = (TextView) findViewById(R.id.article_detail_cuspoint);
        LbAuthor = (TextView) findViewById(R.id.article_detail_author);
        LbContent = (TextView) findViewById(R.id.article_detail_content);
        LbImgCount = (TextView) findViewById(R.id.article_detail_imageNum);
        LbTime = (TextView) findViewById(R.id.article_detail_time);
        LbTitle = (TextView) findViewById(R.id.article_detail_title);
        DeleteAction = findViewById(R.id.article_detail_deleteAction);
        pointLinear = findViewById(R.id.article_detail_point);
        StatisticsAction = findViewById(R.id.article_detail_statisticsAction);
        ImgGrid = (GridView) findViewById(R.id.article_detail_image_grid);

        // type comes straight from the intent and is compared without a null check. For month and
        // term evaluations, the stored push record for this id is deleted under the matching path,
        // and a notice broadcast follows.
        if (type.equals("month")) {
            setTitle("月评价");
            ac.getHelper().getPushDao().deleteReply(Constain.$YUEPINGJIA_PATH, articleId);
        } else if (type.equals("term")) {
            setTitle("学期总结");
            ac.getHelper().getPushDao().deleteReply(Constain.$NIANPINGJIA_PATH, articleId);
        } else
            LbImgCount.setVisibility(View.VISIBLE);

        BroadHelp.SendNoticeBroadCast(ArticleDetail.this);

        DeleteAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ArticleDetail.this);
                builder.setMessage("确认删除?").setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                DeleteAction();
                            }
                        }).setNegativeButton("取消", null);
                builder.create().show();
            }
        });

        LbContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyTo = false;
                ReplyTo("");
            }
        });

        StatisticsAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UIHelper.ShowStatistcsList(ArticleDetail.this, articleId);

            }
        });

        ContentEdit = (EditText) findViewById(R.id.reply_detail_replyEdit);
        subMitBtn = (Button) findViewById(R.id.reply_detail_replySubmit);
        subMitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than three seconds apart are rejected without updating lastClick. For
                // example, an accepted tap at 10000 ms sets lastClick; a tap at 12500 (2500 apart)
                // is rejected; a tap at 13100 (3100 apart) is sent.
                if (System.currentTimeMillis() - lastClick <= 3000) {
                    Toast.makeText(ArticleDetail.this, "两次回复请间隔三秒",
                            Toast.LENGTH_SHORT).show();
                } else {
                    lastClick = System.currentTimeMillis();
                    SubMitReply();
                }
            }
        });

        adapter.setListener(new ReplyDetailAdapter.ReplyAdpaterListener() {
            @Override
            public void onReply(int linkid, int replyId, String replyName) {
                // The adapter passes the link id and the id of the reply being answered. They are
                // stored before the keyboard opens, so the next send goes to that reply.
                ReplyTo = true;
                ArticleDetail.this.Linkid = linkid;
                ArticleDetail.this.ReplyId = replyId;
                ReplyTo(replyName);
            }
        });

    }

    /**
     * Checks the trimmed text before sending. Empty text is rejected, and so is text of more than
     * 300 characters: 300 is accepted, 301 is not.
     */
    private void SubMitReply() {
        String content = ContentEdit.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            UIHelper.ToastMessage(this, "未填写回复");
        } else if(content.length()>300){
            UIHelper.ToastMessage(this, "回复字数不能超过300");
        }else {
            SendReply(content);
        }
    }

    private void ReplyTo(String name) {
        // Sets the hint from the reply_to string with the target name. A tap on the article body
        // passes an empty name. Focus is then requested and the soft keyboard toggled.
        ContentEdit.setHint(getString(R.string.reply_to, name));
        ContentEdit.setFocusable(true);
        ContentEdit.setFocusableInTouchMode(true);
        ContentEdit.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void SendReply(final String content) {
        ShowLoading();
        // The box is cleared before the request starts. The failure branches put the text back, so
        // a retry through postFailDialog still has content to send.
        ContentEdit.getText().clear();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoading();
                switch (msg.what) {
                    // Both 1 and 2 are treated as success: they show the same toast and close the
                    // activity.
                    case 1:
                        UIHelper.ToastMessage(ArticleDetail.this, "发送成功");
                        finish();
                        break;
                    case 2:
                        UIHelper.ToastMessage(ArticleDetail.this, "发送成功");
                        finish();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(ArticleDetail.this, (Integer) msg.obj);
                        // put the text back so the retry can resend it
                        ContentEdit.setText(content);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postFailDialog.show();
                            }
                        });

                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(ArticleDetail.this);
                        ContentEdit.setText(content);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postFailDialog.show();
                            }
                        });
                        break;
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Result r;
                    // ReplyTo is read when the thread runs, not when the button is tapped. Both
                    // branches return a Result that is mapped to the shared message codes.
                    if (ReplyTo) {
                        r = ac.ReplyTo(articleId, content, ReplyId, Linkid);
                    } else {
                        r = ac.ArticleReply(articleId, content);
                    }
                    if (r.OK()) {
                        msg.what = 1;
                    } else if (r.getErrcode() == 7101) {
                        msg.what = 2;
                    } else {
                        msg.what = 0;
                        msg.obj = r.getErrcode();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }


    private CommentListView.CommentListener commentListener = new CommentListView.CommentListener() {
        @Override
        public void OnLoadMore() {
            // The next page number is read from the list's tag, which the success branch of
            // GetReplyList sets to the loaded page plus one.
            GetReplyList(Integer.valueOf(replyLv.getTag().toString()));
        }
    };

    private void GetReplyList(final int page) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Loading stops on every result; what 1 signals success to the list.
                replyLv.stopLoad(msg.what == 1);
                final int page = msg.arg1;
                // arg1 is set only on success. A failed message keeps the default 0, so the list
                // is cleared only when page 1 loads successfully.
                if (page == 1) {
                    ReplyListData.clear();
                }

                switch (msg.what) {
                    case 1:
                        ReplyList list = (ReplyList) msg.obj;
                        replyLv.setTag(msg.arg1 + 1);
                        // Pages hold 20 replies. Only a full page enables load-more. For example,
                        // 45 replies load as 20, 20, then 5, and the last page turns it off.
                        replyLv.setCanLoadMore(list.getReplyList().size() == 20);
                        ReplyListData.addAll(list.getReplyList());
                        break;
                    case 0:
                        ErrorTip.ErrorTips(ArticleDetail.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(ArticleDetail.this);
                        break;
                }
                adapter.notifyDataSetChanged();
                // Every group is expanded after each update, so nested replies show without
                // tapping.
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    replyLv.expandGroup(i);
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    ObjResult<ReplyList> r = ac.GetReplyList(articleId, page);
                    if (r.OK()) {
                        msg.what = 1;
                        msg.obj = r.getConObj();
                        msg.arg1 = page;
                    } else {
                        msg.what = 0;
                        msg.obj = r.getErrcode();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void GetArticle() {
        // An id of 0 means the intent carried no articleId. A toast is shown, no request is made,
        // and initValue never runs.
        if (articleId == 0)
            UIHelper.ToastMessage(this, "数据不存在");
        else {
            ShowLoading();
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    closeLoading();
                    switch (msg.what) {
                        case 1:
                            article = (Article) msg.obj;
                            initValue();
                            break;
                        case 0:
                            ErrorTip.ErrorTips(ArticleDetail.this, (Integer) msg.obj);
                            break;
                        case -1:
                            ((AppException) msg.obj).makeToast(ArticleDetail.this);
                            break;
                    }
                }
            };

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {
                        ObjResult<Article> r;
                        // The endpoint is chosen by type: "month" and "term" have their own calls,
                        // and any other value loads a normal article.
                        if (type.equals("month"))
                            r = ac.GetMonth(articleId);
                        else if (type.equals("term"))
                            r = ac.GetTerm(articleId);
                        else
                            r = ac.GetArticle(articleId);
                        if (r.OK()) {
                            msg.what = 1;
                            msg.obj = r.getConObj();
                        } else {
                            msg.what = 0;
                            msg.obj = r.getErrcode();
                        }
                    } catch (AppException e) {
                        e.printStackTrace();
                        msg.what = -1;
                        msg.obj = e;
                    }
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    private void initValue() {

        // Scores are shown only when the author is not a MASTER user and either the item is a
        // normal article or the logged-in user wrote it. For example, a month evaluation by
        // another non-master user hides them.
        if (article.getAuthorUser().getType() != User.UserType.MASTER && ((!type.equals("term") && !type.equals("month")) || article.getAuthorUser().getId() == ac.getLoginUid())) {
            pointLinear.setVisibility(View.VISIBLE);
            sysPoint.setVisibility(View.VISIBLE);
            cusPoint.setVisibility(View.VISIBLE);
        } else {
            sysPoint.setVisibility(View.GONE);
            cusPoint.setVisibility(View.GONE);
            pointLinear.setVisibility(View.GONE);
        }

        LbAuthor.setText(article.getAuthorUser().getUserName());
        LbContent.setText(article.getContent());
        LbImgCount.setText(getString(R.string.article_imgCount_format, article.getAttList().size()));
        LbTime.setText(article.getTime());
        LbTitle.setText(article.getTitle());

        ImgGridAdapter = new DetailGridAdapter(this, article.getAttList());
        ImgGrid.setAdapter(ImgGridAdapter);

        // Delete and statistics are shown only when the logged-in user is the author.
        if (article.getAuthorUser().getId() != ac.getLoginUid()) {
            DeleteAction.setVisibility(View.GONE);
            StatisticsAction.setVisibility(View.GONE);
        } else {
            DeleteAction.setVisibility(View.VISIBLE);
            StatisticsAction.setVisibility(View.VISIBLE);
        }

        sysPoint.setText(article.getSysPoint() + "");
        cusPoint.setText(article.getCustomPoint() + "");

        // Replies load only after the article has loaded. The main layout becomes visible here, so
        // it stays in its layout-defined state if the article fails to load.
        GetReplyList(1);
        main_linearlayout.setVisibility(View.VISIBLE);
    }

    private void DeleteAction() {
        ShowLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoading();
                switch (msg.what) {
                    case 1:
                        // The calling screen receives RESULT_OK only after a successful delete. On
                        // failure the activity stays open and shows the error.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(ArticleDetail.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(ArticleDetail.this);
                        break;
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Result r = ac.DeleteArticle(articleId);
                    if (r.OK()) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                        msg.obj = r.getErrcode();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
}
