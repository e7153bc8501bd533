package com.dalrator.sdk.ui.view.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items show a text: either a plain TextView (TEXT_VIEW_ITEM_RESOURCE) or a
 * layout inflated from itemResource with its text in the itemTextResource view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** the item is a plain TextView made here */
	private static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** no resource: the item view itself is the text view */
	private static final int NO_RESOURCE = 0;
	private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	private static final int DEFAULT_TEXT_SIZE = 24;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	private boolean textSizeSet = false;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @param textSize in sp; also applied to the text of inflated items
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		textSizeSet = true;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * @return the text of the item at index
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		if (convertView == null)
			convertView = getView(itemResourceId, parent);
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			} else if (textSizeSet) {
				textView.setTextSize(textSize);
			}
		}
		return convertView;
	}

	private void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	private TextView getTextView(View view, int textResource) {
		if (view == null)
			return null;
		if (textResource == NO_RESOURCE && view instanceof TextView)
			return (TextView) view;
		if (textResource != NO_RESOURCE)
			return (TextView) view.findViewById(textResource);
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}
}
