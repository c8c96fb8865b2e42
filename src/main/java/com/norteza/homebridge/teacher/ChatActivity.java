/*
 * Runs a one-to-one chat with the User passed as the "user" extra. Creation clears that user's
 * stored pushes and sends the notice broadcast, then loads the history 500 ms later through the
 * swipe-refresh control. Loading and sending each call the server on a worker thread and hand the
 * result to a Handler on the UI thread, which is the only place mDataArrays, the adapter's backing
 * list, is changed. A failed send opens a retry dialog, and the receiver, active only between
 * onResume and onPause, keeps clearing pushes that arrive during the chat.
 */
package com.norteza.homebridge.teacher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.norteza.homebridge.teacher.adapter.ChatMsgViewAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Entity;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.ReciverMsg;
import com.norteza.homebridge.teacher.bean.ReciverMsgList;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Backs ChatMsgViewAdapter directly, so every change here is followed by notifyDataSetChanged
	 * on the UI thread.
	 */
	private List<ReciverMsg> mDataArrays = new ArrayList<ReciverMsg>();
	
	private EditText mEditTextContent;
	private ListView mListView;
	private Button mBtnSend; 
	
	private ChatMsgViewAdapter mAdapter;
	
	/**
	 * Retry re-runs send, which rereads the edit text; cancel finishes the screen only when
	 * isReturn is set.
	 */
	private PostFailDialog postFailDialog;
	
	private SwipeRefreshLayout swipeRefreshLayout;

	private int toUserId;
	private int currentId;
	
	/**
	 * When true, a successful send closes the screen instead of appending the message, and
	 * cancelling a retry closes it too.
	 */
	private boolean isReturn=false;
	private int resid=0;
	
	private User chatUser=null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chat);
		
		final Intent intent=getIntent();
		final Bundle bundle=intent.getExtras();
		
		// getExtras must carry a "user" entry; chatUser is dereferenced right after.
		chatUser=(User) bundle.getSerializable("user");
		isReturn=bundle.getBoolean("isReturn", false);
		
		toUserId=chatUser.getId();
		resid=chatUser.getUserImgRes();
		
		setTitle(chatUser.getUserName());
		currentId=this.ac.getLoginUid();
		postFailDialog=new PostFailDialog(this, new PostFailDialog.PostFailListener() {
			
			@Override
			public void onButtonClick(boolean isCancel) 
			{
				if(!isCancel)
					send();
				else
				{
					if(isReturn)
						finish();
				}
					
					
			}
		});
		
		
		initView();
		clearMsg();
	}
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Registering here and unregistering in onPause keeps the two calls paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		registerReceiver(receiver, new IntentFilter(Constain.REC_POINT_CIRCLE));
	}



	@Override
	protected void onPause() 
	{
		unregisterReceiver(receiver);
		
		super.onPause();
	}



	private void clearMsg()//清除指定的消息
	{
		// Removes the stored pushes for this user, then sends the notice broadcast through
		// BroadHelp.
		ac.getHelper().getPushDao().clearMsg(chatUser.getId());
		BroadHelp.SendNoticeBroadCast(this);
	}
	
	private void initView() 
	{
		//初始化控件
		swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.chat_refreshLayout);
		mListView = (ListView) findViewById(R.id.chat_listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, resid);
		mListView.setAdapter(mAdapter);
		//设置下拉刷新的监听
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() 
		{
			@Override
			public void onRefresh() 
			{
				getMsgList();
			}
		});
		//主动下拉刷新
		swipeRefreshLayout.postDelayed(new Runnable(){

			@Override
			public void run() {
				getMsgList();
			}
			
		}, 500);
	}
	
	/**
	 * 获取消息列表
	 */
	public void getMsgList()
	{
		// The indicator is switched on before the request and switched off first in handleMessage
		// for every outcome.
		swipeRefreshLayout.setRefreshing(true);
		final Handler handler=new Handler()
		{
			public void handleMessage(Message msg) 
			{
				swipeRefreshLayout.setRefreshing(false);
				switch (msg.what) 
				{
				case -1:
					AppException e=(AppException) msg.obj;
					e.makeToast(ChatActivity.this);
					break;
				case 0:
					ErrorTip.ErrorTips(ChatActivity.this, (Integer) msg.obj);
					break;
				case 1:
					// The list is replaced, not merged, and the server list is reversed in place
					// before display; for example, [m3, m2, m1] is shown as m1, m2, m3.
					mDataArrays.clear();
					final ReciverMsgList list=(ReciverMsgList) msg.obj;
					final List<ReciverMsg> msgList=list.getMsglist();
					Collections.reverse(msgList);
					mDataArrays.addAll(msgList);
					mAdapter.notifyDataSetChanged();
					break;

				}
			}
		};
		new Thread()
		{
			public void run() 
			{
				final Message msg=new Message();
				try 
				{
					final ObjResult<ReciverMsgList> result=ac.GetChatMsgList(toUserId);
					if(result.OK())
					{
						msg.what=1;
						msg.obj=result.getConObj();
					}
					else
					{
						msg.obj=result.getErrcode();
						msg.what=0;
					}
				} 
				catch (AppException e) 
				{
					msg.what=-1;
					msg.obj=e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btn_send:
		    send();
			break;
		default:
			break;
		}
	}
	
	private void send()
	{
		String contString = mEditTextContent.getText().toString();
		// Empty input sends nothing, but whitespace-only input such as " " has length 1 and is
		// sent.
		if (contString.length() > 0)
		{
			final ReciverMsg entity = new ReciverMsg();
			entity.setIsChatMsg(false);
			entity.setContent(contString);
			
			SendAction(entity);
			
		}
	}
	
	/**
	 * 发送消息
	 * @param reciverMsg 待发送的消息
	 */
	private void SendAction(final ReciverMsg reciverMsg)
	{
		makeLoadingDialog().show();
		
		final Handler handler =new Handler()
		{
			public void handleMessage(Message msg)
			{
				closeLoading();
				switch (msg.what) 
				{
				case -1:
					final AppException e=(AppException) msg.obj;
					e.makeToast(ChatActivity.this);
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							postFailDialog.show();
						}
					});
					break;
				case 0:
					ErrorTip.ErrorTips(ChatActivity.this,(Integer) msg.obj);
					runOnUiThread(new Runnable()
					{
						public void run() 
						{
							postFailDialog.show();
						}
					});
					break;
				case 1:
					// With isReturn set, the screen closes without adding the message to the list.
					if(isReturn)
						finish();
					else
					{
						final Entity entity=(Entity) msg.obj;
						// The id comes from the server's Entity, while the time is stamped locally
						// from the device clock.
						reciverMsg.setId(entity.getId());
						reciverMsg.setTime(StringUtils.toString(new Date()));
						// The input is cleared only on success, so after a failure the retry
						// dialog's send resends the same text.
						mEditTextContent.getText().clear();
						mDataArrays.add(reciverMsg);
						mAdapter.notifyDataSetChanged();
						// Scrolls to the newly appended last message.
						mListView.setSelection(mDataArrays.size() - 1);
					}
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
				final Message msg=new Message();
				try 
				{
					// The recipient id is sent as a string, and the text comes from the ReciverMsg
					// built in send.
					final ObjResult<Entity> result=ac.SendChat(String.valueOf(toUserId), reciverMsg.getContent());
					if(result.OK())
					{
						msg.what=1;
						msg.obj=result.getConObj();
					}
					else
					{
						msg.what=0;
						msg.obj=result.getErrcode();
					}
				} 
				catch (AppException e) 
				{
					msg.what=-1;
					msg.obj=e;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	
	/**
	 * A REC_POINT_CIRCLE broadcast received while registered clears this user's stored pushes
	 * again when any are stored, so new pushes are not kept as unread during the chat and the
	 * broadcast that clearMsg sends does not start another round.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() 
	{
		
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (ac.getHelper().getPushDao().countMsg(chatUser.getId()) > 0)
				clearMsg();
		}
	}; 
	
}
