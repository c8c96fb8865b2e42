/*
 * Lists replies addressed to the user, driven by locally stored push records of type 73.
 * refreshReply runs on a worker thread, where getReplyId reads those records into pushList and
 * joins their module ids for the request. The result goes to a Handler that replaces the list rows
 * and deletes the same records from the push store. The pushList field is how the worker thread
 * passes the consumed records to the handler. Tapping a row opens that entry's article.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ReplyForMeAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Push;
import com.norteza.homebridge.teacher.bean.ReplyForMeEntity;
import com.norteza.homebridge.teacher.bean.ReplyForMeList;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class ReplyForMe extends BaseActivity {
	private List<ReplyForMeEntity> replyList=new ArrayList<ReplyForMeEntity>();
	private XListView replyLv;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ReplyForMeAdapter adapter;
	/**
	 * Written by getReplyId on the worker thread and read by the handler after a successful load.
	 */
	private List<Push> pushList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.replyforme);
		replyLv = (XListView) this.findViewById(R.id.reply_for_me_Lv);
		swipeRefreshLayout=(SwipeRefreshLayout) this.findViewById(R.id.note_swipeRefresh);
		adapter=new ReplyForMeAdapter(this, replyList);
		// The list's own pull gestures are turned off, so refreshing comes only from the
		// SwipeRefreshLayout.
		replyLv.setPullLoadEnable(false);
		replyLv.setPullRefreshEnable(false);
		replyLv.setAdapter(adapter);
		initListener();
		
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshReply();
			}
		}, 500);
	}
	/**
	 * 监听器，滚动刷新
	 */
	private void initListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				refreshReply();
			}
		});
		
		replyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ReplyForMeEntity reply=(ReplyForMeEntity) parent.getAdapter().getItem(position);
				UIHelper.ShowArticleDetail(ReplyForMe.this, reply.getM_id(), "", 0);
					
			}
		});
		
	}
	/**
	 * 刷新回复消息列表
	 */
	private void refreshReply() {
		replyLv.setPullLoadEnable(false);
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				swipeRefreshLayout.setRefreshing(false);
				switch (msg.what) {
				case 1:
					replyList.clear();
					// After one successful load the swipe gesture is disabled, so no later swipe
					// can refresh this list.
					swipeRefreshLayout.setEnabled(false);
					// The push records behind this load are deleted from the store once their
					// entries are shown, and then dropped from memory.
					ac.getHelper().getPushDao().deleteReply(pushList);pushList.clear();
					ReplyForMeList tempList=(ReplyForMeList) msg.obj;
					replyList.addAll(tempList.getArticleList());
					adapter.notifyDataSetChanged();
						break;
				case 0:
					ErrorTip.ErrorTips(ReplyForMe.this, (Integer)msg.obj);
						break;
				case -1:
					((AppException)msg.obj).makeToast(ReplyForMe.this);
				}
			}
		};
			
		new Thread(){
				public void run() {
					Message msg=new Message();
					try {
						// For stored module ids 5 and 9, the request is made with "5,9" and type
						// 73.
						ObjResult<ReplyForMeList> result=ac.GetReplyForMe(getReplyId(),73);
						if(result.OK()){
							msg.what=1;
							msg.obj=result.getConObj();
						}else{
							msg.what=0;
							msg.obj=result.getErrcode();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what=-1;
						msg.obj=e;
					}
					handler.sendMessage(msg);
				};
		}.start();
		
		}
	/**
	 * 回复查询id
	 * @return
	 */
	private String getReplyId(){
		pushList=ac.getHelper().getPushDao().getReplyID(73);
		boolean isf=true;
		StringBuffer clSb=new StringBuffer();
		for(int i=0;i<pushList.size();i++){
			// The flag puts a comma before every id except the first; with no records the result
			// is an empty string.
			if(isf){isf=false;}else{clSb.append(",");}
			clSb.append(pushList.get(i).getModuleId());
		}
		return clSb.toString();
	}
	}
