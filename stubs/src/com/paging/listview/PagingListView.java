// Stand-in for the paging ListView library (com.paging.listview): asks for the next page when scrolled to the end.
package com.paging.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.List;

/**
 * Adds a footer with a hidden small spinner. When a scroll reaches the last row while more items
 * are expected, no load is running and a listener is set, it shows the spinner and calls the
 * listener once. onFinishLoading hides the spinner and records whether more remain.
 */
public class PagingListView extends ListView implements AbsListView.OnScrollListener {
    public interface Pagingable { void onLoadMoreItems(); }

    private boolean hasMore, loading;
    private Pagingable listener;
    private View progress;

    public PagingListView(Context context) { this(context, null); }
    public PagingListView(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.listViewStyle); }
    public PagingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LinearLayout footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setVisibility(GONE);
        footer.addView(progress);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setHasMoreItems(boolean hasMore) { this.hasMore = hasMore; }

    public void setIsLoading(boolean loading) {
        this.loading = loading;
        progress.setVisibility(loading ? VISIBLE : GONE);
    }

    /** Ends a load; the caller adds newItems to its own adapter. */
    public void onFinishLoading(boolean hasMore, List<?> newItems) {
        setIsLoading(false);
        setHasMoreItems(hasMore);
    }

    public void setPagingableListener(Pagingable listener) { this.listener = listener; }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (hasMore && !loading && listener != null && total > 0 && first + visible >= total) {
            setIsLoading(true);
            listener.onLoadMoreItems();
        }
    }
}
