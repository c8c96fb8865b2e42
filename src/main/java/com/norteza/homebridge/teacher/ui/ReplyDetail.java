/*
 * Shows the replies to one article and lets the user post a reply either to the article or to a
 * chosen reply. Half a second after creation, the list's auto-refresh starts the first load.
 * Refresh and load-more both call GetReplyList, which fetches a page on a worker thread and hands
 * it to a Handler that fills the shared ReplyListData. SendReply posts in the same way and, on
 * success, clears the reply target and the input and then refreshes the list. Both paths pass a
 * result code in Message.what and a payload in Message.obj.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ReplyDetailAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Reply;
import com.norteza.homebridge.teacher.bean.ReplyList;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.utils.StringUtils;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

public class ReplyDetail extends BaseActivity {
	/**
	 * Taken from the "id" extra, or 0 when it is absent, and sent with every fetch and every post.
	 */
	private int articleId;
	private XListView replyLv;
	/**
	 * The same list object is handed to the adapter, so adding or clearing here and then calling
	 * notifyDataSetChanged is what changes the rows.
	 */
	private List<Reply> ReplyListData=new ArrayList<Reply>();
	private ReplyDetailAdapter adapter;
	private EditText ContentEdit;
	private Button subMitBtn;
	/**
	 * Reply target state: onReply sets ReplyTo, Linkid and ReplyId together, and only a successful
	 * send resets them, so after a failed send the next submit still goes to the same reply.
	 */
	private boolean ReplyTo=false;
	private int Linkid=0;
	private int ReplyId=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.reply_detail);
		articleId = getIntent().getIntExtra("id", 0);
		
		initView();
		
		replyLv.postDelayed(new Runnable() {
			@Override
			public void run() {
				replyLv.autoRefresh();
			}
		}, 500);
	}
	/**
	 * 开始时
	 */
	protected void onStart() {
		super.onStart();
		
	}
	/**
	 * 初始化列表
	 */
	private void initView() {
		replyLv = (XListView) this.findViewById(R.id.reply_detail_list);
		replyLv.setXListViewListener(this.replyLvListener);
		adapter=new ReplyDetailAdapter(this, this.ReplyListData);
		replyLv.setPullLoadEnable(false);
		replyLv.setAdapter(adapter);
		this.ContentEdit = (EditText) this.findViewById(R.id.reply_detail_replyEdit);
		this.subMitBtn = (Button) this.findViewById(R.id.reply_detail_replySubmit);
		this.subMitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SubMitReply();
			}
		});
		adapter.setListener(new ReplyDetailAdapter.ReplyAdpaterListener() {
			
			@Override
			public void onReply(int linkid, int replyid, String replyName) {
				ReplyTo=true;
				Linkid=linkid;
				ReplyId=replyid;
				ReplyTo(replyName);
				
			}
		});

	}
	/**
	 * 处理回复
	 * @param name
	 */
	private void ReplyTo(String name) {
		// The hint names the reply target through the reply_to format string, and the focusable
		// flags are set first so that requestFocus can take effect.
		ContentEdit.setHint(this.getString(R.string.reply_to, name));
		ContentEdit.setFocusable(true);
		ContentEdit.setFocusableInTouchMode(true);
		ContentEdit.requestFocus();
		InputMethodManager imm=(InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 监听器
	 */
	private XListView.IXListViewListener replyLvListener=new XListView.IXListViewListener() {
		
		@Override
		public void onRefresh() {
			// Clearing before the page 1 request means a refresh replaces the rows, while pages
			// from onLoadMore are appended by the handler.
			ReplyListData.clear();
			GetReplyList(1);
			
		}
		
		@Override
		public void onLoadMore(int pagenum, int pagesize) {
			GetReplyList(pagenum);
			
		}
	};
	/**
	 * 提交回复处理
	 */
	private void SubMitReply(){
		String content=this.ContentEdit.getText().toString().trim();
		// The content is trimmed first, so input made only of whitespace counts as empty and just
		// shows a toast without any request.
		if(StringUtils.isEmpty(content)){
			UIHelper.ToastMessage(this, "未填写回复");
		}else{
			SendReply(content);
		}
	}
	/**
	 * 拼装内容
	 * @param content
	 */
	private void SendReply(final String content){
		this.ShowLoading();
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The loading indicator opened at the start of SendReply is closed for each result
				// code before that code is handled.
				closeLoading();
				// The worker thread sets the codes: 1 is success, 0 is a server refusal with the
				// error code in obj, and -1 is an AppException in obj.
				switch (msg.what) {
				case 1:{
						// Resetting the target makes the next submit a plain article reply.
						ReplyTo=false;
						Linkid=0;
						ReplyId=0;
						ContentEdit.getText().clear();
						replyLv.autoRefresh();
										} break;
				case 0:
					ErrorTip.ErrorTips(ReplyDetail.this, (Integer)msg.obj);
					break;
				case -1:((AppException)msg.obj).makeToast(ReplyDetail.this);
				}
			}
		};
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					Result r = null;
							// When ReplyTo is set, the content goes to a specific reply with its
							// ReplyId and Linkid; otherwise it is posted against the article
							// itself.
							if(ReplyTo){
								r=ac.ReplyTo(articleId, content, ReplyId, Linkid);
								
							}else{
								r=ac.ArticleReply(articleId, content);
							}
					if(r.OK()){
						msg.what=1;
					}else{
						msg.what=0;
						msg.obj=r.getErrcode();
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
	 * 获取回复消息
	 * @param page
	 */
	private void GetReplyList(final int page){
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				// The refresh indicator stops for every outcome, including errors.
				replyLv.stopRefreshData();
				switch (msg.what) {
				case 1:{
				 			ReplyList list=(ReplyList) msg.obj;
				 			ReplyListData.addAll(list.getReplyList());
				        	adapter.notifyDataSetChanged();
				} break;
				case 0:{
					ErrorTip.ErrorTips(ReplyDetail.this, (Integer)msg.obj);
				} break;
				case -1:{
					((AppException)msg.obj).makeToast(ReplyDetail.this);
				} break;
			}
			};
		};
		new Thread(){
			public void run() {
				Message msg=new Message();
				try {
					ObjResult<ReplyList> r=ac.GetReplyList(articleId, page);
					if(r.OK()){
						msg.what=1;
						msg.obj=r.getConObj();
					}else{
						msg.what=0;
						msg.obj=r.getErrcode();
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
}
