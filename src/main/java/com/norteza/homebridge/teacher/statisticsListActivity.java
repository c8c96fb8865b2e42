/*
 * Shows a paged list of Statistics records fetched with ac.getArticleCount for the id passed in
 * the launching intent. initTimeLine sets up the XListView and the SwipeRefreshLayout, then
 * requests page 1 after a short delay. A swipe refresh reloads page 1, and load-more asks for the
 * page number kept in the list's tag. Every request runs on its own thread and hands its outcome
 * to a Handler, which updates the shared statisticsData list and notifies the adapter.
 */
package com.norteza.homebridge.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;

import com.norteza.homebridge.teacher.adapter.StatisticsListAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Statistics;
import com.norteza.homebridge.teacher.bean.StatisticsList;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class statisticsListActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private XListView statisticsLv;
    private StatisticsListAdapter statisticsAdapter;

    /**
     * Backs the adapter; only the Handler adds to or clears it, and it notifies the adapter after
     * each change.
     */
    private List<Statistics> statisticsData = new ArrayList<Statistics>();
    private int id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_list);
        // Falls back to 0 when the launching intent has no id extra.
        this.id = getIntent().getIntExtra("id", 0);
        initTimeLine();
    }

    private XListView.IXListViewListener statisticsListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore(int pagenum, int pagesize) {
            // The tag holds the next page to fetch, set by the Handler after each success; it
            // holds a boxed Integer, hence the toString and valueOf round trip.
            GetStatisticsList(Integer.valueOf(statisticsLv.getTag().toString()));
        }
    };

    private void initTimeLine() {
        statisticsLv = (XListView) findViewById(R.id.statistics_all_list);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.statistics_swipeRefresh);
        statisticsAdapter = new StatisticsListAdapter(statisticsListActivity.this, statisticsData);
        statisticsLv.setAdapter(statisticsAdapter);
        statisticsLv.setXListViewListener(statisticsListener);
        // The list's own pull-down refresh is disabled, so the SwipeRefreshLayout is the only
        // refresh gesture.
        statisticsLv.setPullRefreshEnable(false);
        statisticsLv.stopRefreshData();
        // Page 1 is loaded 500 ms after setup through the swipe layout's message queue, which runs
        // on the UI thread.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetStatisticsList(1);
            }
        }, 500);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                GetStatisticsList(1);
            }
        });
    }

    private void GetStatisticsList(final int page) {
        // Only page 1 turns on the swipe spinner; appended pages show progress in the list footer.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Created fresh on each request and bound to the calling thread's looper, which is the UI
        // thread for the delayed post and the refresh listener.
        final Handler AllListHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                swipeRefreshLayout.setRefreshing(false);
                statisticsLv.stopRefreshData();
                switch (msg.what) {
                    case 1:
                        StatisticsList s = (StatisticsList) msg.obj;
                        // arg1 is the page that was requested: page 1 clears the old rows first,
                        // and later pages append.
                        if (msg.arg1 == 1) // 刷新
                            statisticsData.clear();
                        statisticsData.addAll(s.getList());
                        // For example, once page 1 has loaded the tag becomes 2, the page the next
                        // load-more will request.
                        statisticsLv.setTag(msg.arg1 + 1);
                        // Load-more stays enabled only after a full page of 10; for example, if
                        // page 3 returns 7 items it turns off with the tag at 4.
                        statisticsLv.setPullLoadEnable(s.getList().size() == 10 ? true : false);
                        statisticsAdapter.notifyDataSetChanged();
                        break;
                    case 0:
                        // For what 0, obj holds the server's error code as an Integer.
                        ErrorTip.ErrorTips(statisticsListActivity.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(statisticsListActivity.this);
                        break;
                }
            }
        };
        Thread statisticsThread = new Thread() {
            public void run() {
                // what becomes 1 with the page data, 0 with an error code, or -1 with the caught
                // AppException.
                Message msg = new Message();
                try {
                    ObjResult<StatisticsList> response = ac.getArticleCount(id, page);
                    if (response.OK()) {
                        msg.what = 1;
                        msg.obj = response.getConObj();
                        // arg1 is filled only on success, since only that case in the Handler
                        // reads it.
                        msg.arg1 = page;
                    } else {
                        msg.what = 0;
                        msg.obj = response.getErrcode();
                    }
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                AllListHandle.sendMessage(msg);
            }
        };
        statisticsThread.start();
    }
}
