/*
 * Renders merchant products as grid cells, each with an image, a name, a struck-through original
 * price, a current price and an optional add-to-cart button. setShow looks only at the first
 * product to decide which text fields and the price block are visible. Those flags are applied
 * only when a cell is first inflated, so setShow and the setters should run before the list is
 * shown. Each getView call rebuilds the shared layoutParams field from the product's first image,
 * then fills in the price text according to payModel. Tapping the add button puts a Goods into the
 * shared cart; tapping the cell opens product details while canShowNextUi is true.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;

import java.util.List;

public class MMDJBluetwinsAdapter extends ListAdapter<MerchantsProduct> {

	public MMDJBluetwinsAdapter(List<MerchantsProduct> data) {
		super(data);
	}

	/**
	 * Set by setShow from the first product and read only when a new cell is inflated, so recycled
	 * cells keep the visibility they were given then.
	 */
	boolean showTitle = false;
	boolean showSubTitle = false;
	boolean showPrice = false;
	boolean showCurrentPrice = false;

	/**
	 * Toggled through showCat and checked on every getView, unlike the flags above.
	 */
	private boolean showAddImg = false;

	public void showCat(boolean show) {
		showAddImg = show;
	}

	/**
	 * Each side of the image gets space / 2 as a margin, so an odd value loses one unit; for
	 * example, 5 gives 2 per side.
	 */
	int space = 0;
	/**
	 * When true, setShow turns both price flags off, whatever the product prices are.
	 */
	boolean hidePriceLayout = false;
	boolean canShowNextUi = true;

	LazyBossProductFragment.LazyBossShoppingCatListener catListener;

	public void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener catListener) {
		this.catListener = catListener;
	}

	public void setCanShowNextUi(boolean canShowNextUi) {
		this.canShowNextUi = canShowNextUi;
	}

	public void setHidePriceLayout(boolean hidePriceLayout) {
		this.hidePriceLayout = hidePriceLayout;
	}

	public void setHSpace(int space) {
		this.space = space;
	}

	// 1：积分，2：元，其他：货币符号
	int payModel = 3;

	/**
	 * Takes effect on the next getView; 3 and any value other than 1 or 2 both prefix
	 * ShoppingPeople.RMB.
	 */
	public void setPayModel(int payModel) {
		this.payModel = payModel;
	}

	@Override
	public int getCount() {
		// Also caches the size in the count field.
		count = data.size();
		return count;
	}

	@Override
	public MerchantsProduct getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void setShow() {
		// With empty data every flag keeps its previous value, and all cells share the decisions
		// made from product 0.
		if (data.size() != 0) {
			MerchantsProduct mp = data.get(0);
			if (null != mp) {
				if (null != mp.getFirstImg()) {
					// Width imgWidth with a height scaled from the image; getView replaces this
					// through getLayoutPByPosition before it is used.
					int newHeight = MousekeTools
							.getBitmapDisplaySizeFromMerchantsImageAndWidth(
									imgWidth, mp.getFirstImg()).getHeight();
					layoutParams = new LinearLayout.LayoutParams(imgWidth,
							newHeight);
				}

				String name = mp.getName();

				double showPrice = mp.getShowPrice();
				double sellPrice = mp.getSellPrice();

				showTitle = false;
				// An empty name, or the literal text "null", hides the subtitle.
				if (name.equals("") || name.equals("null"))
					showSubTitle = false;
				else
					showSubTitle = true;
				if (hidePriceLayout) {
					this.showPrice = false;
					this.showCurrentPrice = false;
				} else {
					// Prices are compared with exactly 0; a zero show price hides the original
					// price and a zero sell price hides the current one.
					if (showPrice == 0)
						this.showPrice = false;
					else
						this.showPrice = true;

					if (sellPrice == 0)
						this.showCurrentPrice = false;
					else
						this.showCurrentPrice = true;
				}

			}
		}
	}

	int count;

	@Override
	public void setImgWidth(int imgWidth) {
		super.setImgWidth(imgWidth);
		// 初始化 LayoutParams
		layoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

	}

	LinearLayout.LayoutParams layoutParams;

	/**
	 * Builds the image params for a cell. An even position sizes from its own product, and an odd
	 * position sizes from the product just before it, so each pair shares one height; positions 4
	 * and 5 both use data.get(4). Without an image the cell is square.
	 */
	protected void getLayoutPByPosition(int position) {

		if (data.size() == 0)
			return;
		MerchantsProduct mp;
		int adapterWidth = imgWidth;
		if (position % 2 == 0) {// 右边
			mp = data.get(position);

		} else {
			mp = data.get(position - 1);

		}
		if (null == mp)
			return;
		MerchantsImage image = mp.getFirstImg();

		if (null != image) {
			int newHeight = MousekeTools
					.getBitmapDisplaySizeFromMerchantsImageAndWidth(imgWidth,
							image).getHeight();
			layoutParams = new LinearLayout.LayoutParams(adapterWidth,
					newHeight);
		} else {
			layoutParams = new LinearLayout.LayoutParams(adapterWidth,
					adapterWidth);
		}
		// A margin of half of space on all four sides.
		layoutParams.setMargins(space / 2, space / 2, space / 2, space / 2);
		// Even positions hug the right edge of the cell and odd positions the left.
		if (position % 2 == 0) {// 右边
			layoutParams.gravity = Gravity.RIGHT;
		} else {
			layoutParams.gravity = Gravity.LEFT;
		}
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		// Only new views look up their children by resource name, get fixed styling and get the
		// visibility flags; the holder is then stored as the tag for reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(
					parent.getContext(),
					ResourceIndex.getResourceId("R.layout.bluetwins_gridview_item"), null);
			viewHolder.spotliveImageView = (SpotliveImageView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_img"));
			viewHolder.spotliveImageView
					.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.catImg = (SpotliveImageView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_image_add"));
			viewHolder.layout = (RelativeLayout) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_layout"));

			viewHolder.txt_title = (TextView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_title"));

			viewHolder.txt_subTitle = (TextView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_subtitle"));
			viewHolder.txt_price = (TextView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_original"));
			viewHolder.txt_price_current = (TextView) convertView
					.findViewById(ResourceIndex.getResourceId("R.id.bluetwins_price_discount"));

			// Replaces the paint flags with strike-through plus anti-alias.
			viewHolder.txt_price.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			viewHolder.txt_subTitle.setLines(1);
			viewHolder.txt_subTitle.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.txt_subTitle.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.txt_title.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.txt_title.setGravity(Gravity.CENTER_VERTICAL);
			viewHolder.txt_price_current.setTextColor(ThemeColors.scarletRed);

			if (showTitle)
				viewHolder.txt_title.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_title.setVisibility(View.GONE);

			if (showSubTitle)
				viewHolder.txt_subTitle.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_subTitle.setVisibility(View.GONE);

			if (showPrice)
				viewHolder.txt_price.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_price.setVisibility(View.GONE);

			if (showCurrentPrice)
				viewHolder.txt_price_current.setVisibility(View.VISIBLE);
			else
				viewHolder.txt_price_current.setVisibility(View.GONE);

			// The whole price block is hidden when neither price is shown.
			if (!showPrice && !showCurrentPrice)
				viewHolder.layout.setVisibility(View.GONE);
			else
				viewHolder.layout.setVisibility(View.VISIBLE);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Must run before setLayoutParams, because it replaces the shared layoutParams field for
		// this position.
		getLayoutPByPosition(position);

		viewHolder.spotliveImageView.setLayoutParams(layoutParams);
		final MerchantsProduct note = data.get(position);
		MerchantsImage firstImage = note.getFirstImg();
		MerchantsImage.showPimgthumb(firstImage, viewHolder.spotliveImageView);
		String name = note.getName();

		viewHolder.txt_subTitle.setText(name);
		double showPrice_ = note.getShowPrice();
		double sellPrice_ = note.getSellPrice();
		String mPointUnit = ShoppingPeople.RMB;

		// Doubles are turned into text by concatenation, so 12 shows as "12.0" and 12.5 as "12.5".
		String originalPrice = "" + showPrice_;
		String currentPrice = "" + sellPrice_;
		// 1 labels the value as points, 2 appends yuan, and 3 and default both prefix the RMB
		// symbol.
		switch (payModel) {

		case 3:

			viewHolder.txt_price.setText(mPointUnit + originalPrice);
			viewHolder.txt_price_current.setText(mPointUnit + currentPrice);
			break;
		case 1:
			viewHolder.txt_price.setText("积分：" + originalPrice);
			viewHolder.txt_price_current.setText("积分：" + currentPrice);
			break;
		case 2:

			viewHolder.txt_price.setText(originalPrice + " 元");
			viewHolder.txt_price_current.setText(currentPrice + " 元");
			break;

		default:
			viewHolder.txt_price.setText(mPointUnit + originalPrice);
			viewHolder.txt_price_current.setText(mPointUnit + currentPrice);
			break;
		}

		if (showAddImg) {
			viewHolder.catImg.setVisibility(View.VISIBLE);

			viewHolder.catImg.setImageResource(ResourceIndex
					.getResourceId("R.drawable.jdshop_add"));
			viewHolder.catImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The quantity is 1 when qtyIsEnough returns true for the goods, otherwise
					// goods.qtyAbove; the goods are then added to the shared cart and the
					// listener, if set, is told.
					Goods goods = MerchantsGoodsDetailsModule
							.getGoodsFromMerchantsGoods(note, null);
					int howMuch = ShoppingPeople.shoppingPeople
							.qtyIsEnough(goods) ? 1 : goods.qtyAbove;
					goods.setGoodsNum(howMuch);
					ShoppingPeople.shoppingPeople.addGoodsToShoppingCart(goods);

					if (null != catListener)
						catListener.onUpdateCate();
				}
			});
			// Returning true consumes the long press, so it triggers nothing further.
			viewHolder.catImg.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		} else
			viewHolder.catImg.setVisibility(View.GONE);

		// Uses the parent's context, and does nothing while canShowNextUi is false.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (canShowNextUi)
					note.showProductDetailsBySpotlayout(parent.getContext());
			}
		});
		return convertView;
	}

	/**
	 * Holds child views found once at inflation, so recycled cells skip findViewById.
	 */
	class ViewHolder {
		public SpotliveImageView spotliveImageView;
		public RelativeLayout layout;
		public TextView txt_title, txt_subTitle, txt_price, txt_price_current;
		public SpotliveImageView catImg;
	}

}
