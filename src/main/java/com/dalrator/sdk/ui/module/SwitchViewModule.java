/*
 * Runs a full-screen preview that lets the user switch the host to another app, using that app's
 * appID, key, name, description and modifyTime from static fields set before setAndStart.
 * setAndStart builds the page, fills urls for the three transition image types and starts
 * SwitchTransitionBitmapAsyncTask. Its onPostExecute drops images that failed to load, then builds
 * the FlingGallery adapter and, in download mode, the page dots. Confirming runs SwitchState,
 * which posts a switch request and then calls afterOK to save the new app's settings and switch.
 * Cancelling stops both tasks and pops the activity.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Switch_App;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.FlingGallery;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

public class SwitchViewModule extends SpotliveModule {
	private LinearLayout layout_bottom_bg;
	private RelativeLayout layout;
	private LinearLayout bottom_layout;
	private LinearLayout linearLayout;
	private ScrollView scrollView;
	private LinearLayout index_layout;
	private TextView miaoshu;
	private AyButton ok;
	private AyButton cancle;
	private BaseAdapter adapter;
	/**
	 * Static, so it selects the layout for the next instance that runs setAndStart. True gives the
	 * swipe-and-button "download" layout with page dots; false gives the description panel with
	 * confirm and cancel buttons.
	 */
	private static boolean fromDownloadModule = false;
	private FlingGallery gallery;
	private String[] urls;
	private List<String> types = new ArrayList<String>();
	private SwitchTransitionBitmapAsyncTask asyncTask;
	private SwitchState state;

	public static String modifyTime;
	public static String dalratorSecretKey;
	public static String name;
	public static String description;
	public static String appID;
	public static String guodutu_url;
	/**
	 * Set only once a switch request has been started, so later confirm clicks do nothing. The
	 * already-sharing branch leaves it false, so that button can still be pressed again.
	 */
	private boolean okHasBeClick = false;

	public static void setFromDownloadModule(boolean fromDownload) {
		fromDownloadModule = fromDownload;
	}

	private int count;
	private CustomProgressDialog progressDialog;

	public SwitchViewModule(Context context) {
		super(context);
		layout_bottom_bg = new LinearLayout(context);
		progressDialog = new CustomProgressDialog(context, 0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setAndStart(final AyTransaction ayTransaction) {
		setTitle(name);
		setTypes();
		layout = (RelativeLayout) View.inflate(context,
				ResourceIndex.getResId("R.layout.slide_module"), null);
		// urls is sized from types, which setTypes has just reset to three entries, so a re-run
		// drops any array shortened by an earlier compaction.
		if (urls == null)
			urls = new String[types.size()];
		else {
			urls = null;
			urls = new String[types.size()];
		}

		linearLayout = (LinearLayout) layout
				.findViewById(ResourceIndex.getResId("R.id.viewFlingLayout"));
		index_layout = (LinearLayout) layout
				.findViewById(ResourceIndex.getResId("R.id.sildeIndexLayout"));
		params = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		currentLayout.addView(layout, params);
		underLoginUiViewLayout.setVisibility(View.VISIBLE);
		// The 15000 passed to FlingGallery is kept as given.
		gallery = new FlingGallery(context, 15000) {
			@Override
			protected void setCurrentPageNumber(int number) {
				// The dot count comes from index_layout, which addDian fills only in download
				// mode. In download mode the try-now button shows only on the last page: with 3
				// dots it appears at number 2 and hides at 0 and 1.
				count = index_layout.getChildCount();
				if (fromDownloadModule) {
					if (number == count - 1)
						layout_bottom_bg.setVisibility(View.VISIBLE);
					else
						layout_bottom_bg.setVisibility(View.GONE);
				}
				for (int i = 0; i < count; i++) {
					if (i == number) {
						((ImageView) index_layout.getChildAt(i))
								.setImageResource(ResourceIndex.getResId("R.drawable.slide_current"));
					} else {
						((ImageView) index_layout.getChildAt(i))
								.setImageResource(ResourceIndex.getResId("R.drawable.slide_other"));
					}
				}
			}
		};
		// The lookup runs after layout has been added to currentLayout at 103, so it can reach the
		// inflated viewFlingLayout.
		LinearLayout layout_tmp = (LinearLayout) findViewById(ResourceIndex.getResId("R.id.viewFlingLayout"));
		LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		layout_tmp.addView(gallery, lps);

		if (!fromDownloadModule) {
			bottom_layout = (LinearLayout) View.inflate(context,
					ResourceIndex.getResId("R.layout.switch_bottom_layout"), null);
			layout_bottom_bg.addView(bottom_layout, params);
			layout_bottom_bg
					.setBackgroundResource(ResourceIndex.getResId("R.drawable.saomiao_bg"));
			scrollView = (ScrollView) bottom_layout.findViewById(ResourceIndex.getResId("R.id.switch_scroll"));
			miaoshu = (TextView) bottom_layout.findViewById(ResourceIndex.getResId("R.id.switch_layout_txt"));
			// Both null and the literal text "null" become an empty description.
			String miaoshuStr = (description == null) ? "" : (description
					.equals("null")) ? "" : description;
			miaoshu.setText(miaoshuStr);
			miaoshu.setTextSize(currentTxtSize);
			ok = (AyButton) bottom_layout.findViewById(ResourceIndex.getResId("R.id.switch_btn_ok"));
			ok.setText(MousekeTools.getTextFromResId(context, "_switch_ok_"));
			cancle = (AyButton) bottom_layout.findViewById(ResourceIndex.getResId("R.id.switch_btn_cancle"));
			cancle.setText(MousekeTools.getTextFromResId(context, "_switch_cancel_"));
			ok.setDefaultView(context);
			cancle.setDefaultView(context);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { // 点击了确定按钮
					if (!okHasBeClick) {
						dismissImgProgress();
						// When the engine's current SecretKey already equals the target key, only
						// the already_sharing message is shown and no request is sent.
						if (SpotLiveEngine.SecretKey.equals(dalratorSecretKey)) {
							AyDialog.showSimpleMsgOnlyOk(
									context,
									MousekeTools.getTextFromResId(context,
											"already_sharing"));
						} else {
							// The image loader is cancelled before the switch request starts, so
							// its onPostExecute does not rebuild the gallery while the switch is
							// running.
							if ((asyncTask != null)
									&& (!asyncTask.isCancelled())) {
								asyncTask.cancel(true);
								asyncTask = null;
							}
							state = new SwitchState(context, guodutu_url);
							state.execute();
							okHasBeClick = true;
						}
					}
				}

			});
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissImgProgress();
					// Both background tasks are stopped before the activity is popped, so neither
					// callback runs against a finished screen.
					if ((asyncTask != null) && (!asyncTask.isCancelled())) {
						asyncTask.cancel(true);
						asyncTask = null;
					}
					if ((state != null) && (!state.isCancelled())) {
						state.cancel(true);
						state = null;
					}
					afterCancle();

				}

			});
			// The bottom panel is one third of the screen tall. On a 1920-pixel screen it is 640
			// pixels.
			underLoginUiViewLayout.addView(layout_bottom_bg,
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							SpotliveTabBarRootActivity.getScreenHeight() / 3));
			underLoginUiViewLayout.setGravity(Gravity.BOTTOM);
		} else {
			hideTitle();
			// This replaces the container made in the constructor with a vertical one that holds
			// only the try-now button. It starts GONE and is shown by setCurrentPageNumber or
			// onPostExecute.
			layout_bottom_bg = new LinearLayout(context);
			layout_bottom_bg.setOrientation(LinearLayout.VERTICAL);
			layout_bottom_bg.setGravity(Gravity.CENTER);
			layout_bottom_bg.setVisibility(View.GONE);
			AyButton nowForUse = new AyButton(context);
			layout_bottom_bg.addView(nowForUse, params);
			// The bottom padding is the result of MousekeTools.getRightSize for 50, which lifts
			// the button off the bottom edge.
			int padding = (int) MousekeTools.getRightSize(50, 0, 0);
			layout_bottom_bg.setPadding(0, 0, 0, padding);
			underLoginUiViewLayout.addView(layout_bottom_bg,
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
			nowForUse.setGravity(Gravity.CENTER);
			underLoginUiViewLayout.setGravity(Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL);
			nowForUse.setText("立即体验"); // 如需其它名称的立即使用， 则手动修改此处的文字 比如： "立即入场",
											// 建议：有余力的 可以将此写到资源文件中
			nowForUse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Unlike the confirm button, this one also passes
					// AvoidDoubleClick.clickAble(), which gates fast repeated taps before the
					// okHasBeClick check.
					if (AvoidDoubleClick.clickAble()) {
						if (!okHasBeClick) {
							dismissImgProgress();
							if (SpotLiveEngine.SecretKey.equals(dalratorSecretKey)) {
								AyDialog.showSimpleMsgOnlyOk(
										context,
										MousekeTools.getTextFromResId(context,
												"already_sharing"));
							} else {
								if ((asyncTask != null)
										&& (!asyncTask.isCancelled())) {
									asyncTask.cancel(true);
									asyncTask = null;
								}
								state = new SwitchState(context, guodutu_url);
								state.execute();
								okHasBeClick = true;
							}
						}
					}
				}
			});
		}

		// Each url pairs with types.get(i) through the same PostImageState arguments.
		// doInBackground and getView rebuild that state from types by index, so types and urls
		// must keep the same order.
		for (int i = 0; i < types.size(); i++) {
			PostImageState pisItem = MousekeTools.getImagePis(appID + "", "0",
					AppHelper.imageSizeKey, types.get(i));
			urls[i] = MousekeTools.makeImageUrl(parentItem, modifyTime,
					pisItem);
		}
		// The task is kept in a field so the confirm, cancel and ayRecycle paths can cancel it.
		asyncTask = new SwitchTransitionBitmapAsyncTask();
		asyncTask.execute();
	}

	class SwitchTransitionBitmapAsyncTask extends
			AsyncTask<String, Integer, Bitmap[]> {

		@Override
		protected Bitmap[] doInBackground(String... params) {
			// The array holds three slots, the number of types setTypes adds. A slot stays null
			// when getBitmap returns null, and onPostExecute treats null as a failed image.
			Bitmap[] bitmaps = new Bitmap[3];
			int size = types.size();
			for (int i = 0; i < size; i++) {
				PostImageState pisItem = MousekeTools.getImagePis(appID + "",
						"0", AppHelper.imageSizeKey, types.get(i));
				bitmaps[i] = new SpotliveBitmap(urls[i], pisItem,
						null, null).getBitmap(context);
			}
			return bitmaps;
		}

		@Override
		protected void onPostExecute(final Bitmap[] result) {
			super.onPostExecute(result);
			// If types is [transition, transition_1, transition_2] and only result[1] is null,
			// types becomes [transition, transition_2] and urls becomes [urls[0], urls[2]].
			// finalLength is then 2, so two dots are added.
			int len = result.length;
			for (int i = 0; i < len; i++) {
				if (result[i] == null) {
					types.set(i, "no");
				}
			}
			// Failed types are dropped here so getCount and the page dots match only the images
			// that loaded. urls is compacted the same way, so position i in the adapter reads the
			// url that belongs to types.get(i).
			List<String> types_new = new ArrayList<String>();
			List<String> urls_new = new ArrayList<String>();
			int size = types.size();
			for (int i = 0; i < size; i++) {
				if (!types.get(i).equals("no")) {
					types_new.add(types.get(i));
					urls_new.add(urls[i]);
				}
			}
			urls = urls_new.toArray(new String[urls_new.size()]);
			types.clear();
			int s = types_new.size();
			for (int i = 0; i < s; i++) {
				types.add(types_new.get(i));
			}
			int finalLength = types.size();
			// When every image fails, no adapter or dots are created and the gallery stays empty.
			if (finalLength > 0) {
				setSwitchUi();
				if (fromDownloadModule) {
					addDian(finalLength);
					// With a single page the try-now button is made visible here, so a one-image
					// gallery still shows it.
					if (finalLength == 1)
						layout_bottom_bg.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * FlingGallery适配数据
	 */
	private void setSwitchUi() {
		// The adapter reads the types and urls fields on each call, so it has to be built after
		// onPostExecute has compacted them.
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each row view is the ImageViewDisplayHandler itself, tagged with its holder, so
				// a recycled convertView only needs a new url.
				SingleItemModuleViewHolder holder = null;
				if (convertView == null) {
					holder = new SingleItemModuleViewHolder();
					ImageViewDisplayHandler imageViewDisplayHandler = new ImageViewDisplayHandler(context);
					holder.imageViewDisplayHandler = imageViewDisplayHandler;
					holder.imageViewDisplayHandler
					.setScaleType(ImageView.ScaleType.CENTER_CROP);
					convertView = holder.imageViewDisplayHandler;
					convertView.setTag(holder);
				} else {
					holder = (SingleItemModuleViewHolder) convertView.getTag();
				}
				PostImageState pisItem = MousekeTools.getImagePis(appID + "", "0",
						AppHelper.imageSizeKey, types.get(position));
				holder.imageViewDisplayHandler.setImageUrl("true",
						urls[position], pisItem, null, null);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return types.size();
			}
		};
		gallery.setBaseAdapter(adapter);

	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Both tasks are stopped and the static switch data is cleared, so the next instance needs
		// these fields set again before setAndStart.
		MousekeTools.stopAsyncTask(asyncTask);
		MousekeTools.stopAsyncTask(state);
		modifyTime = null;
		dalratorSecretKey = null;
		appID = null;
		name = null;
		description = null;
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// In download mode bottom_layout, miaoshu, ok, cancle and scrollView are never assigned,
		// so they are still null when added here.
		allViewsInLayout.add(layout);
		allViewsInLayout.add(gallery);
		allViewsInLayout.add(linearLayout);
		allViewsInLayout.add(index_layout);
		allViewsInLayout.add(bottom_layout);
		allViewsInLayout.add(miaoshu);
		allViewsInLayout.add(ok);
		allViewsInLayout.add(cancle);
		allViewsInLayout.add(scrollView);
		allViewsInLayout.add(layout_bottom_bg);
	}

	/**
	 * The current SecretKey is saved as the old key and the registration flag is deleted. The
	 * target's key, appID, modifyTime and name are then stored, all before switchApp is called.
	 */
	private void afterOK() {
		MousekeTools.getAppSettingHandler().writeSetting("old_secretkey_name",
				SpotLiveEngine.SecretKey, "old_secretkey_domain");
		MousekeTools.getAppSettingHandler().deleteSingleSetting("isRegistered_name", "isRegistered_domain");
		MousekeTools.getAppSettingHandler().writeSetting("uni_key",
				dalratorSecretKey, "dalrator");
		MousekeTools.getAppSettingHandler().writeSetting("appid_name", appID,
				"appid_domain");
		MousekeTools.getAppSettingHandler()
		.writeSetting("modify_time_Name", modifyTime,
				"modify_time_Domain");
		MousekeTools.getAppSettingHandler().writeSetting("push_title_Name",
				name, "push_title_Domain");
		clearLazyBossLastCity();
		MousekeTools.switchApp(context);
	}

	private void afterCancle() {
		ActivityStack.popAndFinish();
	}

	private void setTypes() {
		types.clear();
		types.add("transition");
		types.add("transition_1");
		types.add("transition_2");
	}

	// 分页点
	private void addDian(int num) {
		// The layout is cleared first, so a repeat call leaves exactly num dots, with the first
		// marked current. For num 2 this gives one slide_current dot and one slide_other dot.
		FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		index_layout.removeAllViews();
		for (int i = 0; i < num; i++) {
			ImageView img = new ImageView(context);
			img.setLayoutParams(new FrameLayout.LayoutParams(5, 5));
			img.setPadding(3, 3, 3, 3);
			index_layout.addView(img, vParams);
			if (i == 0)
				img.setImageResource(ResourceIndex.getResId("R.drawable.slide_current"));
			else
				img.setImageResource(ResourceIndex.getResId("R.drawable.slide_other"));
		}
	}

	// 图片网络请求提示框
	private void showImgProgress() {
		// Does nothing when the dialog is missing or already showing. dismissImgProgress is its
		// mirror, doing nothing unless the dialog is showing.
		if (progressDialog == null || progressDialog.isShowing())
			return;
		progressDialog.show();
	}

	private void dismissImgProgress() {
		if (progressDialog == null || !(progressDialog.isShowing()))
			return;
		progressDialog.dismiss();
	}


	/**
	 * Posts the switch request to link, which is guodutu_url. The progress dialog shows from
	 * onPreExecute until onPostExecute.
	 */
	class SwitchState extends AsyncTask<String, Integer, AyResponse> {
		Context context;
		String link;

		public SwitchState(Context context, String link) {
			this.context = context;
			this.link = link;
		}

		@Override
		protected AyResponse doInBackground(String... params) {
			HttpPost httpPost = new HttpPost(link);
			// The request parameters are built from the engine's current SecretKey, not from the
			// target dalratorSecretKey.
			Req_Switch_App req_Switch_App = new Req_Switch_App(true,
					SpotLiveEngine.SecretKey);
			req_Switch_App.processHttpParams(httpPost, null);
			return MousekeTools.sendRequest(httpPost, context);
		}

		@Override
		protected void onPostExecute(AyResponse result) {
			super.onPostExecute(result);
			dismissImgProgress();
			// afterOK runs whatever the AyResponse contains, including a null result.
			afterOK();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showImgProgress();
		}
	}
}
