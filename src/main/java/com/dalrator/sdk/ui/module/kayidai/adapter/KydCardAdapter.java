/*
 * Binds KYD_Card entries to list rows that show bank name, card number, credit line, balances,
 * dates and holder name. Each row has a left part that fills the row and a right part whose width
 * comes from the constructor. Clicks on the right part go to the listener with the row position.
 * Looked-up child views are cached in a VH stored as the row's tag.
 */
package com.dalrator.sdk.ui.module.kayidai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.kayidai.entity.KYD_Card;

import java.util.List;

public class KydCardAdapter extends ListAdapter<KYD_Card> {
	
	/**
	 * Stays 0 with the one-argument constructor, which gives the right part zero width.
	 */
	private int mRightWidth = 0;
	
	/**
	 * 单击事件监听器
	 */
	private IOnItemRightClickListener mListener = null;
	
	/**
	 * Receives the clicked right-part view and the row position.
	 */
	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}
	
	public KydCardAdapter(List<KYD_Card> datas) {
		super(datas);
	}
	
	public KydCardAdapter(List<KYD_Card> datas, int rightWidth, IOnItemRightClickListener listener) {
		super(datas);
		mRightWidth = rightWidth;
		mListener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		VH vh = null;
		// A new row is inflated and its children are looked up once; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.kyd_card_item"), null);
			vh = new VH();
			vh.item_left = convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_left"));
			vh.item_right = convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_right"));
			vh.item_right_txt = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_right_txt"));
			vh.bankName = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_bankname"));
			vh.bankNum = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_banknum"));
			vh.edu_total = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_edu"));
			vh.money_yinghuan = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_yinghuan"));
			vh.huankuan_date = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_huankuan_date"));
			vh.money_need = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_need_huan"));
			vh.chuzhang_date = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_chuzhang_date"));
			vh.userName = (TextView)convertView.findViewById(ResourceIndex.getResourceId("R.id.kyd_card_item_username"));

			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

        KYD_Card item = getItem(position);
        
        // The numeric fields go through String.valueOf because setText with an int would treat the
        // number as a string resource id.
        vh.bankName.setText(item.bankName);
        vh.bankNum.setText(item.bankCardNumber);
        vh.edu_total.setText(String.valueOf(item.creditLine));
        vh.money_yinghuan.setText(String.valueOf(item.currentBalance));
        vh.huankuan_date.setText(item.repaymentDate);
        vh.money_need.setText(String.valueOf(item.stillNeedPayment));
        vh.chuzhang_date.setText(item.settlementDate);
        vh.userName.setText(item.cardholderName);
        
        // Layout params are set on every bind, so recycled rows also get the current right width.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        vh.item_left.setLayoutParams(lp1);
        
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        vh.item_right.setLayoutParams(lp2);
        
        // The listener is set again on each bind so that a recycled row reports its new position;
        // clicks do nothing when no listener was given.
        vh.item_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightClick(v, position);
				}
			}
		});
		return convertView;
	}
	
	class VH {
		View item_left;
		View item_right;
		TextView item_right_txt;
		TextView bankName;
		TextView bankNum;
		TextView edu_total;
		TextView money_yinghuan;
		TextView huankuan_date;
		TextView money_need;
		TextView chuzhang_date;
		TextView userName;
	}
}
