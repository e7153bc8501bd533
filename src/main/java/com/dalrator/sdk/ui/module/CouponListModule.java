/*
 * Shows the user's coupons in a list with three header tabs: usable, used and expired. setAndStart
 * builds the tabs, the list and its adapter, and spotliveOnResume starts a download on each
 * resume. When the download succeeds, oldCoupons is replaced and notifyList filters it by
 * currentState into showCoupons, sets the two display flags and refreshes the adapter. The use
 * button opens a confirm dialog, then UseCouponTask posts the coupon key and adjusts the local
 * used count before filtering again. couponListAdapter must exist before any task finishes,
 * because notifyList calls it.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.ServerConfig;
import com.dalrator.sdk.beans.OldCoupon;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Get_youhuiquan_list;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Use_youhuiquan;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListModule extends SpotliveModule {

	ListView couponListView; // 优惠券展示列表
	CouponListAdapter couponListAdapter; // 优惠券列表适配器
	List<OldCoupon> oldCoupons; // 服务器获得的优惠券数据
	List<OldCoupon> showCoupons; // 展示的优惠券数据
	/**
	 * Set together with overTime by notifyList and read by getView on every row: true only on the
	 * usable tab, where rows show the remaining count and the use button.
	 */
	boolean couponCanUse = true;
	/**
	 * True only on the expired tab, where getView hides the count text.
	 */
	boolean overTime = false;
	LinearLayout head_layout;

	private static final int state_CanUse = 1; // 未使用
	private static final int state_HasUse = 2; // 已使用
	private static final int state_OverTime = 3; // 已过期
	/**
	 * Holds one of the three state constants; starts on the usable tab and is changed only by a
	 * header tab click.
	 */
	private int currentState = state_CanUse; // 当前状态

	/**
	 * Inverse of position_state: tab state to header index. initMap fills both with the same three
	 * pairs, so the header layout and the click handling agree.
	 */
	Map<Integer, Integer> state_position; // 状态和位置
	Map<Integer, Integer> position_state; // 位置和状态
	Map<Integer, String> position_name; // 位置和名字

	public CouponListModule(Context context) {
		super(context);

		couponListView = new ListView(context);
		showCoupons = new ArrayList<OldCoupon>();

		ColorDrawable cd = new ColorDrawable(Color.GRAY);
		cd.setAlpha(25);
		couponListView.setDivider(cd);
		// dividerHeight is already set here: Java runs field initializers before the constructor
		// body, even though the field is declared below.
		couponListView.setDividerHeight(dividerHeight);
	}

	int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView title; // 优惠内容
		TextView subtitle;
		TextView youxiaoTime; // 优惠券有效期
		TextView use; // 可使用张数
		AyButton use_aybutton; // 标记优惠券可用状态
		SpotliveImageView timeIcon; // 优惠券有效期标识
		SpotliveImageView couponsIcon; // 优惠券图片
		PostImageState pis;
	}

	class CouponListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return showCoupons.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the coupon; callers read showCoupons directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Only a new row inflates the layout and sets the fixed parts (clock icon, button
			// text); a recycled row reuses its holder and only gets the per-coupon fields below.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, ResourceIndex
						.getResourceId("R.layout.coupons_list_item"), null);

				holder.title = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.coupons_list_item_title"));
				holder.subtitle = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.coupons_list_item_subtitle"));
				holder.youxiaoTime = (TextView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.coupons_list_item_time"));
				holder.use_aybutton = (AyButton) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.coupons_list_item_use_layout"));
				holder.timeIcon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.coupons_list_item_time_img"));
				holder.couponsIcon = (SpotliveImageView) convertView
						.findViewById(ResourceIndex
								.getResourceId("R.id.coupons_list_item_img"));
				holder.use = (TextView) convertView.findViewById(ResourceIndex
						.getResourceId("R.id.coupons_list_item_use"));

				holder.timeIcon.setImageResource(ResourceIndex
						.getResourceId("R.drawable.clock_icon"));
				holder.use_aybutton.setDefaultView(context);
				holder.use_aybutton.setText("立即使用");

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OldCoupon oldCoupon = showCoupons.get(position);

			holder.title.setText(Html.fromHtml("" + oldCoupon.getTitle()));
			holder.subtitle.setText(oldCoupon.getSubtitle());
			holder.youxiaoTime.setText("有效期至" + oldCoupon.getEndDate());
			String has_can_use_str = null;
			if (couponCanUse) {
				// Remaining = number - usedNumber, clamped at zero; e.g. number 3 and used 5 gives
				// -2, shown as 0.
				int canUse = oldCoupon.getNumber() - oldCoupon.getUsedNumber();
				canUse = canUse < 0 ? 0 : canUse;
				has_can_use_str = "可使用: " + canUse + " 张";
				holder.use_aybutton.setVisibility(View.VISIBLE);
				holder.use_aybutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (AvoidDoubleClick.clickAble()) {
							// Reads showCoupons when the button is clicked, not when the row is
							// bound, so the coupon comes from whatever filtered list is current at
							// that moment.
							showUseCouponDialog(showCoupons.get(position));
						}
					}
				});
			} else {
				has_can_use_str = "已使用: " + oldCoupon.getUsedNumber() + " 张";
				holder.use_aybutton.setVisibility(View.GONE);
			}
			if (overTime) {
				holder.use.setVisibility(View.GONE);
			} else {
				holder.use.setVisibility(View.VISIBLE);
			}
			holder.use.setText(has_can_use_str);

			// The image address is built from the coupon id and its modify time, so it changes
			// whenever modifyTime changes.
			holder.pis = MousekeTools.getImagePis("" + oldCoupon.getId(), "0",
					ServerConfig.screenSizeKey, "explorer");
			String url = MousekeTools.makeImageUrl(null, ""
					+ oldCoupon.getModifyTime(), holder.pis);
			holder.couponsIcon.setImageUrl("true", url, holder.pis, null,
					(Integer) ServerConfig.noImageResId, true);

			return convertView;
		}

	}

	
	private List<OldCoupon> getCanUseCoupons(List<OldCoupon> lists) {
		List<OldCoupon> couponsCanUse = new ArrayList<OldCoupon>();
		// Current time in seconds, compared with the end time parsed as a number of seconds.
		long now = System.currentTimeMillis() / 1000;
		for (OldCoupon oldCoupon : lists) {
			try {
				// A coupon is listed only if now is strictly before its end time and at least one
				// use remains; e.g. number 5 and used 5 is excluded. If the end time fails to
				// parse, the exception is caught and the coupon is skipped.
				if (now < Long.parseLong(oldCoupon.getCouponUseEndTime())
						&& oldCoupon.getNumber() - oldCoupon.getUsedNumber() > 0) {
					couponsCanUse.add(oldCoupon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return couponsCanUse;
	}

	/**
	 * Picks any coupon used at least once, so a partly used, unexpired coupon (2 of 5 used)
	 * appears on both the usable and the used tab.
	 */
	private List<OldCoupon> getHasUsedCoupons(List<OldCoupon> lists) {
		List<OldCoupon> couponsHasUsed = new ArrayList<OldCoupon>();
		for (OldCoupon oldCoupon : lists) {
			try {
				if (oldCoupon.getUsedNumber() > 0) {
					couponsHasUsed.add(oldCoupon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return couponsHasUsed;
	}

	private List<OldCoupon> getOverTimeCoupons(List<OldCoupon> lists) {
		List<OldCoupon> couponsOverTime = new ArrayList<OldCoupon>();
		long now = System.currentTimeMillis() / 1000;
		for (OldCoupon oldCoupon : lists) {
			try {
				// Strictly after the end time; when now equals the end time, the coupon is in
				// neither the usable nor the expired list.
				if (now > Long.parseLong(oldCoupon.getCouponUseEndTime())) {
					couponsOverTime.add(oldCoupon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return couponsOverTime;
	}

	/**
	 * 初始化顶部数据
	 * */
	private void initHeadView() {
		// Must run first, because the tab loop below reads state_position and position_name.
		initMap();
		head_layout = (LinearLayout) View.inflate(context, ResourceIndex
				.getResourceId("R.layout.coupon_list_head_view"), null);
		LinearLayout head_divider = new LinearLayout(context);
		head_divider.setOrientation(LinearLayout.VERTICAL);
		head_divider.setBackgroundColor(ThemeColors.lightGray);
		// The header and its divider are added to currentLayout before setAndStart adds the list,
		// so they sit above it.
		currentLayout.addView(head_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		currentLayout.addView(head_divider, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dividerHeight));

		int num = state_position.size(); // 顶部个数
		for (int i = 0; i < num; i++) {
			// Each of the three tabs gets an equal share of the screen width. Height is a twelfth
			// of the screen; e.g. a height of 1920 gives 160 px tabs and a 160/15 = 10 px
			// underline.
			int itemWidth = SpotliveTabBarRootActivity.getScreenWidth() / num;
			int itemHeight = SpotliveTabBarRootActivity.getScreenHeight() / 12;
			LinearLayout.LayoutParams lp_item = new LinearLayout.LayoutParams(itemWidth,
					itemHeight);
			// 初始化每一个标题
			final RelativeLayout head_item = (RelativeLayout) View.inflate(
					context, ResourceIndex
							.getResourceId("R.layout.user_order_list_head"),
					null);
			// 当前状态对应的标题显示下划线
			if (i == state_position.get(currentState)) {
				View line = head_item
						.findViewById(ResourceIndex
								.getResourceId("R.id.user_order_all_line"));
				line.setVisibility(View.VISIBLE);
			}
			TextView title = (TextView) head_item
					.findViewById(ResourceIndex
							.getResourceId("R.id.user_order_all"));
			title
					.setTextAppearance(
							context,
							ResourceIndex
									.getResourceId("R.style.top_category_scroll_view_item_text"));
			title.setGravity(Gravity.CENTER);
			title.setSingleLine();

			// A tab's index within head_layout equals its position key, because it is added at
			// index i below.
			head_item.setId(i);
			title.setText(position_name.get(i));

			// 设置随选中状态变化的文字颜色
			title.setTextColor(getResources()
					.getColorStateList(
							ResourceIndex
									.getResourceId("R.color.top_category_scroll_text_color_day")));

			// Measuring with unspecified sizes gives the text's natural width, which becomes the
			// underline's width.
			title.measure(0, 0);

			View line = head_item
					.findViewById(ResourceIndex
							.getResourceId("R.id.user_order_all_line"));
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
					title.getMeasuredWidth(), itemHeight / 15);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			line.setLayoutParams(lineParams);

			// 如果是当前状态，设置为选中状态
			if (state_position.get(currentState) == i) {
				head_item.setSelected(true);
			}
			head_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Walks every tab: the clicked one is selected and shows its underline, the
					// rest are cleared. The loop index here is the child's index, which maps back
					// to a state through position_state.
					for (int i = 0; i < head_layout.getChildCount(); i++) {
						View child = head_layout.getChildAt(i);
						if (child != arg0) {
							child.setSelected(false);
							View line = child
									.findViewById(ResourceIndex
											.getResourceId("R.id.user_order_all_line"));
							line.setVisibility(View.INVISIBLE);
						} else {
							child.setSelected(true);
							View line = child
									.findViewById(ResourceIndex
											.getResourceId("R.id.user_order_all_line"));
							line.setVisibility(View.VISIBLE);
							currentState = position_state.get(i);
							notifyList(currentState);
						}
					}
				}
			});
			head_layout.addView(head_item, i, lp_item);
		}

	}

	/**
	 * 初始化列表数据
	 * */
	private void initListViewData() {
		// The old list is emptied before the request, while showCoupons keeps the previous
		// filtered rows until notifyList runs. If the result code is not zero, neither list is
		// refreshed.
		if (oldCoupons == null) {
			oldCoupons = new ArrayList<OldCoupon>();
		} else {
			oldCoupons.clear();
		}
		new Get_youhuiquan_list_Task(context).execute();
	}

	/**
	 * 初始化map，完成标题位置与状态互逆的设置
	 * */
	private void initMap() {
		// The maps are created only once, but re-filled on every header build; repeated puts
		// overwrite the same keys.
		if (state_position == null) {
			state_position = new HashMap<Integer, Integer>();
		}
		state_position.put(state_CanUse, 0);
		state_position.put(state_HasUse, 1);
		state_position.put(state_OverTime, 2);

		if (position_state == null) {
			position_state = new HashMap<Integer, Integer>();
		}
		position_state.put(0, state_CanUse);
		position_state.put(1, state_HasUse);
		position_state.put(2, state_OverTime);

		if (position_name == null) {
			position_name = new HashMap<Integer, String>();
		}
		position_name.put(0, "未使用");
		position_name.put(1, "已使用");
		position_name.put(2, "已过期");
	}

	/**
	 * Each case replaces showCoupons with a new filtered copy of oldCoupons. Any other state only
	 * refreshes the adapter.
	 */
	private void notifyList(int state) {
		switch (state) {
		case state_CanUse:
			couponCanUse = true;
			overTime = false;
			showCoupons = getCanUseCoupons(oldCoupons);
			break;
		case state_HasUse:
			couponCanUse = false;
			overTime = false;
			showCoupons = getHasUsedCoupons(oldCoupons);
			break;
		case state_OverTime:
			couponCanUse = false;
			overTime = true;
			showCoupons = getOverTimeCoupons(oldCoupons);
			break;

		default:
			break;
		}
		// Needs couponListAdapter, which setAndStart creates.
		couponListAdapter.notifyDataSetChanged();
	}

	/**
	 * 立即使用优惠券
	 * */
	private void showUseCouponDialog(final OldCoupon oldCoupon) {
		CustomDialog.Builder builder = new CustomDialog.Builder((Context) ActivityStack
				.lastReference().get());
		builder.setTitle("是否使用优惠券?");
		// The negative slot carries the confirm label and starts UseCouponTask; the positive slot
		// carries the cancel label and only dismisses.
		builder.setNegativeButton(ResourceIndex
				.getResourceId("R.string.positive"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!AvoidDoubleClick.clickAble())
							return;
						dialog.dismiss();
						new UseCouponTask(oldCoupon).execute();
					}
				});
		builder.setPositiveButton(ResourceIndex
				.getResourceId("R.string.cancle"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (!AvoidDoubleClick.clickAble())
							return;
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * 获取优惠券列表request
	 * */
	class Get_youhuiquan_list_Task extends AsyncTask<String, Integer, AyResponse> {
		/**
		 * Shadows the module's context; the request is sent with the context passed to the
		 * constructor.
		 */
		Context context;

		public Get_youhuiquan_list_Task(Context context) {
			this.context = context;
		}
		@Override
		protected AyResponse doInBackground(String... arg0) {
			HttpPost request = null;
			String tempUrl = ServerConfig.couponUrl;
			Req_Get_youhuiquan_list req = new Req_Get_youhuiquan_list();
			request = new HttpPost(tempUrl);
			req.processHttpParams(request, null);
			return MousekeTools.sendRequest(request, context);
		}
		protected void onPostExecute(final AyResponse response) {
			super.onPostExecute(response);
			AyLog.d("GetYouhuiquanTask", "优惠券列表-->" + response.getContent());

			if (response.getResultCode() == 0) {
				// Replaces the list cleared in initListViewData with a new one parsed from the
				// response, then applies the current tab's filter.
				oldCoupons = OldCoupon.getCouponsFromJson(response.getContent());
				AyLog.d("GetYouhuiquanTask", "coupons-->" + oldCoupons.size());
				notifyList(currentState);
			}
		}
	}

	/**
	 * 使用优惠券的request
	 * */
	class UseCouponTask extends AsyncTask<String, Integer, AyResponse> {
		String couponKey;
		boolean used = false;
		OldCoupon oldCoupon;

		public UseCouponTask(OldCoupon oldCoupon) {
			this.oldCoupon = oldCoupon;
			// The key is read once, when the task is created, and is what the request sends.
			this.couponKey = oldCoupon.getCouponKey();
		}
		@Override
		protected AyResponse doInBackground(String... arg0) {
			HttpPost request = null;
			String tempUrl = ServerConfig.couponUrl;
			request = new HttpPost(tempUrl);
			Req_Use_youhuiquan req = new Req_Use_youhuiquan(couponKey);
			req.processHttpParams(request, null);
			return MousekeTools.sendRequest(request, context);
		}
		protected void onPostExecute(final AyResponse response) {
			super.onPostExecute(response);
			AyLog.d("UseCouponTask", response.getContent());

			if (response.getResultCode() == 0) {
				try {
					JSONObject jsonObject = new JSONObject(response.getContent());
					// "ok" means success. Any other value is read as an integer code: 1, 2 and 4
					// count as used for the local update below, and 3 does not. If the field is
					// missing or not a number, the JSONException is caught and used stays false.
					if (jsonObject.getString("result").equals("ok")) {
						Toast.makeText(context, "使用成功", Toast.LENGTH_SHORT).show();
						used = true;
					} else {
						switch (jsonObject.getInt("result")) {
						case 1:
							Toast.makeText(context, "优惠券不存在", Toast.LENGTH_SHORT).show();
							used = true;
							break;
						case 2:
							Toast.makeText(context, "优惠券已用完", Toast.LENGTH_SHORT).show();
							used = true;
							break;
						case 3:
							Toast.makeText(context, "未到使用时间", Toast.LENGTH_SHORT).show();
							used = false;
							break;
						case 4:
							Toast.makeText(context, "优惠券已过期", Toast.LENGTH_SHORT).show();
							used = true;
							break;
						default:
							break;
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Updates every oldCoupons entry with the same id. With uses left, usedNumber goes
				// up by one (number 3, used 1 becomes used 2, still usable). With none left,
				// hasUsed is set and the loop stops.
				if (used) {
					int total = oldCoupons.size();
					for (int i = 0; i < total; i++) {
						OldCoupon tempCoupon = oldCoupons.get(i);
						if (tempCoupon.getId() - oldCoupon.getId() == 0) {
							if (tempCoupon.getNumber()
									- tempCoupon.getUsedNumber() <= 0) {
								tempCoupon.hasUsed = true;
								break;
							} else {
								oldCoupons.get(i).setUsedNumber(
										oldCoupons.get(i).getUsedNumber() + 1);
							}
						}
					}
				}
				// Runs whether or not used was set, so the current tab is re-filtered after any
				// response with result code 0.
				notifyList(currentState);
			}
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// head_layout is added to allViewsInLayout after the superclass step. The lists are then
		// cleared and released, so nothing may call notifyList afterwards.
		allViewsInLayout.add(head_layout);

		if (couponListView != null) {
			couponListView = null;
		}
		if (oldCoupons != null) {
			oldCoupons.clear();
			oldCoupons = null;
		}
		if (showCoupons != null) {
			showCoupons.clear();
			showCoupons = null;
		}
	}
	
	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("我的优惠券");
		initHeadView();
		// The list goes into currentLayout after the header, so it appears below the tabs.
		currentLayout.addView(couponListView, params);

		couponListAdapter = new CouponListAdapter();
		couponListView.setAdapter(couponListAdapter);
		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				// Subtracts any list header views, so the index matches showCoupons; detail pages
				// are opened by the coupon's parent id.
				int position = arg2 - couponListView.getHeaderViewsCount();
				OldCoupon tempCoupon = showCoupons.get(position);
				displayNextLevel(tempCoupon.getParentId(), null, "31", "", null);
			}

		});
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Every resume downloads the coupons again, so changes made elsewhere show up when the
		// screen returns.
		initListViewData();
	}
}
