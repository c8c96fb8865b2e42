/*
 * Scroll callbacks drive paging. When the last row becomes visible, hasMore is set and no load is
 * pending, loading is set and the listener is called. The owner ends the load through
 * onFinishLoading, which also says whether more pages exist.
 */
package com.norteza.homebridge.teacher.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that asks its Pagingable for more items when scrolled to the end, while
 * it has more and is not loading.
 */
public class PagingExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	public interface Pagingable {
		void onLoadMoreItems();
	}

	protected boolean hasMore, loading;
	private Pagingable listener;

	public PagingExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setHasMoreItems(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void onFinishLoading(boolean hasMore) {
		loading = false;
		this.hasMore = hasMore;
	}

	public void setPagingableListener(Pagingable listener) {
		this.listener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// total > 0 keeps an empty list from asking for more. The loading flag blocks repeat calls
		// while scroll events keep arriving at the end.
		if (hasMore && !loading && listener != null && total > 0 && first + visible >= total) {
			loading = true;
			listener.onLoadMoreItems();
		}
	}
}
