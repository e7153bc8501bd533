package com.dalrator.sdk.ui.view.pubu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

/**
 * One picture tile of a waterfall ("pubu") column. It remembers its place among the loaded tiles,
 * the column it was put in and the transaction (the tab) the next screen opens in.
 */
public class FlowView extends ImageView {

	/**
	 * currentIndex is the tile's place among the loaded tiles. columnIndex and transaction are
	 * only stored here.
	 */
	private int currentIndex;
	private int columnIndex;
	private AyTransaction transaction;

	public FlowView(Context context) {
		super(context);
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setTransaction(AyTransaction transaction) {
		this.transaction = transaction;
	}

}
