/*
 * Shows one student's term evaluations in a pull-to-refresh list, with tap to open and long press
 * to delete. Pages come from GetTermList on a worker thread and are delivered to a Handler on the
 * UI thread. That Handler fills TermDataList, the same list the EvaluateAdapter reads, and then
 * notifies the adapter. processList fills reply counts from the push table under the term path,
 * after every page and on each point broadcast. Becoming visible reloads page 1 and clears the
 * term type's unread markers.
 */
package com.norteza.homebridge.teacher.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.EvaluateAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.Evaluate;
import com.norteza.homebridge.teacher.bean.EvaluateList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluation list for one student, fetched page by page from GetTermList. The term evaluation
 * type ties the unread clearing to the reply counts.
 */
public class FrgTermEvaluaUI extends BaseFragment {
    /**
     * The adapter reads this same object. It is changed only on the UI thread, so adds, clears and
     * removals never race with row drawing.
     */
    private List<Evaluate> TermDataList = new ArrayList<Evaluate>();
    private XListView TermlistView;
    private EvaluateAdapter TermAdapter;
    private int articleId;
    /**
     * Comes from the "id" argument, defaulting to 0, and is used for every page request.
     */
    private int studentId;

    /**
     * Refreshes reply counts on the point broadcast. No notify follows, so the new counts appear
     * with the adapter's next refresh.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processList();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_term_evaluation,
                container, false);

        TermlistView = (XListView) rootView.findViewById(R.id.term_assess_content_lv);
        this.studentId = getArguments().getInt("id", 0);

        // The shared emptyView may still belong to an earlier layout, and a view with a parent
        // cannot be added again, so it is removed first.
        if (emptyView.getParent() != null)
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        ((ViewGroup) rootView).addView(emptyView);
        // While the adapter is empty, the list view hides itself and shows emptyView instead.
        TermlistView.setEmptyView(emptyView);

        initTermView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the point broadcast from every resume onward.
        getActivity().registerReceiver(receiver, new IntentFilter(Constain.REC_POINT_CIRCLE));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, page 1 is fetched again and the unread markers of
        // this evaluation type are cleared. The broadcast lets other screens update their badges.
        if (isVisibleToUser) {
            this.studentId = getArguments().getInt("id", 0);
            RefreshTerm(1);
            PushDao pushDao = ac.getHelper().getPushDao();
            pushDao.clearNewByType(Constain.$NIANPINGJIA_PATH);
            BroadHelp.SendNoticeBroadCast(getActivity());
        }
    }

    public void onDestroy() {
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Sets each loaded item's reply count from the push table with this evaluation type, the same
     * code cleared on becoming visible. No adapter refresh happens here.
     */
    private void processList() {
        // 读取未读信息 显示
        PushDao pushDao = ac.getHelper().getPushDao();
        for (Evaluate a : TermDataList) {
            a.setReplyCount(pushDao.countReply(a.getId(), Constain.$NIANPINGJIA_PATH));
        }
    }

    private void initTermView() {
        // TermDataList is handed over and then changed in place with only notifyDataSetChanged
        // afterwards, so the rows follow that list. The term icon drawable is passed for the rows.
        TermAdapter = new EvaluateAdapter(getActivity(), TermDataList, R.drawable.ic_term_radio_selected);
        TermlistView.setAdapter(TermAdapter);
        TermlistView.setXListViewListener(TimeLineListener_term);
        TermlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is looked up through the adapter the list view holds, not through
                // TermAdapter directly.
                Evaluate ev = (Evaluate) parent.getAdapter().getItem(position);
                UIHelper.ShowArticleDetail(getActivity(), ev.getId(), "term", 0);
            }
        });
        TermlistView.setOnItemLongClickListener(LvItemLongClick);
    }

    private XListView.IXListViewListener TimeLineListener_term = new XListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Emptying the rows before the request means stale items disappear at once instead of
            // staying visible until page 1 arrives.
            TermDataList.clear();
            TermAdapter.notifyDataSetChanged();
            RefreshTerm(1);
        }

        @Override
        public void onLoadMore(int pagenum, int pagesize) {
            // The page number comes from XListView, and the loaded rows are appended.
            RefreshTerm(pagenum);
        }
    };

    private void RefreshTerm(final int page) {
        // Created on the UI thread, so results are handled there. Message codes: 1 carries an
        // EvaluateList, 0 a server error code, -1 an AppException.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // The indicator is stopped before the switch, so it ends for failures too.
                TermlistView.stopRefreshData();
                switch (msg.what) {
                    case 1:
                        EvaluateList list = (EvaluateList) msg.obj;
                        if (page == 1) {//清空原有数据
                            TermDataList.clear();
                        }
                        // Pages after the first are appended as they arrive; ids already in the
                        // list are not checked.
                        TermDataList.addAll(list.getEvaluates());
                        // Reply counts are set before the adapter refresh so the new rows display
                        // them.
                        processList();
                        // Load-more stays on only after a page of exactly 10. For example, 4 items
                        // mark the last page and disable it. A final page of exactly 10 leaves it
                        // on until a load returns 0 items.
                        TermlistView.setPullLoadEnable(list.getEvaluates().size() == 10);
                        TermAdapter.notifyDataSetChanged();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(getActivity(), (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(getActivity());
                        break;
                    default:
                        break;
                }
            }
        };

        // The request runs off the UI thread and its outcome is packed into one Message for the
        // handler.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    ObjResult<EvaluateList> result = ac.GetTermList(studentId, page);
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
     * 长按事件
     */
    private AdapterView.OnItemLongClickListener LvItemLongClick = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            Article a = (Article) parent.getAdapter().getItem(position);
            ShowOptions(a);
            // Returning true consumes the long press, so no item click and no detail screen
            // follow.
            return true;
        }
    };

    private void ShowOptions(final Article a) {
        // Also kept in a field, but the delete thread and the result handler read the pressed
        // article itself, so a later long press cannot change what they delete.
        articleId = a.getId();
        // Handles the delete result on the UI thread. closeLoading is called first, whatever the
        // outcome.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                closeLoading();
                switch (msg.what) {
                    case 1:
                        // Server content is ignored. Success removes the first row with the
                        // deleted article's id; with no match, only the refresh happens.
                        for (int i = 0; i < TermDataList.size(); i++) {
                            if (TermDataList.get(i).getId() == a.getId()) {
                                TermDataList.remove(i);
                                break;
                            }
                        }
                        TermAdapter.notifyDataSetChanged();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(getActivity(), (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(getActivity());
                        break;
                }
            }
        };

        // The thread is not started here; the option dialog receives it along with the article.
        Thread DeleteThread = new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Result r = ac.DeleteArticle(a.getId());
                    if (r.OK()) {
                        msg.what = 1;
                        msg.obj = r.getContent();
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
        };
        UIHelper.ShowArticleOptionDialog(getActivity(), a, DeleteThread);
    }
}
