/*
 * Shows one note by the id in the launching intent, lets the reader reply to the note or to a
 * reply, and lets its author delete it. Every server call runs on a new thread and posts a Message
 * to a Handler made on the UI thread. In that Message, what=-1 carries an AppException, 0 carries
 * a server error code, and 1 means success. The note detail must load before initView runs, and
 * initView then starts loading the first page of replies. The flags replyTo, replyId and linkId
 * are set by list and content clicks and decide which reply call SendReply makes. A successful
 * reply or delete closes the screen.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ReplyNoteAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Note;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.ReplyNote;
import com.norteza.homebridge.teacher.bean.ReplyNoteList;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.norteza.homebridge.teacher.view.CommentListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 便签详单
 */
public class NoteDetail extends BaseActivity {

    //是否在期限内
    private boolean withinDeadline = true;
    /**
     * Taps are throttled in initListener through lastClick, and failDialog's retry goes through
     * this button too.
     */
    private Button sendBtn;
    private EditText replyEdt;
    private CommentListView replyLV;
    private View main_linearlayout;
    //回复标识 false为直接回复 true为回复回复
    private boolean replyTo = false;
    //回复回复时，回复的ID或是评论的ID
    private int replyId;
    /**
     * Id of the top-level reply that a reply-to-reply attaches to. For a tapped group it is that
     * reply's own id; for a tapped child it is the child's link id, which is its parent's id.
     */
    private int linkId;
    /**
     * Backing list shared with the adapter. It holds only top-level replies, each carrying its
     * nested replies, and it is cleared when page 1 arrives.
     */
    private ArrayList<ReplyNote> replyList = new ArrayList<ReplyNote>();
    //留言adapter
    private ReplyNoteAdapter adapter;
    /**
     * Holds the reply input and send button, and is hidden once the note's end time has passed.
     */
    private LinearLayout reply_layout;

    /**
     * Shown after a failed send. Retry re-clicks the send button, so it passes the same
     * three-second and length checks; cancel closes the screen.
     */
    private PostFailDialog failDialog;
    //上一次点击的时间
    private long lastClick;

    /**
     * Filled by initView from the loaded note; cuspoint and syspoint show the note's cusPoint and
     * sysPoint and are hidden for anyone but the author.
     */
    private TextView title, time, content, note_view, author, syspoint, cuspoint;

    /**
     * Both are shown only when the logged-in user wrote the note.
     */
    private View note_delete, buttons;

    //便签对象
    private Note note;
    //便签ID
    int noteID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_detail);
        replyLV = (CommentListView) findViewById(R.id.note_comment_lv);
        replyLV.setContentView(R.layout.note_content);
        replyLV.setCanLoadMore(false);
        adapter = new ReplyNoteAdapter(NoteDetail.this, replyList);
        // The tag holds the next reply page to load, starting at 1, and OnLoadMore passes it to
        // Refresh. Load-more stays off until a page comes back with ten top-level replies.
        replyLV.setTag(1);
        replyLV.setListener(replyLvListener);
        replyLV.setAdapter(adapter);

        title = (TextView) findViewById(R.id.note_detail_title);
        time = (TextView) findViewById(R.id.note_detail_time);
        content = (TextView) findViewById(R.id.note_detail_content);

        // Defaults to 0 when the extra is missing. The same id is used for the detail, reply,
        // list, delete and push-record calls.
        noteID = getIntent().getIntExtra("id", 0);

        main_linearlayout = findViewById(R.id.main_linearlayout);
        note_view = (TextView) findViewById(R.id.note_view);
        note_delete = findViewById(R.id.note_delete);
        author = (TextView) findViewById(R.id.note_detail_author);
        syspoint = (TextView) findViewById(R.id.note_detail_syspoint);
        cuspoint = (TextView) findViewById(R.id.note_detail_cuspoint);
        buttons = findViewById(R.id.note_detail_buttons);
        // Tapping the note body returns to a direct reply: ReplyTo focuses the input and opens the
        // keyboard, and replyTo is then set back to false.
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReplyTo("");
                replyTo = false;
            }
        });

        note_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                deleteAction();
            }
        });

        note_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens this note's statistics list, which is reachable only by the author because
                // initView hides note_view for others.
                UIHelper.ShowNoteStatistcsList(NoteDetail.this, noteID);

            }
        });

        sendBtn = (Button) findViewById(R.id.reply_replySubmit);
        reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
        replyEdt = (EditText) findViewById(R.id.reply_replyEdit);

        initListener();
        failDialog = new PostFailDialog(NoteDetail.this, new PostFailDialog.PostFailListener() {
            @Override
            public void onButtonClick(boolean isCancel) {
                if (!isCancel) {
                    //重新提交
                    sendBtn.performClick();
                } else {
                    //取消提交
                    finish();
                }
            }
        });
        // Replies are not requested here; initView starts them once the note itself has loaded.
        getNoteDetail();

        // Drops stored push records of type 252 for this note id, the same type NoteUi counts
        // replies from, before the notice broadcast.
        ac.getHelper().getPushDao().deleteReply(252, noteID);

        BroadHelp.SendNoticeBroadCast(NoteDetail.this);
    }

    private void initView() {


        // The current time is formatted and parsed again with the same pattern, which drops
        // milliseconds. The comparison is therefore made in whole seconds, and an end time equal
        // to now still counts as open.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date d1 = df.parse(df.format(new java.util.Date()));
            Date d2 = df.parse(note.getEndTime());
            if (d1.getTime() - d2.getTime() > 0) {
                //超过期限
                withinDeadline = false;

            }
        } catch (ParseException e1) {
            // An end time that does not parse leaves replying open.
            withinDeadline = true;
            e1.printStackTrace();
        }


        if (withinDeadline) {
            reply_layout.setVisibility(View.VISIBLE);
        } else {
            reply_layout.setVisibility(View.GONE);
        }

        // The author sees the statistics, delete and action buttons with the logged-in user's
        // name. Anyone else gets the name from the local user table, which is left unset when no
        // row exists, and the points and owner controls are hidden.
        if (note.getAuthor().getId() == ac.getLoginUid()) {
            note_view.setVisibility(View.VISIBLE);

            note_delete.setVisibility(View.VISIBLE);

            author.setText(ac.getLoginInfo().getUserName());
            buttons.setVisibility(View.VISIBLE);
        } else {
            User user = ac.getHelper().getUserDao().QueryForId(note.getAuthor().getId());
            if (user != null) {
                author.setText(user.getUserName());
            }

            cuspoint.setVisibility(View.GONE);
            syspoint.setVisibility(View.GONE);
            note_view.setVisibility(View.GONE);
            note_delete.setVisibility(View.GONE);
            buttons.setVisibility(View.GONE);
        }
        title.setText(note.getTitle());

        // Drops the last eight characters. For an end time in the yyyy-MM-dd HH:mm:ss form (19
        // chars), this keeps the first 11: the date and the space after it. A string under eight
        // characters would make substring throw.
        time.setText(note.getEndTime().substring(0, note.getEndTime().length() - 8));
        content.setText(note.getContent());

        cuspoint.setText(note.getCusPoint() + "");
        syspoint.setText(note.getSysPoint() + "");

        // main_linearlayout is made visible only on this path, after a successful detail load.
        main_linearlayout.setVisibility(View.VISIBLE);
        // Runs only after the note has loaded, so replies always start from page 1 here.
        Refresh(1);
    }

    private void initListener() {

        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap within 3000 ms of the previous one only shows a toast. lastClick is
                // updated before the length checks, so a rejected empty or over-300 entry still
                // starts a new three-second window.
                if ((System.currentTimeMillis() - lastClick) <= 3000) {
                    Toast.makeText(NoteDetail.this, "两次回复请间隔三秒", Toast.LENGTH_SHORT).show();
                    return;
                }

                lastClick = System.currentTimeMillis();

                String content = replyEdt.getText().toString();
                if (content.length() < 1) {
                    UIHelper.ToastMessage(NoteDetail.this, "回复不能为空");
                } else if (content.length() > 300) {
                    UIHelper.ToastMessage(NoteDetail.this, "回复不能超过300字");
                } else {
                    SendReply(content);
                }
            }
        });

        // Tapping a top-level reply targets its author and uses its own id as linkId, so the new
        // reply nests under it. Returning true stops the tap from collapsing the group.
        replyLV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                ReplyNote reply = (ReplyNote) parent.getExpandableListAdapter().getGroup(groupPosition);
                replyId = reply.getReplyUser().getId();
                linkId = reply.getId();
                ReplyTo(reply.getReplyUser().getUserName());
                return true;
            }
        });

        // Tapping a nested reply targets that reply's author but keeps linkId at the parent's id,
        // so replies stay one level deep.
        replyLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                ReplyNote reply = (ReplyNote) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                replyId = reply.getReplyUser().getId();
                linkId = reply.getLink_id();
                ReplyTo(reply.getReplyUser().getUserName());
                return true;
            }
        });
    }

    /**
     * 各种回复回复事件中触发的代码
     * @param name 格式 如 回复 XXX的回复：
     */
    private void ReplyTo(String name) {
        // Switches sending to reply-to-reply mode; the content click, with an empty name, turns
        // it back to a direct reply. Sends then use the current replyId and linkId until
        // closeInputSoft resets the mode.
        replyEdt.setHint(getString(R.string.reply_to, name));
        replyEdt.setFocusable(true);
        replyEdt.setFocusableInTouchMode(true);
        replyEdt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is enabled and requested first, so the soft keyboard opens on the reply field.
        imm.showSoftInput(replyEdt, 0);
        replyTo = true;
    }

    /**
     * 清空提示并恢复为直接回复
     */
    private void closeInputSoft() {
        // Called after a send succeeds or is rejected as a duplicate, so any later send goes back
        // to being a direct reply.
        replyEdt.setHint("");
        replyTo = false;
    }

    /**
     * 获取便签详情
     */
    @SuppressLint("HandlerLeak")
    private void getNoteDetail() {
        ShowLoading();
        // Created on the UI thread from onCreate, so handleMessage runs there and may update
        // views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoading();
                switch (msg.what) {
                    case -1:
                        AppException e = (AppException) msg.obj;
                        e.makeToast(ac);
                        break;
                    case 0:
                        ErrorTip.ErrorTips(ac, (Integer) msg.obj);
                        break;
                    case 1:
                        // Only success stores the note and builds the view; both failure cases
                        // just close the loading indicator and show the error.
                        note = ((Note) msg.obj);
                        initView();
                        break;
                    default:
                        break;
                }
            }
        };

        new Thread() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    ObjResult<Note> result = ac.getNoteDetail(noteID);
                    if (result.OK()) {
                        msg.what = 1;
                        msg.obj = result.getConObj();
                    } else {
                        msg.what = 0;
                        msg.obj = result.getErrcode();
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

    /**
     * 发表回复
     * @param content	回复内容
     */
    @SuppressLint("HandlerLeak")
    private void SendReply(final String content) {
        // Empty content returns at once, with no request and no loading indicator.
        if (StringUtils.isEmpty(content)) {
            return;
        }
        ShowLoading();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoading();
                switch (msg.what) {
                    case -1:
                        AppException e = (AppException) msg.obj;
                        e.makeToast(NoteDetail.this);
                        // Both failure cases show the error first and then offer failDialog for a
                        // retry or exit.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                failDialog.show();
                            }
                        });
                        break;
                    case 0:
                        ErrorTip.ErrorTips(NoteDetail.this, (Integer) msg.obj);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                failDialog.show();
                            }
                        });
                        break;
                    case 1:
                        //回复成功
                        replyEdt.getText().clear();
                        closeInputSoft();
                        finish();
                        break;
                    case 2:
                        //重复回复
                        closeInputSoft();
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    Result result;
                    // replyTo chooses the call. A nested reply passes the target user id and the
                    // parent reply id; a direct reply passes only the content and note id.
                    if (replyTo) {
                        result = ac.ReplyNoteToReply(replyId, content, noteID, linkId);
                    } else {
                        result = ac.ReplyNoteTo(content, noteID);
                    }
                    if (result.OK()) {
                        msg.what = 1;
                    } else {
                        //便签内禁止重复回复不能使用refund属性来判断 只能用错误代码来判断
                        if (result.getErrcode() == 7101) {
                            // Error code 7101 is mapped to what=2 with no obj; every other code
                            // goes to what=0 with the code.
                            msg.what = 2;
                        } else {
                            msg.what = 0;
                            msg.obj = result.getErrcode();
                        }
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

    /**
     * 刷新
     * @param page 页码
     */
    @SuppressLint("HandlerLeak")
    private void Refresh(final int page) {
        final Handler handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // stopLoad is told whether this load succeeded.
                replyLV.stopLoad(msg.what == 1);
                int page = msg.arg1;
                // arg1 is set only on success, so failures leave it 0 and keep the current
                // replies.
                if (page == 1) {
                    replyList.clear();
                }
                switch (msg.what) {
                    case -1:
                        AppException e = (AppException) msg.obj;
                        e.makeToast(NoteDetail.this);
                        break;
                    case 0:
                        ErrorTip.ErrorTips(NoteDetail.this, (Integer) msg.obj);
                        break;
                    case 1:
                        List<ReplyNote> list = ((ReplyNoteList) msg.obj).getReplyList();
                        // A null list leaves the page tag and load-more state unchanged.
                        if (list != null) {
                            //将回复和回复合并
                            List<ReplyNote> temp = changeList(list);
                            // The next page is this one plus one, which replyLvListener reads
                            // back.
                            replyLV.setTag(msg.arg1 + 1);
                            // Counts top-level replies after grouping. A page of 10 raw items that
                            // holds 3 nested ones yields 7 groups and turns load-more off.
                            replyLV.setCanLoadMore(temp.size() == 10);
                            replyList.addAll(temp);
                        }
                        break;
                    default:
                        break;
                }

                // Runs for every result. Every group is then expanded, so nested replies show
                // without a tap.
                adapter.notifyDataSetChanged();

                //默认展开
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    replyLV.expandGroup(i);
                }
            }
        };

        new Thread() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    ObjResult<ReplyNoteList> result = ac.GetReplyNoteList(noteID, page);
                    if (result.OK()) {
                        msg.what = 1;
                        msg.obj = result.getConObj();
                        msg.arg1 = page;
                    } else {
                        msg.what = 0;
                        msg.obj = result.getErrcode();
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

    /**
     * 回复的List
     * @param list
     * @return
     */
    private List<ReplyNote> changeList(List<ReplyNote> list) {
        // For each top-level item (link id 0), every item whose link id equals its id is appended
        // to that item's nested list. Only the top-level items are then returned, in their
        // original order. Example: ids 5 (link 0), 6 (link 5) and 7 (link 0) give [5 holding 6,
        // 7]. Items whose link id matches no top-level item in the same list are left out. The
        // input items' nested lists are changed in place.
        List<ReplyNote> ReplyNotelist = new ArrayList<ReplyNote>();

        //遍历一遍ReplyNote
        for (int i = 0; i < list.size(); i++) {
            //判断是否是以ReplyNote作为主回复
            if (list.get(i).getLink_id() == 0) {
                for (int j = 0; j < list.size(); j++) {
                    //分类数据
                    if (list.get(i).getId() == list.get(j).getLink_id()) {
                        list.get(i).getReplyNoteList().add(list.get(j));
                    }
                }
            }
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getLink_id() == 0) {
                ReplyNotelist.add(list.get(i));
            }
        }
        return ReplyNotelist;
    }

    private void deleteAction() {
        // Asks for confirmation; only the positive button sends the delete, and the negative one
        // just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(NoteDetail.this).setMessage("是否删除?").setPositiveButton("是", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                DeleteNote();
            }
        }).setNegativeButton("否", null).create();
        dialog.show();
    }

    /**
     * 删除便签
     */
    @SuppressLint("HandlerLeak")
    private void DeleteNote() {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoading();
                switch (msg.what) {
                    case -1:
                        AppException e = (AppException) msg.obj;
                        e.makeToast(NoteDetail.this);
                        break;
                    case 0:
                        ErrorTip.ErrorTips(NoteDetail.this, (Integer) msg.obj);
                        break;
                    case 1:
                        Toast.makeText(NoteDetail.this, "删除", Toast.LENGTH_SHORT).show();
                        // Returns the loaded note in the result intent so NoteUi can remove it
                        // from its list. This and finish happen only on success.
                        setResult(Activity.RESULT_OK, getIntent().putExtra("note", note));
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        new Thread() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    Result result = ac.deleteNote(noteID);
                    if (result.OK()) {
                        msg.what = 1;
                        msg.obj = result.getContent();
                    } else {
                        msg.what = 0;
                        msg.obj = result.getErrcode();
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

    private CommentListView.CommentListener replyLvListener = new CommentListView.CommentListener() {
        @Override
        public void OnLoadMore() {
            // The tag is 1 from onCreate, or the next page after each successful load.
            Refresh(Integer.valueOf(replyLV.getTag().toString()));
        }
    };

    private CommentListView.CommentListener commentListener = new CommentListView.CommentListener() {

        @Override
        public void OnLoadMore() {
        }
    };
}
