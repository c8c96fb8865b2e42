/*
 * Shows one survey, whose id comes from the intent extra "id", and either lets the user vote on it
 * or shows its results. Loading is a chain of background requests. getSurveyDetail stores the
 * survey, and initView fills the header and asks for the participant count. writeCount shows that
 * count and asks whether the user has voted, and checkUserVote's answer chooses between the result
 * list and the voting list. Each request runs on a new Thread and returns a Message to a Handler
 * on the UI thread: what 1 is success, 0 carries a server error code, and -1 carries an
 * AppException. survey and countNumber are set by earlier steps and read by later ones, so the
 * chain's order is required.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.SurveyTypeAdapter;
import com.norteza.homebridge.teacher.adapter.SurveyTypeResultAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.Survey;
import com.norteza.homebridge.teacher.bean.SurveyType;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bean.UserVote;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.GoldCoinUtils;
import com.norteza.homebridge.teacher.common.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票详情
 */

public class SurveyDetail extends BaseActivity {
    private View main_linearlayout;
    private TextView name;
    /**
     * Backs typeAdapter, the list of options the user can vote for; filled from the survey's
     * option list.
     */
    private List<SurveyType> typeList = new ArrayList<>();
    /**
     * Backs resultAdapter, the result view; filled from the same option list as typeList.
     */
    private List<SurveyType> resultList = new ArrayList<>();
    private TextView title;
    private Survey survey;
    private SurveyTypeAdapter typeAdapter;
    /**
     * vote_id is read from the intent once in onCreate. countNumber holds the participant total
     * parsed from the count request, and it is copied into every option.
     */
    private int vote_id, countNumber;
    private TextView contents, time;
    private TextView totalNum, choiceNum;
    private ListView surveyType_lv;
    private ListView surveyType_result__lv;
    /**
     * Child 1 is the result view; the code switches to it when the user has already voted or has
     * just voted.
     */
    private ViewSwitcher survey_switcher;
    private SurveyTypeResultAdapter resultAdapter;
    private SeekBar mSeekBarDef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_detail);
        title = (TextView) findViewById(R.id.survey_title);
        totalNum = (TextView) findViewById(R.id.survey_TotalNum);
        choiceNum = (TextView) findViewById(R.id.survey_choiceNum);
        main_linearlayout = findViewById(R.id.main_linearlayout);
        // A missing extra gives 0, and that 0 is still sent to every request.
        vote_id = getIntent().getIntExtra("id", 0);
        contents = (TextView) findViewById(R.id.contents);
        time = (TextView) findViewById(R.id.time);
        name = (TextView) findViewById(R.id.name);
        survey_switcher = (ViewSwitcher) findViewById(R.id.survey_switcher);
        surveyType_lv = (ListView) findViewById(R.id.surveyType_lv);
        surveyType_result__lv = (ListView) findViewById(R.id.surveyType_result__lv);
        resultAdapter = new SurveyTypeResultAdapter(this, resultList);
        surveyType_result__lv.setAdapter(resultAdapter);
        // Shows the first locally stored user of type MASTER. get(0) throws when the query returns
        // no user.
        User user = ac.getHelper().getUserDao().QueryForType(User.UserType.MASTER).get(0);
        name.setText(user.getUserName());
        typeAdapter = new SurveyTypeAdapter(this, typeList);
        surveyType_lv.setAdapter(typeAdapter);
        // The listener is attached before any data arrives, so clicks only reach it once
        // GetSurveyTypeList has filled typeList.
        typeAdapter.setListener(surveyListener);
        // Starts the loading chain described above.
        getSurveyDetail();
    }

    /**
     * Runs on the UI thread only after survey has been set by the detail handler. The count
     * request is async, so the main layout becomes visible before the total arrives.
     */
    private void initView() {
        contents.setText(survey.getContent());
        time.setText(survey.getTime());
        title.setText(survey.getTitle());
        choiceNum.setText(survey.getChoiceNum() + "");
        getSurveyCount();
        main_linearlayout.setVisibility(View.VISIBLE);
    }

    /**
     * 获取投票详情
     */
    private void getSurveyDetail() {

        // A Handler built without a Looper argument binds to the looper of the calling thread.
        // This is the UI thread, because the method is called from onCreate or from another
        // handler.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        survey = (Survey) msg.obj;
                        initView();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(SurveyDetail.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(SurveyDetail.this);
                        break;
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // obtainMessage already targets this handler; sendMessage below delivers the
                // message either way.
                Message msg = handler.obtainMessage();
                try {
                    ObjResult<Survey> result = ac.getVoteDetail(vote_id);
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
     * 获取结果人数
     */

    private void getSurveyCount() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The count arrives as a string, e.g. "12" gives 12. A value that is not a
                        // number makes parseInt throw on the UI thread.
                        countNumber = Integer.parseInt((String) msg.obj);
                        // Continues the chain, so checkUserVote runs only after countNumber is
                        // known.
                        writeCount();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(SurveyDetail.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(SurveyDetail.this);
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Result result = ac.GetSurveyCount(vote_id);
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

    /**
     * 去投票
     */
    private void addUserVote(final int vote_opt_id) {
        // The loading indicator shown here is closed at the top of the handler, whatever the
        // outcome.
        ShowLoading();
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                closeLoading();
                switch (msg.what) {
                    case 1:
                        UIHelper.ToastMessage(SurveyDetail.this, "投票成功");
                        // After a successful vote, the header rank is refreshed and the survey
                        // coin toast is shown. The whole detail chain is then reloaded so the
                        // counts include the new vote.
                        UIHelper.GetHeadRank(ac);
                        GoldCoinUtils.showCoinToast(ac, GoldCoinUtils.CoinType.SURVEY);
                        getSurveyDetail();
                        // Switches to the result view at once, without waiting for the reloaded
                        // data.
                        survey_switcher.setDisplayedChild(1);
                        break;
                    case 0:
                        ErrorTip.ErrorTips(SurveyDetail.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(SurveyDetail.this);
                        break;
                }

            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    Result result = ac
                            .addSurveyVoit(vote_id, vote_opt_id);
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

    /**
     * 写参与的人数
     */
    private void writeCount() {
        totalNum.setText(countNumber + "");
        checkUserVote();
    }

    /**
     * 验证用户是否投票
     */

    private void checkUserVote() {
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        UserVote userVote = (UserVote) msg.obj;
                        // The first entry of getOpt decides the view. Above 0 means the user has
                        // already voted, e.g. [3] shows results; 0 or less, e.g. [0], shows the
                        // voting list.
                        if (userVote.getOpt().get(0) > 0) {
                            GetSurveyResultList();
                            survey_switcher.setDisplayedChild(1);
                        } else {
                            GetSurveyTypeList();
                        }
                        break;
                    case 0:
                        ErrorTip.ErrorTips(SurveyDetail.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(SurveyDetail.this);
                        break;
                }
            }

        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    ObjResult<UserVote> result = ac
                            .checkUserVote(vote_id, ac.getLoginUid());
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
     * Copies the survey's options into the result list and gives each option the participant
     * total, then tells the adapter to redraw.
     */
    private void GetSurveyResultList() {
        resultList.addAll(survey.getSurveyTypeList());
        for (int i = 0; i < resultList.size(); i++) {
            resultList.get(i).setCount(countNumber);
            resultList.get(i).setUrl(resultList.get(i).getUrl());
        }
        resultAdapter.notifyDataSetChanged();
    }

    /**
     * 投票类型和内容
     */

    private void GetSurveyTypeList() {
        typeList.addAll(survey.getSurveyTypeList());
        for (int i = 0; i < typeList.size(); i++) {
            typeList.get(i).setCount(countNumber);
            typeList.get(i).setUrl(typeList.get(i).getUrl());
        }
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * position indexes typeList, and the chosen option's getVote_id value is sent as vote_opt_id.
     */
    private SurveyTypeAdapter.SurveyTypeAdapterListener surveyListener = new SurveyTypeAdapter.SurveyTypeAdapterListener() {

        @Override
        public void onClick(int position) {
            SurveyType surveyType = typeList.get(position);
            addUserVote(surveyType.getVote_id());
        }

    };
}
