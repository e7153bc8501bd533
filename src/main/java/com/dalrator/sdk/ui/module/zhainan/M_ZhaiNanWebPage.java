/*
 * Shows one entry from a list of sibling items in a web page, with optional clickable images above
 * and below it and controls to step to the neighbouring entry. setAndStart loads the siblings of
 * type "2" under the transaction's parent into videos, sets position to the entry whose id matches
 * the transaction, builds the layout, and then sends the update message. updateChildUiByHandler
 * rebuilds everything from position: titles, neighbour controls, images and page. The click
 * handlers only change position and send that message again. The web view itself is discarded and
 * recreated for every entry shown.
 */
package com.dalrator.sdk.ui.module.zhainan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class M_ZhaiNanWebPage extends SpotliveModule {

	/**
	 * Replaced by a new instance each time showWebView runs, so any code that holds on to it must
	 * read the field again afterwards.
	 */
	ProgressWebView webView;
	LinearLayout shangLayout, xiaLayout, webLayout, main;
	TextView shangText, xiaText;
	ProgressBar bar;
	SpotliveImageView top, bottom;

	/**
	 * item_shang is the entry at position - 1 and item_next the one at position + 1; each is null
	 * when that index falls outside videos.
	 */
	Item item_mid, item_shang, item_next;
	/**
	 * Filled by initShowItems from the children of item_mid: the image above, the page loaded into
	 * the web view, and the image below.
	 */
	Item item_top, item_video, item_bottom;

	/**
	 * Index into videos of the entry on screen; it stays 0 if no entry matches the transaction.
	 */
	int position = 0;

	List<Item> videos = new ArrayList<Item>();

	public M_ZhaiNanWebPage(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		initVideos(transaction);
		initMain();
		sentUpdateMainUiMessage();
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		initAllItemByPosition(position);
		updateBottomView(position);
		initShowItems();
	}

	private void displayCustomHtml(Item item) {
		String url = MousekeTools.makeDescWebViewUrl(item,
				SpotliveTabBarRootActivity.getScreenWidth());
		webView.loadUrl(url);
	}

	/**
	 * Returns the trimmed "url" value of the options JSON, or null if it is empty or if parsing
	 * fails (for example when the key is missing, since getString throws); a value of only spaces
	 * comes back as "".
	 */
	private String getStringFromJson(String addr) {
		String url = null;
		try {
			JSONObject one = new JSONObject(addr);

			if (one.getString("url").equals("")) {
				url = null;
			} else {
				url = one.getString("url");
			}

			if (url != null) {
				url = url.trim();
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return url;
	}

	/**
	 * index must be a valid position in videos, otherwise videos.get(index) throws; the neighbour
	 * titles are only rewritten when that neighbour exists.
	 */
	private void initAllItemByPosition(int index) {
		int length = videos.size();
		int s = index - 1;
		int x = index + 1;
		if (s < 0 || s > (length - 1)) {
			item_shang = null;
		} else {
			item_shang = videos.get(s);
			shangText.setText(item_shang.getTitle());
		}

		if (x < 0 || x > (length - 1)) {
			item_next = null;
		} else {
			item_next = videos.get(x);
			xiaText.setText(item_next.getTitle());
		}

		item_mid = videos.get(index);
		setTitle(item_mid.getTitle());

	}

	private void initMain() {
		main = (LinearLayout) View.inflate(context,
				ResourceIndex.getResourceId("R.layout.zhainan_webview"), null);

		currentLayout.addView(main, params);

		webLayout = (LinearLayout) findViewById(main,
				ResourceIndex.getResourceId("R.id.zhainan_webview"));

		top = (SpotliveImageView) findViewById(main,
				ResourceIndex.getResourceId("R.id.zhainan_ad_top"));
		bottom = (SpotliveImageView) findViewById(main,
				ResourceIndex.getResourceId("R.id.zhainan_ad_bottom"));

		bar = (ProgressBar) findViewById(main,
				ResourceIndex.getResourceId("R.id.zhainan_webview_bar"));

		shangLayout = (LinearLayout) findViewById(main,
				ResourceIndex.getResourceId("R.id.shangyipian_layout"));
		xiaLayout = (LinearLayout) findViewById(main,
				ResourceIndex.getResourceId("R.id.xiayipian_layout"));

		shangText = (TextView) findViewById(main,
				ResourceIndex.getResourceId("R.id.shangyipian_title"));
		xiaText = (TextView) findViewById(main,
				ResourceIndex.getResourceId("R.id.xiayipian_title"));

		// Only the first call creates the web view; showWebView replaces it later.
		if (webView == null) {
			webView = new ProgressWebView(context, null);
			webView.setProgressbar(bar);

			webLayout.addView(webView);
			MousekeTools.initWebView(webView, context, false);
		}

		shangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// There is no bounds check here; updateBottomView hides this control at index 0 so
				// position cannot go below it.
				position--;
				sentUpdateMainUiMessage();
			}
		});

		xiaLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Likewise, this control is hidden at the last index.
				position++;
				sentUpdateMainUiMessage();
			}
		});

		top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (item_top != null) {
					MousekeTools.displayNextUi(item_top.getItemId(),
							item_top.getParentId(), SpotLiveEngine.FRAME_Zhainan_Ad, "", null,
							context);
				}

			}
		});

		bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (item_bottom != null) {
					MousekeTools.displayNextUi(item_bottom.getItemId(),
							item_bottom.getParentId(), SpotLiveEngine.FRAME_Zhainan_Ad, "", null,
							context);
				}

			}
		});
	}

	/**
	 * Children are assigned by count: with 1 it is the page only, with 2 the top image and the
	 * page, with 3 or more the top image, the page and the bottom image, and anything past the
	 * third is ignored.
	 */
	private void initShowItems() {
		List<Item> items = MousekeTools.getItemsFromType(item_mid.getItemId(),
				"2", 0);

		int size = items.size();

		if (size == 0) {
			item_top = null;
			item_video = null;
			item_bottom = null;
		} else if (size == 1) {
			item_top = null;
			item_video = items.get(0);
			item_bottom = null;
		} else if (size == 2) {
			item_top = items.get(0);
			item_video = items.get(1);
			item_bottom = null;
		} else {
			item_top = items.get(0);
			item_video = items.get(1);
			item_bottom = items.get(2);
		}

		if (item_top != null) {
			top.setVisibility(View.VISIBLE);
			item_top.showImg(top, "slide", 0, null);
		} else {
			top.setVisibility(View.GONE);
		}

		if (item_bottom != null) {
			bottom.setVisibility(View.VISIBLE);

			item_bottom.showImg(bottom, "slide", 0, null);
		} else {
			bottom.setVisibility(View.GONE);
		}

		// With no children the previous page stays in the web view.
		if (item_video != null) {
			showWebView(item_video);
		}

	}

	/**
	 * Matches the transaction id against each item id by value, and the first match wins.
	 */
	private void initVideos(AyTransaction transaction) {
		videos = MousekeTools.getItemsFromType(transaction.getParentId(),
				"2", 0);
		int size = videos.size();

		long tran_id = transaction.getTransactionId();
		for (int i = 0; i < size; i++) {
			Item item = videos.get(i);
			Long item_id = item.getItemId();
			if (item_id - tran_id == 0) {
				position = i;
				break;
			}
		}
	}

	private void showWebView(Item item) {
		if (item != null) {
			// The old view is cleared and a fresh one is added, so each entry starts with an empty
			// page history; the same progress bar is reused.
			MousekeTools.clearWebView(webView, webLayout);
			webView = null;
			webView = new ProgressWebView(context, null);
			webView.setProgressbar(bar);
			webLayout.addView(webView);
			MousekeTools.initWebView(webView, context, false);
			String options = item.getOptions();

			String addr = getStringFromJson(options);

			if (addr == null || "".equals(addr)) {
				displayCustomHtml(item);
			} else if (addr.length() < 7) {
				displayCustomHtml(item);
			} else {
				String _www = null;
				String www = null;
				_www = addr.substring(0, 7);

				if (_www.equals("http://") || _www.equals("https:/")) {
					www = addr;
				} else {
					www = "http://" + addr;
				}
				webView.loadUrl(www);
			}
		}
	}

	private void updateBottomView(int index) {
		int size = videos.size();
		// With 0 or 1 entries there is nothing to step to, so both controls are removed from the
		// layout.
		if (size <= 1) {
			shangLayout.setVisibility(View.GONE);
			xiaLayout.setVisibility(View.GONE);
		} else {
			if (index == 0) {
				// INVISIBLE keeps the hidden control's space, so the other control stays where it
				// is at either end of the list.
				shangLayout.setVisibility(View.INVISIBLE);
				xiaLayout.setVisibility(View.VISIBLE);
			} else if (index == (size - 1)) {
				shangLayout.setVisibility(View.VISIBLE);
				xiaLayout.setVisibility(View.INVISIBLE);
			} else {
				shangLayout.setVisibility(View.VISIBLE);
				xiaLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		MousekeTools.clearWebView(webView, webLayout);

	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null)
			webView.onPause();

	}

	@Override
	@SuppressLint("NewApi")
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null)
			webView.onResume();

	}

}
