package com.dalrator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server stand-in's endpoints for the Zizhuan, Lvkuang, Kayidai, Ruide, Chihuo, Chucheng /
 * LoveCity / Zhaohuoer, Yuemei, Yixin baby, Wellfar, Shangcheng, Zhainan and Mingde apps (jobs
 * 57-70): Zizhuan's missions, stories, shares and their rewards, apprentices' tributes, plans,
 * balance and withdrawals, article check-in and check-out; the drivers' state and orders; card
 * bills and reminders; recharge orders and the pay password; food orders and their pickup codes;
 * booths and products published; shoppers bound by code; the growth diary and points orders;
 * enquiries; the property fee and service bookings. Seed: data/vertd.json. Paths that other parts
 * serve too are answered here for these apps only; other requests go on to the other parts.
 */
public class VertDPart implements StandIn.Part {

	static final String ZIZHUAN = "<SECRET_KEY_30>";
	static final List<String> APPS = Arrays.asList(ZIZHUAN, "<SECRET_KEY_15>", "<SECRET_KEY_16>", "<SECRET_KEY_11>",
			"<SECRET_KEY_18>", "<SECRET_KEY_33>", "<SECRET_KEY_36>", "<SECRET_KEY_50>", "<SECRET_KEY_29>", "<SECRET_KEY_78>",
			"<SECRET_KEY_76>", "<SECRET_KEY_20>", "<SECRET_KEY_64>", "<SECRET_KEY_27>", "<SECRET_KEY_56>");
	static final List<String> LVKUANG = Arrays.asList("<SECRET_KEY_15>", "<SECRET_KEY_16>");
	static final int PAGE = 10;
	/** The part of a sharer's income an apprentice's master receives. */
	static final double TRIBUTE = 0.1;

	private StandIn s;

	@Override
	public void register(final StandIn standIn) {
		s = standIn;
		// Zizhuan (jobs 57-60)
		before("/ad/service/mission", r -> zz(r) ? missions(r) : null);
		before("/mp/forum/my-stories", r -> zz(r) ? myStories(r) : null);
		before("/mp/forum/post-story", r -> zz(r) ? postStory(r) : null);
		before("/ad/service/story-shared", r -> zz(r) ? storyShared(r) : null);
		before("/ad/service/story-tradeoff", r -> zz(r) ? tradeoff(r) : null);
		before("/ad/service/income-stat", r -> zz(r) ? withUser(r, u -> ok(income(u))) : null);
		before("/ad/service/affiliate-stat", r -> zz(r) ? withUser(r, u -> ok(affiliateStat(u))) : null);
		before("/ad/service/sponsoring-stat", r -> zz(r) ? withUser(r, u -> ok(sponsoringStat(u, r.params().getIntValue("level")))) : null);
		before("/ad/service/finalize-payment", r -> zz(r) ? withUser200(r, u -> withdraw(u, r)) : null);
		before("/cart/handler/enquiry", r -> zz(r) ? withUser200(r, u -> enquiry(u, r)) : null);
		before("/mp/cloud/operation-log", r -> zz(r) ? withUser(r, u -> awards(u, r)) : null);
		before("/cart/handler/my-balance", r -> zz(r) ? withUser(r, u -> ok(balance(u))) : null);
		before("/zapp/fee-plan/shopping", r -> zz(r) ? plans() : null);
		before("/cart/order/zhifubao/aypay", r -> zz(r) ? withUser200(r, u -> aypay(u, r)) : null);
		before("/locale/check-in.php", r -> zz(r) ? checkIn(r) : null);
		before("/locale/check-out.php", r -> zz(r) ? checkOut(r) : null);
		before("/ayrest/sync", r -> mine(r) && r.params().getIntValue("operation") == 7 ? products(r) : null);
		// Kayidai, Ruide, Chihuo (jobs 62-64)
		before("/ad/service/schedule-message", r -> mine(r) ? withUser(r, u -> schedule(u, r)) : null);
		before("/tier/common/verification", r -> mine(r) ? withUser(r, u -> verification(u)) : null);
		before("/tier/common/security-pin", r -> mine(r) ? withUser200(r, u -> securityPin(u, r)) : null);
		before("/cart/order/yinlian/refresh", r -> mine(r) ? withUser(r, u -> yinlianRefresh(u, r)) : null);
		before("/cart/handler/clearance-code", r -> mine(r) ? withUser(r, u -> clearanceCode(u, r)) : null);
		// orders of these apps (each app lists its own), drivers taking Lvkuang's orders (job 61)
		before("/cart/handler/fetch-orders", r -> mine(r) ? withUser(r, u -> orders(u, r)) : null);
		before("/cart/handler/carrier", r -> LVKUANG.contains(r.appKey()) ? withUser(r, u -> carrier(u, r)) : null);
		for (String[] way : new String[][] { { "zhifubao", "8601" }, { "weixin-pay", "8603" }, { "cash", "10" }, { "poney", "0" } }) {
			before("/cart/order/" + way[0] + "/add", r -> mine(r) ? placed(r, ShopPart.place(s, r, way[1])) : null);
		}
		before("/cart/order/poney/notify", r -> mine(r) ? VertCPart.poneyNotify(s, r) : null);
		before("/cart/handler/update-order", r -> mine(r) && "discard".equals(r.params().getString("operation")) ? withUser200(r, u -> discardOrder(u, r)) : null);
		// booths and products published in these apps (job 65), kept as the Sape/Yixiang apps keep theirs
		before("/mp/cloud/mobinaute-asset/booth", r -> mine(r) ? VertCPart.assets(s, r, "booths") : null);
		before("/mp/cloud/add-booth", r -> mine(r) ? VertCPart.addBooth(s, r) : null);
		before("/mp/cloud/add-item", r -> mine(r) ? withPid(VertCPart.addItem(s, r)) : null);
		before("/mp/cloud/update-media", r -> mine(r) ? VertCPart.updateMedia(s, r) : null);
		// Yixin baby's growth diary (job 67): the user's own product, its dated entries with photos
		before("/mp/cloud/user-asset", r -> mine(r) ? withUser(r, u -> userAsset(u, r)) : null);
		before("/social/user/rate-product", r -> mine(r) ? withUser200(r, u -> rateProduct(u, r)) : null);
		before("/social/user/ratings", r -> mine(r) ? ratings(parse(r.query.get("pid")), Math.max(1, parse(r.query.get("page")))) : null);
		// the user's own products in an app (the resident's property fee, job 69)
		before("/mp/cloud/mobinaute-asset/product", r -> "<SECRET_KEY_64>".equals(r.appKey()) ? withUser(r, u -> ownProducts(u, r)) : null);
		// Yuemei (job 66) and Zizhuan's shoppers
		before("/mp/cloud/sponsorship/new", r -> mine(r) ? withUser(r, u -> sponsorCode(u)) : null);
		before("/mp/cloud/sponsorship/who", r -> mine(r) ? (user(r) == null ? ok(null) : sponsorWho(user(r))) : null);
		before("/mp/cloud/sponsorship/tie", r -> mine(r) ? withUser(r, u -> sponsorTie(u, r)) : null);
		before("/mp/cloud/sponsorship/farm", r -> mine(r) ? withUser(r, u -> sponsorFarm(u, r)) : null);
		// a booth's own page (Shangcheng's merchant page, job 69): the app swaps the server's header
		// between the template marks for its own, so the content follows them
		before("/zapp/cms/h5", r -> mine(r) ? cmsPage(r.param("uid")) : null);
		// the store pages the second launcher (ZhengpinyouActivity) shows
		s.on("/store", r -> storePage("8761"));
		s.on("/mall", r -> storePage("8762"));
		s.on("/zz/article", r -> article(r));
		s.on("/zz/video-info", r -> videoInfo(r));
	}

	// ---- plumbing

	static boolean mine(Request r) {
		return APPS.contains(r.appKey());
	}

	static boolean zz(Request r) {
		return ZIZHUAN.equals(r.appKey());
	}

	/** Answers the path for these apps' callers; a request the answer leaves (null) goes on to the other parts. */
	void before(String path, StandIn.Endpoint answer) {
		s.on(path, answer);
	}

	/** Registers, once, a path whose last step is an id (discard-story/ID). */
	void onId(String path, StandIn.Endpoint answer) {
		if (idPaths.add(path)) {
			s.on(path, answer);
		}
	}

	private final Set<String> idPaths = new HashSet<String>();

	interface UserAnswer {
		Object answer(JSONObject user) throws Exception;
	}

	/** The signed-in user of the request. */
	JSONObject user(Request r) {
		return AccountPart.user(s, r);
	}

	/** The answer for the signed-in user; without one, a sign-in refusal sent as a failed request. */
	Object withUser(Request r, UserAnswer a) throws Exception {
		JSONObject u = user(r);
		return u == null ? ShopPart.error(401, 401, "请先登录") : a.answer(u);
	}

	/** As withUser, for callers that read the sign-in refusal from a 200 answer's "err". */
	Object withUser200(Request r, UserAnswer a) throws Exception {
		JSONObject u = user(r);
		return u == null ? error(401, "请先登录") : a.answer(u);
	}

	static JSONObject ok(Object data) {
		JSONObject o = new JSONObject(true);
		o.put("err", 0);
		o.put("msg", "ok");
		o.put("data", data);
		return o;
	}

	/**
	 * A refusal the caller reads from a 200 answer's "err" (in onSuccess); one it reads in onFailed
	 * goes as ShopPart.error.
	 */
	static JSONObject error(int err, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("err", err);
		o.put("msg", msg);
		return o;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static boolean today(long time) {
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
		return day.format(new Date(time * 1000)).equals(day.format(new Date()));
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** The requested page (from 1) of a list. */
	static JSONArray page(List<?> list, int page) {
		JSONArray out = new JSONArray();
		int from = Math.max(0, page - 1) * PAGE;
		for (int i = from; i < list.size() && i < from + PAGE; i++) {
			out.add(list.get(i));
		}
		return out;
	}

	int pageOf(Request r) {
		return Math.max(1, r.params().getIntValue("page"));
	}

	List<JSONObject> where(String list, String field, Object value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list(list)) {
			JSONObject j = (JSONObject) o;
			if (String.valueOf(value).equals(j.getString(field))) {
				out.add(j);
			}
		}
		return out;
	}

	/** A user as the app's UserInfo reads it. */
	JSONObject userInfo(JSONObject u) {
		JSONObject o = new JSONObject(true);
		o.put("id", u.get("id"));
		o.put("userId", u.get("id"));
		o.put("username", u.get("username"));
		o.put("displayName", u.get("displayName"));
		o.put("phone", u.get("phone"));
		return o;
	}

	// ---- Zizhuan: missions and stories

	/** The released, running, promoted stories of every advertiser, newest first. */
	Object missions(Request r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.list("zzStories")) {
			JSONObject st = (JSONObject) o;
			if (st.getIntValue("released") == 1 && st.getIntValue("paused") == 0 && st.getIntValue("socialAdEnabled") == 1
					&& st.getIntValue("dismissed") == 0) {
				list.add(story(st, null));
			}
		}
		list.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
		JSONObject data = new JSONObject();
		data.put("mission", page(list, Math.max(1, parse(r.query.get("page")))));
		return ok(data);
	}

	static int parse(String v) {
		try {
			return Integer.parseInt(v);
		} catch (Exception e) {
			return 0;
		}
	}

	/** A story as Mission reads it, with its author and, for a sharer, what it earned them. */
	JSONObject story(JSONObject st, JSONObject sharer) {
		JSONObject m = new JSONObject(true);
		m.putAll(st);
		JSONObject author = s.find("users", "id", st.get("advertiser"));
		if (author != null) {
			m.put("author", userInfo(author));
		}
		m.put("budgetTotal", round(st.getDoubleValue("budgetAmount") - spent(st)));
		int views = 0;
		int shares = 0;
		int myShares = 0;
		double myIncome = 0;
		JSONObject platforms = new JSONObject(true);
		for (JSONObject sh : where("zzShares", "sid", st.get("sid"))) {
			shares++;
			views += sh.getIntValue("views");
			if (sharer != null && sharer.getString("id").equals(sh.getString("userId"))) {
				myShares++;
				myIncome += sh.getDoubleValue("amount");
				String p = sh.getString("platform");
				platforms.put("sharedOn" + Character.toUpperCase(p.charAt(0)) + p.substring(1), 1);
			}
		}
		m.put("sharedCounter", shares);
		m.put("monetizeSharedCounter", shares);
		m.put("viewCounter", views);
		m.put("mySharedCounter", myShares);
		m.put("sharedIncome", round(myIncome));
		m.put("platforms", platforms);
		onId("/mp/forum/discard-story/" + st.get("sid"), r -> zz(r) ? withUser200(r, u -> discard(u, st.getString("sid"))) : null);
		onId("/mp/forum/publish-story/" + st.get("sid"), r -> zz(r) ? withUser(r, u -> publish(u, st.getString("sid"))) : null);
		// the story's own page (its url), which the ad details show
		onId(st.getString("url"), r -> Reply.of(200, "text/html; charset=utf-8", ("<html><body><h1>" + st.getString("title") + "</h1><p>"
				+ st.getString("badgeDescription") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
		return m;
	}

	/** What a story's shares have cost its advertiser so far. */
	double spent(JSONObject st) {
		double sum = 0;
		for (JSONObject sh : where("zzShares", "sid", st.get("sid"))) {
			sum += sh.getDoubleValue("amount");
		}
		return sum;
	}

	/** The user's stories, filtered as the my-ads, my-shares and review tabs ask. */
	Object myStories(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return ok(new JSONArray());
		}
		JSONObject p = r.params();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject st : where("zzStories", "advertiser", u.get("id"))) {
			if (st.getIntValue("dismissed") == 1 || !matches(st, p, "hasSlideshow") || !matches(st, p, "isReleased")
					|| !matches(st, p, "isPaused")) {
				continue;
			}
			if (p.containsKey("hasSocialAd") && p.getIntValue("hasSocialAd") != st.getIntValue("socialAdEnabled")) {
				continue;
			}
			list.add(story(st, u));
		}
		list.sort((a, b) -> Long.compare(b.getLongValue("created"), a.getLongValue("created")));
		return ok(page(list, pageOf(r)));
	}

	/** A filter field (isReleased, isPaused, hasSlideshow) the request holds must match the story's. */
	static boolean matches(JSONObject st, JSONObject p, String field) {
		String name = field.startsWith("is") ? Character.toLowerCase(field.charAt(2)) + field.substring(3) : field;
		return !p.containsKey(field) || p.getIntValue(field) == st.getIntValue(name);
	}

	Object discard(JSONObject u, String sid) {
		JSONObject st = s.find("zzStories", "sid", sid);
		if (st == null || !u.getString("id").equals(st.getString("advertiser"))) {
			return error(404, "没有这条广告");
		}
		st.put("dismissed", 1);
		return ok(null);
	}

	/** Publishing a story (after its promotion is paid, or with none) releases it. */
	Object publish(JSONObject u, String sid) {
		JSONObject st = s.find("zzStories", "sid", sid);
		if (st == null || !u.getString("id").equals(st.getString("advertiser"))) {
			return ShopPart.error(404, 404, "没有这条广告");
		}
		if (st.getIntValue("socialAdEnabled") == 1 && !paid(st)) {
			return ShopPart.error(402, 402, "推广费用未支付");
		}
		st.put("released", 1);
		st.put("published", 1);
		return ok(null);
	}

	boolean paid(JSONObject st) {
		for (JSONObject o : where("zzOrders", "sid", st.get("sid"))) {
			if (o.getIntValue("paymentStatus") == 1) {
				return true;
			}
		}
		return false;
	}

	/** A story posted from an article: the ad text, the article and its uploaded picture. */
	Object postStory(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return error(401, "请先登录");
		}
		JSONObject data = JSON.parseObject(r.param("requestData"));
		if (data == null || data.getString("newsUrl") == null) {
			return error(400, "缺少文章链接");
		}
		JSONObject st = new JSONObject(true);
		long id = Math.max(8300, nextId("zzStories", "sid"));
		st.put("sid", String.valueOf(id));
		st.put("scode", "zz" + id);
		st.put("advertiser", u.get("id"));
		st.put("title", data.getString("title"));
		st.put("message", data.getString("message"));
		st.put("badgeTitle", data.getString("badgeTitle").trim());
		st.put("badgeDescription", data.getString("badgeDescription").trim());
		st.put("url", "/s/" + id);
		st.put("newsUrl", data.getString("newsUrl"));
		st.put("iconId", r.files.isEmpty() ? null : String.valueOf(id));
		st.put("images", new JSONArray(new ArrayList<Object>(r.files.values())));
		st.put("created", String.valueOf(now()));
		boolean ad = data.containsKey("title") || data.containsKey("message");
		st.put("hasSlideshow", ad ? 1 : 0);
		st.put("socialAdEnabled", 0);
		st.put("released", ad ? 0 : 1);
		st.put("paused", 0);
		st.put("dismissed", 0);
		s.list("zzStories").add(st);
		story(st, u);
		JSONObject answer = new JSONObject(true);
		answer.put("sid", st.get("sid"));
		answer.put("url", st.get("url"));
		return ok(answer);
	}

	long nextId(String list, String field) {
		long max = 0;
		for (Object o : s.list(list)) {
			max = Math.max(max, ((JSONObject) o).getLongValue(field));
		}
		return max + 1;
	}

	/**
	 * A share of a running mission on a platform: the first one per user, story and platform earns
	 * the mission's share price, while the budget lasts.
	 */
	Object storyShared(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return error(401, "请先登录");
		}
		JSONObject p = r.params();
		JSONObject st = s.find("zzStories", "scode", p.get("scode"));
		if (st == null || st.getIntValue("released") != 1 || st.getIntValue("paused") == 1) {
			return error(404, "任务已结束");
		}
		for (JSONObject sh : where("zzShares", "sid", st.get("sid"))) {
			if (u.getString("id").equals(sh.getString("userId")) && p.getString("platform").equals(sh.getString("platform"))) {
				return error(409, "已分享过");
			}
		}
		double price = st.getDoubleValue("sharedPrice");
		if (st.getDoubleValue("budgetAmount") - spent(st) < price) {
			return error(410, "预算已用完");
		}
		JSONObject sh = new JSONObject(true);
		sh.put("id", s.nextId("zzShares"));
		sh.put("userId", u.get("id"));
		sh.put("sid", st.get("sid"));
		sh.put("platform", p.get("platform"));
		sh.put("amount", price);
		sh.put("created", now());
		s.list("zzShares").add(sh);
		return ok(sh);
	}

	/** New share and view prices for one of the user's stories. */
	Object tradeoff(Request r) {
		JSONObject u = user(r);
		if (u == null) {
			return error(401, "请先登录");
		}
		JSONObject p = r.params();
		JSONObject st = s.find("zzStories", "sid", p.get("sid"));
		if (st == null || !u.getString("id").equals(st.getString("advertiser"))) {
			return error(404, "没有这条广告");
		}
		if (p.getDoubleValue("sharedPrice") <= 0 || p.getDoubleValue("cpmPrice") <= 0) {
			return error(400, "价格不能为空");
		}
		st.put("sharedPrice", p.getDoubleValue("sharedPrice"));
		st.put("cpmPrice", p.getDoubleValue("cpmPrice"));
		st.put("socialAdEnabled", p.getIntValue("socialAdEnabled"));
		return ok(null);
	}

	// ---- Zizhuan: income, apprentices, withdrawals, balance

	/** A user's share income: their own shares (affiliation) and a part of their apprentices' (sponsoring). */
	JSONObject income(JSONObject u) {
		double own = 0;
		double ownToday = 0;
		for (JSONObject sh : where("zzShares", "userId", u.get("id"))) {
			own += sh.getDoubleValue("amount");
			ownToday += today(sh.getLongValue("created")) ? sh.getDoubleValue("amount") : 0;
		}
		double tribute = 0;
		double tributeToday = 0;
		for (JSONObject apprentice : where("users", "master", u.get("id"))) {
			for (JSONObject sh : where("zzShares", "userId", apprentice.get("id"))) {
				tribute += sh.getDoubleValue("amount") * TRIBUTE;
				tributeToday += today(sh.getLongValue("created")) ? sh.getDoubleValue("amount") * TRIBUTE : 0;
			}
		}
		double awards = 0;
		for (JSONObject a : where("zzAwards", "userId", u.get("id"))) {
			awards += a.getDoubleValue("amount");
		}
		double drawnShares = 0;
		double drawnProfile = 0;
		for (JSONObject w : where("zzWithdrawals", "userId", u.get("id"))) {
			if ("profile".equals(w.getString("kind"))) {
				drawnProfile += w.getDoubleValue("amount");
			} else {
				drawnShares += w.getDoubleValue("amount");
			}
		}
		JSONObject aff = new JSONObject(true);
		aff.put("overall", overall(own, Math.max(0, own - drawnShares), 0, 0));
		aff.put("today", todayOf(ownToday, 0));
		JSONObject sp = new JSONObject(true);
		sp.put("overall", overall(tribute, Math.max(0, tribute - Math.max(0, drawnShares - own)), awards, awards - drawnProfile));
		sp.put("today", todayOf(tributeToday, 0));
		JSONObject o = new JSONObject(true);
		o.put("affiliattion", aff);
		o.put("sponsoring", sp);
		return o;
	}

	static JSONObject overall(double income, double balance, double profileIncome, double profileBalance) {
		JSONObject o = new JSONObject(true);
		o.put("income", round(income));
		o.put("balance", round(balance));
		o.put("userProfileIncome", round(profileIncome));
		o.put("userProfileBalance", round(profileBalance));
		return o;
	}

	static JSONObject todayOf(double share, double cpm) {
		JSONObject o = new JSONObject(true);
		o.put("todayShare", round(share));
		o.put("todayCPM", round(cpm));
		o.put("todayFeePlan", 0);
		return o;
	}

	/** The stories the user shared, with what each earned them, and their advertisers. */
	JSONObject affiliateStat(JSONObject u) {
		JSONArray stats = new JSONArray();
		JSONObject advertisers = new JSONObject(true);
		List<String> seen = new ArrayList<String>();
		for (JSONObject sh : where("zzShares", "userId", u.get("id"))) {
			JSONObject st = s.find("zzStories", "sid", sh.get("sid"));
			if (st == null || seen.contains(st.getString("sid"))) {
				continue;
			}
			seen.add(st.getString("sid"));
			JSONObject m = story(st, u);
			m.remove("author");
			stats.add(m);
			JSONObject a = s.find("users", "id", st.get("advertiser"));
			if (a != null) {
				advertisers.put(a.getString("id"), userInfo(a));
			}
		}
		JSONObject stat = new JSONObject(true);
		stat.put("advertiser", advertisers);
		stat.put("storyStat", stats);
		JSONObject data = new JSONObject();
		data.put("stat", stat);
		return data;
	}

	/**
	 * The user's apprentices of the level asked (1: their own, 2: their apprentices' ...) with what
	 * each paid in, for both the tribute and the apprentice lists.
	 */
	JSONObject sponsoringStat(JSONObject u, int level) {
		List<JSONObject> at = new ArrayList<JSONObject>();
		at.add(u);
		for (int l = 0; l < Math.max(1, level); l++) {
			List<JSONObject> next = new ArrayList<JSONObject>();
			for (JSONObject m : at) {
				next.addAll(where("users", "master", m.get("id")));
			}
			at = next;
		}
		int all = 0;
		List<JSONObject> lvl = where("users", "master", u.get("id"));
		while (!lvl.isEmpty()) {
			all += lvl.size();
			List<JSONObject> next = new ArrayList<JSONObject>();
			for (JSONObject m : lvl) {
				next.addAll(where("users", "master", m.get("id")));
			}
			lvl = next;
		}
		JSONArray users = new JSONArray();
		double sum = 0;
		for (JSONObject apprentice : at) {
			double paid = 0;
			for (JSONObject sh : where("zzShares", "userId", apprentice.get("id"))) {
				paid += sh.getDoubleValue("amount") * TRIBUTE;
			}
			sum += paid;
			JSONObject info = userInfo(apprentice);
			info.put("tieDate", apprentice.get("masterSince"));
			info.put("total", round(paid));
			users.add(info);
		}
		JSONObject farm = new JSONObject(true);
		farm.put("farmSize", users.size());
		farm.put("userList", users);
		JSONObject status = new JSONObject(true);
		status.put("farm", farm);
		status.put("overallIncome", String.valueOf(round(sum)));
		status.put("incomeBalance", String.valueOf(income(u).getJSONObject("sponsoring").getJSONObject("overall").get("balance")));
		JSONObject network = new JSONObject(true);
		network.put("allLevelUsers", all);
		network.put("levelUsers", users.size());
		network.put("userList", users);
		JSONObject data = new JSONObject(true);
		data.put("incomeStatus", status);
		data.put("network", network);
		return data;
	}

	/** Cashing out the whole share and tribute balance to the payee given. */
	Object withdraw(JSONObject u, Request r) {
		JSONObject p = r.params();
		JSONObject payee = p.getJSONObject("payee");
		if (!"withdraw".equals(p.getString("operation")) || payee == null || payee.isEmpty()) {
			return error(400, "缺少收款信息");
		}
		JSONObject in = income(u);
		double amount = in.getJSONObject("affiliattion").getJSONObject("overall").getDoubleValue("balance")
				+ in.getJSONObject("sponsoring").getJSONObject("overall").getDoubleValue("balance");
		if (amount < minWithdraw("MinWithdrawAffiliateEarning")) {
			return error(403, "余额不足");
		}
		return recordWithdrawal(u, "shares", amount, payee);
	}

	/** Cashing out part of the award balance (requestData.comment names the payee and the amount). */
	Object enquiry(JSONObject u, Request r) {
		JSONObject data = JSON.parseObject(r.param("requestData"));
		JSONObject comment = data == null ? null : JSON.parseObject(data.getString("comment"));
		if (comment == null) {
			return error(400, "缺少提现信息");
		}
		double amount;
		try {
			amount = Double.parseDouble(comment.getString("提现金额"));
		} catch (Exception e) {
			return error(400, "提现金额有误");
		}
		double balance = income(u).getJSONObject("sponsoring").getJSONObject("overall").getDoubleValue("userProfileBalance");
		if (amount < minWithdraw("MinWithdrawAdvertiserFee") || amount > balance) {
			return error(403, "余额不足");
		}
		return recordWithdrawal(u, "profile", amount, comment);
	}

	Object recordWithdrawal(JSONObject u, String kind, double amount, JSONObject payee) {
		JSONObject w = new JSONObject(true);
		w.put("id", s.nextId("zzWithdrawals"));
		w.put("userId", u.get("id"));
		w.put("kind", kind);
		w.put("amount", round(amount));
		w.put("payee", payee);
		w.put("created", now());
		w.put("status", "pending");
		s.list("zzWithdrawals").add(w);
		JSONObject answer = error(0, "提现申请已成功发送");
		answer.put("data", w);
		return answer;
	}

	double minWithdraw(String name) {
		JSONObject dict = specialDataDict();
		return dict != null && dict.containsKey(name) ? dict.getDoubleValue(name) : 20;
	}

	JSONObject specialDataDict() {
		JSONObject app = s.state.getJSONObject("apps").getJSONObject(ZIZHUAN);
		try {
			return app.getJSONObject("orgSetting").getJSONObject("AppSpecialSetting").getJSONObject("InterfaceData")
					.getJSONObject("SpecialDataDict");
		} catch (Exception e) {
			return null;
		}
	}

	/** The awards (SPONSORSHIP_AWARD) paid to the user, as the payment-details rows read them. */
	Object awards(JSONObject u, Request r) {
		if (!"SPONSORSHIP_AWARD".equals(r.query.get("op"))) {
			return null;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : where("zzAwards", "userId", u.get("id"))) {
			JSONObject row = new JSONObject(true);
			row.put("id", a.get("id"));
			row.put("operation", "SPONSORSHIP_AWARD");
			row.put("title", a.get("title"));
			row.put("amount", a.get("amount"));
			row.put("orderNumber", a.get("orderNumber"));
			row.put("created", a.get("created"));
			rows.add(row);
		}
		return ok(page(rows, Math.max(1, parse(r.query.get("page")))));
	}

	/** The RMB account and the plans the user holds. */
	JSONObject balance(JSONObject u) {
		JSONObject sp = income(u).getJSONObject("sponsoring").getJSONObject("overall");
		JSONObject rmb = new JSONObject(true);
		rmb.put("update", String.valueOf(now()));
		rmb.put("credit", sp.getDoubleValue("userProfileBalance"));
		rmb.put("debit", 0);
		JSONObject bal = new JSONObject();
		bal.put("RMB", rmb);
		JSONArray mine = new JSONArray();
		for (JSONObject mp : where("zzMyPlans", "userId", u.get("id"))) {
			JSONObject m = new JSONObject(true);
			m.putAll(mp);
			m.put("plan", s.find("zzPlans", "sku", mp.get("planSku")));
			mine.add(m);
		}
		JSONObject data = new JSONObject(true);
		data.put("balance", bal);
		data.put("myPlan", mine);
		return data;
	}

	Object plans() {
		JSONObject data = new JSONObject();
		data.put("plan", s.list("zzPlans"));
		return ok(data);
	}

	/**
	 * An Alipay order for a plan (membership, or a story's promotion with its new prices): booked
	 * unpaid with the plan's price, less a coupon the user holds.
	 */
	Object aypay(JSONObject u, Request r) {
		JSONObject p = r.params();
		JSONObject plan = s.find("zzPlans", "sku", p.get("sku"));
		if (plan == null) {
			return error(404, "没有这个套餐");
		}
		JSONObject o = new JSONObject(true);
		o.put("id", s.nextId("zzOrders"));
		o.put("transactionCode", "ZZ" + (8800 + o.getLongValue("id")));
		o.put("userId", u.get("id"));
		o.put("sku", plan.get("sku"));
		o.put("quantity", Math.max(1, p.getIntValue("quantity")));
		double due = plan.getDoubleValue("price") * o.getIntValue("quantity");
		JSONObject bound = p.getJSONObject("boundSetting");
		if (bound != null && bound.getJSONObject("story") != null) {
			JSONObject story = bound.getJSONObject("story");
			o.put("sid", story.get("sid"));
			o.put("setting", story.get("setting"));
		}
		String coupon = bound == null ? null : bound.getString("coupon");
		JSONObject c = coupon == null ? null : s.find("coupons", "code", coupon);
		if (c != null) {
			due = Math.max(0, due - c.getDoubleValue("value"));
		}
		o.put("totalDue", round(due));
		o.put("paymentStatus", 0);
		o.put("created", now());
		s.list("zzOrders").add(o);
		return ok(o);
	}

	// ---- Zizhuan: articles, check-in and check-out

	/** An article page (/zz/article?id=ID) as the share screen fetches it. */
	Object article(Request r) {
		JSONObject a = s.find("zzArticles", "id", r.query.get("id"));
		if (a == null) {
			return Reply.status(404, "no article");
		}
		StringBuilder html = new StringBuilder("<html><head><title>").append(a.getString("title")).append("</title></head><body>");
		for (Object img : a.getJSONArray("images")) {
			html.append("<img src=\"").append(s.baseUrl).append(img).append("\">");
		}
		if (a.getString("video") != null) {
			html.append("<video src=\"").append(a.getString("video")).append("\"></video>");
		}
		html.append("<p>").append(a.getString("content")).append("</p></body></html>");
		return Reply.of(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A video article's details, the address a check-in sends the app to. */
	Object videoInfo(Request r) {
		JSONObject a = s.find("zzArticles", "id", r.query.get("id"));
		if (a == null) {
			return Reply.status(404, "no article");
		}
		JSONObject o = new JSONObject(true);
		o.put("title", a.get("title"));
		o.put("vid", a.get("id"));
		o.put("url", a.get("video"));
		return o;
	}

	static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");
	static final Pattern IMG = Pattern.compile("<img[^>]*src=\"([^\"]+)\"");

	/**
	 * The page the user wants to share, read from its HTML: an article answers its title and
	 * pictures at once (status stop); a page with a video sends the app on to the video's details.
	 */
	Object checkIn(Request r) {
		JSONObject data = JSON.parseObject(r.param("requestData"));
		if (data == null || data.getString("htmlContent") == null) {
			return error(400, "缺少网页内容");
		}
		String html = new String(Base64.getMimeDecoder().decode(data.getString("htmlContent")), StandardCharsets.UTF_8);
		JSONObject check = new JSONObject(true);
		check.put("id", s.nextId("zzCheckins"));
		check.put("htmlUrl", data.get("htmlUrl"));
		check.put("title", first(TITLE, html));
		s.list("zzCheckins").add(check);
		Matcher video = Pattern.compile("<video[^>]*src=\"([^\"]+)\"").matcher(html);
		if (video.find()) {
			JSONObject a = s.find("zzArticles", "video", video.group(1));
			check.put("kind", "video");
			JSONObject answer = new JSONObject(true);
			answer.put("err", 0);
			answer.put("kind", "video");
			answer.put("gotoUrl", s.baseUrl + "/zz/video-info?id=" + (a == null ? "" : a.get("id")));
			return answer;
		}
		check.put("kind", "news");
		JSONObject answer = ok(infoOf(html, check.getString("title")));
		answer.put("status", "stop");
		answer.put("kind", "news");
		return answer;
	}

	/** The video details the app fetched, checked out into the share's title and picture. */
	Object checkOut(Request r) {
		JSONObject data = JSON.parseObject(r.param("requestData"));
		if (data == null || data.get("jsonContent") == null) {
			return ShopPart.error(400, 400, "缺少视频信息");
		}
		Object content = data.get("jsonContent");
		JSONObject video = content instanceof JSONObject ? (JSONObject) content : JSON.parseObject(String.valueOf(content));
		JSONObject check = null;
		for (Object o : s.list("zzCheckins")) {
			JSONObject c = (JSONObject) o;
			if (String.valueOf(c.get("htmlUrl")).equals(data.getString("htmlUrl"))) {
				check = c;
			}
		}
		if (check == null) {
			return ShopPart.error(404, 404, "请先提交网页");
		}
		check.put("checkedOut", now());
		JSONObject info = infoOf("", video.getString("title"));
		info.getJSONObject("info").put("vid", video.get("vid"));
		info.put("status", "ok");
		return ok(info);
	}

	JSONObject infoOf(String html, String title) {
		JSONArray folder = new JSONArray();
		Matcher m = IMG.matcher(html);
		while (m.find()) {
			folder.add(m.group(1));
		}
		String small = folder.isEmpty() ? s.baseUrl + "/zz/image.png" : folder.getString(0);
		JSONObject img = new JSONObject(true);
		img.put("small", small);
		img.put("large", small);
		JSONObject info = new JSONObject(true);
		info.put("title", title);
		info.put("img", img);
		info.put("folder", folder);
		info.put("folderHash", folder);
		JSONObject data = new JSONObject(true);
		data.put("info", info);
		return data;
	}

	static String first(Pattern p, String text) {
		Matcher m = p.matcher(text);
		return m.find() ? m.group(1) : "";
	}

	// ---- products (sync operation 7) of these apps

	/** The products of the categories the filter names ("categoryIds=[..]"), a page of "size". */
	Object products(Request r) {
		JSONObject p = r.params();
		String filter = String.valueOf(p.get("filter"));
		Matcher m = Pattern.compile("categoryIds=\\[([0-9,]*)\\]").matcher(filter);
		Matcher ids = Pattern.compile("productIds=\\[([0-9,]*)\\]").matcher(filter);
		JSONObject item = s.find("items", "item_id", p.get("parentId"));
		List<String> cats = m.find() ? Arrays.asList(m.group(1).split(","))
				: item != null && item.getString("option8") != null ? JSON.parseArray(item.getString("option8"), String.class)
						: new ArrayList<String>();
		List<String> only = ids.find() ? Arrays.asList(ids.group(1).split(",")) : null;
		StringBuilder sb = new StringBuilder();
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			if (only != null) {
				if (only.contains(x.getString("id"))) {
					list.add(x);
				}
				continue;
			}
			JSONArray c = x.getJSONArray("categories");
			for (int i = 0; c != null && i < c.size(); i++) {
				if (cats.contains(c.getString(i))) {
					list.add(x);
					break;
				}
			}
		}
		int size = p.containsKey("pageSize") ? p.getIntValue("pageSize") : PAGE;
		int from = Math.max(0, p.getIntValue("page") - 1) * size;
		for (int i = from; i < list.size() && i < from + size; i++) {
			sb.append("----o----").append(list.get(i).toJSONString());
		}
		// The list ends with the separator too, as the app's splitter expects (see ShopPart).
		sb.append(sb.length() == 0 ? "" : "----o----");
		JSONObject answer = new JSONObject();
		answer.put("options", sb.toString());
		return answer;
	}

	// ---- Kayidai: repayment reminders

	/** A reminder the card screen schedules for a repayment date (tokens: bank and card number). */
	Object schedule(JSONObject u, Request r) {
		JSONObject p = r.params();
		if (p.getLongValue("scheduleTs") <= 0 || p.getJSONObject("tokens") == null) {
			return ShopPart.error(400, 400, "缺少提醒时间");
		}
		JSONObject m = new JSONObject(true);
		m.put("id", s.nextId("scheduledMessages"));
		m.put("userId", u.get("id"));
		m.put("app", r.appKey());
		m.put("toUser", p.get("toUser"));
		m.put("messageId", p.get("messageId"));
		m.put("scheduleTs", p.getLongValue("scheduleTs"));
		m.put("tokens", p.getJSONObject("tokens"));
		for (Object o : s.list("scheduledMessages")) {
			JSONObject old = (JSONObject) o;
			if (u.getString("id").equals(old.getString("userId")) && p.getJSONObject("tokens").equals(old.getJSONObject("tokens"))) {
				old.put("scheduleTs", m.get("scheduleTs"));
				return ok(old);
			}
		}
		s.list("scheduledMessages").add(m);
		return ok(m);
	}

	// ---- Ruide: pay password, UnionPay number

	/** A fresh SMS code for the user's phone, kept until the pay password is set with it. */
	Object verification(JSONObject u) {
		JSONObject c = new JSONObject(true);
		c.put("phone", u.get("phone"));
		c.put("code", String.format("%06d", (u.getLongValue("id") * 7919 + s.list("smsCodes").size()) % 1000000));
		c.put("purpose", "securityPin");
		c.put("created", now());
		s.list("smsCodes").add(c);
		return ok(null);
	}

	/** The pay password (AES of "pin#time"), set when the SMS code the user got matches. */
	Object securityPin(JSONObject u, Request r) {
		JSONObject p = r.params();
		JSONObject code = null;
		for (Object o : s.list("smsCodes")) {
			JSONObject c = (JSONObject) o;
			if (u.getString("phone").equals(c.getString("phone")) && "securityPin".equals(c.getString("purpose"))) {
				code = c;
			}
		}
		if (code == null || !code.getString("code").equals(p.getString("authCode"))) {
			return error(103, "验证码错误");
		}
		String pin = decrypt(p.getString("securityPin"));
		if (pin == null || pin.split("#")[0].length() != 6) {
			return error(400, "密码格式错误");
		}
		u.put("walletPin", pin.split("#")[0]);
		s.list("smsCodes").remove(code);
		return ok(null);
	}

	/** The key the app encrypts a pay password with (AES256Cipher). */
	static final String PIN_KEY = "dalrator.pin.aes256.key.20160101";

	static String decrypt(String pin) {
		try {
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(PIN_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
					new javax.crypto.spec.IvParameterSpec(new byte[16]));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(pin)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	JSONObject ownOrder(JSONObject u, Object number) {
		JSONObject o = s.find("orders", "orderSerialNumber", number);
		return o != null && u.getString("id").equals(o.getString("userId")) ? o : null;
	}

	/** A new UnionPay trade number for an unpaid order of the user (the order stays unpaid). */
	Object yinlianRefresh(JSONObject u, Request r) {
		JSONObject o = ownOrder(u, r.params().get("orderNumber"));
		if (o == null) {
			return ShopPart.error(404, 404, "没有该订单");
		}
		if (o.getIntValue("paymentStatus") != 200) {
			return ShopPart.error(409, 5401, "交易已经完成");
		}
		o.put("paymentMode", "8602");
		o.put("traderNumber", "TN" + o.get("id") + "-" + (o.getIntValue("tnCount") + 1));
		o.put("tnCount", o.getIntValue("tnCount") + 1);
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("orderNumber", o.get("orderSerialNumber"));
		answer.put("traderNumber", o.get("traderNumber"));
		answer.put("totalDue", o.get("totalDue"));
		return answer;
	}

	// ---- Chihuo: pickup codes

	/** The order's pickup code (made once per order), which the shop scans when the buyer collects it. */
	Object clearanceCode(JSONObject u, Request r) {
		JSONObject o = ownOrder(u, r.query.get("osn"));
		if (o == null) {
			return ShopPart.error(404, 404, "没有该订单");
		}
		if (o.getIntValue("orderStatus") == 4) {
			return ShopPart.error(410, 410, "订单已取消");
		}
		if (o.getString("clearanceCode") == null) {
			o.put("clearanceCode", "QC" + o.get("orderSerialNumber") + "-" + (1000 + o.getLongValue("id") % 9000));
			o.put("clearanceDate", now());
		}
		JSONObject data = new JSONObject(true);
		data.put("orderCode", o.get("clearanceCode"));
		data.put("order", o.get("orderSerialNumber"));
		return ok(data);
	}

	// ---- sponsorship: a user's code, whom they are bound to, who is bound to them

	JSONObject sponsorship(JSONObject u) {
		JSONObject code = s.find("sponsorships", "sponsor", u.get("id"));
		if (code == null) {
			code = new JSONObject(true);
			code.put("id", s.nextId("sponsorships"));
			code.put("sponsor", u.get("id"));
			code.put("code", String.format("YM%06d", u.getLongValue("id") * 7 % 1000000));
			code.put("members", new JSONArray());
			s.list("sponsorships").add(code);
		}
		if (code.getJSONObject("tiedDates") == null) {
			code.put("tiedDates", new JSONObject(true));
		}
		return code;
	}

	Object sponsorCode(JSONObject u) {
		JSONObject answer = ok(null);
		answer.put("code", sponsorship(u).getString("code"));
		return answer;
	}

	/** The sponsor the user is bound to (upLevelFriends, keyed by the sponsorship id). */
	Object sponsorWho(JSONObject u) {
		JSONObject up = new JSONObject(true);
		for (Object o : s.list("sponsorships")) {
			JSONObject code = (JSONObject) o;
			if (code.getJSONArray("members").contains(u.get("id"))) {
				JSONObject sponsor = s.find("users", "id", code.get("sponsor"));
				JSONObject by = new JSONObject(true);
				by.put("creation", code.get("id"));
				by.put("sponsorUser", sponsor == null ? null : userInfo(sponsor));
				JSONObject f = new JSONObject(true);
				f.put("code", code.get("code"));
				f.put("tiedDate", code.getJSONObject("tiedDates") == null ? null : code.getJSONObject("tiedDates").get(u.getString("id")));
				f.put("sponsoredBy", by);
				up.put(code.getString("id"), f);
			}
		}
		JSONObject answer = ok(null);
		answer.put("upLevelFriends", up);
		return answer;
	}

	/** Binds the user to the sponsor whose code they typed or scanned; one sponsor per user, never oneself. */
	Object sponsorTie(JSONObject u, Request r) {
		String typed = String.valueOf(r.params().get("code")).trim().toUpperCase();
		JSONObject code = s.find("sponsorships", "code", typed);
		if (code == null) {
			return ShopPart.error(404, 404, "推荐码不存在");
		}
		if (u.getString("id").equals(code.getString("sponsor"))) {
			return ShopPart.error(400, 400, "不能绑定自己的推荐码");
		}
		for (Object o : s.list("sponsorships")) {
			if (((JSONObject) o).getJSONArray("members").contains(u.get("id"))) {
				return ShopPart.error(409, 4560, "已绑定推荐人");
			}
		}
		code.getJSONArray("members").add(u.get("id"));
		if (code.getJSONObject("tiedDates") == null) {
			code.put("tiedDates", new JSONObject(true));
		}
		code.getJSONObject("tiedDates").put(u.getString("id"), String.valueOf(now()));
		return ok(code.get("id"));
	}

	/** The users bound to the user (or to subUser), as downLevelFriends keyed by user id. */
	Object sponsorFarm(JSONObject u, Request r) {
		Object who = r.params().get("subUser");
		JSONObject sponsor = who == null ? u : s.find("users", "id", who);
		JSONObject down = new JSONObject(true);
		JSONObject code = sponsor == null ? null : s.find("sponsorships", "sponsor", sponsor.get("id"));
		if (code != null) {
			for (Object m : code.getJSONArray("members")) {
				JSONObject member = s.find("users", "id", m);
				if (member != null) {
					JSONObject f = new JSONObject(true);
					f.put("creation", code.get("id"));
					f.put("tiedDate", code.getJSONObject("tiedDates") == null ? null : code.getJSONObject("tiedDates").get(String.valueOf(m)));
					f.put("tiedUser", userInfo(member));
					down.put(String.valueOf(m), f);
				}
			}
		}
		JSONObject answer = ok(null);
		answer.put("downLevelFriends", down);
		return answer;
	}

	// ---- orders of these apps; Lvkuang's drivers

	/** The orders of the asking app the user placed or carries, newest first, a page at a time. */
	Object orders(JSONObject u, Request r) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object o : s.list("orders")) {
			JSONObject x = (JSONObject) o;
			String app = LVKUANG.contains(r.appKey()) ? "<SECRET_KEY_15>" : r.appKey();
			if (app.equals(x.getString("app")) && (u.getString("id").equals(x.getString("userId"))
					|| u.getString("id").equals(x.getString("supportUser")))) {
				list.add(x);
			}
		}
		return ordersAnswer(list, pageOf(r));
	}

	/** An order placed in one of these apps (the shop books it) is kept as that app's. */
	Object placed(Request r, Object answer) {
		if (answer instanceof JSONObject && ((JSONObject) answer).containsKey("orderNumber")) {
			s.find("orders", "orderSerialNumber", ((JSONObject) answer).getString("orderNumber")).put("app", r.appKey());
		}
		return answer;
	}

	/** The user deletes an order of the app: it leaves the user's lists. */
	Object discardOrder(JSONObject u, Request r) {
		JSONObject o = s.find("orders", "orderSerialNumber", r.params().getString("order"));
		if (o == null || !u.getString("id").equals(o.getString("userId")) || !r.appKey().equals(o.getString("app"))) {
			return error(404, "没有该订单");
		}
		s.list("orders").remove(o);
		return ok(null);
	}

	static JSONObject ordersAnswer(List<JSONObject> list, int page) {
		list.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
		JSONObject orders = new JSONObject(true);
		for (Object o : page(list, page)) {
			orders.put(((JSONObject) o).getString("id"), o);
		}
		JSONObject answer = new JSONObject();
		answer.put("orders", orders);
		return answer;
	}

	/**
	 * A Lvkuang driver's side of an order: the open orders (tasks), taking one (dealStatus
	 * accept, refused once another driver has it; refuse gives it back) and its state.
	 */
	Object carrier(JSONObject u, Request r) {
		JSONObject p = r.params();
		String op = p.getString("operation");
		if ("tasks".equals(op)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Object o : s.list("orders")) {
				JSONObject x = (JSONObject) o;
				if ("<SECRET_KEY_15>".equals(x.getString("app")) && x.getIntValue("orderStatus") != 4
						&& (x.getString("supportUser") == null || u.getString("id").equals(x.getString("supportUser")))) {
					list.add(x);
				}
			}
			// The drivers' list is read as the orders themselves by id (OrderResponseItem.getOldResponseOrders).
			return ordersAnswer(list, pageOf(r)).getJSONObject("orders");
		}
		JSONObject o = s.find("orders", "orderSerialNumber", p.get("orderNumber"));
		if (o == null || !"<SECRET_KEY_15>".equals(o.getString("app"))) {
			return ShopPart.error(404, 404, "没有该订单");
		}
		if ("dealStatus".equals(op)) {
			boolean free = o.getString("supportUser") == null;
			if ("accept".equals(p.getString("status")) && free && o.getIntValue("orderStatus") != 4) {
				o.put("supportUser", u.getString("id"));
				o.put("supportDate", now());
				o.put("supportDealStatus", 1);
				o.put("shippingStatus", 24);
				return ok(null);
			}
			if ("refuse".equals(p.getString("status")) && u.getString("id").equals(o.getString("supportUser"))) {
				o.remove("supportUser");
				o.put("supportDealStatus", 2);
				o.put("shippingStatus", 0);
				return ok(null);
			}
			return ShopPart.error(409, 409, "订单已被接走");
		}
		if ("checkStatus".equals(op)) {
			JSONObject state = new JSONObject(true);
			for (String k : new String[] { "supportUser", "supportDate", "supportDealStatus", "shippingStatus" }) {
				if (o.containsKey(k)) {
					state.put(k, o.get(k));
				}
			}
			return state;
		}
		return ShopPart.error(400, 400, "不支持的操作");
	}

	/** The products of the asking app the user owns, each as {"object": product}. */
	Object ownProducts(JSONObject u, Request r) {
		JSONArray out = new JSONArray();
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			if (r.appKey().equals(x.getString("app")) && u.getString("id").equals(x.getString("owner"))) {
				JSONObject wrap = new JSONObject();
				wrap.put("object", x.toJSONString());
				out.add(wrap);
			}
		}
		return out;
	}

	/** A booth's page by its uid: the server's header between the template marks, the content after them. */
	Object cmsPage(String uid) {
		JSONObject page = s.find("htmlPages", "uid", uid);
		return page == null ? Reply.status(404, "no page " + uid) : Reply.of(200, "text/html; charset=utf-8", ("<html><head><title>"
				+ page.getString("title") + "</title></head><body><!-- start of template --><style>p{margin:8px}</style><!-- end of template -->"
				+ page.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** A store's web page: the names and prices of the products of its category. */
	Object storePage(String category) {
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			if (x.getJSONArray("categories") != null && x.getJSONArray("categories").contains(Integer.valueOf(category))) {
				html.append("<li>").append(x.getString("name")).append(" ¥")
						.append(x.getJSONObject("pricing").getJSONObject("default").get("price")).append("</li>");
			}
		}
		html.append("</ul></body></html>");
		return Reply.of(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- published products; the growth diary

	/** The new product's id also as "pid", the name the diary screen reads it by. */
	static Object withPid(Object answer) {
		if (answer instanceof JSONObject && ((JSONObject) answer).getIntValue("err") == 0) {
			((JSONObject) answer).put("pid", ((JSONObject) answer).get("id"));
		}
		return answer;
	}

	/** The products of the asking app the user owns, as the products themselves. */
	Object userAsset(JSONObject u, Request r) {
		JSONArray out = new JSONArray();
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			if (r.appKey().equals(x.getString("app")) && u.getString("id").equals(x.getString("owner"))) {
				out.add(x);
			}
		}
		return out;
	}

	/** An entry (a rating of the user's own product) with its uploaded photos; answers the product's first page. */
	Object rateProduct(JSONObject u, Request r) {
		JSONObject d = JSON.parseObject(r.param("requestData"));
		JSONObject product = d == null ? null : s.find("products", "id", d.get("product"));
		if (product == null || !u.getString("id").equals(product.getString("owner"))) {
			return error(404, "没有该商品");
		}
		if (d.getString("message") == null || d.getString("message").trim().isEmpty()) {
			return error(400, "内容不能为空");
		}
		JSONObject rating = new JSONObject(true);
		rating.put("id", String.valueOf(Math.max(8950, nextId("productRatings", "id"))));
		rating.put("product", product.get("id"));
		rating.put("visitor", u.get("id"));
		rating.put("message", d.getString("message"));
		JSONArray images = new JSONArray();
		for (String path : r.files.values()) {
			JSONObject img = new JSONObject(true);
			img.put("id", path);
			img.put("url", path);
			images.add(img);
		}
		rating.put("images", images);
		rating.put("timestamp", String.valueOf(now()));
		rating.put("status", 1);
		s.list("productRatings").add(rating);
		JSONObject answer = ok(rating.get("id"));
		answer.put("pageData", ratings(product.getLongValue("id"), 1).toJSONString());
		return answer;
	}

	/** A page of a product's ratings, newest first, as RateBody reads it (info, rows). */
	JSONObject ratings(long pid, int page) {
		List<JSONObject> rows = where("productRatings", "product", pid);
		rows.sort((a, b) -> Long.compare(b.getLongValue("timestamp"), a.getLongValue("timestamp")));
		JSONObject info = new JSONObject(true);
		info.put("currentPage", page);
		info.put("pageSize", PAGE);
		info.put("totalRows", rows.size());
		info.put("totalPages", (rows.size() + PAGE - 1) / PAGE);
		JSONObject body = new JSONObject(true);
		body.put("info", info);
		body.put("rows", page(rows, page));
		return body;
	}
}
