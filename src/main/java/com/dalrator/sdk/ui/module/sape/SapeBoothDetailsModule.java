/*
 * Shows a booth page: a header with the booth image, name, picture count, service area, rating
 * entry and an optional appointment product entry, above a pull-to-refresh product list. On the
 * first product delivery the appointment product is picked out for the header entry, and every
 * delivery strips such products from the list so they appear only in the header. Header taps open
 * the description dialog, the rating screen, the image viewer or the appointment product's
 * details, while list taps open the tapped product's details.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseBoothDetailsWithProductsModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.module.rate.RateTools;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

import org.json.JSONObject;

public class SapeBoothDetailsModule extends BaseBoothDetailsWithProductsModule {

    public SapeBoothDetailsModule(Context context) {
	super(context);
    }

    private LinearLayout rateLayout;
    private LinearLayout baseInfoLayout;
    private LinearLayout appointProductLayout;

    private SpotliveImageView boothIcon;
    private TextView boothName;
    private TextView iconNum;
    private TextView service_area;

    private View headView;

    @Override
    protected void runOnSapeBoothDetails(List<MerchantsProduct> boothProducts) {
	// Only the first delivery searches for the appointment product; later refreshes and loads keep
	// the one found then.
	if (!firstGetProduct) {
	    firstGetProduct = true;
	    if (appointProduct == null) {
		for (MerchantsProduct merchantsProduct : boothProducts) {
		    // spot layout 74 marks the appointment product
		    if (merchantsProduct.getSpotLayout() == MerchantsProduct.spot_sape_yuyue) {
			appointProduct = merchantsProduct;
			break;
		    }
		}
	    }
	    // The header may already be inflated, so its entry is shown or hidden to match; both
	    // helpers ignore a null layout.
	    if (appointProduct != null) {
		showAppointLayout();
	    } else {
		hideAppointLayout();
	    }
	}
	// Runs on every delivery, including the first, after the search above, so the product is found
	// before it is removed.
	clearAppointProduct(boothProducts);
    }

    /**
     * Set once by the first product delivery.
     */
    private boolean firstGetProduct = false;

    private void hideAppointLayout() {
	if (appointProductLayout != null) {
	    appointProductLayout.setVisibility(View.GONE);
	}
    }

    private void showAppointLayout() {
	if (appointProductLayout != null) {
	    appointProductLayout.setVisibility(View.VISIBLE);
	}
    }

    @Override
    protected void initMainLayout() {
	getBoothCatesProducts(false);
	// Header views must exist before addHeaderView, and the header goes in before setAdapter, the
	// order older ListView versions require.
	initListViewHeadLayout();
	initRefreshListView();
	// The header is passed as not selectable, so taps on it go to its own listeners instead of the
	// item click handler.
	pullableListView.addHeaderView(headView, null, false);
	currentLayout.addView(refreshLayout, params);
	productAdapter = new MMMerchantsProductAdapter(showProducts);
	pullableListView.setAdapter(productAdapter);
    }

    private void clearAppointProduct(List<MerchantsProduct> boothProducts) {
	if (boothProducts == null) {
	    return;
	}
	// Walks backwards so a removal does not shift the items still to visit; for [A, B, B] with
	// both B as appointment products, index 2 then index 1 go, leaving [A].
	for (int i = boothProducts.size() - 1; i >= 0; i--) {
	    MerchantsProduct merchantsProduct = boothProducts.get(i);
	    if (merchantsProduct.getSpotLayout() == MerchantsProduct.spot_sape_yuyue) {
		boothProducts.remove(i);
	    }
	}
    }

    private void initListViewHeadLayout() {
	headView = View.inflate(context, ResourceIndex.getId("R.layout.sape_booth_details_head"), null);
	rateLayout = (LinearLayout) headView.findViewById(ResourceIndex.getId("R.id.sape_booth_details_ratelayout"));
	baseInfoLayout = (LinearLayout) headView.findViewById(ResourceIndex.getId("R.id.sape_booth_details_headmainlayout"));

	boothIcon = (SpotliveImageView) headView.findViewById(ResourceIndex.getId("R.id.sape_booth_details_icon"));
	boothName = (TextView) headView.findViewById(ResourceIndex.getId("R.id.sape_booth_details_name"));
	iconNum = (TextView) headView.findViewById(ResourceIndex.getId("R.id.sape_booth_details_icon_num"));

	service_area = (TextView) headView.findViewById(ResourceIndex.getId("R.id.sape_booth_service_value"));

	appointProductLayout = (LinearLayout) headView.findViewById(ResourceIndex.getId("R.id.sape_booth_appoint_product_layout"));

	// The appointment product may already be known from an earlier delivery, so the entry starts
	// in the matching state.
	if (appointProduct != null) {
	    showAppointLayout();
	} else {
	    hideAppointLayout();
	}

	appointProductLayout.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (appointProduct == null) {
		    return;
		}
		appointProduct.showProductDetailsBySpotlayout(context);
	    }
	});
	baseInfoLayout.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (tempBooth == null) {
		    return;
		}
		String title = "商家简介";
		String message = tempBooth.getDescription();
		AyDialog.showSimpleMsgOnlyOk(context, title, message, null);
	    }
	});

	rateLayout.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (tempBooth == null) {
		    return;
		}
		RateTools.evaluation(context, tempBooth, true, null);
	    }
	});

	if (tempBooth != null) {
	    MerchantsImage.showPimgthumb(tempBooth.getFirstImg(), boothIcon);
	    int size = tempBooth.getImages().size();
	    // The label is the booth's image count followed by a picture suffix.
	    iconNum.setText(String.valueOf(size) + "张图片");
	    boothName.setText(tempBooth.getName());
	    try {
		// The service area is nested: the property under the release module's key is itself a JSON
		// string whose "value" field is shown; a missing key or parse error leaves the text as
		// inflated.
		JSONObject jsonObj = new JSONObject(tempBooth.getPropertiesJson());
		if (jsonObj.has(SapeReleaseBoothModule.booth_service_area_key)) {
		    jsonObj = new JSONObject(jsonObj.getString(SapeReleaseBoothModule.booth_service_area_key));
		    if (jsonObj.has("value")) {
			service_area.setText(jsonObj.getString("value"));
		    }
		}
	    } catch (Exception e) {
	    }
	}
	boothIcon.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (!AvoidDoubleClick.clickAble()) {
		    return;
		}
		if (tempBooth == null) {
		    return;
		}
		// Opens the booth's images starting from the first one.
		MousekeTools.showBigPicture(context, tempBooth.getImages(), 0);
	    }
	});
    }

    private void initRefreshListView() {
	refreshLayout = (PullToRefreshLayout) View.inflate(context, ResourceIndex.getId("R.layout.personal_space"), null);
	refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

	    @Override
	    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		currentState = REFRESH;
		// Both pull directions call the same fetch; only currentState differs between them.
		getProducts(true, pullToRefreshLayout);
	    }

	    @Override
	    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		currentState = LoadMore;
		getProducts(true, pullToRefreshLayout);
	    }
	});
	pullableListView = (PullableListView) findViewById(refreshLayout, ResourceIndex.getId("R.id.personal_space_listview"));
	pullableListView.setDividerHeight(1);
	pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions include the header, so the header count is subtracted: with one header,
		// position 1 is adapter item 0.
		int position2 = position - pullableListView.getHeaderViewsCount();
		Object item = productAdapter.getItem(position2);
		MerchantsProduct product = (MerchantsProduct) item;
		product.showProductDetailsBySpotlayout(context);
	    }
	});
    }

}
