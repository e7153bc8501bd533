/*
 * Holds one row of the item table as a bean with getters and setters, plus helpers that act on it.
 * Many behaviours are driven by option7, which holds either a fixed marker text or a JSON object;
 * each method parses it again on demand and reads only its own keys. The static helpers cache an
 * item's HTML description as a file under external storage, named by parent and item id, and later
 * read it back and splice in a shared layout header. displayNextModule turns a tap into
 * navigation: it checks that taps are allowed, tries the option7 actions, then dispatches on type
 * and spotLayout to MousekeTools.displayNextUi. The image helpers build a URL from itemSid or
 * itemId plus time.
 */
package com.dalrator.sdk.ormdb.entities.CoreData;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.beans.PostImageState;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.tools.FileTools;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;
import com.dalrator.sdk.tools.qrcode.Zxing.QrCodeScannerActivity;
import com.dalrator.sdk.ui.module.task.UpdateHtmlStyleTask;
import com.dalrator.sdk.ui.view.AyDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应数据获取到的Item表
 */
public class Item {
    private Long id;
    private String title;
    private String subtitle;
    private String type;
    private Long itemId;

    private Long myorder;
    private String content;
    private String rating;
    private String image;
    private String time; //图片的更改时间
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    private String option6;
    private String option5;
    /**
     * Read by allowDisplayNextUi, displayNextModule, the forum getters, the colour getters and
     * showCatOnTitleRight, so any change to its format affects all of them.
     */
    private String option7;
    private String option8;
    private String description;
    private String latitude;
    private String longitude;
    private String childChangedDate;
    private String category;
    private String appName;
    private String socialUser;
    private String option9;

    private String options;
    private String tapImg;

    private Long    syncing;
    private Long    parentId;
    /**
     * Unboxed to a long in displayNextModule, so it must be non-null before that method is called.
     */
    private Long   spotLayout;
    private String screen_dpi;
    /**
     * When non-empty, it is preferred over itemId for image lookups, and it switches showImg to
     * the LoadImage path.
     */
    private String itemSid;
    private String option0;
    private String useAsMacro;
    private String touchSetItemType;
    private String screentitle;
    private Long next_access_level;
    private Long    hoodTag;
    private String hood_type;
    private String desc_url;
    private String desc_html;
    private String desc_info;
    private Long    browse;
    private String hideTitle;

	public Item() {
	}

	/**
	 * Arguments are positional and many share the type String or Long, so a swapped pair still
	 * compiles and silently lands in the wrong field; the order also differs from the field
	 * declarations.
	 */
	public Item(Long id, String content, String latitude, String longitude, Long parentId, String subtitle, String title,
            String time, String category, Long itemId, String screentitle, String type, String description,
            Long myorder, String options, String option0, String option1, String option2, String option3, String option4,
            String option5, String option6, String option7, String option8, String option9, String childChangedDate,
            String rating, String image, Long next_access_level, String socialUser, String appName, String useAsMacro,
            String touchSetItemType, Long spotLayout, Long hoodTag, Long syncing, String screen_dpi, String hood_type,
            String desc_url, String desc_html, String desc_info, Long browse, String hideTitle, String tapImg,
            String itemSid) {
        super();
        this.hoodTag = hoodTag;
        this.syncing = syncing;
        this.content = content;
        this.latitude = latitude;
        this.longitude = longitude;
        this.parentId = parentId;
        this.subtitle = subtitle;
        this.title = title;
        this.time = time;
        this.id = id;
        this.category = category;
        this.itemId = itemId;
        this.screentitle = screentitle;
        this.type = type;
        this.description = description;
        this.myorder = myorder;
        this.options = options;
        this.option0 = option0;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.option5 = option5;
        this.option6 = option6;
        this.option7 = option7;
        this.option8 = option8;
        this.option9 = option9;
        this.childChangedDate = childChangedDate;
        this.rating = rating;
        this.image = image;
        this.next_access_level = next_access_level;
        this.socialUser = socialUser;
        this.appName = appName;
        this.useAsMacro = useAsMacro;
        this.touchSetItemType = touchSetItemType;
        this.spotLayout = spotLayout;
        this.screen_dpi = screen_dpi;
        this.hood_type = hood_type;
        this.desc_url = desc_url;
        this.desc_html = desc_html;
        this.desc_info = desc_info;
        this.browse = browse;
        this.hideTitle = hideTitle;
        this.tapImg = tapImg;
        this.itemSid = itemSid;
    }

    /**
     * Taps are refused in three cases: option7 equals the fixed marker text, or option7 is JSON
     * whose respondTouch is exactly "NO" or "no". The match is case-sensitive, so "No" still
     * allows the tap. A parse error is logged and the tap is allowed.
     */
    private boolean allowDisplayNextUi() {
        boolean allowDisplayNextUi = true;
        String option7 = getOption7();
        if ("不能点击".equals(option7)) {
            allowDisplayNextUi = false;
            return allowDisplayNextUi;
        }
        if (MousekeTools.isJsonString(option7)) {
            try {
                JSONObject option7Json = new JSONObject(option7);
                if (option7Json.has("respondTouch")) {
                    String respondTouch = option7Json.getString("respondTouch");
                    if (respondTouch != null) {
                        if (respondTouch.equals("NO")) {
                            allowDisplayNextUi = false;
                            return allowDisplayNextUi;
                        } else if (respondTouch.equals("no")) {
                            allowDisplayNextUi = false;
                            return allowDisplayNextUi;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return allowDisplayNextUi;
    }

	/**
	 * Evaluated once when the class loads, so a later change to AppHelper.appId does not move the
	 * folder.
	 */
	static final String MainPath = Environment.getExternalStorageDirectory().getPath() + "/dalrator";
	static final String FOLDER = "/desc_" + AppHelper.appId + "/";
	static final String SUFFIX = ".html";
	private static final String defaultDescFileName = "default_layout.html";
	public static final long hasBrowse = 1L;
	public static final long notBrowse = 0L;
	public static final String Title_Hide = "1";
	public static final String Title_Show = "0";

	/**
	 * Removes the whole description folder, and with it every cached item description of this app,
	 * not just one item's file.
	 */
	public static void deleteDesc() {
		String folderPath = MainPath + FOLDER;
		File mainFile = new File(folderPath);
		MousekeTools.deleteFile(mainFile);
	}

	/**
	 * 得到的是str的<html></html>代码
	 */
	private static String getDefaultHeader(Context context) {
		// Prefers the downloaded style file; if it is absent, it falls back to the bundled
		// default_layout.html asset. readFile returns null when the read fails, so callers may
		// receive null here.
		String desc_layout_path = UpdateHtmlStyleTask.getHtmlStyleFilePath();
		File layoutFile = new File(desc_layout_path);
		String layout_html;
		if (layoutFile == null || !layoutFile.exists()) {
			layout_html = FileTools.readFileFromAssets(context, defaultDescFileName);
		} else {
			layout_html = readFile(desc_layout_path);
		}
		return layout_html;
	}

	/**
	 * For example, parentId 12 and itemId 345 give MainPath + FOLDER + "12_345_html.html". A null
	 * id becomes the text "null" in the name.
	 */
	private static String getSaveItemPath(Item item) {
		String folderPath = MainPath + FOLDER;
		String fileName = item.getParentId() + "_" + item.getItemId() + "_html";
		return folderPath + fileName + SUFFIX;
	}

	public static String getShowDescFromItem(Context context, String item_deseString) {
		String defaultHeader = getDefaultHeader(context);
		// Turning every anchor into a span keeps the link text but makes it inert; only the
		// lowercase "<a " form is matched.
		String desc = item_deseString.replaceAll("<a ", "<span ").replaceAll("</a>", "</span>");

		try {
			// Takes the text between the last start marker and the last end marker, then replaces
			// every copy of that text with the shared header. If the substring call throws (for
			// example when a marker is absent), the exception is caught and the anchor-converted
			// text is returned without the header.
			int start = desc.lastIndexOf("<!-- start of template -->");
			String contentBody = desc.substring(start + "<!-- start of template -->".length(), desc.lastIndexOf("<!-- end of template -->"));

			desc = desc.replace(contentBody, defaultHeader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return desc;
	}

	public static String getShowDescFromItem(Item item, Context context, int contentWith) {
		if (item == null) {
			return "";
		}
		// Returns "" rather than null when there is no cached file, so callers can render it
		// without checking.
		String item_deseString = readItemDescFromSdCard(item);
		if (item_deseString == null) {
			return "";
		}
		String defaultHeader = getDefaultHeader(context);
		String desc = item_deseString.replaceAll("<a ", "<span ").replaceAll("</a>", "</span>");
		// For contentWith 320 this gives style="max-width:320px;", which replaces the aywebWidth
		// placeholder so images fit the content width.
		String imgStyle = "style=\"max-width:" + contentWith + "px;\"";
		desc = desc.replace("aywebWidth", imgStyle);
		// The fixed HTML comment marker in the cached description is where the shared layout
		// header is inserted.
		desc = desc.replace("<!--x64IkOWuyxq7GbS0EiIrc8DLpItYGpC1-->", defaultHeader);
		return desc;
	}

	/**
	 * Returns null when the path is null, the file is missing, or reading throws. Otherwise it
	 * decodes the bytes as UTF-8.
	 */
	private static String readFile(String path) {
		String res = null;
		try {
			if (path != null) {
				File layoutFile = new File(path);
				if (layoutFile != null && layoutFile.exists()) {
					FileInputStream fin = new FileInputStream(path);
					int length = fin.available();
					byte[] buffer = new byte[length];
					fin.read(buffer);
					res = EncodingUtils.getString(buffer, "UTF-8");
					fin.close();
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public static String readItemDescFromSdCard(Item item) {
		String path = getSaveItemPath(item);
		return readFile(path);
	}

	/**
	 * mkdir creates only the last folder level, so MainPath must already exist. If the folder
	 * cannot be created and is not already a directory, the method returns without writing. Any
	 * old file is deleted first, so the new description fully replaces it.
	 */
	public static void writeItemDesc2SdCard(Item item, String desc) {
		String folderPath = MainPath + FOLDER;
        File f = new File(folderPath);
        if (f != null && !f.exists()) {
            // folder不存在 所以创建出来
            if (!f.mkdir() && !f.isDirectory()) {
                return;
            }
        }

        String fileName = getSaveItemPath(item);
        File itemDescFile = new File(fileName);
        if (itemDescFile != null) {
            if (itemDescFile.exists()) {
                itemDescFile.delete();
            }
            OutputStreamWriter orw;
            try {
                orw = new OutputStreamWriter(new FileOutputStream(itemDescFile), "UTF-8");
                try {
                    orw.write(desc);
                    orw.flush();
                    orw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * Checks run in a fixed order, and the first one that fires ends the tap: tap refusal, then
	 * the option7 actions actionSwitch, ActionCalling and actionSwitchApp.secretKey, then the
	 * member-level gate, then dispatch on type and spotLayout. A JSON error in the option7 step is
	 * logged, and dispatch continues.
	 */
	public void displayNextModule(Context c) {
		if (!allowDisplayNextUi()) {
			return;
		}
		String option7 = getOption7();
		if (MousekeTools.isJsonString(option7)) {
			try {
				JSONObject option7Json = new JSONObject(option7);
				if (option7Json.has("actionSwitch")) {
					String actionSwitch = option7Json.getString("actionSwitch");
					if (actionSwitch != null && !"".equals(actionSwitch)) {
						MousekeTools.switch2AnotherApp(c, actionSwitch);
						return;
					}
				}
				if (option7Json.has("ActionCalling")) {
					String mobilePhone = option7Json.getString("ActionCalling");
					if (mobilePhone != null && !"".equals(mobilePhone)) {
						AyDialog.showCallPhoneDialog(c, mobilePhone);
						return;
					}
				}
				if (option7Json.has("actionSwitchApp")) {
					JSONObject actionSwitchApp = option7Json.getJSONObject("actionSwitchApp");
					if (actionSwitchApp.has("secretKey")) {
						String secretKey = actionSwitchApp.getString("secretKey");
						if (secretKey != null && !"".equals(secretKey)) {
							MousekeTools.switch2AnotherApp(c, secretKey);
							return;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Applies only in that app and only to the item whose id equals xing_siluId; other users
		// see the message and stop here.
		if (CurrentApp.currentAppIsShigewanlixing() && getItemId() == xing_siluId && !UserInfo.isSeniorMemberOfXing(this)) {
			AyDialog.showSimpleMsgOnlyOk(c, "最高级别会员才能进入");
			return;
		}
		// A type that is missing or not numeric stays 0 and falls through to the default branch.
		int type1 = 0;
		try {
			type1 = Integer.parseInt(getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		long spotlayout = getSpotLayout();
		JSONObject object = null;
		switch (type1) {
		case 1:
			// Only sets object; whether it is used depends on payModuleFromHomePage at the end,
			// since the false branch discards it.
			if (spotlayout - 152L == 0L) {
				// 故意启动二维码
				object = new JSONObject();
				try {
					object.put("qrcode_action_key", 5);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (spotlayout - 187L == 0L) {
				Intent intent = new Intent();
				intent.setClass(c, QrCodeScannerActivity.class);
				intent.putExtra("qrcode_action_key", 7);
				c.startActivity(intent);
				return;
			} else if (spotlayout - 194L == 0L) {
				// 分享地址
				ClipboardManager clip = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
				// Works on the first clip item only; if there is no clip or it has no text, an
				// empty shareUrl is passed on.
				ClipData clipData = clip.getPrimaryClip();

				String shareUrl = "";
				if (clipData != null) {
					// 获取到剪贴板内容
					CharSequence clipText = clipData.getItemAt(0).getText();
					if (clipText != null) {
						shareUrl = clipText.toString().trim();

						// keep only characters that fit in a single byte
						char[] aaaaChars = shareUrl.toCharArray();
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < aaaaChars.length; i++) {
							// Casting to a signed byte and back keeps code points 0..127 and also
							// U+FF80..U+FFFF. For example, 'é' (0xE9) becomes byte -23 and then
							// char 0xFFE9, which differs, so it is dropped.
							byte a = (byte) aaaaChars[i];
							char b = (char) a;
							if (b == aaaaChars[i]) {
								sb.append(aaaaChars[i]);
							}
						}
						String clipboardDatas = sb.toString();
						String split = "http://";
						if (clipboardDatas.contains("http://")) {
							split = "http://";
						} else if (clipboardDatas.contains("https://")) {
							split = "https://";
						}
						String[] splitStrs = clipboardDatas.split(split);
						if (splitStrs.length >= 2) {
							shareUrl = split + splitStrs[1];
							shareUrl = shareUrl.replaceAll("\\(", "");
							shareUrl = shareUrl.replaceAll("\\)", "");
						}
					}
				}
				ShareBody shareBody = new ShareBody();
				shareBody.copyUrl = true;
				shareBody.shareUrl = shareUrl;
				shareBody.oldShareUrl = shareUrl;

				JSONObject shareBodyJson = shareBody.toJsonObject();
				// Opens the share screen with the fixed ui type 10159 instead of type1, carrying
				// the ShareBody JSON.
				MousekeTools.displayNextUi(c, getItemId(), getParentId(), 10159,
						"", null, shareBodyJson);
				return;
			}
			break;
		case 2:
			break;
		case 200:
			if (spotlayout - 213L == 0L) {
				JSONObject homePageJson = new JSONObject();
				try {
					// Forwards the current payModuleFromHomePage value so the next screen knows
					// where payment started.
					homePageJson.put("tag_p_details_payFromHomePage", payModuleFromHomePage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				MousekeTools.displayNextUi(c, getItemId(), getParentId(), type1, this.getOption1(), spotlayout, homePageJson);
				return;
			}
			break;
		default:
			break;
		}
		// With the default true, the extra is object, which is null unless type 1 with layout 152
		// set the QR code key. With false, a fixed false flag is sent instead.
		if (!payModuleFromHomePage) {
			JSONObject kayidaiJson = new JSONObject();
			try {
				kayidaiJson.put("tag_kayidai_payFromHomePage", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MousekeTools.displayNextUi(c, getItemId(), getParentId(), type1, this.getOption1(), spotlayout, kayidaiJson);
		} else {
			MousekeTools.displayNextUi(c, getItemId(), getParentId(), type1, this.getOption1(), spotlayout, object);
		}
	}

	/**
	 * Compared with getItemId() in displayNextModule to pick the item gated by member level.
	 */
	public static final long xing_siluId = 472388L;

	/**
	 * 主页banner的模块跳转
	 * @param c
	 */
	public void displayNextModuleInBanner(Context c) {
		try {
			String json = JSON.toJSONString(this);
			JSONObject jsonObject = new JSONObject(json);
			int uiType = 0;
			try {
				uiType = Integer.parseInt(getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			MousekeTools.displayNextUi(c, getItemId(), getParentId(), uiType, this.getOption1(), getSpotLayout(), jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static final Long toModify = 1L;
	public static final Long completeModify = 0L;

	public String getAppName() {
		return appName;
	}

	public Long getBrowse() {
		return browse;
	}

	public String getCategory() {
		return category;
	}

	public String getChildChangedDate() {
	    // This getter writes as well as reads: a null date is stored as "0", so later reads and
	    // serializations see "0".
	    if (this.childChangedDate == null) {
	        this.childChangedDate = "0";
	    }
		return childChangedDate;
	}

	public String getContent() {
		return content;
	}

	public String getDesc_html() {
		return desc_html;
	}

	public String getDesc_info() {
		return desc_info;
	}

	public String getDesc_url() {
		return desc_url;
	}

	public String getDescription() {
		return description;
	}

    /**
     * Falls back to ForumTools.appForumId when option7 is not JSON, lacks forumId, or forumId is
     * not a number.
     */
    public Long getForumIdFromOption7() {
        String option7 = getOption7();
        if (!MousekeTools.isJsonString(option7)) {
            return ForumTools.appForumId;
        }
        try {
            JSONObject option7Json = new JSONObject(option7);
            if (option7Json.has("forumId")) {
                return option7Json.getLong("forumId");
            }
        } catch (Exception e) {
        }
        return ForumTools.appForumId;
    }

    /**
     * Returns "" rather than null when option7 is not JSON, or the topic is missing or empty.
     */
    public String getForumTopicFromOption7() {
        String option7 = getOption7();
        if (!MousekeTools.isJsonString(option7)) {
            return "";
        }
        try {
            JSONObject option7Json = new JSONObject(option7);
            if (option7Json.has("forumTopic")) {
                String forumTopic = option7Json.getString("forumTopic");
                if (forumTopic != null && !"".equals(forumTopic)) {
                    return forumTopic;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

	public String getHideTitle() {
		return hideTitle;
	}

	public Long getHoodTag() {
		return hoodTag;
	}

	public String getHood_type() {
		return hood_type;
	}

	public Long getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

    /**
     * Uses this item's ids and time, but passes the item argument to makeImageUrl, so callers
     * normally pass this object itself.
     */
    public String getImageUrl(String imageSize, Item item) {
        String itemId = getItemSid();
        if (TextUtils.isEmpty(itemId)) {
            itemId = String.valueOf(getItemId());
        }
        PostImageState pis = MousekeTools.getImagePis(itemId, "0", AppHelper.screenSizeKey, imageSize);
        String url = MousekeTools.makeImageUrl(item, getTime(), pis);
        return url;
    }

	public Long getItemId() {
		return itemId;
	}

	public String getItemSid() {
		return itemSid;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public Long getNext_access_level() {
		return next_access_level;
	}

	public String getOption0() {
		return option0;
	}

	public String getOption1() {
		return option1;
	}

	public String getOption2() {
		return option2;
	}

	public String getOption3() {
		return option3;
	}

	public String getOption4() {
		return option4;
	}

	public String getOption5() {
		return option5;
	}

	public String getOption6() {
		return option6;
	}

	public String getOption7() {
		return option7;
	}

	public String getOption8() {
		return option8;
	}

	public String getOption9() {
		return option9;
	}

	public String getOptions() {
		return options;
	}

	public Long getOrder() {
		return myorder;
	}

	public Long getParentId() {
		return parentId;
	}

	public String getRating() {
		return rating;
	}

	public String getScreen_dpi() {
		return screen_dpi;
	}

	public String getScreentitle() {
		return screentitle;
	}

	/**
	 * The sell price is stored in option6 and the shown price in option5; no separate fields exist
	 * for them.
	 */
	public String getSellPrice() {
		return this.option6;
	}

	public String getShowPrice() {
		return this.option5;
	}

	public String getSocialUser() {
		return socialUser;
	}

	public Long getSpotLayout() {
		return spotLayout;
	}

	/**
	 * option7's subTitleColor value is read as text and parsed as a second JSON object. Missing
	 * channels default to 0, so {"r":255} gives Color.rgb(255,0,0). Each channel is expected to be
	 * in 0..255. Any parse error keeps ThemeColors.slateGray.
	 */
	public int getSubTitleColor() {
		int subTitleColor = ThemeColors.slateGray;
		String option7 = getOption7();
		if (MousekeTools.isJsonString(option7)) {
			try {
				JSONObject option7Json = new JSONObject(option7);
				if (option7Json.has("subTitleColor")) {
					String subTitleColorStr = option7Json.getString("subTitleColor");
					JSONObject subTitleColorJson = new JSONObject(subTitleColorStr);
					int r = 0, g = 0, b = 0;
					if (subTitleColorJson.has("r")) {
						r = subTitleColorJson.getInt("r");
					}
					if (subTitleColorJson.has("g")) {
						g = subTitleColorJson.getInt("g");
					}
					if (subTitleColorJson.has("b")) {
						b = subTitleColorJson.getInt("b");
					}
					subTitleColor = Color.rgb(r, g, b);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return subTitleColor;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public Long getSyncing() {
		return syncing;
	}

	public String getTapImg() {
		return tapImg;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Works the same way as getSubTitleColor, but reads titleColor and falls back to
	 * ThemeColors.mediumGray.
	 */
	public int getTitleColor() {
		int titleColor = ThemeColors.mediumGray;
		String option7 = getOption7();
		if (MousekeTools.isJsonString(option7)) {
			try {
				JSONObject option7Json = new JSONObject(option7);
				if (option7Json.has("titleColor")) {
					String titleColorStr = option7Json.getString("titleColor");
					JSONObject titleColorJson = new JSONObject(titleColorStr);
					int r = 0, g = 0, b = 0;
					if (titleColorJson.has("r")) {
						r = titleColorJson.getInt("r");
					}
					if (titleColorJson.has("g")) {
						g = titleColorJson.getInt("g");
					}
					if (titleColorJson.has("b")) {
						b = titleColorJson.getInt("b");
					}
					titleColor = Color.rgb(r, g, b);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return titleColor;
	}

	public String getTouchSetItemType() {
		return touchSetItemType;
	}

	public String getType() {
		return type;
	}

	public String getUseAsMacro() {
		return useAsMacro;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setBrowse(Long browse) {
		this.browse = browse;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setChildChangedDate(String childChangedDate) {
		this.childChangedDate = childChangedDate;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDesc_html(String desc_html) {
		this.desc_html = desc_html;
	}

	public void setDesc_info(String desc_info) {
		this.desc_info = desc_info;
	}

	public void setDesc_url(String desc_url) {
		this.desc_url = desc_url;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHideTitle(String hideTitle) {
		this.hideTitle = hideTitle;
	}

	public void setHoodTag(Long hoodTag) {
		this.hoodTag = hoodTag;
	}

	public void setHood_type(String hood_type) {
		this.hood_type = hood_type;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public void setItemSid(String itemSid) {
		this.itemSid = itemSid;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setNext_access_level(Long next_access_level) {
		this.next_access_level = next_access_level;
	}

	public void setOption0(String option0) {
		this.option0 = option0;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public void setOption5(String option5) {
		this.option5 = option5;
	}

	public void setOption6(String option6) {
		this.option6 = option6;
	}

	public void setOption7(String option7) {
		this.option7 = option7;
	}

	public void setOption8(String option8) {
		this.option8 = option8;
	}

	public void setOption9(String option9) {
		this.option9 = option9;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public void setOrder(Long orderid) {
		this.myorder = orderid;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setScreen_dpi(String screen_dpi) {
		this.screen_dpi = screen_dpi;
	}

	public void setScreentitle(String screentitle) {
		this.screentitle = screentitle;
	}

	public void setSocialUser(String socialUser) {
		this.socialUser = socialUser;
	}

	public void setSpotLayout(Long spotLayout) {
		this.spotLayout = spotLayout;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setSyncing(Long syncing) {
		this.syncing = syncing;
	}

	public void setTapImg(String tapImg) {
		this.tapImg = tapImg;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTouchSetItemType(String touchSetItemType) {
		this.touchSetItemType = touchSetItemType;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUseAsMacro(String useAsMacro) {
		this.useAsMacro = useAsMacro;
	}

    public boolean showCatOnTitleRight() {
        boolean showCatOnTitleRight = false;
        String option7 = getOption7();
        // True only when option7 equals the fixed marker text exactly; the JSON form of option7
        // never enables it.
        if (option7 != null && option7.equals("右上角添加购物车")) {
            // 右上角添加购物车
            showCatOnTitleRight = true;
        }
        return showCatOnTitleRight;
    }

	/**
	 * A public, mutable flag that defaults to true and is read by displayNextModule to choose
	 * which extra JSON goes to the next screen.
	 */
	public boolean payModuleFromHomePage = true;

	/**
	 * With an itemSid, the URL is loaded directly through LoadImage. Without one, the view also
	 * gets the image field and the pis, and shows failedImageId when loading fails.
	 */
	public void showImg(SpotliveImageView iv, String thumbImgSize, int failedImageId, Item item) {
	    boolean sid = false;
        String itemId = getItemSid();
        if (TextUtils.isEmpty(itemId)) {
            itemId = String.valueOf(getItemId());
        } else {
            sid = true;
        }
        PostImageState pis = MousekeTools.getImagePis(itemId, "0", AppHelper.screenSizeKey, thumbImgSize);
        String url = MousekeTools.makeImageUrl(item, getTime(), pis);
        if (sid) {
            LoadImage.displayImage(url, iv);
        } else {
            iv.setImageUrl(getImage(), url, pis, null, failedImageId);
        }
    }

	/**
	 * Same as the overload above, except that a failed load shows AppHelper.noImageResId.
	 */
	public void showImg(SpotliveImageView iv, String thumbImgSize, Item item) {
		boolean sid = false;
		String itemId = getItemSid();
		if (TextUtils.isEmpty(itemId)) {
			itemId = String.valueOf(getItemId());
		} else {
			sid = true;
		}
		PostImageState pis = MousekeTools.getImagePis(itemId, "0", AppHelper.screenSizeKey, thumbImgSize);
		String url = MousekeTools.makeImageUrl(item, getTime(), pis);
		if (sid) {
			LoadImage.displayImage(url, iv);
		} else {
			iv.setImageUrl(getImage(), url, pis, null, AppHelper.noImageResId);
		}
	}

	/**
	 * tapImg, itemSid and payModuleFromHomePage are not included in this output.
	 */
	@Override
	public String toString() {
		return "Item [content=" + content + ", latitude=" + latitude + ", longitude=" + longitude + ", parentId=" + parentId
				+ ", subtitle=" + subtitle + ", title=" + title + ", time=" + time + ", id=" + id + ", category=" + category
				+ ", itemId=" + itemId + ", screentitle=" + screentitle + ", type=" + type + ", description=" + description
				+ ", myorder=" + myorder + ", options=" + options + ", option0=" + option0 + ", option1=" + option1
				+ ", option2=" + option2 + ", option3=" + option3 + ", option4=" + option4 + ", option5=" + option5
				+ ", option6=" + option6 + ", option7=" + option7 + ", option8=" + option8 + ", option9=" + option9
				+ ", childChangedDate=" + childChangedDate + ", rating=" + rating + ", image=" + image + ", next_access_level="
				+ next_access_level + ", socialUser=" + socialUser + ", appName=" + appName + ", useAsMacro=" + useAsMacro
				+ ", touchSetItemType=" + touchSetItemType + ", spotLayout=" + spotLayout + ", screen_dpi=" + screen_dpi
				+ ", hoodTag=" + hoodTag + ", syncing=" + syncing + ", hood_type=" + hood_type + ", desc_url=" + desc_url
				+ ", desc_html=" + desc_html + ", desc_info=" + desc_info + ", browse=" + browse + ", hideTitle=" + hideTitle
				+ "]";
	}

}
