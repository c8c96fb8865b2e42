/*
 * Shows one child's monthly attendance record on a calendar for the teacher. The User arrives as
 * the "user" intent extra. Each month shown triggers GetData: today's month at start, then every
 * month scrolled to. GetData fetches that month's check records on a worker thread and hands them
 * back through a Handler. Only a reply whose date string still matches selectDay reaches
 * initValue, which rewrites the greeting, the subtitle and the calendar's coloured day markers;
 * selectDay is the shared state that ties each request to the visible month.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Check;
import com.norteza.homebridge.teacher.bean.CheckList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.CalendarDayEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CheckActivity extends BaseActivity {
    private TextView title;
    private TextView subTitle;
    private CompactCalendarView calendar;
    /**
     * Day whose month is on screen. initDate and onMonthScroll set it, and it is read both to
     * build each request's date and to decide whether a reply is still current.
     */
    private Date selectDay;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check);
        title = (TextView) findViewById(R.id.check_title);
        subTitle = (TextView) findViewById(R.id.check_subtitle);
        calendar = (CompactCalendarView) findViewById(R.id.calendar);
        // Weeks start on Sunday with no weekday header row, and the fills are transparent so the
        // current and selected day get no highlight of their own.
        calendar.setShouldShowMondayAsFirstDay(false);
        calendar.setShouldDrawDaysHeader(false);
        calendar.setCurrentSelectedDayBackgroundColor(Color.TRANSPARENT);
        calendar.setCurrentDayBackgroundColor(Color.TRANSPARENT);
        calendar.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            // Day taps do nothing; only month changes load data.
            @Override
            public void onDayClick(Date dateClicked) {

            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // The request uses the first day of the scrolled-to month, and the Handler
                // compares each reply against this same formatted selectDay.
                selectDay = firstDayOfNewMonth;
                GetData(DateFormat.format("yyyy-MM-dd", selectDay).toString());
            }
        });
        // Set by CheckStudentActivity from the tapped row; its id goes with every request and its
        // name appears in the subtitle.
        user = (User) getIntent().getSerializableExtra("user");
        initDate();
    }

    /**
     * Starts from the current moment, so the first request carries today's date rather than the
     * first of the month.
     */
    private void initDate(){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(new Date().getTime());
        selectDay = c.getTime();
        GetData(DateFormat.format("yyyy-MM-dd",selectDay).toString());
    }

    /**
     * Runs on the UI thread, so the Handler created here delivers handleMessage on the main
     * thread. The worker encodes the outcome in msg.what: 1 carries the CheckList, 0 the server's
     * Integer error code, and -1 the thrown AppException.
     */
    private void GetData(final String date) {
        // Closing first leaves at most one loading dialog when months are scrolled quickly.
        closeLoading();
        ShowLoading();
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Every reply ends the loading state, including a stale one dropped just below.
                closeLoading();
                switch (msg.what) {
                    case 1:
                        // A reply for a month that is no longer shown is dropped.
                        if (!date.equals(DateFormat.format("yyyy-MM-dd", selectDay).toString())) break;
                        final CheckList s = (CheckList) msg.obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initValue(s);
                            }
                        });
                        break;
                    case 0:
                        ErrorTip.ErrorTips(ac, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(ac);
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    ObjResult<CheckList> result = ac.getCheck(user.getId(),date);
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

    private void initValue(CheckList list) {
        // The greeting is the logged-in user's name followed by fixed text; lastIndexOf("你")
        // equals the name length plus 2, so a 3-character name colours indices 0 to 5, the name
        // and the two characters after it.
        StringBuilder tb = new StringBuilder(ac.getLoginInfo().getUserName()).append("老师你好");
        SpannableString titlestring = new SpannableString(tb);
        titlestring.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_text_link_color)), 0, tb.lastIndexOf("你"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(titlestring);
        StringBuilder text = new StringBuilder();
        text.append(user.getUserName()).append("小朋友");
        SpannableString sub = new SpannableString(text);
        sub.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_text_link_color)), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Year and month of selectDay, so the subtitle names the month on screen.
        String date = DateFormat.format("yyyy年MM月", selectDay).toString();
        subTitle.setText(TextUtils.concat("这是", sub, date, "入园记录"));
        ArrayList<CalendarDayEvent> events = new ArrayList<>();
        // One marker per returned check, placed at its date's millisecond time and coloured from
        // that check's colour resource.
        for (Check check : list.getChecks()) {
            events.add(new CalendarDayEvent(check.getDate().getTime(), getResources().getColor(check.getBackgroundRes())));
        }
        // Clearing first keeps markers from a previously shown month off the calendar.
        calendar.removeAllEvents();
        calendar.addEvents(events);
    }
}
