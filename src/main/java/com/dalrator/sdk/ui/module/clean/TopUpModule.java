/*
 * Builds a top-up screen where the user picks a gift card from an action sheet and pays for it.
 * setAndStart inflates the layout and wires two click handlers. Tapping the amount field rebuilds
 * currentStr and cardMaps from SpotLiveEngine.giftCards and shows the labels as sheet buttons; the
 * chosen label is written back into the amount field. The submit handler uses that label as the
 * key into cardMaps, builds a single-item Goods from the card and hands it to ShoppingPeople to
 * start payment, so the field text and the map keys must come from the same rebuild.
 */
package com.dalrator.sdk.ui.module.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopUpModule extends SpotliveModule implements ActionSheet.ActionSheetListener{

	public TopUpModule(Context context) {
		super(context);
	}

	LinearLayout topUpLayout;
	AyButton topUp;
	TextView topUpPay,userId,topUpMoney;
	CustomProgressDialog dialog;
	UserInfo userInfo;
	
	private void initTopUpLayout(){
		
		this.setTitle("账户充值");
		
		topUpLayout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.top_up"), null);
		
		currentLayout.addView(topUpLayout, params);
		
		userId = (TextView) findViewById(topUpLayout, ResourceIndex.getResourceId("R.id.top_up_id"));
		topUpMoney = (TextView) findViewById(topUpLayout, ResourceIndex.getResourceId("R.id.top_up_money"));
		topUp = (AyButton) findViewById(topUpLayout, ResourceIndex.getResourceId("R.id.top_up_submit"));
		topUp.setText("立即充值");
		topUp.setDefaultView(context);
		topUpPay = (TextView) findViewById(topUpLayout, ResourceIndex.getResourceId("R.id.top_up_pay"));
		// The payment icon is a square one twelfth of the screen width, e.g. 720 px gives r = 60
		// and 60x60 bounds; setCompoundDrawables draws with the bounds already set, so setBounds
		// must come first.
		int sW = SpotliveTabBarRootActivity.getScreenWidth();
		int r = sW / 12;
		Drawable alipayDrawable = getResources().getDrawable(ResourceIndex.getResourceId("R.drawable.top_up_alipay"));
		alipayDrawable.setBounds(0, 0, r, r);
		topUpPay.setCompoundDrawables(alipayDrawable, null, null, null);
		
		topUpMoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showActionSheet();
			}
		});
		
		// getUserInfo returns null when no login string is stored, in which case the id field
		// keeps whatever the layout shows.
		userInfo = getUserInfo();
		if(userInfo!=null){
			userId.setText(userInfo.getSocialId());
		}
		
		topUp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The payment path runs only when AvoidDoubleClick.clickAble() returns true, so
				// rapid repeat taps do not start more than one purchase.
				if(AvoidDoubleClick.clickAble()){
					String money = topUpMoney.getText().toString().trim();
					if(money==null||money.equals("")){
						Toast.makeText(context, "请选择充值卡", Toast.LENGTH_SHORT).show();
					}else{
						dialog = new CustomProgressDialog(context, 0);
						// The field text is a "value currency" label written by
						// onOtherButtonClick, and the same string is the key initCurrentStr put
						// into cardMaps.
						GiftCard gCard = cardMaps.get(money);
						Goods go = new Goods();
						go.setCurrency(gCard.getCurrency());
						go.setGoodsPrice(gCard.getPrice());
						go.setGoodsSerialnumber(gCard.getSku());
						go.setGoodsName(gCard.getName());
						// Quantity is fixed at one; the goods must be added to ShoppingPeople's
						// list before payForGoods, which receives the progress dialog created
						// above.
						go.setGoodsNum(1);
						AyLog.d("TopUpModule", gCard.toString());
						ShoppingPeople.shoppingPeople.addSingleShopToBuyShops(go);
						ShoppingPeople.shoppingPeople.payForGoods(context, dialog);
					}
				}
			}
		});
	}

	/**
	 * Parses the stored login string into a UserInfo; returns null when there is none.
	 */
	private UserInfo getUserInfo() {
		UserInfo userInfo = null;
		String userInfoStr = DalratorLoginAdapter.getUserInfoStr();
		if (userInfoStr != null)
			userInfo = UserInfo.getUserInfo(userInfoStr);
		return userInfo;
	}
	
	private void showActionSheet() {
		initCurrentStr();
		// The context is cast to FragmentActivity because the action sheet needs the support
		// fragment manager.
		FragmentActivity fActivity = (FragmentActivity) context;  
		ActionSheet.createBuilder(context, fActivity.getSupportFragmentManager())  
		    .setCancelButtonTitle("Cancel")  
		    .setOtherButtonTitles(currentStr)  
		    .setCancelableOnTouchOutside(true)  
		    .setListener(this).show();  
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The index counts only the other buttons, in the same order as currentStr, so it maps
		// straight back to the label.
		topUpMoney.setText(currentStr[index]);
	}

	String[] currentStr;
	
	Map<String,GiftCard> cardMaps;
	
	/**
	 * Runs each time the sheet opens so labels and map match the current giftCards. A card with
	 * value 50 and currency USD gets the label "50 USD". Two cards with the same value and
	 * currency give the same label twice, and the map keeps the later card for both.
	 */
	private void initCurrentStr(){
		List<String> carStr = new ArrayList<String>();
		if(cardMaps==null){
			cardMaps = new HashMap<String, GiftCard>();
		}else{
			cardMaps.clear();
		}
		// An empty list is installed when the engine has none, so the sheet then shows only
		// Cancel.
		if(SpotLiveEngine.giftCards==null){
			SpotLiveEngine.giftCards = new ArrayList<GiftCard>();
		}
		int size = SpotLiveEngine.giftCards.size();
			for(int i=0; i<size; i++){
				GiftCard gCard = SpotLiveEngine.giftCards.get(i);
				String key = gCard.getValue()+" "+gCard.getCurrency();
				carStr.add(key);
				cardMaps.put(key, gCard);
			}
		currentStr = carStr.toArray(new String[size]);
	}

	/**
	 * Entry point for the module; builds the whole screen on each call.
	 */
	@Override
	public void setAndStart(AyTransaction trans) {
			initTopUpLayout();
	}
}
