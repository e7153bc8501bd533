/*
 * Shows a read-only list of one card's operation records, which arrive from the previous screen.
 * setAndStart turns off refresh and load-more, puts an adapter over showList, and then initKYDCard
 * parses the transmitted JSON into a KYD_Card and shows its operationRecords. getData does
 * nothing, so the list is filled only when the screen starts.
 */
package com.dalrator.sdk.ui.module.kayidai;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.beans.Transmit;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.kayidai.adapter.KydJiluAdapter;
import com.dalrator.sdk.ui.module.kayidai.entity.KYD_Card;
import com.dalrator.sdk.ui.module.kayidai.entity.OperationRecord;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作记录
 * 
 */
public class M_KYD_Jilu extends ListViewModule<OperationRecord> {

	private KYD_Card kyd_card_from_up;
	/**
	 * The calling screen must put the card's JSON string under this key.
	 */
	public static final String key_KYD_Card_jilu = "key_KYD_Card_jilu";

	public M_KYD_Jilu(Context context) {
		super(context);
	}

	@Override
	protected void filterShowList() {
	}

	@Override
	public void getData(boolean isUp, PullToRefreshLayout pullToRefreshLayout) {

	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		setCanRefresh(false);
		setCanLoadMore(false);
		super.setAndStart(transaction);
		setListAdapter(new KydJiluAdapter(showList));
		initKYDCard();
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	private void initKYDCard() {
		Transmit transmit = (Transmit) getObject();
		if (transmit != null && transmit.jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(transmit.jsonString);
				if (jsonObject.has(key_KYD_Card_jilu)) {
					kyd_card_from_up = JSON.parseObject(jsonObject.getString(key_KYD_Card_jilu),
							KYD_Card.class);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A missing transmit, a missing key or bad JSON all lead here, so the list gets a new
		// card's default operationRecords.
		if(kyd_card_from_up == null){
			kyd_card_from_up = new KYD_Card();
		}
		showList.clear();
		notifySuccessResult(kyd_card_from_up.operationRecords, null);
	}

}
