/*
 * Shows a list of ProductRate items as editable rows and writes each edit straight back into the
 * item it shows, so the list itself holds the form's state. getView inflates a row once, caches
 * its views in a ViewHolder kept as the row's tag, and on every bind refills the product picture,
 * the three upload slots, the text and the rating from the item. Tapping an upload slot does not
 * pick an image here. It reports the row position and slot number to the ChooseImgListener, and
 * the caller stores the chosen path in the item and asks for a redraw.
 */
package com.dalrator.sdk.ui.module.rate.products;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

public class RateProductAdapter extends BaseAdapter {

	/**
	 * Receives the row position and the tapped slot, numbered 1 to 3 to match imgUrl_1 to
	 * imgUrl_3.
	 */
	public interface ChooseImgListener {
		public void choose(int position, int imgPosition);
	}

	private List<ProductRate> list;
	private ChooseImgListener chooseImgListener;

	/**
	 * Base padding unit: the title button gets 30 on the sides and 20 above and below.
	 */
	private int pad = 10;

	public RateProductAdapter() {
		super();
		initList();
	}

	/**
	 * Keeps list non-null, so a null passed to setList leaves an empty list and getCount returns 0
	 * instead of throwing.
	 */
	private void initList() {
		if (null == list) {
			list = new ArrayList<ProductRate>();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// pr is captured by the listeners created below, so each edit lands in the item bound at
		// this moment.
		final ProductRate pr = list.get(position);
		MerchantsProduct p = pr.product;

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(
					parent.getContext(),
					ResourceIndex
							.getResourceId("R.layout.rate_product_item"), null);

			holder.ratTitle = (AyButton) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.rate_product_item_title"));
			holder.ratTitle.setSpecialBtnNoYuanjiao(parent.getContext(),
					ThemeColors.scarletRed, ThemeColors.lightGray,
					ThemeColors.white);
			holder.ratTitle.setText("评价");
			holder.ratTitle.setAyPadding(pad * 3, pad * 2, pad * 3, pad * 2);

			holder.productIcon = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.rate_product_item_icon"));

			holder.upload_1 = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.rate_product_item_upload_1"));
			holder.upload_2 = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.rate_product_item_upload_2"));
			holder.upload_3 = (SpotliveImageView) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.rate_product_item_upload_3"));
			// These are read right after inflation, before any bitmap is set, so they hold the
			// layout's default slot pictures that empty slots get back on later binds.
			holder.blank_1 = holder.upload_1.getDrawable();
			holder.blank_2 = holder.upload_2.getDrawable();
			holder.blank_3 = holder.upload_3.getDrawable();

			holder.content = (EditText) convertView.findViewById(ResourceIndex
					.getResourceId("R.id.rate_product_item_content"));

			holder.ratingBar = (RatingBar) convertView
					.findViewById(ResourceIndex
							.getResourceId("R.id.rate_product_item_bar"));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An image slot without a path gets back the layout's own picture, so a recycled row does
		// not keep another item's picture in an empty slot.
		MerchantsImage.showPimgthumb(p.getProductImg(),
				holder.productIcon);

		// A non-null path is decoded through WebImageCache on every bind. An empty-string path
		// still counts as set here, while sendRats in RateProductsModule skips it.
		if (null != pr.imgUrl_1) {
			Bitmap bt = WebImageCache.readBitMap(pr.imgUrl_1);
			holder.upload_1.setImageBitmap(bt);
		} else {
			holder.upload_1.setImageDrawable(holder.blank_1);
		}

		if (null != pr.imgUrl_2) {
			Bitmap bt = WebImageCache.readBitMap(pr.imgUrl_2);
			holder.upload_2.setImageBitmap(bt);
		} else {
			holder.upload_2.setImageDrawable(holder.blank_2);
		}

		if (null != pr.imgUrl_3) {
			Bitmap bt = WebImageCache.readBitMap(pr.imgUrl_3);
			holder.upload_3.setImageBitmap(bt);
		} else {
			holder.upload_3.setImageDrawable(holder.blank_3);
		}

		// Listeners are set again on each bind because the captured position differs per bound
		// item. Without this, a recycled row would report its old position.
		holder.upload_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no listener set, taps do nothing.
				if (null != chooseImgListener) {
					chooseImgListener.choose(position, 1);
				}
			}

		});

		holder.upload_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != chooseImgListener) {
					chooseImgListener.choose(position, 2);
				}
			}

		});

		holder.upload_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != chooseImgListener) {
					chooseImgListener.choose(position, 3);
				}
			}

		});

		// The watcher of the previous bind is removed before the item's text is shown, so text
		// typed in a recycled row goes only to the item it shows now.
		if (null != holder.contentWatcher) {
			holder.content.removeTextChangedListener(holder.contentWatcher);
		}
		holder.content.setText(pr.rateContent);
		// Created on each bind around this pr and kept in the holder so the next bind can detach
		// it.
		holder.contentWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				if (null != arg0) {
					String content = arg0.toString();
					pr.rateContent = content;
				}
			}
		};
		holder.content.addTextChangedListener(holder.contentWatcher);

		// The new listener is attached before setRating because setRating fires it. If the old
		// listener were still attached, this item's score would be written into the previously
		// bound item. Here the call only writes the same score back into pr.
		holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				pr.rateSocre = rating;
			}
		});
		holder.ratingBar.setRating(pr.rateSocre);

		return convertView;
	}

	/**
	 * One per inflated row, kept as its tag. blank_1 to blank_3 hold the default slot pictures,
	 * and contentWatcher holds the watcher currently on content.
	 */
	class ViewHolder {

		AyButton ratTitle;
		SpotliveImageView upload_1, upload_2, upload_3, productIcon;
		Drawable blank_1, blank_2, blank_3;
		EditText content;
		TextWatcher contentWatcher;

		RatingBar ratingBar;
	}

	public void setChooseImgListener(ChooseImgListener chooseImgListener) {
		this.chooseImgListener = chooseImgListener;
	}

	/**
	 * Keeps a reference to the caller's list, so rows edit the same ProductRate objects the caller
	 * reads. Call notifyDataSetChanged afterwards to redraw.
	 */
	public void setList(List<ProductRate> list) {
		this.list = list;
		initList();
	}

}
