/*
 * Shows a driver-status screen where the driver picks between zhuanche and fankong (the latter
 * needing an address) and toggles whether orders are accepted, sending each choice to the server.
 * setAndStart creates the UpdateUiHander, builds the layout and then fetches the stored state.
 * Every successful send calls getCollections again, which replaces responseCollections and posts
 * an update message whose listener runs updateUI. updateUI redraws the views from the server's
 * state. chooseZhuanche is shared by the click handlers, updateUI and onSubmit, and isWorking is
 * set only by updateUI.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DriverUpdateStateModule extends SpotliveModule {

	private LinearLayout mainLayout;
	private TextView zhuanche;
	private TextView fankong;
	private EditText address;
	private AyButton submit;
	private TextView startWork;
	
	private TextView fankongTitle;
	/**
	 * Text size two below AppHelper.defaultSpacing, applied to every text view in initLayout.
	 */
	private int currentTxtSize = AppHelper.defaultSpacing - 2;

	private Drawable select;
	private Drawable unselect;
	/**
	 * True when zhuanche is selected; onSubmit reads it to decide which collections to send.
	 */
	private boolean chooseZhuanche = true;
	/**
	 * Mirrors the server's accept-orders status as last applied by updateUI; onStartWork requests
	 * the opposite state.
	 */
	private boolean isWorking = false;

	private ShunfengcheCollection zhuancheCollection;
	private ShunfengcheCollection fankongCollection;
	private ShunfengcheCollection addressCollection;
	private ShunfengcheCollection jiedanCollection;
	private ShunfengcheCollection nojiedanCollection;
	/**
	 * Rebuilt for every send: cleared, then filled with the collections for that request only.
	 */
	private List<ShunfengcheCollection> requestCollections;
	private List<ShunfengcheCollection> responseCollections;

	/**
	 * Passed to every collection builder and to sendRequest, so all outgoing requests use the same
	 * operation.
	 */
	private String currentOperation = "write";
	private UpdateUiHander updateUiHander;

	private CollectionOperator operator;

	/**
	 * Square size for the selection icons, e.g. a 1080 px wide screen gives 72 px. Field
	 * initializers run before the constructor body, so the value is already set when the
	 * constructor builds the drawables.
	 */
	private int drawableSize = SpotliveTabBarRootActivity.getScreenWidth() / 15;

	public DriverUpdateStateModule(Context context) {
		super(context);

		select = initFunctionDrawable(context, ResourceIndex
				.getResourceId("R.drawable.sf_select_red"));
		unselect = initFunctionDrawable(context, ResourceIndex
				.getResourceId("R.drawable.sf_select_gray"));

		requestCollections = new ArrayList<ShunfengcheCollection>();
		responseCollections = new ArrayList<ShunfengcheCollection>();

		operator = new CollectionOperator(context);
	}

	/**
	 * Reloads the server state. On success the old list is cleared and the field is pointed at the
	 * newly parsed list. A failure is ignored, so the screen keeps whatever it showed before.
	 */
	private void getCollections() {
		operator.getResponse(context,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onSuccess(String result) {
						responseCollections.clear();
						responseCollections = ShunfengcheCollection
								.getShunfengcheCollections(result);
						// Requires setAndStart to have created updateUiHander first; its listener
						// calls updateUI.
						updateUiHander.sendUpdateUiMsg();
					}

					@Override
					public void onFailed(String result) {
					}

				});
	}

	/**
	 * Resets the selection to zhuanche and wires the two views as an exclusive pair. Each listener
	 * acts only when the other option is currently selected, so tapping the selected option again
	 * changes nothing.
	 */
	private void initChooseCar() {
		chooseZhuanche = true;

		zhuanche.setCompoundDrawables(select, null, null, null);
		fankong.setCompoundDrawables(unselect, null, null, null);

		zhuanche.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!chooseZhuanche) {
					chooseZhuanche = true;
					zhuanche.setCompoundDrawables(select, null, null, null);
					fankong.setCompoundDrawables(unselect, null, null, null);
				}
			}
		});

		fankong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chooseZhuanche) {
					chooseZhuanche = false;
					zhuanche.setCompoundDrawables(unselect, null, null, null);
					fankong.setCompoundDrawables(select, null, null, null);
				}
			}
		});
	}

	private Drawable initFunctionDrawable(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds must be set
		// here or the icon will not show at the intended size.
		drawable.setBounds(0, 0, drawableSize, drawableSize);
		return drawable;
	}

	private void initLayout() {

		mainLayout = (LinearLayout) LinearLayout.inflate(context,
				ResourceIndex.getResourceId("R.layout.driver_update_state"), null);
		// This params is the inherited field; the local params declared further down does not
		// exist yet at this point.
		currentLayout.addView(mainLayout, params);

		zhuanche = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.driver_update_zhuanche"));
		fankong = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.driver_update_fankong"));
		fankongTitle = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.driver_update_fankongtitle"));
		address = (EditText) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.driver_update_fankongvalue"));
		submit = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.driver_update_submit"));
		startWork = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.driver_update_startwork"));

		submit.setText("提交状态");
		submit.setSpecialBtn(context, ThemeColors.white,
				ThemeColors.green, ThemeColors.green);

		zhuanche.setTextSize(currentTxtSize);
		fankong.setTextSize(currentTxtSize);
		fankongTitle.setTextSize(currentTxtSize);
		address.setTextSize(currentTxtSize);
		submit.setTextSize(currentTxtSize);
		startWork.setTextSize(currentTxtSize);

		zhuanche.setTextColor(ThemeColors.mediumGray);
		fankong.setTextColor(ThemeColors.mediumGray);
		fankongTitle.setTextColor(ThemeColors.mediumGray);
		address.setTextColor(ThemeColors.mediumGray);
		submit.setTextColor(ThemeColors.greenDark);
		startWork.setTextColor(ThemeColors.greenDark);

		// Makes the start-work view a square half the screen wide, with a tenth of the width as
		// margin on every side; at 1080 px that is 540 by 540 with 108 px margins.
		int circularWidth = SpotliveTabBarRootActivity.getScreenWidth() / 2;
		int paddingValue = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				circularWidth, circularWidth);
		params.setMargins(paddingValue, paddingValue, paddingValue,
				paddingValue);
		params.gravity = Gravity.CENTER;
		startWork.setLayoutParams(params);

		// Must follow the lookups above, because it uses the zhuanche and fankong views.
		initChooseCar();

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});

		startWork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onStartWork();
			}
		});
	}

	/**
	 * Sends a single driver-state collection chosen from isWorking: the stop value while working,
	 * the start value otherwise. Tapping before any fetch has succeeded leaves isWorking false, so
	 * the start value is sent.
	 */
	private void onStartWork() {

		requestCollections.clear();

		if (isWorking) {
			nojiedanCollection = ShunfengcheCollection
					.getDriverStateCollectionWithValue("不接单",
							currentOperation);
			requestCollections.add(nojiedanCollection);
		} else {
			jiedanCollection = ShunfengcheCollection
					.getDriverStateCollectionWithValue("接单",
							currentOperation);
			requestCollections.add(jiedanCollection);
		}

		String entity = ShunfengcheCollection
				.getEntity(requestCollections);

		// A success refetches so the button reflects the server's new status; a failure body goes
		// to tishiLogin.
		operator.sendRequest(entity, currentOperation,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onSuccess(String result) {
						getCollections();
					}

					@Override
					public void onFailed(String result) {
						tishiLogin(result);
					}

				});
	}

	/**
	 * Builds one collection for zhuanche, or two (state plus address) for fankong, and sends them.
	 */
	private void onSubmit() {
		if (chooseZhuanche) {

			zhuancheCollection = ShunfengcheCollection
					.getDriverStateCollectionWithValue("专车",
							currentOperation);
			requestCollections.clear();
			requestCollections.add(zhuancheCollection);

		} else {
			// Because of the trim, an address made only of spaces counts as empty: a dialog is
			// shown and nothing is sent.
			String addressValue = address.getText().toString().trim();
			if (addressValue == null || addressValue.equals("")) {
				new AyDialog(context).show("温馨提示", "请输入返程目的地");
				return;
			}

			fankongCollection = ShunfengcheCollection
					.getDriverStateCollectionWithValue("返空",
							currentOperation);
			addressCollection = ShunfengcheCollection
					.getFankongCollectionWithAddress(addressValue,
							currentOperation);

			requestCollections.clear();
			requestCollections.add(fankongCollection);
			requestCollections.add(addressCollection);

		}

		String entity = ShunfengcheCollection
				.getEntity(requestCollections);

		AyLog.d("entity", entity);

		operator.sendRequest(entity, currentOperation,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onSuccess(String result) {
						getCollections();
					}

					@Override
					public void onFailed(String result) {
						tishiLogin(result);
					}
				});

	}

	/**
	 * Reads a failure body as JSON and shows the login prompt only when the body has a non-empty
	 * operation and a positive errcode. For example, {"operation":"write","errcode":3} shows the
	 * dialog, but {"errcode":3} does not. A body that is not JSON is caught and only its stack
	 * trace is printed.
	 */
	private void tishiLogin(String result) {
		try {
			JSONObject dataJsonObject = new JSONObject(result);
			String jsonOperation = "";
			int errcode = 0;
			if (dataJsonObject.has("operation")) {
				jsonOperation = dataJsonObject.getString("operation");
			}
			if (dataJsonObject.has("errcode")) {
				errcode = dataJsonObject.getInt("errcode");
			}

			if (!jsonOperation.equals("") && errcode > 0) {
				new AyDialog(context).show("温馨提示", "请先登录");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies each fetched collection by label. Labels other than the three handled, and statuses
	 * other than 0 and 1, are skipped. If a label repeats, the later entry wins.
	 */
	private void updateUI() {
		if (responseCollections.size() == 0) {
			return;
		}
		for (ShunfengcheCollection collection : responseCollections) {
			String label = collection.getLabel();
			if (label.equals("目的地")) {
				address.setText(collection.getValue());
			} else if (label.equals("是否返空")) {
				int status = collection.getStatus();
				switch (status) {
				case 0:// 专车
					chooseZhuanche = true;
					zhuanche.setCompoundDrawables(select, null, null, null);
					fankong.setCompoundDrawables(unselect, null, null, null);
					break;
				case 1:// 返空
					chooseZhuanche = false;
					zhuanche.setCompoundDrawables(unselect, null, null, null);
					fankong.setCompoundDrawables(select, null, null, null);
					break;
				}
			} else if (label.equals("是否接单")) {
				int status = collection.getStatus();
				switch (status) {
				case 0:// 不接单
					startWork.setText("开始接单");
					startWork
							.setBackgroundResource(ResourceIndex
									.getResourceId("R.drawable.bg_circular_greenline"));
					startWork.setTextColor(ThemeColors.green);

					// The next tap on startWork will then send the start request.
					isWorking = false;
					break;
				case 1:// 接单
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
	public void setAndStart(AyTransaction ayt) {
		item = MousekeTools.getItemFromItemId(ayt.getTransactionId(),
				ayt.getParentId());
		if (item != null) {
			setTitle(item.getTitle());
		}
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {

			@Override
			public void onUpdateUi() {
				updateUI();
			}
		});
		initLayout();
		getCollections();
	}
}
