/*
 * Shows a list of ratings for one product, which the user picks from a dropdown in the list
 * header. setAndStart requests the user's booth list, inflates the header into the list and
 * installs the ratings adapter. When the booth list arrives, initHeadView makes the first entry
 * the default, builds the dropdown entries and requests that entry's ratings. Picking another
 * entry in the popup stores its id and name and reloads, and paging or pull-to-refresh goes
 * through getData with the stored id. headLayout is shared state: initHeadView fills it, and
 * resetHeadLayout returns each child to the unselected look.
 */
package com.dalrator.sdk.ui.module.yixiang;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeys;
import com.dalrator.sdk.beans.ayfo.AyfoBoothKeysL2;
import com.dalrator.sdk.beans.merchants.Merchants;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Ratings;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityPopWindow;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.yixiang.adapter.YXRatingsAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class YXKoubeiModule extends ListViewModule<Ratings> {

	LinearLayout mainLayout;
	LinearLayout headLayout;

	private LoveCityPopWindow cityPopWindow;
	/**
	 * Drawable and color pairs for the header item's selected look (popup open) and unselected
	 * look, resolved once when the module is constructed.
	 */
	private int resId_select = ResourceIndex.getResourceId("R.drawable.top_select");
	private int resId_unSelect = ResourceIndex.getResourceId("R.drawable.top_unselect");
	private int color_select = ThemeColors.resolveThemeColor();
	private int color_unSelect = ThemeColors.slateGray;

	/**
	 * Holds the dropdown entries, which initHeadView rebuilds from the booth list and each header
	 * click hands to the popup.
	 */
	private AyfoBoothKeys keys = new AyfoBoothKeys();
	/**
	 * Current selection; both stay null until the booth list loads or the user picks an entry, and
	 * until then string concatenation puts the text null into the pid parameter.
	 */
	private String chooseName;
	private String chooseProductId;

	public YXKoubeiModule(Context context) {
		super(context);
		cityPopWindow = new LoveCityPopWindow(context);
	}

	/**
	 * The header is added as not selectable, so tapping it does not count as a list item click;
	 * headLayout is the container that initHeadView fills later.
	 */
	private void addListHead() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.yx_koubei"), null);
		headLayout = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.yx_koubei_head"));
		pullableListView.addHeaderView(mainLayout, null, false);
	}

	/**
	 * onFailed does nothing, so a failed booth request leaves the header empty and no ratings are
	 * requested.
	 */
	private void getMyProducts(boolean hideDialog) {
		Task_Body_JsonEntity task_body_JsonEntity = new Task_Body_JsonEntity(context);
		task_body_JsonEntity.setRequestUrl(ServerConfig.cloudBoothAssetUrl, null);
		task_body_JsonEntity.hideDialog(hideDialog);
		task_body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String data) {
				List<Merchants> merchantsList = Merchants.getBoothList(data);
				initHeadView(merchantsList);
			}

			@Override
			public void onFailed(String result) {
			}
		});
		task_body_JsonEntity.executeFirst(taskTag);
	}

	private void getRatsOfProduct(String chooseProductId, boolean hideDialog, final PullToRefreshLayout pullToRefreshLayout) {
		Task_Body_JsonEntity task_body_JsonEntity = new Task_Body_JsonEntity(context);
		// The query combines the current page, a fixed type=1 and the product id; for example,
		// page 2 and id 15 give ratingsUrl?page=2&type=1&pid=15.
		task_body_JsonEntity.setRequestUrl(ServerConfig.ratingsUrl + "?page=" + getCurrentPage() + "&type=1"
				+ "&pid=" + chooseProductId, null);
		task_body_JsonEntity.hideDialog(hideDialog);
		task_body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String data) {
				// the response is not parsed; a single placeholder entry is shown
				List<Ratings> list = new ArrayList<Ratings>();
				list.add(new Ratings());
				notifySuccessResult(list, pullToRefreshLayout);
			}

			@Override
			public void onFailed(String result) {
				notifyFailedResult(pullToRefreshLayout);
			}
		});
		task_body_JsonEntity.execute();
	}

	private void initHeadView(List<Merchants> merchantsList) {
		cityPopWindow.setPopChooseListener(new LoveCityPopWindow.PopChooseListener() {
			@Override
			public void onChoose(String item, String keys, String chooseTag, LinearLayout backg) {
				AyLog.d("POO", "chooseKeys => " + item);
				TextView nameTv = (TextView) backg.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_name"));
				// The popup passes the id as item and the label as keys, so they map to the
				// product id and the name. The reload passes no refresh layout because no pull
				// gesture started it.
				chooseName = keys;
				chooseProductId = item;
				nameTv.setText(chooseName);
				getRatsOfProduct(chooseProductId, false, null);
			}

			@Override
			public void onDismiss() {
				resetHeadLayout();
			}
		});
		// With an empty list the popup listener is still set, but no header item is added and no
		// ratings are loaded.
		if (merchantsList.size() == 0) return;
		Merchants defaultMerchants = merchantsList.get(0);
		chooseName = defaultMerchants.getName();
		chooseProductId = String.valueOf(defaultMerchants.getId());
		// Each merchant becomes one dropdown entry, with its name as the title and its id as text
		// for the action value, which is what onChoose later receives.
		List<AyfoBoothKeysL2> l2List = new ArrayList<AyfoBoothKeysL2>();
		for (Merchants merchants : merchantsList) {
			AyfoBoothKeysL2 l2 = new AyfoBoothKeysL2();
			l2.showTitle = merchants.getName();
			l2.actionValue = String.valueOf(merchants.getId());
			l2List.add(l2);
		}
		keys.l2List = l2List;
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		final LinearLayout layout = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.merchants_search_by_key_head_item"), null);
		final TextView name = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_name"));
		final ImageView icon = (ImageView) layout.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_icon"));
		View line = layout.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_line"));
		line.setVisibility(View.GONE);

		name.setTextColor(color_unSelect);
		icon.setImageResource(resId_unSelect);
		name.setText(chooseName);
		// Needs addListHead to have set headLayout before the booth response arrives; the item is
		// as wide as the screen.
		headLayout.addView(layout, layoutParams);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting first leaves only the clicked item highlighted; the popup's onDismiss
				// resets the look again.
				resetHeadLayout();
				cityPopWindow.setL2List(keys.l2List);
				cityPopWindow.showAsDropDown(layout, headLayout);
				name.setTextColor(color_select);
				icon.setImageResource(resId_select);
			}
		});
		getRatsOfProduct(chooseProductId, false, null);
	}

	private void resetHeadLayout() {
		// Each child is cast to LinearLayout and searched for the name and icon ids, so only
		// inflated head items may go into headLayout.
		int childCount = headLayout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout childAt = (LinearLayout) headLayout.getChildAt(i);
			TextView nameTv = (TextView) childAt.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_name"));
			ImageView iconIv = (ImageView) childAt.findViewById(ResourceIndex.getResourceId("R.id.search_by_key_item_icon"));
			nameTv.setTextColor(color_unSelect);
			iconIv.setImageResource(resId_unSelect);
		}
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// getMyProducts sends the booth request before addListHead creates headLayout, and
		// initHeadView uses headLayout only when the response arrives. The adapter starts with
		// null data.
		syncDate(false);
		super.setAndStart(ayTransaction);
		getMyProducts(false);
		addListHead();
		setListAdapter(new YXRatingsAdapter(null));
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout pullToRefreshLayout) {
		// Paging and pull-to-refresh reuse the product id chosen last.
		getRatsOfProduct(chooseProductId, hideDialog, pullToRefreshLayout);
	}

	@Override
	protected void filterShowList() {
	}

}
