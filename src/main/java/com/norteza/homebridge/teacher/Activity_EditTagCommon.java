/*
 * Edits one tag whose kind arrives as the "type" extra: lessons are picked from a checkable list
 * of locally stored tags, and homework is free text. onCreate reveals the matching view, and the
 * OK action view routes through SubmitClick to the matching validator. Submit then posts through
 * PostTag on a worker thread and hands the outcome to a UI-thread Handler, which closes the screen
 * with RESULT_OK on success.
 */
package com.norteza.homebridge.teacher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norteza.homebridge.teacher.adapter.LessSelectAdpater;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.Tag;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.GoldCoinUtils;

import java.util.List;

public class Activity_EditTagCommon extends BaseActivity
{

	/**
	 * Current value from the "content" extra; it preselects entries in the lesson adapter or
	 * prefills the homework text.
	 */
	private String content;
	
	private View lessionView;
	private View homeworkView;
	
	private ListView LessionListView;
	
	private EditText HomeEdit;
	
	private LessSelectAdpater adapter;
	
	private List<Tag> lessions;
	
	/**
	 * Both onCreate and SubmitClick call equals on this, so the "type" extra is required.
	 */
	private EditType type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendtagcommon);
		
		type=(EditType) getIntent().getSerializableExtra("type");
		content=getIntent().getStringExtra("content");
		
		// The homework views are looked up for both types, but the lesson list and adapter are
		// only set up in initLession, so adapter is non-null only on the lesson path.
		homeworkView=findViewById(R.id.tag_homework_view);
		HomeEdit=(EditText) findViewById(R.id.TagHomeWorkEdit);
		
		if(type.equals(EditType.LESSION))
			initLession();
		else
			inithomeWork();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.menu_ok, menu);
		// The OK item uses an action view, so its clicks go to this listener rather than
		// onOptionsItemSelected.
		menu.findItem(R.id.menu_ok).getActionView().setOnClickListener(SubmitClick);
		return true;
	}
	
	private void lessionSubmit()
	{
		// The lessons and homework tag paths are the type codes handed to PostTag; lessons send
		// only the checked list, homework only the text.
		Submit(Constain.$LABLE_LESSONS_PATH,null,adapter.getCheckedList());
	}
	
	private void HomeworkSubmit()
	{
		// Text of 501 characters triggers the length toast, empty text triggers the missing-text
		// toast, and 1 to 500 characters is submitted.
		if(HomeEdit.getText().toString().length()>500)
			toast("文字长度超过500");
		else if(HomeEdit.getText().toString().length()<=0)
			toast("家庭练习未填写");
		else			
			Submit(Constain.$LABEL_HOMEWORK_PATH,HomeEdit.getText().toString(),null);
	}
	
	/**
	 * 提交操作
	 * @param type 标签类型
	 * @param tag  文本
	 * @param contents 选择项集合
	 */
	private void Submit(final int type,final String tag,final List<String> contents)
	{
		// The loading dialog is shown before the thread starts and is closed first in
		// handleMessage, whatever the outcome.
		makeLoadingDialog().show();
		// Submit runs from a click on the UI thread, so this Handler delivers there; what is -1
		// for an AppException, 0 for a server error code and 1 for success.
		final Handler submitHandler =new Handler()
		{
			public void handleMessage(Message msg) 
			{
				closeLoading();
				switch (msg.what) 
				{
				case -1:
					final AppException e=(AppException) msg.obj;
					e.makeToast(Activity_EditTagCommon.this);
					break;
				case 0:
					ErrorTip.ErrorTips(Activity_EditTagCommon.this,(Integer) msg.obj);
					break;
				case 1:
					// On success the caller gets RESULT_OK so it can refresh, and the screen
					// closes.
					GoldCoinUtils.showCoinToast(ac,GoldCoinUtils.CoinType.LIFE);
					setResult(RESULT_OK);
					finish();
					break;
				default:
					break;
				}
			}
		};
		
		new Thread()
		{
			public void run()
			{
				Message msg=new Message();
				try 
				{
					// Exactly one of tag and contents is non-null, depending on which submit path
					// called this.
					Result r=ac.PostTag(type, tag, contents,null);
					if(r.OK())
					{
						msg.what=1;
						msg.obj=r.getContent();
					}
					else
					{
						msg.what=0;
						msg.obj=r.getErrcode();
					}
				} 
				catch (AppException e) 
				{
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}
				submitHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private View.OnClickListener SubmitClick=new View.OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			if(type.equals(EditType.LESSION))
				lessionSubmit();
			else
				HomeworkSubmit();
		}
	};
	
	/**
	 * 初始化标签
	 */
	private void initLession()
	{
		setTitle("修改课程");
		lessionView=findViewById(R.id.tag_lession_view);
		lessionView.setVisibility(View.VISIBLE);
		LessionListView=(ListView) findViewById(R.id.lessionLv);
		// Tags stored locally with type 3 are the choices; content is passed so the adapter can
		// mark the current selection.
		lessions=ac.getHelper().getTagDao().QueryForType(3);
		adapter=new LessSelectAdpater(this, lessions,content);
		LessionListView.setAdapter(adapter);
	}
	
	private void inithomeWork()
	{
		setTitle("修改家庭练习");
		homeworkView.setVisibility(View.VISIBLE);
		// The homework text is prefilled only when a current value was passed in.
		if(content!=null)
			HomeEdit.setText(content);
	}
	
	public static enum EditType
	{
		HOMEWORK,
		LESSION
	}
}
