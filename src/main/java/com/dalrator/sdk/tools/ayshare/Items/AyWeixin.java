/*
 * Shares content to WeChat, either to a friend chat or to the timeline; the constructor picks the
 * destination once and stores it in share_where. shareTo first checks that the WeChat package is
 * installed. It then sends an SDK webpage message, unless CurrentApp.cAisZizhuan() is true, in
 * which case it launches WeChat's share activities by explicit intent. Either way it then calls
 * the inherited sendShareCallBackRequest. showSendUi builds the same kind of SDK webpage message
 * from a stored Item instead of a ShareBody. Both SDK paths share the shareBm field, which keeps
 * its bitmap between calls.
 */
package com.dalrator.sdk.tools.ayshare.Items;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.ayshare.interfaces.AyShareItemFunctionInterface;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class AyWeixin extends DalratorShare implements
        AyShareItemFunctionInterface {

    /**
     * Destination selector. Every switch in this class handles only share_pengyouquan and
     * share_haoyou, so any other value leaves titles, icons and scene unset.
     */
    private int share_where = share_haoyou;

    private String name;
    private Bitmap bm;
    private IWXAPI api;

    public static final int share_pengyouquan = 0;// 微信朋友圈
    public static final int share_haoyou = 1;// 微信好友

    /**
     * For a shareWhere other than the two constants, name and bm stay null and getPlatform returns
     * null. The IWXAPI is created once here and reused by every later sendReq.
     */
    public AyWeixin(Context context, int shareWhere) {
        this.share_where = shareWhere;
        this.context = context;
        switch (share_where) {
        case share_pengyouquan:
            name = "微信朋友圈";
            bm = AppHelper.loadRawBitmap(context, ResourceIndex
                    .getResourceId("R.drawable.logo_wechatmoments"));
            break;
        case share_haoyou:
            name = "微信好友";
            bm = AppHelper.loadRawBitmap(context, ResourceIndex
                    .getResourceId("R.drawable.logo_wechat"));
            break;
        }

        api = WXAPIFactory.createWXAPI(context, "");
    }

    @Override
    public String getAyTitle() {
        return name;
    }

    @Override
    public Bitmap getBitmap() {
        return bm;
    }

    /**
     * Maps the destination to a platform code; the timeline native path passes the same code to
     * start2Share. Returns null for an unknown destination.
     */
    @Override
    public String getPlatform() {
        String platform = null;
        switch (share_where) {
        case share_pengyouquan:
            platform = "weixintm";
            break;
        case share_haoyou:
            platform = "weixinchat";
            break;
        }
        return platform;
    }

    /**
     * Thumbnail for SDK messages. A shareWebPage call with a null imageUrl, or a showSendUi call
     * without an item, keeps whatever bitmap an earlier call left here. The app icon is loaded
     * only while the field is still null.
     */
    Bitmap shareBm = null;

    @Override
    public void shareTo(Context context2, ShareBody shareBody) {
        // 检测是否安装了微信
        if (!isWeixinAvilible(context2)) {
            MousekeTools.showToast("请安装微信客户端", context2);
        } else {

            // Non-Zizhuan apps share a webpage card through the SDK; Zizhuan opens WeChat's own
            // share screens. The callback request below runs right after the share is launched,
            // not after WeChat reports a result.
            boolean shareByWeb = !CurrentApp.cAisZizhuan();
            if (shareByWeb) {
                this.shareWebPage(context2, shareBody, share_where);
            } else {
                shareByNativeWX(context2, shareBody, share_where);
            }
            sendShareCallBackRequest(shareBody, context2);

        }
    }

    private void shareWebPage(Context context, ShareBody shareBody,
            int shareWhere) {
        WXWebpageObject webpage = new WXWebpageObject();
        // A null or empty shareUrl falls back to the fixed default link, because
        // getDefaultShareUrl is given null and so skips its own shareBody check.
        if (shareBody.shareUrl != null && !shareBody.shareUrl.equals("")) {
            webpage.webpageUrl = shareBody.shareUrl;
        } else {
            webpage.webpageUrl = getDefaultShareUrl(null);
        }

        String tit = "";
        String con = "";
        if (shareBody.badgeTitle != null && !shareBody.badgeTitle.equals("")) {
            tit = shareBody.badgeTitle;
        } else {
            tit = MousekeTools.getTextFromResId(context,
                    ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
        }
        if (shareBody.badgeDescription != null) {
            con = shareBody.badgeDescription;
        }
        if (shareBody.imageUrl != null) {
            shareBm = LoadImage.getImageFromAllCache(shareBody.imageUrl);
        }

        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (shareBm == null) {
            shareBm = AppHelper.loadRawBitmap(context,
                    DalratorShare.getAppIconRes());
        }
        if (shareBm != null) {
            // bmpToByteArray is told not to recycle, since shareBm stays in the field for later
            // calls.
            msg.thumbData = bmpToByteArray(shareBm, false);
        }

        if (TextUtils.isEmpty(tit)) {
            tit = MousekeTools.getTextFromResId(context,
                    ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
        }
        // A missing or empty badge description falls back to the static description, which starts
        // out empty.
        if (TextUtils.isEmpty(con)) {
            con = description;
        }
        // Cuts the text to descMaxLength characters, 50 by default; a 70-character description
        // keeps its first 50. Only this SDK path truncates; shareByNativeWX does not.
        if (con.length() > descMaxLength) {
            con = con.substring(0, descMaxLength);
        }

        // Timeline cards show only a title, so the description is folded into the title after a
        // newline. Friend chats carry the title and description separately.
        switch (shareWhere) {
        case share_pengyouquan: {
            // Unless AppHelper.includeDescription is set, the timeline title is the title text
            // alone.
            if (!AppHelper.includeDescription) {
                con = "";
            }
            int titLength = tit.length();
            int conLength = con.length();
            StringBuilder titBuilder = new StringBuilder();
            // If tit is empty, the title stays empty even when con has text.
            if (titLength > 0) {
                titBuilder.append(tit);
                if (conLength > 0) {
                    titBuilder.append("\n");
                    titBuilder.append(con);
                }
            }
            msg.title = titBuilder.toString();
        }
            break;
        case share_haoyou: {
            msg.title = tit;
            msg.description = con;
        }
            break;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();

        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // The scene decides where WeChat posts the message; an unknown destination leaves scene
        // unassigned.
        switch (shareWhere) {
        case share_pengyouquan: {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
            break;
        case share_haoyou: {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
            break;
        }
        api.sendReq(req);
    }

    /**
     * Bypasses the SDK by building an explicit intent to WeChat's share activities. The context
     * must be an Activity, because it is cast to one to start the intent with
     * DazibaoModule.WX_QUEST as the request code.
     */
    private void shareByNativeWX(Context context, ShareBody body, int shareWhere) {
        String tit = "";
        String desc = "";
        String url = "";
        switch (shareWhere) {
        case share_pengyouquan:
            // Only timeline shares notify the server through start2Share, and only when body.scode
            // is non-empty. This call happens before the intent is built.
            start2Share(context, body.scode, "weixintm");
            // URL priority for the timeline is shareUrl_weixin, then shareUrl, then the default
            // link; friend shares skip shareUrl_weixin.
            if (TextUtils.isEmpty(body.shareUrl_weixin)) {
                if (TextUtils.isEmpty(body.shareUrl)) {
                    url = getDefaultShareUrl(null);
                } else {
                    url = body.shareUrl;
                }
            } else {
                url = body.shareUrl_weixin;
            }
            break;
        case share_haoyou:
            if (TextUtils.isEmpty(body.shareUrl)) {
                url = getDefaultShareUrl(null);
            } else {
                url = body.shareUrl;
            }
            break;
        }

        if (body.badgeTitle != null && !body.badgeTitle.equals("")) {
            tit = body.badgeTitle;
        } else {
            tit = MousekeTools.getTextFromResId(context,
                    ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
        }
        if (body.badgeDescription != null) {
            desc = body.badgeDescription;
        }
        if (TextUtils.isEmpty(tit)) {
            tit = MousekeTools.getTextFromResId(context,
                    ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
        }
        if (TextUtils.isEmpty(desc)) {
            desc = description;
        }

        Intent intent = new Intent();
        switch (shareWhere) {
        case share_pengyouquan: {
            Uri uri = null;
            // The image is the file LoadImage reports for imageUrl's cache entry. With no
            // imageUrl, it is the app icon that saveLogo2Local has just written.
            if (body.imageUrl != null) {
                uri = Uri.fromFile(new File(LoadImage
                        .getImageCacheUrl(body.imageUrl)));
            } else {
                uri = Uri.fromFile(new File(saveLogo2Local(context)));
            }
            ArrayList<Uri> imageUris = new ArrayList<Uri>();
            imageUris.add(uri);

            // The timeline activity is sent a one-element image list. The caption goes in the
            // Kdescription extra as the title, three spaces, then the URL.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            intent.setType("image/*");
            intent.setClassName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.putExtra("Kdescription", tit + "   " + url);

        }
            break;
        case share_haoyou: {
            intent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"));
            // Friend shares send plain text only (title, three spaces, URL) with no image.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, tit + "   " + url);

        }
            break;
        }
        ((Activity) context).startActivityForResult(intent,
                DazibaoModule.WX_QUEST);
    }

    /**
     * Appends the current time in milliseconds to the type, so every request here gets "webpage"
     * followed by the millisecond count. A null type yields the bare count, and two calls in the
     * same millisecond get the same tag.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

    /**
     * Encodes the bitmap as JPEG for the SDK thumbnail and returns the bytes. The bitmap's byte
     * size (rowBytes × height) must be nonzero for the division below.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp,
            final boolean needRecycle) {
        int i;
        byte[] result = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        i = 0;
        int quality = 100;
        {
            // JPEG quality scaled by how far the bitmap exceeds 32768 bytes, kept within 10..100
            i = (int) (32768 / (bmp.getRowBytes() * bmp.getHeight()) * 100.0);
            // 32768 is divided by the byte size in integer arithmetic before scaling, so quality
            // can only end up as 10 or 100. A 100×100 ARGB_8888 bitmap is 400 × 100 = 40000 bytes,
            // 32768 / 40000 = 0, and the floor lifts it to 10.
            if (i < 10) {
                i = 10;
            }

            // Any bitmap of 32768 bytes or less gives a quotient of at least 1. For example, 16384
            // bytes gives 2 × 100 = 200, capped here to 100.
            if (i > 100) {
                i = 100;
            }
            quality = i;
        }

        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
        // Recycles only after compress has read the pixels. Callers in this class pass false
        // because shareBm is reused.
        if (needRecycle) {
            bmp.recycle();
        }

        result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the try only satisfies the checked
            // exception.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Builds the same SDK webpage message as shareWebPage, but from an Item looked up by itemId
     * and typeId. Unlike shareTo, it sends no start2Share or callback request.
     */
    @Override
    public void showSendUi(Context context, Long itemId, Long typeId) {
        if (!isWeixinAvilible(context)) {
            MousekeTools.showToast("请安装微信客户端", context);
        } else {
            Item item = MousekeTools.getItemFromItemId(itemId, typeId);
            // When itemId, typeId and AppHelper.invalidId are all equal, the lookup result is
            // dropped and the default link and texts are used. The subtractions unbox the Long
            // arguments.
            if (itemId - typeId == 0 && itemId - AppHelper.invalidId == 0) {
                item = null;
            }
            WXWebpageObject webpage = new WXWebpageObject();

            if (item != null) {
                String desc_url = item.getDesc_url();
                if (desc_url != null && !"".equals(desc_url)) {
                    // The item's desc_url is appended to AppHelper.baseUrl after the string
                    // replace rewrites the base URL's scheme and host prefix.
                    webpage.webpageUrl = AppHelper.baseUrl.replace(
                            "https://mob", "http://my")
                            + desc_url;
                } else {
                    webpage.webpageUrl = getDefaultShareUrl(null);
                }

                // The thumbnail comes from the web image cache by item id; if that gives null, the
                // app icon is loaded below.
                shareBm = SpotliveBitmap.webImageCache
                        .getBitmapWithItemId(itemId);

            } else {
                webpage.webpageUrl = getDefaultShareUrl(null);
            }

            WXMediaMessage msg = new WXMediaMessage(webpage);
            if (shareBm == null) {

                shareBm = AppHelper.loadRawBitmap(context,
                        DalratorShare.getAppIconRes());
            }
            if (shareBm != null) {
                msg.thumbData = bmpToByteArray(shareBm, false);
            }

            switch (share_where) {
            case share_pengyouquan: {

                // Timeline title is the title and subtitle joined by a newline when both have
                // non-blank text, otherwise whichever one is non-blank, otherwise an empty string.
                // Without an item, the static description is used.
                StringBuffer buffer = new StringBuffer();
                if (item != null) {
                    String title = item.getTitle() == null ? "" : item.getTitle();
                    String subtitle = item.getSubtitle() == null ? "" : item.getSubtitle();
                    if (title.trim().length() != 0) {
                        buffer.append(title);
                        if (subtitle.trim().length() != 0) {
                            buffer.append("\n" + subtitle);
                        }
                    } else {
                        if (subtitle.trim().length() != 0) {
                            buffer.append(subtitle);
                        }
                    }
                    msg.title = buffer.toString();
                } else {
                    msg.title = description;
                }
            }
                break;
            case share_haoyou: {
                // For friend shares, an empty item title falls back to the app name and an empty
                // subtitle falls back to the static description.
                if (item != null) {
                    String title = item.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        msg.title = title;
                    } else {
                        msg.title = MousekeTools.getTextFromResId(context,
                                ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
                    }
                    String description2 = item.getSubtitle();
                    if (!TextUtils.isEmpty(description2)) {
                        msg.description = description2;
                    } else {
                        msg.description = description;
                    }
                } else {
                    msg.title = MousekeTools.getTextFromResId(context,
                            ResourceIndex.getResourceId("R.string.duolacaiquan_app_name"));
                    msg.description = description;
                }
            }
                break;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();

            req.transaction = buildTransaction("webpage");
            req.message = msg;
            switch (share_where) {
            case share_pengyouquan: {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
                break;
            case share_haoyou: {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
                break;
            }
            api.sendReq(req);
        }
    }

}
