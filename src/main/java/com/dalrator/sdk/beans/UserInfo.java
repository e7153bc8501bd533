/*
 * Holds one user's profile, balances, social counters and group memberships, and builds it from a
 * server JSON string in getUserInfo. Parsing fills fields key by key and substitutes defaults for
 * missing, empty or "null" values. Any JSONException outside the locally guarded blocks discards
 * the whole object and returns null. The list of group names read from "groups" drives the many
 * membership checks. An id fallback chain (id, then followerUserId, then userId) is shared by
 * getUserId, theSameUserInfo and avatar loading, and avatar URLs are built through MousekeTools
 * helpers after a per-app default picture is shown.
 */
package com.dalrator.sdk.beans;

import android.content.Context;
import android.text.TextUtils;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.userinfo.coupon.Coupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are set by getUserInfo through setters, while the forum counters, the fallback ids
 * and sid are public and written directly.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public static HashMap<String, String> huiyuanNameValue;

	private String address;
	private String avatar;
	private String avatarURL;
	private String birthdate;
	private String CurrencyType;
	private String city;
	private String country;
	private Coupon coupon;
	private String displayName;
	private String email;
	private String firstname;
	private String gender;
	private String id;
	private String language;
	private String lastname;
	private String phone;
	private String provider;
	private String region;
	private String zipcode;
	private String reviewComment;

	/**
	 * Each money total is filled by getUserInfo through MousekeTools.checkDouble with 2, and stays
	 * 0 when the key is missing or not a number.
	 */
	private double mainCredit;
	private double mainSponsorIncome;
	private double mainProfit;

	/**
	 * Stored as a double, but getUserInfo reads it with getInt and falls back to 0 when that
	 * fails.
	 */
	private double mainBonusPoint;

	/**
	 * Forum counters start at 0, and getUserInfo leaves a counter at 0 when its value is not an
	 * int.
	 */
	public int totalFollowers = 0;
	public int totalForums = 0;
	public int totalPosts = 0;
	public int totalTopicFollowed = 0;
	public int totalTopics = 0;
	public int totalUserFollowed = 0;
	/**
	 * followerUserId and userId back up id in getUserId, theSameUserInfo and showPersonImg, in
	 * that order.
	 */
	public String followerUserId;
	public String userId;

	public boolean iFollowHim = false;

	/**
	 * For avatar URLs, getFormUserIconImageUrl falls back from sid to id, and
	 * getOttUserIconImageUrl falls back from sid to sponsoredSid. sponsoredId and payeeId are the
	 * last fallbacks in showPersonImg.
	 */
	public String sid;
	public String sponsoredSid;
	public String sponsoredId;
	public String tieDate;
	public double total;
	/**
	 * Holds freeValue (0) or busyValue (10); isBusy treats any other value as not busy, and a
	 * missing "busy" key stores 0.
	 */
	private int busy;
	public int payeeId;

	/**
	 * Values of auditState, which getUserInfo takes from social_counter.membership.
	 */
	public static final int auditState_no_info_submited = 0;
	public static final int auditState_waiting_for_review = 1;
	public static final int auditState_review_succeed = 2;
	public static final int auditState_operation_succeeded = 3;

	private int auditState;
	private UserAuditInfo auditInfo;

	private String organizationName;
	private String organizationEmail;
	private String organizationPhone;

	private String carType;
	private String carNumber;
	private String code;
	private String socialId;
	/**
	 * Group names from the "groups" array, in array order. Stays null when the array is empty or
	 * when any element is not an object, and every is...() check tests it by exact name.
	 */
	private List<String> huiyuanLevelName;

	// 问答社区数据信息
	private String post;
	private String follower;
	private String following;

	/**
	 * point comes from social_counter and is masked by getPoint; points comes from the top-level
	 * key and defaults to "0".
	 */
	private String point;
	private String points;

	/**
	 * Key into levelMap, meaningful for 0 to 5; getMemberLevelStr returns null for any other
	 * value.
	 */
	private int memberLevel = 0;
	private double tradedTotal;

	private double incomeTotal;

	private Map<Integer, String> levelMap;

	// 普通会员
	private static final int level_youke = 0;
	// 铁牌会员
	private static final int level_tiepai = 1;
	// 铜牌会员
	private static final int level_tongpai = 2;
	// 银牌会员
	private static final int level_yinpai = 3;
	// 金牌会员
	private static final int level_jinpai = 4;
	// 钻石会员
	private static final int level_zhuanshi = 5;

	private static final int freeValue = 0;
	private static final int busyValue = 10;

	/**
	 * Returns the key uppercased with the default locale; the char-array round trip only copies
	 * the text. A null key throws NullPointerException.
	 */
	public static String exChange2(String serverKey) {
		char[] key = serverKey.toCharArray();
		serverKey = new String(key).toUpperCase();
		return serverKey;
	}

	/**
	 * Returns null for null input or for a JSONException outside the guarded blocks; otherwise
	 * returns a filled UserInfo.
	 */
	public static UserInfo getUserInfo(String string) {
		if (string == null) {
			return null;
		}
		UserInfo userInfo = new UserInfo();
		try {
			// These start as empty strings so getShowName, which calls equals on lastname and
			// firstname, still works when the keys are absent.
			userInfo.setCarType("");
			userInfo.setLastname("");
			userInfo.setFirstname("");
			JSONObject userInfoJson = new JSONObject(string);
			// registerData is JSON text whose plate-number and car-type entries are themselves
			// JSON text. The first ShunfengcheCollection parsed from each supplies the value, and
			// any failure is swallowed, leaving carType "" and carNumber null.
			if (userInfoJson.has("registerData")) {
				try {
					JSONObject usr_register = new JSONObject(
							userInfoJson.getString("registerData"));
					if (usr_register.has("司机车牌号")) {
						String carNumber = usr_register.getString("司机车牌号");
						JSONObject car = new JSONObject(carNumber);
						if (car.has("车牌号")) {
							List<ShunfengcheCollection> shunfengcheCollections = ShunfengcheCollection
									.getShunfengcheCollections(car
											.getString("车牌号"));
							if (shunfengcheCollections.size() > 0) {
								ShunfengcheCollection collection = shunfengcheCollections
										.get(0);
								userInfo.setCarNumber(collection.getValue());
							}

						}
					}
					if (usr_register.has("司机车型")) {
						String carNumber = usr_register.getString("司机车型");
						JSONObject car = new JSONObject(carNumber);
						if (car.has("车型")) {
							List<ShunfengcheCollection> shunfengcheCollections = ShunfengcheCollection
									.getShunfengcheCollections(car
											.getString("车型"));
							if (shunfengcheCollections.size() > 0) {
								ShunfengcheCollection collection = shunfengcheCollections
										.get(0);
								userInfo.setCarType(collection.getValue());
							}
						}
					}
				} catch (Exception e) {

				}
			}
			// Each money total follows one pattern: a missing key or unreadable value stores 0,
			// and if checkDouble throws, the value as parsed is kept.
			if (userInfoJson.has("tradedTotal")) {
				double tradedTotal;
				try {
					tradedTotal = userInfoJson.getDouble("tradedTotal");
					try {
						tradedTotal = MousekeTools.checkDouble(tradedTotal, 2);
					} catch (Exception e) {
					}
				} catch (Exception e) {
					tradedTotal = 0;
				}
				userInfo.setTradedTotal(tradedTotal);
			} else {
				userInfo.setTradedTotal(0);
			}
			if (userInfoJson.has("mainCredit")) {
				double mainCredit;
				try {
					mainCredit = userInfoJson.getDouble("mainCredit");
					try {
						mainCredit = MousekeTools.checkDouble(mainCredit, 2);
					} catch (Exception e) {
					}
				} catch (Exception e) {
					mainCredit = 0;
				}
				userInfo.setMainCredit(mainCredit);
			} else {
				userInfo.setMainCredit(0);
			}

			if (userInfoJson.has("mainSponsorIncome")) {
				double mainSponsorIncome;
				try {
					mainSponsorIncome = userInfoJson
							.getDouble("mainSponsorIncome");
					try {
						mainSponsorIncome = MousekeTools.checkDouble(
								mainSponsorIncome, 2);
					} catch (Exception e) {
					}
				} catch (Exception e) {
					mainSponsorIncome = 0;
				}
				userInfo.setMainSponsorIncome(mainSponsorIncome);
			} else {
				userInfo.setMainSponsorIncome(0);
			}

			if (userInfoJson.has("mainProfit")) {
				double mainProfit;
				try {
					mainProfit = userInfoJson.getDouble("mainProfit");
					try {
						mainProfit = MousekeTools.checkDouble(mainProfit, 2);
					} catch (Exception e) {
					}
				} catch (Exception e) {
					mainProfit = 0;
				}
				userInfo.setMainProfit(mainProfit);
			} else {
				userInfo.setMainProfit(0);
			}

			// Read with getInt, so a value that is not an integer falls back to 0.
			if (userInfoJson.has("mainBonusPoint")) {
				int mainBonusPoint;
				try {
					mainBonusPoint = userInfoJson.getInt("mainBonusPoint");
				} catch (Exception e) {
					mainBonusPoint = 0;
				}
				userInfo.setMainBonusPoint(mainBonusPoint);
			} else {
				userInfo.setMainBonusPoint(0);
			}

			if (userInfoJson.has("incomeTotal")) {
				double incomeTotal;
				try {
					incomeTotal = userInfoJson.getDouble("incomeTotal");
					try {
						incomeTotal = MousekeTools.checkDouble(incomeTotal, 2);
					} catch (Exception e) {
					}
				} catch (Exception e) {
					incomeTotal = 0;
				}
				userInfo.setIncomeTotal(incomeTotal);
			} else {
				userInfo.setIncomeTotal(0);
			}

			// Coupon.getCoupon receives the raw text; coupon stays null when the key is absent.
			if (userInfoJson.has("coupons")) {
				userInfo.setCoupon(Coupon.getCoupon(userInfoJson
						.getString("coupons")));
			}
			if (userInfoJson.has("reviewComment")) {
				userInfo.setReviewComment(userInfoJson
						.getString("reviewComment"));
			} else {
				userInfo.setReviewComment("");
			}
			// credit is divided by 100 for the balance, so 12345 becomes 123.45. With no credit
			// key, accountBalance stays 0, and a non-numeric value aborts the whole parse.
			if (userInfoJson.has("credit")) {
				userInfo.setAccountBalance(userInfoJson.getDouble("credit")
						/ 100.0);
			}
			if (userInfoJson.has("creditCurrency")) {
				String currencyType = userInfoJson.getString("creditCurrency");
				// A "null" string parsed from JSON is replaced by the RMB sign.
				if ("null".equals(currencyType)) {
					currencyType = ShoppingPeople.RMB;
				}
				userInfo.setCurrencyType(currencyType);
			}

			// getString turns a JSON null into the text "null", which is why later fields compare
			// against that text; id is stored as it comes.
			if (userInfoJson.has("id")) {
				String id = userInfoJson.getString("id");
				userInfo.setId(id);
			}

			// Each counter and id in this run is guarded, so a bad value only leaves that one
			// field unchanged instead of failing the parse.
			if (userInfoJson.has("totalFollowers")) {
				try {
					userInfo.totalFollowers = userInfoJson
							.getInt("totalFollowers");
				} catch (Exception e) {

				}
			}
			if (userInfoJson.has("totalForums")) {
				try {
					userInfo.totalForums = userInfoJson.getInt("totalForums");
				} catch (Exception e) {
				}
			}

			if (userInfoJson.has("totalPosts")) {
				try {
					userInfo.totalPosts = userInfoJson.getInt("totalPosts");
				} catch (Exception e) {
				}
			}

			if (userInfoJson.has("totalTopicFollowed")) {
				try {
					userInfo.totalTopicFollowed = userInfoJson
							.getInt("totalTopicFollowed");
				} catch (Exception e) {
				}
			}

			if (userInfoJson.has("totalTopics")) {
				try {
					userInfo.totalTopics = userInfoJson.getInt("totalTopics");
				} catch (Exception e) {
				}
			}

			if (userInfoJson.has("totalUserFollowed")) {
				try {
					userInfo.totalUserFollowed = userInfoJson
							.getInt("totalUserFollowed");
				} catch (Exception e) {
				}
			}

			if (userInfoJson.has("followerUserId")) {
				try {
					userInfo.followerUserId = userInfoJson
							.getString("followerUserId");
				} catch (Exception e) {
				}
			}
			if (userInfoJson.has("userId")) {
				try {
					userInfo.userId = userInfoJson.getString("userId");
				} catch (Exception e) {
				}
			}

			// getBoolean is unguarded, so a non-boolean value raises JSONException and the whole
			// method returns null.
			if (userInfoJson.has("iFollowHim")) {
				userInfo.iFollowHim = userInfoJson.getBoolean("iFollowHim");
			}

			// groups arrives as JSON text, and each element that has a "name" key adds that name.
			// A non-object element makes optJSONObject return null; the resulting exception is
			// caught and no list is set.
			if (userInfoJson.has("groups")) {
				try {
					String groupsStr = userInfoJson.getString("groups");
					JSONArray groupsJA = new JSONArray(groupsStr);
					int len = groupsJA.length();

					if (len > 0) {
						List<String> group_nameList = new ArrayList<String>();
						JSONObject groupJo;
						String name;
						for (int i = 0; i < len; i++) {
							groupJo = groupsJA.optJSONObject(i);
							if (groupJo.has("name")) {
								name = groupJo.getString("name");
								group_nameList.add(name);
							}
						}
						userInfo.setHuiyuanLevelName(group_nameList);
					}

				} catch (Exception e) {
				}
			}

			// Unguarded getInt, so a non-integer busy value makes the whole parse return null.
			if (userInfoJson.has("busy")) {
				userInfo.setBusy(userInfoJson.getInt("busy"));
			} else {
				userInfo.setBusy(freeValue);
			}

			if (userInfoJson.has("avatar")) {
				String avatar = userInfoJson.getString("avatar");
				// A JSON null avatar is stored as "0" rather than as the text "null".
				if (avatar.equals("null")) {
					avatar = "0";
				}
				userInfo.setAvatar(avatar);
			}
			// A null, "null" or empty birthday becomes the fixed start-of-epoch date, so birthdate
			// is never blank once the key is present.
			if (userInfoJson.has("birthday")) {
				String birthdate = userInfoJson.getString("birthday");

				if (birthdate == null || birthdate.equals("null")
						|| "".equals(birthdate)) {
					userInfo.setBirthdate("1970-01-01");
				} else {
					userInfo.setBirthdate(birthdate);
				}
			}
			if (userInfoJson.has("email")) {
				userInfo.setEmail(userInfoJson.getString("email"));
			}

			if (userInfoJson.has("phone")) {
				userInfo.setPhone(userInfoJson.getString("phone"));
			}
			if (userInfoJson.has("address")) {
				userInfo.setAddress(userInfoJson.getString("address"));
			}
			if (userInfoJson.has("country")) {
				userInfo.setCountry(userInfoJson.getString("country"));
			}
			if (userInfoJson.has("region")) {
				userInfo.setRegion(userInfoJson.getString("region"));
			}
			if (userInfoJson.has("city")) {
				userInfo.setCity(userInfoJson.getString("city"));
			}
			if (userInfoJson.has("zipcode")) {
				userInfo.setZipcode(userInfoJson.getString("zipcode"));
			}
			if (userInfoJson.has("sid")) {
				userInfo.sid = userInfoJson.getString("sid");
			}
			if (userInfoJson.has("sponsoredSid")) {
				userInfo.sponsoredSid = userInfoJson
						.getString("sponsoredSid");
			}

			// socialId, displayName, firstname and lastname map "null" to "", which keeps
			// getShowName's empty-string checks meaningful.
			if (userInfoJson.has("socialId")) {
				String socialId = userInfoJson.getString("socialId");
				if (socialId.equals("null"))
					socialId = "";
				userInfo.setSocialId(socialId);
			}

			if (userInfoJson.has("displayName")) {
				String displayName = userInfoJson.getString("displayName");
				if (displayName.equals("null"))
					displayName = "";
				userInfo.setDisplayName(displayName);
			}
			if (userInfoJson.has("firstname")) {
				String firstname = userInfoJson.getString("firstname");
				if (firstname != null && firstname.equals("null"))
					firstname = "";
				userInfo.setFirstname(firstname);
			}
			if (userInfoJson.has("lastname")) {
				String lastname = userInfoJson.getString("lastname");
				if (lastname != null && lastname.equals("null"))
					lastname = "";
				userInfo.setLastname(lastname);
			}
			if (userInfoJson.has("gender")) {
				String gender = userInfoJson.getString("gender");

				if (gender.equals(""))
					gender = "";
				userInfo.setGender(gender);
			}
			// An empty language becomes "en"; any other value passes through unchanged.
			if (userInfoJson.has("language")) {
				String language = userInfoJson.getString("language");

				if (language.equals(""))
					language = "en";
				userInfo.setLanguage(language);
			}

			if (userInfoJson.has("avatarURL")) {
				String avatarURL = userInfoJson.getString("avatarURL");
				if (avatarURL.equals(""))
					avatarURL = "";
				userInfo.setAvatarURL(avatarURL);
			}

			if (userInfoJson.has("provider")) {
				String provider = userInfoJson.getString("provider");
				if (provider.equals(""))
					provider = "";
				userInfo.setProvider(provider);
			}

			// Each organization field maps the text "null" to "" before storing.
			if (userInfoJson.has("organizationName")) {
				String organizationName = userInfoJson
						.getString("organizationName");

				if (organizationName.equals("null")) {
					organizationName = "";
				}
				if (organizationName.equals(""))
					organizationName = "";
				userInfo.setOrganizationName(organizationName);
			}

			if (userInfoJson.has("organizationEmail")) {
				String organizationEmail = userInfoJson
						.getString("organizationEmail");
				if (organizationEmail.equals("null")) {
					organizationEmail = "";
				}
				if (organizationEmail.equals(""))
					organizationEmail = "";
				userInfo.setOrganizationEmail(organizationEmail);
			}

			if (userInfoJson.has("organizationPhone")) {
				String organizationPhone = userInfoJson
						.getString("organizationPhone");
				if (organizationPhone.equals("null")) {
					organizationPhone = "";
				}
				if (organizationPhone.equals(""))
					organizationPhone = "";
				userInfo.setOrganizationPhone(organizationPhone);
			}

			// The organization text is handed whole to UserAuditInfo.getUserAuditInfoFromJson.
			if (userInfoJson.has("organization")) {
				userInfo.setAuditInfo(UserAuditInfo
						.getUserAuditInfoFromJson(userInfoJson
								.getString("organization")));
			}

			// The top-level points value is kept as text and defaults to "0" when absent.
			if (userInfoJson.has("points")) {
				userInfo.setPoints(userInfoJson.getString("points"));
			} else {
				userInfo.setPoints("0");
			}

			// social_counter must parse as a JSON object, or the whole method returns null.
			// membership and memberLevel fall back to 0 on bad values, while post, follower,
			// following and point turn empty text into "0".
			if (userInfoJson.has("social_counter")) {

				JSONObject social_counter = new JSONObject(
						userInfoJson.getString("social_counter"));
				if (social_counter.has("membership")) {
					int membership;
					try {
						membership = social_counter.getInt("membership");
					} catch (Exception e) {
						membership = 0;
					}
					userInfo.setAuditState(membership);
				}
				if (social_counter.has("post")) {
					String post = social_counter.getString("post");
					if (post.equals(""))
						post = "0";
					userInfo.setPost(post);
				}

				if (social_counter.has("follower")) {
					String is_followed = social_counter.getString("follower");
					if (is_followed.equals(""))
						is_followed = "0";
					userInfo.setFollower(is_followed);
				}
				if (social_counter.has("following")) {
					String following = social_counter.getString("following");
					if (following.equals(""))
						following = "0";
					userInfo.setFollowing(following);
				}
				if (social_counter.has("point")) {
					String point = social_counter.getString("point");
					if (point.equals(""))
						point = "0";
					userInfo.setPoint(point);
				}
				if (social_counter.has("memberLevel")) {
					int memberLevel = 0;
					try {
						memberLevel = social_counter.getInt("memberLevel");
					} catch (Exception e) {
						memberLevel = 0;
					}
					userInfo.setMemberLevel(memberLevel);
				}
			}

		} catch (JSONException e) {
			// Prints and logs the message, then discards the partly filled object.
			e.printStackTrace();
			AyLog.d("UserInfo", e.getMessage());
			return null;
		}
		return userInfo;
	}

	/**
	 * Creates the level-to-label map on first use. Later calls overwrite the same six entries, so
	 * running it each time is harmless.
	 */
	private void initLevelMap() {
		if (levelMap == null) {
			levelMap = new HashMap<Integer, String>();
		}
		levelMap.put(level_youke, "普通会员");
		levelMap.put(level_tiepai, "铁牌会员");
		levelMap.put(level_tongpai, "铜牌会员");
		levelMap.put(level_yinpai, "银牌会员");
		levelMap.put(level_jinpai, "金牌会员");
		levelMap.put(level_zhuanshi, "钻石会员");
	}

	public static boolean isCarnumberNO(String var) {
		if (TextUtils.isEmpty(var)) {
			return false;
		}
		String regEx = "[\u4e00-\u9fa5]{1}[A-Z_a-z]{1}[A-Z_a-z_0-9]{5}";
		return var.matches(regEx);
	}

	// busy 为 busyValue 时表示忙碌
	public boolean isBusy() {
		// Only busyValue gives true; freeValue and unknown codes both give false.
		boolean isBusy = false;
		switch (this.busy) {
		case freeValue:
			isBusy = false;
			break;
		case busyValue:
			isBusy = true;
			break;

		default:
			break;
		}
		return isBusy;
	}

	/**
	 * 物流世界
	 */
	public static List<String> WLSJ_GerenQun = new ArrayList<String>();
	public static List<String> WLSJ_DriverQun = new ArrayList<String>();

	// 判断 物流世界个人货主群 与 物流世界企业货主群
	public boolean isHuozhuInWLSJ() {
		// True when either of the two fixed shipper group names is present; a null list gives
		// false.
		boolean ishz = false;
		List<String> groups = getHuiyuanLevelName();
		if (groups != null) {
			if (groups.contains("物流世界个人货主群")) {
				ishz = true;
			} else if (groups.contains("物流世界企业货主群")) {
				ishz = true;
			}
		}
		return ishz;
	}

	/**
	 * Checks group names against the static WLSJ_DriverQun, which is filled elsewhere and created
	 * empty here if it is null. An empty driver list or null groups gives false.
	 */
	public boolean isSijiInWLSJ() {
		List<String> groups = getHuiyuanLevelName();
		if (groups != null) {
			if (WLSJ_DriverQun == null) {
				WLSJ_DriverQun = new ArrayList<String>();
			}
			for (String group : WLSJ_DriverQun) {
				if (groups.contains(group)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * PreferenceUtil.init must run before getString. socialId is compared with the stored
	 * md_member value first, and only then is the fixed group name checked.
	 */
	public boolean isMingDeHuiyuan(Context mContext) {
		PreferenceUtil.init(mContext);
		String MD_member = PreferenceUtil.getString("md_member", "");
		String socialId = getSocialId();
		if (socialId != null && socialId.equals(MD_member)) {
			return true;
		}
		List<String> groups = getHuiyuanLevelName();
		if (groups == null) {
			return false;
		} else {
			if (groups.contains("明德塾微课会员")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Like the checks that follow, this returns true only when the exact group name is in the
	 * list, and false for a null list.
	 */
	public boolean isChaoshi() {
		List<String> groups = getHuiyuanLevelName();
		if (groups == null) {
			return false;
		} else {
			if (groups.contains("超市群")) {
				return true;
			}
		}
		return false;
	}

	public boolean isChezhuInLvkuang() {
		List<String> groups = getHuiyuanLevelName();
		if (groups == null) {
			return false;
		} else {
			if (groups.contains("绿匡速运车主群")) {
				return true;
			}
		}
		return false;
	}

	public boolean isChezhuInSanjinxing() {
		List<String> groups = getHuiyuanLevelName();
		if (groups == null) {
			return false;
		} else {
			if (groups.contains("三晋行车主群")) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isHuiyuanOfXing() {
		List<String> groups = getHuiyuanLevelName();
		if (groups == null) {
			return false;
		} else {
			if (groups.contains("诗行俱乐部会员")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Static, so it reads the locally stored user through DalratorLoginAdapter. It needs both the
	 * fixed senior group name and an item whose id equals the fixed number; a null user, list or
	 * item gives false.
	 */
	public static boolean isSeniorMemberOfXing(Item item){
		boolean isSenior = false;
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if(userInfo != null){
			List<String> hyNames = userInfo.getHuiyuanLevelName();
			if(hyNames != null){
				if(hyNames.contains("诗行高级会员")){
					if(item != null){
						if(item.getItemId() == 472388){
							isSenior = true;
						}
					}
				}
			}
		}
		return isSenior;
	}
		
	public boolean isHuiyuanOfChucheng_Booth() {
		List<String> groups = getHuiyuanLevelName();
		if (groups == null) {
			return false;
		} else {
			if (groups.contains("褚橙庄园商家群")) {
				return true;
			}
		}
		return false;
	}

	// 判断是否是教师会员
	public boolean isHigpaTeacher() {
		List<String> groups = getHuiyuanLevelName();
		if (groups == null) {
			return false;
		} else {
			if (groups.contains("HigpaTeacher")) {
				return true;
			}
		}
		return false;
	}

	// 判断是否是会员
	public boolean isKayidaiHuiyuan() {
		// True when any one of three fixed group names is present.
		List<String> groups = getHuiyuanLevelName();
		if (groups == null) {
			return false;
		} else {
			if (groups.contains("黄金VIP") || groups.contains("铂金VIP会员")
					|| groups.contains("总代理")) {
				return true;
			}
		}
		return false;
	}

	public double getAccountBalance() {
		return accountBalance;
	}

	/**
	 * Set to credit divided by 100 in getUserInfo; stays 0 when the key is absent.
	 */
	private double accountBalance;

	public String getAddress() {
		return address;
	}

	public UserAuditInfo getAuditInfo() {
		return auditInfo;
	}

	public int getAuditState() {
		return auditState;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAvatarURL() {
		return avatarURL;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public int getBusy() {
		return busy;
	}

	public String getCarNumber() {
		return carNumber;
	}

	public String getCarType() {
		return carType;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public String getCountry() {
		return country;
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public String getCurrencyType() {
		return CurrencyType;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getFollower() {
		return follower;
	}

	public String getFollowing() {
		return following;
	}

	/**
	 * Uses sid, or id when sid is empty or "null", to build the avatar lookup state, then makes a
	 * regular image URL from the avatar value.
	 */
	public String getFormUserIconImageUrl() {
		String sid = this.sid;
		if (TextUtils.isEmpty(sid) || "null".equals(sid)) {
			sid = id;
		}
		PostImageState pis = MousekeTools.getImagePis(sid, "0",
				AppHelper.sizeKey, "avatar");
		String formUserIconImageUrl = MousekeTools.makeImageUrl(null,
				getAvatar(), pis);
		return formUserIconImageUrl;
	}

	public String getGender() {
		return gender;
	}

	/**
	 * Anything other than the localized male label, including an empty gender, uploads as "F".
	 * A null gender also uploads as "F".
	 */
	public String getGender4Upload(Context mContext) {
		String male = MousekeTools.getTextFromResId(mContext,
				"edit_userinfo_string_sex_m");
		// A null gender skips equals and falls through to "F".
		if (gender != null && gender.equals(male)) {
			return "M";
		} else {
			return "F";
		}
	}

	public List<String> getHuiyuanLevelName() {
		return huiyuanLevelName;
	}

	public String getId() {
		return id;
	}

	public double getIncomeTotal() {
		return incomeTotal;
	}

	public String getLanguage() {
		return language;
	}

	public String getLastname() {
		return lastname;
	}

	public double getMainBonusPoint() {
		return mainBonusPoint;
	}

	public double getMainCredit() {
		return mainCredit;
	}

	public double getMainProfit() {
		return mainProfit;
	}

	public double getMainSponsorIncome() {
		return mainSponsorIncome;
	}

	public int getMemberLevel() {
		return memberLevel;
	}

	/**
	 * Rebuilds levelMap, then maps memberLevel to its label: 3 gives the label stored for level 3,
	 * and 7 gives null.
	 */
	public String getMemberLevelStr() {
		initLevelMap();
		return levelMap.get(memberLevel);
	}

	/**
	 * Returns the first group name, or "" when the list is null or empty.
	 */
	public String getMyHuiyuanName() {
		List<String> mHuiyuanLevelName = getHuiyuanLevelName();
		if (mHuiyuanLevelName == null || mHuiyuanLevelName.size() == 0) {
			return "";
		}
		return mHuiyuanLevelName.get(0);
	}

	public String getOrganizationEmail() {
		return organizationEmail;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getOrganizationPhone() {
		return organizationPhone;
	}

	/**
	 * Falls back to sponsoredSid instead of id, and builds a merchant-style URL instead of a
	 * regular one.
	 */
	public String getOttUserIconImageUrl() {
		String sid = this.sid;
		if (TextUtils.isEmpty(sid) || "null".equals(sid)) {
			sid = sponsoredSid;
		}
		PostImageState pis = MousekeTools.getImagePis(sid, "0",
				AppHelper.sizeKey, "avatar");
		String ottUserIconImageUrl = MousekeTools.makeMerchantsImageUrl(
				getAvatar(), pis);
		return ottUserIconImageUrl;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * 屏蔽部分应用的积分
	 * 
	 * @return
	 */
	public String getPoint() {
		// Returns "0" when SpotLiveEngine.SecretKey equals the literal compared here or the
		// CurrentApp check is true. Otherwise returns the social_counter point, which is null if
		// that key was never parsed.
		if (!SpotLiveEngine.SecretKey.equals("YOUR_SECRET_KEY")
				&& !CurrentApp.currentAppIsFanqieyigou())
			return point;
		else
			return "0";
	}

	public String getPoints() {
		return points;
	}

	public String getPost() {
		return post;
	}

	public String getProvider() {
		return provider;
	}

	public String getRegion() {
		return region;
	}

	public String getReviewComment() {
		return reviewComment;
	}

	/**
	 * Defaults to the name composed from the parts rather than displayName.
	 */
	public String getShowName() {
		return getShowName(false);
	}

	/**
	 * Surname-first naming: lastname+firstname, or lastname plus a title by gender ("F" gives 女士,
	 * "M" gives 先生) when only the surname is set. Throws if lastname or firstname is null.
	 */
	public String getShowName(boolean useDisplayName) {
		// Examples: lastname "" with firstname "" gives displayName; lastname "" with firstname
		// "Ann" gives "Ann"; lastname "Li", firstname "" and gender "X" gives plain "Li".
		if (useDisplayName) {
			return displayName;
		}

		if (this.lastname.equals("")) {
			if (this.firstname.equals("")) {
				return this.displayName;
			} else {
				return this.firstname;
			}
		} else {
			if (this.firstname.equals("")) {
				// Gender is matched exactly against "F" and "M"; getUserInfo stores the parsed
				// text without mapping it to these codes.
				if ("F".equals(this.gender)) {
					return this.lastname + "女士";
				} else if ("M".equals(this.gender)) {
					return this.lastname + "先生";
				} else {
					return this.lastname;
				}
			} else {
				return this.lastname + this.firstname;
			}
		}
	}

	public String getSocialId() {
		return socialId;
	}

	public double getTradedTotal() {
		return tradedTotal;
	}

	/**
	 * Treats null, "null" and "" as missing at each step. For example, id "null", followerUserId
	 * "" and userId "42" give "42"; when all three are missing, userId is returned as it is.
	 */
	public String getUserId() {
		// 取 id
		String id = getId();
		if (id == null || id.equals("null") || id.equals(""))
			id = followerUserId;
		if (id == null || id.equals("null") || id.equals(""))
			id = userId;
		return id;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setAccountBalance(double accountBalance) {
		this.accountBalance = accountBalance;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAuditInfo(UserAuditInfo auditInfo) {
		this.auditInfo = auditInfo;
	}

	public void setAuditState(int auditState) {
		this.auditState = auditState;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAvatarURL(String avatarURL) {
		this.avatarURL = avatarURL;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public void setBusy(int busy) {
		this.busy = busy;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}

	public void setCurrencyType(String currencyType) {
		CurrencyType = currencyType;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setFollower(String follower) {
		this.follower = follower;
	}

	public void setFollowing(String following) {
		this.following = following;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHuiyuanLevelName(List<String> huiyuanLevelName) {
		this.huiyuanLevelName = huiyuanLevelName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIncomeTotal(double incomeTotal) {
		this.incomeTotal = incomeTotal;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setMainBonusPoint(double mainBonusPoint) {
		this.mainBonusPoint = mainBonusPoint;
	}

	public void setMainCredit(double mainCredit) {
		this.mainCredit = mainCredit;
	}

	public void setMainProfit(double mainProfit) {
		this.mainProfit = mainProfit;
	}

	public void setMainSponsorIncome(double mainSponsorIncome) {
		this.mainSponsorIncome = mainSponsorIncome;
	}

	public void setMemberLevel(int memberLevel) {
		this.memberLevel = memberLevel;
	}

	public void setOrganizationEmail(String organizationEmail) {
		this.organizationEmail = organizationEmail;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public void setOrganizationPhone(String organizationPhone) {
		this.organizationPhone = organizationPhone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setReviewComment(String reviewComment) {
		this.reviewComment = reviewComment;
	}

	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}

	public void setTradedTotal(double tradedTotal) {
		this.tradedTotal = tradedTotal;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public static void showPersonImg(UserInfo userInfo, SpotliveImageView imgv) {
		// Null-safe entry point; the instance overloads call methods on the view without checking
		// it.
		if (imgv == null || userInfo == null)
			return;

		userInfo.showPersonImg(imgv);
	}

	public void showPersonImg(SpotliveImageView imgv) {
		showPersonImg(imgv, false,false);
	}
	
	/**
	 * Shows a per-app default drawable first. It then picks an id from id, followerUserId, userId,
	 * payeeId and sponsoredId, treating null, "null", "" and "0" as missing.
	 */
	public void showPersonImg(SpotliveImageView imgv,boolean isNeedParenSid,boolean sparent) {
		boolean canShowCircle = imgv.isCanShowCircle();
		String defaultRid;
		if (CurrentApp.currentAppIsWuliushijie()) {
			defaultRid = "R.drawable.wuliushijie_default_icon";
		} else if (CurrentApp.currentAppIsToubiaobao()) {
			defaultRid = "R.drawable.toubiao_user_icon";
		} else {
			defaultRid = "R.drawable.profile";
		}
		imgv.setBgTransparent(true);
		// ResourceIndex turns the drawable name into an id at runtime; rid is reused as the image
		// passed to setImageUrl.
		int rid = ResourceIndex.getResourceId(defaultRid);
		imgv.setImageResource(rid);
		String sid = getId();
		if (sid == null || sid.equals("null") || sid.equals("")
				|| sid.equals("0")) {
			sid = followerUserId;
		}
		if (sid == null || sid.equals("null") || sid.equals("")
				|| sid.equals("0")) {
			sid = userId;
		}
		if (sid == null || sid.equals("null") || sid.equals("")
				|| sid.equals("0")) {
			// payeeId is an int, so sid cannot be null from here on. An unset payeeId yields "0"
			// and moves on to sponsoredId, which String.valueOf turns into "null" when it is null.
			sid = String.valueOf(payeeId);
		}
		if (sid.equals("null") || sid.equals("") || sid.equals("0")) {
			sid = String.valueOf(sponsoredId);
		}
		// A positive numeric id selects the regular image URL. A non-numeric or non-positive id,
		// such as "null", leaves intSid at 0 and selects the merchant URL.
		int intSid = 0;
		try {
			intSid = Integer.parseInt(sid);
		} catch (Exception e) {
		}
		PostImageState pis = MousekeTools.getImagePis(sid, "0", AppHelper.sizeKey, "avatar");
		String url;
		if (intSid > 0) {
			url = MousekeTools.makeImageUrl(null, getAvatar(), pis);
		} else {
			url = MousekeTools.makeMerchantsImageUrl(getAvatar(), pis);
		}
		
		// Reapplies the circle setting that was read at entry, then loads the chosen URL.
		imgv.setCircle(canShowCircle);
		imgv.setImageUrl("true", url, pis, null, rid, true);
	}
	
	/**
	 * Replaces null or empty text with "" in the address, avatar, name, locale and organization
	 * fields, and returns this for chaining. phone, displayName, birthdate, socialId and the ids
	 * are left untouched.
	 */
	public UserInfo zhuanHuanNull2Str() {
		if (TextUtils.isEmpty(this.address)) {
			this.address = "";
		}
		if (TextUtils.isEmpty(this.avatar)) {
			this.avatar = "";
		}
		if (TextUtils.isEmpty(this.avatarURL)) {
			this.avatarURL = "";
		}
		if (TextUtils.isEmpty(this.city)) {
			this.city = "";
		}
		if (TextUtils.isEmpty(this.country)) {
			this.country = "";
		}
		if (TextUtils.isEmpty(this.email)) {
			this.email = "";
		}
		if (TextUtils.isEmpty(this.firstname)) {
			this.firstname = "";
		}
		if (TextUtils.isEmpty(this.gender)) {
			this.gender = "";
		}
		if (TextUtils.isEmpty(this.language)) {
			this.language = "";
		}
		if (TextUtils.isEmpty(this.lastname)) {
			this.lastname = "";
		}
		if (TextUtils.isEmpty(this.organizationEmail)) {
			this.organizationEmail = "";
		}
		if (TextUtils.isEmpty(this.organizationName)) {
			this.organizationName = "";
		}
		if (TextUtils.isEmpty(this.organizationPhone)) {
			this.organizationPhone = "";
		}
		if (TextUtils.isEmpty(this.region)) {
			this.region = "";
		}
		if (TextUtils.isEmpty(this.zipcode)) {
			this.zipcode = "";
		}
		return this;
	}
	
	/**
	 * Resolves both ids with the same fallback as getUserId and compares them; false when either
	 * resolved id is null. For example, this id "7" and the other id "null" with followerUserId
	 * "7" gives true. userInfoNew must not be null.
	 */
	public boolean theSameUserInfo(UserInfo userInfoNew){
		String Id = this.getId();
		if (Id == null || Id.equals("null") || Id.equals(""))
			Id = this.followerUserId;
		if (Id == null || Id.equals("null") || Id.equals(""))
			Id = this.userId;

		String IdNew = userInfoNew.getId();
		if (IdNew == null || IdNew.equals("null") || IdNew.equals(""))  
			IdNew = userInfoNew.followerUserId;
		if (IdNew == null || IdNew.equals("null") || IdNew.equals(""))
			IdNew = userInfoNew.userId;
		if (Id == null || IdNew == null) { return false; }
		if (Id.equals(IdNew)) {
			return true;
		} else {
			return false;
		}
	}
}
