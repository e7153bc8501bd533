/*
 * Wraps a full-screen PopupWindow that lists EditHistory entries in a SwipeListView and shows a
 * no-data text when the list is empty. setFunctions supplies the entries and creates the adapter
 * on first use. A row's right-side button deletes that entry from the list and from storage. Any
 * touch on the popup content dismisses it, and showAsDropDown opens it below an anchor.
 */
package com.dalrator.sdk.ui.module.zizhuan.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.zizhuan.adapter.EditHistoryAdapter;
import com.dalrator.sdk.ui.module.zizhuan.entity.EditHistory;
import com.dalrator.sdk.ui.view.swipe.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class EditHistoryPopWindow {
	private Context context;
	private PopupWindow popupWindow;

	private EditHistoryAdapter functionAdapter;
	private SwipeListView listView;
	private TextView nodata;
	AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * Holds the same list object passed to setFunctions, so deletions made here also change the
	 * caller's list.
	 */
	private List<EditHistory> functions = new ArrayList<EditHistory>();

	public EditHistoryPopWindow(Context context) {

		this.context = context;
		View functionlView = LayoutInflater.from(this.context).inflate(ResourceIndex.getResourceId("R.layout.zizhuan_pop"), null);

		listView = (SwipeListView) functionlView
				.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_pop_listview"));
		nodata = (TextView) functionlView
				.findViewById(ResourceIndex.getResourceId("R.id.zizhuan_pop_no"));
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);
		// Any touch on the full-screen content dismisses the popup; returning false leaves the
		// event unconsumed.
		functionlView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();  
				return false;
			}
		});
		
		popupWindow = new PopupWindow(functionlView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A background drawable is set so the popup can respond to touches outside it and to the
		// back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}
	
	private void hideNoLayout() {
		nodata.setVisibility(View.GONE);
	}

	private void showNoLayout() {
		nodata.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}

	public List<EditHistory> getFunctions() {
		return functions;
	}

	public boolean isShowing() {
		if (popupWindow != null)
			return popupWindow.isShowing();
		else
			return false;
	}

	public void setFunctions(List<EditHistory> histories) {
		functions = histories;
		// A null list throws here; an empty list only shows the no-data text.
		if (functions.size() == 0) {
			showNoLayout();
		} else {
			hideNoLayout();
			// The adapter is created for the first non-empty list and reused afterwards, with its
			// items replaced.
			if (functionAdapter == null) {
				functionAdapter = new EditHistoryAdapter(functions, listView.getRightViewWidth(),new EditHistoryAdapter.IOnItemRightClickListener() {
					
					@Override
					public void onRightClick(View v, int position) {
						// The entry is removed from memory and from storage, the swiped row is
						// closed, and then the rows are refreshed.
						EditHistory item = functionAdapter.getItem(position);
						functions.remove(item);
						EditHistory.deleteOneEditHistory(context, item);
						listView.hideParItem();
						functionAdapter.setProducts(functions);
						functionAdapter.notifyDataSetChanged();
					}
				});
				listView.setAdapter(functionAdapter);
			} else {
				functionAdapter.setProducts(functions);
				functionAdapter.notifyDataSetChanged();
			}
		}
	}

	public void setOnDismisslistener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	public void setOnPopItemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		listView.setOnItemClickListener(onItemClickListener);
	}

	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor, 0, 0);
		// Focus and outside-touch flags are set after the popup is shown, so update() is needed to
		// apply them to the visible window.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		// Resets the activity window to full opacity; context must be an Activity or the cast
		// throws ClassCastException.
		WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
		params.alpha = 1f;
		((Activity) context).getWindow().setAttributes(params);
	}

}
