/*
 * Builds a contact screen module on top of SpotliveModule and fills it from the first item of type
 * "4" in the current transaction. The one-argument constructor inflates the layout and wires slide
 * listeners that place, show or hide a square card image over the slide's bottom edge. setAndStart
 * builds the views in initUi, loads the item and posts message 1 so setDate fills title, subtitle,
 * description web view, phone and card. updateList reloads the youhuiquan button and the item,
 * then posts messages 1 and 2 so that initMap runs after setDate and shows a single map marker.
 * Pause, resume and clearChildMemery pass the lifecycle on to the web view and the map.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ContactModule extends SpotliveModule {
	
	private RelativeLayout mainLayout;
	private SpotliveImageView imgCard;
	private RelativeLayout.LayoutParams imgCardParams;
	/**
	 * Side of the square card in pixels, one fifth of the screen width; on a 1080 px screen this
	 * is 216 px, used both for the layout size and for the bitmap display size in setDate.
	 */
	private final int cardH = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	
	/**
	 * Once true, showImgCard does nothing; only hideImgCard(false), called from the slide's
	 * hideSlide callback, sets it back to false.
	 */
	private boolean hideCardForever = false;
	private TextView title;
	private TextView subtitle;
	private LinearLayout description;
	private ProgressWebView descWeb;
	private LinearLayout background_layout;
	private FrameLayout contact_map_all;
	
	private FrameLayout layout_all;
	private RelativeLayout imgLayout;
	private RelativeLayout mapLayout;
	private SpotliveImageView siv;
	private LinearLayout tel_msg_layout;

	private TextView phone;
	private TextView message;
	private ImageView messageImg;
	private ImageView phoneImg;

	private ImageView transparent_image;
	/* 收藏 */
	private ImageView favorite_img;
	/* 哟几个星级评价 */
	private ImageView rating_img;
	private ImageView share_img;

	private AyButton ayButton_youhuiquan;

	private LinearLayout ayBtn_bottom_line;

	private Item item_youhuiquan;

	private SupportMapFragmentInterface fragmentInterface;

	private MapFunctionsInterface ayMap;

	// what 1: 设置数据, what 2: 初始化地图
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setDate();
				break;
			case 2:
				initMap();
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Only the other constructor inflates mainLayout and wires the slide listeners; initUi reads
	 * mainLayout, so setAndStart depends on the module having been built with the one-argument
	 * constructor.
	 */
	public ContactModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactModule(Context context) {
		super(context);
		// Inflated with no parent; initUi attaches it to hasSlideCurrentLayout with the inherited
		// params.
		mainLayout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.contact_module_layout"),
				null);

		imgCard = (SpotliveImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_imgCard"));
		imgCard.setBgTransparent(true);
		imgCard.setBackgroundColor(Color.TRANSPARENT);// 初始化的时候全透明
		slideViewModule = (SlideViewModule) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_slide"));
		slideViewModule.hideBottomLine();
		// showSlide shows the card unless it is permanently hidden; hideSlide hides it and clears
		// the permanent flag.
		slideViewModule.setAfterLoadAllSlideDateListener(new SlideViewModule.AfterLoadAllSlideDateListener() {
			@Override
			public void showSlide() {
				showImgCard();
			}

			@Override
			public void hideSlide() {
				hideImgCard(false);
			}
		});
		slideViewModule.setSlideViewHeightListener(new SlideViewModule.SlideViewHeightListener() {
			@Override
			public void afterGetSlideViewHeight(int height) {
				if (imgCard == null) {
					return;
				}
				// A height of zero means no slide is shown, so the card is hidden and later
				// showImgCard calls are ignored.
				if (height == 0) {// 隐藏轮播,要永久隐藏卡片
					hideImgCard(true);
					return;
				}
				showImgCard();
				// The card is aligned to the right and its top sits half a card above the slide's
				// bottom edge. With height 600 and cardH 216, topMargin is 492, so the card spans
				// 492 to 708, centred on 600.
				imgCardParams = new RelativeLayout.LayoutParams(cardH, cardH);
				imgCardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				imgCardParams.rightMargin = (int) MousekeTools.getRightSize(20, 0, 0);
				int top = height - cardH / 2;
				imgCardParams.topMargin = top;

				imgCard.setLayoutParams(imgCardParams);
			}
		});
	}

	private void hideImgCard(boolean isForever) {
		// The flag is stored before the null check, so it takes effect even when imgCard is
		// missing.
		hideCardForever = isForever;
		if (imgCard != null) {
			imgCard.setVisibility(View.GONE);
		}
	}

	private Item initItem() {
		// The list is expected to be non-null because size() is called on it directly; an empty
		// list gives null, which callers use to skip setDate and initMap.
		List<Item> item = MousekeTools.getItemsFromType(transaction.getTransactionId(), "4", 0);
		Item contactItem = null;
		if (item.size() > 0) {
			contactItem = item.get(0);
		}
		return contactItem;
	}

	/**
	 * Requires item to be non-null, which both senders check. A blank trimmed address hides the
	 * map and shows only the phone and message row. A null or empty latitude or longitude becomes
	 * 0.0, and any other non-numeric text makes parseDouble throw NumberFormatException. With
	 * fragmentInterface null, neither layout is changed.
	 */
	private void initMap() {

		String address = MousekeTools.getAddress(item);
		address = address.trim();
		if ("".equals(address)) {
			contact_map_all.setVisibility(View.GONE);
			tel_msg_layout.setVisibility(View.VISIBLE);
		} else {
			String lat = item.getLatitude();
			String lon = item.getLongitude();
			double lat_double = 0.0;
			double lon_double = 0.0;
			if (lat != null && !"".equals(lat)) {
				lat_double = Double.parseDouble(lat);
			}
			if (lon != null && !"".equals(lon)) {
				lon_double = Double.parseDouble(lon);
			}
			if (fragmentInterface != null) {
				contact_map_all.setVisibility(View.VISIBLE);
				contact_map_all.setEnabled(true);
				contact_map_all.setClickable(true);

				tel_msg_layout.setVisibility(View.VISIBLE);
				ayMap = fragmentInterface.getAyMap();
				ayMap.initAyMap();

				String titleString = item.getTitle();
				// A null title is turned into an empty string before it reaches the marker.
				titleString = (titleString == null || titleString.equals("")) ? "" : item.getTitle();
				// The marker list always holds exactly one point, built from the contact item.
				List<AyMapPoint> list = new ArrayList<AyMapPoint>();
				AyMapPoint ayPoint = new AyMapPoint();
				ayPoint.setShowDetails("1");
				ayPoint.setLat(lat_double);
				ayPoint.setLon(lon_double);
				ayPoint.setTitle(titleString);
				ayPoint.setSubtitle(item.getSubtitle());
				ayPoint.setAddress(address);
				ayPoint.setDesc(item.getDescription());
				ayPoint.setItemId(item.getItemId());
				ayPoint.setPhoneNumber(MousekeTools.getPhone(item));
				ayPoint.setTime(item.getTime());
				ayPoint.setParentId(item.getParentId());
				list.add(ayPoint);
				ayMap.addAyMarker(list);
				ayMap.setAyInfoWindowAdapter();
				ayMap.setOnAyInfoWindowClickListener();
			}
		}
	}

	/**
	 * Reads transaction through setGetYouhuiquanBtn and getCurrentSlideItem, so it must run after
	 * super.setAndStart. The map area and the phone row both start GONE, and only initMap makes
	 * them visible again.
	 */
	private void initUi() {
		// 获取到下面的两个地方
		contact_map_all = (FrameLayout) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_map_all"));
		contact_map_all.setVisibility(View.GONE);
		tel_msg_layout = (LinearLayout) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.tel_msg_layout"));
		tel_msg_layout.setVisibility(View.GONE);
		tel_msg_layout.setBackgroundColor(ThemeColors.getAccentColor());

		transparent_image = (ImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.transparent_image"));
		// DOWN and MOVE ask hasSlideCurrentLayout not to intercept and return false, so the touch
		// stays available to views beneath; UP lifts that request.
		transparent_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					hasSlideCurrentLayout.requestDisallowInterceptTouchEvent(true);
					return false;
				case MotionEvent.ACTION_MOVE:
					hasSlideCurrentLayout.requestDisallowInterceptTouchEvent(true);
					return false;
				case MotionEvent.ACTION_UP:
					hasSlideCurrentLayout.requestDisallowInterceptTouchEvent(false);
					return true;
				default:
					break;
				}
				return true;
			}
		});
		hasSlideCurrentLayout.addView(mainLayout, params);
		// Created after mainLayout has been added to hasSlideCurrentLayout, and given the resource
		// id of the map container inside it.
		fragmentInterface = new AyGaodeMapView(ResourceIndex.getResourceId("R.id.contact_ayMap"), (FragmentActivity) context, ContactModule.this);
		ayButton_youhuiquan = (AyButton) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_youhuiquan"));
		ayButton_youhuiquan.setDefaultView(context);
		ayButton_youhuiquan.setVisibility(View.GONE);
		// 领取优惠券
		ayButton_youhuiquan.setText("领取优惠券");
		ayBtn_bottom_line = (LinearLayout) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_line"));
		ayBtn_bottom_line.setVisibility(View.GONE);
		// Runs before the title and phone views are looked up; it only uses the youhuiquan button
		// and its line, which are found just above.
		setGetYouhuiquanBtn();
		title = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_title"));
		subtitle = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_subtitle"));
		description = (LinearLayout) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_description"));
		// Built with the application context and added in code to the description container;
		// setFocusable(false) keeps it from taking focus.
		descWeb = new ProgressWebView(context.getApplicationContext(), null);
		MousekeTools.initWebView(descWeb, context, false);
		description.addView(descWeb);
		descWeb.setFocusable(false);
		phone = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_phone_txt"));
		phone.setSingleLine();
		phone.setEllipsize(TextUtils.TruncateAt.END);
		// Without a current slide item the card starts hidden; the slide callbacks may show it
		// again later.
		if (MousekeTools.getCurrentSlideItem(transaction) == null) {
			imgCard.setVisibility(View.GONE);
		}
		// Icon side is one twelfth of the screen width, for example 90 px on a 1080 px screen; one
		// params object is shared by both icons.
		int paddingVertical = SpotliveTabBarRootActivity.getScreenWidth() / 12;
		LinearLayout.LayoutParams imgDataparams = new LinearLayout.LayoutParams(paddingVertical, paddingVertical);
		imgDataparams.gravity = Gravity.CENTER_VERTICAL;
		phoneImg = (ImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_phone_img"));
		phoneImg.setLayoutParams(imgDataparams);
		phoneImg.setEnabled(true);
		phoneImg.setClickable(true);
		phone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Together these checks fire only on ACTION_UP, which opens the call dialog with
				// the text currently shown. Returning false leaves the touch unconsumed.
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						AyDialog.showCallPhoneDialog(context, phone.getText().toString());
					}
				}
				return false;
			}
		});
		phoneImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_DOWN) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						AyDialog.showCallPhoneDialog(context, phone.getText().toString());
					}
				}
				return false;
			}
		});

		message = (TextView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_message_txt"));
		messageImg = (ImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.contact_message_img"));
		messageImg.setLayoutParams(imgDataparams);
		messageImg.setEnabled(true);
		messageImg.setClickable(true);
		messageImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// The static flag is set before navigating so the next screen can read where
					// the request came from; AvoidDoubleClick filters rapid repeat taps.
					UserInfo_weidao.msgFromUserInfo = true;
					MousekeTools.displayNextUi(null, null, 10, "", null, SpotLiveEngine.userInfo, context);
				}

			}
		});
		message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					UserInfo_weidao.msgFromUserInfo = true;
					MousekeTools.displayNextUi(null, null, 10, "", null, SpotLiveEngine.userInfo, context);
				}
			}
		});
	}

	private void sendInitDateMsg() {
		// A new Message with what 1 is sent each time; the handler turns it into setDate.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	private void sendInitMapMsg() {
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	/**
	 * Requires item to be non-null. The description URL is first built with width 0 only to test
	 * whether a description exists, then rebuilt with the screen width for loading.
	 */
	private void setDate() {
		String title_str = item.getTitle();
		String subTitle = item.getSubtitle();
		if (title_str != null && !"".equals(title_str)) {
			title.setText(item.getTitle());
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}

		if (subTitle != null && !"".equals(subTitle)) {
			subtitle.setText(item.getSubtitle());
			subtitle.setVisibility(View.VISIBLE);

		} else {
			subtitle.setVisibility(View.GONE);
		}
		String descURL = MousekeTools.makeDescWebViewUrl(item, 0);
		if (descURL == null || "".equals(descURL)) {
			descWeb.setVisibility(View.GONE);
		} else {
			descWeb.setVisibility(View.VISIBLE);
			int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
			descURL = MousekeTools.makeDescWebViewUrl(item, screenWidth);
			descWeb.loadUrl(descURL);
		}
		// Uses the same MousekeTools.getPhone value that the phone touch listeners later read back
		// from the view text.
		phone.setText(MousekeTools.getPhone(item));
		message.setText(getResources().getString(ResourceIndex.getResourceId("R.string.contactMessage")));
		phoneImg.setImageResource(ResourceIndex.getResourceId("R.drawable.contacts_phone_img"));
		messageImg.setImageResource(ResourceIndex.getResourceId("R.drawable.contacts_msg_img"));
		// 设置卡片

		if (imgCard != null) {
			// The image request is keyed on the item's sid, and its bitmap is sized to a cardH by
			// cardH square. The base URL comes from parentItem, with the item's time as a suffix.
			PostImageState pis = MousekeTools.getImagePis(item.getItemSid(), "1", AppHelper.imageSizeKey, "explorer");
			BitmapDisplaySize bds = new BitmapDisplaySize();
			bds.setWidth(cardH);
			bds.setHeight(cardH);
			pis.setModifyBitmap(true);
			String timeSuffix = "" + item.getTime();
			String baseUrl = MousekeTools.makeImageUrl(parentItem, timeSuffix, pis);

			imgCard.setImageUrl(item.getImage(), baseUrl, pis, bds, null);
		}
	}

	private void setGetYouhuiquanBtn() {
		// Uses the first item of type "31". Calling this again from updateList replaces the item
		// and the listener, and hides the button and its line when none is found.
		List<Item> youhuiquan = MousekeTools.getItemsFromType(transaction.getTransactionId(), "31", 0);
		if (youhuiquan.size() > 0) {
			item_youhuiquan = youhuiquan.get(0);
			ayButton_youhuiquan.setVisibility(View.VISIBLE);
			ayBtn_bottom_line.setVisibility(View.VISIBLE);
			ayButton_youhuiquan.setText("领取优惠券");
			ayButton_youhuiquan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (AvoidDoubleClick.clickAble()) {
						// The listener reads item_youhuiquan when tapped, so a tap after
						// updateList opens the latest item.
						displayNextLevel(item_youhuiquan.getItemId(), item_youhuiquan.getParentId(), "31", "", item_youhuiquan.getSpotLayout());
					}
				}
			});
		} else {
			ayButton_youhuiquan.setVisibility(View.GONE);
			ayBtn_bottom_line.setVisibility(View.GONE);
		}
	}

	private void showImgCard() {
		if (imgCard != null && !hideCardForever) {
			imgCard.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * super runs first, then each view is added to allViewsInLayout. The web view cache is
	 * cleared, the map is cleared and destroyed, and async tasks for this transaction are stopped.
	 */
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(mainLayout);
		allViewsInLayout.add(imgCard);
		allViewsInLayout.add(title);
		allViewsInLayout.add(subtitle);
		allViewsInLayout.add(phone);
		allViewsInLayout.add(message);
		allViewsInLayout.add(description);
		allViewsInLayout.add(phoneImg);
		allViewsInLayout.add(messageImg);
		allViewsInLayout.add(layout_all);
		allViewsInLayout.add(background_layout);
		allViewsInLayout.add(ayButton_youhuiquan);
		allViewsInLayout.add(ayBtn_bottom_line);
		allViewsInLayout.add(siv);
		allViewsInLayout.add(mapLayout);
		allViewsInLayout.add(imgLayout);
		allViewsInLayout.add(contact_map_all);
		allViewsInLayout.add(tel_msg_layout);
		allViewsInLayout.add(share_img);
		allViewsInLayout.add(favorite_img);
		allViewsInLayout.add(rating_img);
		allViewsInLayout.add(transparent_image);
		MousekeTools.clearWebViewCache(context);
		if (descWeb != null) {
			MousekeTools.clearWebView(descWeb, description);
		}
		if (ayMap != null) {
			ayMap.clearAyMap();
			ayMap.onDestory();
		}
		SpotLiveEngine.instance.stopAsyncTask(transaction);
	}

	protected Animation inFromLeftAnimation() {
		// Moves from one full parent width to the left back to its place over 200 ms, speeding up
		// as it goes.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(200);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToLeftAnimation() {
		// Moves from its place to one full parent width to the left over 200 ms.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(200);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected Animation outToRightAnimation() {
		// Moves from its place to one full parent width to the right over 200 ms.
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(200);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	public void setAndStart(AyTransaction transaction) {
		// Order matters: the slide is shown and the UI is built before the item is loaded. Only
		// message 1 is sent here, so within this class initMap runs only after updateList.
		super.setAndStart(transaction);
		showSlide();
		initUi();
		item = initItem();
		if (item != null) {
			sendInitDateMsg();
		}
	}

	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (descWeb != null) {
			// Pauses the description web view and the map together with the module; both may be
			// null before initUi or initMap has run.
			descWeb.onPause();
		}

		if (ayMap != null) {
			ayMap.onPause();
		}

	}

	@SuppressLint("NewApi")
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (descWeb != null) {
			// Resumes the same two views, again skipping any that are not yet created.
			descWeb.onResume();
		}

		if (ayMap != null) {
			ayMap.onResume();
		}

	}

	public void updateList() {
		super.updateList();
		setGetYouhuiquanBtn();

		// The item is read again, then messages 1 and 2 are posted to the same handler, so setDate
		// runs before initMap. A null item leaves the earlier content on screen.
		item = initItem();
		if (item != null) {
			sendInitDateMsg();
			sendInitMapMsg();
		}
	}

}
