/*
 * Builds a screen with three tabs, one per user level, each showing a TudiFragment subclass inside
 * a FragmentTabHost. setAndStart picks the tab labels first, then inflates the layout and adds the
 * tabs. Changing tabs copies that tab's label into the title. The context must be a
 * FragmentActivity, because the tab host is set up with its support fragment manager.
 */
package com.dalrator.sdk.ui.module.zizhuan.mytudi;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class M_ZZ_MyTudi extends SpotliveModule {
	
	/**
	 * Static and shared: when setAndStart rewrites these labels, every later instance in the
	 * process sees the new ones. The labels also serve as tab ids.
	 */
	public static String[] texts = new String[] {"一级徒弟", "二级徒弟", "三级徒弟" };
	
	private String currentTitleMain;
	
	private TudiFragment[] fragmentArray;
	private FragmentTabHost fragmentTabHost;
	
	public M_ZZ_MyTudi(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncDate(false);
		super.setAndStart(ayTransaction);
		// The relabelling happens before initMainLayout, so both the tabs and the titles use the
		// new text.
		if(CurrentApp.cAisKayidai() || CurrentApp.cAisRuide()){
			texts[0] = "一级会员";
			texts[1] = "二级会员";
			texts[2] = "三级会员";
		}
		initMainLayout();
	}
	
	private void initMainLayout() {
		setTitle(MousekeTools.getTextFromResId(context, "_my_duti_"));
		hideTitle();
		LinearLayout mainView = (LinearLayout) View.inflate(context, ResourceIndex.getResourceId("R.layout.zizhuan_tribute"), null);
		// The inflated layout must contain a FragmentTabHost with the id android.R.id.tabhost.
		fragmentTabHost = (FragmentTabHost) mainView.findViewById(android.R.id.tabhost);
		
        // Tab fragments are placed in the container with the id maincontent.
        fragmentTabHost.setup(context,
        		((FragmentActivity) context).getSupportFragmentManager(), ResourceIndex.getResourceId("R.id.maincontent"));
        
        addTabs();
        
		currentLayout.addView(mainView, params);
	}
	
	private void addTabs() {
		initFragmentArray();
		//向TabHost中添加Tab，设置Tab上指示信息、内容
		for (int i = 0; i < texts.length; i++) {
			TabHost.TabSpec tabSpec = fragmentTabHost.newTabSpec(texts[i])
					.setIndicator(getView(i));
			// Only the class is passed, and the tab host creates its own fragment instance, so the
			// objects in fragmentArray are used only for getClass.
			fragmentTabHost.addTab(tabSpec, fragmentArray[i].getClass(), null);
		}
		//设置TabHost监听
		fragmentTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// tabId is the label given to newTabSpec, so the title shows the level name.
				currentTitleMain = tabId;
				setTitle(currentTitleMain);
			}
		});
	}

	private void initFragmentArray() {
		// Order matches texts: index 0 is level 1, up to index 2 for level 3.
		fragmentArray = new TudiFragment[] {
				new Tudi1Fragment(), new Tudi2Fragment(), new Tudi3Fragment()
		};
	}

	/**
	 * 获取自定义view
	 */
	private View getView(int i) {
		LinearLayout layout = (LinearLayout) View.inflate(context, 
				ResourceIndex.getResourceId("R.layout.tribute_btn_layout"), null);
		TextView textView = (TextView) layout.findViewById(ResourceIndex.getResourceId("R.id.tribute_btn_txt"));
		// Each call overwrites currentTitleMain, so after addTabs it holds the last label until
		// the first tab change.
		currentTitleMain = texts[i];
		textView.setText(currentTitleMain);
		// Only the last of the three tabs hides its separator line.
		if (i == 2) {
			layout.findViewById(ResourceIndex.getResourceId("R.id.tribute_btn_line")).setVisibility(View.GONE);
		} else {
			layout.findViewById(ResourceIndex.getResourceId("R.id.tribute_btn_line")).setVisibility(View.VISIBLE);
		}
		return layout;
	}
}
