/*
 * A weekly course timetable in which the teacher can rename entries. A left list holds the seven
 * weekday names; picking one tells CourseAdapter the weekday (1 for Monday to 7 for Sunday) and
 * expands every group of the expandable course list. getWeek loads the CourseList on a worker
 * thread, hands it to the adapter, and then selects today's weekday by simulating a click. Tapping
 * a course opens EditDialog, and confirming sends the edited Course through editNetWork, whose
 * reply id is written back to the course before the adapter is updated.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.CourseAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Course;
import com.norteza.homebridge.teacher.bean.CourseList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.ErrorTip;

import java.util.Calendar;
import java.util.Locale;

public class CourseActivity extends BaseActivity {
    private ListView weekLv;
    private ExpandableListView courseLv;
    private CourseAdapter courseAdapter;
    /**
     * Order matters: index plus 1 is the weekday number sent to the adapter, and the today
     * calculation in getWeek indexes into this same Monday-first order.
     */
    private final String[] weekNames = new String[] {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course);
        weekLv = (ListView) findViewById(R.id.course_week_list);
        weekLv.setAdapter(new ArrayAdapter<String>(this, R.layout.week_item,R.id.week_item_label,weekNames));
        courseLv = (ExpandableListView) findViewById(R.id.course_course_list);
        courseAdapter = new CourseAdapter(this);
        courseLv.setAdapter(courseAdapter);
        // Consuming group clicks stops groups from collapsing, so the expand-all after each
        // weekday pick stays in effect.
        courseLv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        courseLv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                EditDialog(groupPosition,childPosition);
                return true;
            }
        });
        weekLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts list position to weekday number: position 0 gives 1 for Monday, and 6
                // gives 7 for Sunday.
                final int po = position + 1;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        courseAdapter.setWeek(po);
                        // Groups are counted after setWeek, so the loop uses the count for the
                        // chosen weekday.
                        for(int i = 0;i<courseAdapter.getGroupCount();i++){
                            courseLv.expandGroup(i);
                        }
                    }
                });
            }
        });
        getWeek();
    }

    /**
     * Works on the Course object taken from the adapter itself: its name is changed on that object
     * before the request is sent.
     */
    private void EditDialog(int groupPosition,int childPosition) {
        final Course course = courseAdapter.getChild(groupPosition,childPosition);
        View view = LayoutInflater.from(this).inflate(R.layout.course_dialog,null);
        final EditText editText = (EditText) view.findViewById(R.id.course_dialog_edit);
        editText.setText(course.getName());
        // The button labelled 确定 applies the edit; the 取消 button has no listener and only closes
        // the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                course.setName(editText.getText().toString());
                editNetWork(course);
            }
        }).setPositiveButton("取消",null).create();
        dialog.show();
    }

    /**
     * Sends the edited course on a worker thread. On success the result content is the course id,
     * which must parse as a decimal integer, because Integer.valueOf runs on its string form.
     * Codes 0 and -1 report the server error code or the AppException, as in the other requests.
     */
    private void editNetWork(final Course course){
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        final Integer id = Integer.valueOf(msg.obj.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The returned id is set before setCourse, so the adapter receives
                                // the course with its server id.
                                course.setId(id);
                                courseAdapter.setCourse(course);
                            }
                        });
                        break;
                    case 0:
                        ErrorTip.ErrorTips(CourseActivity.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(CourseActivity.this);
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
                    Result result = ac.editCourse(course);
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
     * Loads the full course list once at start. Success fills the adapter and then selects today's
     * weekday; error codes go to ErrorTip and exceptions to a toast.
     */
    private void getWeek(){
        @SuppressLint("HandlerLeak")
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        final CourseList s = (CourseList) msg.obj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                courseAdapter.setCourseList(s);
                                Calendar c = Calendar.getInstance(Locale.CHINA);
                                // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday
                                // whatever the locale. Subtracting 2 gives 0 for Monday and 5 for
                                // Saturday, while Sunday's -1 is mapped to 6, the last entry.
                                int wek = c.get(Calendar.DAY_OF_WEEK) - 2;
                                if(wek <0){
                                    wek = 6;
                                }
                                // performItemClick runs the weekday listener above, so the
                                // adapter's week and the group expansion are set just as a user
                                // tap would set them.
                                weekLv.performItemClick(weekLv,wek,0);
                            }
                        });
                        break;
                    case 0:
                        ErrorTip.ErrorTips(CourseActivity.this, (Integer) msg.obj);
                        break;
                    case -1:
                        ((AppException) msg.obj).makeToast(CourseActivity.this);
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
                    ObjResult<CourseList> result = ac.getCourse();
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
