/*
 * Lists notes page by page and opens a note's detail on tap. refreshNote fetches a page on a
 * background thread. A UI-thread Handler then replaces the list on page 1 or appends later pages,
 * stores the next page number in the list's tag, and enables load-more only when a page holds 10
 * notes. Reply counts come from local push records; processList recounts them after each page, on
 * resume and on each REC_POINT_CIRCLE broadcast. When a detail screen started with request code
 * DELETE returns RESULT_OK, its note is removed from the list.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.NoteAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Note;
import com.norteza.homebridge.teacher.bean.NoteList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class NoteUi extends BaseActivity {

    private XListView noteLv;
    private NoteAdapter adapter;
    /**
     * Shared with NoteAdapter, so every change must be followed by notifyDataSetChanged.
     */
    private List<Note> noteList = new ArrayList<Note>();
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note);
        noteLv = (XListView) findViewById(R.id.note_noteLv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.note_swipeRefresh);
        adapter = new NoteAdapter(NoteUi.this, noteList);
        noteLv.setXListViewListener(noteListener);
        // The list's own pull-refresh is off; swipeRefreshLayout handles refreshing, and the list
        // only loads more.
        noteLv.setPullRefreshEnable(false);//只能上拉/ 刷新
        addContentView(emptyView, noteLv.getLayoutParams());
        noteLv.setEmptyView(emptyView);
        noteLv.setPullLoadEnable(false);

        noteLv.stopRefreshData();
        noteLv.setAdapter(adapter);
        initListener();

        // Clears the new marks on type 252 push records when the list opens.
        ac.getHelper().getPushDao().clearNewByType(252);

        BroadHelp.SendNoticeBroadCast(NoteUi.this);

        // The first page loads 500 ms after creation, through the same refreshNote path as a
        // swipe.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshNote(1);
            }
        }, 500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ones other than menu_add.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_add:
                UIHelper.ShowNewNote(NoteUi.this);
                break;
        }

        return true;
    }


    private void initListener() {

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshNote(1);
            }
        });

        noteLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Note note = (Note) parent.getAdapter().getItem(position);
                // The detail is started with request code DELETE so that onActivityResult can drop
                // a deleted note.
                UIHelper.ShowNoteDetail(NoteUi.this, note.getId(), DELETE);
            }
        });
    }

    /**
     * Request code shared by the detail launch and onActivityResult.
     */
    private final int DELETE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DELETE && resultCode == Activity.RESULT_OK) {
            // The note comes back through the result intent, so the removal goes by Note's equals.
            Note note = (Note) data.getSerializableExtra("note");
            noteList.remove(note);
            adapter.notifyDataSetChanged();
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            processList();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter(Constain.REC_POINT_CIRCLE));

        // Recounts replies for the notes already loaded each time the screen comes back to the
        // front.
        processList();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * 对已有便签进行回复次数处理
     */
    private void processList() {
        PushDao pushDao = ac.getHelper().getPushDao();
        for (Note note : noteList) {
            //设置回复次数
            note.setReplyCount(pushDao.countReply(note.getId(), 252));
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    private void refreshNote(final int page) {
        // Only page 1 shows the swipe spinner; every result hides it and stops the list's refresh
        // state.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                swipeRefreshLayout.setRefreshing(false);
                noteLv.stopRefreshData();
                switch (msg.what) {
                    case -1:
                        AppException e = (AppException) msg.obj;
                        e.makeToast(NoteUi.this);
                        break;
                    case 0:
                        ErrorTip.ErrorTips(NoteUi.this, (Integer) msg.obj);
                        break;
                    case 1:
                        // arg1 is set only on success, so error paths never reach this clear.
                        if (msg.arg1 == 1) {
                            noteList.clear();
                        }
                        noteLv.setTag(msg.arg1 + 1);
                        NoteList tempList = ((NoteList) msg.obj);
                        noteList.addAll(tempList.getNoteList());
                        processList();
                        // A page with fewer than 10 notes ends paging.
                        noteLv.setPullLoadEnable(tempList.getNoteList().size() == 10);
                        adapter.notifyDataSetChanged();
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

                Message msg = new Message();
                try {
                    ObjResult<NoteList> result = ac.GetNoteList(page);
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


    private XListView.IXListViewListener noteListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(int pagenum, int pagesize) {
            // Load-more is enabled only after a successful page has set the tag, so the tag holds
            // the next page number here.
            refreshNote(Integer.valueOf(noteLv.getTag().toString()));
        }
    };
}
