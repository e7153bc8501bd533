/*
 * Binds promotion missions to list rows, drawing each row in one of several layouts chosen by a
 * display mode that setShowType stores and every later getView reads. getView inflates the item
 * layout once per row and caches its views in a VH kept as the row's tag. It then fills the fields
 * shared by all modes (title, author, icon, review status) before a switch on the mode fills
 * prices or counters and attaches click handlers. Each handler writes fields on the clicked
 * Mission or a ShareBody, serializes it to JSON and hands it with a target frame id to
 * MousekeTools.displayNextUi. In two modes the row is split into left and right parts, and taps on
 * the right part go, with the row position, to the IOnItemRightClickListener given to the
 * constructor.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Mission;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity.Platforms;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

import org.json.JSONObject;

public class MissionAdapter extends ListAdapter<Mission> {

	/**
	 * Display modes for setShowType; each value except type_show_new_product has its own case in
	 * getView, so that mode gets only the binding shared by all modes.
	 */
	public static final int type_showInMissionHall = 0x01;
	public static final int type_show_new_product = 0x07;
	
	public static final int type_showInUserInfo_checking = 0x02;
	public static final int type_showInUserInfo_running = 0x03;
	public static final int type_showInUserInfo_complete = 0x04;

	public static final int type_showInUserInfo_myADs = 0x05;
	public static final int type_showInUserInfo_AD_tiyan = 0x06;

	/**
	 * Read on every getView, so rows already on screen keep their old layout after setShowType
	 * until they are bound again.
	 */
	private int type_current = type_showInMissionHall; // 默认是任务大厅

	/**
	 * One hundredth of the screen width, used as the padding unit of the row button; on a
	 * 1080-wide screen pad is 10, giving 20 left and right and 10 top and bottom.
	 */
	private int pad = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	/**
	 * Width given to the right part of a row in the two split modes; it stays 0 with the
	 * one-argument constructor, so that part then gets zero width.
	 */
	private int mRightWidth = 0;
	/**
	 * Receives taps on the right part of a row; it is null with the one-argument constructor, and
	 * those taps are then ignored.
	 */
	private IOnItemRightClickListener mListener = null;

	public MissionAdapter(List<Mission> entries) {
		super(entries);
	}

	/**
	 * rightWidth and listener are read only in the myADs and AD_tiyan modes, the only ones that
	 * split a row into left and right parts.
	 */
	public MissionAdapter(List<Mission> data, int rightWidth,
			IOnItemRightClickListener listener) {
		super(data);
		
		mRightWidth = rightWidth;
		mListener = listener;
	}

	/**
	 * Callback for taps on the right part of a row; position is the adapter position the row was
	 * last bound to.
	 */
	static public interface IOnItemRightClickListener {
		public void onRightClick(View v,int position);
	}

	/**
	 * Views of one row, looked up once when the row is inflated and then reached through the row's
	 * tag, so later binds skip findViewById.
	 */
	static class VH {
		SpotliveImageView userIcon;
		TextView displayName;
		TextView creatDate;

		SpotliveImageView adIcon;
		TextView adTitle;
		TextView ad1;// 单次分享
		TextView ad1000;// 千次曝光
		TextView adTotalMoney;
		TextView status;// 审核 通过 未通过

		AyButton editBtn;
		LinearLayout jiangchiLayout;

		TextView addTotal_Danwei;// 单位
		TextView jiangchiMoney;

		LinearLayout shareIconsLayout;// 分享icons

		TextView ad1_title;
		TextView ad1000_title;
		TextView adTotalMoney_title;
		TextView creatDate_userInfo;// 任务创建时间

		ImageView share_qq;
		ImageView share_sina;
		ImageView share_weixin;

		LinearLayout userLayout;// 如果不存在用户 隐藏该布局
		
		ImageView mission_success;
		
		View item_left;
		View item_right;
		TextView item_right_txt; 
	}

	/**
	 * Rows are reused, so any visibility, text color, image or listener that one bind changes
	 * stays on the row until a later bind sets it again.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH vh;
		if (convertView == null) {
			// The layout is inflated only when no recycled row is offered; button styling and the
			// hidden unit label below are therefore applied once per row, not on every bind.
			convertView = View.inflate(parent.getContext(), ResourceIndex
					.getResourceId("R.layout.zizhuan_mission_item"), null);
			vh = new VH();
			vh.userIcon = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_user_icon"));
			vh.displayName = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_user_display"));
			vh.creatDate = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_user_date"));
			vh.adIcon = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_ad_icon"));
			vh.adTitle = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_ad_title"));
			vh.ad1 = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_ad_1"));
			vh.ad1000 = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_ad_1000"));
			vh.adTotalMoney = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_add_allmoney"));
			vh.creatDate_userInfo = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_ad_date"));
			vh.ad1_title = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_ad_1_title"));
			vh.ad1000_title = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_ad_1000_title"));
			vh.adTotalMoney_title = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_add_title"));
			vh.addTotal_Danwei = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_add_danwei"));
			vh.jiangchiMoney = (TextView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_jiangchi_allmoney"));
			vh.jiangchiLayout = (LinearLayout) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_jiangchi_layout"));
			vh.status = (TextView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_status"));
			
			vh.mission_success = (ImageView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.mission_item_success_icon"));
			// Hidden once at inflation; no mode shows it again, and the checking and split modes
			// only hide it again.
			vh.addTotal_Danwei.setVisibility(View.GONE);

			vh.editBtn = (AyButton) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_button"));
			// Button colors come from the theme as it is when the row is inflated, so rows created
			// earlier keep the colors they were built with.
			vh.editBtn.setSpecialBtn(parent.getContext(),
					ThemeColors.resolveThemeColor(), ThemeColors.lightGray,
					ThemeColors.white);
			vh.editBtn.setAyPadding(pad * 2, pad, pad * 2, pad);
			vh.editBtn.setTextSize(12);
			vh.userLayout = (LinearLayout) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_userlayout"));
			
			vh.item_left = convertView.findViewById(ResourceIndex.getResourceId("R.id.mission_item_left"));
			vh.item_right = convertView.findViewById(ResourceIndex.getResourceId("R.id.mission_item_right"));
			vh.item_right_txt = (TextView) convertView .findViewById(ResourceIndex.getResourceId("R.id.mission_item_right_txt"));
			
			vh.shareIconsLayout = (LinearLayout) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_share_icons"));
			vh.share_qq = (ImageView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_share_qq"));
			vh.share_sina = (ImageView) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.zz_mission_share_weibo"));
			vh.share_weixin = (ImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.zz_mission_share_weixin"));

			// Storing the holder as the tag is what lets the else branch recover it for a recycled
			// row.
			convertView.setTag(vh);
		} else {
			vh = (VH) convertView.getTag();
		}

		final Mission mission = getItem(position);

		vh.adTitle.setText(mission.badgeTitle);

		// A mission with no author hides the whole user block; both branches set visibility
		// because a recycled row may still carry the state of its previous mission.
		final UserInfo userInfo = mission.author;
		if (null != userInfo) {
			UserInfo.showPersonImg(userInfo, vh.userIcon);
			vh.displayName.setText(userInfo.getDisplayName());
			vh.userLayout.setVisibility(View.VISIBLE);
		} else {
			vh.userLayout.setVisibility(View.GONE);
		}

		// The thumbnail is addressed by the mission's icon id together with its creation time; the
		// share handlers later reuse this same object for the share image URL.
		final MerchantsImage image = new MerchantsImage();
		image.id = mission.iconId;
		image.ts = mission.created;

		MerchantsImage.showPimgthumb(image, vh.adIcon);

		// Dismissed is checked before released, so a mission reporting both shows the rejection
		// with its review message; a mission that is neither is shown as under review.
		if (mission.isDismissed()) {
			vh.status.setText(MousekeTools.getTextFromResId(parent.getContext(),
					"_zz_shenhe_no_")
					+ ":" + mission.reviewMessage);
			vh.status.setTextColor(ThemeColors.raspberry);
		} else if (mission.isReleased()) {
			vh.status.setText(MousekeTools.getTextFromResId(parent.getContext(),
					"_zz_shenhe_yes_"));
			vh.status.setTextColor(ThemeColors.resolveThemeColor());
		} else {
			vh.status.setText(MousekeTools.getTextFromResId(parent.getContext(),
					"_zz_shenhe_ing_"));
			vh.status.setTextColor(ThemeColors.slateGray);
		}

		// Each case fills its own fields and replaces the row's handlers; the handlers capture
		// this row's mission and position as finals, so a recycled row acts on the item it now
		// shows.
		switch (type_current) {
		case type_showInMissionHall:
			vh.adTitle.setLines(2);
			vh.adTitle.setEllipsize(TextUtils.TruncateAt.END);

			vh.creatDate.setText(MousekeTools.getDateFromTime(mission.created,
					"yyyy-MM-dd HH:mm"));
			vh.ad1.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(mission.sharedPrice) + "/次");
			vh.ad1000.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(mission.cpmPrice) + "/千次");
			vh.adTotalMoney.setText(ShoppingPeople.RMB
					+ String.valueOf(MousekeTools.getIntFromDouble(mission.budgetTotal)));

			vh.shareIconsLayout.setVisibility(View.VISIBLE);

			// Clearing the row listener matters because a recycled row could still carry the
			// details handler from an earlier mission that was not paused.
			if (mission.isPaused() ) {//商家手动停止的任务，用户无法参与
				vh.mission_success.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(null);
			}else {
				vh.mission_success.setVisibility(View.GONE);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// viewMySelf is cleared on the Mission held by the list before
						// serialization, so the details screen receives false in the JSON.
						mission.viewMySelf = false;
						JSONObject json = mission.toJsonObject();
						MousekeTools.displayNextUi(SpotLiveEngine.FR_zizhuan_Mission_Details,
								parent.getContext(), json);
					}
				});
			}

			// The counts stay 0 when platforms is null, which leaves the prices in raspberry; the
			// share icons then keep whatever images the recycled row last had.
			int qq = 0;
			int wb = 0;
			int wx = 0;

			if (null != mission.platforms) {

				int fb = mission.platforms.sharedOnFacebooktm;
				qq = mission.platforms.sharedOnQqtm;
				wb = mission.platforms.sharedOnWeibotm;
				wx = mission.platforms.sharedOnWeixintm;

				// 已分享的平台显示灰色图标
				if (mission.platforms.sharedOnQqtm > 0) {
					vh.share_qq
							.setImageResource(ResourceIndex
									.getResourceId("R.drawable.share_qq_gray"));
				} else {
					vh.share_qq
							.setImageResource(ResourceIndex
									.getResourceId("R.drawable.logo_qzone"));

				}

				if (mission.platforms.sharedOnWeibotm > 0) {
					vh.share_sina
							.setImageResource(ResourceIndex
									.getResourceId("R.drawable.share_weibo_gray"));
				} else {
					vh.share_sina
							.setImageResource(ResourceIndex
									.getResourceId("R.drawable.logo_sina"));

				}

				if (mission.platforms.sharedOnWeixintm > 0) {
					vh.share_weixin
							.setImageResource(ResourceIndex
									.getResourceId("R.drawable.share_weixin_gray"));
				} else {
					vh.share_weixin
							.setImageResource(ResourceIndex
									.getResourceId("R.drawable.logo_wechatmoments"));

				}

			}

			// Prices turn grey only when the QQ, Weibo and WeChat counts are all non-zero, and the
			// Facebook count plays no part; for example qq=1, wb=2, wx=0 keeps them raspberry.
			if (qq != 0 && wb != 0 && wx != 0) {
				vh.ad1.setTextColor(ThemeColors.silverGray);
				vh.ad1000.setTextColor(ThemeColors.silverGray);
				vh.adTotalMoney.setTextColor(ThemeColors.silverGray);
			} else {
				vh.ad1.setTextColor(ThemeColors.raspberry);
				vh.ad1000.setTextColor(ThemeColors.raspberry);
				vh.adTotalMoney.setTextColor(ThemeColors.raspberry);
			}

			break;
		// Visibilities are set explicitly here so that a row bound earlier in a mode that hid
		// these views shows them again.
		case type_showInUserInfo_checking:
			// 审核中
			vh.creatDate_userInfo.setVisibility(View.VISIBLE);
			vh.adTotalMoney.setVisibility(View.VISIBLE);
			vh.adTotalMoney_title.setVisibility(View.VISIBLE);
			vh.addTotal_Danwei.setVisibility(View.GONE);
			vh.status.setVisibility(View.VISIBLE);
			vh.creatDate_userInfo.setText(MousekeTools.getDateFromTime(
					mission.created, "yyyy-MM-dd HH:mm"));
			vh.ad1.setText(ShoppingPeople.RMB
					+ MousekeTools.getShowDouble(mission.sharedPrice) + "/次");
			vh.ad1000.setText(ShoppingPeople.RMB
					+ MousekeTools.getIntFromDouble(mission.cpmPrice) + "/千次");
			vh.adTotalMoney.setText(ShoppingPeople.RMB
					+ String.valueOf(MousekeTools.getIntFromDouble(mission.budgetTotal)));

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// operation and detials_Style are written into the list's Mission before
					// toJsonObject, so both travel in the JSON to the details frame.
					mission.operation = 4;
					mission.detials_Style = Mission.details_style_myself;
					JSONObject json = mission.toJsonObject();
					MousekeTools.displayNextUi(SpotLiveEngine.FR_zizhuan_Mission_Details,
							parent.getContext(), json);
				}
			});
			break;
		case type_showInUserInfo_running:
			// 进行中

			vh.creatDate_userInfo.setVisibility(View.VISIBLE);
			vh.creatDate_userInfo.setText(MousekeTools.getDateFromTime(
					mission.created, "yyyy-MM-dd HH:mm"));
			// In this mode the price titles are relabelled, so the first two lines show the share
			// and exposure counters instead of unit prices.
			vh.ad1_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "zizhuan_has_share"));// 已分享，
			vh.ad1.setText(String.valueOf(mission.sharedCounter) + "次");
			vh.ad1000_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "zizhuan_has_baoguang"));// 已被
			vh.ad1000.setText(String.valueOf(mission.monetizeViewCounter)
					+ "次");

			vh.editBtn.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "_zz_modify_jiangjin_"));// 修改
			vh.editBtn.setVisibility(View.VISIBLE);

			vh.adTotalMoney_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "zizhuan_yue")
					+ ":");
			// The balance line uses budgetAmount while the pool line below uses budgetTotal, each
			// passed through getIntFromDouble before display.
			vh.adTotalMoney.setText(ShoppingPeople.RMB
					+ String.valueOf(MousekeTools.getIntFromDouble(mission.budgetAmount)));// 预算剩余

			vh.jiangchiLayout.setVisibility(View.VISIBLE);
			vh.jiangchiMoney.setText(ShoppingPeople.RMB
					+ String.valueOf(MousekeTools.getIntFromDouble(mission.budgetTotal)));
			vh.editBtn.setVisibility(View.GONE);// 正在进行中的任务，修改按钮不能显示，不能进行操作

			vh.editBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mission.operation = 1; // 开始编辑
					JSONObject json = mission.toJsonObject();
					MousekeTools.displayNextUi(
							SpotLiveEngine.FR_zizhuan_tg_pay,
							parent.getContext(), json);
				}
			});

			// Same details handler as the checking mode, so running and checking missions open the
			// details frame identically.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mission.operation = 4;
					mission.detials_Style = Mission.details_style_myself;
					JSONObject json = mission.toJsonObject();
					MousekeTools.displayNextUi(SpotLiveEngine.FR_zizhuan_Mission_Details,
							parent.getContext(), json);
				}
			});
			break;
		case type_showInUserInfo_complete:

			vh.creatDate_userInfo.setVisibility(View.VISIBLE);
			vh.creatDate_userInfo.setText(MousekeTools.getDateFromTime(
					mission.created, "yyyy-MM-dd HH:mm"));
			vh.ad1_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "zizhuan_has_share"));// 已分享，
			vh.ad1.setText(String.valueOf(mission.sharedCounter));
			vh.ad1000_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "zizhuan_has_baoguang"));// 已被
			vh.ad1000.setText(String.valueOf(mission.monetizeViewCounter));

			vh.editBtn.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "_zz_to_xufei_"));// 续费
			vh.editBtn.setVisibility(View.VISIBLE);

			vh.adTotalMoney_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "_zz_has_use_money_"));// 已支出
			vh.adTotalMoney.setText(ShoppingPeople.RMB
					+ String.valueOf(MousekeTools.getIntFromDouble(mission.budgetTotal)));// 总支出

			vh.editBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Renewal opens the same payment frame as the edit and paid-promotion buttons,
					// told apart only by operation 3 against their 1 and 2.
					mission.operation = 3; // 开始续费
					JSONObject json = mission.toJsonObject();
					MousekeTools.displayNextUi(
							SpotLiveEngine.FR_zizhuan_tg_pay,
							parent.getContext(), json);
				}
			});
			break;

		// Lists the user's own ads; the share count and budget views are hidden, and the exposure
		// line shows viewCounter rather than monetizeViewCounter.
		case type_showInUserInfo_myADs:
			vh.adTitle.setLines(2);
			vh.adTitle.setEllipsize(TextUtils.TruncateAt.END);

			vh.creatDate_userInfo.setText(MousekeTools.getDateFromTime(
					mission.created, "yyyy-MM-dd HH:mm"));

			vh.ad1_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "zizhuan_has_share"));// 已分享，
			vh.ad1.setText(String.valueOf(mission.sharedCounter));
			vh.ad1000_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "_zz_baoguang_count_"));// 已被
			vh.ad1000.setText(String.valueOf(mission.viewCounter));

			// 隐藏部分
			vh.ad1_title.setVisibility(View.GONE);
			vh.ad1.setVisibility(View.GONE);

			vh.creatDate_userInfo.setVisibility(View.VISIBLE);
			vh.adTotalMoney.setVisibility(View.GONE);
			vh.adTotalMoney_title.setVisibility(View.GONE);
			vh.addTotal_Danwei.setVisibility(View.GONE);
			vh.status.setVisibility(View.VISIBLE);

			vh.editBtn.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "_fufei_tuiguang_"));// 付费推广
			vh.editBtn.setVisibility(View.VISIBLE);

			vh.editBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mission.operation = 2;
					JSONObject json = mission.toJsonObject();
					MousekeTools.displayNextUi(
							SpotLiveEngine.FR_zizhuan_tg_pay,
							parent.getContext(), json);
				}
			});

			// A new ShareBody is made on each bind but filled only on tap, so its fields reflect
			// the mission as it is at tap time.
			final ShareBody shareBody = new ShareBody();
			
			// The left part fills the row while the right part gets the fixed mRightWidth; with
			// width 0 the right part takes no space.
			int height = LinearLayout.LayoutParams.MATCH_PARENT;
			int width = LinearLayout.LayoutParams.MATCH_PARENT;
			LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(width, height);
			vh.item_left.setLayoutParams(llp1);
			LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(mRightWidth, height);
			vh.item_right.setLayoutParams(llp2);
			
			// The captured position is the one this row was bound with; a rebind replaces the
			// listener, so it stays in step with the shown item.
			vh.item_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != mListener) {
						mListener.onRightClick(v,position);
					}
				}
			});;
				
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The mission's relative url is prefixed with the server host (setting) to form both
					// share URLs.
					shareBody.shareUrl = AppFlags.serverUrl + mission.url;
					shareBody.oldShareUrl = AppFlags.serverUrl + mission.url;

					shareBody.badgeDescription = mission.badgeDescription;
					shareBody.badgeTitle = mission.badgeTitle;
					shareBody.fromEdit = true;
					shareBody.imageUrl = image.getImageUrl("pimgthumb");
					shareBody.mission = mission;

					// showType 5 is the only field that differs from the ShareBody the AD_tiyan
					// mode sends to the same frame, which uses 6.
					shareBody.showType = 5;
					JSONObject json = shareBody.toJsonObject();

					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_ad_details,
							parent.getContext(), json);
				}
			});
			
			break;

		// Mirrors the myADs case except that the paid-promotion button is hidden and showType 6 is
		// sent.
		case type_showInUserInfo_AD_tiyan:
			vh.adTitle.setLines(2);
			vh.adTitle.setEllipsize(TextUtils.TruncateAt.END);

			vh.creatDate_userInfo.setText(MousekeTools.getDateFromTime(
					mission.created, "yyyy-MM-dd HH:mm"));

			vh.ad1_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "zizhuan_has_share"));// 已分享，
			vh.ad1.setText(String.valueOf(mission.sharedCounter));
			vh.ad1000_title.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "_zz_baoguang_count_"));// 已被
			vh.ad1000.setText(String.valueOf(mission.viewCounter));

			// 隐藏部分
			vh.ad1_title.setVisibility(View.GONE);
			vh.ad1.setVisibility(View.GONE);

			vh.creatDate_userInfo.setVisibility(View.VISIBLE);
			vh.adTotalMoney.setVisibility(View.GONE);
			vh.adTotalMoney_title.setVisibility(View.GONE);
			vh.addTotal_Danwei.setVisibility(View.GONE);
			vh.status.setVisibility(View.VISIBLE);

			vh.editBtn.setText(MousekeTools.getTextFromResId(
					parent.getContext(), "_fufei_tuiguang_"));// 付费推广
			vh.editBtn.setVisibility(View.GONE);

			vh.editBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mission.operation = 2;
					JSONObject json = mission.toJsonObject();
					MousekeTools.displayNextUi(
							SpotLiveEngine.FR_zizhuan_tg_pay,
							parent.getContext(), json);
				}
			});
			
			final ShareBody shareBody_tiyan = new ShareBody();
			
			int height_tiyan = LinearLayout.LayoutParams.MATCH_PARENT;
			int width_tiyan = LinearLayout.LayoutParams.MATCH_PARENT;
			LinearLayout.LayoutParams llp1_tiyan = new LinearLayout.LayoutParams(width_tiyan, height_tiyan);
			vh.item_left.setLayoutParams(llp1_tiyan);
			LinearLayout.LayoutParams llp2_tiyan = new LinearLayout.LayoutParams(mRightWidth, height_tiyan);
			vh.item_right.setLayoutParams(llp2_tiyan);
			
			vh.item_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (null != mListener) {
						mListener.onRightClick(v,position);
					}
				}
			});;
				
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					shareBody_tiyan.shareUrl = AppFlags.serverUrl + mission.url;
					shareBody_tiyan.oldShareUrl = AppFlags.serverUrl + mission.url;

					shareBody_tiyan.badgeDescription = mission.badgeDescription;
					shareBody_tiyan.badgeTitle = mission.badgeTitle;
					shareBody_tiyan.fromEdit = true;
					shareBody_tiyan.imageUrl = image.getImageUrl("pimgthumb");
					shareBody_tiyan.mission = mission;

					shareBody_tiyan.showType = 6;
					JSONObject json = shareBody_tiyan.toJsonObject();

					MousekeTools.displayNextUi(SpotLiveEngine.FRAME_zizhuan_ad_details,
							parent.getContext(), json);
				}
			});
			
			break;
		}
		return convertView;
	}

	/**
	 * Stores the mode that getView switches on; a value other than the case constants binds only
	 * the shared fields.
	 */
	public void setShowType(int type) {
		this.type_current = type;
	}

}
