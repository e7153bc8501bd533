/*
 * Holds the app's server endpoints and client settings as public static fields, most URLs built by
 * appending a fixed path to baseUrl, which is copied from the inherited AppConfig.serverUrl. Every
 * field is set once, in declaration order, when the class is initialised, so later changes to
 * baseUrl or any path do not reach the strings already built. A static block seeds appVersionTag,
 * which AppHelper.initVersionTag can later rewrite. A closing block gives several endpoints and
 * values second names that callers use.
 */
package com.dalrator.myapp.config;

import com.dalrator.apps.duolacaiquan.AppConfig;

/**
 * AppConfig is initialised before this class, so serverUrl already holds its value when baseUrl
 * copies it, and AppHelper reaches all of these fields through inheritance.
 */
public class ServerConfig extends AppConfig {

	/**
	 * Assigning baseUrl after initialisation changes only this field; every URL concatenated from
	 * it below keeps the old value.
	 */
	public static String baseUrl = AppConfig.serverUrl;
	/**
	 * No separator is added between base and path, so a baseUrl of X gives X/ayrest/settings, and
	 * a trailing slash on baseUrl would produce a double slash.
	 */
	public static String settingsUrl = baseUrl + "/ayrest/settings";
	public static String listUrl = baseUrl + "/ayrest/list";
	public static String syncUrl = baseUrl + "/ayrest/sync";
	public static String postUrl = baseUrl + "/ayrest/post";
	public static String regDeviceUrl = baseUrl + "/ayrest/regdevice";
	public static String modDeviceUrl = baseUrl + "/ayrest/moddevice";
	public static String imageUrl = baseUrl + "/ayrest/image";
	public static String backupUrl = baseUrl + "/ayrest/backup";
	public static String readUrl = baseUrl + "/ayrest/read";
	public static String searchUrl = baseUrl + "/ayrest/search";
	public static String ratingUrl = baseUrl + "/ayrest/rating";
	public static String shareUrl = baseUrl + "/ayrest/share";
	public static String socialUrl = baseUrl + "/ayrest/social";
	/**
	 * From here the paths mix /social/, /mob-user/ and /ayrest/ prefixes, so these groups are kept
	 * together only by their order in the file.
	 */
	public static String socialProfileUrl = baseUrl + "/social/profile";
	public static String socialLoginUrl = baseUrl + "/social/user/login";
	public static String logoutUrl = baseUrl + "/mob-user/logout";
	public static String rateMemberUrl = baseUrl + "/social/user/rate-member";
	/**
	 * This URL already carries a query string, so any further parameter a caller adds must start
	 * with & rather than ?.
	 */
	public static String ratingsByTypeUrl = baseUrl + "/social/user/ratings?type=2";
	public static String checkUsernameUrl = baseUrl + "/social/user/check-username";
	public static String signupUrl = baseUrl + "/social/user/signup";
	public static String memberApplicationUrl = baseUrl + "/social/user/member-application";
	public static String couponUrl = baseUrl + "/ayrest/coupon";
	public static String zappUrl = baseUrl + "/zapp/58f49a91d57a7";
	/**
	 * Ends in ?id= so the caller appends the id directly; appInfoBaseUrl below is a second name
	 * for the same string.
	 */
	public static String ayfoUrl = baseUrl + "/ayfo?id=";
	public static String socialEditUrl = baseUrl + "/ayrest/social-edit";
	public static String profileEditUrl = baseUrl + "/mob-user/profile-edit";
	public static String locationChangedUrl = baseUrl + "/ayrest/location-changed";
	public static String orderUrl = baseUrl + "/ayrest/order";
	/**
	 * Order creation is split by payment method under /cart/order/, with that method as a path
	 * segment and its own add, notify, tune-price or down-payment endpoints.
	 */
	public static String zhifubaoAddOrderUrl = baseUrl + "/cart/order/zhifubao/add";
	public static String yinlianAddOrderUrl = baseUrl + "/cart/order/yinlian/add";
	public static String yinlianRefreshUrl = baseUrl + "/cart/order/yinlian/refresh";
	public static String weixinPayAddUrl = baseUrl + "/cart/order/weixin-pay/add";
	public static String cashAddUrl = baseUrl + "/cart/order/cash/add";
	public static String cashNotifyUrl = baseUrl + "/cart/order/cash/notify";
	/**
	 * The /cart/handler/ endpoints act on orders, balances and reviews rather than on one payment
	 * method.
	 */
	public static String payWithWalletUrl = baseUrl + "/cart/handler/pay-with-wallet";
	public static String updateOrderUrl = baseUrl + "/cart/handler/update-order";
	public static String orderStatusUrl = baseUrl + "/cart/handler/status";
	/**
	 * Written with a .php suffix, like the other script entries in this file, unlike the
	 * extension-less routes around them.
	 */
	public static String registerMapUrl = baseUrl + "/maps/register.php";
	public static String fetchOrdersUrl = baseUrl + "/cart/handler/fetch-orders";
	public static String enquiryUrl = baseUrl + "/cart/handler/enquiry";
	public static String readReviewsUrl = baseUrl + "/cart/handler/read-reviews";
	public static String carrierUrl = baseUrl + "/cart/handler/carrier";
	public static String realtimeMapUrl = baseUrl + "/maps/realtime.php";
	public static String handshakeUrl = baseUrl + "/cart/handler/handshake";
	/**
	 * This holds the same path as readReviewsUrl, but as a separate string, so changing one leaves
	 * the other as it was.
	 */
	public static String readReviewsCartUrl = baseUrl + "/cart/handler/read-reviews";
	public static String rateProductUrl = baseUrl + "/social/user/rate-product";
	public static String rateBoothUrl = baseUrl + "/social/user/rate-booth";
	public static String ratingsUrl = baseUrl + "/social/user/ratings";
	public static String smsCodeUrl = baseUrl + "/mob-user/sms-code";
	public static String smsLoginUrl = baseUrl + "/mob-user/sms-login";
	/**
	 * The /mp/cloud/ endpoints; several of them are also reachable through the second names at the
	 * end of the class.
	 */
	public static String cloudAddItemUrl = baseUrl + "/mp/cloud/add-item";
	public static String cloudUserAssetUrl = baseUrl + "/mp/cloud/user-asset";
	public static String cloudNearbyUrl = baseUrl + "/mp/cloud/nearby";
	public static String cloudBiddingUrl = baseUrl + "/mp/cloud/bidding";
	public static String cloudBuyerBidsUrl = baseUrl + "/mp/cloud/buyer-bids";
	public static String cloudDealUrl = baseUrl + "/mp/cloud/deal";
	public static String cloudSellerBidsUrl = baseUrl + "/mp/cloud/seller-bids";
	public static String cloudWhereAreYouUrl = baseUrl + "/mp/cloud/where-are-you";
	public static String cloudProductMembersUrl = baseUrl + "/mp/cloud/product-members";
	public static String cloudBusyToIdleUrl = baseUrl + "/mp/cloud/mobinaute-status/busy-to-idle";
	public static String cloudOperationLogUrl = baseUrl + "/mp/cloud/operation-log";
	public static String cloudRecommendUrl = baseUrl + "/mp/cloud/recommend";
	public static String cloudAddBoothUrl = baseUrl + "/mp/cloud/add-booth";
	public static String cloudAddCategoryUrl = baseUrl + "/mp/cloud/add-category";
	/**
	 * These three asset lists carry page=1, so as stored they name the first page only, and a
	 * caller wanting another page has to rewrite the query.
	 */
	public static String cloudBoothAssetUrl = baseUrl + "/mp/cloud/mobinaute-asset/booth?page=1";
	public static String cloudCategoryAssetUrl = baseUrl + "/mp/cloud/mobinaute-asset/category?page=1";
	public static String cloudProductAssetUrl = baseUrl + "/mp/cloud/mobinaute-asset/product?page=1";
	public static String logActionUrl = baseUrl + "/analytics/log-action.php";
	public static String zhifubaoTunePriceUrl = baseUrl + "/cart/order/zhifubao/tune-price";
	public static String cashTunePriceUrl = baseUrl + "/cart/order/cash/tune-price";
	public static String userPointsUrl = baseUrl + "/cart/handler/user-points";
	public static String forumAppendUrl = baseUrl + "/mp/forum/append";
	public static String forumPostUrl = baseUrl + "/mp/forum/post";
	public static String forumDiscardUrl = baseUrl + "/mp/forum/discard";
	/**
	 * The /air/ endpoints are all .php scripts.
	 */
	public static String airMessagesUrl = baseUrl + "/air/messages.php";
	public static String airTopicsUrl = baseUrl + "/air/topics.php";
	public static String airForumOperationUrl = baseUrl + "/air/forum-operation.php";
	public static String airUserFollowUrl = baseUrl + "/air/user-follow.php";
	public static String airNetworkUrl = baseUrl + "/air/network.php";
	public static String airTimelineUrl = baseUrl + "/air/timeline.php";
	/**
	 * Ends in ?id= for the caller to append an invoice id; invoiceLookupUrl further down holds the
	 * same path.
	 */
	public static String invoiceUrl = baseUrl + "/cart/handler/invoice?id=";
	public static String cloudUpdateMediaUrl = baseUrl + "/mp/cloud/update-media";
	public static String zhifubaoDownPaymentUrl = baseUrl + "/cart/order/zhifubao/down-payment";
	public static String weixinDownPaymentUrl = baseUrl + "/cart/order/weixin-pay/down-payment";
	public static String sponsorshipFarmUrl = baseUrl + "/mp/cloud/sponsorship/farm";
	public static String sponsorshipNewUrl = baseUrl + "/mp/cloud/sponsorship/new";
	public static String sponsorshipTieUrl = baseUrl + "/mp/cloud/sponsorship/tie";
	public static String sponsorshipWhoUrl = baseUrl + "/mp/cloud/sponsorship/who";
	public static String openChatRoomUrl = baseUrl + "/ayrest/open-chat-room";
	public static String debugUrl = baseUrl + "/dev/debug/android.php";
	public static String poneyAddOrderUrl = baseUrl + "/cart/order/poney/add";
	public static String poneyNotifyUrl = baseUrl + "/cart/order/poney/notify";
	/**
	 * This holds the same path as sponsorshipTieUrl, built separately, so the two do not follow
	 * each other if one is reassigned.
	 */
	public static String sponsorshipBindUrl = baseUrl + "/mp/cloud/sponsorship/tie";

	public static String extraPath = "";
	/**
	 * Joined at class initialisation, so setting extraPath later leaves extraUrl unchanged; both
	 * must be reassigned together.
	 */
	public static String extraUrl = baseUrl + extraPath;

	public static String documentUrl = baseUrl + "/document/index.php";

	/**
	 * These two are bare paths without baseUrl, unlike the fields around them, so the caller has
	 * to join them to a base itself.
	 */
	public static String readValuePath = "/social/user/read-value";
	public static String writeValuePath = "/social/user/write-value";

	public static String abuseUrl = baseUrl + "/ayrest/abuse";

	/**
	 * Ends in osn= so the caller appends that value directly.
	 */
	public static String clearanceCodeUrl = baseUrl + "/cart/handler/clearance-code?osn=";
	public static String invoiceLookupUrl = baseUrl + "/cart/handler/invoice?id=";

	/**
	 * The same path as fetchOrdersUrl, held as a separate string.
	 */
	public static String fetchOrdersSecondUrl = baseUrl + "/cart/handler/fetch-orders";

	public static String forumPostStoryUrl = baseUrl + "/mp/forum/post-story";

	public static String forumMyStoriesUrl = baseUrl + "/mp/forum/my-stories";
	public static String forumDiscardStoryUrl = baseUrl + "/mp/forum/discard-story";

	public static String zhifubaoAypayUrl = baseUrl + "/cart/order/zhifubao/aypay";

	public static String myBalanceUrl = baseUrl + "/cart/handler/my-balance";

	public static String forumPublishStoryUrl = baseUrl + "/mp/forum/publish-story";
	
	public static String shoppingFeePlanUrl = baseUrl + "/zapp/fee-plan/shopping";

	public static String checkInUrl = baseUrl + "/locale/check-in.php";
	public static String checkOutUrl = baseUrl + "/locale/check-out.php";

	/**
	 * The /ad/service/ endpoints.
	 */
	public static String adMissionUrl = baseUrl + "/ad/service/mission";
	public static String adStoryTradeoffUrl = baseUrl + "/ad/service/story-tradeoff";
	public static String adAffiliateStatUrl = baseUrl + "/ad/service/affiliate-stat";
	public static String adSponsoringStatUrl = baseUrl + "/ad/service/sponsoring-stat";
	public static String adIncomeStatUrl = baseUrl + "/ad/service/income-stat";

	public static String adStorySharedUrl = baseUrl + "/ad/service/story-shared";
	public static String adFinalizePaymentUrl = baseUrl + "/ad/service/finalize-payment";

	public static String adScheduleMessageUrl = baseUrl + "/ad/service/schedule-message";
	/**
	 * payPasswordCodeUrl and setPayPasswordUrl below are second names for this and securityPinUrl.
	 */
	public static String verificationUrl = baseUrl + "/tier/common/verification";

	public static String securityPinUrl = baseUrl + "/tier/common/security-pin";

	public static int compressQuality = 80;
	public static String emptyTag = "";

	/**
	 * Set by the static block below and rewritten by AppHelper.initVersionTag when that is called;
	 * until then it holds the raw revision keyword.
	 */
	public static String appVersionTag;

	static {
		// Only the outer whitespace is trimmed, so the dollar signs, the Rev: label and the inner
		// spaces stay in the tag after the fixed prefix; AppHelper.initVersionTag turns it into
		// the compact form.
		String raw_rev = "$Rev: 19352 $".trim();
		appVersionTag = ("spotlive.paris_5.0." + raw_rev).trim();
	}

	public static String langPrefsName = "Aylang";
	/**
	 * Holds the default language until AppHelper.setAppLang replaces it with zh, fr or en.
	 */
	public static String currentLang = "en";

	public static boolean loggingEnabled = true;

	public static int pageLimit = 62;

	public static int jpegQuality = 85;

	public static int retryCount = 14;
	public static String platformName = "android";

	public static int defaultScreenWidth = 720;
	public static int timeoutMillis = 20000;
	public static String clientVersion = "11";

	public static String latitudeKey = "latitude";
	public static String longitudeKey = "longitude";
	public static String emailKey = "email";
	public static String typeKey = "type";
	public static String registrationIdKey = "registration_id";
	/**
	 * This is the four-letter text NULL, not a null reference; nullMarker below repeats it.
	 */
	public static String nullValue = "NULL";

	/**
	 * Other names the callers use for the addresses and values above; each holds the same value.
	 */
	public static String productUrl = syncUrl;
	/**
	 * The seven names from productUrl through productRequestUrl all hold syncUrl's string as it
	 * was at initialisation, so reassigning syncUrl later leaves them on the old value.
	 */
	public static String PRODUCT_LIST_URL = syncUrl;
	public static String GET_PRODUCTS_TASK = syncUrl;
	public static String apiUrl = syncUrl;
	public static String boothUrl = syncUrl;
	public static String requestUrl = syncUrl;
	public static String productRequestUrl = syncUrl;
	public static String myClientsUrl = sponsorshipFarmUrl;
	public static String recommendUrl = sponsorshipTieUrl;
	public static String recommendFriendUrl = cloudRecommendUrl;
	public static String tudiUrl = adSponsoringStatUrl;
	public static String addItemUrl = cloudAddItemUrl;
	public static String releaseProductUrl = cloudAddItemUrl;
	public static String updateMediaUrl = cloudUpdateMediaUrl;
	public static String modifyMerchantImageUrl = cloudUpdateMediaUrl;
	public static String postMerchantUrl = cloudAddBoothUrl;
	public static String merchantsListUrl = cloudBoothAssetUrl;
	public static String boothListUrl = cloudBoothAssetUrl;
	public static String editUserInfoUrl = profileEditUrl;
	public static String alipayAddOrderUrl = zhifubaoAddOrderUrl;
	public static String dataUrl = regDeviceUrl;
	public static String payPasswordCodeUrl = verificationUrl;
	public static String setPayPasswordUrl = securityPinUrl;
	public static String paymentRecordsUrl = cloudOperationLogUrl;
	public static String withdrawRequestUrl = enquiryUrl;
	public static String appInfoBaseUrl = ayfoUrl;
	public static String appUrl = zappUrl;
	public static String shareInfoUrl = zappUrl;
	/**
	 * shareUrlPrefix and webBaseUrl take baseUrl as it stood at initialisation, with no path
	 * added.
	 */
	public static String shareUrlPrefix = baseUrl;
	public static String webBaseUrl = baseUrl;
	public static String nullMarker = nullValue;
	/**
	 * The int value is copied, so a later change to timeoutMillis does not reach requestTimeoutMs.
	 */
	public static int requestTimeoutMs = timeoutMillis;
	public static String frameworkFlavor = platformName;
	public static String frameworkVersion = clientVersion;

}
