/*
 * Hosts the home screen: four fragments in a ViewPager kept in step with a footer RadioGroup. On
 * creation it registers for push, then downloads initial data on a worker thread. A main-thread
 * Handler replaces the local user and tag tables with that data and saves the grade and school.
 * Badge dots on the home and contact tabs are recomputed from stored push records on every resume
 * and whenever a REC_POINT_CIRCLE broadcast arrives while the screen is in front. The back key
 * needs two presses within two seconds to exit.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;

import com.norteza.homebridge.teacher.Constain;
import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ViewPagerAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.app.AppManager;
import com.norteza.homebridge.teacher.bean.InitData;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.db.dao.TagDao;
import com.norteza.homebridge.teacher.db.dao.UserDao;
import com.norteza.homebridge.teacher.fragment.DiscoverFragment;
import com.norteza.homebridge.teacher.fragment.FragmentCircle;
import com.norteza.homebridge.teacher.fragment.TabLinkerFragment;
import com.norteza.homebridge.teacher.utils.NotifyCounter;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.ArrayList;

public class Main extends BaseActivity {

	private static final String TAG = "Main";
    //视图控件
	private RadioGroup FootGroup;
	private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press always shows
	 * the toast.
	 */
	private long mExitTime;
	private BGABadgeRadioButton linkman_radio;
	private BGABadgeRadioButton home_radio;
	private BGABadgeRadioButton discover_radio;

	/**
	 * Registered in onResume and unregistered in onPause, so it only updates badges while this
	 * screen is in the foreground.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context,  Intent intent) {
			initPoint();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		initPush();

        //准备view
		pager = (ViewPager) findViewById(R.id.main_pager);
        ArrayList<Fragment> views = new ArrayList<>();
        views.add(new FragmentCircle());
        views.add(new TabLinkerFragment());
        views.add(new DiscoverFragment());
        views.add(new MeUI());

		pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),views,"") ;
		pager.setAdapter(pagerAdapter);
		// With four pages, a limit of 4 keeps every fragment alive while the user swipes.
		pager.setOffscreenPageLimit(4);
		initFooterBar();
		// Page changes check the footer button and footer checks move the page. Each side first
		// compares indexes, so neither handler triggers the other again.
		pager.setOnPageChangeListener(PagerChanger);

        InitData();
        UIHelper.GetHeadRank(ac);

        Intent it = getIntent();
        // A non-zero notify type in the intent clears that type's counter in NotifyCounter.
        if(it.getIntExtra("CREATE_ACTIVITY_FROM_NOTIFY",0)!=0){
            int type = it.getIntExtra("CREATE_ACTIVITY_FROM_NOTIFY",0);
            NotifyCounter.clearCount(type);
        }

		// These badge buttons are looked up at the end of onCreate, which still precedes the first
		// onResume that calls initPoint.
		linkman_radio = (BGABadgeRadioButton) findViewById(R.id.main_tab_contact);
		home_radio = (BGABadgeRadioButton) findViewById(R.id.main_tab_message);
		discover_radio = (BGABadgeRadioButton) findViewById(R.id.main_tab_discover);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered before the first count, so an update broadcast after this point is not
		// missed; onPause unregisters it.
		registerReceiver(receiver,new IntentFilter(Constain.REC_POINT_CIRCLE));
		initPoint();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void initPoint(){
		PushDao pushDao = ac.getHelper().getPushDao();
		// The home badge uses the sum of three stored-push counts; any total above zero shows a
		// dot, and zero hides it.
		long count = pushDao.countByType(73,252,251,222,226,225,75,229);
		count += pushDao.countByModuleType(65,252,73);
		count += pushDao.countByModuleTypeWithUserId(0,65,75,229);
		if(count > 0){
			home_radio.showCirclePointBadge();
		}else{
			home_radio.hiddenBadge();
		}
		// The contact tab badge depends only on msgAllCount.
		long linkerCount = pushDao.msgAllCount();
		if(linkerCount > 0){
			linkman_radio.showCirclePointBadge();
		}else{
			linkman_radio.hiddenBadge();
		}
	}

    private void InitData(){

		// Only what == 1 is handled; server errors and exceptions reach this Handler but change
		// nothing.
		@SuppressLint("HandlerLeak") final Handler handler = new Handler() {
			@Override
			public void handleMessage(@NonNull Message msg) {
				switch (msg.what) {
					case 1:
						InitData data = (InitData) msg.obj;
						UserDao userdao = ac.getHelper().getUserDao();
						// Tables are emptied before inserting, so they hold exactly the downloaded
						// data; parents and masters share the user table.
						userdao.DeleteAll();
						userdao.BatchInsert(data.getParentList());
						userdao.BatchInsert(data.getMasterList());
						TagDao tagdao = ac.getHelper().getTagDao();
						tagdao.DeleteAll();
						tagdao.BatchInsert(data.getCourseTagList());
						tagdao.BatchInsert(data.getEatTagList());
						tagdao.BatchInsert(data.getLessionTagList());
						tagdao.BatchInsert(data.getOutdoorTagList());
						tagdao.BatchInsert(data.getSleepTagList());
						ac.saveLoginGrade(data.getGradeInfo());
						ac.saveSchool(data.getSchoolInfo());
						// Sent only after the tables and saved grade and school are written, so
						// receivers see the new data.
						sendBroadcast(new Intent("InitDataComplete"));
						setTitle(data.getSchoolInfo().getName());
						break;
					default:
						break;
				}
			}
		};
        new Thread(){
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    ObjResult<InitData> result = ac.GetInitData();
                    if(result.OK()){
                        msg.what = 1;
                        msg.obj = result.getConObj();
                    }else{
                        msg.what = 0;
                        msg.obj = result.getErrcode();
                    }
                }catch (AppException e){
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
	//改变导航栏样式
    private ViewPager.OnPageChangeListener PagerChanger = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			// Example: swiping to page 2 while button 0 is checked checks child 2. That fires
			// onCheckedChanged, which finds the pager already on 2 and stops.
			if(FootGroup.indexOfChild(FootGroup.findViewById(FootGroup.getCheckedRadioButtonId()))!=arg0)
				FootGroup.check(FootGroup.getChildAt(arg0).getId());
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	//添加页脚
	private void initFooterBar() {
		FootGroup = (RadioGroup) findViewById(R.id.main_footBar);
        FootGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(pager.getCurrentItem()!=group.indexOfChild(group.findViewById(checkedId)))
                    pager.setCurrentItem(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
	}

	@Override
	public boolean onKeyDown( int keyCode,  KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){//按下的是回退键   
			 // A press more than 2000 ms after the previous one only shows the toast and restarts
			 // the timer. A second press within 2000 ms calls AppExit.
			 if ( (System.currentTimeMillis() - mExitTime) > 2000)  {
				 Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				 mExitTime = System.currentTimeMillis();
			 } else {
				AppManager.getAppManager().AppExit( this);
			 }
			 // The back key is consumed in both branches, so the default back handling never runs.
			 result=true;
		}else{
			  result=super.onKeyDown(keyCode,event);
		}

		return result;
	}

	private void initPush() {
		final Context context = getApplicationContext();
		// The push library registers with the login uid as a string account.
		XGPushManager.registerPush(context, ac.getLoginUid()+"", new XGIOperateCallback() {
			@Override
			public void onSuccess(Object o, int i) {
				Log.v("TPush", "Token is " + o);
				XGPushManager.setTag(getApplicationContext(), "teacher");
				User user = ac.getLoginInfo();
				// The new push token is sent to UpdateToken only when it differs from the token
				// stored on the login user.
				if(!user.getToken().equals(o.toString())){
					UIHelper.UpdateToken(Main.this, o.toString(), 0);
				}
				XGPushManager.startPushService(getApplicationContext());
			}

            @Override
            public void onFail( Object o,  int i,  String s) {
                UIHelper.ToastMessage(Main.this, s);
                Log.v("TPush", "TPush Registe Fail,Error Message:" + s);
            }
        });
        // The push service is started directly here as well as from the success callback.
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);
    }
}
