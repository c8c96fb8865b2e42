/*
 * Loads parent users from the local user DAO and attaches a push count to each. They are shown in
 * a list whose rows open the evaluation detail for that user. processList recomputes the counts on
 * the same User objects: once in onCreate, and again whenever a REC_POINT_CIRCLE broadcast reaches
 * the registered receiver.
 */
package com.norteza.homebridge.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norteza.homebridge.teacher.adapter.SimpleIconListAdapter;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all users of type PARENT, each with a count from PushDao stored through setIsout.
 */
public class StudentManageActivity extends BaseActivity {
	private SimpleIconListAdapter adapter;
	private List<User> dataList =new ArrayList<User>();
	private ListView studentListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assess_student_list);
		studentListView = (ListView) findViewById(R.id.assess_students_list);
		studentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter item at the tapped position goes straight to the detail screen.
				UIHelper.showEvaluateDetail(StudentManageActivity.this,adapter.getItem(position));
			}

		});
		dataList.clear();
	    dataList.addAll(ac.getHelper().getUserDao().QueryForType(User.UserType.PARENT));
	    // Counts are filled in before the adapter exists, so the list shows them from its first
	    // drawing.
	    processList();
		adapter=new SimpleIconListAdapter(this, dataList);
		studentListView.setAdapter(adapter);
		studentListView.setSelection(0);
	}
	
	
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private BroadcastReceiver receiver= new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			processList();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Broadcast updates can arrive only after the first resume, because the receiver is
		// registered here.
		registerReceiver(receiver,new IntentFilter(Constain.REC_POINT_CIRCLE));
	}
	
	private void processList(){
		PushDao pushDao = ac.getHelper().getPushDao();          
		for(User user:dataList)
		{
			// Two counts are summed for the user under the monthly and yearly evaluation paths:
			// one limited to module type 65, the other by type alone.
			long num=pushDao.countByModuleTypeWithUserId(user.getId(), 65,Constain.$YUEPINGJIA_PATH,Constain.$NIANPINGJIA_PATH);       
			num+=pushDao.countByTypeWithUserId(user.getId(),Constain.$YUEPINGJIA_PATH,Constain.$NIANPINGJIA_PATH); 
			// Changes the objects the adapter already holds, so a notify is enough to refresh the
			// rows.
			user.setIsout(num);
		}
		// adapter is still null on the first call, made from onCreate.
		if (adapter != null)
		adapter.notifyDataSetChanged(); //刷新adapter之后列表也会自动刷新
	}
}
