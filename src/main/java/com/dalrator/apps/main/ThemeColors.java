/*
 * Supplies the app's colour palette and derives UI colours from the shared AppHelper.themeColor.
 * applyThemeColors writes AppHelper.themeColor and AppHelper.textColor according to which app
 * variant WuliushijieTools and CurrentApp report. The selector builders and colour getters then
 * read themeColor, treating white as no custom colour and falling back to per-app defaults. They
 * therefore reflect a variant's colour only after applyThemeColors has run. When no branch of
 * applyThemeColors matches, both AppHelper values keep whatever they held before.
 */
package com.dalrator.apps.main;

import android.content.res.ColorStateList;
import android.graphics.Color;

import com.dalrator.myapp.config.AppHelper;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

public class ThemeColors {
	/**
	 * Color.rgb sets alpha to 255, so each constant is an opaque ARGB int, and white is the value
	 * the helpers below compare themeColor against. Several names share one value. For example,
	 * brickRed and coralRed are both (239, 69, 69), and peach and peachSoft are both (245, 130,
	 * 74), so an int comparison cannot tell them apart.
	 */
	public static final int orangeLight = Color.rgb(255, 144, 77);
	public static final int amber = Color.rgb(252, 168, 48);
	public static final int blueDeep = Color.rgb(45, 121, 255);
	public static final int skyBlue = Color.rgb(84, 182, 255);
	public static final int mintGreen = Color.rgb(72, 211, 180);
	public static final int tealMuted = Color.rgb(77, 180, 170);
	public static final int turquoise = Color.rgb(6, 193, 174);
	public static final int lightBlue = Color.rgb(71, 206, 255);
	public static final int cornflowerBlue = Color.rgb(75, 136, 255);
	public static final int azure = Color.rgb(57, 160, 255);
	public static final int paleBlue = Color.rgb(115, 199, 255);
	public static final int brickRed = Color.rgb(239, 69, 69);
	public static final int burntOrange = Color.rgb(230, 84, 37);
	public static final int coralRed = Color.rgb(239, 69, 69);
	public static final int vermilion = Color.rgb(231, 83, 35);
	public static final int pureRed = Color.rgb(255, 0, 0);
	public static final int green = Color.rgb(0, 161, 58);
	public static final int freshGreen = Color.rgb(62, 207, 110);
	public static final int limeGreen = Color.rgb(111, 215, 0);
	public static final int charcoal = Color.rgb(59, 63, 69);
	public static final int paleGray = Color.rgb(242, 243, 247);
	public static final int greenDark = Color.rgb(0, 161, 58);
	public static final int oliveGreen = Color.rgb(89, 156, 61);
	public static final int scarletRed = Color.rgb(252, 55, 20);
	public static final int salmonRed = Color.rgb(246, 88, 87);
	public static final int raspberry = Color.rgb(222, 63, 91);
	public static final int darkGray = Color.rgb(97, 97, 97);
	public static final int silverGray = Color.rgb(164, 164, 164);
	public static final int white = Color.rgb(255, 255, 255);
	public static final int nearBlack = Color.rgb(40, 40, 40);
	public static final int brightRed = Color.rgb(255, 35, 3);
	public static final int dimGray = Color.rgb(107, 107, 107);
	public static final int midGray = Color.rgb(128, 128, 128);
	public static final int lightGray = Color.rgb(210, 210, 210);
	public static final int slateGray = Color.rgb(123, 123, 123);
	public static final int ashGray = Color.rgb(200, 200, 200);
	public static final int warmWhite = Color.rgb(246, 243, 243);
	public static final int stoneGray = Color.rgb(158, 158, 158);
	public static final int tangerine = Color.rgb(253, 139, 21);
	public static final int skyAzure = Color.rgb(57, 160, 255);
	public static final int royalBlue = Color.rgb(21, 96, 254);
	public static final int periwinkle = Color.rgb(137, 143, 227);
	public static final int mistWhite = Color.rgb(243, 244, 244);
	public static final int ivory = Color.rgb(255, 255, 240);
	public static final int orangeDeep = Color.rgb(255, 119, 0);
	public static final int mediumGray = Color.rgb(97, 97, 97);
	public static final int orangeStrong = Color.rgb(255, 119, 0);
	public static final int goldenOrange = Color.rgb(242, 144, 22);
	public static final int rosePink = Color.rgb(235, 63, 111);
	public static final int pink = Color.rgb(255, 192, 203);
	public static final int darkSalmon = Color.rgb(233, 150, 122);
	public static final int coralPink = Color.rgb(245, 119, 113);
	public static final int peach = Color.rgb(245, 130, 74);
	public static final int leafGreen = Color.rgb(127, 191, 65);
	public static final int peachSoft = Color.rgb(245, 130, 74);
	public static final int vividBlue = Color.rgb(63, 162, 255);
	public static final int seaTeal = Color.rgb(61, 178, 170);

	// the same colours under the names the callers use
	public static final int medium_gray = mediumGray;
	/**
	 * These fields are assigned in text order during class initialization, so each alias must stay
	 * below the constant it copies.
	 */
	public static final int scarlet_red = scarletRed;
	public static final int brightBlue = vividBlue;
	public static final int teal = seaTeal;
	public static final int textColor = mediumGray;
	public static final int normalTextColor = slateGray;
	public static final int darkTextColor = nearBlack;
	public static final int primaryTextColor = nearBlack;
	public static final int secondaryTextColor = slateGray;
	public static final int Desc1 = silverGray;
	public static final int ShoppingPrice = scarletRed;
	public static final int priceColor = scarletRed;
	public static final int priceTextColor = scarletRed;
	public static final int emphasisColor = scarletRed;
	public static final int linkColor = cornflowerBlue;
	public static final int dividerColor = lightGray;
	public static final int highlightColor = lightGray;
	public static final int backgroundColor = white;
	public static final int itemBackground = white;
	public static final int buttonColor = cornflowerBlue;
	public static final int buttonBgColor = cornflowerBlue;
	public static final int buttonPressedColor = lightGray;
	public static final int buttonTextColor = white;
	public static final int buttonBorderColor = white;

	/**
	 * Builds a text selector for pressed, selected and all other states. With a white theme, the
	 * selected colour comes from getPrimaryColor and the rest is slateGray. With a coloured theme
	 * and highlighted true, it is white over mistWhite, for text drawn on the theme colour.
	 * Otherwise it is themeColor over slateGray.
	 */
	public static ColorStateList buildSelectorColor(boolean highlighted) {
		int selectedColor = AppHelper.themeColor,
				textColor = ThemeColors.slateGray;

		if (AppHelper.themeColor == ThemeColors.white) {
			selectedColor = getPrimaryColor();
		} else if (highlighted) {
			selectedColor = ThemeColors.white;
			textColor = ThemeColors.mistWhite;
		}

		// ColorStateList uses the first row that matches the view's state, and a row holding 0
		// matches any state, so the fallback row must stay last.
		int[][] states = { new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_selected }, new int[] { 0 } };

		int[] colors = { selectedColor, selectedColor, textColor };
		ColorStateList colorStates = new ColorStateList(states, colors);

		return colorStates;
	}

	public static void applyThemeColors() {
		// The two Wuliushijie roles are checked first and return early, so they win over every
		// CurrentApp branch below.
		if(WuliushijieTools.isSijiOnWuliushijie()) {
			AppHelper.themeColor = ThemeColors.vermilion;
			AppHelper.textColor = ThemeColors.white;
			return;
		}
		if(WuliushijieTools.isHuozhuOnWuliushijie()) {
			AppHelper.themeColor = ThemeColors.coralRed;
			AppHelper.textColor = ThemeColors.white;
			return;
		}
		
		// Only the first matching branch applies. The logistics variant sets a white theme with
		// mediumGray text, which sends the getters below into their white-theme fallbacks. For
		// example, resolveThemeColor then gives orangeLight unless an earlier check in its chain
		// matches.
		if (CurrentApp.currentAppIsChuchengzhuangyuan()) {
			AppHelper.themeColor = ThemeColors.leafGreen;
			AppHelper.textColor = ThemeColors.white;
		} else if (CurrentApp.currentAppIsChuchengzhuangyuan_booth()) {
			AppHelper.themeColor = ThemeColors.peachSoft;
			AppHelper.textColor = ThemeColors.white;
		} else if (CurrentApp.cAisZhaohuoer()) {
			AppHelper.themeColor = ThemeColors.skyBlue;
			AppHelper.textColor = ThemeColors.white;
		} else if (CurrentApp.cAisZhaohuoer_booth()) {
			AppHelper.themeColor = ThemeColors.mintGreen;
			AppHelper.textColor = ThemeColors.white;
		} else if (CurrentApp.currentAppIsLanzhuanggui()) {
			AppHelper.themeColor = ThemeColors.orangeLight;
			AppHelper.textColor = ThemeColors.white;
		} else if (CurrentApp.currentAppIsLanzhuanggui_booth()) {
			AppHelper.themeColor = ThemeColors.amber;
			AppHelper.textColor = ThemeColors.white;
		} else if (CurrentApp.currentAppIsLanzhuanggui_logistics()) {
			AppHelper.themeColor = ThemeColors.white;
			AppHelper.textColor = ThemeColors.mediumGray;
		}
	}

	/**
	 * Returns lightGray whenever the theme is coloured. With a white theme, Sanjinxing gives
	 * vividBlue, its driver variant gives seaTeal, and any other app keeps cornflowerBlue.
	 * Sanjinxing is tested first, so it wins if both checks are true.
	 */
	public static int pickIconColor(boolean selected) {

		int inactiveColor = cornflowerBlue;
		if (AppHelper.themeColor != ThemeColors.white)
			inactiveColor = ThemeColors.lightGray;
		else if (CurrentApp.currentAppIsSanjinxing() || CurrentApp.currentAppIsSanjinxing_Driver())
			inactiveColor = CurrentApp.currentAppIsSanjinxing() ?
							ThemeColors.vividBlue :
							ThemeColors.seaTeal;
		return inactiveColor;
	}

	/**
	 * Uses the same state layout as buildSelectorColor, but a white theme falls back to
	 * cornflowerBlue for pressed and selected, and unselected text is slateGray in every case.
	 */
	public static ColorStateList buildSecondarySelector() {
		int selectedColor = AppHelper.themeColor,
			unselectedColor = ThemeColors.slateGray;
		
		if(AppHelper.themeColor == ThemeColors.white)
			selectedColor = ThemeColors.cornflowerBlue;

		int[][] states = { new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_selected }, new int[] { 0 } };

		int[] colors = { selectedColor, selectedColor, unselectedColor };
		ColorStateList colorStates = new ColorStateList(states, colors);

		return colorStates;
	}
	
	/**
	 * Thin alias for resolveThemeColor, through which buildSelectorColor reaches the per-app
	 * table.
	 */
	public static int getPrimaryColor() {
		return ThemeColors.resolveThemeColor();
	}

	/**
	 * Buttons use the accent rule, not the longer per-app table in resolveThemeColor.
	 */
	public static int getButtonColor() {
		return ThemeColors.getAccentColor();
	}
	
	/**
	 * A coloured theme is returned as is. With a white theme, Shigewanlixing gets cornflowerBlue
	 * and every other app gets royalBlue.
	 */
	public static int getAccentColor() {
		boolean useCustomColor = AppHelper.themeColor != ThemeColors.white;
		
		int accentColor = useCustomColor ? 
				AppHelper.themeColor :
				CurrentApp.currentAppIsShigewanlixing() ?
				ThemeColors.cornflowerBlue : ThemeColors.royalBlue;

		return accentColor;
	}
	
	/**
	 * A coloured theme is returned directly, e.g. skyBlue after applyThemeColors for Zhaohuoer.
	 * With a white theme the checks run top to bottom and the first true one picks the colour, so
	 * order decides when several are true. Quanminmianfei, for instance, gets paleBlue, and an app
	 * matching none gets cornflowerBlue.
	 */
	public static int resolveThemeColor() {
		boolean useCustomColor = AppHelper.themeColor != ThemeColors.white;
		
		int themeColor = useCustomColor ? 
				AppHelper.themeColor :
				CurrentApp.currentAppIsSanjinxing() ?
				ThemeColors.vividBlue :
				CurrentApp.currentAppIsSanjinxing_Driver() ?
				ThemeColors.seaTeal :
				CurrentApp.currentAppIsYixinbaobei() ? 
				ThemeColors.pink :
				CurrentApp.currentAppIsSAPE() || CurrentApp.currentAppIsSAPE_booth() ?
				Color.rgb(60, 102, 146) :
				CurrentApp.cAisYiXiang() ?
				Color.rgb(55, 209, 220) :
				CurrentApp.currentAppIsQuanminmianfei() ?
				ThemeColors.paleBlue : // #73C7FF
				CurrentApp.cAisJixie() ?
				ThemeColors.brightRed:// #FF2303
				CurrentApp.cAisEJina() ?
				Color.rgb(63, 189, 7):
				CurrentApp.cAisZizhuan() ?
				Color.rgb(6, 193, 248): // #06C1F8
				CurrentApp.cAisLvkuang() ?
				Color.rgb(69, 192, 50): // #45C032
				CurrentApp.cAisLvkuangcz() ?
				Color.rgb(31,197,239): // #1FC5EF
				CurrentApp.currentAppIsLanzhuanggui_logistics() ?
				ThemeColors.orangeLight:
				CurrentApp.cAisKayidai() ?
				Color.rgb(0, 162, 234): 
				CurrentApp.cAisWELLFAR() ?
				Color.rgb(52, 165, 235): // #34A5EB
				CurrentApp.cAisYipinju() ?
				Color.rgb(0, 153, 255): // #0099ff
				CurrentApp.cAisRuide() ?
				Color.rgb(109, 177, 216): // #6DB1D8
				CurrentApp.cAisTongshengmuying() ?
				Color.rgb(255, 183, 71): // #FFB747
				CurrentApp.cAisDuolacaiquan() ?
				Color.rgb(47, 117, 250): // #2F75FA
				CurrentApp.cAisChuangyigongshe() ?
				Color.rgb(31,181,142): // #1FB58E
				ThemeColors.cornflowerBlue; 

		return themeColor;
	}
	
	/**
	 * Integer division truncates at each step: a 1920-pixel height gives 1920 / 18 = 106, then 106
	 * / 15 = 7. For a non-negative height this equals height / 270.
	 */
	public static int getUnitHeight() {
		return SpotliveTabBarRootActivity.getScreenHeight() / 18 / 15;
	}

}
