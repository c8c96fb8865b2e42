/*
 * Lists surveys page by page and opens a survey's detail screen on tap. Page 1 is loaded half a
 * second after creation and again on each swipe-to-refresh. Later pages come from the XListView
 * load-more callback, which reads the next page number stored in the list view's tag.
 * refreshSurvey fetches one page on a background thread and returns it through a Handler with what
 * 1, 0 or -1. A page-1 result replaces the list and any other page is appended. Creating the
 * screen also clears new-message markers in the push store and sends a notice broadcast.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.SurveyAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Survey;
import com.norteza.homebridge.teacher.bean.SurveyList;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票列表
 */
public class SurveyListUi extends BaseActivity {
    private SurveyAdapter adapter;
    private List<Survey> surveyList = new ArrayList<>();
    private XListView surveyLv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_list_ui);
        surveyLv = (XListView) findViewById(R.id.survey_surveyLv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.survey_swipeRefresh);
        adapter = new SurveyAdapter(this, surveyList, ac);
        // emptyView comes from BaseActivity. It is added with the list's layout params, and the
        // list shows it whenever the adapter is empty.
        addContentView(emptyView, surveyLv.getLayoutParams());
        surveyLv.setEmptyView(emptyView);
        surveyLv.setAdapter(adapter);
        surveyLv.setXListViewListener(surveyListener);
        // Pull-down on the XListView is turned off; refreshing is done by the SwipeRefreshLayout,
        // and the XListView onRefresh below is empty.
        surveyLv.setPullRefreshEnable(false);
        surveyLv.stopRefreshData();
        user = ac.getLoginInfo();
        initListener();
        // Posted 500 ms later on the view's queue, so the first load starts on the UI thread after
        // onCreate has returned.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSurvey(1);
            }
        }, 500);

        // 清除投票类推送的新消息标记
        ac.getHelper().getPushDao().clearNewByType(251);
        BroadHelp.SendNoticeBroadCast(this);

    }

    private void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshSurvey(1);
            }
        });
        surveyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter, so position is resolved by
                // whatever adapter the list is actually using.
                Survey survey = (Survey) parent.getAdapter().getItem(position);
                UIHelper.ShowSurveyDetail(SurveyListUi.this, survey.getId());
            }
        });
    }

    private void refreshSurvey(final int page) {
        // Only a first-page load shows the swipe spinner; load-more relies on the XListView
        // footer.
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Both indicators are stopped on every outcome, including errors.
                swipeRefreshLayout.setRefreshing(false);
                surveyLv.stopRefreshData();
                switch (msg.what) {
                    case 0:
                        ErrorTip.ErrorTips(SurveyListUi.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(SurveyListUi.this);
                        break;
                    case 1:
                        List<Survey> surveys = ((SurveyList) msg.obj).getSurveyList();
                        // A result for page 1 replaces the list, whether it came from the first
                        // load or from a swipe; later pages append to it.
                        if (msg.arg1 == 1) {
                            surveyList.clear();
                        }
                        // The tag holds the next page to request: after page 1 it is 2, after page
                        // 2 it is 3. It is only written on success, so a failed page is requested
                        // again.
                        surveyLv.setTag(msg.arg1 + 1);
                        surveyList.addAll(surveys);
                        // Loading more stays on only when a full page of 10 came back. For
                        // example, 7 items means the last page was reached, and 10 allows another
                        // request.
                        surveyLv.setPullLoadEnable(surveys.size() == 10);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        };

        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    ObjResult<SurveyList> result = ac.GetSurveyList(page, user.getId());
                    if (result.OK()) {
                        msg.what = 1;
                        msg.obj = result.getConObj();
                        // arg1 is set only on success, because the handler reads it only in case
                        // 1.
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

    private XListView.IXListViewListener surveyListener = new XListView.IXListViewListener() {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore(int pagenum, int pagesize) {
            // Parses the next page number that the handler stored in the tag; the library's
            // pagenum and pagesize are not used.
            int page = Integer.valueOf(surveyLv.getTag().toString());
            refreshSurvey(page);
        }

    };
}
