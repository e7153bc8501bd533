/*
 * Fills rating rows with a reply button, a rating date, a consumption date and a horizontal strip
 * of images. getView does not read the Ratings item at its position. Both dates are today's date,
 * and on each call the strip receives the same three MerchantsImage entries built inside the
 * method. Each holder keeps its own HAdapter, so a recycled row updates its existing strip instead
 * of getting a new adapter.
 */
package com.dalrator.sdk.ui.module.yixiang.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class YXRatingsAdapter extends ListAdapter<Ratings> {
	
	int pad_top = 0;

	public YXRatingsAdapter(List<Ratings> dataList) {
		super(dataList);
		// The padding unit scales with screen width, so a width of 1080 px gives 10 and the reply
		// button gets 40 left and right and 10 top and bottom.
		pad_top = SpotliveTabBarRootActivity.getScreenWidth()/100;
	}
	
	@Override
	public android.view.View getView(int position, android.view.View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (null==convertView) {
			holder=new ViewHolder();
			convertView=View.inflate(parent.getContext(), ResourceIndex.getResourceId("R.layout.yx_koubei_product_item"), null);
			holder.userIcon=(SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_usericon"));
			holder.userName=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_username"));
			holder.userRat=(RatingBar) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_user_rate"));
			holder.ratContent=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_content"));
			holder.ratImgs = (HorizontalListView)convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_images"));
			holder.reply=(AyButton) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_callback"));
			holder.ratDate =(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_date"));
			holder.costDate=(TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.yx_koubei_product_cost_date"));
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		//暂时填写当前日期
		String format = "yyyy-MM-dd";
		// The millisecond clock is divided by 1000 before formatting, giving the same seconds
		// value that is used for the image ts fields below.
		String dateFromTime = MousekeTools.getDateFromTime(
				String.valueOf(System.currentTimeMillis()/1000), format);
		String rateD = "评价时间\t:\t"+dateFromTime;
		String cosuD = "消费时间\t:\t"+dateFromTime;
		
		holder.ratDate.setText(rateD);
		holder.costDate.setText(cosuD);
		holder.reply.setText("回复");
		// The reply button's style and padding are applied again on every bind, not only when the
		// row is inflated.
		holder.reply.setSpecialBtnNoYuanjiao(parent.getContext(), ThemeColors.tangerine, ThemeColors.lightGray, ThemeColors.white);
		holder.reply.setAyPadding(pad_top*4,pad_top,pad_top*4,pad_top);
		
		// The tap opens the reply frame, and this handler passes no rating data to it.
		holder.reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MousekeTools.displayNextUi(SpotLiveEngine.FRAME_YX_Reply, parent.getContext());
			}
		});
		
		// Any exception while building or binding the images hides the strip instead of failing
		// the whole row.
		try {
			// Three entries with fixed ids, a 100 by 100 size and the current seconds as ts are
			// built on each call, so the list always holds three items.
			List<MerchantsImage> imgList=new ArrayList<MerchantsImage>();
			MerchantsImage mI=new MerchantsImage();
			mI.id="123";
			mI.ts=String.valueOf(System.currentTimeMillis()/1000);
			mI.width=100;
			mI.height=100;
			imgList.add(mI);
			
			MerchantsImage mI2=new MerchantsImage();
			mI2.id="456";
			mI2.ts=String.valueOf(System.currentTimeMillis()/1000);
			mI2.width=100;
			mI2.height=100;
			imgList.add(mI2);
			
			MerchantsImage mI3=new MerchantsImage();
			mI3.id="789";
			mI3.ts=String.valueOf(System.currentTimeMillis()/1000);
			mI3.width=100;
			mI3.height=100;
			imgList.add(mI3);
			
			// An empty list hides the strip. Otherwise the holder's HAdapter is created once and
			// given the list, and on later binds of the same recycled row it only receives the new
			// list and is refreshed.
			if (imgList.size()==0) {
				holder.ratImgs.setVisibility(View.GONE);
			}else {
				holder.ratImgs.setVisibility(View.VISIBLE);
				if (holder.hAdapter == null) {
		            holder.hAdapter = new HAdapter() ;
		            holder.hAdapter.setImgList(imgList);
		            holder.ratImgs.setAdapter(holder.hAdapter);
		        }else {
		            holder.hAdapter.setImgList(imgList);
		            holder.hAdapter.notifyDataSetChanged();
		        }
			}
		} catch (Exception e) {
			holder.ratImgs.setVisibility(View.GONE);
		}
		
		
		return convertView;
	};

	class ViewHolder{
		SpotliveImageView userIcon;
		TextView userName,ratContent,ratDate,costDate;
		RatingBar userRat;
		AyButton reply;
		HorizontalListView ratImgs;
		HAdapter hAdapter;
	}

}
