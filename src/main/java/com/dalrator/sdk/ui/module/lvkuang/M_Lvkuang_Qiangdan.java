/*
 * Shows a slide view, an image built from the transaction's first item, and a status button that
 * sends a driver-state request. Tapping the button checks the locally stored level names. If the
 * check passes, onStartWork sends one collection whose value depends on isWorking. On success,
 * getCollections fetches the state back and posts through updateUiHander, and updateUI then sets
 * the button's look and isWorking from the returned status. setAndStart builds the layout and
 * creates the handler. spotliveOnResume fetches collections once logged in, until a fetch has
 * succeeded.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class M_Lvkuang_Qiangdan extends SpotliveModule {

	ScrollView main;
	SpotliveImageView auditImg;
	private TextView startWork;

	/**
	 * Mirrors the last status read in updateUI and decides which value the next onStartWork sends.
	 */
	private boolean isWorking = false;
	/**
	 * Passed both as the collection argument and as the operation of sendRequest, and not
	 * reassigned in this class.
	 */
	private String currentOperation = "write";
	private ShunfengcheCollection jiedanCollection;
	private ShunfengcheCollection nojiedanCollection;
	/**
	 * Set on the first successful fetch; after that spotliveOnResume stops fetching.
	 */
	boolean hasGetCollections = false;
	private List<ShunfengcheCollection> requestCollections;
	private List<ShunfengcheCollection> responseCollections;

	private CollectionOperator operator;

	/**
	 * Stays null until getFirstItem finds an item, and guards both the image click and the image
	 * sizing.
	 */
	Item firstItem;

	/**
	 * Starts with an unpadded slide view and empty lists; initMain attaches the slide view later.
	 */
	public M_Lvkuang_Qiangdan(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		requestCollections = new ArrayList<ShunfengcheCollection>();
		responseCollections = new ArrayList<ShunfengcheCollection>();

		operator = new CollectionOperator(context);
	}

	/**
	 * Runs asynchronously. On success the list is replaced with the parsed data and an update is
	 * posted, so updateUI runs through the handler. Failures are ignored, and hasGetCollections
	 * stays false so the next resume retries.
	 */
	private void getCollections() {
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {

			@Override
			public void onSuccess(String data) {
				hasGetCollections = true;
				responseCollections.clear();
				responseCollections = ShunfengcheCollection
						.getShunfengcheCollections(data);
				updateUiHander.sendUpdateUiMsg();
			}

			@Override
			public void onFailed(String msg) {

			}
		});
	}

	/**
	 * Passes the transaction id with 0 and 1 and keeps element 0 of the result. hideDialog(true)
	 * is called only when an item was found.
	 */
	private void getFirstItem(AyTransaction transaction) {
		List<Item> showItems = MousekeTools.getShowItems(
				transaction.getTransactionId(), 0, 1);
		if (showItems != null && showItems.size() > 0) {
			firstItem = showItems.get(0);
			hideDialog(true);
		}
	}

	/**
	 * True only when the level name list is non-null and contains exactly the listed string; any
	 * other case gives false.
	 */
	private boolean hasRenzheng() {
		List<String> huiyuanLevelName = DalratorLoginAdapter.getUserInfoFromLocal()
				.getHuiyuanLevelName();
		if (huiyuanLevelName != null)
			if (huiyuanLevelName.contains("绿匡速运车主群")) {
				return true;
			}
		return false;
	}

	/**
	 * Adds the inflated layout to currentLayout with params, so it runs after super.setAndStart in
	 * setAndStart.
	 */
	private void initMain() {
		main = (ScrollView) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.lvkuang_qiangdan"), null);

		currentLayout.addView(main, params);

		LinearLayout slideLayout = (LinearLayout) findViewById(main,
				ResourceIndex.getResourceId("R.id.lvkuang_qiangdan_slide"));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, layoutParams);

		startWork = (TextView) findViewById(main,
				ResourceIndex.getResourceId("R.id.lvkuang_qiangdan_status"));
		startWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasRenzheng())
					onStartWork();
				else
					AyDialog.showSimpleMsgOnlyOk(context, "您还不是车主，暂不能接单，请申请认证并等待审核通过！");
			}
		});

		auditImg = (SpotliveImageView) findViewById(main,
				ResourceIndex.getResourceId("R.id.lvkuang_qiangdan_audit"));
		auditImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Navigation needs three things in turn: the double-click guard, no pending login,
				// and a loaded firstItem.
				if (AvoidDoubleClick.clickAble()) {
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						if (firstItem != null)
							firstItem.displayNextModule(context);
					}
				}
			}
		});
	}

	/**
	 * Clearing first means each request carries exactly one collection. For example, if the last
	 * status was 1, isWorking is true and the first value is sent. The button is not toggled
	 * locally; the success path re-fetches, so the button follows the returned status.
	 */
	private void onStartWork() {
		requestCollections.clear();
		if (isWorking) {
			nojiedanCollection = ShunfengcheCollection
					.getDriverStateCollectionWithValue(
							"不接单", currentOperation);
			requestCollections.add(nojiedanCollection);
		} else {
			jiedanCollection = ShunfengcheCollection
					.getDriverStateCollectionWithValue(
							"接单", currentOperation);
			requestCollections.add(jiedanCollection);
		}
		String entity = ShunfengcheCollection.getEntity(requestCollections);
		operator.sendRequest(entity, currentOperation,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onSuccess(String data) {
						getCollections();
					}

					@Override
					public void onFailed(String msg) {
						tishiLogin(msg);
					}
				});
	}

	/**
	 * Parses the failure message as JSON. The dialog shows only when "operation" is non-empty and
	 * "errcode" is above 0: {"operation":"x","errcode":3} shows it, while a missing key or errcode
	 * 0 does not. Non-JSON input is caught and printed.
	 */
	private void tishiLogin(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String operationStr = "";
			int errorCode = 0;
			if (jsonObject.has("operation"))
				operationStr = jsonObject.getString("operation");
			if (jsonObject.has("errcode"))
				errorCode = jsonObject.getInt("errcode");

			if (!operationStr.equals("") && errorCode > 0) {
				AyDialog.showSimpleMsgOnlyOk(context, "请先登录");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private UpdateUiHander updateUiHander;

	/**
	 * Does nothing on an empty list. Only collections with the exact label are read, and if
	 * several match, the last one wins. Statuses other than 0 and 1 leave the button and isWorking
	 * unchanged.
	 */
	private void updateUI() {
		if (responseCollections.size() == 0)
			return;
		for (ShunfengcheCollection shunfengcheCollection : responseCollections) {
			if (shunfengcheCollection.getLabel().equals("是否接单")) {
				switch (shunfengcheCollection.getStatus()) {
				case 0:
					// 开始接单
					startWork.setText("开始接单");
					startWork
							.setBackgroundResource(ResourceIndex
									.getResourceId("R.drawable.bg_circular_greenline"));
					startWork.setTextColor(ThemeColors.green);
					isWorking = false;
					break;
				case 1:
					// 停止接单
					startWork.setText("停止接单");
					startWork
							.setBackgroundResource(ResourceIndex
									.getResourceId("R.drawable.bg_circular_red"));
					startWork.setTextColor(ThemeColors.pureRed);
					isWorking = true;
					break;
				}
			}
		}
		AyLog.d("DriverUpdate", "isWorking => " + isWorking);
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getCollections();
	}

	/**
	 * The first item is loaded from t before super runs. The layout is built after super, and the
	 * update handler is created last.
	 */
	@Override
	public void setAndStart(AyTransaction t) {
		showSlide(true);
		getFirstItem(t);
		super.setAndStart(t);
		initMain();
		sentUpdateMainUiMessage();

		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				updateUI();
			}
		});
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Hides or shows the login UI on every resume, but fetches only until one fetch has
		// succeeded.
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
			if (!hasGetCollections)
				getCollections();
		} else
			showLoginUi();
	}

	/**
	 * Sizes the image from the screen width and firstItem, then shows it with the item of the
	 * current transaction. The step is skipped while firstItem is null.
	 */
	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();

		if (firstItem != null) {
			BitmapDisplaySize displaySizeFromItemAndWidth = MousekeTools
					.getBitmapDisplaySizeFromItemAndWidth(
							SpotliveTabBarRootActivity.getScreenWidth(),
							firstItem);
			auditImg.setLayoutParams(new LinearLayout.LayoutParams(
					displaySizeFromItemAndWidth.getWidth(),
					displaySizeFromItemAndWidth.getHeight()));

			Item item = MousekeTools
					.getItemWithTransaction(M_Lvkuang_Qiangdan.this.transaction);
			firstItem.showImg(auditImg, "slide", item);
		}
	}

	/**
	 * Reloads the first item from the current transaction and asks for a main UI refresh, which
	 * reaches updateChildUiByHandler.
	 */
	@Override
	public void updateList() {
		super.updateList();
		getFirstItem(transaction);
		sentUpdateMainUiMessage();
	}
}
