/*
 * Shows the kindergarten's menu for one day, under a header with the teacher's avatar and a
 * greeting. initDate builds a DatePickerDialog set to today and loads today's menu. The calendar
 * menu item opens that dialog, and each picked date replaces selectDay and calls getCook again.
 * getCook fetches the Cook on a worker thread, and its Handler passes it to setUpSubTitle, which
 * sets the date text and weekday label from selectDay and gives the Cook to the adapter. selectDay
 * must be set before getCook runs, since the reply is shown with whatever day it holds by then.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.CookAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Cook;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Calendar;
import java.util.Date;

public class CookActivity extends BaseActivity {
    private ListView cookLv;
    private ImageView avatorImage;
    private TextView userTitle;
    private TextView label;
    private TextView userSubTitle;
    private User loginUser;
    private Date selectDay;
    private CookAdapter adapter;
    private DatePickerDialog calendarView;
    private DatePickerDialog.OnDateSetListener dateChange = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The java.util.Date year-month-day constructor counts years from 1900 and months from
            // 0. DatePicker already gives a 0-based month, so only the year needs the 1900 offset.
            selectDay = new Date(year - 1900, monthOfYear, dayOfMonth);
            getCook(DateFormat.format("yyyy-MM-dd", selectDay).toString());
        }
    };
    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cook);
        cookLv = (ListView) findViewById(R.id.cook_List);
        // The header is inflated without a parent and added before setAdapter, which older
        // ListView versions require.
        View header = View.inflate(this, R.layout.activity_cook_header, null);
        cookLv.addHeaderView(header);
        userTitle = (TextView) findViewById(R.id.summary_title);
        userSubTitle = (TextView) findViewById(R.id.summary_subtitle);
        avatorImage = (ImageView) findViewById(R.id.cook_user_avator);
        label = (TextView) findViewById(R.id.cook_label);
        // The logged-in user supplies the greeting name and the avatar URL.
        loginUser = ac.getLoginInfo();
        adapter = new CookAdapter(this);
        cookLv.setAdapter(adapter);

        // A failed load, or a completed load with an empty URI, falls back to the bundled lstx48
        // drawable.
        ImageLoader.getInstance().displayImage(loginUser.getUserLogo(), avatorImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ((ImageView) view).setImageResource(R.drawable.lstx48);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (TextUtils.isEmpty(imageUri)) {
                    ((ImageView) view).setImageResource(R.drawable.lstx48);
                }
            }
        });
        Grade grade = ac.getLoginGrade();
        classId = grade.getId();
        setupTitle();
        initDate();
    }

    private void setupTitle() {
        StringBuilder text = new StringBuilder(loginUser.getUserName()).append("老师您好:");
        SpannableString builder = new SpannableString(text.toString());
        // For a 3-character name the text is the name, then 老师, then 您好:, so index is 5: indices 0
        // to 5 take the link colour and 5 to the end take grey.
        int index = text.lastIndexOf("您");
        //将 您 之前设置成链接色
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_text_link_color)), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //将您以后设置成灰色
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), index, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        userTitle.setText(builder);
    }

    private void setUpSubTitle(Cook cook) {
        StringBuilder text = new StringBuilder("这是本园");
        String date = DateFormat.format("yyyy-MM-dd", selectDay).toString();
        // Today reads as 今日 instead of the yyyy-MM-dd string; any other day shows its date.
        if (DateUtils.isToday(selectDay.getTime())) {
            text.append("今日");
        } else {
            text.append(date);
        }
        text.append("的食谱");
        // The label puts the full weekday name of selectDay, formatted with EEEE, inside the fixed
        // bracketed text.
        label.setText(TextUtils.concat("今日食谱(", DateFormat.format("EEEE", selectDay).toString(), ")"));
        userSubTitle.setText(text.toString());
        // The adapter gets the Cook only after the texts have been updated from selectDay.
        adapter.setCook(cook);
    }

    /**
     * The dialog is created once here, opened at today's date, and later picks reuse the same
     * dialog.
     */
    private void initDate(){
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(new Date().getTime());
        // DatePickerDialog takes the 0-based Calendar.MONTH directly, matching what onDateSet
        // hands back.
        calendarView = new DatePickerDialog(this,dateChange,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
        selectDay = c.getTime();
        getCook(DateFormat.format("yyyy-MM-dd",selectDay).toString());
    }

    /**
     * Public, taking a yyyy-MM-dd string. It replaces any open loading dialog, then runs the
     * request on a worker thread; msg.what 1 carries the Cook, 0 the server's Integer error code,
     * and -1 the AppException.
     */
    public void getCook(final String date) {
        closeLoading();
        makeLoadingDialog().show();
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // Every outcome closes the loading dialog before it is handled.
                closeLoading();
                switch (msg.what) {
                    case 1:
                        final Cook s = (Cook) msg.obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setUpSubTitle(s);
                            }
                        });
                        break;
                    case 0:
                        ErrorTip.ErrorTips(CookActivity.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(CookActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    ObjResult<Cook> r = ac.getCook(date);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_calendar, menu);
        // The click listener goes on the item's action view, not the item, so the menu layout must
        // give this item an action view; without one getActionView returns null.
        menu.findItem(R.id.menu_calendar).getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.show();
            }
        });
        return true;
    }


}
