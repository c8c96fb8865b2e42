/*
 * Shows a paged list of likes for one user, passed in the intent as a serialized User. A swipe
 * refresh, or the first run 500 ms after creation, loads page 1. The paging list's load-more
 * callback loads the page number held in the list view's tag. Each page is fetched on a worker
 * thread with a page size of 20, and a main-thread Handler merges the results into the shared
 * likes list. That Handler also updates the has-more flag and the next page number, then refreshes
 * the adapter.
 */
package com.norteza.homebridge.teacher.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.adapter.LikeAdapter;
import com.norteza.homebridge.teacher.app.AppException;
import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ArticleList;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.ErrorTip;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.paging.listview.PagingListView;

import java.util.ArrayList;

/**
 * 点赞列表
 *
 */
public class LikeListActivity extends BaseActivity {

    private PagingListView listView;
    private ArrayList<Article> likes = new ArrayList<>();
    private LikeAdapter adapter;
    private SwipeRefreshLayout refresh;

    private int userId;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);

        // The user extra is required here: its id filters the request and the same object is given
        // to the adapter.
        User user = (User) getIntent().getSerializableExtra("user");
        userId = user.getId();
        listView = (PagingListView) findViewById(R.id.like_list_list);
        adapter = new LikeAdapter(this, likes, user);
        // emptyView is added with the list's layout parameters and registered as its empty view,
        // so it shows while likes is empty.
        addContentView(emptyView, listView.getLayoutParams());
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        refresh = (SwipeRefreshLayout) findViewById(R.id.like_list_refresh);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Refresh();
            }
        });
        // Paging stays off until the first page arrives and the Handler decides whether more
        // exist.
        listView.setHasMoreItems(false);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The tag holds the next page number that the Handler stored as an Integer; it is
                // read back through its string form.
                getLikeList(Integer.valueOf(listView.getTag().toString()));
            }
        });
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Refresh();
            }
        },500);
        ac.getHelper().getPushDao().clearNewByType(225);
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        boolean res = true;
        switch (item.getItemId()){
            case R.id.menu_add:
                // The true argument is passed on to showLikeSelect when the add item is tapped.
                UIHelper.showLikeSelect(LikeListActivity.this,true);
                break;
            default: res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Turns the spinner on and restarts from page 1.
     */
    private void Refresh(){
        refresh.setRefreshing(true);
        getLikeList(1);
    }

    @SuppressLint("HandlerLeak")
    private void getLikeList(final int page){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                // The spinner and the loading flag stop on every outcome.
                refresh.setRefreshing(false);
                listView.setIsLoading(false);
                switch (msg.what){
                    case 1:
                        // Page 1 replaces the list; any later page is appended.
                        if(page == 1)
                            likes.clear();
                        ArticleList list = (ArticleList) msg.obj;
                        likes.addAll(list.getArticleList());
                        // More pages are assumed only when a full page of 20 came back. Example:
                        // 20 items turn load-more on, while 7 turn it off. A user with exactly 20
                        // likes triggers one more request, which returns none.
                        listView.setHasMoreItems(list.getArticleList().size() == 20);
                        // After page 1 the tag becomes 2, so the next load-more asks for page 2.
                        listView.setTag(page + 1);
                        adapter.notifyDataSetChanged();
                        break;
                    case 0:
                        ErrorTip.ErrorTips(LikeListActivity.this, (int)msg.obj);
                        break;
                    case -1:
                        ((AppException)msg.obj).makeToast(LikeListActivity.this);
                        break;
                }
            }
        };

        new Thread(){
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    // The page size of 20 here must match the full-page check in the Handler.
                    ObjResult<ArticleList> result = ac.getLikeList(page, 20, userId);
                    if(result.OK()){
                        msg.what = 1;
                        msg.obj = result.getConObj();
                    }else{
                        msg.what = 0;
                        msg.obj = result.getErrcode();
                    }
                }catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
}
