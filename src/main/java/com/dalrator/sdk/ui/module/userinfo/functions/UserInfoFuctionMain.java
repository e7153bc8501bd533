/*
 * Serves as the base type for user-info menu entries: it holds the label, a square icon sized from
 * screen width, and optional per-entry data set through setters. Each shown subclass sets
 * fuctionName and calls initFunctionDrawable in its constructor, then overrides displayNextUi,
 * calling super first, to navigate.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFuctionMain implements UserInfoFuctionListener {

	protected Context context;
	public Drawable fuctionDrawable;
	public String fuctionName;
	/**
	 * The field initializer runs before any constructor body, so the size is ready when subclass
	 * constructors call initFunctionDrawable; a 1080-pixel-wide screen gives 90.
	 */
	int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 12;
	String value;
	List<String> phoneNumbers;
	AyTransaction transaction;
	public int count = 0;
	public boolean showBadge = false;
	protected boolean clickYaoqing = false;
    String linkUrl;

	public UserInfoFuctionMain(Context context) {
		this.context = context;
		// The list is created here so setPhoneNumbers can append without a null check.
		phoneNumbers = new ArrayList<String>();
	}

	public void setLinkUrl(String url) {
		linkUrl = url;
	}

	@Override
	public void displayNextUi() {
	}

	public void initFunctionDrawable(Context context, int resId) {
		fuctionDrawable = context.getResources().getDrawable(resId);
		fuctionDrawable.setBounds(0, 0, drawableSize, drawableSize);
	}

	public void setClickYaoqing(boolean clickYaoqing) {
		this.clickYaoqing = clickYaoqing;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Appends to the existing list without clearing or removing duplicates; a null array throws
	 * NullPointerException.
	 */
	public void setPhoneNumbers(String[] number) {
		for (int i = 0; i < number.length; i++) {
			phoneNumbers.add(number[i]);
		}
	}
	
	/**
	 * Returns the live list itself, so changes by the caller affect this entry.
	 */
	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}
	
	public void setAyTransaction(AyTransaction transaction) {
		this.transaction = transaction;
	}
	
	public void setIconRes(int iconid) {
		initFunctionDrawable(context, iconid);
	}

	public void setFunctionName(String name) {
		fuctionName = name;
	}

}
