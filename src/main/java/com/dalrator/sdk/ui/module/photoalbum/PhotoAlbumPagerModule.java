/*
 * Shows album pictures in a full-screen pager with a bottom bar of action buttons. setAndStart
 * picks the source: when FavoriteTools.isShowMyfavoritePicture was set beforehand, it consumes
 * that flag and pages through the user's favorite pictures; otherwise it runs the base start and
 * pages through the transaction's type "6" items. ImagePagerAdapter makes one ImageDetailFragment
 * per item, and pageListener keeps currentIndex, item, the title and the favorite icon in step
 * with the visible page. The buttons re-resolve item from currentIndex before acting, and
 * setFavorite, spotliveOnResume and updateList refresh the state after favorites or the list
 * change.
 */
package com.dalrator.sdk.ui.module.photoalbum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.myapp.ActivityStack;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.view.photoview.MutipleTouchViewPager;
import com.dalrator.sdk.ui.view.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumPagerModule extends SpotliveModule implements
    UserInfoInterface, FavoriteListener {

    /**
     * Static, so it is shared across instances; this class only reads it, in setAndStart, to
     * choose the page shown first.
     */
    public static int showImage_index = 0;
    RelativeLayout photo_layout;
    View.OnClickListener onClickListener;

    /**
     * Written by onPageSelected and read by getItemFromTouch to pick the item that the buttons act
     * on.
     */
    int currentIndex = 0;
    /**
     * While true, favorites backs the pager and every item lookup indexes into favorites instead
     * of the transaction's items.
     */
    boolean isMyfavoritePicture = false;
    boolean currentPictureHasFavorite = false;
    /**
     * Blocks a second favorite request; it is set when a request is sent and cleared only in
     * setFavorite.
     */
    boolean isFavoriting = false;
    List<Item> favorites;
    Item item;

    ImageView fanhuiUserInfo, guanzhu, shoucang, xiazai, share, pingjia;
    LinearLayout photo_gongneng_layout;

    MutipleTouchViewPager viewPager;
    ImagePagerAdapter imagePagerAdapter;
    private String picturePath;

    BitmapDisplaySize displaySize;

    private List<Item> showList = new ArrayList<Item>();

    public PhotoAlbumPagerModule(Context context) {
	super(context);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
	// The static flag is read and then reset, so it affects only this start; a later start runs in
	// normal mode unless the flag is set again.
	isMyfavoritePicture = FavoriteTools.isShowMyfavoritePicture;
	FavoriteTools.isShowMyfavoritePicture = false;
	initSavePicturePath();
	// In favorites mode the base start is skipped and the user's favorite picture items are loaded
	// instead.
	if (!isMyfavoritePicture) {
	    super.setAndStart(transaction);
	} else {
	    favorites = FavoriteTools
		    .getAllMyFavoriteItems("picture");
	}

	// showList is loaded in both modes, because spotliveOnResume and updateList fall back to it
	// whenever favorites mode is off.
	showList = MousekeTools.getItemsFromType(transaction.getTransactionId(),
		"6", 0);

	photo_layout = (RelativeLayout) View
		.inflate(
			context,
			ResourceIndex
				.getResourceId("R.layout.com_dalrator_sdk_ui_stage_base_aygalleryactivity"),
			null);

	photo_gongneng_layout = (LinearLayout) findViewById(photo_layout,
		ResourceIndex.getResourceId("R.id.photo_gongneng_layout"));

	currentLayout.addView(photo_layout, params);
	photo_gongneng_layout.setGravity(Gravity.BOTTOM);
	// The bar copies the bottom padding of currentLayout so it sits above the same bottom inset.
	photo_gongneng_layout.setPadding(0, 0, 0,
		currentLayout.getPaddingBottom());

	Animation bottomAnimation = AnimationUtils.loadAnimation(context,
		ResourceIndex.getResourceId("R.anim.in_from_bottom"));
	photo_gongneng_layout.startAnimation(bottomAnimation);
	init5Btns();

	viewPager = (MutipleTouchViewPager) findViewById(photo_layout,
		ResourceIndex.getResourceId("R.id.photo_album_viewpager"));
	// The context must be a FragmentActivity, whose support fragment manager hosts the page
	// fragments; any other context makes this cast throw ClassCastException.
	imagePagerAdapter = new ImagePagerAdapter(
		((FragmentActivity) context).getSupportFragmentManager());
	if (isMyfavoritePicture) {
	    imagePagerAdapter.setItems(favorites);
	} else {
	    imagePagerAdapter.setItems(showList);
	}
	viewPager.setAdapter(imagePagerAdapter);
	viewPager.setOnPageChangeListener(pageListener);
	// spotliveOnResume checks this flag before calling notifyDataSetChanged on the adapter.
	hasSetAdapter = true;
	viewPager.setCurrentItem(showImage_index, true);
    }

    boolean hasSetAdapter = false;

    private void init5Btns() {
	fanhuiUserInfo = (ImageView) photo_gongneng_layout.findViewById(ResourceIndex.getResourceId("R.id.photo_btn_fanhuishoucang"));
	fanhuiUserInfo.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
		// Each button first asks AvoidDoubleClick.clickAble, which filters out rapid repeated
		// taps.
		if (AvoidDoubleClick.clickAble()) {
		    ActivityStack.popAndFinish();
		}
	    }
	});

	shoucang = (ImageView) photo_gongneng_layout.findViewById(ResourceIndex.getResourceId("R.id.photo_btn_shoucang"));
	shoucang.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()
			&& ! LoginUiActivity.needLoginFromLoginActivity(context)) {
		    // item is re-resolved from currentIndex so the request targets the page now on screen.
		    getItemFromTouch();
		    if (!isFavoriting) {
			isFavoriting = true;
			// A favorite picture gets a delete request for its favorite entry, looked up by item
			// id, and the flag is cleared at once; any other picture gets an add request with code
			// 10012. This module is passed in both cases, and setFavorite later re-reads the state
			// and clears isFavoriting.
			if (currentPictureHasFavorite) {
			    FavoriteTools
				    .sendFavoriteDeleteRequest(FavoriteTools
					    .getFavoriteItemFromItemId(item
						    .getItemId()), context,
					    PhotoAlbumPagerModule.this,
					    "picture");
			    currentPictureHasFavorite = false;
			} else {

			    FavoriteTools.sendFavoriteAddRequest(item, context,
				    10012,
				    PhotoAlbumPagerModule.this,
				    "picture");
			}
		    }
		}
	    }
	});

	xiazai = (ImageView) photo_gongneng_layout.findViewById(ResourceIndex.getResourceId("R.id.photo_btn_xiazai"));
	xiazai.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View view) {
		if (AvoidDoubleClick.clickAble()) {
		    getItemFromTouch();
		    // Saves the current item's image under the directory chosen by initSavePicturePath.
		    downloadPicture(picturePath, item);
		}
	    }
	});

	share = (ImageView) photo_gongneng_layout.findViewById(ResourceIndex.getResourceId("R.id.photo_btn_fenxiang"));
	share.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble()) {
		    // Sharing needs a transaction; the share activity receives the transaction id and the
		    // parent id as strings.
		    if (transaction != null) {
			getItemFromTouch();
			SpotLiveEngine.startShareActivity(context,
				transaction.getTransactionId() + "",
				transaction.getParentId() + "");
		    }
		}
	    }
	});

	pingjia = (ImageView) photo_gongneng_layout.findViewById(ResourceIndex.getResourceId("R.id.photo_btn_pingjia"));
	pingjia.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		if (AvoidDoubleClick.clickAble() && ! LoginUiActivity.needLoginFromLoginActivity(context)) {
		    getItemFromTouch();
		    // Opens the next level for the current item with the code "10019", passing its parent
		    // id and spot layout.
		    displayNextLevel(item.getItemId(), item.getParentId(),
			    "10019", "",
			    item.getSpotLayout());
		}
	    }
	});
    }
    
    /**
     * Picks the item at currentIndex from favorites in favorites mode, or from the model handler's
     * items for this transaction otherwise.
     */
    private void getItemFromTouch() {
	if (isMyfavoritePicture) {
	    item = favorites.get(currentIndex);
	} else {
	    item = SpotLiveEngine.spotliveModelHandler.getItemAtPosition(
		    transaction, currentIndex);
	}
    }

    private void initSavePicturePath() {
	// The "/sdcard" path is used only when external storage reports MEDIA_MOUNTED; in every other
	// state the bare "/DCIM/Camera" path is used.
	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    picturePath = "/sdcard/DCIM/Camera";
	} else {
	    picturePath = "/DCIM/Camera";
	}
    }

    private void downloadPicture(String path, Item item) {
	// Uses the same "albumphoto" state as ImageDetailFragment but keyed by getItemSid, with
	// parentItem from the base module passed to the URL builder.
	PostImageState pis = MousekeTools.getImagePis(item.getItemSid(), "0",
		AppHelper.screenSizeKey, "albumphoto");

	String imageUrl = MousekeTools.makeImageUrl(parentItem, item.getTime(),
		pis);
	SpotliveBitmap sBitmap = new SpotliveBitmap(imageUrl, pis, null, null);
	Bitmap bitmap = sBitmap.getBitmap(context);
	// The file name is the title plus the current milliseconds plus ".png"; for example, title
	// "Lake" at 1234 ms gives "Lake1234.png".
	MousekeTools.savePhotoToSDCard(context, path, item.getTitle()
		+ System.currentTimeMillis() + ".png", bitmap);
	// Asks the media scanner to scan the external storage root so gallery apps can list the new
	// file.
	context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
		Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    }

    @Override
    public void ayRecycle() {
	super.ayRecycle();
	// Clears favorites mode so a recycled module does not start in it.
	isMyfavoritePicture = false;
    }

    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

	@Override
	public void onPageSelected(int position) {
	    currentIndex = position;
	    if (isMyfavoritePicture) {
		item = favorites.get(currentIndex);
	    } else {
		item = SpotLiveEngine.spotliveModelHandler.getItemAtPosition(
			transaction, currentIndex);
	    }

	    // A single space is passed to setTitle when item is null or its title is empty.
	    String page = " ";
	    if (item != null) {
		page = item.getTitle();
		if (page.equals("")) {
		    page = " ";
		}
	    }
	    setTitle(page);
	    // The favorite icon follows the selected page, showing favorite_success or
	    // favorite_before.
	    currentPictureHasFavorite = FavoriteTools
		    .currentItemHasFavorite(item.getItemId());
	    if (currentPictureHasFavorite) {
		shoucang.setImageResource(ResourceIndex
			.getResourceId("R.drawable.favorite_success"));
	    } else {
		shoucang.setImageResource(ResourceIndex
			.getResourceId("R.drawable.favorite_before"));
	    }
	    viewPager.setCurrentItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
    };

    @Override
    public void setFavorite() {
	isFavoriting = false;
	// The state is re-read from FavoriteTools after a request completes; here the non-favorite
	// icon is shoucang_icon, not the favorite_before used by onPageSelected and spotliveOnResume.
	currentPictureHasFavorite = FavoriteTools.currentItemHasFavorite(item
		.getItemId());
	if (currentPictureHasFavorite) {
	    shoucang.setImageResource(ResourceIndex
		    .getResourceId("R.drawable.favorite_success"));
	} else {
	    shoucang.setImageResource(ResourceIndex
		    .getResourceId("R.drawable.shoucang_icon"));
	}
    }

    @Override
    public void cancelSuccess() {
    }

    @Override
    public void addSuccess() {
    }
    
    @Override
    public void spotliveOnResume() {
	super.spotliveOnResume();
	if (imagePagerAdapter != null) {
	    // Favorites are reloaded in both modes because they may have changed while the module was
	    // hidden; the adapter then gets the list for the current mode.
	    favorites = FavoriteTools
		    .getAllMyFavoriteItems("picture");
	    if (isMyfavoritePicture) {
		imagePagerAdapter.setItems(favorites);
	    } else {
		imagePagerAdapter.setItems(showList);
	    }
	    if (hasSetAdapter) {
		imagePagerAdapter.notifyDataSetChanged();
	    }
	    int position = viewPager.getCurrentItem();
	    // A pager with no pages reports 0, not -1, so the position is checked against the page
	    // count before the get calls below.
	    if (position >= imagePagerAdapter.getCount()) {
		return;
	    }
	    if (isMyfavoritePicture) {
		currentPictureHasFavorite = FavoriteTools
			.currentItemHasFavorite(favorites.get(position)
				.getItemId());
		item = favorites.get(position);
	    } else {
		// In normal mode the item comes from showList here, while onPageSelected asks the model
		// handler.
		item = showList.get(position);
		currentPictureHasFavorite = FavoriteTools
			.currentItemHasFavorite(item.getItemId());
	    }
	}
	// This icon update runs even when the adapter is null, using the last value of
	// currentPictureHasFavorite.
	if (currentPictureHasFavorite) {
	    shoucang.setImageResource(ResourceIndex
		    .getResourceId("R.drawable.favorite_success"));
	} else {
	    shoucang.setImageResource(ResourceIndex
		    .getResourceId("R.drawable.favorite_before"));
	}
    }

    /**
     * Creates a new ImageDetailFragment for each position the pager requests and counts 0 pages
     * while items is null. setItems only swaps the list, so callers must call notifyDataSetChanged
     * themselves.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

	List<Item> items;

	public ImagePagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public int getCount() {
	    return items == null ? 0 : items.size();
	}

	@Override
	public Fragment getItem(int position) {
	    return ImageDetailFragment.newInstance(items.get(position));
	}

	public void setItems(List<Item> items) {
	    this.items = items;
	}
    }

    private class MatrixChangeListener implements
	    PhotoViewAttacher.OnMatrixChangedListener {
	@Override
	public void onMatrixChanged(RectF rectF) {
	    // Logs the four edges of the displayed rectangle on each matrix change.
	    AyLog.d("RectF", "left => " + rectF.left + " top => " + rectF.top
		    + " right => " + rectF.right + " bottom => " + rectF.bottom);
	}
    }

    @Override
    public void updateList() {
	// showList is reloaded from the transaction; in favorites mode the adapter keeps favorites but
	// is still notified.
	showList = MousekeTools.getItemsFromType(transaction.getTransactionId(),
		"6", 0);
	if (!isMyfavoritePicture) {
	    imagePagerAdapter.setItems(showList);
	}
	imagePagerAdapter.notifyDataSetChanged();
	super.updateList();
	String page = " ";
	if (item != null) {
	    page = item.getTitle();
	    if (page.equals("")) {
		page = "";
	    }
	}
	setTitle(page);
    }

    @Override
    public void updateAdapter(String message) {
    }
    
    @Override
    public void clearChildMemery() {
	super.clearChildMemery();
	// After the base cleanup, adds this module's root layout, button bar and button views to the
	// base class's allViewsInLayout list.
	allViewsInLayout.add(photo_layout);
	allViewsInLayout.add(photo_gongneng_layout);
	allViewsInLayout.add(fanhuiUserInfo);
	allViewsInLayout.add(guanzhu);
	allViewsInLayout.add(shoucang);
	allViewsInLayout.add(xiazai);
	allViewsInLayout.add(share);
	allViewsInLayout.add(pingjia);
    }
}
