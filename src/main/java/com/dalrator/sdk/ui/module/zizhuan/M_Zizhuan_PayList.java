/*
 * Shows a pull-to-refresh list of member products for one asset category, and sends a tap on a
 * product to a chat, a group join, or the purchase screen for its matching plan. setAndStart fills
 * in default transaction ids from the shared ZZT.specialDataDict, starts two independent requests
 * and installs the adapter. getProducts loads up to 25 products per page into the list, while
 * getTaocan fills taocanList with plans. A default tap looks up the plan whose asset ends with the
 * product id, so such taps do nothing until the plan request has succeeded. uiFrom, read from the
 * screen's JSON argument, is copied into the plan handed to the next screen.
 */
package com.dalrator.sdk.ui.module.zizhuan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.functions.UserInfoQQService;
import com.dalrator.sdk.ui.module.zizhuan.entity.Plan;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_Zizhuan_PayList extends ListViewModule<MerchantsProduct> {
	/**
	 * Taken from ZZT.specialDataDict on each load; once set, it is kept even if the shared
	 * dictionary later becomes null.
	 */
	private String assetCategoryId;
	/**
	 * Plans from the fee plan request; null until that request succeeds, and left as it was when
	 * the request fails or returns an error.
	 */
	private List<Plan> taocanList;
	/**
	 * Defaults to the share origin (2) when the screen argument carries no origin tag; see
	 * getThisUiFrom.
	 */
	private int uiFrom = M_Zizhuan_chongzhi.chongzhi_from_share_ui;

	public M_Zizhuan_PayList(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
	}

	/**
	 * Wraps the slide module in a full-width layout and adds it as a non-selectable list header,
	 * so it scrolls with the products but is not a tappable row.
	 */
	private void addSilde() {
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(slideViewModule, params);
		pullableListView.addHeaderView(layout, null, false);
	}

	@Override
	protected void filterShowList() {

	}

	@Override
	public void getData(boolean dialog, final PullToRefreshLayout layout) {
		getProducts(dialog, layout);
	}

	/**
	 * Builds the filter "categoryIds=[id]" from the category id, so id 7 gives "categoryIds=[7]",
	 * and asks for page getCurrentPage() with 25 items. Without a category id no request is sent
	 * and neither notify method runs.
	 */
	private void getProducts(boolean dialog, final PullToRefreshLayout layout) {
		if (ZZT.specialDataDict != null)
			assetCategoryId = ZZT.specialDataDict.AssetCategoryId;
		if (assetCategoryId != null) {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = TaskJsonBody.json_GetProductsByFilter(
					"categoryIds=[" + assetCategoryId + "]", null, 25,
					getCurrentPage());
			task.setRequestUrl(ServerConfig.syncUrl, jsonObject);
			task.hideDialog(dialog);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					// Parsed products go to the base list together with the layout passed in,
					// which is null for the first load started from setAndStart.
					List<MerchantsProduct> products = MerchantsProduct
							.getMerchantsProductsFromOptions(result);
					notifySuccessResult(products, layout);
				}

				@Override
				public void onFailed(String msg) {
					notifyFailedResult(layout);
				}
			});
			task.execute();
		}
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// Only a transaction whose parent id and transaction id both equal ServerConfig.invalidId
		// is given the ids of memberServiceList; a transaction with any real id is kept as is.
		if ((ayTransaction != null)
				&& (ayTransaction.getParentId() - (ServerConfig.invalidId) == 0)
				&& (ayTransaction.getTransactionId() - ServerConfig.invalidId) == 0) {
			if (ZZT.specialDataDict != null && ZZT.specialDataDict.memberServiceList != null) {
				ayTransaction
						.setTransactionId(ZZT.specialDataDict.memberServiceList.itemId);
				ayTransaction
						.setParentId(ZZT.specialDataDict.memberServiceList.parentId);
			}
		}
		// These switches run before super.setAndStart, so the base module starts with loading more
		// turned off and the slide shown.
		syncDate(false);
		setCanLoadMore(false);
		showSlide(true);
		super.setAndStart(ayTransaction);
		setTitle("开通会员");
		// getTaocan and getData are asynchronous and independent, so products can appear before
		// taocanList exists.
		getTaocan();
		getData(false, null);
		addSilde();
		// The click handler reads uiFrom at tap time, not when the row is bound, so the value read
		// here is the one used.
		getThisUiFrom();
		// The adapter receives the showList reference itself, so it reads whatever the base list
		// puts into that list.
		setListAdapter(new PayListAdapter(showList));

	}

	/**
	 * Loads fee plans with the dialog hidden; on a response without error, data.plan is parsed
	 * with fastjson into Plan objects. A missing data or plan key, a JSON error or a failed
	 * request leaves taocanList as it was.
	 */
	private void getTaocan() {
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		task_Body_JsonEntity
				.setRequestUrl(ServerConfig.shoppingFeePlanUrl, null);
		task_Body_JsonEntity.hideDialog(true);
		task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				if (!AyResponseTool.hasError(result)) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.has("data")) {
							object = object.getJSONObject("data");
							if (object.has("plan")) {
								String planStr = object.getString("plan");
								taocanList = JSON.parseArray(planStr,
										Plan.class);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed(String msg) {

			}
		});
		task_Body_JsonEntity.execute();
	}

	class PayListAdapter extends ListAdapter<MerchantsProduct> {

		public PayListAdapter(List<MerchantsProduct> dataList) {
			super(dataList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Holder reuse: the layout is inflated and its views looked up only when no recycled
			// view is offered.
			SingleItemModuleViewHolder holder;
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.bigtrip_list_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.bigtrip_item_img"));
				holder.txt_title = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.bigtrip_item_title"));
				// The separator line and the title are hidden once, at inflate time, so each row
				// shows only the product image.
				convertView.findViewById(
						ResourceIndex
								.getResourceId("R.id.bigtrip_item_line"))
						.setVisibility(View.GONE);
				holder.txt_title.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			final MerchantsProduct product = getItem(position);
			LoadImage.displayImage_Pimg(product.getFirstImg(),
					holder.spotliveImageView);
			// A new listener is set on every bind, so a recycled row always acts on the product
			// now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = product.getSpotLayout();
					String shortDesc = product.getShortDescription();
					switch (position) {
					// Layout 223 takes the "android" value from the short-description JSON and
					// opens a chat with it; non-JSON text or a missing key does nothing.
					case 223:
						if (MousekeTools.isJsonString(shortDesc)) {
							try {
								JSONObject object = new JSONObject(shortDesc);
								if (object.has("android")) {
									lianxiQQ(context,
											object.getString("android"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					// Layout 224 uses the same "android" value as the key for joining a group.
					case 224:
						if (MousekeTools.isJsonString(shortDesc)) {
							try {
								JSONObject object = new JSONObject(shortDesc);
								if (object.has("android")) {
									joinQQGroupByAndroid(context,
											object.getString("android"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						break;
					// Any other layout opens the next screen with the plan whose asset ends with
					// this product id; product 512 matches asset "A512". The plan is stamped with
					// uiFrom, serialized by fastjson and reparsed into an org.json object for
					// displayNextUi. With no matching plan nothing happens.
					default:
						try {
							Plan plan = getTaocanById(
									String.valueOf(product.getId()),
									taocanList);
							if (plan != null) {
								plan.uiFrom = uiFrom;
								String json_plan = JSON.toJSONString(plan);
								JSONObject json_ = new JSONObject(json_plan);
								MousekeTools.displayNextUi(
										10162,
										context, json_);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Appends the trimmed key to a group-join URI and starts an activity for it. Returns false
	 * instead of throwing when startActivity fails, for example when no app handles the URI.
	 */
	public boolean joinQQGroupByAndroid(Context context, String key) {
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key.trim()));
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the first plan, in list order, whose asset ends with id; returns null when the list
	 * is null or nothing matches.
	 */
	private Plan getTaocanById(String id, List<Plan> taocan) {
		if (taocan != null) {
			for (Plan plan : taocan) {
				if (plan.asset.endsWith(id))
					return plan;
			}
		}
		return null;
	}

	private void lianxiQQ(Context context, String qqStr) {
		UserInfoQQService.chat(context, qqStr);
	}

	/**
	 * 获取开通会员的充值方式，是从share还是从主页
	 */
	private void getThisUiFrom() {
		// The screen argument is cast to JSONObject. When it lacks the origin tag, or the value is
		// not an int, uiFrom keeps its default.
		JSONObject jsonObject = (JSONObject) getObject();
		if (jsonObject != null) {
			if (jsonObject.has(M_Zizhuan_chongzhi.chongzhi_way_from_tag)) {
				try {
					uiFrom = jsonObject
							.getInt(M_Zizhuan_chongzhi.chongzhi_way_from_tag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
