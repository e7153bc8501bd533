/*
 * When headers exist, setAdapter wraps the given adapter in HeaderViewGridAdapter. The wrapper
 * maps the first headers × columns positions to header containers and invisible placeholders, and
 * shifts each later position down to the wrapped adapter. The grid and the wrapper share one
 * header list, so addHeaderView after setAdapter appends to what the wrapper reads and only has to
 * notify it. Each measure passes the grid's column count to the wrapper, which renotifies when the
 * count changes. Each header sits in a FullWidthFixedViewLayout measured at the grid's inner
 * width, and clipping stays off so it can draw past its cell.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows that span the whole width. Each header takes one row, that is
 * getNumColumns() adapter positions: the header itself and empty cells after it, so positions in
 * onItemClick count the header cells. Add headers before setAdapter.
 */
public class HeaderGridView extends GridView {

	/**
	 * One header: the caller's view, the full-width container that getView returns, the object
	 * getItem returns for it, and whether its row can be clicked.
	 */
	private static class FixedViewInfo {
		public View view;
		public ViewGroup viewContainer;
		public Object data;
		public boolean isSelectable;
	}

	private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();

	public HeaderGridView(Context context) {
		super(context);
		// The override below ignores all calls, so the constructors go to super to turn clipping
		// off.
		super.setClipChildren(false);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClipChildren(false);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setClipChildren(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		// The column count is settled by super.onMeasure, where it may vary with auto_fit, so it
		// is passed on after that call. setNumColumns drops values below 1 and notifies only on a
		// change.
		if (adapter instanceof HeaderViewGridAdapter) {
			((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
		}
	}

	@Override
	public void setClipChildren(boolean clipChildren) {
		// the headers are wider than a cell, so children are never clipped
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	/**
	 * @param data         what getItem returns at the header's position
	 * @param isSelectable whether the header row can be clicked
	 */
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		ListAdapter adapter = getAdapter();
		// A plain adapter set earlier cannot show headers, because only the wrapper knows about
		// them. Once the wrapper is in place, adding more headers is allowed.
		if (adapter != null && !(adapter instanceof HeaderViewGridAdapter)) {
			throw new IllegalStateException(
					"Cannot add header view to grid -- setAdapter has already been called.");
		}
		FixedViewInfo info = new FixedViewInfo();
		FrameLayout fl = new FullWidthFixedViewLayout(getContext());
		// A view can have only one parent, so it is taken off its current one before going into
		// the container.
		if (v.getParent() instanceof ViewGroup)
			((ViewGroup) v.getParent()).removeView(v);
		fl.addView(v);
		info.view = v;
		info.viewContainer = fl;
		info.data = data;
		info.isSelectable = isSelectable;
		mHeaderViewInfos.add(info);
		// The wrapper holds this same list, so notifying it is enough for the new header to
		// appear.
		if (adapter != null) {
			((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
		}
	}

	public int getHeaderViewCount() {
		return mHeaderViewInfos.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mHeaderViewInfos.size() > 0) {
			HeaderViewGridAdapter hadapter = new HeaderViewGridAdapter(mHeaderViewInfos, adapter);
			int numColumns = getNumColumns();
			// Before the first measure the count may not be above 1. The wrapper then keeps 1
			// until onMeasure passes the real count.
			if (numColumns > 1) {
				hadapter.setNumColumns(numColumns);
			}
			super.setAdapter(hadapter);
		} else {
			super.setAdapter(adapter);
		}
	}

	/** lays the header out over the full width of the grid, not the width of one cell */
	private class FullWidthFixedViewLayout extends FrameLayout {
		public FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid's width minus its padding, keeping the mode of the given spec. For example,
			// a 720 px grid with 16 px padding on each side gives headers 688 px.
			int targetWidth = HeaderGridView.this.getMeasuredWidth()
					- HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth,
					MeasureSpec.getMode(widthMeasureSpec));
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Puts the header rows in front of the wrapped adapter's items.
	 */
	private static class HeaderViewGridAdapter implements WrapperListAdapter, Filterable {

		private final DataSetObservable mDataSetObservable = new DataSetObservable();
		private final ListAdapter mAdapter;
		private int mNumColumns = 1;
		private ArrayList<FixedViewInfo> mHeaderViewInfos;
		/**
		 * Computed once in the constructor, from the headers present at that time.
		 */
		private boolean mAreAllFixedViewsSelectable;
		private final boolean mIsFilterable;

		public HeaderViewGridAdapter(ArrayList<FixedViewInfo> headerViewInfos, ListAdapter adapter) {
			mAdapter = adapter;
			mIsFilterable = adapter instanceof Filterable;
			mHeaderViewInfos = headerViewInfos;
			mAreAllFixedViewsSelectable = areAllListInfosSelectable(mHeaderViewInfos);
		}

		public int getHeadersCount() {
			return mHeaderViewInfos.size();
		}

		@Override
		public boolean isEmpty() {
			// Empty only with no headers and a null or empty wrapped adapter. One header alone
			// makes the grid non-empty.
			return (mAdapter == null || mAdapter.isEmpty()) && getHeadersCount() == 0;
		}

		public void setNumColumns(int numColumns) {
			if (numColumns < 1)
				return;
			if (mNumColumns != numColumns) {
				mNumColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		private boolean areAllListInfosSelectable(ArrayList<FixedViewInfo> infos) {
			for (FixedViewInfo info : infos) {
				if (!info.isSelectable)
					return false;
			}
			return true;
		}

		@Override
		public int getCount() {
			if (mAdapter != null) {
				// For example, 2 headers, 3 columns and 10 items give 2 × 3 + 10 = 16 positions.
				return getHeadersCount() * mNumColumns + mAdapter.getCount();
			}
			return getHeadersCount() * mNumColumns;
		}

		@Override
		public boolean areAllItemsEnabled() {
			if (mAdapter != null) {
				return mAreAllFixedViewsSelectable && mAdapter.areAllItemsEnabled();
			}
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			int numHeadersAndPlaceholders = getHeadersCount() * mNumColumns;
			if (position < numHeadersAndPlaceholders) {
				// Only the first cell of a header row can be enabled. With 3 columns, position 4
				// gives 4 % 3 = 1, a placeholder of header 4 / 3 = 1, so it is disabled.
				return (position % mNumColumns == 0)
						&& mHeaderViewInfos.get(position / mNumColumns).isSelectable;
			}
			// Later positions shift by headers × columns: with 6 header cells, position 7 is
			// wrapped item 1. A position past the end throws.
			int adjPosition = position - numHeadersAndPlaceholders;
			if (mAdapter != null && adjPosition < mAdapter.getCount()) {
				return mAdapter.isEnabled(adjPosition);
			}
			throw new ArrayIndexOutOfBoundsException(position);
		}

		@Override
		public Object getItem(int position) {
			int numHeadersAndPlaceholders = getHeadersCount() * mNumColumns;
			if (position < numHeadersAndPlaceholders) {
				if (position % mNumColumns == 0) {
					return mHeaderViewInfos.get(position / mNumColumns).data;
				}
				return null;
			}
			int adjPosition = position - numHeadersAndPlaceholders;
			if (mAdapter != null && adjPosition < mAdapter.getCount()) {
				return mAdapter.getItem(adjPosition);
			}
			throw new ArrayIndexOutOfBoundsException(position);
		}

		@Override
		public long getItemId(int position) {
			int numHeadersAndPlaceholders = getHeadersCount() * mNumColumns;
			if (mAdapter != null && position >= numHeadersAndPlaceholders) {
				int adjPosition = position - numHeadersAndPlaceholders;
				if (adjPosition < mAdapter.getCount()) {
					return mAdapter.getItemId(adjPosition);
				}
			}
			// Header cells, placeholders and positions past the end all report -1.
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter != null && mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int numHeadersAndPlaceholders = getHeadersCount() * mNumColumns;
			if (position < numHeadersAndPlaceholders) {
				View headerViewContainer = mHeaderViewInfos.get(position / mNumColumns).viewContainer;
				if (position % mNumColumns == 0) {
					return headerViewContainer;
				}
				// an empty cell as high as the header fills the rest of the header row
				if (convertView == null) {
					convertView = new View(parent.getContext());
				}
				convertView.setVisibility(View.INVISIBLE);
				// Takes the header's current height so the row lines up. Before the header has
				// been laid out, this is 0.
				convertView.setMinimumHeight(headerViewContainer.getHeight());
				return convertView;
			}
			int adjPosition = position - numHeadersAndPlaceholders;
			if (mAdapter != null && adjPosition < mAdapter.getCount()) {
				return mAdapter.getView(adjPosition, convertView, parent);
			}
			throw new ArrayIndexOutOfBoundsException(position);
		}

		@Override
		public int getItemViewType(int position) {
			int numHeadersAndPlaceholders = getHeadersCount() * mNumColumns;
			if (position < numHeadersAndPlaceholders && (position % mNumColumns != 0)) {
				// placeholders get the last view type, which is reserved for them
				return mAdapter != null ? mAdapter.getViewTypeCount() : 1;
			}
			if (mAdapter != null && position >= numHeadersAndPlaceholders) {
				int adjPosition = position - numHeadersAndPlaceholders;
				if (adjPosition < mAdapter.getCount()) {
					return mAdapter.getItemViewType(adjPosition);
				}
			}
			// Header containers end here, and the grid does not recycle views of this type into
			// other positions.
			return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
		}

		@Override
		public int getViewTypeCount() {
			if (mAdapter != null) {
				// One type more than the wrapped adapter has, the extra one for placeholders.
				// Without an adapter, placeholders use type 1 within a count of 2.
				return mAdapter.getViewTypeCount() + 1;
			}
			return 2;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// The observer goes on the wrapper's own observable, which notifyDataSetChanged fires
			// for header and column changes. It also goes on the wrapped adapter, so item changes
			// reach the grid directly.
			mDataSetObservable.registerObserver(observer);
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public Filter getFilter() {
			// Returns null when the wrapped adapter is not Filterable.
			if (mIsFilterable) {
				return ((Filterable) mAdapter).getFilter();
			}
			return null;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		public void notifyDataSetChanged() {
			mDataSetObservable.notifyChanged();
		}
	}
}
