package com.dalrator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server stand-in's endpoints of the Sape, Yixiang, Quanminmianfei and Jixie apps (jobs
 * 49-56): the user's own booths and products (mobinaute assets), booths and products published
 * or changed from the app (add-booth, add-item, update-media), listings near a position, the
 * sponsorship (referral) codes, the deposit of a custom order and the points payment. Booths and
 * products are the shop's records ("booths", "products"), with their "owner" (a user id) and,
 * for those near a position, "latitude"/"longitude". Each path answers the requests of these apps
 * only and hands the others on. Seed: data/vertc.json.
 */
public class VertCPart implements StandIn.Part {

	/** The apps of these jobs; a request of another app is handed on to the part before. */
	static final List<String> APPS = Arrays.asList("<SECRET_KEY_60>", "<SECRET_KEY_61>", "<SECRET_KEY_23>",
			"<SECRET_KEY_59>", "<SECRET_KEY_10>");

	@Override
	public void register(final StandIn s) {
		on(s, "/ayrest/sync", r -> sync(s, r));
		on(s, "/mp/cloud/mobinaute-asset/booth", r -> assets(s, r, "booths"));
		on(s, "/mp/cloud/mobinaute-asset/product", r -> assets(s, r, "products"));
		on(s, "/mp/cloud/add-booth", r -> addBooth(s, r));
		on(s, "/mp/cloud/add-item", r -> addItem(s, r));
		on(s, "/mp/cloud/update-media", r -> updateMedia(s, r));
		on(s, "/mp/cloud/nearby", r -> nearby(s, r));
		on(s, "/ayrest/search", r -> search(s, r));
		on(s, "/mp/cloud/sponsorship/new", r -> sponsorshipNew(s, r));
		on(s, "/mp/cloud/sponsorship/who", r -> sponsorshipWho(s, r));
		on(s, "/mp/cloud/sponsorship/tie", r -> sponsorshipTie(s, r));
		for (String[] way : new String[][] { { "zhifubao", "8601" }, { "weixin-pay", "8603" }, { "cash", "10" }, { "poney", "0" } }) {
			on(s, "/cart/order/" + way[0] + "/add", r -> place(s, r, way[1]));
		}
		on(s, "/cart/handler/fetch-orders", r -> orders(s, r));
		on(s, "/cart/order/zhifubao/down-payment", r -> downPayment(s, r, "8601"));
		on(s, "/cart/order/weixin-pay/down-payment", r -> downPayment(s, r, "8603"));
		on(s, "/cart/order/poney/notify", r -> poneyNotify(s, r));
	}

	/** Serves the path for the requests of these jobs' apps only. */
	static void on(StandIn s, String path, StandIn.Endpoint e) {
		s.on(path, r -> APPS.contains(CommonPart.appOf(r)) ? e.answer(r) : null);
	}

	/** Products, booths and booth categories (operations 7, 4, 5) from the shop's records; the tree else. */
	static Object sync(StandIn s, Request r) {
		JSONObject p = r.params();
		switch (p.getIntValue("operation")) {
		case 7:
			return ShopPart.options(ShopPart.page(ShopPart.sorted(ShopPart.matching(s, "products", p), p.getString("sortWith")), p));
		case 4:
			return ShopPart.options(ShopPart.page(ShopPart.matching(s, "booths", p), p));
		case 5:
			JSONObject cates = new JSONObject();
			cates.put("option9", ShopPart.categoriesOf(s, ShopPart.ids(p.getString("filter"), "booth")));
			return cates;
		default:
			return null;
		}
	}

	static JSONObject user(StandIn s, Request r) {
		return AccountPart.user(s, r);
	}

	static Reply error(int status, int err, String msg) {
		JSONObject e = new JSONObject(true);
		e.put("err", err);
		e.put("msg", msg);
		return Reply.of(status, "application/json; charset=utf-8", e.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject ok(Object id) {
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("id", id);
		return answer;
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The posted "requestData" object (form, multipart or JSON body). */
	static JSONObject requestData(Request r) {
		Object data = r.params().get("requestData");
		if (data instanceof JSONObject) {
			return (JSONObject) data;
		}
		return data == null ? new JSONObject() : JSON.parseObject(String.valueOf(data));
	}

	/** The id a new record of the list gets: the next free one, at least this part's range. */
	static long newId(StandIn s, String list) {
		return Math.max(7500, s.nextId(list));
	}

	/**
	 * The user's booths or products in the requesting app, each as {"id", "object": its JSON}: those
	 * the user owns, and for products also those of the user's orders (the vouchers bought).
	 */
	static Object assets(StandIn s, Request r, String list) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		List<String> bought = new ArrayList<String>();
		for (Object o : s.list("orders")) {
			JSONObject order = (JSONObject) o;
			if (u.getString("id").equals(order.getString("userId")) && order.getJSONArray("itemsJson") != null) {
				for (Object line : order.getJSONArray("itemsJson")) {
					bought.add(((JSONObject) line).getJSONObject("order").getString("pid"));
				}
			}
		}
		JSONArray answer = new JSONArray();
		for (Object o : s.list(list)) {
			JSONObject x = (JSONObject) o;
			boolean mine = u.getString("id").equals(x.getString("owner")) || list.equals("products") && bought.contains(x.getString("id"));
			if (mine && CommonPart.appOf(r).equals(x.getString("app"))) {
				JSONObject a = new JSONObject(true);
				a.put("id", x.get("id"));
				a.put("object", x.toJSONString());
				answer.add(a);
			}
		}
		return answer;
	}

	/** The uploaded files of the request as images of a booth or product. */
	static JSONArray images(StandIn s, Request r) {
		JSONArray images = new JSONArray();
		for (String path : r.files.values()) {
			JSONObject img = new JSONObject(true);
			img.put("id", String.valueOf(s.nextId("media") + images.size()));
			img.put("width", 400);
			img.put("height", 400);
			img.put("mime", "image/png");
			img.put("ts", now());
			img.put("index", images.size());
			img.put("url", path);
			images.add(img);
		}
		for (Object o : images) {
			JSONObject m = new JSONObject(true);
			m.put("id", Long.parseLong(((JSONObject) o).getString("id")));
			s.list("media").add(m);
		}
		return images;
	}

	/**
	 * A booth posted by its owner: a new one, or the owner's booth of the posted "id" changed. The
	 * contact, place and position make its address; the registry's properties (kind, level, area
	 * of service) are kept as its propertiesJson. A booth needs a name.
	 */
	static Object addBooth(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject d = requestData(r);
		if (d.getString("name") == null || d.getString("name").trim().isEmpty()) {
			return error(400, 400, "缺少商家名称");
		}
		JSONObject booth = d.containsKey("id") ? s.find("booths", "id", d.get("id")) : null;
		if (booth != null && !u.getString("id").equals(booth.getString("owner"))) {
			return error(403, 403, "不是您的商家");
		}
		if (booth == null) {
			booth = new JSONObject(true);
			booth.put("id", newId(s, "booths"));
			booth.put("owner", u.get("id"));
			booth.put("app", CommonPart.appOf(r));
			booth.put("images", new JSONArray());
			s.list("booths").add(booth);
		}
		for (String k : new String[] { "name", "label", "description", "metaKeywords", "spotLayout", "priority" }) {
			if (d.containsKey(k)) {
				booth.put(k, d.get(k));
			}
		}
		JSONObject address = new JSONObject(true);
		address.put("id", booth.getLongValue("id") * 10 + 1);
		for (String k : new String[] { "firstname", "lastname", "contactTelephone", "streetAddress", "streetAddress2",
				"city", "province", "latitude", "longitude" }) {
			if (d.containsKey(k)) {
				address.put(k, d.get(k));
			}
		}
		JSONArray addresses = new JSONArray();
		addresses.add(address);
		booth.put("addresses", addresses);
		JSONObject registry = d.getJSONObject("registry");
		if (registry != null && registry.containsKey("properties")) {
			booth.put("propertiesJson", registry.getJSONObject("properties").toJSONString());
		}
		booth.getJSONArray("images").addAll(images(s, r));
		return ok(booth.get("id"));
	}

	/**
	 * A product posted by the owner of its booth (categoryId.boundBoothId, else the owner's first
	 * booth) in the category of the posted name (made when new; with a booth, also in that booth's
	 * own category of the name, listed first): new, or the one of "pid"
	 * changed, or taken down ("disabled": off the list). The price and the special price make its
	 * pricing; a new product needs a name.
	 */
	static Object addItem(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject d = requestData(r);
		JSONObject product = d.containsKey("pid") ? s.find("products", "id", d.get("pid")) : null;
		if (product != null && !u.getString("id").equals(product.getString("owner"))) {
			return error(403, 403, "不是您的商品");
		}
		if (d.getBooleanValue("disabled")) {
			if (product == null) {
				return error(404, 404, "没有该商品");
			}
			s.list("products").remove(product);
			return answerItem(product);
		}
		String name = d.getString("name");
		if (product == null && (name == null || name.trim().isEmpty())) {
			return error(400, 400, "缺少商品名称");
		}
		Object booth = null;
		Object category = d.get("categoryId");
		if (category instanceof JSONObject) {
			JSONObject c = (JSONObject) category;
			booth = c.get("boundBoothId");
			category = categoryNamed(s, c.getString("name"));
			if (category != null && booth != null) {
				category = boothCategory(s, c.getString("name"), booth) + "," + category;
			}
		}
		if (booth == null) {
			for (Object o : s.list("booths")) {
				if (u.getString("id").equals(((JSONObject) o).getString("owner"))) {
					booth = ((JSONObject) o).get("id");
					break;
				}
			}
		}
		if (product == null) {
			product = new JSONObject(true);
			product.put("id", newId(s, "products"));
			product.put("owner", u.get("id"));
			product.put("app", CommonPart.appOf(r));
			product.put("images", new JSONArray());
			product.put("totalMainSold", 0);
			product.put("createdAt", now());
			product.put("categories", category == null ? new JSONArray() : JSON.parseArray("[" + category + "]"));
			s.list("products").add(product);
		}
		if (booth != null) {
			product.put("booth", Long.parseLong(String.valueOf(booth)));
		}
		if (name != null && !name.trim().isEmpty()) {
			product.put("name", name.trim());
		}
		for (String k : new String[] { "shortDescription", "description", "sku", "spotLayout", "priority", "brand",
				"latitude", "longitude", "city", "metaKeywords", "xOptions", "toTime" }) {
			if (d.containsKey(k) && !"".equals(d.get(k))) {
				product.put(k, d.get(k));
			}
		}
		if (d.containsKey("price") && !"".equals(d.getString("price"))) {
			JSONObject price = new JSONObject(true);
			price.put("price", d.getDoubleValue("price"));
			if (d.getDoubleValue("specialPrice") > 0) {
				price.put("specialPrice", d.getDoubleValue("specialPrice"));
				price.put("specialPriceFrom", d.getString("specialPriceFrom"));
				price.put("specialPriceTo", d.getString("specialPriceTo"));
			}
			JSONObject pricing = new JSONObject(true);
			pricing.put("default", price);
			product.put("pricing", pricing);
		}
		JSONObject stock = new JSONObject();
		stock.put("quantity", d.containsKey("quantity") ? d.getIntValue("quantity") : 1);
		JSONObject inventory = new JSONObject();
		inventory.put("default", stock);
		inventory.put("other", new JSONArray());
		product.put("inventory", inventory);
		Object registry = d.get("registry");
		if (registry instanceof JSONObject && ((JSONObject) registry).containsKey("properties")) {
			product.put("propertiesJson", ((JSONObject) registry).getJSONObject("properties").toJSONString());
		}
		product.getJSONArray("images").addAll(images(s, r));
		return answerItem(product);
	}

	/** The id of the category of that name, made when there is none. */
	static Object categoryNamed(StandIn s, String name) {
		if (name == null) {
			return null;
		}
		JSONObject cate = s.find("categories", "name", name);
		if (cate == null) {
			cate = new JSONObject(true);
			cate.put("id", newId(s, "categories"));
			cate.put("name", name);
			s.list("categories").add(cate);
		}
		return cate.get("id");
	}

	/** The booth's own category of that name (made when new): the booth's listings of that kind. */
	static Object boothCategory(StandIn s, String name, Object booth) {
		for (Object o : s.list("categories")) {
			JSONObject c = (JSONObject) o;
			if (name.equals(c.getString("name")) && String.valueOf(booth).equals(c.getString("boundBoothId"))) {
				return c.get("id");
			}
		}
		JSONObject c = new JSONObject(true);
		c.put("id", newId(s, "categories"));
		c.put("name", name);
		c.put("boundBoothId", booth);
		s.list("categories").add(c);
		return c.get("id");
	}

	static JSONObject answerItem(JSONObject product) {
		JSONObject answer = ok(product.get("id"));
		answer.put("productHandler", product.toJSONString());
		answer.put("images", product.getJSONArray("images").toJSONString());
		return answer;
	}

	/** The image "sid" of one of the user's booths or products replaced by the uploaded file. */
	static Object updateMedia(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		String sid = requestData(r).getString("sid");
		JSONArray uploaded = images(s, r);
		for (String list : new String[] { "booths", "products" }) {
			for (Object o : s.list(list)) {
				JSONObject x = (JSONObject) o;
				JSONArray imgs = x.getJSONArray("images");
				for (int i = 0; imgs != null && i < imgs.size(); i++) {
					if (imgs.getJSONObject(i).getString("id").equals(sid)) {
						if (!u.getString("id").equals(x.getString("owner"))) {
							return error(403, 403, "不是您的图片");
						}
						if (!uploaded.isEmpty()) {
							JSONObject img = uploaded.getJSONObject(0);
							img.put("index", imgs.getJSONObject(i).get("index"));
							imgs.set(i, img);
						}
						return ok(sid);
					}
				}
			}
		}
		return error(404, 404, "没有该图片");
	}

	/** Whether the text holds every ";"-separated keyword. */
	static boolean holds(String text, String keywords) {
		for (String k : (keywords == null ? "" : keywords).split(";")) {
			if (!k.trim().isEmpty() && !text.contains(k.trim())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The app's booths within "radius" metres of the posted position (nearest first) whose name,
	 * label, description, keywords or address hold every keyword, one page of ten, tagged as the
	 * shop's options are.
	 */
	static Object search(StandIn s, Request r) {
		JSONObject p = r.params();
		if (!"booth".equals(p.getString("assetKind"))) {
			return null;
		}
		double lat = p.getDoubleValue("latitude"), lon = p.getDoubleValue("longitude");
		double radius = p.containsKey("radius") && !"".equals(p.getString("radius")) ? p.getDoubleValue("radius") : 50000;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : s.list("booths")) {
			JSONObject b = (JSONObject) o;
			JSONArray addresses = b.getJSONArray("addresses");
			JSONObject a = addresses == null || addresses.isEmpty() ? null : addresses.getJSONObject(0);
			if (a == null || !a.containsKey("latitude") || !CommonPart.appOf(r).equals(b.getString("app"))) {
				continue;
			}
			double d = km(lat, lon, a.getDoubleValue("latitude"), a.getDoubleValue("longitude")) * 1000;
			String text = "" + b.getString("name") + b.getString("label") + b.getString("description") + b.getString("metaKeywords")
					+ a.getString("city") + a.getString("streetAddress");
			if (d <= radius && holds(text, p.getString("keywords"))) {
				JSONObject near = ShopPart.booth(s, b);
				near.put("distance", Math.round(d));
				found.add(near);
			}
		}
		found.sort((x, y) -> Long.compare(x.getLongValue("distance"), y.getLongValue("distance")));
		int page = Math.max(1, p.getIntValue("page"));
		List<JSONObject> shown = found.subList(Math.min(found.size(), (page - 1) * 10), Math.min(found.size(), page * 10));
		return ShopPart.options(shown).getString("options");
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The products within "radius" metres of the posted position (nearest first), of the categories
	 * the keywords name ("categoryIds=[..]"), else those whose name holds every keyword; with
	 * their publishers ("userInfo", "userProduct").
	 */
	static Object nearby(StandIn s, Request r) {
		JSONObject p = r.params();
		if (!p.containsKey("latitude") || !p.containsKey("longitude")) {
			return error(400, 400, "缺少位置");
		}
		double lat = p.getDoubleValue("latitude"), lon = p.getDoubleValue("longitude");
		double radius = (p.containsKey("radius") && !"".equals(p.getString("radius")) ? p.getDoubleValue("radius") : 50000) / 1000;
		String keywords = p.getString("keywords") == null ? "" : p.getString("keywords");
		List<String> cates = null;
		if (keywords.startsWith("categoryIds=")) {
			cates = new ArrayList<String>();
			for (Object c : JSON.parseArray(keywords.substring("categoryIds=".length()))) {
				cates.add(String.valueOf(c));
			}
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			if (!x.containsKey("latitude")) {
				continue;
			}
			double d = km(lat, lon, x.getDoubleValue("latitude"), x.getDoubleValue("longitude"));
			boolean match = true;
			if (cates != null) {
				match = false;
				for (Object c : x.getJSONArray("categories")) {
					match |= cates.contains(String.valueOf(c));
				}
			} else {
				for (String k : keywords.split(";")) {
					match &= k.isEmpty() || String.valueOf(x.getString("name")).contains(k);
				}
			}
			if (match && d <= radius) {
				JSONObject near = x.clone();
				near.put("distance", Math.round(d * 1000));
				found.add(near);
			}
		}
		found.sort((a, b) -> Long.compare(a.getLongValue("distance"), b.getLongValue("distance")));
		JSONObject users = new JSONObject(true);
		JSONObject owners = new JSONObject(true);
		for (JSONObject x : found) {
			JSONObject owner = s.find("users", "id", x.get("owner"));
			if (owner != null) {
				JSONObject info = new JSONObject(true);
				info.put("id", owner.get("id"));
				info.put("username", owner.get("username"));
				info.put("displayName", owner.get("displayName"));
				info.put("phone", owner.get("phone"));
				users.put(owner.getString("id"), info);
				owners.put(x.getString("id"), owner.getString("id"));
			}
		}
		JSONObject answer = new JSONObject(true);
		answer.put("asset", JSON.toJSONString(found));
		answer.put("userInfo", users.toJSONString());
		answer.put("userProduct", owners.toJSONString());
		return answer;
	}

	/** The user's own referral code: made on the first request, the same one afterwards. */
	static Object sponsorshipNew(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject code = s.find("sponsorships", "sponsor", u.get("id"));
		if (code == null) {
			code = new JSONObject(true);
			code.put("id", s.nextId("sponsorships"));
			code.put("sponsor", u.get("id"));
			code.put("code", String.format("YX%06d", u.getLongValue("id") * 7 % 1000000));
			code.put("members", new JSONArray());
			s.list("sponsorships").add(code);
		}
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("code", code.getString("code"));
		return answer;
	}

	/** The code the user answered (bound to), if any. */
	static Object sponsorshipWho(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONArray who = new JSONArray();
		for (Object o : s.list("sponsorships")) {
			JSONObject code = (JSONObject) o;
			if (code.getJSONArray("members") != null && code.getJSONArray("members").contains(u.get("id"))) {
				JSONObject sponsor = new JSONObject(true);
				sponsor.put("code", code.getString("code"));
				sponsor.put("sponsor", code.get("sponsor"));
				who.add(sponsor);
			}
		}
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("data", who);
		return answer;
	}

	/**
	 * Binds the user to the sponsor of the posted code. Refused: no code, an unknown one, the
	 * user's own, or a user bound already (a user answers one code only).
	 */
	static Object sponsorshipTie(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject code = s.find("sponsorships", "code", r.params().getString("code"));
		if (code == null) {
			return error(404, 8101, "推荐码不存在");
		}
		if (u.getString("id").equals(code.getString("sponsor")) || u.getString("id").equals(code.getString("userId"))) {
			return error(400, 8102, "不能绑定自己的推荐码");
		}
		for (Object o : s.list("sponsorships")) {
			JSONArray members = ((JSONObject) o).getJSONArray("members");
			if (members != null && members.contains(u.get("id"))) {
				return error(409, 8103, "已绑定推荐人");
			}
		}
		if (code.getJSONArray("members") == null) {
			code.put("members", new JSONArray());
		}
		code.getJSONArray("members").add(u.get("id"));
		return ok(code.get("id"));
	}

	/**
	 * An order of these apps, placed as the shop places one and kept as the app's. A custom order
	 * (a tailored dress, a car insurance with its photos) comes as the multipart field
	 * "requestData" with the files: its photos are kept and, when it is paid in installments
	 * ("downPayments"), its installments, of which the answer names the first ("downPaymentNumber").
	 */
	static Object place(StandIn s, Request r, String way) throws Exception {
		JSONObject posted = r.param("requestData") == null ? r.params() : JSON.parseObject(r.param("requestData"));
		r.params().putAll(posted);
		Object answer = ShopPart.place(s, r, way);
		if (!(answer instanceof JSONObject)) {
			return answer;
		}
		JSONObject placed = s.find("orders", "orderSerialNumber", ((JSONObject) answer).getString("orderNumber"));
		placed.put("app", CommonPart.appOf(r));
		placed.put("images", new JSONArray(new ArrayList<Object>(r.files.values())));
		JSONArray downs = posted.getJSONArray("downPayments");
		if (downs != null && !downs.isEmpty()) {
			JSONArray steps = new JSONArray();
			for (int i = 0; i < downs.size(); i++) {
				JSONObject step = new JSONObject(true);
				step.put("step", i + 1);
				step.put("installmentNumber", placed.getString("orderSerialNumber") + "-" + (i + 1));
				step.put("subTotal", downs.getDoubleValue(i));
				step.put("paidSubtotal", 0);
				steps.add(step);
			}
			placed.put("downPaymentHistoric", steps);
			((JSONObject) answer).put("downPaymentNumber", steps.getJSONObject(0).getString("installmentNumber"));
		}
		return answer;
	}

	/**
	 * The user's orders in the requesting app, newest first, a page of "pageSize": those the user
	 * placed, or with "bindBooth" those holding products of the user's booths in this app (placed
	 * in any app: a merchant app sees the orders of its customers' app); "searchOrder"
	 * (the policies) answers them wrapped in "data", filtered by seek.paymentStatus.
	 */
	static Object orders(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject p = r.params();
		if (p.containsKey("requestData")) {
			p.putAll(JSON.parseObject(p.getString("requestData")));
		}
		List<String> booths = new ArrayList<String>();
		for (Object o : s.list("booths")) {
			if (u.getString("id").equals(((JSONObject) o).getString("owner")) && CommonPart.appOf(r).equals(((JSONObject) o).getString("app"))) {
				booths.add(((JSONObject) o).getString("id"));
			}
		}
		JSONObject seek = p.getJSONObject("seek");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : s.list("orders")) {
			JSONObject order = (JSONObject) o;
			boolean match = p.containsKey("bindBooth") ? holdsBooth(order, booths) : u.getString("id").equals(order.getString("userId"));
			if (seek != null && seek.containsKey("paymentStatus") && seek.getIntValue("paymentStatus") != 0) {
				match &= seek.getIntValue("paymentStatus") == order.getIntValue("paymentStatus");
			}
			if (match && (p.containsKey("bindBooth") || CommonPart.appOf(r).equals(order.getString("app")))) {
				found.add(order);
			}
		}
		found.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
		JSONObject page = new JSONObject(true);
		for (JSONObject order : ShopPart.page(found, p)) {
			page.put(order.getString("id"), order);
		}
		JSONObject answer = new JSONObject();
		answer.put("orders", page);
		if ("searchOrder".equals(p.getString("operation"))) {
			JSONObject data = answer;
			answer = new JSONObject();
			answer.put("data", data);
		}
		return answer;
	}

	static boolean holdsBooth(JSONObject order, List<String> booths) {
		for (Object line : order.getJSONArray("itemsJson")) {
			JSONObject product = ((JSONObject) line).getJSONObject("product");
			if (product != null && booths.contains(product.getString("booth"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The next installment of the user's custom order (the deposit of a custom dress): its
	 * number and amount, the unpaid half of what is left, recorded in the order's
	 * downPaymentHistoric and left unpaid until the payment answers; the same unpaid installment
	 * when one is open. A paid-up order is refused.
	 */
	static Object downPayment(StandIn s, Request r, String way) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject o = s.find("orders", "orderSerialNumber", r.params().getString("orderNumber"));
		if (o == null || !u.getString("id").equals(o.getString("userId"))) {
			return error(404, 404, "没有该订单");
		}
		JSONArray steps = o.getJSONArray("downPaymentHistoric");
		if (steps == null) {
			steps = new JSONArray();
			o.put("downPaymentHistoric", steps);
		}
		double paid = 0;
		JSONObject open = null;
		for (Object x : steps) {
			JSONObject step = (JSONObject) x;
			paid += step.getDoubleValue("paidSubtotal");
			if (step.getDoubleValue("paidSubtotal") == 0) {
				open = step;
			}
		}
		double left = Math.round((o.getDoubleValue("totalDue") - paid) * 100) / 100.0;
		if (open == null) {
			if (left <= 0) {
				return error(400, 5401, "交易已经完成");
			}
			open = new JSONObject(true);
			open.put("step", steps.size() + 1);
			open.put("installmentNumber", o.getString("orderSerialNumber") + "-" + (steps.size() + 1));
			open.put("subTotal", steps.isEmpty() ? Math.round(left * 50) / 100.0 : left);
			open.put("paidSubtotal", 0);
			open.put("traderCode", way);
			steps.add(open);
		}
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("downPaymentNumber", open.getString("installmentNumber"));
		answer.put("subTotal", open.get("subTotal"));
		return answer;
	}

	/**
	 * The points exchange of an order placed to be paid with points ("orderSerial"): taken from
	 * the user's points unless the order is paid already; refused when they do not cover it.
	 */
	static Object poneyNotify(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject o = s.find("orders", "orderSerialNumber", r.params().getString("orderSerial"));
		if (o == null || !u.getString("id").equals(o.getString("userId"))) {
			return error(404, 404, "没有该订单");
		}
		if (o.getIntValue("paymentStatus") != 220) {
			double points = o.getDoubleValue("totalDue");
			if (u.getDoubleValue("points") < points) {
				return error(403, 80039, "积分不足");
			}
			u.put("points", u.getDoubleValue("points") - points);
			o.put("paymentStatus", 220);
			o.put("paymentDate", now());
		}
		// The balance the app shows (UserInfo's mainBonusPoint) follows the points spent.
		u.put("mainBonusPoint", u.getDoubleValue("points"));
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("points", u.getDoubleValue("points"));
		return answer;
	}
}
