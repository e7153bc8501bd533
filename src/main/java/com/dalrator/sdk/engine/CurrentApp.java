/*
 * Reports which app build is running. Nearly every method compares SpotLiveEngine.SecretKey with
 * one or two fixed key strings, and a few compare AppHelper.appPackage with package names instead.
 * The class keeps no state of its own, and each call reads the current static values again. Both
 * values must be set before any check, because calling equals on a null reference throws
 * NullPointerException. Matching is exact and case-sensitive. A handful of methods combine others,
 * such as the negation in currentAppUseNewProduct and the ORs in productDetailsWidthPoint and
 * currentAppIsQrcode.
 */
package com.dalrator.sdk.engine;

import com.dalrator.apps.main.AppFlags;
import com.dalrator.myapp.config.AppHelper;

public class CurrentApp {
	/**
	 * Delegates entirely to cAisJiazhuangxiu, so it follows that one key check exactly.
	 */
	public static boolean fabu2GooglePlay() {
		return cAisJiazhuangxiu();
	}

	/**
	 * Other checks depend on this one: currentAppUseNewProduct is its negation.
	 */
	public static boolean currentAppIsSuperMarket() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_66>");
	}

	/**
	 * True for every key other than the one currentAppIsSuperMarket tests, including keys with no
	 * predicate of their own in this class.
	 */
	public static boolean currentAppUseNewProduct() {
		return !currentAppIsSuperMarket();
	}

	public static boolean currentAppIsBihuashijie() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_32>");
	}

	public static boolean currentAppIsWenshiguoye() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_68>");
	}

	public static boolean currentAppIsYuanfang() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_77>");
	}

	public static boolean currentAppIsToubiaobao() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_67>");
	}

	public static boolean currentAppIsQuanminmianfei() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_59>");
	}

	/**
	 * True when either currentAppIsYixinbaobei or currentAppIsQuanminmianfei is true. Giving
	 * another build this behaviour means adding another OR term here.
	 */
	public static boolean productDetailsWidthPoint() {
		return currentAppIsYixinbaobei() || currentAppIsQuanminmianfei();
	}

	/**
	 * Tests the package name, not the key, so its result does not depend on SecretKey but does
	 * need AppHelper.appPackage to be set.
	 */
	public static boolean currentAppIsGuojiaxincailiao() {
		return AppHelper.appPackage.equals("com.dalrator.apps.guojiaxincailiao");
	}

	/**
	 * Accepts two keys. cAIsShunfengche_chezhu and cAIsShunfengche_huozhu each test exactly one of
	 * them, so either being true makes this true.
	 */
	public static boolean currentAppIsShunfengche() {
		return (SpotLiveEngine.SecretKey.equals("<SECRET_KEY_01>") || SpotLiveEngine.SecretKey.equals("<SECRET_KEY_02>"));
	}

	public static boolean cAIsShunfengche_chezhu() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_01>");
	}

	public static boolean cAIsShunfengche_huozhu() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_02>");
	}

	public static boolean cAisZhaohuoer() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_28>");
	}

	/**
	 * Tests only its own key, and cAisZhaohuoer does not test this key, unlike the two-key checks
	 * such as currentAppIsShunfengche.
	 */
	public static boolean cAisZhaohuoer_booth() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_29>");
	}

	/**
	 * Like currentAppIsShunfengche, this is true for either of two keys, but this class has no
	 * separate single-key methods for them.
	 */
	public static boolean currentAppIsWuliushijie() {
		return (SpotLiveEngine.SecretKey.equals("<SECRET_KEY_69>") || SpotLiveEngine.SecretKey.equals("<SECRET_KEY_70>"));
	}

	public static boolean currentAppIsZhongtuan() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_81>");
	}

	public static boolean cAisWELLFAR() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_20>");
	}

	public static boolean cAisRuide() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_18>");
	}
	
	public static boolean cAisTongshengmuying() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_19>");
	}

	public static boolean cAisHongrun() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_08>");
	}

	public static boolean cAisLeshengTechan() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_12>");
	}

	public static boolean cAisLeyingou() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_13>");
	}
	
	public static boolean cAisYoupin() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_25>");
	}

	public static boolean cAisZhainan() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_27>");
	}

	public static boolean cAisKayidai() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_11>");
	}

	public static boolean cAisLongchengHome() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_14>");
	}
	
	public static boolean cAisBaobei() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_03>");
	}
	
	public static boolean cAisDianlan() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_05>");
	}

	public static boolean cAisJixie() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_10>");
	}

	public static boolean cAisYipinju() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_24>");
	}

	public static boolean cAisYunaipu() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_26>");
	}
	
	/**
	 * Three package names match unconditionally. The fourth matches only while
	 * AppFlags.qrcodeDisabled is false, so setting that flag turns this off for that package
	 * alone. The packages checked by currentAppIsScanner and currentAppIsTest are two of the
	 * three, so either of those being true makes this true as well.
	 */
	public static boolean currentAppIsQrcode() {
		return (AppHelper.appPackage.equals("com.dalrator.apps.scanner") ||
		AppHelper.appPackage.equals("com.dalrator.apps.test") ||
		AppHelper.appPackage.equals("com.dalrator.apps.amberwood") ||
		(AppHelper.appPackage.equals("com.dalrator.apps.lanzhanggui") && !AppFlags.qrcodeDisabled));
	}

	public static boolean currentAppIsScanner() {
		return AppHelper.appPackage.equals("com.dalrator.apps.scanner");
	}
	
	public static boolean cAisYeezy350() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_22>");
	}
	
	public static boolean cAisWeishe() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_21>");
	}
	
	public static boolean cAisChuangyigongshe() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_04>");
	}
	
	public static boolean cAisJiazhuangxiu() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_09>");
	}
	
	public static boolean cAisYiXiang() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_23>");
	}
	
	public static boolean cAisMufan() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_17>");
	}
	
	public static boolean cAisEJina() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_07>");
	}

	public static boolean cAisDuolacaiquan() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_06>");
	}
	
	/**
	 * The base, _booth and _logistics methods of this family each test a separate key constant,
	 * and none calls another. A caller that needs to match any of the three must test each one.
	 */
	public static boolean currentAppIsLanzhuanggui(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_47>");
	}
	
	public static boolean currentAppIsLanzhuanggui_booth(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_48>");
	}

	public static boolean currentAppIsMiaocai(){return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_54>");}
	public static boolean currentAppIsPizzas(){return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_57>");}
	
	public static boolean currentAppIsLanzhuanggui_logistics(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_49>");
	}
	
	public static boolean currentAppIsZhongdamen(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_80>");
	}
	
	public static boolean currentAppIsMiaomu(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_55>");
	}

	public static boolean currentAppIsAizaizhe(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_31>");
	}
	public static boolean cAisZizhuan(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_30>");
	}
	
	public static boolean currentAppIsDeyiruye(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_38>");
	}

	public static boolean currentAppIsKuaigou(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_46>");
	}
	
	public static boolean currentAppIsZhihedianlan(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_79>");
	}
	public static boolean currentAppIsFanqieyigou(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_40>");
	}
	
	public static boolean currentAppIsChuchengzhuangyuan(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_36>");
	}
	/**
	 * As with the other _booth methods, the booth key is checked on its own, and
	 * currentAppIsChuchengzhuangyuan does not include it.
	 */
	public static boolean currentAppIsChuchengzhuangyuan_booth(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_37>");
		
	}
	
	public static boolean currentAppIsFanxishengxian(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_41>");
	}
	
	public static boolean currentAppIsXinlongjiashengxian(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_72>");
	}
	public static boolean currentAppIsYinshuangjie(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_75>");
	}
	
	public static boolean currentAppIsYangche() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_74>");
	}
	
	public static boolean currentAppIsLvchenghui() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_52>");
	}
	
	public static boolean currentAppIsChikuang(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_35>");
	}
	
	public static boolean currentAppIsQipei(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_58>");
	}

	public static boolean cAisLvkuang(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_15>");
	}
	
	/**
	 * Tests a key separate from the one in cAisLvkuang, and neither method calls the other.
	 */
	public static boolean cAisLvkuangcz(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_16>");
	}
	
	public static boolean currentAppIsShigewanlixing(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_65>");
	}
	
	public static boolean currentAppIsYuemei(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_78>");
	}
	
	public static boolean currentAppIsDianmei(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_39>");
	}
	
	public static boolean currentAppIsLoveTheCity(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_50>");
	}

	public static boolean currentAppIsLoveTheCity_Booth(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_51>");
	}

	public static boolean currentAppIsHigpa(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_42>");
	}
	
	public static boolean currentAppIsHunqingji(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_43>");
	}
	
	public static boolean currentAppIsXiaoxiongyang(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_71>");
	}
	
	public static boolean currentAppIsYixinbaobei(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_76>");
	}

	public static boolean currentAppIsyourongbao(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_82>");
	}
	
	/**
	 * Package check; the same package also makes currentAppIsQrcode true.
	 */
	public static boolean currentAppIsTest(){
		return AppHelper.appPackage.equals("com.dalrator.apps.test");
	}

	public static boolean currentAppIsKouqiang() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_45>");
	}
	
	public static boolean currentAppIsKongshenghuo(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_44>");
	}
	
	public static boolean currentAppIsSanjinxing(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_62>");
	}
	
	/**
	 * Driver variant with its own key; currentAppIsSanjinxing does not test it.
	 */
	public static boolean currentAppIsSanjinxing_Driver(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_63>");
	}
	
	public static boolean currentAppIsXiongdiGuoye() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_73>");
	}
	
	public static boolean currentAppIsChihuo(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_33>");
	}
	
	public static boolean currentAppIsChihuo_booth(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_34>");
	}
	
	public static boolean currentAppIsSAPE(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_60>");
	}

	/**
	 * Booth variant with a separate key. To treat both builds alike, a caller must OR this with
	 * currentAppIsSAPE.
	 */
	public static boolean currentAppIsSAPE_booth(){
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_61>");
	}
	public static boolean currentAppIsShangchengshenghuo() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_64>");
	}
	
	public static boolean currentAppIsMeimei() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_53>");
	}
	
	public static boolean currentAppIsMingde() {
		return SpotLiveEngine.SecretKey.equals("<SECRET_KEY_56>");
	}
}
