/*
 * Lays out a RecyclerView as headers, then content, then footers. It maps each adapter position to
 * its run, and to a position inside that run, before calling the subclass. The final overrides
 * keep this mapping in one place, so subclasses only supply the three counts and the create and
 * bind methods of each run. The counts are read again on every call.
 */
package com.dalrator.sdk.ui.module.waterfall;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter made of three runs of rows: headers, content, footers. Subclasses give
 * the count of each run and create and bind its rows with positions counted within the run.
 */
public abstract class HeaderFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// View types of the three runs lie in separate ranges so a type tells its run.
	private static final int VIEW_TYPE_MAX_COUNT = 1000;
	/**
	 * Header types start at 0, footer types at 1000 and content types at 2000, so the type ranges
	 * are not in position order.
	 */
	private static final int HEADER_VIEW_TYPE_OFFSET = 0;
	private static final int FOOTER_VIEW_TYPE_OFFSET = HEADER_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT;
	private static final int CONTENT_VIEW_TYPE_OFFSET = FOOTER_VIEW_TYPE_OFFSET + VIEW_TYPE_MAX_COUNT;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The ranges are tested from the highest offset down, so each type lands in the run whose
		// offset it passes first; the subclass gets the type with that offset taken off.
		if (viewType >= CONTENT_VIEW_TYPE_OFFSET) {
			return onCreateContentItemViewHolder(parent, viewType - CONTENT_VIEW_TYPE_OFFSET);
		} else if (viewType >= FOOTER_VIEW_TYPE_OFFSET) {
			return onCreateFooterItemViewHolder(parent, viewType - FOOTER_VIEW_TYPE_OFFSET);
		} else {
			return onCreateHeaderItemViewHolder(parent, viewType - HEADER_VIEW_TYPE_OFFSET);
		}
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int headerCount = getHeaderItemCount();
		int contentCount = getContentItemCount();
		// With 2 headers and 5 content rows, position 4 binds content row 2 and position 7 binds
		// footer row 0.
		if (position < headerCount) {
			onBindHeaderItemViewHolder(holder, position);
		} else if (position < headerCount + contentCount) {
			onBindContentItemViewHolder(holder, position - headerCount);
		} else {
			onBindFooterItemViewHolder(holder, position - headerCount - contentCount);
		}
	}

	@Override
	public final int getItemCount() {
		// The total is the sum of the three runs, which onBindViewHolder and getItemViewType split
		// up again.
		return getHeaderItemCount() + getContentItemCount() + getFooterItemCount();
	}

	@Override
	public final int getItemViewType(int position) {
		int headerCount = getHeaderItemCount();
		int contentCount = getContentItemCount();
		if (position < headerCount) {
			// Every row of a run gets the bare offset, so the create methods always receive 0 as
			// their view type.
			return HEADER_VIEW_TYPE_OFFSET;
		} else if (position < headerCount + contentCount) {
			return CONTENT_VIEW_TYPE_OFFSET;
		} else {
			return FOOTER_VIEW_TYPE_OFFSET;
		}
	}

	protected abstract int getHeaderItemCount();

	protected abstract int getContentItemCount();

	protected abstract int getFooterItemCount();

	protected abstract RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType);

	protected abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType);

	protected abstract RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType);

	protected abstract void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position);

	protected abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position);

	protected abstract void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position);
}
