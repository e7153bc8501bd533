/*
 * Lists the newest products matching one fixed filter, under an optional title row. initView adds
 * the header, attaches an adapter and sends a JSON request to AppHelper.syncUrl. On success, the
 * response's options field is parsed into products and pushed into the adapter, which refreshes
 * listView.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.jixie.adapter.JXChushouAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JXNewReleaseHood extends TouchParent implements
		TouchSetItemInterface {
	private static final int newsCount = 4;//最新4条添加的出售 
	private AyListView listView;
	private JXChushouAdapter forumAdapter;

	public JXNewReleaseHood(Context context) {
		super(context);
	}

	@Override
	public int getChildHeight() {
		return 0;
	}

	@Override
	public View getView(Item i) {
		item = i;
		if (listView == null) {
			listView = new AyListView(mContext);
			listView.setFocusable(false);
		}
		return listView;
	}

	@Override
	public void initView() {
		initListHead();
		forumAdapter = new JXChushouAdapter(null);
		listView.setAdapter(forumAdapter);
		getMessages(true);
	}

	private int getCurrentPage() {
		return 1;
	}

	private void getMessages(boolean hideDialog) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(mContext);
		// Asks for newsCount (4) records of page 1 with the fixed filter string and a null second
		// argument.
		JSONObject body = TaskJsonBody.json_GetProductsByFilter("租售", null,
				newsCount, getCurrentPage());
		task.setRequestUrl(AppHelper.syncUrl, body);

		// initView passes true.
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String responseInfo) {
				notifySuccessResult(responseInfo);
			}

			@Override
			public void onFailed(String error) {

			}
		});
		task.executeFirst();
	}

	private void initListHead() {
		if (!MousekeTools.hideTitle(item)) {
			TextView pageNav = new TextView(mContext);
			pageNav.setPadding(pad_total_layout, top_pad, pad_total_layout,
					bottom_pad);
			listView.addHeaderView(pageNav);
			pageNav.setText(item.getTitle());
			pageNav.setTextColor(ThemeColors.slateGray);
			// Fixed at 14sp here, while ForumHood uses the shared titleSize.
			pageNav.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
	}

	private void notifySuccessResult(String responseInfo) {
		try {
			JSONObject object = new JSONObject(responseInfo);
			// A response without options leaves the list unchanged, and unparsable JSON is only
			// logged.
			if (object.has("options")) {
				List<MerchantsProduct> products = MerchantsProduct
						.getMerchantsProductsFromStr(object.getString("options"), false);
				forumAdapter.setProducts(products);
				forumAdapter.notifyDatas(listView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
