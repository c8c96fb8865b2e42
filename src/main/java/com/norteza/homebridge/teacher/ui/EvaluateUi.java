/*
 * Shows one student's evaluations on three swipeable pages (flower, monthly and term), kept in
 * step with a three-button radio group. The student comes from the "user" intent extra. Its id is
 * passed to all three page fragments and used to fetch the flower total on a worker thread. Red
 * dots on the monthly and term tabs reflect counts of stored push records for the student,
 * recomputed on each resume and whenever a REC_POINT_CIRCLE broadcast arrives. The add menu item
 * opens the add-evaluation screen and tells it whether the monthly tab is selected.
 */
package com.norteza.homebridge.teacher.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.CommonPagerAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.RedFlower;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.fragment.FrgFlowerEvaluaUI;
import com.norteza.homebridge.teacher.fragment.FrgMonthEvaluaUI;
import com.norteza.homebridge.teacher.fragment.FrgTermEvaluaUI;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 老师评价界面
 */
public class EvaluateUi extends BaseActivity {

    private ViewPager viewPager;// 左右滑动
    private RadioGroup radioGroup;// 评价类型切换
    private TextView studentName;// 显示学生姓名
    /**
     * Must be present in the intent: onCreate reads its id at once, and onStart and initRedPonit
     * use it later.
     */
    private User user = null;
    /**
     * Shows the sum of the two counts from the RedFlower result.
     */
    private TextView folwer_number; //荣誉总计数量

    private ImageView user_logo;

    /**
     * Copied from user, so the background fetch and the fragment arguments use a plain int.
     */
    private int studentId;
    private TextView class_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assess_list);
        viewPager = (ViewPager) findViewById(R.id.assess_viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.assess_radioGroup);
        user_logo = (ImageView) findViewById(R.id.user_logo);
        class_id = (TextView) findViewById(R.id.class_id);
        flower_redponit = (ImageView) findViewById(R.id.flower_redponit);
        month_redponit = (ImageView) findViewById(R.id.month_redponit);
        year_redponit = (ImageView) findViewById(R.id.year_redponit);
        folwer_number = (TextView) findViewById(R.id.folwer_number);
        // A missing "user" extra would throw on the next line, so callers must pass one.
        user = (User) getIntent().getSerializableExtra("user");
        studentId = user.getId();
        // Starts the fetch before the remaining views are set up; its result only touches
        // folwer_number, which is already found.
        initFlowerNumber();
        // The label uses the grade of the logged-in account.
        class_id.setText("班级 ：" + ac.getLoginGrade().getName());
        studentName = (TextView) findViewById(R.id.month_assess_month_txt);
        studentName.setText(user.getUserName());
        initViewpager();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab buttons map to pages 0, 1 and 2. The page only moves when it differs, so a
                // tab checked from onPageSelected does not set the page again.
                int currentSel = viewPager.getCurrentItem();
                int sel = 0;
                //左右滑动
                switch (checkedId) {
                    case R.id.assess_flower_radio:
                        sel = 0;
                        break;
                    case R.id.assess_month_radio:
                        sel = 1;
                        break;
                    case R.id.assess_term_radio:
                        sel = 2;
                        break;
                }
                if (currentSel != sel) {
                    viewPager.setCurrentItem(sel);
                }
            }
        });
        //默认选择第一个
        radioGroup.check(R.id.assess_flower_radio);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_add:
                // The flag is true only on the monthly tab; the flower and term tabs both pass
                // false.
                UIHelper.showAddEvaluate(EvaluateUi.this, radioGroup.getCheckedRadioButtonId() == R.id.assess_month_radio, user);
                break;
        }
        return true;
    }

    /**
     * 初始化viewpager
     */
    private void initViewpager() {
        //将学生id传递到Fragment
        Bundle bundle = new Bundle();
        // All three fragments share this one Bundle, which holds the student id under "id".
        bundle.putInt("id", studentId);
        //红花评价Fragment
        FrgFlowerEvaluaUI flower = new FrgFlowerEvaluaUI();
        flower.setArguments(bundle);
        //月评价Fragment
        FrgMonthEvaluaUI monthEvaluaUI = new FrgMonthEvaluaUI();
        monthEvaluaUI.setArguments(bundle);
        //学期评价Fragment
        FrgTermEvaluaUI termEvaluaUI = new FrgTermEvaluaUI();
        termEvaluaUI.setArguments(bundle);
        // List order fixes the page indexes that both listeners rely on: 0 flower, 1 month, 2
        // term.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(flower);
        fragments.add(monthEvaluaUI);
        fragments.add(termEvaluaUI);
        PagerAdapter adapter = new CommonPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Swiping checks the matching radio button. The radio listener then finds that
                // page already current and leaves it there.
                viewPager.setCurrentItem(arg0);
                switch (arg0) {
                    case 0:
                        radioGroup.check(R.id.assess_flower_radio);
                        break;
                    case 1:
                        radioGroup.check(R.id.assess_month_radio);
                        break;
                    case 2:
                        radioGroup.check(R.id.assess_term_radio);
                        break;

                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Falls back to the default avatar when loading fails or the image URI is empty.
        ImageLoader.getInstance().displayImage(user.getUserLogo(), user_logo, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                user_logo.setImageResource(R.drawable.jztx48);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                // A completion with an empty URI is also treated as having no logo.
                if (TextUtils.isEmpty(imageUri)) {
                    user_logo.setImageResource(R.drawable.jztx48);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers for red-dot broadcasts and refreshes the dots at once, so changes made while
        // the screen was not shown appear immediately.
        registerReceiver(receiver, new IntentFilter(Constain.REC_POINT_CIRCLE));
        initRedPonit();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration made in onResume.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Any REC_POINT_CIRCLE broadcast recounts the dots; the intent's contents are not read.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            initRedPonit();
        }
    };
    private ImageView flower_redponit, month_redponit, year_redponit;

    /**
     * A tab shows its dot when the two counts for its path add up to more than zero: 0 + 2 shows
     * it, 0 + 0 hides it.
     */
    private void initRedPonit() {
        PushDao pushDao = ac.getHelper().getPushDao();
        // Adds the matches by module type 65 to the matches by type alone, both for the monthly
        // path.
        long month = pushDao.countByModuleTypeWithUserId(user.getId(), 65, Constain.$YUEPINGJIA_PATH) + pushDao
                .countByTypeWithUserId(user.getId(), Constain.$YUEPINGJIA_PATH);
        if (month > 0) {
            month_redponit.setVisibility(View.VISIBLE);
        } else {
            month_redponit.setVisibility(View.GONE);
        }
        // The same pair of counts for the term path drives year_redponit.
        long term = pushDao.countByModuleTypeWithUserId(user.getId(), 65, Constain.$NIANPINGJIA_PATH) + pushDao
                .countByTypeWithUserId(user.getId(), Constain.$NIANPINGJIA_PATH);
        if (term > 0) {
            year_redponit.setVisibility(View.VISIBLE);
        } else {
            year_redponit.setVisibility(View.GONE);
        }
    }
    private void initFlowerNumber(){
        // Created on the UI thread in onCreate, so handleMessage updates views there. A what of -1
        // carries an AppException, 0 a server error code and 1 the RedFlower.
        final Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case -1:
                        ((AppException) msg.obj).makeToast(EvaluateUi.this);
                        break;
                    case 0:
                        ErrorTip.ErrorTips(EvaluateUi.this, (Integer) msg.obj);
                        break;
                    case 1:
                        RedFlower redFlower = (RedFlower) msg.obj;
                        // The parentheses add the two numbers before the string concatenation, so
                        // 3 and 2 show "5", not "32".
                        folwer_number.setText("" + (redFlower.getGf() + redFlower.getRf()));
                        break;
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // Runs on a worker thread; the result reaches the view only through the
                    // handler.
                    ObjResult<RedFlower> result = ac.GetFlowerCount(studentId);
                    if (result.OK()) {
                        msg.what = 1;
                        msg.obj = result.getConObj();
                    } else {
                        msg.what = 0;
                        msg.obj = result.getErrcode();
                    }
                    // Sent inside the try so a result sends exactly one message; the catch path
                    // sends its own.
                    handler.sendMessage(msg);
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }
}
