/*
 * Shows a flinging image banner with a row of page indicators. Its images are either merchant
 * images passed to setMerchantsImages or slide items parsed from the tapImg JSON of the
 * transaction's parent item. setAndStart inflates the layout, takes the banner height from the
 * first image at screen width, reports it to the height listener, attaches the layout and calls
 * creatGallery. creatGallery builds the gallery and adapter, then setSlideLayout draws the
 * indicators and starts flipping. The gallery's page callback keeps the indicators in step, and
 * startTimer and stopTimer pause flipping through galleryIsStarted.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.broker.media.ImageViewDisplayHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.DensityUtil;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.tools.imagecache.WaterMarkAttr;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.base.SingleItemModuleViewHolder;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.DalratorBgLayoutInterface;
import com.dalrator.sdk.ui.stage.protocole.ImageInterface;
import com.dalrator.sdk.ui.view.FlingGallery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlideViewModule extends RelativeLayout implements DalratorBgLayoutInterface, ImageInterface {

	/**
	 * Starts true, so startTimer does nothing until stopTimer has cleared it; setSlideLayout sets
	 * it again whenever slides exist.
	 */
	private boolean galleryIsStarted = true;

	private Context context;

	private Item parentItem;

	private AyTransaction transaction;

	private SlideViewHeightListener heightListener;

	private RelativeLayout layout;

	private LinearLayout linearLayout;

	private FlingGallery gallery;

	private LinearLayout index_layout;

	private BitmapDisplaySize bitmapDisplaySize;

	private List<Item> slideItems;

	private BaseAdapter slideAdapter;

	/**
	 * Told by setSlideLayout whether there are slides: hideSlide on zero, showSlide otherwise.
	 */
	AfterLoadAllSlideDateListener allSlideDateListener;

	private int count;

	/**
	 * Full width and the computed banner height; setAndStart sets it and creatGallery reuses it as
	 * the gallery's own params inside linearLayout.
	 */
	private RelativeLayout.LayoutParams params;
	/***
	 * 是否隐藏当前SlideView
	 */
	private boolean canHideSlide = false;

	/**
	 * Selects merchant-image mode for both setAndStart and the adapter; setMerchantsImages turns
	 * it on and nothing in this class turns it off.
	 */
	public boolean showNewGoodsBanner = false;

	private List<MerchantsImage> merchantsImages;

	private LinearLayout layout_shuiyin;

	private TextView txt_shuiyin;

	private boolean showShuiyinLayout = false;

	boolean hideBottomLine = false;

	/**
	 * True while the layout inflated by setAndStart is attached; a repeat call removes it first, so
	 * the fresh layout is attached in its place.
	 */
	boolean hasAddSlideLayout = false;

	public void setShowShuiyinLayout(boolean showShuiyinLayout) {
		this.showShuiyinLayout = showShuiyinLayout;
	}

	public void setMerchantsImages(List<MerchantsImage> images) {
		this.merchantsImages = images;
		this.showNewGoodsBanner = true;
	}

	public void setSlideViewHeightListener(SlideViewHeightListener heightListener) {
		this.heightListener = heightListener;
	}

	/**
	 * Only when this is true does an empty slide list make setSlideLayout collapse the layout and
	 * clear hideSlide.
	 */
	public void setCanHideSilde(boolean flag) {
		this.canHideSlide = flag;
	}

	/***
	 * 是否显示改Slide
	 */
	boolean hideSlide = true;

	/**
	 * Returns hideSlide, which stays true unless setSlideLayout found no slides while canHideSlide
	 * was set.
	 */
	public boolean showSlideView() {
		return hideSlide;
	}

	/**
	 * Receives the banner height in pixels, worked out from the screen width and the first image,
	 * before the layout is attached.
	 */
	public interface SlideViewHeightListener {
		public void afterGetSlideViewHeight(int height);
	}

	public interface AfterLoadAllSlideDateListener {
		/***
		 * 设置隐藏当前Slide
		 */
		public void hideSlide();

		/***
		 * 显示隐藏的Slide
		 */
		public void showSlide();
	}

	public void setAfterLoadAllSlideDateListener(AfterLoadAllSlideDateListener listener) {
		this.allSlideDateListener = listener;
	}

	public SlideViewModule(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This constructor leaves the context field unset; setAndStart assigns it before any view is
	 * built.
	 */
	public SlideViewModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAndStart(AyTransaction transaction, Context context) {
		// A repeat call (a refresh) drops the layout and size of the last one, whose gallery stops
		// flipping once detached, so the fresh layout below is sized and attached instead.
		if (hasAddSlideLayout) {
			removeView(layout);
			hasAddSlideLayout = false;
			bitmapDisplaySize = null;
		}
		this.transaction = transaction;
		this.context = context;
		if (!showNewGoodsBanner)
			parentItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
		layout = (RelativeLayout) View.inflate(this.context, ResourceIndex.getResourceId("R.layout.slide_module"), null);
		// Hiding the divider right after inflating keeps a hidden-line request in force on the
		// empty-data returns below, which never reach showBmLine.
		if (hideBottomLine) {
			hideBmLine();
		}
		linearLayout = (LinearLayout) layout.findViewById(ResourceIndex.getResourceId("R.id.viewFlingLayout"));
		index_layout = (LinearLayout) layout.findViewById(ResourceIndex.getResourceId("R.id.sildeIndexLayout"));

		if (showShuiyinLayout) {
			layout_shuiyin = (LinearLayout) layout.findViewById(ResourceIndex.getResourceId("R.id.slide_shuiyin_layout"));
			txt_shuiyin = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.slide_shuiyin_txt"));
			layout_shuiyin.setVisibility(VISIBLE);
			// The watermark badge takes its text, colour, size and background from these
			// attributes, and its dp offsets frame_x and frame_y become pixel margins.
			WaterMarkAttr attr = WaterMarkAttr.getWaterMarkAttrByJson(null);
			GradientDrawable bg = ShapeTool.getCircleBg(context, attr);
			layout_shuiyin.setBackgroundDrawable(bg);
			txt_shuiyin.setText(attr.contentText);
			txt_shuiyin.setTextColor(attr.textColor);
			txt_shuiyin.setTextSize(TypedValue.COMPLEX_UNIT_SP, attr.textSize);
			LayoutParams ps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ps.leftMargin=DensityUtil.dip2px(context, attr.frame_x);
			ps.topMargin=DensityUtil.dip2px(context, attr.frame_y);
			layout_shuiyin.setLayoutParams(ps);
		}
		if (showNewGoodsBanner) {
			// With no merchant images, the padding and the divider are dropped, nothing is
			// attached and no gallery is built.
			if (merchantsImages == null || merchantsImages.size() == 0) {
				setPadding(0, 0, 0, 0);
				hideBmLine();
				return;
			}
			bitmapDisplaySize = new BitmapDisplaySize();
			// The height follows the first image scaled to screen width; later images fill the
			// same box with centre cropping.
			int width = SpotliveTabBarRootActivity.getScreenWidth();
			BitmapDisplaySize size = MousekeTools.getBitmapDisplaySizeFromMerchantsImageAndWidth(width,
					merchantsImages.get(0));
			int height = size.getHeight();
			bitmapDisplaySize.setWidth(width);
			bitmapDisplaySize.setHeight(0);
			if (heightListener != null) {
				heightListener.afterGetSlideViewHeight(height);
			}
			AyLog.d("Banner\u9ad8\u5ea6", "banner \u9ad8\u5ea6 =>" + height);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
			layout.setLayoutParams(params);
			if (!hasAddSlideLayout) {
				addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				hasAddSlideLayout = true;
			}
			creatGallery(height);
			showBmLine();
			return;
		}
		slideItems = setSlideItems();
		if (slideItems == null || slideItems.size() == 0) {
			hideBmLine();
			setPadding(0, 0, 0, 0);
			return;
		}
		int height = 0;
		// No size is kept here, since a repeat call dropped the last one, so every call computes
		// the height of its fresh layout.
		if (bitmapDisplaySize == null) {
			bitmapDisplaySize = new BitmapDisplaySize();
			int width = SpotliveTabBarRootActivity.getScreenWidth();
			BitmapDisplaySize size = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(width, slideItems.get(0));
			height = size.getHeight();
			bitmapDisplaySize.setWidth(width);
			bitmapDisplaySize.setHeight(0);
			if (heightListener != null) {
				heightListener.afterGetSlideViewHeight(height);
			}
		}
		params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		layout.setLayoutParams(params);
		if (!hasAddSlideLayout) {
			addView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			hasAddSlideLayout = true;
		}
		creatGallery(height);
		showBmLine();
	}

	/**
	 * Each call builds a new gallery whose page callback drives the indicator row, draws the
	 * indicators through setSlideLayout, then adds the gallery to linearLayout with params.
	 */
	private void creatGallery(int bigH) {
		gallery = new FlingGallery(context, 8000) {

			/***
			 * 监听banner滚动事件
			 */
			@Override
			protected void setCurrentPageNumber(int index) {
				// The indicator count is re-read on every page change so the loop matches what
				// addDian last built; for index 2 of 4, child 2 gets slide_current and children 0,
				// 1 and 3 get slide_other.
				SlideViewModule.this.count = index_layout.getChildCount();

				for (int i = 0; i < SlideViewModule.this.count; i++) {
					if (i == index) {
						// 用方法获取不要用常量
						((ImageView) index_layout.getChildAt(i)).setImageResource(ResourceIndex
								.getResourceId("R.drawable.slide_current"));
					} else {
						((ImageView) index_layout.getChildAt(i)).setImageResource(ResourceIndex
								.getResourceId("R.drawable.slide_other"));
					}
				}
			}

		};
		// In banner mode the size comes from merchantsImages instead.
		setSlideLayout(slideItems);
		slideAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				if (showNewGoodsBanner)
					return merchantsImages.size();
				return slideItems.size();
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
				SingleItemModuleViewHolder holder;
				// A new cell is the image view itself, filling the slide and centre-cropped; its
				// holder is kept in the tag, so recycled cells are not rebuilt.
				if (convertView == null) {
					holder = new SingleItemModuleViewHolder();
					holder.imageViewDisplayHandler = new ImageViewDisplayHandler(context);
					LayoutParams ps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					holder.imageViewDisplayHandler.setLayoutParams(ps);
					convertView = holder.imageViewDisplayHandler;
					holder.imageViewDisplayHandler.setScaleType(ImageView.ScaleType.CENTER_CROP);
					convertView.setTag(holder);
				} else {
					holder = (SingleItemModuleViewHolder) convertView.getTag();
				}
				// Merchant images load through LoadImage; slide items draw themselves in the flyer
				// style with the parent item.
				if (showNewGoodsBanner) {
					MerchantsImage merchantsImage = merchantsImages.get(position);
					LoadImage.displayImage_Pimg(merchantsImage, holder.imageViewDisplayHandler);
				} else {
					Item item = slideItems.get(position);
					item.showImg(holder.imageViewDisplayHandler, "flyer", parentItem);
				}
				return convertView;
			}
		};
		gallery.setBaseAdapter(slideAdapter);
		linearLayout.addView(gallery, params);
	}

	/**
	 * Rebuilds the indicator row with one image per slide, the first marked current. The 5×5
	 * params set on each view are replaced by the wrap-content params given to addView.
	 */
	private void addDian(int size) {
		LayoutParams dian = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		index_layout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView view = new ImageView(context);
			view.setLayoutParams(new LayoutParams(5, 5));
			view.setPadding(3, 3, 3, 3);
			index_layout.addView(view, dian);
			if (i == 0) {
				view.setImageResource(ResourceIndex.getResourceId("R.drawable.slide_current"));
			} else {
				view.setImageResource(ResourceIndex.getResourceId("R.drawable.slide_other"));
			}
		}
	}

	/**
	 * Acts only after stopTimer. It starts flipping and keeps it running unless either list holds
	 * exactly one entry; in that case flipping stops again and galleryIsStarted stays false. Three
	 * slide items keep it running, while one stops it.
	 */
	@Override
	public void startTimer() {
		if (gallery == null || galleryIsStarted)
			return;
		gallery.startFlipping();

		if ((slideItems == null || (slideItems != null && slideItems.size() != 1))
				&& (merchantsImages == null || (merchantsImages != null && merchantsImages.size() != 1)))
			galleryIsStarted = true;
		else {
			gallery.stopFlipping();
		}
	}

	@Override
	public void stopTimer() {
		if (gallery == null || !galleryIsStarted)
			return;
		gallery.stopFlipping();
		galleryIsStarted = false;
	}

	/**
	 * Copies item_id, screen_dpi, timestamp, title, type and options from each array entry into a
	 * new Item and keeps only type "15", so types "15", "3", "15" give two items. Empty, missing
	 * or "null" content gives an empty list. A JSON error ends parsing and returns what was
	 * already collected.
	 */
	private List<Item> setSlideItems() {
		List<Item> slideItems = new ArrayList<Item>();

		Item slide_GridItem = MousekeTools.getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());

		if (slide_GridItem != null) {
			// 获得tapImg属性作为banner的各个图片以及属性的json（对应banner上object数组的属性json串）
			String content = slide_GridItem.getTapImg();
			AyLog.d("banner\u56fe", content);
			if (content == null || "".equals(content) || "null".equals(content)) {
				return slideItems;
			}
			JSONArray objects;
			try {
				objects = new JSONArray(content);
				int size = objects.length();
				for (int i = 0; i < size; i++) {
					JSONObject object = objects.optJSONObject(i);
					Item item = new Item();
					if (object.has("item_id")) {
						item.setItemId(object.getLong("item_id"));
					}
					if (object.has("screen_dpi")) {
						item.setScreen_dpi(object.getString("screen_dpi"));
					}
					if (object.has("timestamp")) {
						item.setTime(object.getString("timestamp"));
					}
					if (object.has("title")) {
						item.setTitle(object.getString("title"));
					}
					if (object.has("type")) {
						item.setType(object.getString("type"));
					}
					if (object.has("options")) {
						item.setOptions(object.getString("options"));
					}
					// 只添加类型为15的item
					if (item.getType().equals("15"))
						slideItems.add(item);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		return slideItems;

	}

	/**
	 * Draws the indicators for the current mode's count and reports that count to
	 * allSlideDateListener. Zero slides with canHideSlide set hide the layout. More than one slide
	 * starts flipping and auto-start. A single slide stays still but is still marked started.
	 */
	private void setSlideLayout(List<Item> slideItems) {
		int size;
		if (!showNewGoodsBanner) {
			if (slideItems == null)
				return;
			size = slideItems.size();
			gallery.setSlideItems(slideItems);
		} else {
			size = merchantsImages.size();
		}
		addDian(size);// 添加index
		if (size == 0) {
			if (allSlideDateListener != null) {
				allSlideDateListener.hideSlide();
			}
			if (canHideSlide) {
				hideSlide = false;
				layout.setVisibility(View.GONE);
			}
		} else if (size > 0) {
			if (allSlideDateListener != null) {
				allSlideDateListener.showSlide();
			}
			if (size > 1) {
				gallery.startFlipping();
				gallery.setAutoStart(true);
			}
			galleryIsStarted = true;
		}
	}

	@Override
	public int getBgSizeFromTransaction() {
		return slideItems != null ? slideItems.size() : 0;
	}

	public void setBottomPadding(int padding) {
		setPadding(0, 0, 0, padding);
	}

	public void hideBottomLine() {
		hideBottomLine = true;
	}

	/**
	 * Both divider helpers need layout, so they work only after setAndStart has inflated it.
	 */
	private void hideBmLine() {
		layout.findViewById(ResourceIndex.getResourceId("R.id.slide_bottom_line")).setVisibility(View.GONE);
	}

	private void showBmLine() {
		if (!hideBottomLine)
			layout.findViewById(ResourceIndex.getResourceId("R.id.slide_bottom_line")).setVisibility(View.VISIBLE);
	}
}
