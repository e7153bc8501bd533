/*
 * Shows the details of the order held in the static currentItem, either as a driver card or as a
 * passenger card, depending on SanjinxingTools.isDriverInSanjinxing(). setAndStart inflates the
 * layout, looks up the views for the active role and the four action buttons, then fills in text
 * and wires click handlers. showViewByOrderState is the single place that decides which of pay,
 * done, rate-driver and rate-person is visible, from serviceStatus, paymentStatus and the rating
 * flags. The pay, confirm and rate flows all change currentItem's fields and then call
 * showViewByOrderState again, so the screen follows the new state without being rebuilt.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.alipay.Fiap;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyUpdateOrderStateTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.List;

public class Sanjinxing_OrderDetailsModule extends SpotliveModule {

	/**
	 * Shared input for the whole module, set by the caller before setAndStart.
	 * showViewByOrderState reads it with no null check and runs during initialisation, so a null
	 * value fails there. Callbacks write paymentStatus, serviceStatus and hasRate back into this
	 * object.
	 */
	public static OrderResponseItem currentItem;

	private LinearLayout mainLayout;
	LinearLayout personLayout;
	RelativeLayout driverLayout;

	/**
	 * Created only in the driver branch of initTopLayout; updateDriverLayout returns early while
	 * it is null.
	 */
	DriverViewHolder holder;

	private TextView startTime, orderState, start, end, price;

	// 顶部左侧用户部分
	private SpotliveImageView userIcon, phoneIcon;
	private TextView userName, carNumber;
	private RatingBar ratingBar;

	/**
	 * Built in the constructor and applied in setUserUiValue to size the passenger-side avatar and
	 * phone icon.
	 */
	private LinearLayout.LayoutParams iconP, phoneIconP;

	private AyButton payBtn, rat_Driver, rat_Person, doneBtn;

	/**
	 * Icon sides come from screen width: one fifth for the avatar, one ninth for the phone icon,
	 * e.g. 1080 px gives 216 and 120.
	 */
	public Sanjinxing_OrderDetailsModule(Context context) {
		super(context);
		int iconLength = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		int phoneIconLength = SpotliveTabBarRootActivity.getScreenWidth() / 9;
		iconP = new LinearLayout.LayoutParams(iconLength, iconLength);
		phoneIconP = new LinearLayout.LayoutParams(phoneIconLength,
				phoneIconLength);
	}

	private void hideDoneBtn() {
		doneBtn.setVisibility(View.GONE);
	}

	private void hidePayBtn() {
		payBtn.setVisibility(View.GONE);
	}

	private void hideRatDriverBtn() {
		rat_Driver.setVisibility(View.GONE);
	}

	private void hideRatPersonBtn() {
		rat_Person.setVisibility(View.GONE);
	}

	/**
	 * Looks up and styles the driver card views inside mainLayout, so mainLayout must already be
	 * inflated. All sizes come from screen width, e.g. 1080 px gives iconWidth 216, iconMargin 27,
	 * top line height and left padding 54, and drawable size 36.
	 */
	private void initDriveLayout() {
		holder = new DriverViewHolder();
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		int iconWidth = screenWidth / 5;

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				iconWidth, iconWidth);
		int iconMargin = iconWidth / 8;
		iconParams.setMargins(iconMargin, iconMargin, iconMargin, 0);

		LinearLayout.LayoutParams topLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, iconMargin * 2);

		int padding = iconMargin * 2;
		int imageSize = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		Drawable startDrawable = MousekeTools.setDrawableSize(context,
				ResourceIndex.getResourceId("R.drawable.sjx_location_start"),
				imageSize);
		Drawable endDrawable = MousekeTools.setDrawableSize(context,
				ResourceIndex.getResourceId("R.drawable.sjx_location_end"),
				imageSize);

		holder.topLine = mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_top_line"));
		holder.bottomLayout = (LinearLayout) mainLayout
				.findViewById(ResourceIndex
						.getResourceId("R.id.sjx_p_search_bottom_layout"));
		holder.siv = (SpotliveImageView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_icon"));
		holder.date = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_date"));
		holder.time = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_time"));
		holder.name = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_name"));
		holder.start = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_start"));
		holder.end = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_end"));
		holder.person_count = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_person_count"));
		holder.price = (TextView) mainLayout.findViewById(ResourceIndex
				.getResourceId("R.id.sjx_p_search_price"));

		// Time and name are drawn two units smaller than the other fields.
		holder.date.setTextSize(currentTxtSize);
		holder.time.setTextSize(currentTxtSize - 2);
		holder.name.setTextSize(currentTxtSize - 2);
		holder.start.setTextSize(currentTxtSize);
		holder.end.setTextSize(currentTxtSize);
		holder.person_count.setTextSize(currentTxtSize);
		holder.price.setTextSize(currentTxtSize);

		holder.date.setTextColor(ThemeColors.slateGray);
		holder.time.setTextColor(ThemeColors.scarletRed);
		holder.name.setTextColor(ThemeColors.slateGray);
		holder.start.setTextColor(ThemeColors.slateGray);
		holder.end.setTextColor(ThemeColors.slateGray);
		holder.person_count.setTextColor(ThemeColors.slateGray);
		holder.price.setTextColor(ThemeColors.scarletRed);

		holder.topLine.setBackgroundColor(ThemeColors.paleGray);
		holder.topLine.setLayoutParams(topLineParams);

		// Left padding is twice the margin and top padding is a full icon width; right padding
		// matches the location icon size.
		holder.bottomLayout.setPadding(padding, iconWidth, imageSize,
				iconMargin);

		holder.time.setPadding(0, 0, imageSize, 0);
		// The start and end markers are placed to the left of the address text.
		holder.start.setCompoundDrawables(startDrawable, null, null, null);
		holder.end.setCompoundDrawables(endDrawable, null, null, null);

		holder.siv.setLayoutParams(iconParams);
	}

	/**
	 * Finds the passenger-side goods views. The state label is forced visible here because the
	 * layout may hide it.
	 */
	private void initGoodsInfo() {
		startTime = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_product_base_start_time"));
		orderState = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_product_base_state"));
		orderState.setVisibility(View.VISIBLE);

		start = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_product_base_start"));
		end = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_product_base_end"));
		price = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_product_base_price"));
	}

	/**
	 * The order matters: the top layout has to be set up before initSubmitUi, because initSubmitUi
	 * ends with showViewByOrderState, which fills the role-specific views.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.sanjinxing_order_details"), null);
		currentLayout.addView(mainLayout, params);
		initTopLayout();
		initSubmitUi();
	}

	private void initPersonLayout() {
		initUserUi();
		initGoodsInfo();
	}

	private void initSubmitUi() {
		payBtn = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_order_details_pay"));
		rat_Driver = (AyButton) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.sjx_order_details_rat_driver"));
		rat_Person = (AyButton) findViewById(mainLayout,
				ResourceIndex
						.getResourceId("R.id.sjx_order_details_rat_person"));
		doneBtn = (AyButton) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_order_details_done"));
		// Every button starts hidden, and showViewByOrderState then reveals only those that fit
		// the current state.
		hidePayBtn();
		hideRatPersonBtn();
		hideDoneBtn();
		hideRatDriverBtn();
		showViewByOrderState();
	}

	private void initTopLayout() {
		personLayout = (LinearLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_order_person_layout"));
		driverLayout = (RelativeLayout) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_p_search_layout"));

		// Only the active role's views are looked up. The other role's fields stay null, which is
		// why later code checks the same role flag before touching them.
		if (SanjinxingTools.isDriverInSanjinxing()) {
			initDriveLayout();
			personLayout.setVisibility(View.GONE);
			driverLayout.setVisibility(View.VISIBLE);
		} else {
			initPersonLayout();
			personLayout.setVisibility(View.VISIBLE);
			driverLayout.setVisibility(View.GONE);
		}
	}

	private void initUserUi() {
		userIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_user_icon"));
		phoneIcon = (SpotliveImageView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_user_right_icon"));
		userName = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_user_name"));
		carNumber = (TextView) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_user_carnum"));
		ratingBar = (RatingBar) findViewById(mainLayout,
				ResourceIndex.getResourceId("R.id.sjx_user_rating_bar"));
	}

	/**
	 * Sends a "service" state update for the order's serial number. Only a success response
	 * without an error marks the order locally as paymentStatus 220 and serviceStatus 30. The
	 * refresh that follows hides pay and done and may offer rating. An error inside a success
	 * response changes nothing and shows no message.
	 */
	private void orderSuccess() {

		SubsidyUpdateOrderStateTask task = new SubsidyUpdateOrderStateTask(
				context, "service", currentItem.orderSerialNumber, -1, null,
				null);

		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				if (!AyResponseTool.hasError(response)) {
					currentItem.paymentStatus = 220;
					currentItem.serviceStatus = 30;
					showViewByOrderState();
					AyDialog.showSimpleMsgOnlyOk(context, "您的订单已经完成！");
				}
			}

			@Override
			public void onFailed(String response) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		// Runs the task under this module's taskTag.
		task.executeFirst(taskTag);
	}

	/**
	 * Pays only when paymentStatus is 200 or 211; any other value returns without doing anything.
	 * The payment subject joins every product name with a trailing space, e.g. "A B ". Only a
	 * successful payment goes on to orderSuccess; failure and cancel are ignored.
	 */
	private void payOrder() {
		int paymentStatus = currentItem.paymentStatus;
		if (paymentStatus == 200 || paymentStatus == 211) {
			StringBuffer subject = new StringBuffer();
			List<ResponseProduct> list = currentItem.products;
			for (ResponseProduct item : list) {
				subject.append(item.product.getName() + " ");
			}

			Fiap fiap = new Fiap((Activity) context,
					currentItem.orderSerialNumber, subject.toString(), true);
			fiap.android_pay(currentItem.totalDue);
			fiap.setAlipayListener(new Fiap.AlipayListener() {

				@Override
				public void onSuccess() {
					orderSuccess();
				}

				@Override
				public void onFailed() {
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	/**
	 * Styles the passenger goods fields and, when there is an order, fills them in. The start time
	 * comes from the "用车时间" option and is prefixed with "出发：".
	 */
	private void setGoodsInfoValue() {
		price.setTextSize(currentTxtSize);
		start.setTextSize(currentTxtSize - 1);
		end.setTextSize(currentTxtSize - 1);
		startTime.setTextSize(currentTxtSize);
		orderState.setTextSize(currentTxtSize);

		start.setTextColor(ThemeColors.slateGray);
		end.setTextColor(ThemeColors.slateGray);
		startTime.setTextColor(ThemeColors.slateGray);
		price.setTextColor(ThemeColors.scarletRed);
		orderState.setTextColor(ThemeColors.scarletRed);

		int imageSize = SpotliveTabBarRootActivity.getScreenWidth() / 30;
		Drawable startDrawable = MousekeTools.setDrawableSize(context,
				ResourceIndex.getResourceId("R.drawable.sjx_location_start"),
				imageSize);
		Drawable endDrawable = MousekeTools.setDrawableSize(context,
				ResourceIndex.getResourceId("R.drawable.sjx_location_end"),
				imageSize);
		start.setCompoundDrawables(startDrawable, null, null, null);
		end.setCompoundDrawables(endDrawable, null, null, null);

		if (currentItem != null) {

			orderState.setText(SanjinxingTools.getOrderStateName(currentItem));
			String options = currentItem.options;
			startTime.setText("出发："
					+ WuliushijieTools.getOptionsValue(options, "用车时间"));

			List<SuyunSingleAddressInfo> addresses = currentItem.getAddresses();
			// Addresses are written only when there are exactly two, start then end; with any
			// other count the views keep their layout text.
			if (addresses.size() == 2) {
				String startStr = addresses.get(0).lastname;
				String endStr = addresses.get(1).lastname;
				start.setText(startStr);
				end.setText(endStr);
			}
			// The price is the currency prefix joined to totalDue as text.
			price.setText(ShoppingPeople.RMB + currentItem.totalDue);
		}
	}

	/**
	 * Styles and wires all four buttons. Each click first passes AvoidDoubleClick.clickAble(). Pay
	 * and done ask for confirmation in a dialog before they act.
	 */
	private void setSubmitValue() {
		payBtn.setSpecialBtnByTitleLayoutColor(context, ThemeColors.skyAzure,
				ThemeColors.lightGray, ThemeColors.white);
		payBtn.setText("支付");
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					AyDialog.showSimpleMsg(context, "支付完成后，司机将收到您支付的车费",
							new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									payOrder();
								}
							});
				}
			}
		});
		rat_Driver.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.skyAzure, ThemeColors.lightGray, ThemeColors.white);
		rat_Driver.setText("评价");
		// Rates the user returned by getShowUserInOrderDetailsOfSanjinxing. On success hasRate is
		// set, so the next refresh hides this button; if there is no user, the click does nothing.
		rat_Driver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					UserInfo user = currentItem
							.getShowUserInOrderDetailsOfSanjinxing();
					if (user != null) {
						RateTools.evaluation(context, user, true,
								currentItem.orderSerialNumber,
								new RateWithImageModule.AfterRateListener() {
									@Override
									public void onSuccess() {
										currentItem.hasRate = true;
										showViewByOrderState();
									}

									@Override
									public void onFailed() {
									}
								});
					}
				}
			}
		});
		rat_Person.setSpecialBtnByTitleLayoutColor(context,
				ThemeColors.skyAzure, ThemeColors.lightGray, ThemeColors.white);
		rat_Person.setText("评价");
		// Same flow as the driver rating button. The two differ only in which role's state logic
		// shows them.
		rat_Person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					UserInfo user = currentItem
							.getShowUserInOrderDetailsOfSanjinxing();
					if (user != null) {
						RateTools.evaluation(context, user, true,
								currentItem.orderSerialNumber,
								new RateWithImageModule.AfterRateListener() {
									@Override
									public void onSuccess() {
										currentItem.hasRate = true;
										showViewByOrderState();
									}

									@Override
									public void onFailed() {
									}
								});
					}
				}
			}
		});
		doneBtn.setSpecialBtnByTitleLayoutColor(context, ThemeColors.skyAzure,
				ThemeColors.lightGray, ThemeColors.white);
		doneBtn.setText("确认完成");
		// Confirming completes the order through the same update as a successful payment.
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					AyDialog.showSimpleMsg(context, "确认完成订单之后，司机将收到您支付的车费",
							new AyDialog.AyDialogListener() {
								@Override
								public void afterClick() {
									orderSuccess();
								}
							});
				}
			}
		});
	}

	/**
	 * Chooses whose profile to show from the first product. With no sellers map, or an empty one,
	 * it is that product's cloud author; otherwise it is the seller keyed by the product id.
	 */
	private void setUserUiValue() {
		userIcon.setLayoutParams(iconP);
		phoneIcon.setLayoutParams(phoneIconP);
		userName.setTextColor(ThemeColors.slateGray);
		carNumber.setTextColor(ThemeColors.slateGray);
		userName.setTextSize(currentTxtSize);
		carNumber.setTextSize(currentTxtSize - 1);
		if (currentItem != null) {
			List<ResponseProduct> products = currentItem.products;
			if (products.size() != 0) {
				UserInfo user = null;
				if (currentItem.sellers == null
						|| currentItem.sellers.size() == 0) {
					user = products.get(0).product.getCloudAuthor();
				} else {
					// Map keys are strings, so an id of 57 is looked up as "57".
					String serialNum = "" + products.get(0).product.getId();
					user = currentItem.sellers.get(serialNum);
				}

				if (user != null) {
					UserInfo.showPersonImg(user, userIcon);
					userName.setText(user.getShowName(false));
					carNumber.setText(user.getCarType());
				}

				phoneIcon.setImageResource(ResourceIndex
						.getResourceId("R.drawable.wuliushijie_phone"));
				// The rating bar is always set to 5, whatever the user.
				ratingBar.setRating(5);
				// Captured for the phone listener; a null user makes the phone icon do nothing.
				final UserInfo temp = user;
				phoneIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AvoidDoubleClick.clickAble()) {
							if (temp != null) {
								AyDialog.showCallPhoneDialog(context,
										temp.getPhone());
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Buttons are wired before values are filled in. The role layout update also ran once inside
	 * initSubmitUi and runs again here.
	 */
	private void setViewValue() {
		setSubmitValue();
		if (currentItem != null) {
			if (SanjinxingTools.isDriverInSanjinxing()) {
				updateDriverLayout(currentItem);
			} else {
				updatePersonLayoutValue();
			}
		}
	}

	private void showDoneBtn() {
		doneBtn.setVisibility(View.VISIBLE);
	}

	private void showPayBtn() {
		payBtn.setVisibility(View.VISIBLE);
	}

	private void showRatDriverBtn() {
		rat_Driver.setVisibility(View.VISIBLE);
	}

	private void showRatPersonBtn() {
		rat_Person.setVisibility(View.VISIBLE);
	}

	/**
	 * Refreshes the role layout first, then sets button visibility. Driver: pay and rate-driver
	 * are always hidden. At serviceStatus 30, done hides and rate-person shows unless the order is
	 * already rated. Otherwise rate-person hides, and done shows only when paymentStatus is not
	 * 200, 210 or 211. Passenger: done and rate-person hide first. At 30, pay hides and
	 * rate-driver shows unless rated. Otherwise paymentStatus 200, 210 or 211 shows pay; any other
	 * value shows done instead. Example: a passenger at status 10 and payment 200 sees only pay.
	 */
	private void showViewByOrderState() {
		int serviceStatus = currentItem.serviceStatus;
		int paymentStatus = currentItem.paymentStatus;
		if (SanjinxingTools.isDriverInSanjinxing()) {
			updateDriverLayout(currentItem);
		} else {
			updatePersonLayoutValue();
		}

		if (SanjinxingTools.isDriverInSanjinxing()) {
			hidePayBtn();
			hideRatDriverBtn();
			if (serviceStatus == 30) {
				hideDoneBtn();
				UserInfo who = currentItem
						.getShowUserInOrderDetailsOfSanjinxing();
				// A rating counts as done if the order records one for this user or if hasRate was
				// set in this session.
				if (currentItem.hasRateTheDriver(who) || currentItem.hasRate) {
					hideRatPersonBtn();
				} else {
					showRatPersonBtn();
				}
			} else {
				hideRatPersonBtn();
				if (paymentStatus == 200 || paymentStatus == 210
						|| paymentStatus == 211) {
					hideDoneBtn();
				} else {
					showDoneBtn();
				}
			}
		} else {
			hideDoneBtn();
			hideRatPersonBtn();
			if (serviceStatus == 30) {
				hidePayBtn();
				UserInfo who = currentItem
						.getShowUserInOrderDetailsOfSanjinxing();
				if (currentItem.hasRateTheDriver(who) || currentItem.hasRate) {
					hideRatDriverBtn();
				} else {
					showRatDriverBtn();
				}
			} else {
				hideRatDriverBtn();
				if (paymentStatus == 200 || paymentStatus == 210
						|| paymentStatus == 211) {
					showPayBtn();
				} else {
					hidePayBtn();
					showDoneBtn();
				}
			}
		}
	}

	/**
	 * Fills the driver card from the given item; it does nothing if the driver views were never
	 * looked up.
	 */
	private void updateDriverLayout(OrderResponseItem item) {
		if (holder == null)
			return;

		List<SuyunSingleAddressInfo> addresses = item.getAddresses();
		String startTime = WuliushijieTools.getOptionsValue(item.options,
				"用车时间");
		// The date view is visible in both branches; text is written only when the option value is
		// non-empty, otherwise it keeps its layout text.
		if (startTime == null || startTime.equals("")) {
			holder.date.setVisibility(View.VISIBLE);
		} else {
			holder.date.setVisibility(View.VISIBLE);
			holder.date.setText(startTime);
		}

		// Start and end show only when there are exactly two addresses, and are hidden when there
		// are none or the count differs.
		if (addresses == null || addresses.size() != 2) {
			holder.start.setVisibility(View.GONE);
			holder.end.setVisibility(View.GONE);
		} else {
			holder.start.setVisibility(View.VISIBLE);
			holder.end.setVisibility(View.VISIBLE);
			holder.start.setText(addresses.get(0).lastname);
			holder.end.setText(addresses.get(1).lastname);
		}

		// The view named time shows the order state name.
		holder.time.setText(SanjinxingTools.getOrderStateName(item));

		String source;
		// If building or setting the price text throws, the price view is hidden.
		try {
			source = ShoppingPeople.RMB + item.totalDue;
			holder.price.setText(source);
			holder.price.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			holder.price.setVisibility(View.GONE);
		}

		UserInfo showUser = item.getShowUserInOrderDetailsOfSanjinxing();
		// The avatar is set even when the user is null, but the name is written only when a user
		// exists.
		UserInfo.showPersonImg(showUser, holder.siv);
		if (showUser != null) {
			holder.name.setText(showUser.getShowName());
		}

		List<ResponseProduct> products = item.products;
		if (products != null && products.size() > 0) {
			MerchantsProduct product = products.get(0).product;
			// Shows the first product's inventory quantity followed by "人"; any exception, such as
			// a missing inventory, hides the count.
			try {
				holder.person_count.setText(product.getInventory().quantity
						+ "人");
				holder.person_count.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				holder.person_count.setVisibility(View.GONE);
			}
		}
	}

	private void updatePersonLayoutValue() {
		setUserUiValue();
		setGoodsInfoValue();
	}

	/**
	 * The transaction argument is ignored; everything comes from currentItem.
	 */
	@Override
	public void setAndStart(AyTransaction data) {
		initMainLayout();
		setViewValue();
	}

	/**
	 * Holds the driver card views that initDriveLayout looks up and updateDriverLayout fills in.
	 */
	class DriverViewHolder {
		View topLine;
		LinearLayout bottomLayout;
		SpotliveImageView siv;
		TextView date, time;
		TextView name;
		TextView start, end;
		TextView person_count, price;

	}
}
