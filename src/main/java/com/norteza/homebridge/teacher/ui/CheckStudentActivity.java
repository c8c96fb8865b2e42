/*
 * Lists the logged-in class's students split into checked-in and not-checked-in lists, with a
 * title line giving expected and actual counts. onCreate shows zero counts, then getStudent
 * fetches a CheckUserList on a worker thread and passes it through a Handler to initValue, which
 * refills the counts and both lists. The two tab titles toggle which list is visible. Tapping a
 * student in either list opens CheckActivity with that User under the "user" extra.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.SimpleIconListAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.CheckUserList;
import com.norteza.homebridge.teacher.bean.Grade;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;

public class CheckStudentActivity extends BaseActivity{
    private TextView title;
    private ListView unCheck_lv;
    private ListView check_lv;
    private SimpleIconListAdapter checkAdapter;
    private SimpleIconListAdapter unCheckAdapter;
    private TextView uncheck_title;
    private TextView check_title;
    /**
     * Shared by both lists. The adapters must hold User items, because the clicked row's item is
     * cast to User and passed on as the extra that CheckActivity reads back.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            User user = (User) parent.getAdapter().getItem(position);
            Intent intent = new Intent(CheckStudentActivity.this,
                    CheckActivity.class);
            intent.putExtra("user", user);
            startActivity(intent);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_student);
        title = (TextView) findViewById(R.id.check_student_title);
        unCheck_lv = (ListView) findViewById(R.id.check_student_uncheck_lv);
        check_lv = (ListView) findViewById(R.id.check_student_check_lv);

        uncheck_title = (TextView) findViewById(R.id.check_student_uncheck_title);
        check_title = (TextView) findViewById(R.id.check_student_check_title);
        // Tapping a tab title shows its own list and hides the other, so only one list is visible
        // at a time.
        check_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unCheck_lv.setVisibility(View.GONE);
                check_lv.setVisibility(View.VISIBLE);
            }
        });
        uncheck_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                check_lv.setVisibility(View.GONE);
                unCheck_lv.setVisibility(View.VISIBLE);
            }
        });
        // Draws the title with zero counts before the reply arrives, so the text is never blank.
        setUpTitle(0, 0);
        getStudent();
    }

    /**
     * The class name and each number get their own MainBaseColor span, then TextUtils.concat joins
     * them with the fixed text and keeps the spans.
     */
    private void setUpTitle(int members, int checks) {
        Grade grade = ac.getLoginGrade();
        SpannableString gradeStr = new SpannableString(grade.getName());
        gradeStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.MainBaseColor)), 0, gradeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString mem = new SpannableString(members + "");
        mem.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.MainBaseColor)), 0, mem.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString chec = new SpannableString(checks + "");
        chec.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.MainBaseColor)), 0, chec.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(TextUtils.concat(gradeStr, "应到", mem, "人,实到", chec, "人"));

        // The not-checked-in count is derived rather than received: 30 members with 27 checks
        // shows 3.
        SpannableString unch = new SpannableString(String.valueOf(members - checks));
        unch.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.MainBaseColor)), 0, unch.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        uncheck_title.setText(TextUtils.concat("未入园(", unch, ")"));
        // The same chec span feeds both the summary title and this tab label, so both show the
        // same checked-in count.
        check_title.setText(TextUtils.concat("已入园(", chec, ")"));
    }

    /**
     * Builds new adapters on every call, so a later reply fully replaces both lists rather than
     * merging into them.
     */
    private void initValue(CheckUserList list) {
        setUpTitle(list.getMembers(), list.getChecks());
        checkAdapter = new SimpleIconListAdapter(this, list.getCheckList());
        unCheckAdapter = new SimpleIconListAdapter(this, list.getUnCheckList());
        check_lv.setAdapter(checkAdapter);
        unCheck_lv.setAdapter(unCheckAdapter);
        // Both lists share one listener, attached again along with each new adapter.
        check_lv.setOnItemClickListener(itemClickListener);
        unCheck_lv.setOnItemClickListener(itemClickListener);

    }

    /**
     * Requests the whole class's check-in state on a worker thread. msg.what is 1 with the
     * CheckUserList, 0 with the server's Integer error code, or -1 with the AppException, and the
     * Handler built here on the UI thread acts on it.
     */
    private void getStudent() {
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        final CheckUserList s = (CheckUserList) msg.obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initValue(s);
                            }
                        });
                        break;
                    case 0:
                        // ErrorTip turns the error code into a message for the user; the lists
                        // keep whatever they showed before.
                        ErrorTip.ErrorTips(CheckStudentActivity.this, (Integer) msg.obj);
                        break;
                    // The AppException shows its own toast.
                    case -1:
                        ((AppException) msg.obj)
                                .makeToast(CheckStudentActivity.this);
                        break;
                    default:
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                // obtainMessage binds the message to this handler, so sendMessage delivers it to
                // the handleMessage above.
                Message msg = handler.obtainMessage();
                try {
                    ObjResult<CheckUserList> result = ac
                            .getCheckStudent();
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
}
