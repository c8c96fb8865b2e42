/*
 * Shows a paged timeline of articles in a pull-to-refresh list. Each page is loaded on a
 * background thread and handed to a main-thread Handler, which fills the shared TimeLineListData
 * list behind the adapter. The list's tag holds the next page number: it is written after each
 * successful load and read when the list asks for more. A header button shows a count of new
 * replies taken from the push store, refreshed on resume and on each matching broadcast.
 * Long-pressing an article opens an option dialog that carries a delete thread only when the
 * logged-in user is its author.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.norteza.homebridge.teacher.adapter.TimeLineListAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ArticleList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.Result;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.ui.ReplyForMe;
import com.paging.listview.PagingListView;

import java.util.ArrayList;
import java.util.List;

public class CircleManageActivity extends BaseActivity {
	
	private Button newReply;
	
	private SwipeRefreshLayout swipeRefreshLayout;
	//消息列表
	private List<Article> TimeLineListData = new ArrayList<Article>();
	private PagingListView TimeLineLV;
	private TimeLineListAdapter TimeLineAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_list);
		
		initTimeLine();
		
		// GetAllData touches swipeRefreshLayout and the adapter, so it must run after initTimeLine
		// has set them up; the first load starts 500 ms later.
		TimeLineLV.postDelayed(new Runnable() {
			@Override
			public void run() {
				GetAllData(1);
			}
		}, 500);
		
		// The unread flag for this push type is cleared before the notice broadcast goes out, so
		// anything reacting to it reads the cleared state.
		ac.getHelper().getPushDao().clearNewByType(73);
		
		BroadHelp.SendNoticeBroadCast(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_add, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case R.id.menu_add:
				UIHelper.ShowSendArt(this, null);
				break;
		}
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(Constain.REC_POINT_CIRCLE));
		// Recounts on every return to this screen, so replies read elsewhere, for example in
		// ReplyForMe, drop out of the header count.
		initNewReply();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result, whatever the request code, reloads from page 1 so changes made in the
		// launched screen show.
		if (resultCode == RESULT_OK) {
			GetAllData(1);
		}
	}


	private AdapterView.OnItemClickListener TimeLineItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The parent's adapter accounts for the header view, so the position maps to the right
			// article despite the header row.
			Article article = (Article) parent.getAdapter().getItem(position);
			UIHelper.ShowArticleDetail(CircleManageActivity.this, article.getId(), "", article.getView_times());
		}
	};
	
	private void GetAllData(final int page) {
		// Only page 1 shows the spinner and disables swipe, so a second pull cannot start while a
		// refresh runs; later pages come through the paging footer.
		if (page == 1) {
			swipeRefreshLayout.setRefreshing(true);
			swipeRefreshLayout.setEnabled(false);
		}

		final Handler AllListHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Runs for every outcome, errors included, so swipe is re-enabled after a failed
				// load as well.
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setEnabled(true);
				
				switch (msg.what) {
				case 1:
					ArticleList list = (ArticleList) msg.obj;
					// arg1 carries the requested page: page 1 replaces the list, later pages
					// append to it.
					if (msg.arg1 == 1) {
						TimeLineListData.clear();// 先清除原有数据
					}

					TimeLineListData.addAll(list.getArticleList());
					
					// A page with fewer than 20 items counts as the last: 20 items keeps paging
					// on, while 7 items turns it off.
					if (list.getArticleList().size() < 20) {
						TimeLineLV.onFinishLoading(false, list.getArticleList());
					} else {
						TimeLineLV.onFinishLoading(true, list.getArticleList());
					}
					// After page 1 the tag becomes 2, and onLoadMoreItems reads it back. Only
					// success advances it, so a failed page is requested again next time.
					TimeLineLV.setTag(msg.arg1 + 1);
					TimeLineAdapter.notifyDataSetChanged();
					break;
				case 0:
					ErrorTip.ErrorTips(CircleManageActivity.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(CircleManageActivity.this);
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				// Built off the main thread and sent to AllListHandle, which GetAllData creates on
				// the main thread, so the list updates there.
				Message msg = new Message();
				try {
					ObjResult<ArticleList> r = ac.GetTimeLineList(page);
					if (r.OK()) {
						msg.what = 1;
						msg.obj= r.getConObj();
						msg.arg1 = page;
					} else {
						msg.what = 0;
						msg.obj = r.getErrcode();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				AllListHandle.sendMessage(msg);
			}
		}.start();
	}

	private void initTimeLine() {
		TimeLineLV = (PagingListView) this.findViewById(R.id.circle_all_list);
		// emptyView takes the list's layout params so it shows in the list's place while the
		// adapter holds no items.
		addContentView(emptyView, TimeLineLV.getLayoutParams());
		TimeLineLV.setEmptyView(emptyView);
		// Paging stays off until the first result decides whether more pages exist.
		TimeLineLV.setHasMoreItems(false);
		TimeLineAdapter = new TimeLineListAdapter(this, TimeLineListData);
		TimeLineLV.setOnItemClickListener(TimeLineItemClick);// 打开消息详情
		TimeLineLV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Article article = (Article) parent.getAdapter().getItem(position);
				TimeLineOption(article);
				return true;
			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.circle_swipeRefresh);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetAllData(1);
			}
		});

		TimeLineLV.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				GetAllData(Integer.valueOf(TimeLineLV.getTag().toString()));
			}
		});
		
		//listview的头部,在上面加上一个btn
		View header = (LayoutInflater.from(this)).inflate(R.layout.circle_list_hader,null);
		newReply = (Button) header.findViewById(R.id.circle_newReply_Btn);
		newReply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(CircleManageActivity.this, ReplyForMe.class));
			}
		});
		
		// Needs newReply assigned above, since initNewReply sets its text and visibility.
		initNewReply();
		
		// The header is added before setAdapter, which older ListView versions require. It is not
		// selectable: it holds no article, so a tap or long press on it opens nothing.
		TimeLineLV.addHeaderView(header, null, false);
		
		TimeLineLV.setAdapter(TimeLineAdapter);
	}
	
	private void initNewReply(){
		PushDao pushs = ac.getHelper().getPushDao();
		
		// A count of 3, for example, shows the button with 3 in front of the label; 0 hides it.
		long news = pushs.countByModuleType(65, 73);
		if (news > 0){
			newReply.setText(news+"条新的回复");
			newReply.setVisibility(View.VISIBLE);
		} else {
			newReply.setVisibility(View.GONE);
		}
	}
	
		//发送ui更新
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initNewReply();
			}
		};
	
		//长按消息的时候出现的弹出框
		private void TimeLineOption(final Article article) {
			// The author is read here because the check below decides whether the dialog gets the
			// delete thread.
			final User author = article.getAuthorUser();

			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					closeLoading();
					switch (msg.what) {
					case 1:// 删除成功
						// Removes this same article locally only after the server confirms the
						// delete, so no reload is needed.
						TimeLineListData.remove(article);
						TimeLineAdapter.notifyDataSetChanged();
						break;
					case 0:
						ErrorTip.ErrorTips(CircleManageActivity.this, (Integer) msg.obj);
						break;
					case -1:
						((AppException) msg.obj).makeToast(CircleManageActivity.this);
						break;
					}
				}
			};

			// The thread is created but not started here; ShowArticleOptionDialog receives it and
			// decides when it runs.
			Thread thread = new Thread() {
				public void run() {
					Message msg = new Message();
					try {
						Result res = ac.DeleteArticle(article.getId());
						if (res.OK()) {
							msg.what = 1;
						} else {
							msg.what = 0;
							msg.obj = res.getErrcode();
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
				}
			};
			// Users other than the author get the dialog with null instead of the delete thread.
			if (ac.getLoginUid() == author.getId()) {
				UIHelper.ShowArticleOptionDialog(this, article, thread);
			} else {
				UIHelper.ShowArticleOptionDialog(this, article, null);
			}
		}
}
