/*
 * Static helpers that show images in ImageViews through the Universal Image Loader singleton and
 * fetch bitmaps or file paths from caches. Display methods build a URL from an item, a merchant
 * image or a user, then pass it with one of two shared option sets. Circular and local images get
 * options built per call because their placeholder varies. Cache helpers try
 * SpotliveBitmap.webImageCache first, then the loader's own memory and disk caches, and for paths
 * finally a logo saved by DalratorShare.
 */
package com.dalrator.sdk.tools.loadimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.ayshare.Items.DalratorShare;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class LoadImage {

    /**
     * Shared by most display methods: the app default image while loading and for empty or failed
     * URLs, memory and disk caching, stretched to the view, RGB_565 decoding, and the view cleared
     * before each load.
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(AppHelper.defaultImageRes)
            .showImageForEmptyUri(AppHelper.defaultImageRes).showImageOnFail(AppHelper.defaultImageRes).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).build();

    /**
     * Avatar options, which differ from options mainly by using the profile drawable for loading,
     * empty and failed states.
     */
    private static com.nostra13.universalimageloader.core.DisplayImageOptions options_userinfo = new DisplayImageOptions.Builder()
            .showImageOnLoading(ResourceIndex.getResourceId("R.drawable.profile")).showImageForEmptyUri(ResourceIndex.getResourceId("R.drawable.profile"))
            .showImageOnFail(ResourceIndex.getResourceId("R.drawable.profile")).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true).displayer(new RoundedBitmapDisplayer(20))
            .displayer(new FadeInBitmapDisplayer(100)).build();

    public static void displayCircleImage(String url, ImageView iv, int placeholderId) {
        // A placeholderId of 0 means the profile drawable is used, otherwise the value is taken as the
        // placeholder resource id.
        int defaultImg = placeholderId;
        if (placeholderId == 0)
            defaultImg = ResourceIndex.getResourceId("R.drawable.profile");
        // Built per call because the placeholder changes; ARGB_8888 keeps an alpha channel, unlike
        // the shared RGB_565 options.
        DisplayImageOptions op = new DisplayImageOptions.Builder().showStubImage(defaultImg).showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new Displayer(0)).build();
        ImageLoader.getInstance().displayImage(url, iv, op);
    }

    public static void displayImage(Item item, Item parentItem, String img, ImageView iv) {
        // The URL comes from the item for the given image name and parent item; the shared options
        // then apply.
        String url = item.getImageUrl(img, parentItem);
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public static void displayImage(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public static void displayImage_Pimg(MerchantsImage sender, ImageView iv) {
        // "pimg" and "pimgthumb" choose which image URL of the merchant image is shown.
        String url = sender.getImageUrl("pimg");
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public static void displayImage_pimgthumb(MerchantsImage sender, ImageView iv) {
        String url = sender.getImageUrl("pimgthumb");
        ImageLoader.getInstance().displayImage(url, iv, options);
    }

    public static void displayLocalImage(String localPath, ImageView iv, int placeholderId) {
        int defaultImg = placeholderId;
        if (defaultImg == 0)
            defaultImg = ResourceIndex.getResourceId("R.drawable.profile");
        DisplayImageOptions op = new DisplayImageOptions.Builder().showStubImage(defaultImg).showImageForEmptyUri(defaultImg).showImageOnFail(defaultImg).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new Displayer(0)).build();
        ImageLoader.getInstance().displayImage("file://" + localPath, iv, op);
    }

    /**
     * Tries getId, then followerUserId, then userId, skipping any value that is null, empty or the
     * text "null".
     */
    public static void displayUserInfoImg(UserInfo sender, ImageView iv) {
        String userId = sender.getId();
        if (userId == null || userId.equals("null") || userId.equals("")) {
            userId = sender.followerUserId;
        }
        if (userId == null || userId.equals("null") || userId.equals("")) {
            userId = sender.userId;
        }
        // A positive numeric id selects makeImageUrl; an id that fails to parse stays 0 and
        // selects makeMerchantsImageUrl.
        int uid = 0;
        try {
            uid = Integer.parseInt(userId);
        } catch (Exception e) {
        }
        PostImageState pis = MousekeTools.getImagePis(userId, "0", AppHelper.screenSizeKey, "avatar");
        String url = "";
        if (uid > 0) {
            url = MousekeTools.makeImageUrl(null, sender.getAvatar(), pis);
        } else {
            url = MousekeTools.makeMerchantsImageUrl(sender.getAvatar(), pis);
        }
        ImageLoader.getInstance().displayImage(url, iv, options_userinfo);
    }

    public static String getImageCacheUrl(String imgUrl) {
        // Calling get here also decodes the bitmap and records its key; on a hit the WebImageCache
        // file path is returned, otherwise the loader's disk path or the saved logo.
        String imgurl = SpotliveBitmap.webImageCache.get(imgUrl) == null ? getImageFromCacheUrl(imgUrl)
                : SpotliveBitmap.webImageCache.getFilePath(imgUrl);
        return imgurl;
    }

    public static Bitmap getImageFromAllCache(String imageUrl) {

        // Order: WebImageCache memory, then its disk, then the loader's memory cache, then the
        // loader's disk file decoded at full size.
        Bitmap bitmap = SpotliveBitmap.webImageCache.get(imageUrl);
        if (bitmap == null) {
            return getImageFromCache(imageUrl);
        }
        return bitmap;
    }

    public static Bitmap getImageFromCache(String imgUrl) {
        // Looks up the loader's caches with the raw URL as the key; null means neither cache could
        // supply a bitmap.
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(imgUrl);
        if (bitmap == null) {
            File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
            if (file != null) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        return bitmap;
    }

    public static String getImageFromCacheUrl(String imgUrl) {
        File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
        if (file == null) {
            // A disk miss falls back to whatever path saveLogo2LocalJpg returns, so callers get
            // the app logo in place of the image.
            return DalratorShare.saveLogo2LocalJpg(CrashApplication.getInstance().getApplicationContext());
        }

        return file.getPath();
    }

    public static void loadImage(String uri, ImageLoadingListener listener) {
        // Loads without a target view using the shared options; the listener receives the bitmap
        // or the failure.
        ImageLoader.getInstance().loadImage(uri, options, listener);
    }

}
