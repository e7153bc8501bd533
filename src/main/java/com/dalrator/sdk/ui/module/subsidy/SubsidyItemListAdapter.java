/*
 * Binds a list of Item objects into rows that show a title and a square icon one quarter of the
 * screen wide, reusing rows through SingleItemModuleViewHolder. setItems must be called before the
 * list asks for the count, because items starts as null. Each bind rebuilds the image URL from the
 * item's sid and time and starts a load.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

/**
 * 栏目列表数据适配器
 * 
 * */
public class SubsidyItemListAdapter extends BaseAdapter {
	/**
	 * Text size is the shared spacing value minus 3.
	 */
	int txtSize=AppHelper.defaultSpacing-3;
	LinearLayout.LayoutParams iconParams;
	
	Context context;
	List<Item> items;

	public SubsidyItemListAdapter(Context context) {
		super();
		this.context = context;
		// On a 1080-pixel-wide screen this gives 270x270; all rows share one params object.
		int iconWidth=SpotliveTabBarRootActivity.getScreenWidth()/4;
		int iconHeight=iconWidth;
		iconParams=new LinearLayout.LayoutParams(iconWidth, iconHeight);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every row, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SingleItemModuleViewHolder viewHolder;

		Item item = items.get(position);

		// Inflation, lookup and styling happen only for new rows; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			viewHolder = new SingleItemModuleViewHolder();
			convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.choose_car_item_item"), null);
			viewHolder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_item_item_img"));
			viewHolder.spotliveImageView.setLayoutParams(iconParams);
			viewHolder.txt_title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.choose_car_item_item_title"));
			viewHolder.txt_title.setTextSize(txtSize);
			viewHolder.txt_title.setTextColor(ThemeColors.slateGray);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SingleItemModuleViewHolder) convertView.getTag();
		}

		viewHolder.txt_title.setText(item.getTitle());
		// The image source is recomputed on every bind, so a recycled row loads the image of its
		// new item.
		viewHolder.pis = MousekeTools.getImagePis(item.getItemSid(), "0",
				AppHelper.imageSize, "explorer");

		String imgPath = MousekeTools.makeImageUrl(null, "" + item.getTime(),
				viewHolder.pis);
		LoadImage.displayImage(imgPath, viewHolder.spotliveImageView);

		return convertView;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}
}
