/*
 * Acts as the process-wide engine of the app: one shared instance plus many public static fields
 * hold the preferences, the local database DAOs, the app key and id, the device id and the GPS
 * adapter, which other code reads directly. The expected order is creatDB to open the database,
 * getInstance or the constructor to build the engine, then start, which resets state, resolves
 * SecretKey and AppId from stored settings, records a history entry, measures the screen once and
 * runs bootStrap to replay queued messages and schedule a template refresh. stop tears down the
 * connections, notifications and listeners that start and the handler set up. In between,
 * makeModuleTypeInstance turns a frame type, a theme string and a layout number into a concrete
 * SpotliveModule screen, and makeLevelTypeInstance turns a level type into a stage delegate.
 */
package com.dalrator.sdk.engine;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppHelper;
import com.dalrator.myapp.system.event.DalratorEventListener;
import com.dalrator.sdk.adapter.DalratorClientDevice;
import com.dalrator.sdk.adapter.DalratorGpsAdapter;
import com.dalrator.sdk.beans.handler.Dazibao;
import com.dalrator.sdk.beans.handler.GpsLocation;
import com.dalrator.sdk.engine.broker.SpotliveModelHandler;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.FollowersModule;
import com.dalrator.sdk.forum.ForumMDModule;
import com.dalrator.sdk.forum.ForumModule;
import com.dalrator.sdk.forum.ForumRatingModule;
import com.dalrator.sdk.forum.ForumReportModule;
import com.dalrator.sdk.forum.PersonalForumModule;
import com.dalrator.sdk.forum.PersonalSpaceModule;
import com.dalrator.sdk.juhe.model.ToutiaoListModule;
import com.dalrator.sdk.juhe.model.WeixinListModule;
import com.dalrator.sdk.neworder.NormalOrderDetailsModule;
import com.dalrator.sdk.neworder.NormalOrderListModule;
import com.dalrator.sdk.ormdb.entities.CoreData.DaoMaster;
import com.dalrator.sdk.ormdb.entities.CoreData.DaoSession;
import com.dalrator.sdk.ormdb.entities.CoreData.FavoriteDao;
import com.dalrator.sdk.ormdb.entities.CoreData.FollowingDao;
import com.dalrator.sdk.ormdb.entities.CoreData.HistoryDao;
import com.dalrator.sdk.ormdb.entities.CoreData.ItemDao;
import com.dalrator.sdk.ormdb.entities.CoreData.PushHistoryDao;
import com.dalrator.sdk.ormdb.entities.CoreData.RatingsDao;
import com.dalrator.sdk.ormdb.entities.CoreData.UserMessage;
import com.dalrator.sdk.ormdb.entities.CoreData.UserMessageDao;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSetting;
import com.dalrator.sdk.ormdb.entities.CoreData.VarSettingDao;
import com.dalrator.sdk.ott.OT;
import com.dalrator.sdk.ott.Rongyun;
import com.dalrator.sdk.pay.CartSpitByBoothModule;
import com.dalrator.sdk.pay.CheckOrderModule;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.pay.OrderAddressModule;
import com.dalrator.sdk.pay.PayCallBackModule;
import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.ShopDetailsModule;
import com.dalrator.sdk.pay.ShopDetailsSimpleModule;
import com.dalrator.sdk.pay.ShoppingCartModule;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.pay.SimplePayModule;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.ayshare.ItemsModule.AyEmailModule;
import com.dalrator.sdk.tools.ayshare.ItemsModule.AySMSModule;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.customaddress.AddressListModule;
import com.dalrator.sdk.tools.video.DalratorVideoModule;
import com.dalrator.sdk.ui.SpotliveLevelTypeConstructor;
import com.dalrator.sdk.ui.module.AboutDalratorModule;
import com.dalrator.sdk.ui.module.AboutOfHtmlModule;
import com.dalrator.sdk.ui.module.AnotherWebViewModule;
import com.dalrator.sdk.ui.module.AyMapModule;
import com.dalrator.sdk.ui.module.AyQrcodeModule;
import com.dalrator.sdk.ui.module.BrowseHistoryModule;
import com.dalrator.sdk.ui.module.CampusModule;
import com.dalrator.sdk.ui.module.ChooseCountryModule;
import com.dalrator.sdk.ui.module.ContactModule;
import com.dalrator.sdk.ui.module.CouponListModule;
import com.dalrator.sdk.ui.module.CouponsModule;
import com.dalrator.sdk.ui.module.DescHtmlPagerModule;
import com.dalrator.sdk.ui.module.EventLocationModule;
import com.dalrator.sdk.ui.module.EventModule;
import com.dalrator.sdk.ui.module.ExplorerModule;
import com.dalrator.sdk.ui.module.FlyerFavoriteModule;
import com.dalrator.sdk.ui.module.GlendoModule;
import com.dalrator.sdk.ui.module.GlendoPart2MoreModule;
import com.dalrator.sdk.ui.module.GoodsFavoriteModule;
import com.dalrator.sdk.ui.module.HistoryModule;
import com.dalrator.sdk.ui.module.MapDetailsModule;
import com.dalrator.sdk.ui.module.MerchantsCategoryProductModule;
import com.dalrator.sdk.ui.module.MosaicModule;
import com.dalrator.sdk.ui.module.MyFavoriteModule;
import com.dalrator.sdk.ui.module.PushHistoryModule;
import com.dalrator.sdk.ui.module.RailwayModule;
import com.dalrator.sdk.ui.module.RatingModule;
import com.dalrator.sdk.ui.module.ReportModule;
import com.dalrator.sdk.ui.module.ScannedCodeModule;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.ShowFavoritePictureModule;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.SolarModule;
import com.dalrator.sdk.ui.module.SpotliveContactModule;
import com.dalrator.sdk.ui.module.SpotliveFlyerModule;
import com.dalrator.sdk.ui.module.SpotliveMessageModuleNew;
import com.dalrator.sdk.ui.module.SpotliveWebpageModule;
import com.dalrator.sdk.ui.module.StreamWayModule;
import com.dalrator.sdk.ui.module.StreamlineModule;
import com.dalrator.sdk.ui.module.SubwayModule;
import com.dalrator.sdk.ui.module.SwitchOrDownloadAppModule;
import com.dalrator.sdk.ui.module.SwitchViewModule;
import com.dalrator.sdk.ui.module.ThemeBigtripModule;
import com.dalrator.sdk.ui.module.TouchZoneModule;
import com.dalrator.sdk.ui.module.UserOrderDetailsModule;
import com.dalrator.sdk.ui.module.UserOrderListModule;
import com.dalrator.sdk.ui.module.VanillaModule;
import com.dalrator.sdk.ui.module.abreast.ProductsCateModule;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityReleaseBoothModule;
import com.dalrator.sdk.ui.module.base.ChooseZappCityModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductDetailsModule;
import com.dalrator.sdk.ui.module.base.merchants.BoothDetailsWithGridProductModule;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothListViewModule;
import com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengBoothAuditModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengBoothDetailsModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengProductGridModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengReleaseProductModule;
import com.dalrator.sdk.ui.module.clean.CleanOrderListModule;
import com.dalrator.sdk.ui.module.clean.CleanOrderModule;
import com.dalrator.sdk.ui.module.clean.GiftCard;
import com.dalrator.sdk.ui.module.clean.ShopDetailForCleanModule;
import com.dalrator.sdk.ui.module.clean.TopUpModule;
import com.dalrator.sdk.ui.module.contacts.InvitationModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.dianlan.ProductListByLevelModule;
import com.dalrator.sdk.ui.module.dianlan.ShowItemsByLevelModule;
import com.dalrator.sdk.ui.module.fastorder.FastOrderModule;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.jdshop.JDShopModule;
import com.dalrator.sdk.ui.module.jdshop.LableOnTitleModule;
import com.dalrator.sdk.ui.module.jixie.JXNearByProductModule;
import com.dalrator.sdk.ui.module.jixie.details.JXChushouDetailsModule;
import com.dalrator.sdk.ui.module.jixie.details.JXChuzuDetailsModule;
import com.dalrator.sdk.ui.module.jixie.details.JXQiushouDetailsModule;
import com.dalrator.sdk.ui.module.jixie.details.JXQiuzhiDetailsModule;
import com.dalrator.sdk.ui.module.jixie.details.JXQiuzuDetailsModule;
import com.dalrator.sdk.ui.module.jixie.fragment.JXLableOnTitle;
import com.dalrator.sdk.ui.module.jixie.productlist.JXChushouListModule;
import com.dalrator.sdk.ui.module.jixie.productlist.JXChuzuListModule;
import com.dalrator.sdk.ui.module.jixie.productlist.JXQiushouListModule;
import com.dalrator.sdk.ui.module.jixie.productlist.JXQiuzhiListModule;
import com.dalrator.sdk.ui.module.jixie.productlist.JXQiuzuListModule;
import com.dalrator.sdk.ui.module.jixie.release.JXReleaseChuShouModule;
import com.dalrator.sdk.ui.module.jixie.release.JXReleaseChuzuModule;
import com.dalrator.sdk.ui.module.jixie.release.JXReleaseQiuShouModule;
import com.dalrator.sdk.ui.module.jixie.release.JXReleaseQiuzhiModule;
import com.dalrator.sdk.ui.module.jixie.release.JXReleaseQiuzuModule;
import com.dalrator.sdk.ui.module.kayidai.M_KYDCard_Details;
import com.dalrator.sdk.ui.module.kayidai.M_KYDCard_List;
import com.dalrator.sdk.ui.module.kayidai.M_KYD_Jilu;
import com.dalrator.sdk.ui.module.kayidai.M_Kyd_Flyer;
import com.dalrator.sdk.ui.module.kayidai.M_Kyd_PayList;
import com.dalrator.sdk.ui.module.kayidai.M_SimpleBuyProduct;
import com.dalrator.sdk.ui.module.lable.LableModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAllCategoriesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothDetailsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothListModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothsWithCateModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBuyersOrderListModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossFavoriteProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossLogisticsOrderModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossMerchantsOrderModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSaleCatesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchBoothsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchProductsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.module.lazyboss.M_Ott_list;
import com.dalrator.sdk.ui.module.lazyboss.ProductManagerModule;
import com.dalrator.sdk.ui.module.login.RegistrationScreenModule;
import com.dalrator.sdk.ui.module.lvkuang.M_DriverAudit;
import com.dalrator.sdk.ui.module.lvkuang.M_Drivers_nearby;
import com.dalrator.sdk.ui.module.lvkuang.M_Lvkuang_Qiangdan;
import com.dalrator.sdk.ui.module.lvkuang.M_ShowH5ByUrl;
import com.dalrator.sdk.ui.module.lvkuang.order.M_LvkuangOrders;
import com.dalrator.sdk.ui.module.merchants.FavoriteBoothModule;
import com.dalrator.sdk.ui.module.merchants.MerchantsSearchByKeys;
import com.dalrator.sdk.ui.module.miaomu.MMFavoriteBoothModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMProductManagerModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseGoodsModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.miaomu.MMSearchBoothModule;
import com.dalrator.sdk.ui.module.miaomu.MMSearchGoodsDirectory;
import com.dalrator.sdk.ui.module.miaomu.MMSearchProductModule;
import com.dalrator.sdk.ui.module.miaomu.MM_Merchants_NearBy;
import com.dalrator.sdk.ui.module.miaomu.MM_Merchants_SearchForKeyWord;
import com.dalrator.sdk.ui.module.mingde.MDAsAMemberModule;
import com.dalrator.sdk.ui.module.mmdj.CategoryProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJAuditModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJBoothListModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJFavoriteProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJMerchantsProductFavoriteModule;
import com.dalrator.sdk.ui.module.photoalbum.PhotoAlbumPagerModule;
import com.dalrator.sdk.ui.module.protocole.AyModuleUpdateInterface;
import com.dalrator.sdk.ui.module.qipeibaishitong.QP_Second_ListModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.quanminmianfei.M_QuanminBoothDetails;
import com.dalrator.sdk.ui.module.quanminmianfei.M_QuanminBoothList;
import com.dalrator.sdk.ui.module.quanminmianfei.M_QuanminChexian;
import com.dalrator.sdk.ui.module.quanminmianfei.M_QuanminShouxian;
import com.dalrator.sdk.ui.module.quanminmianfei.M_Quanmin_Maidan;
import com.dalrator.sdk.ui.module.quanminmianfei.M_Quanmin_PointAndMoney_PD;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminAppointmentModule;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminAppointmentNewModule;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminBoothsModule;
import com.dalrator.sdk.ui.module.quanminmianfei.order.M_QuanminBaodanDetails;
import com.dalrator.sdk.ui.module.quanminmianfei.order.M_QuanminBaodanList;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.rate.products.RateProductsModule;
import com.dalrator.sdk.ui.module.ruide.M_RuiDe_Chongzhi;
import com.dalrator.sdk.ui.module.ruide.M_RuiDe_Psd;
import com.dalrator.sdk.ui.module.ruide.M_Ruide_ChoosePayWay;
import com.dalrator.sdk.ui.module.ruide.M_Ruide_OrderDetails;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingDriverAuditModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingFetchOrderModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingGoodsOfDriverModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingMobinauteAssetModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingPayProductOfDriverModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingProductSearchModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingToCarpoolModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingUserAssetModule;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_BuyerBidsModule;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_LableOnTitleModule;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_OrderDetailsModule;
import com.dalrator.sdk.ui.module.sape.DressCustomModule;
import com.dalrator.sdk.ui.module.sape.SapeAppointmentModule;
import com.dalrator.sdk.ui.module.sape.SapeBoothDetailsModule;
import com.dalrator.sdk.ui.module.sape.SapeOrderDetailsModule;
import com.dalrator.sdk.ui.module.sape.SapeOrderListModule;
import com.dalrator.sdk.ui.module.sape.SapeReleaseBoothModule;
import com.dalrator.sdk.ui.module.sape.SapeReleaseProductModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.MerchantsHtmlModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.SCGJServiceModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.SCSHPayCostModule;
import com.dalrator.sdk.ui.module.showmore.ShowMoreBigtrip;
import com.dalrator.sdk.ui.module.subsidy.ChooseCarLocalModule;
import com.dalrator.sdk.ui.module.subsidy.ChooseCarModule;
import com.dalrator.sdk.ui.module.subsidy.ChooseCarProductionModule;
import com.dalrator.sdk.ui.module.subsidy.ChooseTireKindModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsModule;
import com.dalrator.sdk.ui.module.subsidy.SearchGoodsListModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderDetails;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderListModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyShopsModule;
import com.dalrator.sdk.ui.module.suyun.DriverAuditModule;
import com.dalrator.sdk.ui.module.suyun.DriverUpdateStateModule;
import com.dalrator.sdk.ui.module.suyun.EditRouteModule;
import com.dalrator.sdk.ui.module.suyun.OrderAllocationModule;
import com.dalrator.sdk.ui.module.suyun.SuyunMapModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep2Module;
import com.dalrator.sdk.ui.module.suyun.SuyunRouteDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunServiceOrderDetailsModule;
import com.dalrator.sdk.ui.module.takephoto.UploadInfoModule;
import com.dalrator.sdk.ui.module.task.UpdateHtmlStyleTask;
import com.dalrator.sdk.ui.module.touchset.ThemeTouchSetModule;
import com.dalrator.sdk.ui.module.userinfo.SettingModule;
import com.dalrator.sdk.ui.module.userinfo.SysMessageModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_Kayidai;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_LazyBoss_Logistics;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_MingDe;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_Wuliushijie_siji;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_YixinBaby;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_Yuemei;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_Zizhuan;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_guojiaxincailiao;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_miaomu;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_shunfengche_siji;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_toubiao;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_weidao;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_yangche;
import com.dalrator.sdk.ui.module.userinfo.UserInfo_yuanfang;
import com.dalrator.sdk.ui.module.userinfo.edit.EditAuditUserInfo;
import com.dalrator.sdk.ui.module.userinfo.edit.EditDriverInfoModule;
import com.dalrator.sdk.ui.module.userinfo.edit.EditUserInfoModule;
import com.dalrator.sdk.ui.module.userinfo.edit.EditYXBBUserInfo;
import com.dalrator.sdk.ui.module.userinfo.functions.audit.AuditModule;
import com.dalrator.sdk.ui.module.wallet.WLSJCashRecord;
import com.dalrator.sdk.ui.module.wallet.WLSJCashToAlipayModule;
import com.dalrator.sdk.ui.module.wallet.WLSJCashToYinlianModule;
import com.dalrator.sdk.ui.module.wallet.WLSJPaymentDetailsModule;
import com.dalrator.sdk.ui.module.wallet.WuliushijieWalletModule;
import com.dalrator.sdk.ui.module.waterfall.PhotoAlbumModule;
import com.dalrator.sdk.ui.module.waterfall.WaterfallModule;
import com.dalrator.sdk.ui.module.wellfar.M_WFOrderList;
import com.dalrator.sdk.ui.module.wellfar.M_WFSendMessage;
import com.dalrator.sdk.ui.module.wellfar.WellFarOrderDetails;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJBoothDetailsModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJLinesModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJ_DriversNearByModule;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieAudit_huozhu;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieAudit_siji;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBidding;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBuyerBids;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieChooseBid;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieGoodsNearBy;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieOrderDetails;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijiePostGoods;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieTixianModule;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoCloud;
import com.dalrator.sdk.ui.module.xing.XingAuditModule;
import com.dalrator.sdk.ui.module.xing.XingNearByModule;
import com.dalrator.sdk.ui.module.yixiang.Flyer_FengongsiModule;
import com.dalrator.sdk.ui.module.yixiang.YXAsaMemberModule;
import com.dalrator.sdk.ui.module.yixiang.YXBoothDetailsModule;
import com.dalrator.sdk.ui.module.yixiang.YXBoothMangerListModule;
import com.dalrator.sdk.ui.module.yixiang.YXBoothlistViewModule;
import com.dalrator.sdk.ui.module.yixiang.YXCheckConsumerCode;
import com.dalrator.sdk.ui.module.yixiang.YXConsumptionModule;
import com.dalrator.sdk.ui.module.yixiang.YXFreeEntryModule;
import com.dalrator.sdk.ui.module.yixiang.YXInputVoucherModule;
import com.dalrator.sdk.ui.module.yixiang.YXKoubeiModule;
import com.dalrator.sdk.ui.module.yixiang.YXManageBooth;
import com.dalrator.sdk.ui.module.yixiang.YXOrderManagerModule;
import com.dalrator.sdk.ui.module.yixiang.YXProductDetailsModule;
import com.dalrator.sdk.ui.module.yixiang.YXReplyModule;
import com.dalrator.sdk.ui.module.yixiang.YXTuangoulistModule;
import com.dalrator.sdk.ui.module.yixiang.consume.YXConsumeModule;
import com.dalrator.sdk.ui.module.yixiang.order.YXBuyerOrderDetails;
import com.dalrator.sdk.ui.module.yixiang.order.YXBuyerOrderList;
import com.dalrator.sdk.ui.module.yixiang.recommend.YXRecommendModule;
import com.dalrator.sdk.ui.module.youpin.YouPinExplorerModule;
import com.dalrator.sdk.ui.module.yuemei.YuemeiClientModule;
import com.dalrator.sdk.ui.module.yuemei.YuemeiShoppersModule;
import com.dalrator.sdk.ui.module.yxbb.YXBBGoodsDetailsModule;
import com.dalrator.sdk.ui.module.yxbb.YXBBGrowingUpModule;
import com.dalrator.sdk.ui.module.yxbb.YXBBMallModule;
import com.dalrator.sdk.ui.module.yxbb.YXBBOrderModule;
import com.dalrator.sdk.ui.module.zhainan.M_ZhaiNanWebPage;
import com.dalrator.sdk.ui.module.zhainan.M_ZhainanAd;
import com.dalrator.sdk.ui.module.zhaohuoer.JobSearchAuditModule;
import com.dalrator.sdk.ui.module.zhaohuoer.M_JobSearchReleaseProduct;
import com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_Booth;
import com.dalrator.sdk.ui.module.zhaohuoer.M_Zhaohuoer_Release_product;
import com.dalrator.sdk.ui.module.zhongguochihuo.BusinessCardModule;
import com.dalrator.sdk.ui.module.zhongguochihuo.ShowDocModule;
import com.dalrator.sdk.ui.module.zhongguochihuo.order.M_ChihuoOrderDetails;
import com.dalrator.sdk.ui.module.zhongguochihuo.order.M_ChihuoOrderList;
import com.dalrator.sdk.ui.module.zizhuan.M_Mission_Fanwei;
import com.dalrator.sdk.ui.module.zizhuan.M_TributeOfTudi;
import com.dalrator.sdk.ui.module.zizhuan.M_ZizhuanShares;
import com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_AdDetails;
import com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_PayCallBack;
import com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_PayList;
import com.dalrator.sdk.ui.module.zizhuan.M_Zizhuan_chongzhi;
import com.dalrator.sdk.ui.module.zizhuan.ZZ_Choice_Flyer;
import com.dalrator.sdk.ui.module.zizhuan.ZizhuanShareModule;
import com.dalrator.sdk.ui.module.zizhuan.fragment.ZZLableOnTitle;
import com.dalrator.sdk.ui.module.zizhuan.mytudi.M_ZZ_MyTudi;
import com.dalrator.sdk.ui.module.zizhuan.reward.M_ZZ_RewardDetails;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Mission_Details;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Mission_Hall;
import com.dalrator.sdk.ui.module.zizhuan.tuiguang.M_Tuiguang_Pay;
import com.dalrator.sdk.ui.module.zizhuan.wallet.M_ZZ_Cash2Alipay;
import com.dalrator.sdk.ui.module.zizhuan.wallet.M_ZZ_Cash2Yinlian;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.protocole.DalratorStageDelegate;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.modules.BluetwinsPullModule;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton engine whose instance is kept in the static field instance; most state lives in static
 * fields, so it is shared by every caller, while the context, the GPS adapter and the level type
 * constructor belong to the instance.
 */
public class SpotLiveEngine {
    /**
     * Baseline for layout comparisons: because it is zero, each test of the form layoutType - N ==
     * spotlayout_none is the same as layoutType == N, so a layout of 31 matches the branch written
     * with 31.
     */
    public static final long spotlayout_none = 0;

    /**
     * Assigned by the constructor itself, so getInstance returns whichever engine was constructed
     * last, not only the one getInstance created.
     */
    public static SpotLiveEngine instance;
    /**
     * Context given to the constructor; initImei, the delayed template task, the device report and
     * unSetupListener use this one, not the context passed to start.
     */
    private Context context;
    /**
     * Empty until initSecretKeyAndAppId runs inside start; several module choices compare
     * SecretKey, so building modules before start makes those comparisons fail and the later
     * fallbacks win.
     */
    public static String AppId = "";
    public static String SecretKey = "";

    /**
     * Preferences file "next_ui" opened once in private mode; later constructions keep the first
     * one because it is only set when still null.
     */
    public static SharedPreferences userInfo;

    /**
     * Open database and its DAO session, all filled by creatDB; they stay null until creatDB has
     * run.
     */
    public static SQLiteDatabase db;
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    /**
     * DAOs shared by the whole app; bootStrap reads userMessageDao and initSecretKeyAndAppId works
     * through the setting handler, so creatDB has to be called before start.
     */
    public static ItemDao itemDao;
    public static UserMessageDao userMessageDao;
    public static VarSettingDao varSettingDao;
    public static FavoriteDao favoriteDao;
    public static HistoryDao historyDao;
    public static RatingsDao ratingsDao;
    public static PushHistoryDao pushHistoryDao;
    public static FollowingDao followingDao;

    /**
     * Replaced on every construction of the engine; it receives requests through
     * mountLevelDescription and is cleared in stop.
     */
    public static SpotliveModelHandler spotliveModelHandler;
    /**
     * Null until setLevelTypeConstructor runs; makeLevelTypeInstance calls that setter first,
     * which puts a default constructor in place when none was set.
     */
    public SpotliveLevelTypeConstructor spotliveLevelTypeConstructor;

    /**
     * Plain type codes kept beside the frame types; the module factory below has no case for 19 or
     * 20, so passing them there yields the default ExplorerModule.
     */
    public static final int TYPE_FAVORITE_SCREEN = 19;
    public static final int TYPE_RATING = 20;

    /**
     * Integer frame types used as case labels in makeModuleTypeInstance; case labels must be
     * distinct, so a new constant must not reuse a value, and a type with no case, such as
     * FRAME_TYPE_DOC with 5, falls to the default ExplorerModule.
     */
    public static final int FRAME_TYPE_LIST = 1;
    public static final int FRAME_TYPE_WEB = 2;
    public static final int FRAME_TYPE_PHONE = 3;
    public static final int FRAME_TYPE_Contact = 4;
    public static final int FRAME_TYPE_DOC = 5;
    public static final int FRAME_TYPE_IMAGE = 6;
    public static final int FRAME_TYPE_VIDEO = 7;
    public static final int FRAME_TYPE_METEO = 8;
    public static final int FRAME_TYPE_MAPS = 9;
    public static final int FRAME_TYPE_MSG = 10;
    public static final int FRAME_TYPE_FLYER = 12;
    public static final int FRAME_TYPE_DAZIBAOMODULE = 10018;

    /**
     * These frame types are strings, so they cannot appear as case labels in the integer switch of
     * makeModuleTypeInstance and have to be compared elsewhere as text.
     */
    public static final String FRAME_TYPE_SLIDE = "15";
    public static final String FRAME_TYPE_QRCODE = "13";
    public static final String FRAME_TYPE_SHARE = "14";
    public static final String FRAME_TYPE_BACKGROUND = "11";
    public static final String FRAME_TYPE_FAVORITE = "17";
    public static final String FRAME_TYPE_DAZIBAO = "18";

    /**
     * Theme-style frame types in the 10000 range; none of them has its own case in
     * makeModuleTypeInstance, so each yields ExplorerModule there.
     */
    public static final int FRAME_TYPE_HOME = 10000;
    public static final int FRAME_TYPE_Mosaic = 10001;
    public static final int FRAME_TYPE_Explorer = 10002;
    public static final int FRAME_TYPE_Solar = 10003;
    public static final int FRAME_TYPE_Vanilla = 10004;
    public static final int FRAME_TYPE_Subway = 10005;
    public static final int FRAME_TYPE_Streamline = 10006;
    public static final int FRAME_TYPE_PhotoAlbumGallery = 10007;

    public static final int FRAME_TYPE_MEDIA_LIST = 37;

    /**
     * Codes for built-in screens, mostly below 1000; each one that has a case in
     * makeModuleTypeInstance maps to a fixed module or to a module picked by layout.
     */
    public static final int FRAME_TYPE_USERINFO = 25;
    public static final int FRAME_TYPE_SEARCH = 22;
    public static final int FRAME_TYPE_AYQRCODE = 21;
    public static final int FRAME_TYPE_EVENT = 23;
    public static final int FRAME_TYPE_YAOYIYAO = 16;
    public static final int FRAME_TYPE_TOUCHZONE = 26;
    public static final int FRAME_TYPE_TouchProducts = 27;
    public static final int FRAME_TYPE_TouchZapp = 28;
    public static final int FRAME_TYPE_TOUCH_REPUTATION = 29;
    public static final int FRAME_TYPE_TYPE_TOUCH_CROSS = 30;
    public static final int FRAME_TYPE_TOUCH_COUPON = 31;
    /**
     * Category list, product, category, booth, order and forum types; each of these has a case in
     * makeModuleTypeInstance that picks a module by layout number and sometimes by app.
     */
    public static final int FRAME_TYPE_Big_LIST = 101;
    public static final int FRAME_TYPE_product = 200;
    public static final int FRAME_TYPE_category = 201;
    public static final int FRAME_TYPE_booth = 202;
    public static final int FRAME_TYPE_order = 210;
    public static final int FRAME_TYPE_Forum = 410;
    public static final int FRAME_TYPE_Music = 510;
    public static final int FRAME_TYPE_MORE = 9999;

    public static final int FRAME_TYPE_ADDRESS_list = 10035;
    public static final int FRAME_TYPE_PhotoAlbum = 10008;

    public static final int FRAME_TYPE_ABOUT = 10009;
    public static final int FRAME_TYPE_MYFAVORITE = 10010;
    public static final int FRAME_TYPE_AnotherWebViewModule = 10011;
    public static final int Type_Favorite_picture = 10012;
    public static final int FRAME_TYPE_SWITCHING = 10013;
    public static final int FRAME_TYPE_FLYER_FAVORITE = 10014;
    public static final int FRAME_TYPE_YY_FAVORITE = 10015;
    public static final int FRAME_TYPE_HISTORY = 10016;
    public static final int FRAME_TYPE_FREEMODULE = 10017;
    /**
     * Keeps the small value 24 although it sits among the 100xx codes; it is a separate case from
     * FRAME_TYPE_DAZIBAOMODULE, which is 10018.
     */
    public static final int FRAME_TYPE_DAZIBAO_ITEM = 24;
    public static final int FRAME_TYPE_RATINGMODULE = 10019;
    public static final int FRAME_TYPE_AYEMAIL = 10020;
    public static final int FRAME_TYPE_AYSMS = 10021;
    public static final int FRAME_TYPE_PUSH_HISTORY = 10022;
    public static final int FRAME_TYPE_REPORT = 10023;
    public static final int FRAME_TYPE_MAPDETAILS = 10024;
    public static final int FRAME_TYPE_SCANNEDCODE = 10025;
    public static final int FRAME_TYPE_EVENT_LOCATION = 10026;
    public static final int FRAME_TYPE_LABLE = 10027;
    public static final int FRAME_TYPE_MACRO_PART2_MORE = 10028;
    public static final int FRAME_TYPE_EDIT_USERINFO = 10029;
    public static final int FRAME_TYPE_CHOOSE_COUNTRY = 10030;
    public static final int FRAME_TYPE_SHOP_DETAILS = 10031;
    public static final int FRAME_TYPE_SHOPPING_CART = 10032;
    public static final int FRAME_TYPE_CHECK_ORDER = 10033;
    public static final int FRAME_TYPE_EDIT_ADDRESS = 10034;
    public static final int FRAME_TYPE_EditInvoiceInfo = 10036;
    public static final int FRAME_TYPE_GOODS_FAVORITE = 10037;
    public static final int FRAME_TYPE_CouponListModule = 10038;
    public static final int FRAME_TYPE_UserOrderListModule = 10039;
    public static final int FRAME_TYPE_UserOrderDetailsModule = 10040;
    public static final int FRAME_TYPE_Registration = 10041;
    public static final int FRAME_TYPE_Audit = 10042;
    public static final int FRAME_TYPE_Audit_edit_user = 10043;
    public static final int FRAME_TYPE_Browse = 10044;
    public static final int FRAME_TYPE_DescHtml = 10045;
    public static final int FRAME_TYPE_ShowMoreBigtrip = 10046;
    public static final int FRAME_TYPE_editOrderAddress = 10047;
    public static final int FRAME_TYPE_showHtml = 10048;
    public static final int FRAME_TYPE_TopUp = 10049;
    public static final int FRAME_TYPE_invitation = 10050;
    public static final int FRAME_TYPE_UploadInfo = 10051;
    public static final int FRAME_TYPE_BUSINESS_DETAILS = 10052;
    public static final int FRAME_TYPE_suyun_order_info = 10053;
    public static final int FRAME_TYPE_EditRouteModule = 10054;
    public static final int FRAME_TYPE_SuyunRouteDetailsModule = 10055;
    public static final int FRAME_TYPE_SuyunOrderModule = 10056;
    public static final int FRAME_TYPE_SuyunOrderDetailsModule = 10057;
    public static final int FRAME_TYPE_SuyunOrderListModule = 10058;
    public static final int FRAME_TYPE_SuyunServiceOrderDetailsModule = 10059;
    public static final int FRAME_TYPE_ChooseCarLocalModule = 10060;
    public static final int FRAME_TYPE_OrderAllocationModule = 10061;
    public static final int FRAME_TYPE_SuyunMapModule = 10062;
    public static final int FRAME_TYPE_SubsidyShopsModule = 10063;
    public static final int FRAME_TYPE_CampusModule = 10064;
    public static final int FRAME_TYPE_ChooseCarProductionModule = 10065;
    public static final int FRAME_TYPE_MerchantsGoodsDetailsModule = 10066;
    public static final int FRAME_TYPE_DriverAuditModule = 10067;
    public static final int FRAME_TYPE_SubsidyOrderListModule = 10068;
    public static final int FRAME_TYPE_SubsidyOrderDetails = 10069;
    public static final int FRAME_TYPE_UserInfoCouponListModule = 10070;
    /**
     * 系统消息
     */
    public static final int FRAME_TYPE_SysMessageModule = 10071;
    public static final int FRAME_TYPE_MerchantsDesc = 10072;
    public static final int FRAME_TYPE_RateWithImageModule = 10073;

    public static final int FRAME_TYPE_EDIT_DriverInfo = 10074;
    /**
     * 物流世界 查线
     */
    public static final int FRAME_TYPE_Wuliushijie_lines = 10075;
    public static final int FRAME_TYPE_Wuliushijie_booth_details = 10076;
    public static final int FRAME_TYPE_WuliushijiePostGoods = 10077;
    public static final int FRAME_TYPE_WuliushijieTixianModule = 10078;
    public static final int FRAME_TYPE_WuliushijieBuyerBids = 10079;
    public static final int FRAME_TYPE_WuliushijieBidding = 10080;
    public static final int FRAME_TYPE_WuliushijieChooseBid = 10081;
    public static final int FRAME_TYPE_WuliushijieOrderDetails = 10082;
    public static final int FRAME_TYPE_SettingModule = 10083;
    public static final int FRAME_TYPE_WalletModule = 10084;
    public static final int FRAME_TYPE_WLSJ_PaymentDetails = 10085;
    public static final int FRAME_TYPE_WLSJCashToAlipayModule = 10086;
    public static final int FRAME_TYPE_WLSJCashToYinlianModule = 10087;
    public static final int FRAME_TYPE_WLSJCashRecord = 10088;
    public static final int FRAME_TYPE_MM_SearchGoodsList = 10089;
    public static final int FRAME_TYPE_MM_MerchantsDetailsModule = 10090;
    public static final int FRAME_TYPE_MM_MerchantsProductDetailsModule = 10091;
    public static final int FRAME_TYPE_MM_MMReleaseMerchantsModule = 10092;
    public static final int FRAME_TYPE_MM_MMReleaseProductModule = 10093;
    public static final int FRAME_TYPE_MM_MMProductManagerModule = 10094;
    public static final int FRAME_TYPE_MMSearchBoothModule = 10095;
    public static final int FRAME_TYPE_MMSearchProductModule = 10096;
    public static final int FRAME_TYPE_ForumRatingModule = 10097;
    public static final int FRAME_TYPE_EditYXBBUserInfo = 10098;
    public static final int FRAME_TYPE_YXBBOrderModule = 10099;
    public static final int FRAME_TYPE_PayCallBackModule = 10100;
    /**
     * 商迹和商品收藏
     */
    public static final int FRAME_TYPE_MMDJMerchantsProductFavoriteModule = 10101;
    public static final int FRAME_TYPE_AboutOfHtmlModule = 10102;
    public static final int FRAME_TYPE_MDAsAMemberModule = 10103;
    public static final int FRAME_TYPE_LazyBossProducts = 10104;
    public static final int FRAME_TYPE_LazyBoss_BoothDetails = 10105;
    public static final int FRAME_TYPE_LazyBossCates = 10106;
    public static final int FRAME_TYPE_LazyBossReleaseProduct = 10107;
    public static final int FRAME_TYPE_MM_Favorite_Booth = 10108;
    public static final int FRAME_TYPE_LazyBoss_Order_Details = 10109;
    public static final int FRAME_TYPE_SAPE_OrderList = 10110;
    public static final int FRAME_TYPE_SAPE_OrderDetails = 10111;
    /**
     * 个人空间
     */
    public static final int FRAME_TYPE_PersonalSpaceModule = 10112;

    public static final int FRAME_TYPE_Yuemei_shoppers = 10113;

    public static final int FRAME_TYPE_Yuemei_client = 10114;
    public static final int FRAME_TYPE_Forum_iFollowWho = 10115;
    public static final int FRAME_TYPE_Forum_whoFollowMe = 10116;
    public static final int FRAME_TYPE_Xing_Audit = 10117;
    public static final int FRAME_TYPE_MMDJFavoriteProductModule = 10118;

    public static final int FRAME_TYPE_NormalOrderDetails = 10119;
    /**
     * The passenger variant 10122 builds the same module class as the driver variant 10121 and
     * differs only by the payProductOfChengke flag set in the factory.
     */
    public static final int FRAME_TYPE_Sanjinxing_BuyerBidsModule = 10120;
    public static final int FRAME_TYPE_Sanjinxing_PayProductOfDriverModule = 10121;
    public static final int FRAME_TYPE_Sanjinxing_PayProductOfPassengersModule = 10122;
    public static final int FRAME_TYPE_LazyBoss_TwoLevelCate = 10123;
    public static final int FRAME_TYPE_Sanjinxing_Order_Details = 10124;
    public static final int FRAME_TYPE_Quanmin_AppointmentNewModule = 10125;
    public static final int FRAME_TYPE_Quanmin_BoothDetails = 10126;
    public static final int FRAME_TYPE_Chucheng_editProduct = 10127;
    public static final int FRAME_TYPE_ChuchengBoothDetailsModule = 10128;
    public static final int FRAME_TYPE_SHOWDoc = 10129;
    public static final int FRAME_TYPE_Sape_editProduct = 10130;
    public static final int FRAME_TYPE_Sape_BoothDetails = 10131;
    public static final int FRAME_TYPE_Sape_product_yuyue = 10132;
    public static final int FRAME_TYPE_Sape_product_dingzhi = 10133;
    public static final int FRAME_TYPE_favorite_booth = 10134;
    public static final int FRAME_TYPE_Booth_Details_Yixiang = 10135;
    public static final int FRAME_TYPE_Product_Details_Yixiang = 10136;

    public static final int FRAME_TYPE_PayModule_Simple = 10137;
    public static final int FRAME_TYPE_YX_asmember = 10138;
    public static final int FRAME_TYPE_JobSearch_editProduct = 10139;
    public static final int FRAME_TYPE_YXManageBooth = 10140;

    public static final int FRAME_TYPE_YXBuyerOrderList = 10141;
    public static final int FRAME_TYPE_YXBuyerOrderDetails = 10142;
    public static final int FRAME_TYPE_YXCheck_consumerCode = 10143;
    public static final int FRAME_TYPE_Forum_Report = 10144;
    public static final int FRAME_TYPE_Jixie_Qiuzu = 10145;
    public static final int FRAME_TYPE_Jixie_Chuzu = 10146;
    public static final int FRAME_TYPE_Jixie_Qiushou = 10147;
    public static final int FRAME_TYPE_Jixie_Chushou = 10148;
    public static final int FRAME_TYPE_Jixie_Qiuzhi = 10149;
    public static final int FRAME_TYPE_Chihuo_OrderList = 10150;
    public static final int FRAME_TYPE_Chihuo_OrderDetails = 10151;
    /**
     * Three codes that all build JXLableOnTitle; the factory tells them apart with jx_zu_shou_tag
     * values 1, 2 and 3.
     */
    public static final int FRAME_TYPE_Jixie_fragment_zu = 10152;
    public static final int FRAME_TYPE_Jixie_fragment_shou = 10153;
    public static final int FRAME_TYPE_Jixie_fragment_qiuzhi = 10154;
    public static final int FRAME_TYPE_rate_products = 10155;
    public static final int FRAME_TYPE_Quanmin_baodanList = 10156;
    public static final int FRAME_TYPE_Quanmin_baodanDetails = 10157;
    public static final int FRAME_TYPE_Quanmin_maidan = 10158;
    /**
     * Codes with the FRAME_ prefix continue the same numbering as FRAME_TYPE_, so uniqueness must
     * be checked across both prefixes.
     */
    public static final int FRAME_zizhuan_share_web = 10159;
    public static final int FRAME_YX_Reply = 10160;
    public static final int FRAME_zizhuan_share = 10161;
    public static final int FRAME_zizhuan_chongzhi = 10162;
    public static final int FRAME_zizhuan_payList = 10163;
    public static final int FRAME_zizhuan_ad_details = 10164;
    public static final int FRAME_zizhuan_ads = 10165;
    public static final int FRAME_zizhuan_pay_callback = 10166;
    public static final int FRAME_Quanmin_PointMoney_ProductDetails = 10167;
    public static final int FRAME_Zhainan_Ad = 10168;

    /**
     * Codes with the FR_ prefix continue the same sequence from 10169 upward; the next free value
     * after this list is 10188.
     */
    public static final int FR_zizhuan_tg_pay = 10169;
    public static final int FR_zizhuan_Mission_Details = 10170;
    public static final int FR_zizhuan_userinfo_tuiguang = 10171;
    public static final int FR_zizhuan_userinfo_reward = 10172;
    public static final int FR_zizhuan_tributeOfTudi = 10173;

    public static final int FR_lvkuang_Fuction_webview = 10174;
    public static final int FR_ZZ_MyTudi = 10175;
    public static final int FR_ZZ_cash2Alipay = 10176;
    public static final int FR_ZZ_cash2Yinlian = 10177;

    public static final int FR_Qipei_BoothDetails = 10178;
    public static final int FR_Wellfar_Msg = 10179;
    public static final int FR_Wellfar_OrderList = 10180;
    public static final int FR_Wellfar_OrderDetails = 10181;

    public static final int FR_KYD_CardList = 10182;
    public static final int FR_KYD_CardDetails = 10183;
    public static final int FR_KYD_Card_jilu = 10184;

    public static final int FR_RuiDe_PassWord = 10185;
    public static final int FR_RuiDe_Choose_Payway = 10186;
    public static final int FR_RuiDe_Order_Details = 10187;



    /**
     * Looked up by the constructor and used by stop to cancel every notification the app has
     * posted.
     */
    public static NotificationManager notificationManager;
    public static AyfoCloud ayfoCloud;
    /**
     * Android settings id read in initImei and then handed to OT.loginOttForPush.
     */
    public static String androidId;

    /**
     * Filled by initImei with the UUID kept in preferences under "deviceImei"; empty until start
     * runs.
     */
    public static String deviceImei = "";
    public static List<GiftCard> giftCards;

    /**
     * One GPS adapter per engine, built in the constructor; the mount, read and stop methods below
     * all delegate to it.
     */
    private DalratorGpsAdapter gpsAdapter;

    public static final boolean writeHtmlToSdcard = false;

    /**
     * Lazily creates the engine on first call; once an instance exists the context argument is
     * ignored and the existing engine is returned.
     */
    public static SpotLiveEngine getInstance(Context context) {
        if (instance == null) {
            instance = new SpotLiveEngine(context);
        }
        return instance;
    }

    /**
     * Assigning instance first makes this object the singleton even when code calls the
     * constructor directly instead of getInstance.
     */
    public SpotLiveEngine(Context ctx) {
        instance = this;
        context = ctx;

        // Only the first construction opens the preferences, because the field is static and later
        // constructions find it set.
        if (userInfo == null) {
            userInfo = context.getSharedPreferences("next_ui", Context.MODE_PRIVATE);
        }
        // These statics are overwritten on every construction; the model handler receives the
        // application context, while the GPS adapter gets ctx as given.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        spotliveModelHandler = new SpotliveModelHandler(context.getApplicationContext());
        gpsAdapter = new DalratorGpsAdapter(context);
    }

    /**
     * Replays locally queued user messages at boot: operations "1" and "2" are sent to the server
     * as transactions of type 1 and 2, operations "5" and "6" are deleted from the table, and any
     * other value leaves the row untouched.
     */
    private void addOnStartJsonTransaction() {
        // Requires creatDB to have run, since userMessageDao is null before that.
        List<UserMessage> list = userMessageDao.loadAll();
        AyTransaction ayTransaction = null;
        // An empty table means nothing to replay, so the method stops here.
        if (list.size() <= 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            String operation = list.get(i).getOperation();
            // Cleared at the top of each pass so a transaction built for an earlier row is not
            // sent again for a later row that is only deleted or ignored.
            ayTransaction = null;
            Long mid = list.get(i).getId();
            // The operation is compared with equals on the stored value, so a row whose operation
            // is null would throw here; for rows (7,"1") and (8,"5") the loop sends
            // AyTransaction(7, null, 1) and deletes row 8.
            if (operation.equals("1")) {
                ayTransaction = new AyTransaction(mid, null, 1);
            } else if (operation.equals("2")) {
                ayTransaction = new AyTransaction(mid, null, 2);
            } else if (operation.equals("5")) {
                // Operations "5" and "6" get no server call; their rows are removed by primary
                // key.
                userMessageDao.deleteByKey(mid);
            } else if (operation.equals("6")) {
                userMessageDao.deleteByKey(mid);
            }
            // Only operations "1" and "2" leave a non-null transaction, so only they reach the
            // server.
            if (ayTransaction != null) {
                MousekeTools.sendToServer(ayTransaction);
            }
        }
    }

    /**
     * Picks the secret key placeholder from the current language, and as a side effect wipes all
     * local data when the language differs from the one stored last time.
     */
    private static String getGuojiaxincailiaoSecretKey() {
        String guojiaxincailiaoKey = "";
        // Reads preferences through instance.context, so the engine must exist before this is
        // called.
        PreferenceUtil.init(instance.context);
        final String lastLast = PreferenceUtil.getString("lastLangKey", "");
        // When the stored language and AppHelper.currentLang differ, MousekeTools.clearAllData
        // runs before the new language is recorded.
        if (!lastLast.equals(AppHelper.currentLang)) {
            MousekeTools.clearAllData();
        }
        // Stores the current language so the next call only clears data if the language changes
        // again.
        PreferenceUtil.commitString("lastLangKey", AppHelper.currentLang);
        // "fr" gives SECRET_KEY_FR, "en" gives SECRET_KEY_EN and any other language, for example
        // "de", gives SECRET_KEY_DEFAULT.
        guojiaxincailiaoKey = AppHelper.currentLang.equals("fr") ? "SECRET_KEY_FR" : AppHelper
                .currentLang.equals("en") ? "SECRET_KEY_EN" : "SECRET_KEY_DEFAULT";
        return guojiaxincailiaoKey;
    }

    /**
     * Chooses the app id placeholder by the same language rule as the secret key, so "fr" gives
     * APP_ID_FR, "en" APP_ID_EN and everything else APP_ID_DEFAULT; unlike the key helper it
     * clears nothing.
     */
    private static String getGuojiaxincailiaoAppid() {
        String guojiaxincailiaoAppid = "";
        guojiaxincailiaoAppid = AppHelper.currentLang.equals("fr") ? "APP_ID_FR" : AppHelper.currentLang
                .equals("en") ? "APP_ID_EN" : "APP_ID_DEFAULT";
        return guojiaxincailiaoAppid;
    }

    /**
     * Both share overloads ignore their content and only show an OK dialog with the text of
     * resource "_no_share_interface_".
     */
    public static void startShareActivity(Context context, ShareBody body) {
        AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_no_share_interface_"));
    }

    public static void startShareActivity(Context context, String shareTitle, String shareContent) {
        AyDialog.showSimpleMsgOnlyOk(context, MousekeTools.getTextFromResId(context, "_no_share_interface_"));
    }

    /**
     * Runs the boot steps in order: strict mode policies, then replay of queued messages, then a
     * template refresh scheduled for later.
     */
    public void bootStrap() {
        initLocalRessoucesPolicyStrictMode();
        addOnStartJsonTransaction();
        // new Handler() binds to the calling thread's Looper, so bootStrap must run on a thread
        // that has one, such as the main thread; the task fires 10000 ms, ten seconds, after the
        // post.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Builds UpdateHtmlStyleTask with the engine's stored context and the fixed
                // arguments "layout", 0 and 2, then sends its request.
                UpdateHtmlStyleTask updateHtmlTemplate = new UpdateHtmlStyleTask("layout", 0, 2,
                        context);
                updateHtmlTemplate.sendRequest();
            }
        }, 10000);

    }

    /**
     * Installs StrictMode policies unless AppFlags.strictModeOff is set, in which case nothing is
     * changed.
     */
    private void initLocalRessoucesPolicyStrictMode() {
        if (AppFlags.strictModeOff) {
            return;
        }
        // StrictMode exists from API level 11 (Honeycomb), so older devices skip both policies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Thread policy flags disk reads, disk writes and network use on the calling thread
            // and only logs them.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            // VM policy flags SQLite objects that are never closed; penaltyDeath ends the process
            // when such a leak is detected, so database handles must be closed while strict mode
            // is on.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
                    .build());
        }

    }

    /**
     * Resolves SecretKey from the stored "uni_key" setting and then calls initAppId, which depends
     * on the key just set.
     */
    private void initSecretKeyAndAppId() {
        VarSetting aSetting = MousekeTools.getAppSettingHandler()
                .readSingleSettingWithKey("uni_key", "dalrator");
        // For this app a missing setting, or a stored value equal to one of the three
        // placeholders, is replaced by the language-derived placeholder; any other stored value is
        // kept as the key.
        if (CurrentApp.currentAppIsGuojiaxincailiao()) {
            if (aSetting != null) {
                SecretKey = aSetting.getValue();
                // Comparing the stored value with the placeholders means a key saved under one
                // language is recomputed when the language changes, e.g. a stored SECRET_KEY_EN
                // becomes SECRET_KEY_FR after switching to French.
                if (SecretKey.equals("SECRET_KEY_FR") || SecretKey.equals("SECRET_KEY_EN")
                        || SecretKey.equals("SECRET_KEY_DEFAULT")) {
                    SecretKey = getGuojiaxincailiaoSecretKey();
                }
            } else {
                SecretKey = getGuojiaxincailiaoSecretKey();
            }
        } else if (aSetting == null) {
            // Other apps without a stored value get SECRET_KEY_DEFAULT, written as setting
            // "Aysecret" in domain "dalrator" and used for this run.
            MousekeTools.getAppSettingHandler().writeSetting("Aysecret", "SECRET_KEY_DEFAULT", "dalrator");
            SecretKey = "SECRET_KEY_DEFAULT";
        } else {
            SecretKey = aSetting.getValue();
        }
        // Must follow the key resolution, because initAppId tests SecretKey against the
        // placeholders.
        initAppId();
    }

    /**
     * Opens or creates the database file "spotlive.db" in writable mode and fills every static DAO
     * field from one session; it has to run before any code touches the DAOs.
     */
    public static void creatDB(Context context) {
        db = new DaoMaster.DevOpenHelper(context, "spotlive.db", null).getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();

        // Each DAO field is filled from the matching session getter; the field names and getter
        // names do not always match, so check the getter when changing which DAO a field holds.
        itemDao = daoSession.getNoteDao();
        userMessageDao = daoSession.getUserMessageDao();
        varSettingDao = daoSession.getVarSettingDao();
        favoriteDao = daoSession.getCollectionDao();
        historyDao = daoSession.getHistoryDao();
        ratingsDao = daoSession.getRatingsDao();
        pushHistoryDao = daoSession.getPushHistoryDao();

        followingDao = daoSession.getFollowingDao();
    }

    /**
     * Resolves AppId from the "appid_name" setting in domain "appid_domain", mirroring the secret
     * key rules.
     */
    private void initAppId() {
        VarSetting aSetting = MousekeTools.getAppSettingHandler()
                .readSingleSettingWithKey("appid_name", "appid_domain");
        if (CurrentApp.currentAppIsGuojiaxincailiao()) {
            // For this app the stored id wins when present, and the language-derived placeholder
            // is used only when no setting exists.
            AppId = aSetting != null ? aSetting.getValue() : getGuojiaxincailiaoAppid();
            // A stored id is overridden by the language placeholder when SecretKey is itself a
            // placeholder, which keeps AppId on the same language as the key.
            if (aSetting != null && (SecretKey.equals("SECRET_KEY_FR") || SecretKey.equals("SECRET_KEY_EN")
                    || SecretKey.equals("SECRET_KEY_DEFAULT"))) {
                AppId = getGuojiaxincailiaoAppid();
            }
        } else if (aSetting == null) {
            // Other apps without a stored id write APP_ID_DEFAULT under the same key and domain
            // that were read, and use it for this run.
            MousekeTools.getAppSettingHandler().writeSetting("appid_name", "APP_ID_DEFAULT", "appid_domain");
            AppId = "APP_ID_DEFAULT";
        } else {
            AppId = aSetting.getValue();
        }
    }

    /**
     * Builds a throwaway delegate only to learn its class; productStyle 0 means level type 1
     * yields the default instance, never the QR code one.
     */
    public Class<? extends DalratorStageDelegate> getLevelTypeInstanceClass(int type) {
        DalratorStageDelegate aStageDelegate = makeLevelTypeInstance(type, 0);
        return aStageDelegate.getClass();
    }

    /**
     * Same as the one-argument form but passes productStyle on, so type 1 with style 152 returns
     * the QR code delegate class.
     */
    public Class<? extends DalratorStageDelegate> getLevelTypeInstanceClass(int type, int productStyle) {
        DalratorStageDelegate aStageDelegate = makeLevelTypeInstance(type, productStyle);
        return aStageDelegate.getClass();
    }

    /**
     * Maps a level type and product style to a stage delegate: type 1 with style 152 gives the QR
     * code instance, type 7 the video instance, and every other combination the default instance.
     */
    public DalratorStageDelegate makeLevelTypeInstance(int type, int productStyle) {
        // Passing the current field back to the setter keeps an existing constructor and installs
        // a default one if the field is still null, so the calls below never run on null.
        setLevelTypeConstructor(spotliveLevelTypeConstructor);
        DalratorStageDelegate stageDelegate = null;
        switch (type) {
            case 1:
                switch (productStyle) {
                    case 152:
                        stageDelegate = spotliveLevelTypeConstructor.makeQrcodeInstance();
                        break;
                    default:
                        stageDelegate = spotliveLevelTypeConstructor.makeInstance();
                        break;
                }
                break;
            case 7:
                stageDelegate = spotliveLevelTypeConstructor.makeVideoInstance();
                break;
            default:
                stageDelegate = spotliveLevelTypeConstructor.makeInstance();
                break;
        }
        return stageDelegate;
    }

    /**
     * Accepts null and replaces it with a new default SpotliveLevelTypeConstructor, so the field
     * is never null after this call.
     */
    public void setLevelTypeConstructor(SpotliveLevelTypeConstructor levelTypeConstructor) {
        spotliveLevelTypeConstructor = levelTypeConstructor == null ? new SpotliveLevelTypeConstructor()
                : levelTypeConstructor;
    }

    /**
     * Central factory for screens: it switches on moduleType, and for many types chooses further
     * by theme, by layoutType or by which app is running, then returns a new module, sometimes
     * after passing it a small JSON object of options.
     */
    public SpotliveModule makeModuleTypeInstance(int moduleType, String theme, Long layoutType, Context aContext) {
        // The three log lines record layout, theme and type on every call, which helps trace which
        // branch produced a screen.
        AyLog.e("SpotliveEngineTheme", "spotLayout:" + layoutType);
        AyLog.e("SpotliveEngineTheme", "theme:" + theme);
        AyLog.e("SpotliveEngineTheme", "type:" + moduleType);

        // Default theme value 2, which is the value that selects ExplorerModule in the list branch
        // below.
        long themeInt = 2;
        SpotliveModule module;

        // Many branches subtract from layoutType, a boxed Long; unboxing a null Long throws
        // NullPointerException, so callers reaching a layout test must pass a non-null layout.
        switch (moduleType) {
            case FRAME_TYPE_IMAGE:
                module = new PhotoAlbumModule(aContext);
                break;
            case FRAME_TYPE_VIDEO:
                module = new DalratorVideoModule(aContext);
                break;
            case FRAME_TYPE_LIST:
                // a missing or non-numeric theme falls back to 2
                if (theme != null) {
                    try {
                        themeInt = Long.parseLong(theme);
                    } catch (Exception e) {
                        themeInt = 2;
                    }
                }
                // Theme is checked before layout, so a theme among 1 to 9, 11 to 16, 19 to 21, 23,
                // 25, 28 or 100000 decides the module and the layout is never looked at; a null or
                // non-numeric theme becomes 2 and gives ExplorerModule.
                if (themeInt == 2) {
                    module = new ExplorerModule(aContext);
                } else if (themeInt == 4) {
                    module = new MosaicModule(aContext);
                } else if (themeInt == 1) {
                    // Theme 1 depends on the running app: one app gets the shopping cart, all
                    // others the Solar module.
                    if (CurrentApp.currentAppIsDeyiruye()) {
                        module = new ShoppingCartModule(aContext);

                    } else {
                        module = new SolarModule(aContext);
                    }
                } else if (themeInt == 6) {
                    module = new StreamlineModule(aContext);
                } else if (themeInt == 5) {
                    module = new SubwayModule(aContext);
                } else if (themeInt == 7) {
                    module = new RailwayModule(aContext);
                } else if (themeInt == 3) {
                    // Theme 3 follows the same pattern as theme 1: one app gets the shopping cart,
                    // the rest get VanillaModule.
                    if (CurrentApp.currentAppIsKuaigou()) {
                        module = new ShoppingCartModule(aContext);
                    } else {
                        module = new VanillaModule(aContext);
                    }
                } else if (themeInt == 8) {
                    module = new LableModule(aContext);
                } else if (themeInt == 9) {
                    module = new GlendoModule(aContext);
                } else if (themeInt == 11) {
                    module = new StreamWayModule(aContext);
                } else if (themeInt == 12) {
                    module = new BluetwinsPullModule(aContext);
                } else if (themeInt == 13) {
                    module = new ThemeBigtripModule(aContext);
                } else if (themeInt == 14) {
                    module = new ThemeTouchSetModule(aContext);
                } else if (themeInt == 15) {
                    module = new FastOrderModule(aContext);
                } else if (themeInt == 16) {
                    module = new WaterfallModule(aContext);
                } else if (themeInt == 19) {
                    module = new DriverUpdateStateModule(aContext);
                } else if (themeInt == 21) {
                    module = new ChooseCarLocalModule(aContext);
                } else if (themeInt == 100000) {
                    // The value 100000 is a theme number like the others; it is compared only with
                    // the parsed theme, not with the layout.
                    module = new ChooseCarModule(aContext);
                } else if (themeInt == 20) {
                    module = new UploadInfoModule(aContext);
                } else if (themeInt == 25) {
                    module = new ChooseTireKindModule(aContext);
                } else if (themeInt == 23) {
                    module = new MerchantsModule(aContext);
                } else if (themeInt == 28) {
                    // Theme 28 gives the title-label module, with a separate variant for the
                    // logistics app.
                    if (CurrentApp.currentAppIsWuliushijie()) {
                        module = new WLSJ_LableOnTitleModule(aContext);
                    } else {
                        module = new LableOnTitleModule(aContext);
                    }
                } else if (layoutType - 31 == spotlayout_none) {
                    module = new WuliushijieAudit_huozhu(aContext);
                } else if (layoutType - 33 == spotlayout_none) {
                    module = new WuliushijiePostGoods(aContext);
                } else if (layoutType - 38 == spotlayout_none) {
                    module = new WuliushijieGoodsNearBy(aContext);
                } else if (layoutType - 32 == spotlayout_none) {
                    module = new WuliushijieAudit_siji(aContext);
                } else if (layoutType - 35 == spotlayout_none) {
                    module = new WLSJ_DriversNearByModule(aContext);
                } else if (layoutType - 43 == spotlayout_none) {
                    module = new MMReleaseGoodsModule(aContext);
                } else if (layoutType - 44 == spotlayout_none) {
                    module = new MMSearchGoodsDirectory(aContext);
                } else if (layoutType - 45 == spotlayout_none || layoutType - 133 == spotlayout_none) {
                    module = new MM_Merchants_NearBy(aContext);
                } else if (layoutType - 52 == spotlayout_none) {
                    module = new MM_Merchants_SearchForKeyWord(aContext);
                } else if (layoutType - 48 == spotlayout_none) {
                    module = new QP_Second_ListModule(aContext);
                } else if (layoutType - 49 == spotlayout_none) {
                    module = new YXBBGrowingUpModule(aContext);
                } else if (layoutType - 54 == spotlayout_none) {
                    module = new YXBBMallModule(aContext);
                } else if (layoutType - 57 == spotlayout_none) {
                    module = new MMDJAuditModule(aContext);
                } else if (layoutType - 135 == spotlayout_none) {
                    module = new CartSpitByBoothModule(aContext);
                } else if (layoutType - 67 == spotlayout_none || layoutType - 221 == spotlayout_none || layoutType - 68 == spotlayout_none) {
                    if (!CurrentApp.currentAppIsLanzhuanggui_booth() && !CurrentApp.currentAppIsLanzhuanggui() && !CurrentApp.currentAppIsChuchengzhuangyuan() && !CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
                        module = new ShoppingCartModule(aContext);
                    } else {
                        module = new CartSpitByBoothModule(aContext);
                    }
                } else if (layoutType - 61 == spotlayout_none) {
                    module = new LazyBossReleaseBoothModule(aContext);
                } else if (layoutType - 62 == spotlayout_none) {
                    module = new LazyBossReleaseProductModule(aContext);
                    // Operation tag 1 is passed to the release module here, while
                    // FRAME_TYPE_LazyBossReleaseProduct passes 2, so the same class receives a
                    // different operation depending on how it was opened.
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(LazyBossReleaseProductModule.operationTag, 1);
                        module.setObject(jsonObject);
                    } catch (Exception e) {

                    }
                } else if (layoutType - 63 == spotlayout_none) {
                    // Layout 63 passes the product-manager tag, whereas
                    // FRAME_TYPE_LazyBoss_TwoLevelCate passes the product-cate tag to the same
                    // class.
                    module = new LazyBossTwoLevelCateModule(aContext);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(LazyBossTwoLevelCateModule.moduleTag_key, "moduleTag_lazyboss_product_manager");
                        module.setObject(jsonObject);
                    } catch (Exception e) {

                    }
                } else if (layoutType - 69 == spotlayout_none) {
                    module = new LazyBossFavoriteProductModule(aContext);
                } else if (layoutType - 78 == spotlayout_none) {
                    module = new LazyBossBoothListModule(aContext);
                } else if (layoutType - 77 == spotlayout_none) {
                    module = new WLSJLinesModule(aContext);
                } else if (layoutType - 76 == spotlayout_none) {
                    module = new XingNearByModule(aContext);
                } else if (layoutType - 87 == spotlayout_none) {
                    module = new SCSHPayCostModule(aContext);
                } else if (layoutType - 92 == spotlayout_none) {
                    module = new MerchantsSearchByKeys(aContext);
                } else if (layoutType - 94 == spotlayout_none) {
                    // Layouts 94 and 98 build the same carpool module and differ only by
                    // tag_Driver, 0 here and 1 for layout 98.
                    module = new SanjinxingToCarpoolModule(aContext);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("tag_Driver", 0);
                        module.setObject(object);
                    } catch (Exception e) {

                    }
                } else if (layoutType - 95 == spotlayout_none) {
                    module = new SanjinxingUserAssetModule(aContext);
                } else if (layoutType - 96 == spotlayout_none) {
                    // Layouts 96 and 102 both give SanjinxingFetchOrderModule, and 99 and 97 both
                    // give SanjinxingProductSearchModule; each pair has no option passed, so the
                    // two layouts behave the same.
                    module = new SanjinxingFetchOrderModule(aContext);
                } else if (layoutType - 99 == spotlayout_none) {
                    module = new SanjinxingProductSearchModule(aContext);
                } else if (layoutType - 105 == spotlayout_none) {
                    module = new SanjinxingMobinauteAssetModule(aContext);
                } else if (layoutType - 102 == spotlayout_none) {
                    module = new SanjinxingFetchOrderModule(aContext);
                } else if (layoutType - 101 == spotlayout_none) {
                    module = new SanjinxingGoodsOfDriverModule(aContext);
                } else if (layoutType - 97 == spotlayout_none) {
                    module = new SanjinxingProductSearchModule(aContext);
                } else if (layoutType - 117 == spotlayout_none) {
                    module = new LazyBossSearchProductsModule(aContext);
                } else if (layoutType - 146 == spotlayout_none) {
                    module = new LazyBossSearchBoothsModule(aContext);
                } else if (layoutType - 98 == spotlayout_none) {
                    module = new SanjinxingToCarpoolModule(aContext);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("tag_Driver", 1);
                        module.setObject(object);
                    } catch (Exception e) {

                    }
                } else if (layoutType - 104 == spotlayout_none) {
                    module = new SanjinxingDriverAuditModule(aContext);
                } else if (layoutType - 120 == spotlayout_none) {
                    module = new QuanminBoothsModule(aContext);
                } else if (layoutType - 115 == spotlayout_none) {
                    module = new ChuchengProductGridModule(aContext);
                } else if (layoutType - 111 == spotlayout_none) {
                    // Layout 111 gives the job-search release module for one app and the Chucheng
                    // release module for all others.
                    if (CurrentApp.cAisZhaohuoer_booth()) {
                        module = new M_JobSearchReleaseProduct(aContext);
                    } else {
                        module = new ChuchengReleaseProductModule(aContext);
                    }
                } else if (layoutType - 112 == spotlayout_none) {
                    module = new MMProductManagerModule(aContext);
                } else if (layoutType - 110 == spotlayout_none) {
                    module = new ChuchengBoothAuditModule(aContext);
                } else if (layoutType - 113 == spotlayout_none) {
                    module = new LoveCityReleaseBoothModule(aContext);
                } else if (layoutType - 123 == spotlayout_none) {
                    module = new PersonalForumModule(aContext);
                } else if (layoutType - 136 == spotlayout_none) {
                    module = new UserInfo_LazyBoss_Logistics(aContext);
                } else if (layoutType - 131 == spotlayout_none) {
                    module = new SapeReleaseBoothModule(aContext);
                } else if (layoutType - 132 == spotlayout_none) {
                    module = new SapeReleaseProductModule(aContext);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(SapeReleaseProductModule.operationTag, 1);
                        module.setObject(jsonObject);
                    } catch (Exception e) {

                    }
                } else if (layoutType - 134 == spotlayout_none) {
                    module = new BoothListViewModule(aContext);
                } else if (layoutType - 142 == spotlayout_none) {
                    module = new ShowItemsByLevelModule(aContext);
                } else if (layoutType - 154 == spotlayout_none) {
                    module = new YXBoothlistViewModule(aContext);
                } else if (layoutType - 148 == spotlayout_none) {
                    module = new YXRecommendModule(aContext);
                } else if (layoutType - 149 == spotlayout_none) {
                    module = new YXConsumeModule(aContext);
                } else if (layoutType - 150 == spotlayout_none) {
                    module = new YXFreeEntryModule(aContext);
                } else if (layoutType - 153 == spotlayout_none) {
                    module = new YXInputVoucherModule(aContext);
                } else if (layoutType - 162 == spotlayout_none) {
                    module = new ChooseZappCityModule(aContext);
                } else if (layoutType - 156 == spotlayout_none) {
                    module = new YXOrderManagerModule(aContext);
                } else if (layoutType - 158 == spotlayout_none) {
                    module = new YXConsumptionModule(aContext);
                } else if (layoutType - 159 == spotlayout_none) {
                    module = new YXBoothMangerListModule(aContext);
                } else if (layoutType - 163 == spotlayout_none) {
                    module = new JobSearchAuditModule(aContext);
                } else if (layoutType - 157 == spotlayout_none) {
                    module = new YXKoubeiModule(aContext);
                } else if (layoutType - 172 == spotlayout_none) {
                    module = new JXReleaseChuShouModule(aContext);
                } else if (layoutType - 170 == spotlayout_none) {
                    module = new JXReleaseChuzuModule(aContext);
                } else if (layoutType - 173 == spotlayout_none) {
                    module = new JXReleaseQiuShouModule(aContext);
                } else if (layoutType - 171 == spotlayout_none) {
                    module = new JXReleaseQiuzuModule(aContext);
                } else if (layoutType - 174 == spotlayout_none) {
                    module = new JXReleaseQiuzhiModule(aContext);
                } else if (layoutType - 183 == spotlayout_none) {
                    module = new JXChushouListModule(aContext);
                } else if (layoutType - 182 == spotlayout_none) {
                    module = new JXChuzuListModule(aContext);
                } else if (layoutType - 181 == spotlayout_none) {
                    module = new JXQiushouListModule(aContext);
                } else if (layoutType - 184 == spotlayout_none) {
                    module = new JXQiuzuListModule(aContext);
                } else if (layoutType - 180 == spotlayout_none) {
                    module = new JXQiuzhiListModule(aContext);
                } else if (layoutType - 185 == spotlayout_none) {
                    module = new JXNearByProductModule(aContext);
                } else if (layoutType - 188 == spotlayout_none) {
                    module = new YouPinExplorerModule(aContext);
                } else if (layoutType - 168 == spotlayout_none) {
                    module = new M_QuanminBoothList(aContext);
                } else if (layoutType - 190 == spotlayout_none) {
                    module = new ToutiaoListModule(aContext);
                } else if (layoutType - 191 == spotlayout_none) {
                    module = new WeixinListModule(aContext);
                } else if (layoutType - 196 == spotlayout_none) {
                    module = new M_Zhaohuoer_Release_Booth(aContext);
                } else if (layoutType - 197 == spotlayout_none) {
                    module = new M_Zhaohuoer_Release_product(aContext);
                } else if (layoutType - 199 == spotlayout_none) {
                    // Layout 199 opens the pay list with chongzhi_way_from_tag 1; the
                    // FRAME_zizhuan_payList case opens the same class with 2.
                    module = new M_Zizhuan_PayList(aContext);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(M_Zizhuan_chongzhi.chongzhi_way_from_tag, 1);
                        module.setObject(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (layoutType - 27 == spotlayout_none) {
                    module = new M_DriverAudit(aContext);
                } else if (layoutType - 41 == spotlayout_none) {
                    module = new M_LvkuangOrders(aContext);
                } else if (layoutType - 200 == spotlayout_none) {
                    module = new M_Lvkuang_Qiangdan(aContext);
                } else if (layoutType - 202 == spotlayout_none) {
                    module = new M_Drivers_nearby(aContext);
                } else if (layoutType - 206 == spotlayout_none) {
                    module = new M_Mission_Hall(aContext);
                } else if (layoutType - 208 == spotlayout_none) {
                    module = new M_Mission_Fanwei(aContext);
                } else if (layoutType - 216 == spotlayout_none) {
                    module = new M_Kyd_PayList(aContext);
                } else if (layoutType - 225 == spotlayout_none) {
                    module = new ZZ_Choice_Flyer(aContext);
                } else {
                    // A layout that matched none of the tests above falls back to ExplorerModule,
                    // the same module as the default theme.
                    module = new ExplorerModule(aContext);
                }
                break;
            // User info screen chosen by a long chain where the first match wins: secret key and
            // app tests come first, and only if none match are layout values 2, 1, 3, 91 and 93
            // consulted.
            case FRAME_TYPE_USERINFO:
                // Each SecretKey test compares against a fixed literal; since SecretKey is empty
                // before start, these branches only apply after initSecretKeyAndAppId.
                if (SecretKey.equals("SECRET_KEY_2") || CurrentApp.cAisLvkuang()) {
                    module = new UserInfo_weidao(aContext);
                } else if (SecretKey.equals("SECRET_KEY_3")) {
                    module = new UserInfo_yangche(aContext);
                } else if (CurrentApp.cAisKayidai() || CurrentApp.cAisRuide()) {
                    module = new UserInfo_Kayidai(aContext);
                } else if (SecretKey.equals("SECRET_KEY_4") || CurrentApp.currentAppIsyourongbao() || SecretKey.equals("SECRET_KEY_5")) {
                    module = new UserInfo_toubiao(aContext);
                } else if (AppHelper.appPackage.equals("com.dalrator.apps.guojiaxincailiao") || CurrentApp.currentAppIsKouqiang() || CurrentApp.currentAppIsDianmei() || CurrentApp.cAisHongrun() || CurrentApp.cAisWeishe() || CurrentApp.cAisYunaipu() || CurrentApp.cAisDianlan() || CurrentApp.cAisYipinju() || CurrentApp.currentAppIsLvchenghui()) {
                    module = new UserInfo_guojiaxincailiao(aContext);
                } else if (SecretKey.equals("SECRET_KEY_6")) {
                    module = new UserInfo_shunfengche_siji(aContext);
                } else if (CurrentApp.currentAppIsWuliushijie() || CurrentApp.currentAppIsChuchengzhuangyuan_booth() || CurrentApp.currentAppIsChuchengzhuangyuan()) {
                    module = new UserInfo_Wuliushijie_siji(aContext);
                } else if (CurrentApp.currentAppIsYuemei()) {
                    module = new UserInfo_Yuemei(aContext);
                } else if (CurrentApp.currentAppIsYixinbaobei()) {
                    module = new UserInfo_YixinBaby(aContext);
                } else if (SecretKey.equals("SECRET_KEY_7")) {
                    module = new UserInfo_weidao(aContext);
                } else if (CurrentApp.currentAppIsYuanfang() || CurrentApp.currentAppIsYuemei() || CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver() || CurrentApp.currentAppIsLoveTheCity_Booth() || CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsLanzhuanggui_logistics() || CurrentApp.currentAppIsZhongtuan() || CurrentApp.cAisJixie() || CurrentApp.cAisEJina() || CurrentApp.cAisMufan() || CurrentApp.cAisLvkuangcz() || CurrentApp.currentAppIsLoveTheCity()) {
                    module = new UserInfo_yuanfang(aContext);
                } else if (CurrentApp.currentAppIsMiaomu()) {
                    module = new UserInfo_miaomu(aContext);
                } else if (CurrentApp.currentAppIsMingde() || CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth() || CurrentApp.cAisBaobei()||CurrentApp.cAisYoupin()) {
                    module = new UserInfo_MingDe(aContext);
                } else if (CurrentApp.currentAppIsChihuo() ||CurrentApp.currentAppIsChihuo_booth()) {
                    module = new UserInfo_weidao(aContext);
                } else if (CurrentApp.cAisZizhuan()) {
                    module = new UserInfo_Zizhuan(aContext);
                } else if (layoutType == spotlayout_none + 2) {
                    module = new UserInfo_weidao(aContext);
                } else if (layoutType == spotlayout_none + 1) {
                    module = new UserInfoModule(aContext);
                } else if (layoutType == spotlayout_none + 3) {
                    module = new UserInfo_toubiao(aContext);
                } else if (layoutType - 91 == spotlayout_none) {
                    module = new UserInfo_yuanfang(aContext);
                } else if (layoutType - 93 == spotlayout_none) {
                    module = new UserInfo_weidao(aContext);
                } else{
                    // An unmatched case ends with the same module used for the package-based
                    // branch.
                    module = new UserInfo_guojiaxincailiao(aContext);
                }
                break;
            // Flyer screen: layouts 144 and 215 are checked before the app test, so layout 144
            // gives Flyer_FengongsiModule even in the app that otherwise gets M_Kyd_Flyer.
            case FRAME_TYPE_FLYER:
                if (layoutType - 144 == spotlayout_none) {
                    module = new Flyer_FengongsiModule(aContext);
                } else if (layoutType - 215 == spotlayout_none) {
                    module = new M_Kyd_Flyer(aContext);
                } else if (CurrentApp.cAisDuolacaiquan()) {
                    module = new M_Kyd_Flyer(aContext);
                } else {
                    module = new SpotliveFlyerModule(aContext);
                }
                break;
            // Category list: layouts 88 and 90 build the same class with productsCateTheme 2 and 1
            // respectively; unlisted layouts get JDShopModule.
            case FRAME_TYPE_Big_LIST:
                if (layoutType - 58 == spotlayout_none) {
                    module = new LazyBossAllCategoriesModule(aContext);
                } else if (layoutType - 88 == spotlayout_none) {
                    module = new ProductsCateModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("productsCateTheme", 2);
                        module.setObject(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (layoutType - 90 == spotlayout_none) {
                    module = new ProductsCateModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("productsCateTheme", 1);
                        module.setObject(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (layoutType - 109 == spotlayout_none) {
                    module = new LazyBossBoothsWithCateModule(aContext);
                } else {
                    module = new JDShopModule(aContext);
                }
                break;
            // Product detail: the statics for the current product and product id in both detail
            // classes are cleared first, so a new screen does not show the previously opened
            // product.
            case FRAME_TYPE_product:
                MerchantsGoodsDetailsModule.currentProduct = null;
                MerchantsGoodsDetailsModule.currentProductId = null;
                BaseProductDetailsModule.currentProduct = null;
                BaseProductDetailsModule.currentProductId = null;
                // Layout 22 and the final fallback follow the same rule, a goods search list for
                // one app and the goods details module for the others.
                if (layoutType - 22 == spotlayout_none) {
                    if (CurrentApp.currentAppIsYangche()) {
                        module = new SearchGoodsListModule(aContext);
                    } else {
                        module = new MerchantsGoodsDetailsModule(aContext);
                    }
                } else if (layoutType - 74 == spotlayout_none) {
                    module = new SapeAppointmentModule(aContext);
                } else if (layoutType - 72 == spotlayout_none) {
                    module = new DressCustomModule(aContext);
                } else if (layoutType - 83 == spotlayout_none) {
                    module = new SCGJServiceModule(aContext);
                } else if (layoutType - 121 == spotlayout_none) {
                    module = new QuanminAppointmentModule(aContext);
                } else if (layoutType - 140 == spotlayout_none) {
                    // The flag is a static field, so setting it for layout 140 affects the class
                    // as a whole; this method never sets it back.
                    module = new MerchantsGoodsDetailsModule(aContext);
                    MerchantsGoodsDetailsModule.payForPoint = true;
                } else if (layoutType - 141 == spotlayout_none) {
                    module = new YXProductDetailsModule(aContext);
                } else if (layoutType - 165 == spotlayout_none) {
                    module = new M_QuanminChexian(aContext);
                } else if (layoutType - 167 == spotlayout_none) {
                    // Layouts 167 and 189 build the same insurance module with shouxian_type 2 and
                    // 1 respectively.
                    module = new M_QuanminShouxian(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("shouxian_type", 2);
                        module.setObject(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (layoutType - 189 == spotlayout_none) {
                    module = new M_QuanminShouxian(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("shouxian_type", 1);
                        module.setObject(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (layoutType - 213 == spotlayout_none) {
                    module = new M_SimpleBuyProduct(aContext);
                } else if (layoutType - 222 == spotlayout_none) {
                    module = new M_RuiDe_Chongzhi(aContext);
                } else {
                    if (CurrentApp.currentAppIsYangche()) {
                        module = new SearchGoodsListModule(aContext);
                    } else {
                        module = new MerchantsGoodsDetailsModule(aContext);
                    }
                }
                break;
            // Web page: layouts 201 and 226 both build the share module with tag_webview_vc true;
            // other layouts except 205 get the standard web page module.
            case FRAME_TYPE_WEB:
                if (layoutType - 201 == spotlayout_none) {
                    module = new ZizhuanShareModule(aContext);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("tag_webview_vc", true);
                        module.setObject(jsonObject);
                    } catch (Exception e) {

                    }
                } else if (layoutType - 226 == spotlayout_none) {
                    module = new ZizhuanShareModule(aContext);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("tag_webview_vc", true);
                        module.setObject(jsonObject);
                    } catch (Exception e) {

                    }
                } else if (layoutType - 205 == spotlayout_none) {
                    module = new M_ZhaiNanWebPage(aContext);
                } else {
                    module = new SpotliveWebpageModule(aContext);
                }
                break;
            // Phone type: layout 219 gives the OTT list, otherwise the contact module.
            case FRAME_TYPE_PHONE:
                if (layoutType - 219 == spotlayout_none) {
                    module = new M_Ott_list(aContext);
                } else {
                    module = new SpotliveContactModule(aContext);
                }
                break;
            // Contact type: layout 81 gives the business card module, every other layout the
            // contact module.
            case FRAME_TYPE_Contact:
                if (layoutType - 81 == spotlayout_none) {
                    module = new BusinessCardModule(aContext);
                } else {
                    module = new ContactModule(aContext);
                }
                break;
            case FRAME_TYPE_TouchZapp:
                module = new SwitchOrDownloadAppModule(aContext);
                break;
            case FRAME_TYPE_TOUCH_COUPON:
                module = new CouponsModule(aContext);
                break;
            case FRAME_TYPE_MAPS:
                module = new AyMapModule(aContext);
                break;
            // Message type: layout 2 gives the audit screen; layout 1 and all others give the new
            // message module.
            case FRAME_TYPE_MSG:
                if (layoutType == spotlayout_none + 1) {
                    module = new SpotliveMessageModuleNew(aContext);
                } else if (layoutType == spotlayout_none + 2) {
                    module = new AuditModule(aContext);
                } else {
                    module = new SpotliveMessageModuleNew(aContext);
                }
                break;
            case FRAME_TYPE_TOUCHZONE:
                module = new TouchZoneModule(aContext);
                break;
            // Product touch screen: two fixed key values pick their own modules, then a
            // product-details-with-points check, and otherwise the simple shop details.
            case FRAME_TYPE_TouchProducts:
                if (SecretKey.equals("SECRET_KEY_8")) {
                    module = new ShopDetailForCleanModule(aContext);
                } else if (SecretKey.equals("SECRET_KEY_2")) {
                    module = new ShopDetailsModule(aContext);
                } else if (CurrentApp.productDetailsWidthPoint()) {
                    module = new YXBBGoodsDetailsModule(aContext);
                } else {
                    module = new ShopDetailsSimpleModule(aContext);
                }
                break;
            case FRAME_TYPE_AYQRCODE:
                module = new AyQrcodeModule(aContext);
                break;
            case Type_Favorite_picture:
                module = new ShowFavoritePictureModule(aContext);
                break;
            case FRAME_TYPE_EVENT:
                module = new EventModule(aContext);
                break;
            case FRAME_TYPE_SEARCH:
                module = new SearchModule(aContext);
                break;
            case FRAME_TYPE_ABOUT:
                module = new AboutDalratorModule(aContext);
                break;
            case FRAME_TYPE_PhotoAlbumGallery:
                module = new PhotoAlbumPagerModule(aContext);
                break;
            case FRAME_TYPE_MYFAVORITE:
                module = new MyFavoriteModule(aContext);
                break;
            case FRAME_TYPE_AnotherWebViewModule:
                module = new AnotherWebViewModule(aContext);
                break;
            case FRAME_TYPE_SWITCHING:
                module = new SwitchViewModule(aContext);
                break;
            case FRAME_TYPE_FLYER_FAVORITE:
                module = new FlyerFavoriteModule(aContext);
                break;
            case FRAME_TYPE_HISTORY:
                module = new HistoryModule(aContext);
                break;
            // The static Dazibao.FROM_NAME is set before the module is built, so it already holds
            // "dazibao" when the constructor runs; the forum fallback below sets "forum" instead.
            case FRAME_TYPE_DAZIBAOMODULE:
                Dazibao.FROM_NAME = "dazibao";
                module = new DazibaoModule(aContext);
                break;
            case FRAME_TYPE_RATINGMODULE:
                module = new RatingModule(aContext);
                break;
            case FRAME_TYPE_AYEMAIL:
                module = new AyEmailModule(aContext);
                break;
            case FRAME_TYPE_AYSMS:
                module = new AySMSModule(aContext);
                break;
            case FRAME_TYPE_PUSH_HISTORY:
                module = new PushHistoryModule(aContext);
                break;
            case FRAME_TYPE_EVENT_LOCATION:
                module = new EventLocationModule(aContext);
                break;
            // Layouts 50 and 56 give forum modules; anything else gives the dazibao module with
            // FROM_NAME set to "forum".
            case FRAME_TYPE_DAZIBAO_ITEM:
                if (layoutType - 50 == spotlayout_none) {
                    module = new ForumModule(aContext);
                } else if (layoutType - 56 == spotlayout_none) {
                    module = new ForumMDModule(aContext);
                } else {
                    Dazibao.FROM_NAME = "forum";
                    module = new DazibaoModule(aContext);
                }
                break;
            // Forum type: layouts 73, 103, 122 and 125 pass forum_adapter_kind 2, 3, 4 and 5, with
            // key_manager true for 122 and 125; an unlisted layout passes kind 4 without
            // key_manager.
            case FRAME_TYPE_Forum:
                if (layoutType - 50 == spotlayout_none) {
                    module = new ForumModule(aContext);
                } else if (layoutType - 56 == spotlayout_none) {
                    module = new ForumMDModule(aContext);
                } else if (layoutType - 73 == spotlayout_none) {
                    module = new ForumMDModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("forum_adapter_kind", 2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // setObject is called outside the try block here, so the module receives the
                    // object even if a put had thrown.
                    module.setObject(jsonObject);
                } else if (layoutType - 103 == spotlayout_none) {
                    module = new ForumMDModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("forum_adapter_kind", 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.setObject(jsonObject);
                } else if (layoutType - 122 == spotlayout_none) {
                    module = new ForumMDModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("forum_adapter_kind", 4);
                        jsonObject.put("key_manager", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.setObject(jsonObject);
                } else if (layoutType - 125 == spotlayout_none) {
                    module = new ForumMDModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("forum_adapter_kind", 5);
                        jsonObject.put("key_manager", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.setObject(jsonObject);
                } else {
                    module = new ForumMDModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("forum_adapter_kind", 4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    module.setObject(jsonObject);
                }
                break;
            case FRAME_TYPE_REPORT:
                module = new ReportModule(aContext);
                break;
            case FRAME_TYPE_SCANNEDCODE:
                module = new ScannedCodeModule(aContext);
                break;
            case FRAME_TYPE_EDIT_USERINFO:
                module = new EditUserInfoModule(aContext);
                break;
            case FRAME_TYPE_MAPDETAILS:
                module = new MapDetailsModule(aContext);
                break;
            // Same cart rule as layouts 67, 221 and 68: the four named apps get the cart split by
            // booth, every other app the plain cart.
            case FRAME_TYPE_SHOPPING_CART:
                if (!CurrentApp.currentAppIsLanzhuanggui_booth() && !CurrentApp.currentAppIsLanzhuanggui() && !CurrentApp.currentAppIsChuchengzhuangyuan() && !CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
                    module = new ShoppingCartModule(aContext);
                } else {
                    module = new CartSpitByBoothModule(aContext);
                }
                break;
            // Order list: two app checks are made before any layout test, so in those apps the
            // layout has no effect; layouts 108 and 107 share one module.
            case FRAME_TYPE_order:
                if (CurrentApp.currentAppIsShunfengche()) {
                    module = new SuyunOrderListModule(aContext);
                } else if (CurrentApp.cAisLvkuang() || CurrentApp.cAisLvkuangcz()) {
                    module = new M_LvkuangOrders(aContext);
                } else if (layoutType - 79 == spotlayout_none) {
                    module = new LazyBossBuyersOrderListModule(aContext);
                } else if (layoutType - 80 == spotlayout_none) {
                    module = new LazyBossMerchantsOrderModule(aContext);
                } else if (layoutType - 82 == spotlayout_none) {
                    module = new LazyBossLogisticsOrderModule(aContext);
                } else if (layoutType - 108 == spotlayout_none || layoutType - 107 == spotlayout_none) {
                    module = new Sanjinxing_LableOnTitleModule(aContext);
                } else if (layoutType - 138 == spotlayout_none) {
                    module = new SapeOrderListModule(aContext);
                } else {
                    module = new NormalOrderListModule(aContext);
                }
                break;
            case FRAME_TYPE_CHOOSE_COUNTRY:
                module = new ChooseCountryModule(aContext);
                break;
            case FRAME_TYPE_EDIT_ADDRESS:
                module = new OrderAddressModule(aContext);
                break;
            // Order check screen: the fixed key value wins first, then apps using the new product
            // flow get a subsidy order or pay module, and the rest get CheckOrderModule.
            case FRAME_TYPE_CHECK_ORDER:
                if (SecretKey.equals("SECRET_KEY_8")) {
                    module = new CleanOrderModule(aContext);
                } else if (CurrentApp.currentAppUseNewProduct()) {
                    if (CurrentApp.currentAppIsYangche()) {
                        module = new SubsidyOrderModule(aContext);
                    } else {
                        module = new PayModule(aContext);
                    }
                } else {
                    module = new CheckOrderModule(aContext);
                }
                break;
            case FRAME_TYPE_LABLE:
                module = new LableModule(aContext);
                break;
            case FRAME_TYPE_MACRO_PART2_MORE:
                module = new GlendoPart2MoreModule(aContext);
                break;
            case FRAME_TYPE_GOODS_FAVORITE:
                module = new GoodsFavoriteModule(aContext);
                break;
            case FRAME_TYPE_CouponListModule:
                module = new CouponListModule(aContext);
                break;
            // User order list uses the same precedence as the order check: fixed key value first,
            // then the new product flow, then the older list module.
            case FRAME_TYPE_UserOrderListModule:
                if (SecretKey.equals("SECRET_KEY_8")) {
                    module = new CleanOrderListModule(aContext);
                } else if (CurrentApp.currentAppUseNewProduct()) {
                    module = new NormalOrderListModule(aContext);
                } else {
                    module = new UserOrderListModule(aContext);
                }
                break;
            case FRAME_TYPE_UserOrderDetailsModule:
                module = new UserOrderDetailsModule(aContext);
                break;
            case FRAME_TYPE_Registration:
                module = new RegistrationScreenModule(aContext);
                break;
            case FRAME_TYPE_Audit:
                module = new AuditModule(aContext);
                break;
            case FRAME_TYPE_Audit_edit_user:
                module = new EditAuditUserInfo(aContext);
                break;
            case FRAME_TYPE_DescHtml:
                module = new DescHtmlPagerModule(aContext);
                break;
            case FRAME_TYPE_Browse:
                module = new BrowseHistoryModule(aContext);
                break;
            case FRAME_TYPE_ShowMoreBigtrip:
                module = new ShowMoreBigtrip(aContext);
                break;
            case FRAME_TYPE_editOrderAddress:
                module = new EditOrderAddressModule(aContext);
                break;
            case FRAME_TYPE_showHtml:
                module = new ShowHtmlModule(aContext);
                break;
            case FRAME_TYPE_ADDRESS_list:
                module = new AddressListModule(aContext);
                break;
            case FRAME_TYPE_TopUp:
                module = new TopUpModule(aContext);
                break;
            case FRAME_TYPE_invitation:
                module = new InvitationModule(aContext);
                break;
            case FRAME_TYPE_BUSINESS_DETAILS:
                module = new BusinessSaleModule(aContext);
                break;
            case FRAME_TYPE_suyun_order_info:
                module = new SuyunOrderStep1Module(aContext);
                break;
            case FRAME_TYPE_EditRouteModule:
                module = new EditRouteModule(aContext);
                break;
            case FRAME_TYPE_SuyunRouteDetailsModule:
                module = new SuyunRouteDetailsModule(aContext);
                break;
            case FRAME_TYPE_SuyunOrderModule:
                module = new SuyunOrderStep2Module(aContext);
                break;
            case FRAME_TYPE_SuyunOrderDetailsModule:
                module = new SuyunOrderDetailsModule(aContext);
                break;
            case FRAME_TYPE_SuyunOrderListModule:
                module = new SuyunOrderListModule(aContext);
                break;
            case FRAME_TYPE_SuyunServiceOrderDetailsModule:
                module = new SuyunServiceOrderDetailsModule(aContext);
                break;
            case FRAME_TYPE_OrderAllocationModule:
                module = new OrderAllocationModule(aContext);
                break;
            case FRAME_TYPE_SuyunMapModule:
                module = new SuyunMapModule(aContext);
                break;
            // Category screen: layouts 59 and 124 build CategoryProductModule with
            // quanmin_buy_type 2 and 1; unlisted layouts get MerchantsCategoryProductModule.
            case FRAME_TYPE_category:
                if (layoutType - 59 == spotlayout_none) {
                    module = new CategoryProductModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("quanmin_buy_type", 2);
                        module.setObject(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (layoutType - 124 == spotlayout_none) {
                    module = new CategoryProductModule(aContext);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("quanmin_buy_type", 1);
                        module.setObject(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (layoutType - 64 == spotlayout_none) {
                    module = new LazyBossSaleCatesModule(aContext);
                } else if (layoutType - 143 == spotlayout_none) {
                    module = new ProductListByLevelModule(aContext);
                } else if (layoutType - 164 == spotlayout_none) {
                    module = new YXTuangoulistModule(aContext);
                } else {
                    module = new MerchantsCategoryProductModule(aContext);
                }
                break;
            // Booth screen: the booth and merchant statics are cleared before choosing, so the new
            // screen starts without the previous booth; layout 47 and every unlisted layout both
            // give QiPeiMerchantModule.
            case FRAME_TYPE_booth:
                BoothDetailsWithGridProductModule.currentBooth = null;
                BoothDetailsWithGridProductModule.boothId = null;
                MMMerchantsDetailsModule.merchantsId = null;
                if (layoutType - 53 == spotlayout_none) {
                    module = new MMDJBoothListModule(aContext);
                } else if (layoutType - 47 == spotlayout_none) {
                    module = new QiPeiMerchantModule(aContext);
                } else if (layoutType - 51 == spotlayout_none) {
                    module = new MMMerchantsDetailsModule(aContext);
                } else if (layoutType - 89 == spotlayout_none) {
                    module = new MerchantsHtmlModule(aContext);
                } else if (layoutType - 129 == spotlayout_none) {
                    module = new YXBoothDetailsModule(aContext);
                } else if (layoutType - 169 == spotlayout_none) {
                    module = new M_QuanminBoothDetails(aContext);
                }else if (layoutType - 137 == spotlayout_none) {
                    module = new LazyBossBoothDetailsModule(aContext);
                } else {
                    module = new QiPeiMerchantModule(aContext);
                }
                break;
            case FRAME_TYPE_DriverAuditModule:
                module = new DriverAuditModule(aContext);
                break;
            case FRAME_TYPE_SubsidyShopsModule:
                module = new SubsidyShopsModule(aContext);
                break;
            case FRAME_TYPE_CampusModule:
                module = new CampusModule(aContext);
                break;
            case FRAME_TYPE_ChooseCarProductionModule:
                module = new ChooseCarProductionModule(aContext);
                break;
            case FRAME_TYPE_MerchantsGoodsDetailsModule:
                module = new MerchantsGoodsDetailsModule(aContext);
                break;
            case FRAME_TYPE_SubsidyOrderListModule:
                module = new SubsidyOrderListModule(aContext);
                break;
            case FRAME_TYPE_SubsidyOrderDetails:
                module = new SubsidyOrderDetails(aContext);
                break;
            case FRAME_TYPE_UserInfoCouponListModule:
                module = new UserInfoCouponListModule(aContext);
                break;
            case FRAME_TYPE_SysMessageModule:
                module = new SysMessageModule(aContext);
                break;
            case FRAME_TYPE_MerchantsDesc:
                module = new HtmlDescModule(aContext);
                break;
            case FRAME_TYPE_RateWithImageModule:
                module = new RateWithImageModule(aContext);
                break;
            case FRAME_TYPE_EDIT_DriverInfo:
                module = new EditDriverInfoModule(aContext);
                break;
            case FRAME_TYPE_Wuliushijie_lines:
                module = new WLSJLinesModule(aContext);
                break;
            case FRAME_TYPE_Wuliushijie_booth_details:
                module = new WLSJBoothDetailsModule(aContext);
                break;
            case FRAME_TYPE_WuliushijiePostGoods:
                module = new WuliushijiePostGoods(aContext);
                break;
            case FRAME_TYPE_WuliushijieTixianModule:
                module = new WuliushijieTixianModule(aContext);
                break;
            case FRAME_TYPE_WuliushijieBuyerBids:
                module = new WuliushijieBuyerBids(aContext);
                break;
            case FRAME_TYPE_WuliushijieBidding:
                module = new WuliushijieBidding(aContext);
                break;
            case FRAME_TYPE_WuliushijieChooseBid:
                module = new WuliushijieChooseBid(aContext);
                break;
            case FRAME_TYPE_WuliushijieOrderDetails:
                module = new WuliushijieOrderDetails(aContext);
                break;
            case FRAME_TYPE_SettingModule:
                module = new SettingModule(aContext);
                break;
            case FRAME_TYPE_WalletModule:
                module = new WuliushijieWalletModule(aContext);
                break;
            case FRAME_TYPE_WLSJ_PaymentDetails:
                module = new WLSJPaymentDetailsModule(aContext);
                break;
            case FRAME_TYPE_WLSJCashToAlipayModule:
                module = new WLSJCashToAlipayModule(aContext);
                break;
            case FRAME_TYPE_WLSJCashToYinlianModule:
                module = new WLSJCashToYinlianModule(aContext);
                break;
            case FRAME_TYPE_WLSJCashRecord:
                module = new WLSJCashRecord(aContext);
                break;
            case FRAME_TYPE_MM_SearchGoodsList:
                module = new SearchGoodsListModule(aContext);
                break;
            case FRAME_TYPE_MM_MerchantsDetailsModule:
                module = new MMMerchantsDetailsModule(aContext);
                break;
            case FRAME_TYPE_MM_MerchantsProductDetailsModule:
                module = new MMMerchantsProductDetailsModule(aContext);
                break;
            case FRAME_TYPE_MM_MMReleaseMerchantsModule:
                module = new MMReleaseMerchantsModule(aContext);
                break;
            case FRAME_TYPE_MM_MMReleaseProductModule:
                module = new MMReleaseGoodsModule(aContext);
                break;
            case FRAME_TYPE_MM_MMProductManagerModule:
                module = new MMProductManagerModule(aContext);
                break;
            case FRAME_TYPE_MMSearchBoothModule:
                module = new MMSearchBoothModule(aContext);
                break;
            case FRAME_TYPE_MMSearchProductModule:
                module = new MMSearchProductModule(aContext);
                break;
            case FRAME_TYPE_ForumRatingModule:
                module = new ForumRatingModule(aContext);
                break;
            case FRAME_TYPE_EditYXBBUserInfo:
                module = new EditYXBBUserInfo(aContext);
                break;
            case FRAME_TYPE_YXBBOrderModule:
                module = new YXBBOrderModule(aContext);
                break;
            case FRAME_TYPE_PayCallBackModule:
                module = new PayCallBackModule(aContext);
                break;
            case FRAME_TYPE_MMDJMerchantsProductFavoriteModule:
                module = new MMDJMerchantsProductFavoriteModule(aContext);
                break;
            case FRAME_TYPE_AboutOfHtmlModule:
                module = new AboutOfHtmlModule(aContext);
                break;
            case FRAME_TYPE_MDAsAMemberModule:
                module = new MDAsAMemberModule(aContext);
                break;
            case FRAME_TYPE_LazyBossProducts:
                module = new LazyBossSearchProductsModule(aContext);
                break;
            case FRAME_TYPE_LazyBoss_BoothDetails:
                module = new LazyBossBoothDetailsModule(aContext);
                break;
            // The LazyBoss categories code opens the product manager with login_Key 1 rather than
            // a category module.
            case FRAME_TYPE_LazyBossCates:
                module = new ProductManagerModule(aContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("login_Key", 1);
                    module.setObject(jsonObject);
                } catch (Exception e) {
                }
                break;
            // Operation tag 2 here, against 1 for layout 62 in the list branch.
            case FRAME_TYPE_LazyBossReleaseProduct:
                module = new LazyBossReleaseProductModule(aContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(LazyBossReleaseProductModule.operationTag, 2);
                    module.setObject(jsonObject);
                } catch (Exception e) {
                }
                break;
            case FRAME_TYPE_MM_Favorite_Booth:
                module = new MMFavoriteBoothModule(aContext);
                break;
            case FRAME_TYPE_LazyBoss_Order_Details:
                module = new LazyBossOrderDetailsModule(aContext);
                break;
            case FRAME_TYPE_SAPE_OrderList:
                module = new SapeOrderListModule(aContext);
                break;
            case FRAME_TYPE_SAPE_OrderDetails:
                module = new SapeOrderDetailsModule(aContext);
                break;
            case FRAME_TYPE_PersonalSpaceModule:
                module = new PersonalSpaceModule(aContext);
                break;
            case FRAME_TYPE_Yuemei_shoppers:
                module = new YuemeiShoppersModule(aContext);
                break;
            case FRAME_TYPE_Yuemei_client:
                module = new YuemeiClientModule(aContext);
                break;
            // Both follow directions open FollowersModule with no option, so the two codes build
            // identical modules here.
            case FRAME_TYPE_Forum_iFollowWho:
            case FRAME_TYPE_Forum_whoFollowMe:
                module = new FollowersModule(aContext);
                break;
            case FRAME_TYPE_PayModule_Simple:
                module = new SimplePayModule(aContext);
                break;
            case FRAME_TYPE_Xing_Audit:
                module = new XingAuditModule(aContext);
                break;
            case FRAME_TYPE_MMDJFavoriteProductModule:
                module = new MMDJFavoriteProductModule(aContext);
                break;
            case FRAME_TYPE_NormalOrderDetails:
                module = new NormalOrderDetailsModule(aContext);
                break;
            case FRAME_TYPE_Sanjinxing_BuyerBidsModule:
                module = new Sanjinxing_BuyerBidsModule(aContext);
                break;
            case FRAME_TYPE_Sanjinxing_PayProductOfDriverModule:
                module = new SanjinxingPayProductOfDriverModule(aContext);
                break;
            // Same class as the driver case, with payProductOfChengke true as the only difference.
            case FRAME_TYPE_Sanjinxing_PayProductOfPassengersModule:
                module = new SanjinxingPayProductOfDriverModule(aContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("payProductOfChengke", true);
                    module.setObject(jsonObject);
                } catch (Exception e) {
                }
                break;
            // The product-cate tag here, against the product-manager tag used for layout 63.
            case FRAME_TYPE_LazyBoss_TwoLevelCate:
                module = new LazyBossTwoLevelCateModule(aContext);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(LazyBossTwoLevelCateModule.moduleTag_key, "moduleTag_lazyboss_product_cate");
                    module.setObject(jsonObject);
                } catch (Exception e) {
                }
                break;
            case FRAME_TYPE_Sanjinxing_Order_Details:
                module = new Sanjinxing_OrderDetailsModule(aContext);
                break;
            case FRAME_TYPE_Quanmin_AppointmentNewModule:
                module = new QuanminAppointmentNewModule(aContext);
                break;
            case FRAME_TYPE_Quanmin_BoothDetails:
                module = new M_QuanminBoothDetails(aContext);
                break;
            case FRAME_TYPE_Chucheng_editProduct:
                module = new ChuchengReleaseProductModule(aContext);
                break;
            case FRAME_TYPE_ChuchengBoothDetailsModule:
                module = new ChuchengBoothDetailsModule(aContext);
                break;
            case FRAME_TYPE_SHOWDoc:
                module = new ShowDocModule(aContext);
                break;
            // Editing uses operation tag 2, while layout 132 in the list branch opens the same
            // class with 1.
            case FRAME_TYPE_Sape_editProduct:
                module = new SapeReleaseProductModule(aContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(SapeReleaseProductModule.operationTag, 2);
                    module.setObject(jsonObject);
                } catch (Exception e) {
                }
                break;
            case FRAME_TYPE_Sape_BoothDetails:
                module = new SapeBoothDetailsModule(aContext);
                break;
            case FRAME_TYPE_Sape_product_yuyue:
                module = new SapeAppointmentModule(aContext);
                break;
            case FRAME_TYPE_Sape_product_dingzhi:
                module = new DressCustomModule(aContext);
                break;
            case FRAME_TYPE_favorite_booth:
                module = new FavoriteBoothModule(aContext);
                break;
            case FRAME_TYPE_Booth_Details_Yixiang:
                module = new YXBoothDetailsModule(aContext);
                break;
            case FRAME_TYPE_Product_Details_Yixiang:
                module = new YXProductDetailsModule(aContext);
                break;
            case FRAME_TYPE_YX_asmember:
                module = new YXAsaMemberModule(aContext);
                break;
            case FRAME_TYPE_JobSearch_editProduct:
                module = new M_Zhaohuoer_Release_product(aContext);
                break;
            case FRAME_TYPE_YXManageBooth:
                module = new YXManageBooth(aContext);
                break;
            case FRAME_TYPE_YXBuyerOrderList:
                module = new YXBuyerOrderList(aContext);
                break;
            case FRAME_TYPE_YXBuyerOrderDetails:
                module = new YXBuyerOrderDetails(aContext);
                break;
            case FRAME_TYPE_YXCheck_consumerCode:
                module = new YXCheckConsumerCode(aContext);
                break;
            case FRAME_TYPE_Forum_Report:
                module = new ForumReportModule(aContext);
                break;
            case FRAME_TYPE_Jixie_Qiuzu:
                module = new JXQiuzuDetailsModule(aContext);
                break;
            case FRAME_TYPE_Jixie_Chuzu:
                module = new JXChuzuDetailsModule(aContext);
                break;
            case FRAME_TYPE_Jixie_Qiushou:
                module = new JXQiushouDetailsModule(aContext);
                break;
            case FRAME_TYPE_Jixie_Chushou:
                module = new JXChushouDetailsModule(aContext);
                break;
            case FRAME_TYPE_Jixie_Qiuzhi:
                module = new JXQiuzhiDetailsModule(aContext);
                break;
            case FRAME_TYPE_Chihuo_OrderList:
                module = new M_ChihuoOrderList(aContext);
                break;
            case FRAME_TYPE_Chihuo_OrderDetails:
                module = new M_ChihuoOrderDetails(aContext);
                break;
            // jx_zu_shou_tag 1, 2 and 3 select the rent, sale and job variants of the same
            // title-label module.
            case FRAME_TYPE_Jixie_fragment_zu:
                module = new JXLableOnTitle(aContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("jx_zu_shou_tag", 1);
                    module.setObject(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FRAME_TYPE_Jixie_fragment_shou:
                module = new JXLableOnTitle(aContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("jx_zu_shou_tag", 2);
                    module.setObject(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FRAME_TYPE_Jixie_fragment_qiuzhi:
                module = new JXLableOnTitle(aContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("jx_zu_shou_tag", 3);
                    module.setObject(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FRAME_TYPE_rate_products:
                module = new RateProductsModule(aContext);
                break;
            case FRAME_TYPE_Quanmin_baodanList:
                module = new M_QuanminBaodanList(aContext);
                break;
            case FRAME_TYPE_Quanmin_baodanDetails:
                module = new M_QuanminBaodanDetails(aContext);
                break;
            case FRAME_TYPE_Quanmin_maidan:
                module = new M_Quanmin_Maidan(aContext);
                break;
            case FRAME_zizhuan_share_web:
                module = new ZizhuanShareModule(aContext);
                break;
            case FRAME_YX_Reply:
                module = new YXReplyModule(aContext);
                break;
            case FRAME_zizhuan_share:
                module = new M_ZizhuanShares(aContext);
                break;
            case FRAME_zizhuan_chongzhi:
                module = new M_Zizhuan_chongzhi(aContext);
                break;
            // chongzhi_way_from_tag 2 marks this entry, against 1 for layout 199.
            case FRAME_zizhuan_payList:
                module = new M_Zizhuan_PayList(aContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(M_Zizhuan_chongzhi.chongzhi_way_from_tag, 2);
                    module.setObject(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case FRAME_zizhuan_ad_details:
                module = new M_Zizhuan_AdDetails(aContext);
                break;
            // The ads code builds M_ZizhuanShares, the same class as FRAME_zizhuan_share, with no
            // option to tell them apart.
            case FRAME_zizhuan_ads:
                module = new M_ZizhuanShares(aContext);
                break;
            case FRAME_zizhuan_pay_callback:
                module = new M_Zizhuan_PayCallBack(aContext);
                break;
            case FRAME_Quanmin_PointMoney_ProductDetails:
                module = new M_Quanmin_PointAndMoney_PD(aContext);
                break;
            case FRAME_Zhainan_Ad:
                module = new M_ZhainanAd(aContext);
                break;
            case FR_zizhuan_tg_pay:
                module = new M_Tuiguang_Pay(aContext);
                break;
            case FR_zizhuan_Mission_Details:
                module = new M_Mission_Details(aContext);
                break;
            case FR_zizhuan_userinfo_tuiguang:
                module = new ZZLableOnTitle(aContext);
                break;
            case FR_zizhuan_userinfo_reward:
                module = new M_ZZ_RewardDetails(aContext);
                break;
            case FR_zizhuan_tributeOfTudi:
                module = new M_TributeOfTudi(aContext);
                break;
            case FR_lvkuang_Fuction_webview:
                module = new M_ShowH5ByUrl(aContext);
                break;
            case FR_ZZ_MyTudi:
                module = new M_ZZ_MyTudi(aContext);
                break;
            case FR_ZZ_cash2Alipay:
                module = new M_ZZ_Cash2Alipay(aContext);
                break;
            case FR_ZZ_cash2Yinlian:
                module = new M_ZZ_Cash2Yinlian(aContext);
                break;
            case FR_Qipei_BoothDetails:
                module = new QiPeiMerchantModule(aContext);
                break;
            case FR_Wellfar_Msg:
                module = new M_WFSendMessage(aContext);
                break;
            case FR_Wellfar_OrderList:
                module = new M_WFOrderList(aContext);
                break;
            case FR_Wellfar_OrderDetails:
                module = new WellFarOrderDetails(aContext);
                break;
            case FR_KYD_CardList:
                module = new M_KYDCard_List(aContext);
                break;
            case FR_KYD_CardDetails:
                module = new M_KYDCard_Details(aContext);
                break;
            case FR_KYD_Card_jilu:
                module = new M_KYD_Jilu(aContext);
                break;
            case FR_RuiDe_PassWord:
                module = new M_RuiDe_Psd(aContext);
                break;
            case FR_RuiDe_Choose_Payway:
                module = new M_Ruide_ChoosePayWay(aContext);
                break;
            case FR_RuiDe_Order_Details:
                module = new M_Ruide_OrderDetails(aContext);
                break;
            // Any frame type without its own case, including the string-valued and 10000-range
            // theme types, ends here with ExplorerModule.
            default:
                module = new ExplorerModule(aContext);
                break;
        }
        // Every case and every inner branch assigns module, so the method never returns null
        // unless a constructor throws.
        return module;
    }

    /**
     * Attaches the GPS adapter to the given activity; the equality test compares two different
     * fixed literals, so it is false and the method goes on to mount.
     */
    public void mountGpsAdapter(Activity activity) {
        if ("SECRET_KEY_DEFAULT".equals("SECRET_KEY_1")) {
            return;
        }
        gpsAdapter.mountAdapter(activity);
    }

    /**
     * Registers a transaction with the shared model handler so the given screen is updated; when
     * ayModuleUpdateInterface is null nothing is shown and nothing is registered.
     */
    public void mountLevelDescription(AyTransaction ayTransaction,
                                      AyModuleUpdateInterface ayModuleUpdateInterface) {
        if (ayModuleUpdateInterface != null) {
            // The progress dialog is skipped only when the transaction id equals
            // AppHelper.defaultUserId; ayTransaction itself must not be null because its id is
            // read here.
            if (ayTransaction.getTransactionId() - AppHelper.defaultUserId != 0)
                ayModuleUpdateInterface.showProgressDialog();
            spotliveModelHandler.registerAndUpdate(ayTransaction, ayModuleUpdateInterface);
        }
    }

    /**
     * Returns the adapter's gpsLocation object itself, not a copy.
     */
    public GpsLocation readLastGpsLocation() {
        return gpsAdapter.gpsLocation;
    }

    /**
     * Returns the adapter's currentLocation after optionally overwriting it with the background
     * coordinates; the same object is returned each time, so callers see later changes.
     */
    public GpsLocation readLastKnownLocation() {
        // Only a background latitude above 0.0 replaces the stored coordinates, written as
        // strings; a value of 0.0 or below leaves currentLocation as it was.
        if (DalratorGpsAdapter.backgroundLat > 0.0) {
            gpsAdapter.currentLocation.setLatitude(DalratorGpsAdapter.backgroundLat + "");
            gpsAdapter.currentLocation.setLongitude(DalratorGpsAdapter.backgroundLon + "");
        }
        return gpsAdapter.currentLocation;
    }

    /**
     * Main startup sequence; SecretKey and AppId are resolved before the history entry and before
     * bootStrap, and the database from creatDB must already be open.
     */
    public void start(Context context, String moduleCacheKey) {
        // GPS, shopping and service update time are reset first so this start begins from fresh
        // state.
        gpsAdapter.resetLocation();
        ShoppingPeople.initShoppingInstance(context);
        ServiceEngine.getSE().resetUpdateTime(context);
        // The language comes from the device default locale, for example "fr" on a French device,
        // and is set before the key resolution that depends on it.
        AppHelper.setAppLang(Locale.getDefault().getLanguage());
        initSecretKeyAndAppId();
        // Records a history entry built from AppHelper.ayfoUrl plus SecretKey, the app name
        // string, SecretKey, AppId and "0"; looking up the app name can throw if the resource
        // index is not ready.
        try {
            MousekeTools
                    .getHistoryHandler()
                    .writeHistory(
                            AppHelper.ayfoUrl + SecretKey,
                            context.getResources().getString(
                                    ResourceIndex.getResourceId("R.string.duolacaiquan_app_name")), SecretKey, AppId,
                            "0");
        } catch (Exception e) {
            // On failure the resource index is loaded from the package's R class and the same
            // write is tried once more; a second failure is not caught and leaves start.
            ResourceIndex.mountRessources(AppHelper.appPackage + ".R");
            MousekeTools
                    .getHistoryHandler()
                    .writeHistory(
                            AppHelper.ayfoUrl + SecretKey,
                            context.getResources().getString(
                                    ResourceIndex.getResourceId("R.string.duolacaiquan_app_name")), SecretKey, AppId,
                            "0");
        }
        // Screen metrics are measured only the first time, while dm is still null; the cast needs
        // the context given to start to be an Activity, otherwise a ClassCastException is thrown.
        if (SpotliveTabBarRootActivity.dm == null) {
            SpotliveTabBarRootActivity.dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(SpotliveTabBarRootActivity.dm);
            MousekeTools.setupScreenLayout(SpotliveTabBarRootActivity.dm.widthPixels,
                    SpotliveTabBarRootActivity.dm.heightPixels);
        }
        FavoriteTools.setUserName();
        // Uses the engine's stored context, not the start argument, for the device id, the push
        // login and the device report.
        initImei(this.context);
        AppHelper.initVersionTag();
        // Calls bootStrap through the static instance, which is this engine unless another one was
        // constructed since.
        instance.bootStrap();
        DalratorClientDevice.sendDeviceInformationToServer(this.context);
    }

    /**
     * Fills the device id from preferences, reads the Android id from secure settings, and logs
     * into OTT push with that Android id.
     */
    private void initImei(Context context) {
        deviceImei = getDeviceImei(context);
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        OT.loginOttForPush(context, androidId);
    }

    /**
     * Returns a random UUID that is created once and then persisted under "deviceImei", so the
     * same value comes back on every later start until the app data is cleared.
     */
    private String getDeviceImei(Context context) {
        PreferenceUtil.init(context);
        String defaultValue = "";
        String mdeviceImei = PreferenceUtil.getString("deviceImei", defaultValue);
        // When the stored value equals the default passed to getString, nothing has been saved
        // yet, so a fresh UUID is generated and committed.
        if (defaultValue.equals(mdeviceImei)) {
            mdeviceImei = UUID.randomUUID().toString();
            PreferenceUtil.commitString("deviceImei", mdeviceImei);
        }
        return mdeviceImei;
    }

    /**
     * Delegates to the adapter to stop location updates; mountGpsAdapter attaches the adapter
     * again.
     */
    public void stopUpdateGps() {
        gpsAdapter.stopUpdateGps();
    }

    /**
     * Cancels the running task for one transaction in the shared model handler.
     */
    public void stopAsyncTask(AyTransaction ayTransaction) {
        spotliveModelHandler.stopAsyncTask(ayTransaction);
    }

    /**
     * Shutdown counterpart of start: disconnects Rongyun, cancels every notification, clears the
     * handler's update container and removes all listeners before stopping the service timer.
     */
    public void stop() {
        Rongyun.disconnect();
        notificationManager.cancelAll();
        spotliveModelHandler.clearUpdaterContainer();
        unSetupListener();
        DalratorEventListener.unsetAllListener();
        ServiceEngine.getSE().stopDalratorTimer();
    }

    /**
     * Removes the handler's listeners using the context stored by the constructor.
     */
    private void unSetupListener() {
        spotliveModelHandler.unSetupListener(context);
    }

}
