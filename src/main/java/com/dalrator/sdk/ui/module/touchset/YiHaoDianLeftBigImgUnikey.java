/*
 * Builds a touch-set module view made of a title strip above a row that holds a large image on the
 * left and, on the right, a second image over two rows of up to three text buttons. getView reads
 * the show items once, computes the shared size fields from the screen width and the first item's
 * bitmap, then creates and nests the views. initView fills the title and subtitle and then assigns
 * items by position: item 0 goes to the left image, item 1 to the right image and items 2 to 7 to
 * the buttons, and it hides every slot that has no item. Each click opens the item's next module,
 * guarded by AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module.touchset;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.List;

public class YiHaoDianLeftBigImgUnikey extends TouchParent implements TouchSetItemInterface {
    private LinearLayout.LayoutParams bigImg_p;
    /**
     * Right column width is three fifths of the screen less the left and right padding that
     * mainLayout applies; for a 1080 px screen that is 648 - 2*pad_total_layout.
     */
    private int           w_right    = SpotliveTabBarRootActivity.getScreenWidth()*3/5-pad_total_layout*2;
    /**
     * Left image width is two fifths of the screen, e.g. 1080*2/5 = 432, so the two columns plus
     * the outer padding span the full width.
     */
    private int           bigImg_w   = SpotliveTabBarRootActivity.getScreenWidth()*2/5;
    /**
     * Set in initLayoutParams from the first item's bitmap, and it becomes the height of the whole
     * image row.
     */
    private int           bigImg_h   = 0;
    /**
     * Height left for the right-hand image once the two button rows are taken from bigImg_h.
     */
    private int           imgH_small = 0;
    /**
     * Height of one button row, set in the constructor.
     */
    private int           aybtnH     = 0;
    
    private LinearLayout.LayoutParams ayBtn_p;
    private LinearLayout.LayoutParams right_p;
    private LinearLayout.LayoutParams right_p_aybutton_layout;
    private RelativeLayout.LayoutParams right_img_p;
    
    private List<Item>  showItems;
    
    private LinearLayout viewMainLayout;
    
    public YiHaoDianLeftBigImgUnikey(Context context){
        super(context);
        // Two fifteenths of the screen width, e.g. 1080*2/15 = 144 px per button row.
        aybtnH     = SpotliveTabBarRootActivity.getScreenWidth()*2/15;
    }
    
    /**左边的大图*/
    private SpotliveImageView imageView_left;
    
    private RelativeLayout firstLayout;//第一个图片和外层的背景图片，图片的事件公用
    private LinearLayout firstLayout_Bg;
    private LinearLayout secondLayout, thirdLayout;
    private SpotliveImageView img_first;//图片2
    private TextView txt_first;//文字	

    private AyButton secondLayout_1, secondLayout_2, secondLayout_3;
    private AyButton thirdLayout_1, thirdLayout_2, thirdLayout_3;
    
    private LinearLayout rightLayout;
    private RelativeLayout part3TitleLayout;
    private TextView part3Title, part3Subtitle;
    private LinearLayout mainLayout;
    
    /**
     * One pixel of padding inside img_first, which sits on top of firstLayout_Bg at the same size,
     * so the edge of that background layer stays visible around the image.
     */
    private int firstImageOffsetSize = 1;

    /**
     * GONE rather than INVISIBLE, so a hidden slot takes no space in its parent.
     */
    private void hideView(View view){
        view.setVisibility(View.GONE);
    }

    /**
     * Must run before initMainLayout, because newViews and the addView calls read these params and
     * would get null otherwise.
     */
    private void initLayoutParams(){
        switch(showItems.size()){
            case 0:
                // With no items there is no bitmap to measure, so the left image falls back to a
                // square, e.g. 432 by 432.
                bigImg_h = bigImg_w;
                break;
            default:
                Item item = showItems.get(0);
                // The height is the first item's bitmap scaled to the left column width, so that
                // image's aspect ratio sets the height of the whole row.
                bigImg_h = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(bigImg_w, item).getHeight();
                break;
        }
        bigImg_p = new LinearLayout.LayoutParams(bigImg_w, bigImg_h);
        right_p = new LinearLayout.LayoutParams(w_right, bigImg_h);
        
        // Worked example: bigImg_h 432 and aybtnH 144 give 432 - 288 = 144 px for the right image.
        imgH_small = bigImg_h - aybtnH * 2;
        right_p_aybutton_layout = new LinearLayout.LayoutParams(w_right, aybtnH);
        right_p_aybutton_layout.gravity = Gravity.CENTER_VERTICAL;

        right_img_p = new RelativeLayout.LayoutParams(w_right, imgH_small);

        // A single params object is shared by all six buttons, so changing it resizes every
        // button. Example: with w_right 600 and pad 20, each button is 190 by 124, and three of
        // them with their 10 px right margins fill exactly 600.
        ayBtn_p = new LinearLayout.LayoutParams(w_right / 3 - pad_total_layout / 2, aybtnH - pad_total_layout);
        ayBtn_p.setMargins(0, pad_total_layout / 2, pad_total_layout / 2, 0);
        ayBtn_p.gravity = Gravity.CENTER;
        
    }

    /**
     * newViews must come first because it creates every view added here. The left image and the
     * right column sit side by side, and the right column stacks the image block above the two
     * button rows.
     */
    private void initMainLayout(){
        newViews();
        viewMainLayout.addView(imageView_left, bigImg_p);
        viewMainLayout.addView(rightLayout,right_p);
        rightLayout.addView(firstLayout,right_img_p);
        rightLayout.addView(secondLayout,right_p_aybutton_layout);
        rightLayout.addView(thirdLayout, right_p_aybutton_layout);
        // In a RelativeLayout, later children draw above earlier ones, so this order puts the
        // background at the bottom, the image over it and the text on top, all at the same size.
        firstLayout.addView(firstLayout_Bg, right_img_p);
        firstLayout.addView(img_first, right_img_p);
        img_first.setPadding(firstImageOffsetSize, firstImageOffsetSize, firstImageOffsetSize, firstImageOffsetSize);
        firstLayout.addView(txt_first, right_img_p);
    }

	/**
	 * Creates the views and nests only the title strip and the image row in mainLayout;
	 * initMainLayout attaches the rest.
	 */
	private void newViews() {
        
		// The title strip comes from a layout resource, and its title and subtitle views are found
		// inside it.
		part3TitleLayout = (RelativeLayout) View.inflate(mContext, ResourceIndex
				.getResourceId("R.layout.macro_more_layout"), null);
		part3TitleLayout.setPadding(pad_total_layout, top_pad, pad_total_layout, bottom_pad);
		part3Title = (TextView) part3TitleLayout.findViewById(ResourceIndex
				.getResourceId("R.id.macro_more_title"));
        part3Subtitle = (TextView) part3TitleLayout.findViewById(ResourceIndex
                .getResourceId("R.id.macro_more_subtitle"));
		part3Title.setTextColor(ThemeColors.slateGray);
		
		mainLayout = new LinearLayout(mContext);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		viewMainLayout = new LinearLayout(mContext);
		viewMainLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		mainLayout.addView(part3TitleLayout);
		mainLayout.addView(viewMainLayout);
		mainLayout.setPadding(pad_total_layout, 0, pad_total_layout, pad_total_layout);
		
		rightLayout = new LinearLayout(mContext);
		rightLayout.setOrientation(LinearLayout.VERTICAL);
		
		firstLayout = new RelativeLayout(mContext);// 图片+文本
		firstLayout.setGravity(Gravity.CENTER_VERTICAL);//上下居中
		firstLayout.setPadding(pad_total_layout / 2, 0, pad_total_layout / 2, 0);

		firstLayout_Bg = new LinearLayout(mContext);
		firstLayout_Bg.setOrientation(LinearLayout.VERTICAL);
		firstLayout_Bg.setBackgroundResource(ResourceIndex.getResourceId("R.drawable.bg_black_bian_no_yuanjiao"));
		
		// Both button rows are inflated from the same layout, so their button ids repeat; each
		// findViewById below runs on its own row, which keeps the lookups apart.
		secondLayout = (LinearLayout) View.inflate(mContext, ResourceIndex
				.getResourceId("R.layout.touch_yihaodian_btn_layout"), null);//布局图片外面的ayButton按钮
		secondLayout.setLayoutParams(right_p_aybutton_layout);
		secondLayout.setGravity(Gravity.BOTTOM);//底部对齐
		secondLayout.setPadding(pad_total_layout / 2, 0, 0, 0);

		thirdLayout = (LinearLayout) View.inflate(mContext, ResourceIndex
				.getResourceId("R.layout.touch_yihaodian_btn_layout"), null);
		thirdLayout.setGravity(Gravity.BOTTOM);
		thirdLayout.setLayoutParams(right_p_aybutton_layout);
		thirdLayout.setPadding(pad_total_layout / 2, 0, 0, 0);

		secondLayout_1 = (AyButton) secondLayout.findViewById(ResourceIndex
				.getResourceId("R.id.touch_yihaodian_btn_left"));
		secondLayout_2 = (AyButton) secondLayout.findViewById(ResourceIndex
				.getResourceId("R.id.touch_yihaodian_btn_middle"));
		secondLayout_3 = (AyButton) secondLayout.findViewById(ResourceIndex
				.getResourceId("R.id.touch_yihaodian_btn_right"));

		thirdLayout_1 = (AyButton) thirdLayout.findViewById(ResourceIndex
				.getResourceId("R.id.touch_yihaodian_btn_left"));
		thirdLayout_2 = (AyButton) thirdLayout.findViewById(ResourceIndex
				.getResourceId("R.id.touch_yihaodian_btn_middle"));
		thirdLayout_3 = (AyButton) thirdLayout.findViewById(ResourceIndex
				.getResourceId("R.id.touch_yihaodian_btn_right"));

        // Every button gets its default view before the shared size params are applied.
        secondLayout_1.setDefaultView(mContext);
        secondLayout_2.setDefaultView(mContext);
        secondLayout_3.setDefaultView(mContext);

        thirdLayout_1.setDefaultView(mContext);
        thirdLayout_2.setDefaultView(mContext);
        thirdLayout_3.setDefaultView(mContext);

		secondLayout_1.setLayoutParams(ayBtn_p);
		secondLayout_2.setLayoutParams(ayBtn_p);
		secondLayout_3.setLayoutParams(ayBtn_p);

		thirdLayout_1.setLayoutParams(ayBtn_p);
		thirdLayout_2.setLayoutParams(ayBtn_p);
		thirdLayout_3.setLayoutParams(ayBtn_p);
        
        imageView_left = new SpotliveImageView(mContext);
        img_first = new SpotliveImageView(mContext);
        txt_first = new TextView(mContext);
    }
    
    /**左边的大预览图片**/
    private void set1LayoutValue(){
        // Requires at least one show item. The item is captured final so the click opens that same
        // item's next module.
        final Item item = showItems.get(0);
        imageView_left.setPadding(0, 0, pad_total_layout/2, 0);
        // parentItem is assigned in initView before this runs.
        item.showImg(imageView_left, "flyer", parentItem);
        imageView_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AvoidDoubleClick.clickAble()){
                    item.displayNextModule(mContext);
                }
            }
        });
    }

	/**
	 * Requires at least two show items. The title text is set, but the text view stays GONE, so
	 * only the image shows.
	 */
	private void set2LayoutValue() {
		final Item item = showItems.get(1);
		txt_first.setText(item.getTitle());
		txt_first.setPadding(pad_total_layout, 0, pad_total_layout, 0);
		txt_first.setGravity(Gravity.CENTER_VERTICAL);
        txt_first.setVisibility(View.GONE);
		
		BitmapDisplaySize size = new BitmapDisplaySize();
		size.setWidth(w_right);
		size.setHeight(imgH_small);
		item.showImg(img_first, "flyer", parentItem);
		firstLayout.setClickable(true);
		// The listener is on the container, so the background, image and text share one click
		// target.
		firstLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                if(AvoidDoubleClick.clickAble()){
                    item.displayNextModule(mContext);		
                }
			}
		});
	}
	
	/**
	 * Sets only the title, the text size and the click; it never changes visibility, which
	 * initView controls through hideView.
	 */
	private void setBtnLayoutValue(AyButton btn1, final Item obj) {
		btn1.setText(obj.getTitle());
        btn1.setTextSize((int) MousekeTools.getRightSize(12, 10, 12));
		btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                if(AvoidDoubleClick.clickAble()){
                    obj.displayNextModule(mContext);
                }
			}
		});
	}
    
    
    
    @Override
    public int getChildHeight() {
        // height_warp comes from the parent class.
        return height_warp;
    }

    @Override
    public View getView(Item item) {
        this.item = item;
        if(mainLayout == null){
            showItems = MousekeTools.getShowItems(item.getItemId(), 0, 1);
            initLayoutParams();
            initMainLayout();
        }
        return mainLayout;
    }
    
    @Override
    public void initView(){
        parentItem = item;
        String subtile = item.getSubtitle();
        // When the title is hidden, a non-empty subtitle is shown on its own; if the subtitle is
        // empty, the whole strip is hidden.
        if(MousekeTools.hideTitle(item)){
            if(subtile != null && !"".equals(subtile)){
                part3Title.setVisibility(View.GONE);
                part3Subtitle.setVisibility(View.VISIBLE);
                part3Subtitle.setText(subtile);
            }else{
                part3TitleLayout.setVisibility(View.GONE);
            }
        }else{
            part3TitleLayout.setVisibility(View.VISIBLE);
            part3Title.setVisibility(View.VISIBLE);
            if(subtile != null && !"".equals(subtile)){
                part3Subtitle.setVisibility(View.VISIBLE);
                part3Subtitle.setText(subtile);
            }else{
                part3Subtitle.setVisibility(View.GONE);
            }
        }
    	// Slots are filled by position according to the item count. Example: with 5 items, the
    	// left image, the right image and all three top-row buttons are filled, and the bottom
    	// row's three buttons are hidden.
    	switch (showItems.size()) {
		case 0:
			// With no items the image row is removed, while the title strip follows the rules
			// above.
			viewMainLayout.setVisibility(View.GONE);
			break;
		case 1:
			viewMainLayout.setVisibility(View.VISIBLE);
			// Only the buttons are hidden, so both row containers stay visible at their fixed
			// aybtnH height.
			hideView(firstLayout);
            hideView(secondLayout_1);
            hideView(secondLayout_2);
            hideView(secondLayout_3);
            hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
            
            set1LayoutValue();
			break;
		case 2:
			viewMainLayout.setVisibility(View.VISIBLE);
			set1LayoutValue();
			set2LayoutValue();
			
			hideView(secondLayout_1);
			hideView(secondLayout_2);
			hideView(secondLayout_3);
			
			hideView(thirdLayout_1);
			hideView(thirdLayout_2);
			hideView(thirdLayout_3);
			break;
		case 3:
			viewMainLayout.setVisibility(View.VISIBLE);
			set1LayoutValue();
			set2LayoutValue();
			setBtnLayoutValue(secondLayout_1, showItems.get(2));
			
			hideView(secondLayout_2);
			hideView(secondLayout_3);
            
            hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
			break;
		case 4:
			viewMainLayout.setVisibility(View.VISIBLE);
			set1LayoutValue();
			set2LayoutValue();
			setBtnLayoutValue(secondLayout_1, showItems.get(2));
			setBtnLayoutValue(secondLayout_2, showItems.get(3));
			
			hideView(secondLayout_3);
		    hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
			break;
		case 5:
			viewMainLayout.setVisibility(View.VISIBLE);
			set1LayoutValue();
			set2LayoutValue();
			setBtnLayoutValue(secondLayout_1, showItems.get(2));
			setBtnLayoutValue(secondLayout_2, showItems.get(3));
			setBtnLayoutValue(secondLayout_3, showItems.get(4));
			
			hideView(thirdLayout_1);
            hideView(thirdLayout_2);
            hideView(thirdLayout_3);
			break;
		case 6:
			viewMainLayout.setVisibility(View.VISIBLE);
			set1LayoutValue();
			set2LayoutValue();
			setBtnLayoutValue(secondLayout_1, showItems.get(2));
			setBtnLayoutValue(secondLayout_2, showItems.get(3));
			setBtnLayoutValue(secondLayout_3, showItems.get(4));
			setBtnLayoutValue(thirdLayout_1, showItems.get(5));

			hideView(thirdLayout_2);
            hideView(thirdLayout_3);
			break;
		case 7:
			viewMainLayout.setVisibility(View.VISIBLE);
			set1LayoutValue();
			set2LayoutValue();
			setBtnLayoutValue(secondLayout_1, showItems.get(2));
			setBtnLayoutValue(secondLayout_2, showItems.get(3));
			setBtnLayoutValue(secondLayout_3, showItems.get(4));
			setBtnLayoutValue(thirdLayout_1, showItems.get(5));

			setBtnLayoutValue(thirdLayout_2, showItems.get(6));
            hideView(thirdLayout_3);
			break;
		case 8:
			viewMainLayout.setVisibility(View.VISIBLE);
			set1LayoutValue();
			set2LayoutValue();
			setBtnLayoutValue(secondLayout_1, showItems.get(2));
			setBtnLayoutValue(secondLayout_2, showItems.get(3));
			setBtnLayoutValue(secondLayout_3, showItems.get(4));
			
			
			setBtnLayoutValue(thirdLayout_1, showItems.get(5));
            setBtnLayoutValue(thirdLayout_2, showItems.get(6));
            setBtnLayoutValue(thirdLayout_3, showItems.get(7));
			break;
		// With more than eight items, only the first eight are shown and the rest are not used.
		default:
			viewMainLayout.setVisibility(View.VISIBLE);
			set1LayoutValue();
			set2LayoutValue();
			setBtnLayoutValue(secondLayout_1, showItems.get(2));
			setBtnLayoutValue(secondLayout_2, showItems.get(3));
			setBtnLayoutValue(secondLayout_3, showItems.get(4));
			
			setBtnLayoutValue(thirdLayout_1, showItems.get(5));
            setBtnLayoutValue(thirdLayout_2, showItems.get(6));
            setBtnLayoutValue(thirdLayout_3, showItems.get(7));
			break;
		}
    }


}
