/*
 * Shows the logged-in school's details along with its master's name and phone, and dials either
 * number from its button. Two hidden actions are built on HideClick. Each tap on the school code
 * or the master name starts a thread that raises a shared static counter and lowers it again after
 * three seconds. When the counter, read right after a tap, equals ALIVE_TIME, a tap on the code
 * deletes every push record and a tap on the master name turns on request output logging.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.School;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.utils.StringUtils;

/**
 * 学校信息和手机信息
 */
public class SchoolInfo extends BaseActivity implements View.OnClickListener{
	private TextView schoolName,phone,mastername,masterphone,address,code;
	private View phoneBtn,masterBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_school_info);
		schoolName = (TextView) this.findViewById(R.id.school_schoolname);
		phone = (TextView) this.findViewById(R.id.school_schoolphone);
		address = (TextView) this.findViewById(R.id.school_schooladdress);
		code = (TextView) this.findViewById(R.id.school_schoolcode);
		mastername = (TextView) this.findViewById(R.id.school_mastername);
		masterphone = (TextView) this.findViewById(R.id.school_masterphone);
		phoneBtn = this.findViewById(R.id.school_schoolphone_btn);
		masterBtn = this.findViewById(R.id.school_masterphone_btn);
		
		final School shc=ac.getLoginSchool();
		// The master is looked up in the local user table by the school's master id.
		User user=ac.getHelper().getUserDao().QueryForId(shc.getMasterId());
		
		schoolName.setText(shc.getName());
		phone.setText(shc.getTel());
		address.setText(shc.getAddress());
		code.setText(shc.getCode()+"");
		mastername.setText(user.getUserName());
		masterphone.setText(user.getPhone());
		
		// Each button carries the number to dial in its tag, which onClick reads: the number shown.
		phoneBtn.setTag(shc.getTel());
		masterBtn.setTag(user.getPhone());
		
		phoneBtn.setOnClickListener(this);
		masterBtn.setOnClickListener(this);

		code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HideClick().start();
				if (HideClick.sIsAlive == HideClick.ALIVE_TIME) {
					PushDao pushDao = ac.getHelper().getPushDao();
					pushDao.deleteForAll();
					Toast.makeText(SchoolInfo.this, "缓存清空", Toast.LENGTH_LONG).show();
				}
			}
		});
		mastername.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new HideClick().start();
				if (HideClick.sIsAlive == HideClick.ALIVE_TIME) {
					StringUtils.outputRequestInfo = true;
					Toast.makeText(SchoolInfo.this, "开启请求接口输出！", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		UIHelper.CallTel(this, v.getTag().toString());
		
	}
	/**
	 * 统计 3 秒内的点击次数，用于隐藏功能
	 */
	static class HideClick extends Thread {
		private static final int ALIVE_TIME = 5;
		/**
		 * The counter is static, so taps on both views share one count, and volatile makes each
		 * update visible to the check on the UI thread.
		 */
		public static volatile int sIsAlive = 0;

		@Override
		public void run() {
			++sIsAlive;
			try {
				// This is the three-second window; an interrupt ends it early, but the count is
				// still lowered.
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The guard keeps the count from going below zero.
			if (sIsAlive > 0) --sIsAlive;
			super.run();
		}
	}
}
