/*
 * ListView with a text header shown while refreshing and a text footer that loads the next page,
 * either when tapped or when the last row scrolls into view. A downward drag of more than 80 dp
 * released while the first row is visible calls autoRefresh. Paging derives the page number from
 * the data rows shown. The owner calls stopRefreshData after either kind of load to hide the
 * header and clear the loading flag. An ExpandableListAdapter can also be set, and it is flattened
 * into group and child rows.
 */
package com.norteza.homebridge.teacher.widget.pulltorefresh;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh (drag down at the top and let go) and a "load more" footer.
 * Pages hold PAGE_SIZE items; onLoadMore asks for the page after the items shown.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore(int pagenum, int pagesize);
	}

	private static final int PAGE_SIZE = 10;
	private IXListViewListener listener;
	/**
	 * pullLoad starts false, so the footer stays hidden and loadMore does nothing until
	 * setPullLoadEnable(true); pullRefresh starts enabled.
	 */
	private boolean pullRefresh = true, pullLoad, loading;
	private TextView header, footer;
	private float downY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = addBar(context, "正在刷新…", true);
		footer = addBar(context, "加载更多", false);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		setOnScrollListener(this);
	}

	private TextView addBar(Context context, String text, boolean top) {
		// The bar sits inside a LinearLayout so that hiding the TextView with GONE collapses the
		// row while the header or footer view stays in the list. The false argument keeps that row
		// unselectable.
		LinearLayout box = new LinearLayout(context);
		TextView bar = new TextView(context);
		bar.setText(text);
		bar.setGravity(Gravity.CENTER);
		bar.setPadding(0, 20, 0, 20);
		bar.setVisibility(GONE);
		box.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (top)
			addHeaderView(box, null, false);
		else
			addFooterView(box, null, false);
		return bar;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footer.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefreshData() {
		loading = false;
		header.setVisibility(GONE);
		footer.setText("加载更多");
	}

	public void autoRefresh() {
		if (listener == null)
			return;
		header.setVisibility(VISIBLE);
		// Scrolls to the top so the header shown here can be seen.
		setSelection(0);
		listener.onRefresh();
	}

	private void loadMore() {
		if (!pullLoad || loading || listener == null)
			return;
		loading = true;
		footer.setText("正在加载…");
		// Counts only data rows and asks for the page after them: 20 items give 20/10+1 = page 3,
		// and an empty list asks for page 1.
		int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		listener.onLoadMore(items / PAGE_SIZE + 1, PAGE_SIZE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && pullRefresh && getFirstVisiblePosition() == 0
				&& ev.getY() - downY > 80 * getResources().getDisplayMetrics().density) {
			autoRefresh();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// There must be rows beyond the header and footer, so an empty list does not page. Repeats
		// while the end stays visible are stopped by loadMore's loading flag.
		if (total > getHeaderViewsCount() + getFooterViewsCount() && first + visible >= total)
			loadMore();
	}

	/** Shows a two-level adapter as one flat list: each group row followed by its child rows. */
	public void setAdapter(final ExpandableListAdapter groups) {
		final BaseAdapter flat = new BaseAdapter() {
			/** {group, child} of a flat position; child -1 for the group row. */
			private int[] at(int position) {
				// Walks the groups, using one row for the group and n rows for its children.
				// Groups with 2 and 1 children give rows g0, c0, c1, g1, c0: position 4 reaches g1
				// with 1 left, then 0 < 1 returns {1, 0}.
				for (int g = 0; g < groups.getGroupCount(); g++) {
					if (position == 0)
						return new int[]{g, -1};
					int n = groups.getChildrenCount(g);
					if (--position < n)
						return new int[]{g, position};
					position -= n;
				}
				throw new IndexOutOfBoundsException();
			}

			@Override
			public int getCount() {
				int n = 0;
				for (int g = 0; g < groups.getGroupCount(); g++)
					n += 1 + groups.getChildrenCount(g);
				return n;
			}

			@Override
			public Object getItem(int position) {
				int[] a = at(position);
				return a[1] < 0 ? groups.getGroup(a[0]) : groups.getChild(a[0], a[1]);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				// Two view types keep convertView recycling from handing a group view to a child
				// row or the reverse.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return at(position)[1] < 0 ? 0 : 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int[] a = at(position);
				return a[1] < 0 ? groups.getGroupView(a[0], true, convertView, parent)
						: groups.getChildView(a[0], a[1], a[1] == groups.getChildrenCount(a[0]) - 1, convertView, parent);
			}
		};
		// Changes on the expandable adapter are forwarded, because the list observes only the flat
		// one.
		groups.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				flat.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				flat.notifyDataSetInvalidated();
			}
		});
		// flat is a BaseAdapter, so this resolves to ListView.setAdapter(ListAdapter) and not to
		// this overload.
		setAdapter(flat);
	}
}
