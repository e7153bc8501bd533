/*
 * Shows an item's web view with a bottom bar whose join and up buttons act on the item's subtitle
 * read as JSON. Both buttons use the same logic: a "callingTelephoneNumber" key opens a call
 * dialog for that number, otherwise a "buyPermissions" key opens the member frame for this
 * transaction. A subtitle that is not JSON, or has neither key, does nothing on tap.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.yixiang.base.BaseFlyerModule;
import com.dalrator.sdk.ui.view.AyDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Flyer_FengongsiModule extends BaseFlyerModule{

	public Flyer_FengongsiModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// item is set before the click setters run, because they read its subtitle once when they
		// attach the listener.
		item = MousekeTools.getItemWithTransaction(transaction);
		showWebView();
		showBtmLayout();
		setJoinClick(item);
		setUpClick(item);
	}
	
	private void setJoinClick(Item item){
		final String subtitle = item.getSubtitle();
		join.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MousekeTools.isJsonString(subtitle)){
					
					
					try {
						JSONObject jsonObject = new JSONObject(subtitle);
						// The phone key is checked first, so when both keys are present the call
						// dialog wins.
						if(jsonObject.has("callingTelephoneNumber")){
							String callingTelephoneNumber = jsonObject.getString("callingTelephoneNumber");
							AyDialog.showCallPhoneDialog(context, callingTelephoneNumber);
							return ;
						}
						if (jsonObject.has("buyPermissions")) {
							MousekeTools.displayNextUi(transaction.getTransactionId(), transaction.getParentId(), SpotLiveEngine.FRAME_TYPE_YX_asmember, "", null, context);
							return ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
				
			}
		});
	}
	

	/**
	 * Same rules as the join button, attached to the up button.
	 */
	private void setUpClick(Item item){
		final String subtitle = item.getSubtitle();
		up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MousekeTools.isJsonString(subtitle)){
					
					
					try {
						JSONObject jsonObject = new JSONObject(subtitle);
						if(jsonObject.has("callingTelephoneNumber")){
							String callingTelephoneNumber = jsonObject.getString("callingTelephoneNumber");
							AyDialog.showCallPhoneDialog(context, callingTelephoneNumber);
							return ;
						}
						if (jsonObject.has("buyPermissions")) {
							MousekeTools.displayNextUi(transaction.getTransactionId(), transaction.getParentId(), SpotLiveEngine.FRAME_TYPE_YX_asmember, "", null, context);
							return ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					
				}
				
			}
		});
	}
	
	
}
