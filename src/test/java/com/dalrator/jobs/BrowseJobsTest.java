package com.dalrator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dalrator.sdk.engine.ResourceIndex;
import com.dalrator.sdk.ui.stage.base.OnlyForVideoActivity;
import com.dalrator.sdk.ui.view.FlingGallery;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.standin.StandIn;
import com.dalrator.start.AppDriver;
import com.dalrator.start.AppRunner;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 6-14 (browsing content), each run from the launcher through the driver against the server
 * stand-in: Home tab, the "浏览" entry, then the screens of the job.
 */
@RunWith(AppRunner.class)
public class BrowseJobsTest {

	/** Opens the browse entry of the Home tab and taps the given rows in turn. */
	private static AppDriver open(String... rows) {
		AppDriver d = AppDriver.start().tap("浏览");
		for (String row : rows) {
			// a level's rows arrive with its sync answer, which a busy machine may deliver late
			for (int i = 0; i < 5 && !d.texts().toString().contains(row); i++) {
				d.settle();
			}
			d.tap(row);
		}
		return d;
	}

	/**
	 * Counts the sync posts in the request log; the trailing space in the prefix keeps the match
	 * to that one path.
	 */
	private static int syncs(AppDriver d) {
		int n = 0;
		for (String r : d.requests()) {
			n += r.startsWith("POST /ayrest/sync ") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void job6_themesShowTheChildrenOfAnItemAndALevelOpensAndRefreshes() {
		AppDriver d = open("栏目样式", "网格样式", "马赛克");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("马赛克1", "马赛克2", "马赛克3")));
		d.back().back().tap("组合样式").tap("格兰多");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("格兰多1-1", "格兰多2-1", "格兰多3-1")));
		d.back().back().tap("列表样式").tap("列表").tap("列表1");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("列表子项1", "列表子项2")));
		// The count is taken before the pull, so the check below proves the pull-to-refresh sent
		// exactly one sync.
		int before = syncs(d);
		pull(find(d.current().getWindow().getDecorView(), PullToRefreshLayout.class));
		d.settle();
		assertEquals(before + 1, syncs(d));
		d.back().back().back().tap("分类样式").tap("商品分类");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("商品分类数码", "蓝牙耳机", "充电宝")));
	}

	@Test
	public void job6_aListsBannerStillMarksTheSlideItShowsAfterARefresh() {
		AppDriver d = open("栏目样式", "列表样式", "列表", "列表1");
		View screen = d.current().getWindow().getDecorView();
		pull(find(screen, PullToRefreshLayout.class));
		// a touch holds the banner, and a flip interval later it moves on to its second slide
		touch(find(d.settle().current().getWindow().getDecorView(), FlingGallery.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// screen is the same decor view as before the refresh, so this finds the banner that is
		// shown now.
		FlingGallery banner = find(screen, FlingGallery.class);
		// The slide dots sit two levels above the banner, under the layout with the
		// sildeIndexLayout id.
		ViewGroup dots = (ViewGroup) ((View) banner.getParent().getParent())
				.findViewById(ResourceIndex.getResourceId("R.id.sildeIndexLayout"));
		// A non-zero height proves the banner was laid out again after the refresh.
		assertTrue(String.valueOf(banner.getHeight()), banner.getHeight() > 0);
		// Page numbers start at zero, so 1 is the second slide, and dot 1 must be the one drawn
		// with slide_current.
		assertEquals(1, banner.getCurrentPageNumber());
		assertEquals(ResourceIndex.getResourceId("R.drawable.slide_current"),
				shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void job7_aWebPageLoadsTheDescriptionTheItemNames() throws Exception {
		AppDriver d = open("网页", "图文网页");
		String url = shadowOf(find(d.current().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		// Only the prefix is checked, because the width parameter's value depends on the screen
		// size.
		assertTrue(url, url.startsWith(StandIn.get().baseUrl + "/ayrest/desc?id=2051&width="));
		assertTrue(fetch(url), fetch(url).contains("这是网页正文"));
		d.back().tap("服务条款");
		WebView terms = find(d.current().getWindow().getDecorView(), WebView.class);
		assertTrue(String.valueOf(shadowOf(terms).getLastLoadDataWithBaseURL().data).contains("使用本应用即表示您同意"));
		// a banner slide with a web address opens it in the web view screen (type 10011)
		d.back().back().tap("栏目样式").tap("网格样式").tap("马赛克");
		touch(find(d.current().getWindow().getDecorView(), FlingGallery.class));
		WebView banner = find(d.settle().current().getWindow().getDecorView(), WebView.class);
		assertEquals("http://www.example.com/banner/2900.html", shadowOf(banner).getLastLoadedUrl());
	}

	@Test
	public void job8_anAlbumPagesThroughItsPicturesAndFavouritesOne() {
		AppDriver d = AppDriver.start().tap("我的").type("login_viewpager_1_phone_name", "13800001000")
				.type("login_viewpager_1_phone_psd_value", "123456").tapId("login_viewpager_1_login").tap("首页")
				.tap("浏览").tap("相册视频").tap("相册");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("风景", "人物", "建筑")));
		d.tap("人物");
		assertTrue(d.texts().toString(), d.texts().contains("人物"));
		// Moves the pager to its third picture (zero-based index 2), which is the one the
		// favourite button then stores as item 2063.
		find(d.current().getWindow().getDecorView(), ViewPager.class).setCurrentItem(2);
		d.settle().tapId("photo_btn_shoucang");
		assertTrue(d.texts().toString(), d.texts().contains("建筑"));
		JSONObject favourite = d.standIn.find("favorites", "item_id", 2063);
		assertEquals(d.requests().toString(), "1000", favourite.getString("user"));
		d.back().back().back().back().tap("互动").tap("收藏").tap("图片收藏");
		assertTrue(d.texts().toString(), d.texts().contains("建筑"));
		d.tapId("news_pic"); // the favourite opens in the album pager, which then pages through the favourites
		// Only that one picture is favourited, so the pager opened from the favourites list holds
		// one page.
		assertEquals(1, find(d.current().getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
	}

	@Test
	public void job9_theVideoScreenHandsTheItemsVideoToThePlayer() {
		AppDriver d = open("相册视频", "视频");
		// the player gets the video once the level's items have arrived
		for (int i = 0; i < 5 && !(d.current() instanceof OnlyForVideoActivity
				&& shadowOf(find(d.current().getWindow().getDecorView(), VideoView.class)).getVideoPath() != null); i++) {
			d.settle();
		}
		// The loop above may end after five settles without the video, so the screen class is
		// checked here on its own.
		assertEquals(OnlyForVideoActivity.class, d.current().getClass());
		VideoView video = find(d.current().getWindow().getDecorView(), VideoView.class);
		assertEquals("http://my.videohost.example/media/promo.mp4", shadowOf(video).getVideoPath());
	}

	@Test
	public void job10_aFlyerShowsItsPageAndAnEventTakesAMessage() {
		AppDriver d = open("活动传单", "分公司传单").tap("加入");
		// The number may sit inside a longer line of text, so the joined text is searched rather
		// than the list of texts.
		assertTrue(d.texts().toString(), d.texts().toString().contains("075588880001"));
		d.back().back().tap("活动");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("周年庆", "欢迎参加周年庆")));
	}

	@Test
	public void job10_theEventMenuListsItsActionsAndTheSignUpSendsAMessage() {
		AppDriver d = open("活动传单", "活动");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("查看详情", "参加活动", "活动地点")));
		d.tap("参加活动").type("contact_sendmsg_email_edit", "li@example.com")
				.type("contact_sendmsg_msg_edit", "我报名参加").tap("发送");
		assertTrue(d.requests().toString(), d.standIn.list("posts").toString().contains("我报名参加"));
	}

	@Test
	public void job11_aContactRowDialsItsNumber() {
		// The permission is granted first so that tapping a number starts the dial intent.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
		AppDriver d = open("其他栏目", "联系方式", "电话簿");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("客服热线", "售后服务")));
		d.tap("售后服务");
		// started() lists the intents the screens started, in order; the first is the call from
		// the phone book.
		assertEquals("tel:075588880003", d.started().get(0).getData().toString());
		d.back().tap("联系我们");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("深圳总店", "福田区深南大道1号")));
		// The address screen's number answers a touch, not a click, and asks for a confirmation
		// before it dials.
		touch(text(d.current().getWindow().getDecorView(), "075588880004"));
		d.settle().tap("确定");
		// The second started intent is the call confirmed in the dialog.
		assertEquals("tel:075588880004", d.started().get(1).getData().toString());
	}

	@Test
	public void job12_theNewsFeedListsTheHostsHeadlinesAndOpensOne() {
		AppDriver d = open("其他栏目", "资讯", "头条新闻");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("城市新闻一", "城市新闻二")));
		assertTrue(d.requests().toString(), d.requests().toString().contains("/toutiao/index"));
		d.tap("城市新闻二");
		String url = shadowOf(find(d.current().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/juhe/article?id=2602"));
	}

	@Test
	public void job13_theMapMarksTheItemsAndAMarkerOpensItsDetails() {
		AppDriver d = open("其他栏目", "地图搜索", "地图");
		// The map holds two markers; the second sits at latitude 22.533, compared within 1e-6.
		List<Marker> markers = find(d.current().getWindow().getDecorView(), MapView.class).getMap().getMapScreenMarkers();
		assertEquals(2, markers.size());
		assertEquals(22.533, markers.get(1).getPosition().latitude, 1e-6);
		// Showing the info window puts the store's name on screen, and tapping that name opens its
		// details.
		markers.get(1).showInfoWindow();
		d.settle().tap("南山店");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("南山店", "南山店门店")));
	}

	@Test
	public void job14_searchListsTheItemsThatHoldTheWords() {
		AppDriver d = open("其他栏目", "地图搜索", "搜索").type("search_edit_txt", "店");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("福田店", "南山店")));
		// Counts the search requests so far, so that clearing the field can be shown to send none.
		long asked = d.requests().stream().filter(r -> r.contains("/ayrest/search")).count();
		d.type("search_edit_txt", "");
		assertEquals(asked, d.requests().stream().filter(r -> r.contains("/ayrest/search")).count());
		// With no new search, the list keeps the results of the last one.
		assertTrue(d.texts().toString(), d.texts().contains("南山店"));
		d.back().tap("商户搜索");
		assertTrue(d.texts().toString(), d.texts().containsAll(List.of("数码小店", "家居生活馆")));
		d.tap("分类");
		// The category list is a pop-up window, not part of the screen's views, so choose searches
		// it directly.
		choose("数码");
		d.settle();
		assertTrue(d.texts().toString(), d.texts().contains("数码小店") && !d.texts().contains("家居生活馆"));
	}

	/** Picks the row showing the text in the lists of the pop-up the screen shows. */
	private static void choose(String text) {
		// Only the latest pop-up the application shows is searched.
		View root = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (android.widget.ListView list : all(root, android.widget.ListView.class)) {
			// A list without an adapter is skipped; getView builds a fresh row for each position,
			// so rows not on screen are checked as well.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (text(list.getAdapter().getView(i, null, list), text) != null) {
					// The item click is made without a row view; the position and id come from the
					// adapter.
					list.performItemClick(null, i, list.getAdapter().getItemId(i));
					return;
				}
			}
		}
		// No row in any list of the pop-up showed the text.
		throw new AssertionError("no row " + text);
	}

	/**
	 * Collects every view of the type, depth-first and the root included; unlike find, it also
	 * keeps views that are not shown.
	 */
	private static <T extends View> List<T> all(View v, Class<T> type) {
		List<T> out = new java.util.ArrayList<T>();
		if (type.isInstance(v)) {
			out.add(type.cast(v));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(all(((ViewGroup) v).getChildAt(i), type));
		}
		return out;
	}

	private static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** A finger drawn down the list from its top, as a user pulls to refresh. */
	private static void pull(View v) {
		// Every event shares the down time t; each event's time is t plus its y value in
		// milliseconds, so the move looks like a steady drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves run every 20 pixels from y 30 to 1190, 59 moves in all, before the finger lifts at
		// 1200.
		for (int y = 30; y <= 1200; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
		// Runs the main looper so that the refresh the pull starts is processed before the caller
		// checks for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A finger put down on the view and lifted, for views that answer touches, not clicks. */
	private static void touch(View v) {
		// The finger goes down and up at (1, 1), 50 ms apart; nothing is idled here, so callers
		// settle afterwards.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static View text(View v, String text) {
		// Only an exact match of the whole text counts; hidden views are searched too, and the
		// first one in depth-first order is returned.
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = text(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Only a shown view qualifies, and isShown also needs every ancestor visible, so views on
		// hidden screens or pages are passed over.
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		// Null when no shown view of the type is found; callers that use the result directly then
		// fail with a NullPointerException.
		return null;
	}
}
