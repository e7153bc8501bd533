/*
 * Bottom-sheet share picker: onCreate reads an optional JSON share body and item ids from the
 * intent, lays out a three-column grid of share targets and slides the panel in from the bottom. A
 * tap stores the chosen target in temp and may tag the share URL with the platform. It then opens
 * the Weibo screen, calls the target's shareTo with the body, or calls its showSendUi with the
 * ids. The qqtm and weibotm targets keep the panel open until onActivityResult returns the
 * caller's intent plus platform_Tag as RESULT_OK. Every close goes through dismissMainLayout,
 * which animates the panel out and then finishes.
 */
package com.dalrator.sdk.ui.stage.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AnimationTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.ShareListener;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.ayshare.sina.WeiboActivty;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends DalratorActivity {

	private RelativeLayout shareMainLayout;

	private long itemId;
	private long parentId;
	private ShareBody shareBody;

	private List<AyShareItemFunctionInterface> shareItems;

	/**
	 * Extra names the caller sets on the starting intent; key_shareBody holds the share body as a
	 * JSON string.
	 */
	public static final String key_itemId = "key_itemId";
	public static final String key_parentId = "key_parentId";
	public static final String key_shareBody = "key_shareBody";
	/**
	 * Extra added to the returned intent, naming the platform that completed the share.
	 */
	public static	final String platform_Tag = "platform_Tag";

	/**
	 * Set once the closing animation starts, so Back cannot start a second one.
	 */
	private boolean hasDisMiss = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String shareBodyJson = mIntent.getStringExtra(key_shareBody);
		// Missing ids fall back to AppHelper.invalidId.
		itemId = mIntent.getLongExtra(key_itemId, AppHelper.invalidId);
		parentId = mIntent.getLongExtra(key_parentId, AppHelper.invalidId);
		// A missing, empty or unparsable body leaves shareBody null, which makes taps call
		// showSendUi with the ids.
		if (shareBodyJson != null && (!shareBodyJson.equals(""))) {
			try {
				shareBody = ShareBody.jsonToShareBody(new JSONObject(shareBodyJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// initWindow must follow setContentView, since it reads the inflated layout as the content
		// frame's first child.
		setContentView(ResourceIndex.getResourceId("R.layout.ayshare_layout"));

		initWindow();

		initMain();
		showMainLayout();
	}

	private void initMain() {
		choose_time_main = (LinearLayout) findViewById(ResourceIndex
				.getResourceId("R.id.ay_share_layout"));
		createItems();
	}

	private void createItems() {
		// Ensures the list exists and is empty; the adapter and the click handler index into it by
		// position.
		initShareItems();
		shareMainLayout = (RelativeLayout) findViewById(ResourceIndex.getResourceId("R.id.ay_share_mainlayout"));
		
		// One fifth of the screen width, so 1080 px gives 216 px per column, with three columns.
		int col = SpotliveTabBarRootActivity.getScreenWidth()/5;
		
		TextView ay_share_to = (TextView) shareMainLayout.findViewById(ResourceIndex.getResourceId("R.id.ay_share_to"));
		// In the cAisZizhuan case the label shows only when the body reports canGetMoney;
		// otherwise it keeps the visibility set in the layout.
		if (CurrentApp.cAisZizhuan()) {
			ay_share_to.setText(MousekeTools.getTextFromResId(this, ResourceIndex.getResourceId("R.string._share_the_zizhuan_")));
			if (shareBody != null && shareBody.canGetMoney) {
				ay_share_to.setVisibility(View.VISIBLE);
			} else {
				ay_share_to.setVisibility(View.GONE);
			}
		} else {
			ay_share_to.setText(MousekeTools.getTextFromResId(this, ResourceIndex.getResourceId("R.string._share_the_")));
		}
		ay_share_to.setEnabled(false);
		GridView gridview = (GridView)shareMainLayout.findViewById(ResourceIndex.getResourceId("R.id.ay_share_gridview"));
		gridview.setColumnWidth(col);
		gridview.setNumColumns(3);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setGravity(Gravity.CENTER_HORIZONTAL);
		gridview.setAdapter(new AyShareAdapter(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
			    int position, long id) {
				// Ignores taps that AvoidDoubleClick judges too close together.
				if (AvoidDoubleClick.clickAble() ) {
					// Kept in a field so onActivityResult and the QQ listener know which target
					// was used.
					temp = shareItems.get(position);
					// Adds the platform as an aysrc query for the five listed platforms unless
					// showType is 7; for example, URL U with qqtm becomes U?aysrc=qqtm.
					if (shareBody !=null && !TextUtils.isEmpty(temp.getPlatform()) && shareBody.showType != 7) {
						String platform = temp.getPlatform();
						if (platform.equals("weixintm") || platform.equals("qqtm") || platform.equals("weibotm")|| platform.equals("qqchat")|| platform.equals("weixinchat")) {
							shareBody.shareUrl = shareBody.shareUrl + "?aysrc=" + temp.getPlatform();
						}
					}
					// Static flag that records whether the last tap was weixintm; any other
					// platform clears it.
					if (temp.getPlatform() != null && temp.getPlatform().equals("weixintm")) {
						clickShare2WeixinTM = true;
					} else {
						clickShare2WeixinTM = false;
					}
					// Weibo sharing runs in WeiboActivty, which gets the ids and the body as JSON
					// and reports back under RESULT_share_back.
					if (temp.getPlatform() != null && temp.getPlatform().equals("weibotm")) {
						Intent intent = new Intent();
						intent.setClass(ShareActivity.this, WeiboActivty.class);
						intent.putExtra("tag_itemId", itemId);
						intent.putExtra("tag_parentId", parentId);
						if (shareBody != null) {
							intent.putExtra("tag_shareBody", shareBody.toJsonObject().toString());
						}
						startActivityForResult(intent, DazibaoModule.RESULT_share_back);
					} else if (shareBody != null) {
						shareItems.get(position).shareTo(ShareActivity.this, shareBody);
					} else {
						shareItems.get(position).showSendUi(ShareActivity.this, itemId, parentId);
					}
					// qqtm and weibotm keep the panel open until onActivityResult; any other or
					// null platform closes it now.
					if (temp.getPlatform() != null) {
						if (!temp.getPlatform().equals("qqtm") && (! temp.getPlatform().equals("weibotm"))) {
							dismissMainLayout();
						}
					} else {
						dismissMainLayout();
					}
				}
			}
		});

		ImageView cancel = (ImageView) shareMainLayout.findViewById(ResourceIndex.getResourceId("R.id.ay_share_cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					dismissMainLayout();
				}
			}
		});
	}

	/**
	 * Used by Back; does nothing once dismissal has begun.
	 */
	private void cancel() {
		if (! hasDisMiss)
			dismissMainLayout();
	}

	private void initShareItems() {
		if (shareItems == null)
			shareItems = new ArrayList<AyShareItemFunctionInterface>();
		shareItems.clear();
	}

	/**
	 * Grid adapter over shareItems: each cell shows the target's bitmap in a square one seventh of
	 * the screen width (1080 px gives 154 px) and its single-line title. getItem and getItemId
	 * carry no item data.
	 */
	class AyShareAdapter extends BaseAdapter{

		LinearLayout.LayoutParams params_img;
		Context context;
		int img_w;

		public AyShareAdapter(Context context){
			this.context = context;
			img_w = SpotliveTabBarRootActivity.getScreenWidth() / 7;
			params_img =  new LinearLayout.LayoutParams(img_w, img_w);
		}
		@Override
		public int getCount() {
			return shareItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SingleItemModuleViewHolder holder = null;

			// New cells inflate the item layout and store a holder in the tag; recycled cells
			// reuse it, so only the image and title are reset per position.
			if (convertView == null) {
				holder = new SingleItemModuleViewHolder();
				convertView = View.inflate(context, ResourceIndex.getResourceId("R.layout.ayshare_gridview_item"), null);
				holder.spotliveImageView = (SpotliveImageView) convertView.findViewById(ResourceIndex.getResourceId("R.id.ayshare_gridview_item_img"));
				holder.spotliveImageView.setLayoutParams(params_img);
				holder.txt_title = (TextView) convertView.findViewById(ResourceIndex.getResourceId("R.id.ayshare_gridview_item_txt"));
				holder.txt_title.setSingleLine();
				holder.txt_title.setGravity(Gravity.CENTER_HORIZONTAL);
				convertView.setTag(holder);
			} else {
				holder = (SingleItemModuleViewHolder) convertView.getTag();
			}
			holder.spotliveImageView.setImageBitmap(shareItems.get(position).getBitmap());
			holder.txt_title.setText(shareItems.get(position).getAyTitle());
			return convertView;
		}
		
	}
	
	private void showMainLayout() {
		choose_time_main.startAnimation(AnimationTools.inFromBottomAnimation());
	}

	private LinearLayout choose_time_main;

	/**
	 * fillAfter keeps the panel at its end position instead of snapping back before it is hidden,
	 * and finish follows 20 ms after the animation ends.
	 */
	private void dismissMainLayout() {
		hasDisMiss = true;
		Animation outAnim = AnimationTools.outToBottomAnimation();
		outAnim.setFillAfter(true);
		outAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shareMainLayout.setVisibility(View.GONE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 20);
			}
		});
		choose_time_main.startAnimation(outAnim);
	}

	AyShareItemFunctionInterface temp;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result is acted on only after a tap has set temp.
		if (temp != null) {
			if (temp.getPlatform() != null && (temp.getPlatform().equals("qqtm") || temp.getPlatform().equals("qqchat"))) {
				// For qqtm and qqchat the result goes to the Tencent SDK; the listener's
				// onComplete returns the caller's own intent plus platform_Tag as RESULT_OK and
				// closes the panel.
				Tencent tencent = Tencent.createInstance("", this);
				tencent.onActivityResult(requestCode, resultCode, data);
				ShareListener shareListener = new ShareListener(ShareActivity.this);
				shareListener.setOnCompleteListener(new ShareListener.OnCompleteListener() {
					@Override
					public void onComplete() {
						Intent data = getIntent();
						if (temp != null) {
							data.putExtra(platform_Tag, temp.getPlatform());
						}
						setResult(Activity.RESULT_OK, data);
						ShareActivity.this.dismissMainLayout();
					}

				});
				Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
			}
			// A RESULT_OK from WeiboActivty is returned to the caller the same way.
			if (requestCode == DazibaoModule.RESULT_share_back && resultCode == Activity.RESULT_OK) {
				Intent d = getIntent();
				d.putExtra(platform_Tag, temp.getPlatform());
				setResult(Activity.RESULT_OK, d);
				ShareActivity.this.dismissMainLayout();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to cancel, so the panel animates out instead of the activity
		// finishing at once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public static boolean clickShare2WeixinTM = false;
}
