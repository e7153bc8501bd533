/*
 * Shows a refreshable, pageable list of the current transaction's items of one type, with a
 * floating button that opens PostingActivity. setAndStart must run first: it reads the type, loads
 * items_dazibao, adds the list and button, wires the refresh and load-more listeners, and creates
 * the adapter last. The refresh and load-more tasks call back into afterUpdateData,
 * afterLoadMoreData or updateAdapter, and each of these replaces items_dazibao and notifies the
 * adapter. A "post_ok" key sent through sendInitImageMessage, or a call to updateDazibao, remounts
 * the level description and shows a progress dialog, which updateList dismisses. Dianzan state
 * lives only in an in-memory map keyed by item id.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.system.SoundPlayer;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.DownloadImageSize;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.DazibaoTools;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.DazibaoListener;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.module.task.UpdateNewDataTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.RefreshListView.OnLoadMoreListener;
import com.dalrator.sdk.ui.view.RefreshListView.OnRefreshListener;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.customdialog.CustomDialog;
import com.dalrator.sdk.ui.view.emoji.EmojiParser;
import com.dalrator.sdk.ui.view.emoji.ParseEmojiMsgUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The annotation silences the lint warning for the non-static anonymous Handler field below, which
 * keeps a reference to this module.
 */
@SuppressLint("HandlerLeak")
public class DazibaoModule extends SpotliveModule implements
		UserInfoInterface, DazibaoListener, FavoriteListener,
		UpdateAndLoadMoreInterface {
	/**
	 * Backing list for the adapter. Reloads assign a new list rather than filling the old one, and
	 * listeners read this field at click time. It becomes null after clearChildMemery.
	 */
	private List<Item> items_dazibao;
	/**
	 * Floating post button. It is anchored bottom-right in setAndStart and hidden while the login
	 * UI is shown.
	 */
	private ImageView postTiezi;

	private DazibaoAdapter dazibaoAdapter;
	/**
	 * Request codes are chained, each one more than the previous: this one is 0,
	 * RESULT_posting_success is 10 and WX_QUEST is 25. Inserting a field in the chain shifts every
	 * later value. They are computed once at class load because they are static.
	 */
	public static int RESULT_LOAD_IMAGE = 0;
	public static int RESULT_DECODE_IMAGE_ZXING = RESULT_LOAD_IMAGE + 1;
	public static int RESULT_TAKE_PHOTO = RESULT_DECODE_IMAGE_ZXING + 1;
	public static int RESULT_DECODE_IMAGE_ZXING_onScanner = RESULT_TAKE_PHOTO + 1;
	public static int RESULT_DECODE_IMAGE_EDIT_USERINFO = RESULT_DECODE_IMAGE_ZXING_onScanner + 1;
	public static int RESULT_CropImage = RESULT_DECODE_IMAGE_EDIT_USERINFO + 1;
	public static int RESULT_Address_From = RESULT_CropImage + 1;
	public static int RESULT_Address_info = RESULT_Address_From + 1;
	public static int RESULT_Common_Route = RESULT_Address_info + 1;
	public static int RESULT_Suyun_Time = RESULT_Common_Route + 1;
	public static int RESULT_posting_success = RESULT_Suyun_Time + 1;
	public static int RESULT_MM_choose_city = RESULT_posting_success + 1;
	public static int RESULT_MM_choose_kind = RESULT_MM_choose_city + 1;
	public static int RESULT_MM_choose_location = RESULT_MM_choose_kind + 1;
	public static int RESULT_LazyBoss_choose_kind = RESULT_MM_choose_location + 1;
	public static int RESULT_LazyBoss_choose_city = RESULT_LazyBoss_choose_kind + 1;
	public static int RESULT_LoveCity_choose_shangquan = RESULT_LazyBoss_choose_city + 1;
	public static int RESULT_LazyBoss_peisongyuan = RESULT_LoveCity_choose_shangquan + 1;
	public static int RESULT_Search_keyword = RESULT_LazyBoss_peisongyuan + 1;
	public static int RESULT_YX_CODE_tuijian = RESULT_Search_keyword + 1;
	public static int RESULT_Date = RESULT_YX_CODE_tuijian + 1;
	public static int RESULT_Choose_SingleCity = RESULT_Date + 1;
	public static int RESULT_Choose_Single_bottom = RESULT_Choose_SingleCity + 1;
	public static int RESULT_share_back = RESULT_Choose_Single_bottom + 1;
	public static int RESULT_input_password = RESULT_share_back + 1;
	public static int WX_QUEST = RESULT_input_password + 1;

	/**
	 * The upload dialog is only dismissed here. The dazibao dialog is created by updateDazibao and
	 * by the "post_ok" handler, then dismissed and nulled in updateList.
	 */
	private CustomProgressDialog upload_progressDialog;
	private CustomProgressDialog dazibao_progressDialog;
	/**
	 * Read from SpotLiveEngine.userInfo key "type" (default 0) and passed as a string to
	 * getItemsFromType. The value 24 switches the title logic in updateList.
	 */
	private int type;

	/**
	 * Creates the list, the empty backing list and the button here, but nothing is added to the
	 * layout until setAndStart.
	 */
	public DazibaoModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		// Divider height is derived through MousekeTools.getRightSize from 15.
		listView.setDividerHeight((int) MousekeTools.getRightSize(15, 0, 0));
		items_dazibao = new ArrayList<Item>();
		postTiezi = new ImageView(context);
	}

	@Override
	public void setAyTitle(String title) {

	}

	@Override
	public void setFavorite() {

	}

	/**
	 * Runs after an UpdateNewDataTask finishes. It stops the refresh indicator and re-queries
	 * items with the same arguments setAndStart uses.
	 */
	@Override
	public void afterUpdateData() {
		listView.onRefreshComplete();
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);
		dazibaoAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs after a LoadMoreDataTask finishes. It hides the footer and then re-queries the whole
	 * type list rather than appending.
	 */
	@Override
	public void afterLoadMoreData() {
		listView.hideFooterView();
		items_dazibao.clear();
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);
		dazibaoAdapter.notifyDataSetChanged();
	}

	@Override
	public void addSuccess() {
	}

	@Override
	public void cancelSuccess() {
	}

	/**
	 * Stops both tasks so they cannot call back, then drops the list and the dianzan map. After
	 * this, items_dazibao is null, so the adapter and reload callbacks must not be used again.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		MousekeTools.stopAsyncTask(moreDataTask);
		MousekeTools.stopAsyncTask(newDataTask);
		if (items_dazibao != null) {
			items_dazibao.clear();
			items_dazibao = null;
		}
		clearDianzanMap();
	}

	/**
	 * Builds each row from dazibao_listview_item. All sizes are fractions of the screen width
	 * computed once in the constructor, so a 1080-pixel screen gives avatar 154, icons 98, delete
	 * icon 67 and grid spacing 27.
	 */
	class DazibaoAdapter extends BaseAdapter {
		private Context context;
		private LinearLayout layout;
		private LinearLayout.LayoutParams deleteParams;
		private LinearLayout.LayoutParams iconParams;
		/**
		 * Size seen by the last getCount call.
		 */
		private int count;

		private BitmapDisplaySize displaySize;
		private int width;

		private int gridViewSpace;
		private int userImgSize;
		private int titleSize;

		private LinearLayout bottomLayout;

		public DazibaoAdapter(Context context) {
			this.context = context;
			displaySize = new BitmapDisplaySize();
			width = SpotliveTabBarRootActivity.dm.widthPixels;
			// 16:9 size from the screen width, for example 1080 wide gives 1080*9/16 = 607 high.
			int height = SpotliveTabBarRootActivity.dm.widthPixels * 9 / 16;
			displaySize.setWidth(width);
			displaySize.setHeight(height);

			gridViewSpace = SpotliveTabBarRootActivity.getScreenWidth() / 40;

			userImgSize = SpotliveTabBarRootActivity.getScreenWidth() / 7;
			// Used for the user name; the date line uses two less.
			titleSize = AppHelper.defaultSpacing - 2;

			int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 11;
			// One LayoutParams instance is shared by every row's icons, and one by every row's
			// delete icon.
			iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

			int deleteSize = SpotliveTabBarRootActivity.getScreenWidth() / 16;
			deleteParams = new LinearLayout.LayoutParams(deleteSize, deleteSize);
		}

		/**
		 * Has a side effect: when the type query returned nothing, it swaps in
		 * getShowItems(transactionId, 20, 2). From then on getView and every click listener index
		 * into that list.
		 */
		@Override
		public int getCount() {
			count = items_dazibao.size();
			// nothing of this type yet: fall back to the transaction's shown items
			if (count == 0) {
				items_dazibao = MousekeTools.getShowItems(
						transaction.getTransactionId(), 20, 2);
				count = items_dazibao.size();
			}
			return count;
		}

		/**
		 * Returns the position itself, not the Item, and getItemId is always 0, so callers cannot
		 * rely on either to identify rows.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates and sizes views only when convertView is null and stores the holder as the tag.
		 * Every call rebinds content and recreates all listeners. The listeners capture position
		 * and re-read items_dazibao at click time, so they act on whatever item sits at that index
		 * then.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			DazibaoViewHolder viewHolder;
			final Item item = items_dazibao.get(position);
			if (convertView == null) {
				layout = (LinearLayout) View.inflate(context,
						ResourceIndex
								.getResourceId("R.layout.dazibao_listview_item"),
						null);
				bottomLayout = (LinearLayout) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_bottom_layout"));
				viewHolder = new DazibaoViewHolder();
				viewHolder.user_img = (SpotliveImageView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_listview_user_img"));
				viewHolder.user_img
						.setLayoutParams(new LinearLayout.LayoutParams(
								userImgSize, userImgSize));
				viewHolder.user_img.setScaleType(ScaleType.CENTER_CROP);
				viewHolder.user_img.setBgTransparent(true);
				viewHolder.userName_txt = (TextView_Login) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_listview_user_name"));
				viewHolder.userName_txt.setTextSize(titleSize);
				viewHolder.userProvide_txt = (TextView_Login) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_listview_user_privode"));
				viewHolder.userProvide_txt.setTextSize(titleSize - 2);
				viewHolder.title = (TextView_Login) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_listview_item_title"));
				viewHolder.description = (TextView_Login) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_listview_item_txt"));
				viewHolder.dalratorGridView = (DalratorGridView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_listview_item_gridview"));
				viewHolder.dalratorGridView.setHorizontalSpacing(gridViewSpace);
				viewHolder.dalratorGridView
						.setVerticalSpacing(gridViewSpace / 2);
				viewHolder.pingjia_img = (ImageView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_pingjia_img"));
				viewHolder.pingjia_txt = (TextView_Login) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_pingjia_txt"));
				viewHolder.pingjia_txt.setEnabled(true);
				viewHolder.pingjia_txt.setClickable(true);
				viewHolder.share_img = (ImageView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_share_img"));
				viewHolder.share_txt = (TextView_Login) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_share_txt"));
				viewHolder.share_txt.setEnabled(true);
				viewHolder.share_txt.setClickable(true);
				viewHolder.dianzan_img = (ImageView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_dianzan_img"));
				viewHolder.delete_img = (ImageView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_listview_delete_img"));
				viewHolder.jubao_img = (ImageView) layout
						.findViewById(ResourceIndex
								.getResourceId("R.id.dazibao_jubao_img"));

				viewHolder.dazibaoPicturesAdapter = new DazibaoPicturesAdapter(
						context);
				viewHolder.dazibaoPicturesAdapter
						.setGridViewSpace(gridViewSpace);

				viewHolder.userName_txt.setTextColor(Color.BLACK);
				viewHolder.title.setTextColor(Color.BLACK);

				viewHolder.share_img.setLayoutParams(iconParams);
				viewHolder.pingjia_img.setLayoutParams(iconParams);
				viewHolder.jubao_img.setLayoutParams(iconParams);
				viewHolder.delete_img.setLayoutParams(deleteParams);
				viewHolder.dianzan_img.setLayoutParams(iconParams);

				viewHolder.delete_img
						.setImageResource(ResourceIndex
								.getResourceId("R.drawable.dalrator_delete"));
				layout.setBackgroundColor(ThemeColors.white);
				layout.setTag(viewHolder);
			} else {
				layout = (LinearLayout) convertView;
				viewHolder = (DazibaoViewHolder) layout.getTag();
			}
			final DazibaoViewHolder holder = viewHolder;
			// Tapping anywhere on the row does the same as the rating icon and text.
			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						evaluation(items_dazibao.get(position));
					}
				}
			});
			int space = gridViewSpace;

			boolean isHasPic = false;
			// Pictures are shown only when the item's download size exists with non-zero w and h.
			DownloadImageSize size = MousekeTools
					.getDownloadImageSizeFromItem(items_dazibao.get(position));
			if (size != null && size.w != 0 && size.h != 0) {
				holder.dalratorGridView.setVisibility(View.VISIBLE);
				isHasPic = true;
				holder.dazibaoPicturesAdapter.setItem(items_dazibao
						.get(position));
				// Grid size comes from the item via getBitmapDisplaySizeFromItemAndHeight, given
				// half the screen width. The grid gets gridViewSpace margins on all four sides.
				BitmapDisplaySize bitmapDisplaySize = MousekeTools
						.getBitmapDisplaySizeFromItemAndHeight(
								SpotliveTabBarRootActivity.getScreenWidth() / 2,
								items_dazibao.get(position));
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						bitmapDisplaySize.getWidth(),
						bitmapDisplaySize.getHeight());
				param.setMargins(space, space, space, space);
				holder.dalratorGridView.setLayoutParams(param);

				holder.dalratorGridView.setColumnWidth(bitmapDisplaySize
						.getWidth());
				holder.dazibaoPicturesAdapter.setImageItemSize(
						bitmapDisplaySize.getWidth(),
						bitmapDisplaySize.getHeight());
				holder.dalratorGridView.setAdapter(holder.dazibaoPicturesAdapter);
			} else {
				holder.dalratorGridView.setVisibility(View.GONE);
			}
			// The title is trimmed before the empty check but the subtitle is not, so a
			// whitespace-only subtitle still counts as content.
			String title = item.getTitle().trim();
			String content = item.getSubtitle();
			if (title.equals("")) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(title);
			}
			if (content.equals("")) {
				holder.description.setVisibility(View.GONE);
			} else {
				holder.description.setVisibility(View.VISIBLE);
				// Emoji codes are first normalized by EmojiParser, then turned into image spans by
				// ParseEmojiMsgUtil.
				EmojiParser parser = EmojiParser.getInstance(context);
				content = parser.parseEmoji(content);
				SpannableString sp = ParseEmojiMsgUtil
						.getExpressionString(context, content);
				holder.description.setText(sp);
			}
			holder.userProvide_txt.setText(MousekeTools.getDateFromTime(item
					.getTime()));

			// With no user info, the avatar, name, date and delete icon are all hidden. Otherwise
			// delete is shown only when the poster is the current user.
			UserInfo userInfo = UserInfo.getUserInfo(item.getSocialUser());
			if (userInfo != null) {
				holder.user_img.setVisibility(View.VISIBLE);
				holder.userName_txt.setVisibility(View.VISIBLE);
				holder.userProvide_txt.setVisibility(View.VISIBLE);
				userInfo.showPersonImg(holder.user_img);
				holder.userName_txt.setText(userInfo.getDisplayName());
				if (!MousekeTools.isCurrentUser(userInfo.getSocialId(),
						userInfo.getProvider())) {
					holder.delete_img.setVisibility(View.GONE);
				} else {
					holder.delete_img.setVisibility(View.VISIBLE);
				}
			} else {
				holder.user_img.setVisibility(View.GONE);
				holder.userName_txt.setVisibility(View.GONE);
				holder.userProvide_txt.setVisibility(View.GONE);
				holder.delete_img.setVisibility(View.GONE);
			}

			// The icon reflects the in-memory map; an item never tapped shows dianzan_no.
			if (isBeDianzan(items_dazibao.get(position)))
				holder.dianzan_img.setImageResource(ResourceIndex
						.getResourceId("R.drawable.dianzan_yes"));
			else
				holder.dianzan_img.setImageResource(ResourceIndex
						.getResourceId("R.drawable.dianzan_no"));

			holder.dianzan_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						// Both the icon choice and the saved value are computed from the state
						// before the tap. Tapping item 42 once stores 42 to true and shows
						// dianzan_yes; tapping again stores false. Nothing is sent anywhere.
						if (isBeDianzan(items_dazibao.get(position)))
							holder.dianzan_img.setImageResource(ResourceIndex
									.getResourceId("R.drawable.dianzan_no"));
						else
							holder.dianzan_img.setImageResource(ResourceIndex
									.getResourceId("R.drawable.dianzan_yes"));

						saveDianzanState(
								!isBeDianzan(items_dazibao.get(position)),
								items_dazibao.get(position));
						Animation shakeAnim = AnimationUtils.loadAnimation(
								context,
								ResourceIndex
										.getResourceId("R.anim.dianzan_anim"));
						holder.dianzan_img.startAnimation(shakeAnim);
					}
				}
			});

			holder.pingjia_img.setImageResource(ResourceIndex
					.getResourceId("R.drawable.rating_send"));
			// The rating icon and text both open the next level through evaluation.
			holder.pingjia_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						evaluation(items_dazibao.get(position));
					}
				}
			});
			holder.pingjia_txt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						evaluation(items_dazibao.get(position));
					}
				}
			});
			holder.share_img
					.setImageResource(ResourceIndex
							.getResourceId("R.drawable.dazibao_share_before"));
			holder.share_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						// Share key is the item id as a string, for example 42 becomes "42". The
						// parent id is passed as a string too.
						if (items_dazibao.get(position) != null) {
							String shareKey = items_dazibao.get(position)
									.getItemId()
									+ "";
							SpotLiveEngine
									.startShareActivity(
											context,
											shareKey,
											items_dazibao.get(position)
													.getParentId() + "");
						}
					}
				}
			});

			holder.share_txt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						String shareKey = items_dazibao.get(position)
								.getItemId() + "";
						// This variant unboxes the parent id with longValue(), so it needs a
						// non-null parent id.
						SpotLiveEngine.startShareActivity(context, shareKey,
								items_dazibao.get(position).getParentId()
										.longValue() + "");
					}
				}
			});

			holder.delete_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						final Long itemId = items_dazibao.get(position)
								.getItemId();
						// Only the id and the bound position are passed on; the dialog does the
						// removal.
						showDeleteDazibaoDialog(itemId, position);
					}
				}
			});

			holder.jubao_img.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AvoidDoubleClick.clickAble()) {
						// Opens the next level for this item with the fixed code string "10023",
						// like evaluation does with "10019".
						displayNextLevel(items_dazibao.get(position)
								.getItemId(), items_dazibao.get(position)
								.getParentId(),
								"10023", "",
								null);
					}
				}
			});

			// Runs after the earlier visibility choices and overrides them. In the else branch the
			// description is made visible unconditionally, so this block decides its final state.
			// Pictures return to the isHasPic decision. The bottomLayout field holds whichever row
			// was inflated most recently.
			if (CurrentApp.currentAppIsWuliushijie()) {
				bottomLayout.setVisibility(View.GONE);
				holder.description.setVisibility(View.GONE);
				holder.dalratorGridView.setVisibility(View.GONE);
			} else {
				bottomLayout.setVisibility(View.VISIBLE);
				holder.description.setVisibility(View.VISIBLE);
				if (isHasPic) {
					holder.dalratorGridView.setVisibility(View.VISIBLE);
				} else {
					holder.dalratorGridView.setVisibility(View.GONE);
				}
			}
			return layout;
		}

	}

	private void clearDianzanMap() {
		if (dianzanMap != null)
			dianzanMap.clear();
	}

	/**
	 * Hands the item and its parent id to displayNextLevel with the fixed code string "10019".
	 */
	private void evaluation(Item item) {
		displayNextLevel(item.getItemId(), item.getParentId(),
				"10019", "", null);
	}

	/**
	 * Package-private, lazily created by the first read or write. It is cleared by
	 * clearChildMemery and never persisted.
	 */
	Map<Long, Boolean> dianzanMap;

	private boolean isBeDianzan(Item item) {
		if (dianzanMap == null)
			dianzanMap = new HashMap<Long, Boolean>();
		long key = item.getItemId();
		boolean result = false;
		// The containsKey check avoids unboxing the null that get returns for a missing key into a
		// boolean.
		if (dianzanMap.containsKey(key)) {
			result = dianzanMap.get(key);
		}
		return result;
	}

	private void saveDianzanState(boolean dianzan, Item item) {
		if (dianzanMap == null)
			dianzanMap = new HashMap<Long, Boolean>();
		long key = item.getItemId();
		dianzanMap.put(key, dianzan);
	}

	/**
	 * Items are loaded before the adapter exists, and the adapter is created and attached last.
	 * Any adapter callback arriving before the end of this method would find dazibaoAdapter null.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		type = SpotLiveEngine.userInfo.getInt("type", 0);
		// Type 24 gets its title from the current item in updateList instead of this fixed string.
		if (type != 24)
			setTitle(getResources()
					.getString(
							ResourceIndex
									.getResourceId("R.string.fatie_center_screen_title")));
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);

		currentLayout.addView(listView, params);
		addView(postTiezi);

		// Button side is a sixth of the screen width with a quarter of that as margin: 1080 wide
		// gives 180 with 45 right and bottom margins.
		int postSize = SpotliveTabBarRootActivity.getScreenWidth() / 6;
		postTiezi.setImageResource(ResourceIndex
				.getResourceId("R.drawable.add_dazibao"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(postSize, postSize);
		params.gravity = (Gravity.RIGHT | Gravity.BOTTOM);
		int spacing = postSize / 4;
		params.rightMargin = params.bottomMargin = spacing;
		postTiezi.setLayoutParams(params);
		postTiezi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts PostingActivity for result with request code RESULT_posting_success and
				// the transaction id as an extra. context must be an Activity for the cast.
				Intent intent = new Intent();
				intent.setClass(context, PostingActivity.class);
				intent.putExtra("currentPostTransactionId",
						DazibaoModule.this.transaction.getTransactionId());
				((Activity) context).startActivityForResult(intent,
						RESULT_posting_success);

			}
		});
		listView.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadingMore() {
				// Pages from the last item, so the list must be non-empty here. getItemFromItemId
				// must also find that item's parent, because its child-changed date is read
				// directly.
				int lastPosition = items_dazibao.size() - 1;
				Item lastItem = items_dazibao.get(lastPosition);
				moreDataTask = new LoadMoreDataTask("",
						lastItem.getItemId(), DazibaoModule.this, context,
						lastItem.getParentId(), DazibaoModule.this.transaction.getParentId(),
						MousekeTools.getItemFromItemId(lastItem.getParentId(),DazibaoModule.this.transaction.getParentId()).getChildChangedDate());
				moreDataTask.execute();
			}
		});

		listView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// An empty list ends the refresh at once. Otherwise the new-data task is keyed on
				// the first item and its parent's child-changed date.
				if (items_dazibao.size() == 0) {
					listView.onRefreshComplete();
				} else {
					Item firstItem = items_dazibao.get(0);
					newDataTask = new UpdateNewDataTask("",
							firstItem.getItemId(), DazibaoModule.this, context,
							DazibaoModule.this.transaction.getTransactionId(),
							DazibaoModule.this.transaction.getParentId(),
							MousekeTools.getItemFromItemId(firstItem.getParentId(),DazibaoModule.this.transaction.getParentId()).getChildChangedDate());
					newDataTask.execute();
				}
			}
		});

		dazibaoAdapter = new DazibaoAdapter(context);
		listView.setAdapter(dazibaoAdapter);
	}

	/**
	 * Kept only so clearChildMemery can stop them. Each trigger overwrites the field with a new
	 * task.
	 */
	private UpdateNewDataTask newDataTask ;
	private LoadMoreDataTask moreDataTask ;

	/**
	 * Closes any upload dialog, asks the engine to remount this module's level description, and
	 * shows a loading dialog on the top activity. updateList dismisses it.
	 */
	@Override
	public void updateDazibao() {
		if (upload_progressDialog != null && upload_progressDialog.isShowing()) {
			upload_progressDialog.dismiss();
		}
		SpotLiveEngine.instance.mountLevelDescription(transaction, this);

		dazibao_progressDialog = new CustomProgressDialog(
				(Context) ActivityStack.lastReference().get(), 0);
		dazibao_progressDialog.show();
	}

	/**
	 * Equals the case 0 label the handler switches on.
	 */
	private final int initImage = 0;

	/**
	 * Forwards the key to the handler, which acts only on "post_ok". Any other key is ignored here
	 * after the super call.
	 */
	@Override
	public void sendInitImageMessage(String key) {
		super.sendInitImageMessage(key);
		Message m = new Message();
		m.what = initImage;
		m.obj = key;
		handler.sendMessage(m);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the module.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (((String) msg.obj).equals("post_ok")) {
					SoundPlayer
							.playSound(
									context,
									ResourceIndex
											.getResourceId("R.raw.android_success"));
					// Forcing the transaction before remounting makes the engine reload rather
					// than reuse. The progress dialog then waits for updateList.
					transaction.setAyforce(true);
					SpotLiveEngine.instance.mountLevelDescription(transaction,
							DazibaoModule.this);

					dazibao_progressDialog = new CustomProgressDialog(
							(Context) ActivityStack.lastReference().get(), 0);
					dazibao_progressDialog.show();
				}
				break;
			}
		}
	};

	/**
	 * Reloads, then shows the no-data layout with a fixed hint when the reload is empty. For type
	 * 24 the title comes from the current item, or is empty if that item is missing. It ends by
	 * dismissing and nulling the loading dialog from updateDazibao or the handler.
	 */
	@Override
	public void updateList() {
		super.updateList();
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);
		dazibaoAdapter.notifyDataSetChanged();
		if (items_dazibao.size() == 0) {
			setNodataDesc("点击右下角图标发帖");
			showNodataLayout();
		} else {
			hideNodataLayout();
		}
		if (type != 24) {
			setTitle(getResources().getString(
					ResourceIndex.getResourceId("R.string.fatie_center_screen_title")));
		} else {
			if (transaction != null) {
				Item currentItem = MousekeTools.getItemFromItemId(
						transaction.getTransactionId(),
						transaction.getParentId());
				setTitle(currentItem != null ? currentItem.getTitle() : "");
			}
		}
		title_qrcode.setVisibility(View.VISIBLE);

		if (dazibao_progressDialog != null
				&& dazibao_progressDialog.isShowing()) {
			dazibao_progressDialog.dismiss();
			dazibao_progressDialog = null;
		}
	}

	@Override
	public void afterShowLoginUi() {
		super.afterShowLoginUi();
		if (postTiezi != null)
			postTiezi.setVisibility(View.GONE);
	}

	@Override
	public void afterHideLoginUi() {
		super.afterHideLoginUi();
		if (postTiezi != null)
			postTiezi.setVisibility(View.VISIBLE);
	}

	/**
	 * Ignores s and does the same as afterLoadMoreData.
	 */
	@Override
	public void updateAdapter(String s) {
		listView.hideFooterView();
		items_dazibao.clear();
		items_dazibao = MousekeTools.getItemsFromType(
				transaction.getTransactionId(), type + "", 0);
		dazibaoAdapter.notifyDataSetChanged();
	}

	/**
	 * The negative button, labelled with the "positive" string, performs the delete, and the
	 * positive button, labelled "cancle", only dismisses. On confirm, the request is sent, and the
	 * row at the bound position is removed locally without waiting for the request's result.
	 */
	private void showDeleteDazibaoDialog(final Long itemId, final int position) {
		new CustomDialog.Builder((Context) ActivityStack.lastReference().get())
				.setTitle(
						context.getResources().getString(
								ResourceIndex
										.getResourceId("R.string.delete_dazibao_dialog_title"))
								+ " ?")
				.setNegativeButton(
						ResourceIndex
								.getResourceId("R.string.positive"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
									DazibaoTools.sendDeleteAllDazibaoRequest(
											itemId, DazibaoModule.this);
									items_dazibao.remove(position);
									dazibaoAdapter.notifyDataSetChanged();
								}
							}
						})
				.setPositiveButton(
						ResourceIndex
								.getResourceId("R.string.cancle"),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (AvoidDoubleClick.clickAble()) {
									dialog.dismiss();
								}
							}
						}).create().show();
	}

}
