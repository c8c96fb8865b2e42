/*
 * Shows a paged list of thank-you articles for the logged-in user, which pull-to-refresh reloads
 * and the paging list's load-more callback extends. Both paths call getThanks with a page number.
 * A worker thread fetches 20 articles for that page and hands the outcome to a Handler on the UI
 * thread, which replaces or extends the shared thanks list and stores the next page number in the
 * list view's tag. Opening the screen also calls clearNewByType(226) on the push DAO and sends a
 * notice broadcast.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.ThankAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ArticleList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.common.BroadHelp;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.paging.listview.PagingListView;

import java.util.ArrayList;

public class ThankListActivity extends BaseActivity {
	/**
	 * Backing list shared with the adapter; only the Handler changes it, and it then notifies the
	 * adapter.
	 */
	private ArrayList<Article> thanks = new ArrayList<Article>();
	private ThankAdapter adapter;
	private PagingListView listView;
	private int userId;
	private SwipeRefreshLayout refreh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thank_list);

		refreh = (SwipeRefreshLayout) findViewById(R.id.thank_list_refresh);
		listView = (PagingListView) findViewById(R.id.thank_list_list);

		adapter = new ThankAdapter(this, thanks);

		addContentView(emptyView, listView.getLayoutParams());
		listView.setEmptyView(emptyView);

		listView.setAdapter(adapter);
		userId = ac.getLoginUid();
		refreh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Refresh();
			}
		});
		// Load-more stays off until a page comes back full, because the tag holding the next page
		// is not set before that.
		listView.setHasMoreItems(false);

		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// The tag holds the next page number set by the last successful load, for example
				// 2 after page 1 succeeds.
				getThanks(Integer.valueOf(listView.getTag().toString()));
			}
		});

		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				Refresh();
			}
		}, 500);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The paging list wraps the adapter in a HeaderViewListAdapter, so the item is
				// read from the wrapped ThankAdapter.
				HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) parent.getAdapter();
				Article article = (Article) headerAdapter.getWrappedAdapter().getItem(position);
				UIHelper.showThankDetail(ThankListActivity.this, article.getId());
			}
		});
		ac.getHelper().getPushDao().clearNewByType(226);
		BroadHelp.SendNoticeBroadCast(this);
	}

	/**
	 * Shows the spinner and reloads from page 1, whose results replace the list instead of being
	 * appended.
	 */
	private void Refresh() {
		refreh.setRefreshing(true);
		getThanks(1);
	}

	// 获取列表的加载线程
	private void getThanks(final int page) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The refresh spinner and the loading flag stop on every outcome, errors included.
				refreh.setRefreshing(false);
				listView.setIsLoading(false);
				switch (msg.what) {
				case 1:// 有数据
					if (page == 1)
						thanks.clear();
					ArticleList list = (ArticleList) msg.obj;
					thanks.addAll(list.getArticleList());
					// A full page of 20 means more may exist: 20 rows on page 1 turn load-more on
					// with tag 2, while 7 rows turn paging off.
					listView.setHasMoreItems(list.getArticleList().size() == 20);
					listView.setTag(page + 1);
					adapter.notifyDataSetChanged();
					break;
				case 0:// 有异常提示
					ErrorTip.ErrorTips(ThankListActivity.this, (Integer) msg.obj);
					break;
				case -1:
					((AppException) msg.obj).makeToast(ThankListActivity.this);
					break;
				}
			}

		};
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// A blocking network call, hence the worker thread; 20 is the page size the
					// Handler checks against.
					ObjResult<ArticleList> result = ac.getThankList(page, 20, userId);
					if (result.OK()) {
						msg.what = 1;// 成功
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
