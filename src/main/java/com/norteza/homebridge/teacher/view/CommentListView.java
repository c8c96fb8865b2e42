package com.norteza.homebridge.teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.norteza.homebridge.teacher.widget.pulltorefresh.PagingExpandableListView;

/**
 * Replies under a content header; loads the next page when scrolled to the end.
 */
public class CommentListView extends PagingExpandableListView {
	public interface CommentListener {
		void OnLoadMore();
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContentView(int layoutRes) {
		addHeaderView(LayoutInflater.from(getContext()).inflate(layoutRes, this, false));
	}

	public void setCanLoadMore(boolean canLoadMore) {
		onFinishLoading(canLoadMore);
	}

	/** A failed load stops further loading until setCanLoadMore(true). */
	public void stopLoad(boolean success) {
		onFinishLoading(success && hasMore);
	}

	public void setListener(final CommentListener listener) {
		setPagingableListener(new Pagingable() {
			@Override
			public void onLoadMoreItems() {
				listener.OnLoadMore();
			}
		});
	}
}
