/*
 * Shows a vertical list of categories on the left and, beside it, a fragment with the products of
 * the selected category. setAndStart reads the display theme from the module's JSON object before
 * the base start runs. updateList loads the items, adds the fragment for currentItem and builds
 * the list. Tapping an entry highlights it, scrolls it toward the middle, and replaces the
 * fragment with a new one from getFragment. Two static maps keyed by category id keep each
 * category's products and next page, so a recreated fragment can restore them; they are cleared
 * when a module is constructed and in ayRecycle.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.merchants.MerchantsProduct;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.ui.module.base.ControlByOption7Module;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsCateModule extends ControlByOption7Module {
	/**
	 * Key in the module's JSON object that selects the fragment layout: theme_one_line (1) or
	 * theme_two (2), which is the default.
	 */
	public static final String theme_key = "productsCateTheme";
	public static final int theme_one_line = 1;
	public static final int theme_two = 2;
    private int theme_current = theme_two;
	private RelativeLayout mainLayout  ;
	private ScrollView scrollView;
	private  TextView toolsTextViews[];
	private  View views[];
    /**
     * Both values are measured on first use and then cached; 0 means they have not been measured
     * yet.
     */
    private int scrollViewHeight = 0;
    private int scrollViewMiddle = 0;
    private int currentItem = 0;
    FragmentManager manager;
    ProductFragment currentFragment;
    boolean myselfToTop = false;
    /**
     * These maps are static so the fragments can reach them through the class; every module
     * instance shares them.
     */
    public static Map<String, List<MerchantsProduct>> cacheProducts;
    public static Map<String, Integer> cachePages;

    public ProductsCateModule(Context context)
    {
    	super(context);
    	if(ProductsCateModule.cacheProducts == null)
        	ProductsCateModule.cacheProducts = new HashMap<String, List<MerchantsProduct>>();
    	// They are cleared even when they already exist, so a new module starts without entries
    	// from an earlier one.
    	ProductsCateModule.cacheProducts.clear();
    	if(ProductsCateModule.cachePages == null)
    		ProductsCateModule.cachePages = new HashMap<String, Integer>();
    	ProductsCateModule.cachePages.clear();
    }
	
    int catSize ;
	int catPad;
    private void initMainLayout()
    {
	    mainLayout = (RelativeLayout)View.inflate(context, ResourceIndex.getResourceId("R.layout.jdshop"), null);
	    scrollView = (ScrollView)findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jdshop_tools_scrlllview"));
	    ShoppingCatButton scb = (ShoppingCatButton)findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jdshop_cat"));
	    scb.setVisibility(View.GONE);
    }
	

    
    private  View.OnClickListener toolsItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The view id is the list index set in showToolsView.
			int id = v.getId();
            // Highlighting and scrolling happen only when the selection changes, but the fragment
            // is replaced even on a repeat tap; the new fragment then restores from the caches.
            if(currentItem != id){
	            changeTextColor(id);
	            changeTextLocation(id);
            }
            currentItem = id;
            currentFragment = getFragment(currentItem);
            if(currentFragment!=null){
            	manager.beginTransaction().replace(ResourceIndex.getResourceId("R.id.jdshop_fl_container"), currentFragment).commit();
            }
		}
	};
	
    private void changeTextColor(int id){
    	// Every other entry is reset to the unselected look, then entry id is highlighted, so id
    	// must be within toolsTextViews.
    	for (int i = 0; i < toolsTextViews.length; i++) {
    		if(i!=id){
		    	toolsTextViews[i].setTextColor(ThemeColors.mediumGray);
		    	toolsTextViews[i].setBackgroundResource(ResourceIndex.getResourceId("R.drawable.quick_left_unselect"));
    		}
		}
    	toolsTextViews[id].setBackgroundResource(ResourceIndex.getResourceId("R.drawable.quick_left_select"));
    	toolsTextViews[id].setTextColor(ThemeColors.scarletRed);
    }
    
	private List<Item> items = new ArrayList<Item>();
    
    @Override
    public void updateList() {
    	super.updateList();
    	items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
    	// With no items, neither a fragment nor a list is created.
    	if(items.size()!=0){
    		// toolsTextViews and views are only created in showToolsView, which runs after the
    		// fragment is added.
    		initPager();
		    showToolsView();
    	}
    }

    private void showToolsView(){
    	LinearLayout toolslist = (LinearLayout) findViewById(mainLayout, ResourceIndex.getResourceId("R.id.jdshop_tools"));
	    int length = items.size();
	    // One quarter of the screen width, e.g. 270 px on a 1080 px screen.
	    int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
	    toolslist.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
	    toolslist.setBackgroundColor(ThemeColors.paleGray);
        toolsTextViews = new TextView[length];
        views = new View[length];
        for (int i = 0; i < views.length; i++) {
        	Item item = items.get(i);
	        View v = View.inflate(context, ResourceIndex.getResourceId("R.layout.jdshop_leftlist"), null);
	        // The view id is the item's index, read back in toolsItemListener
	        v.setId(i);
	        v.setOnClickListener(toolsItemListener);
	        TextView textView = (TextView) v.findViewById(ResourceIndex.getResourceId("R.id.jdshop_leftlist_text"));
	        textView.setSingleLine();
	        textView.setEllipsize(TextUtils.TruncateAt.END);
	        textView.setText(item.getTitle());
	        toolslist.addView(v);
	        toolsTextViews[i] = textView;
	        views[i] = v;
        }
        // The first entry is highlighted to match the starting value of currentItem, which is 0.
        changeTextColor(0);
    }
    
    private void changeTextLocation(int id){
        // This puts the entry's centre at the scroll view's middle. For example, an entry at top
        // 600 with height 100 in an 800 px scroll view gives 600 - 400 + 50 = 250.
        int scrollHeight = views[id].getTop() - getScrollViewMiddle() +
                getViewheight(views[id])/2;
        scrollView.smoothScrollTo(0, scrollHeight);
    }
    
    private int getViewheight(View view){
        return view.getBottom() - view.getTop();
    }
    
    private int getScrollViewheight(){
        // A scroll view measured before layout reads 0, so the value is measured again on the next
        // call.
        if(scrollViewHeight==0){
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        }
        return scrollViewHeight;
    }
    
    private int getScrollViewMiddle(){
        if(scrollViewMiddle==0){
            scrollViewMiddle = getScrollViewheight()/2;
        }
        return scrollViewMiddle;
    }

    int toolsWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;

    /**
     * Returns null when there are no items; an unknown theme falls back to the two-column
     * fragment.
     */
    private ProductFragment getFragment(int i) {
    	ProductFragment myFragment = null;
    	if(items==null||items.size()==0){
    		return myFragment;
    	}
	    switch (theme_current) {
	        case theme_one_line:
                myFragment = new AbreastOneFragment();
	            break;
	        case theme_two:
                myFragment = new AbreastTwoFragment();
	            break;

	        default:
                myFragment = new AbreastTwoFragment();
	            break;
	    }
        Bundle bundle = new Bundle();
        // i must be a valid index into items; the tap listener passes the index stored as the view
        // id.
        Item listItem = items.get(i);
        bundle.putString("typename", listItem.getTitle());
        bundle.putString("fragment_theme", listItem.getOption1());
        // The raw option8 text is passed along; AbreastTwoFragment parses it as a JSON array.
        bundle.putString("option8", listItem.getOption8());
        // getType must hold a decimal integer, otherwise Integer.parseInt throws
        // NumberFormatException.
        bundle.putInt("fragment_type", Integer.parseInt(listItem.getType()));
        bundle.putLong("fragment_transactionId", listItem.getItemId());
        bundle.putLong("fragment_parentId", listItem.getParentId());
        bundle.putLong("fragment_spotLayout", listItem.getSpotLayout());

        myFragment.setArguments(bundle);
        // Both values are set before the fragment is attached because AbreastTwoFragment reads
        // toTop in onCreate.
        myFragment.setShoppingCatView(cat);
        myFragment.setToTop(myselfToTop);
        return myFragment;
    }

    private void initPager() {
    	manager = this.getFragmentManager();
    	// If this object's fragment manager is null, the activity's support manager is used, which
    	// requires context to be a FragmentActivity.
    	if(manager==null)
    		manager = ((FragmentActivity) context).getSupportFragmentManager();
    	currentFragment = getFragment(currentItem);
    	if(currentFragment!=null){
	        // The first fragment is added rather than replaced; commitAllowingStateLoss lets the
	        // commit go through even after the activity state is saved.
	        manager.beginTransaction().add(ResourceIndex.getResourceId("R.id.jdshop_fl_container"), currentFragment).commitAllowingStateLoss();
    	}
    }

	@Override
	public View initMySelfView() {
		initMainLayout();
		return mainLayout;
	}
	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void getDataByFilterAndSortWith(boolean filter, boolean sort,
			PullToRefreshLayout pullToRefreshLayout) {
		
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// Recycling the module empties the shared caches, so fragments created later load from the
		// server again.
		if(ProductsCateModule.cacheProducts!=null)
			ProductsCateModule.cacheProducts.clear();
    	if(ProductsCateModule.cachePages!=null)
    		ProductsCateModule.cachePages.clear();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The theme is set before the base start runs, so any fragment built after that uses it.
		initFragmentTheme();
		super.setAndStart(transaction);
	}

	private void initFragmentTheme() {
		JSONObject jsonObject = (JSONObject) getObject();
		// A missing key keeps theme_two; a value that is not an int is logged and the current
		// theme is kept.
		if (jsonObject.has(theme_key))
			try {
				theme_current = jsonObject.getInt(theme_key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	@Override
	public void toTop(){
		// This only records the flag; it reaches fragments that getFragment creates afterwards.
		this.myselfToTop = true;
	}
}
