/*
 * Builds a rounded search box from an inflated layout and keeps it as mainLayout, which callers
 * fetch with getSearchLayout and place themselves. A delete icon appears only while the field
 * holds text, and tapping it empties the field. Text changes and taps on the field are passed on
 * to optional listeners, and getInputText returns the trimmed text.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.tools.ShapeTool;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class SearchEditViewMaker {

	private LinearLayout mainLayout;
	private ImageView search_icon;
	private ImageView delete_icon;
	private EditText input;
	private TextView.OnEditorActionListener editorActionListener;
	private Context context;
	
	public SearchEditViewMaker(Context context) {
		this.context=context;
		init();
	}
	
	private void init() {
		// This guard builds the layout once. Padding is screen width / 60 on each side, e.g. 1080
		// / 60 = 18 px.
		if (mainLayout==null) {
			initMainLayout();
			int padding= (SpotliveTabBarRootActivity.getScreenWidth()/ 60);
			setPadding(padding, padding, padding, padding);
			setBackgroundColor(Color.rgb(242, 242, 242));
		}
	}

	private void initMainLayout() {
		mainLayout=(LinearLayout) View.inflate(context, 
				ResourceIndex.getResourceId("R.layout.search_edit_layout")
				, null);
		LinearLayout search_edit_main=(LinearLayout) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.search_edit_main"));
		GradientDrawable gradientDrawable= ShapeTool.getNormalBtnShape(context, ThemeColors.white, Color.rgb(221, 222, 224));
		// setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			search_edit_main.setBackground(gradientDrawable);
		} else {
			search_edit_main.setBackgroundDrawable(gradientDrawable);
		}
		search_icon=(ImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.search_edit_icon"));
		input=(EditText) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.search_edit_txt"));
		delete_icon=(ImageView) mainLayout.findViewById(ResourceIndex.getResourceId("R.id.search_edit_delete_icon"));
		// Hidden until the text watcher sees text.
		delete_icon.setVisibility(View.GONE);
		// Both icons share one square params object sized screen width / 20, e.g. 54 px on a 1080
		// px screen.
		int search_icon_wh_W=SpotliveTabBarRootActivity.getScreenWidth()/20;
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(search_icon_wh_W, search_icon_wh_W);
		search_icon.setLayoutParams(lp);
		delete_icon.setLayoutParams(lp);
		search_icon.setImageResource(ResourceIndex.getResourceId("R.drawable.search_icon_gray"));
		delete_icon.setImageResource(ResourceIndex.getResourceId("R.drawable.upload_info_delete"));
		delete_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged, which hides this icon again.
				input.setText("");
			}
		});
		input.setTextSize(AppHelper.defaultSpacing-4);
		input.setHintTextColor(ThemeColors.slateGray);
		input.setTextColor(ThemeColors.slateGray);
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Any non-empty text, even spaces alone, shows the delete icon.
				if (s!=null&&s.length()==0) {
					delete_icon.setVisibility(View.GONE);
				}else {
					delete_icon.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only afterTextChanged is forwarded, with the field's full current text.
				if (searchEditListener!=null) {
					searchEditListener.afterTextChanged(s);
				}
			}
		});
		input.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on the field reach the caller only when a click listener has been set.
				if (onClickSearchEditListener!=null) {
					onClickSearchEditListener.onClick();
				}
			}
		});
	}
	
	public LinearLayout getSearchLayout() {
		return mainLayout;
	}
	
	public void setHintText(String text) {
		input.setHint(text);
	}
	
	public void setBackgroundColor(int color) {
		mainLayout.setBackgroundColor(color);
	}
	
	public void setPadding(int left, int top, int right, int bottom) {
		mainLayout.setPadding(left, top, right, bottom);
	}
	
	public void setFocusable(boolean focusable) {
		input.setFocusable(focusable);
	}
	
	public void setSelfOnEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
		input.setOnEditorActionListener(editorActionListener);
	}
	
	public String getInputText() {
		// Leading and trailing whitespace is trimmed, so input of only spaces returns an empty
		// string.
		return input.getText().toString().trim();
	}
	
	private onClickSearchEditListener onClickSearchEditListener;
	public void setOnnClickSearchEditListener(onClickSearchEditListener onClickSearchEditListener) {
		this.onClickSearchEditListener=onClickSearchEditListener;
	}
	public interface onClickSearchEditListener{
		void onClick();
	}

	private SearchEditListener searchEditListener;
	public void setSearchEditListener(SearchEditListener searchEditListener) {
		this.searchEditListener=searchEditListener;
	}
	public interface SearchEditListener{
		void afterTextChanged(Editable s);
	}
}
