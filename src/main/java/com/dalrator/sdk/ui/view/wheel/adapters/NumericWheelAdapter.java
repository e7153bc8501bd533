package com.dalrator.sdk.ui.view.wheel.adapters;

import android.content.Context;

/**
 * Wheel items for the whole numbers minValue..maxValue, each multiplied by beishu (1 unless set,
 * e.g. 15 for quarter hours), formatted with the format (e.g. "%02d") and followed by the unit
 * (danwei, e.g. "时").
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private String danwei = "";
	private int beishu = 1;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setDanwei(String danwei) {
		this.danwei = danwei == null ? "" : danwei;
	}

	public void setBeishu(int beishu) {
		this.beishu = beishu;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = (minValue + index) * beishu;
			String text = format != null ? String.format(format, value) : Integer.toString(value);
			return text + danwei;
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}
}
