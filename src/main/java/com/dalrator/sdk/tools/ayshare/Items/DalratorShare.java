/*
 * Shared helpers for the share items: they pick the per-app icon and default link, turn a share
 * image into a bitmap or file path, and check whether the QQ or WeChat package is installed. They
 * also write the app icon to fixed files on external storage and send two server requests tied to
 * sharing. Subclasses such as AyWeixin fall back to the static description, getDefaultShareUrl,
 * getAppIconRes and saveLogo2Local when a ShareBody lacks text, links or images.
 * sendShareCallBackRequest also adjusts the locally stored plan balance once the server accepts a
 * share.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.interfaces.AfterShareInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_chongzhi;
import com.dalrator.sdk.ui.module.zizhuan.ZZT;
import com.dalrator.sdk.ui.module.zizhuan.entity.MyPlan;
import com.dalrator.sdk.ui.module.zizhuan.entity.Taocan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DalratorShare {
    /**
     * Process-wide fallback text used when a share has no description or item subtitle. It starts
     * empty, so nothing shows there until some code assigns it.
     */
    public static String description = "";
    protected AfterShareInterface afterShareInterface;

    /**
     * Character limit that AyWeixin's SDK path applies to the webpage description.
     */
    protected int descMaxLength = 50;

    protected Context context;

    protected ShareBody shareBody;

    public void setAfterShareInterface(AfterShareInterface afterShareInterface) {
        this.afterShareInterface = afterShareInterface;
    }

    /**
     * Starts from the generic logo and replaces it with the first matching app-specific logo. The
     * flags are checked in the order Zizhuan, Kayidai, Ruide, so at most one override applies.
     */
    public static int getAppIconRes() {
        int icon_share = ResourceIndex.getResourceId("R.drawable.app_logo");
        if (CurrentApp.cAisZizhuan()) {
            icon_share = ResourceIndex.getResourceId("R.drawable.zz_share_logo");
        } else if (CurrentApp.cAisKayidai()) {
            icon_share = ResourceIndex.getResourceId("R.drawable.kyd_share_logo");
        } else if (CurrentApp.cAisRuide()) {
            icon_share = ResourceIndex.getResourceId("R.drawable.ruide_share_logo");
        }
        return icon_share;
    }

    /**
     * Returns the body's own shareUrl when it is non-empty, otherwise a fixed link. Callers that
     * pass null always get the fixed link.
     */
    public static String getDefaultShareUrl(ShareBody shareBody) {
        if (shareBody != null && !TextUtils.isEmpty(shareBody.shareUrl)) {
            return shareBody.shareUrl;
        }
        return "http://my.sharehub.example/zapp/58f49a91d57a7";
    }

    public static int getAppWeiboIconRes() {
        int icon_share = ResourceIndex.getResourceId("R.drawable.app_logo");
        if (CurrentApp.cAisZizhuan()) {
            icon_share = ResourceIndex.getResourceId("R.drawable.zz_share2weibo_icon");
        } else if (!"R.drawable.app_logo".equals("")) {
            icon_share = ResourceIndex.getResourceId("R.drawable.app_logo");
        }
        return icon_share;
    }

    /**
     * body must be non-null. A non-empty imageUrl is looked up in the image caches. Otherwise
     * saveLogo2LocalJpg writes the icon as a JPEG and the bitmap is decoded back from that file.
     */
    public static Bitmap getShareImgBitmap(ShareBody body, Context context) {
        Bitmap bitmap = null;
        if (body.imageUrl != null && !body.imageUrl.equals("")) {
            bitmap = LoadImage.getImageFromAllCache(body.imageUrl);
        } else {
            bitmap = BitmapFactory.decodeFile(saveLogo2LocalJpg(context));
        }
        return bitmap;
    }

    /**
     * Looks for a file behind imageUrl, first in SpotliveBitmap's web cache and then in
     * LoadImage's cache. It falls back to the icon file from saveLogo2Local when neither cache
     * holds a bitmap or there is no imageUrl.
     */
    public static String getShareImgPath(ShareBody body, Context context) {
        String imgPath = "";
        if (body.imageUrl != null && !body.imageUrl.equals("")) {
            Bitmap bitmap = SpotliveBitmap.webImageCache.get(body.imageUrl);
            if (bitmap != null) {
                imgPath = SpotliveBitmap.webImageCache.getFilePath(body.imageUrl);
            } else {
                bitmap = LoadImage.getImageFromCache(body.imageUrl);
                if (bitmap != null) {
                    imgPath = LoadImage.getImageFromCacheUrl(body.imageUrl);
                } else {
                    imgPath = saveLogo2Local(context);
                }
            }
        } else {
            imgPath = saveLogo2Local(context);
        }
        return imgPath;
    }

    /**
     * Builds the referral link for sourceId. Non-Zizhuan apps get an extra z query parameter taken
     * from SpotLiveEngine; Zizhuan apps do not.
     */
    public static String initShareUrl(String sourceId) {
        String url = "";
        boolean shareByWeb = !CurrentApp.cAisZizhuan();
        if (shareByWeb) {
            url = "http://my.sharehub.example/zapp/" + sourceId + "/add-tudi?z="
                    + SpotLiveEngine.SecretKey;
        } else {
            url = "http://my.sharehub.example/zapp/" + sourceId + "/add-tudi";
        }
        return url;
    }

    /**
     * Scans the installed packages for QQ's package name. A null package list counts as installed,
     * so sharing is still attempted.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same scan for WeChat's package name. AyWeixin shows its install prompt only when this
     * returns false.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Decodes the current app's share icon and writes it as a PNG to a fixed share2qq file in an
     * Images directory on external storage, replacing any earlier copy. Android ignores the
     * quality argument 5 for PNG. The path is returned even when opening or writing the file
     * fails.
     */
    public static String saveLogo2Local(Context context) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                getAppIconRes());
        File appDir = new File("/sdcard/Images/");
        appDir.mkdirs();
        String fileName = "share2qq";
        String imgPath = "/sdcard/Images/";
        imgPath = imgPath + fileName + ".png";

        FileOutputStream fout;
        try {
            fout = new FileOutputStream(imgPath);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 5, fout);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Flush and close each have their own try, so a failed flush still leads to the
                // close.
                try {
                    fout.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return imgPath;

    }

    /**
     * Same steps as saveLogo2Local, but with the weibo icon, written as a JPEG at quality 30 to
     * share2weibo.jpg.
     */
    public static String saveLogo2LocalJpg(Context context) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                getAppWeiboIconRes());
        File appDir = new File("/sdcard/Images/");
        appDir.mkdirs();
        String fileName = "share2weibo";
        String imgPath = "/sdcard/Images/";
        imgPath = imgPath + fileName + ".jpg";

        FileOutputStream fout;
        try {
            fout = new FileOutputStream(imgPath);
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 30, fout);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fout.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return imgPath;

    }

    /**
     * Reports a share to forumPublishStoryUrl followed by "/" and the sid, only when both body and
     * body.sid are non-null, with the progress dialog hidden. The sid is saved through ZZT and the
     * recharge flag is cleared before the request is sent.
     */
    public static void sendShareCallBackRequest(ShareBody body, final Context context) {
        if (body != null) {
            Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
            String url = AppHelper.forumPublishStoryUrl;
            entity.hideDialog(true);
            if (body.sid != null) {
                M_Zizhuan_chongzhi.userChongzhiJustNow = false;
                ZZT.saveSid(body.sid);
                entity.setRequestUrl(url + "/" + body.sid, null);
                entity.setResponseListener(new BaseTask.ResponseListener() {
                    @Override
                    public void onSuccess(String respone) {
                        if (!AyResponseTool.hasError(respone)) {
                            M_Zizhuan_chongzhi.userChongzhiJustNow = false;
                            Taocan taocanFromLocal = ZZT
                                    .getTaocanFromLocal(context);
                            if (taocanFromLocal != null) {
                                MyPlan myPlan = taocanFromLocal.getMyPlan();
                                // Only users without a usable plan pay per share. The cached RMB
                                // credit drops by one (5 becomes 4) and is saved, then
                                // getMyTaocanAndSaveLocal is called to refresh the plan.
                                if (myPlan == null || !myPlan.canUse()) {
                                    if (taocanFromLocal.balance != null
                                            && taocanFromLocal.balance.RMB != null) {
                                        taocanFromLocal.balance.RMB.credit -= 1;
                                        ZZT.saveTaoCanClass2Local(context,
                                                taocanFromLocal);
                                        ZZT.getMyTaocanAndSaveLocal(context,
                                                true);
                                    }
                                }
                            }

                        }
                    }

                    // A failed request leaves the local credit untouched.
                    @Override
                    public void onFailed(String message) {
                    }
                });
                entity.execute();
            }
        }
    }

    /**
     * Tells the server a share is starting by posting scode and the platform code as JSON, with
     * the dialog hidden. Nothing is sent when scode is empty.
     */
    public static void start2Share(final Context context, String scode, String platform) {
        if (!TextUtils.isEmpty(scode)) {
            Task_Body_JsonEntity body_JsonEntity = new Task_Body_JsonEntity(context);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("scode", scode);
                jsonObject.put("platform", platform);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body_JsonEntity
                    .setRequestUrl(
                            "http://my.sharehub.example/ad/service/start-to-share",
                            jsonObject);
            body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
                @Override
                public void onSuccess(String json) {
                    if (AyResponseTool.hasError(json)) {
                        if(AyResponseTool.getErrorCode(json)==43556){
                            if(!TextUtils.isEmpty("")){
                                MousekeTools.showToast("",context);
                            }
                        }
                    }
                }

                @Override
                public void onFailed(String json) {
                }
            });
            body_JsonEntity.hideDialog(true);
            body_JsonEntity.execute();
        }
    }

    /**
     * Combines the ayshare_context string resource with the two store short links, each on its own
     * line, and ends with a newline.
     */
    public String creatShareContext(Context context) {
        Resources resources = context.getResources();
        int resId = ResourceIndex.getResourceId("R.string.ayshare_context");
        String shareContext = resources.getString(resId);
        shareContext += "\n" + google_play_url + "\n" + baidu_market_url + "\n";
        return shareContext;
    }

    public static final String google_play_url = "goo.gl/aI26TG";
    public static final String baidu_market_url = "goo.gl/TfEMDn";
}
