package com.dalrator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The server stand-in's endpoints for the Lazyboss (buyer, booth, logistics), Suyun freight
 * (cargo owner, driver), car service and laundry apps (jobs 32-39): booths of an item and booth
 * searches answered as the Lazyboss screens read them, the drivers' tasks, taking and refusing an
 * order and its state, photos handed over at a stop, the drivers' positions, the merchant's and
 * the logistics' order lists, shipping steps, binding an order to a deliveryman, a changed price,
 * the merchant's booth and products published, edited and taken off, gift-card top-ups. Seed:
 * data/verta.json. Paths that other parts answer too are answered for the apps of these jobs only;
 * other requests go on to the part registered before.
 */
public class VertAPart implements StandIn.Part {

	static final List<String> LAZYBOSS = Arrays.asList("<SECRET_KEY_47>", "<SECRET_KEY_48>", "<SECRET_KEY_49>");
	static final List<String> SUYUN = Arrays.asList("<SECRET_KEY_01>", "<SECRET_KEY_02>");
	static final List<String> APPS = Arrays.asList("<SECRET_KEY_47>", "<SECRET_KEY_48>", "<SECRET_KEY_49>",
			"<SECRET_KEY_01>", "<SECRET_KEY_02>", "<SECRET_KEY_74>", "SECRET_KEY_8");

	@Override
	public void register(final StandIn s) {
		s.on("/ayrest/sync", r -> mine(r) ? sync(s, r) : null);
		s.on("/ayrest/search", r -> mine(r) ? search(s, r) : null);
		s.on("/ayrest/order", r -> mine(r) ? topUp(s, r) : null);
		s.on("/cart/handler/carrier", r -> mine(r) ? carrier(s, r) : null);
		s.on("/cart/handler/handshake", r -> mine(r) ? handshake(s, r) : null);
		s.on("/social/user/read-value", r -> mine(r) ? values(s, r, null) : null);
		s.on("/social/user/write-value", r -> mine(r) ? values(s, r, JSON.parseArray(r.body)) : null);
		s.on("/maps/realtime.php", r -> mine(r) ? positions(s, r) : null);
		s.on("/cart/handler/fetch-orders", r -> mine(r) ? orders(s, r) : null);
		s.on("/cart/handler/update-order", r -> mine(r) ? update(s, r) : null);
		s.on("/cart/order/cash/add", r -> mine(r) && r.params().containsKey("oldOrder") ? change(s, r) : null);
		s.on("/cart/order/zhifubao/add", r -> mine(r) && r.params().containsKey("oldOrder") ? change(s, r) : null);
		s.on("/mp/cloud/mobinaute-asset/booth", r -> mine(r) ? assets(s, r, false) : null);
		s.on("/mp/cloud/mobinaute-asset/category", r -> mine(r) ? assets(s, r, true) : null);
		s.on("/mp/cloud/add-booth", r -> mine(r) ? addBooth(s, r) : null);
		s.on("/mp/cloud/add-item", r -> mine(r) ? addItem(s, r) : null);
		s.on("/mp/cloud/update-media", r -> mine(r) ? media(s, r) : null);
	}

	/** A request of one of these jobs' apps. */
	static boolean mine(Request r) {
		return APPS.contains(r.appKey());
	}

	// ---- users and orders

	/** The logged-in user: the session of the request's AYSSID cookie (or its "ssid" field). */
	static JSONObject user(StandIn s, Request r) {
		String ssid = r.cookie("AYSSID");
		if (ssid == null) {
			ssid = r.param("ssid");
		}
		if (ssid == null) {
			return null;
		}
		JSONObject session = s.find("sessions", "ssid", ssid);
		return session != null ? s.find("users", "id", session.get("userId")) : s.find("users", "ssid", ssid);
	}

	static JSONObject order(StandIn s, Object number) {
		return s.find("orders", "orderSerialNumber", number);
	}

	/** The booths whose products the order holds. */
	static List<JSONObject> boothsOf(StandIn s, JSONObject order) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray items = order.getJSONArray("itemsJson");
		for (int i = 0; items != null && i < items.size(); i++) {
			JSONObject product = items.getJSONObject(i).getJSONObject("product");
			JSONObject booth = product == null ? null : s.find("booths", "id", product.get("booth"));
			if (booth != null && !out.contains(booth)) {
				out.add(booth);
			}
		}
		return out;
	}

	/** True when the user keeps one of the order's booths. */
	static boolean sells(StandIn s, JSONObject u, JSONObject order) {
		for (JSONObject b : boothsOf(s, order)) {
			if (u.getString("id").equals(b.getString("owner"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A refusal the caller reads from a 200 answer's "err" (in onSuccess); one it reads in onFailed
	 * goes as ShopPart.error.
	 */
	static JSONObject error(int err, String msg) {
		JSONObject e = new JSONObject(true);
		e.put("err", err);
		e.put("msg", msg);
		return e;
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** Orders as the app's order lists read them: "orders", an object by order id. */
	static JSONObject ordersAnswer(List<JSONObject> list) {
		list.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
		JSONObject orders = new JSONObject(true);
		for (JSONObject o : list) {
			orders.put(o.getString("id"), o);
		}
		JSONObject answer = new JSONObject();
		answer.put("orders", orders);
		return answer;
	}

	/**
	 * A gift-card top-up (an order of one of the app's gift cards, by its sku, with no item): kept
	 * with the shop's orders, waiting for payment, with the card's price and value. Other orders
	 * are the shop's.
	 */
	static Object topUp(StandIn s, Request r) {
		JSONObject p = r.params();
		JSONObject u = user(s, r);
		JSONArray goods = p.getJSONArray("goods");
		JSONObject app = s.state.getJSONObject("apps").getJSONObject(r.appKey());
		JSONObject cards = app == null || app.getJSONObject("appAssets") == null ? null : app.getJSONObject("appAssets").getJSONObject("giftCard");
		if (u == null || cards == null || !"submitOrder".equals(p.getString("operation")) || goods == null || goods.size() != 1
				|| goods.getJSONObject(0).containsKey("itemId")) {
			return null;
		}
		JSONObject card = null;
		for (String k : cards.keySet()) {
			card = cards.getJSONObject(k).getString("sku").equals(goods.getJSONObject(0).getString("goodsSerialnumber")) ? cards.getJSONObject(k) : card;
		}
		if (card == null) {
			return null;
		}
		long id = Math.max(5800, s.nextId("shopOrders"));
		JSONObject order = new JSONObject(true);
		order.put("id", id);
		order.put("userId", u.get("id"));
		order.put("orderKey", "SO" + id);
		order.put("tradeNo", "SO" + id);
		order.put("totalMoney", card.getDoubleValue("price"));
		order.put("giftCard", card.getString("sku"));
		order.put("value", card.getDoubleValue("value"));
		order.put("orderStatus", 1);
		order.put("payment", p.getIntValue("payWay"));
		order.put("createTime", now());
		s.list("shopOrders").add(order);
		JSONObject answer = new JSONObject(true);
		answer.put("result", "ok");
		answer.put(p.getIntValue("payWay") == 2 ? "tn" : "orderSN", order.getString("orderKey"));
		return answer;
	}

	// ---- booths

	/**
	 * Booths of an item of the asking app (operation 4 with the item's id as parent): the app's
	 * booths that match every ";"-separated word of the filter (a city or keywords) in their name,
	 * label, description or city, in the tagged "options" form; with a booth's id as parent, that
	 * booth (its details screen). A booth search with "trim" asks for the booths as a JSON array.
	 * Anything else is another part's.
	 */
	static Object sync(StandIn s, Request r) {
		JSONObject p = r.params();
		if (p.getIntValue("operation") == 6) {
			return category(s, r, p.getString("parentId"));
		}
		if (p.getIntValue("operation") == 7 && s.find("items", "item_id", p.get("parentId")) != null) {
			return products(s, r, p.getString("filter"), p.getIntValue("page"), p.containsKey("pageSize") ? p.getIntValue("pageSize") : Integer.MAX_VALUE);
		}
		if (p.getIntValue("operation") != 4) {
			return null;
		}
		boolean byItem = !p.containsKey("trim") && p.containsKey("parentId") && s.find("items", "item_id", p.get("parentId")) != null;
		JSONObject booth = byItem || p.containsKey("trim") ? null : s.find("booths", "id", p.get("parentId"));
		if (!byItem && !p.containsKey("trim") && booth == null) {
			return null;
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : s.list("booths")) {
			JSONObject b = (JSONObject) o;
			if (r.appKey().equals(b.getString("app")) && matches(b, booth != null ? "boothIds=[" + booth.get("id") + "]" : p.getString("filter"))) {
				found.add(withCategories(s, b));
			}
		}
		JSONObject answer = new JSONObject();
		if (byItem || booth != null) {
			StringBuilder sb = new StringBuilder();
			for (JSONObject b : found) {
				sb.append("----b----").append(b.toJSONString());
			}
			answer.put("options", sb.append(found.isEmpty() ? "" : "----b----").toString());
		} else {
			int size = 10;
			int from = Math.max(0, p.getIntValue("page") - 1) * size;
			answer.put("options", new JSONArray(new ArrayList<Object>(found.subList(Math.min(from, found.size()),
					Math.min(from + size, found.size())))).toJSONString());
		}
		return answer;
	}

	/**
	 * Products of an item of the asking app (operation 7, the item's id as parent): those of the
	 * app's booths holding every ";"-separated word of the filter in their name, descriptions,
	 * brand or category, in the tagged "options" form (the page asked for, when paged).
	 */
	static JSONObject products(StandIn s, Request r, String filter, int page, int size) {
		StringBuilder sb = new StringBuilder();
		int found = 0;
		int from = Math.max(0, page - 1) * size;
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			JSONObject b = s.find("booths", "id", x.get("booth"));
			JSONObject c = s.find("categories", "id", x.getJSONArray("categories").get(0));
			String text = x.getString("name") + x.getString("shortDescription") + x.getString("description") + x.getString("brand")
					+ (c == null ? "" : c.getString("name"));
			boolean ok = b != null && r.appKey().equals(b.getString("app"));
			for (String w : (filter == null ? "" : filter).split(";")) {
				ok &= w.trim().isEmpty() || text.contains(w.trim());
			}
			if (ok && found++ >= from && found <= from + size) {
				sb.append("----b----").append(ShopPart.product(s, x).toJSONString());
			}
		}
		JSONObject answer = new JSONObject();
		answer.put("options", sb.append(sb.length() > 0 ? "----b----" : "").toString());
		return answer;
	}

	/**
	 * Booths near the device: "proximity" with product ids and service tags gives, as a JSON array,
	 * the app's booths that sell a product carrying one of the tags (install shops), each with
	 * those products; "location" gives the app's booths holding the keywords, with their products,
	 * in the tagged form.
	 */
	static Object search(StandIn s, Request r) {
		JSONObject p = r.params();
		List<String> tags = Arrays.asList(String.valueOf(p.getString("tagSet")).split(","));
		JSONArray found = new JSONArray();
		StringBuilder sb = new StringBuilder();
		for (Object o : s.list("booths")) {
			JSONObject b = withCategories(s, (JSONObject) o);
			if (!r.appKey().equals(b.getString("app"))) {
				continue;
			}
			JSONArray products = new JSONArray();
			JSONArray services = new JSONArray();
			for (Object x : s.list("products")) {
				JSONObject pr = (JSONObject) x;
				if (b.getString("id").equals(pr.getString("booth"))) {
					products.add(pr);
					if (tags.contains(pr.getString("tag"))) {
						services.add(pr);
					}
				}
			}
			b.put("cloudProducts", "proximity".equals(p.getString("type")) ? services : products);
			if ("proximity".equals(p.getString("type"))) {
				if (!services.isEmpty()) {
					found.add(b);
				}
			} else if (matches(b, p.getString("keywords"))) {
				sb.append("----b----").append(b.toJSONString());
			}
		}
		return "proximity".equals(p.getString("type")) ? found : sb.append(sb.length() > 0 ? "----b----" : "").toString();
	}

	/**
	 * A booth as the booth screens read it: with the categories of its products, each with those
	 * products, and its owner (the product page's chat partner).
	 */
	static JSONObject withCategories(StandIn s, JSONObject b) {
		JSONObject out = b.clone();
		JSONArray cates = new JSONArray();
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			JSONObject c = b.getString("id").equals(x.getString("booth")) ? s.find("categories", "id", x.getJSONArray("categories").get(0)) : null;
			JSONObject had = null;
			for (Object y : cates) {
				had = c != null && c.getString("id").equals(((JSONObject) y).getString("id")) ? (JSONObject) y : had;
			}
			if (c != null && had == null) {
				had = c.clone();
				had.put("products", new JSONArray());
				cates.add(had);
			}
			if (had != null) {
				had.getJSONArray("products").add(x);
			}
		}
		out.put("categories", cates);
		out.put("cloudAuthor", VertBPart.profile(s, b.get("owner")));
		return out;
	}

	/** Every word of the filter appears in the booth's name, label, description or address, or the filter names its id. */
	static boolean matches(JSONObject b, String filter) {
		StringBuilder text = new StringBuilder();
		text.append(b.getString("name")).append(b.getString("label")).append(b.getString("description"));
		JSONArray addresses = b.getJSONArray("addresses");
		for (int i = 0; addresses != null && i < addresses.size(); i++) {
			text.append(addresses.getJSONObject(i).getString("city")).append(addresses.getJSONObject(i).getString("streetAddress"));
		}
		for (String w : (filter == null ? "" : filter).split(";")) {
			w = w.trim();
			if (w.startsWith("boothIds=")) {
				if (!w.matches("boothIds=\\[.*\\b" + b.getString("id") + "\\b.*\\]")) {
					return false;
				}
			} else if (!w.isEmpty() && !text.toString().contains(w)) {
				return false;
			}
		}
		return true;
	}

	// ---- freight: drivers' tasks, taking an order, its state, positions and photos

	/**
	 * "tasks": the driver's orders; a driver taking orders (not "不接单") is given the freight
	 * orders no driver has yet. "checkStatus": the order's state with the other side's user.
	 */
	static Object carrier(StandIn s, Request r) {
		JSONObject p = r.params();
		JSONObject u = user(s, r);
		if (u == null) {
			return ShopPart.error(401, 401, "请先登录");
		}
		String op = p.getString("operation");
		if ("tasks".equals(op)) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			boolean working = !"不接单".equals(value(s, u, "是否接单"));
			for (Object x : s.list("orders")) {
				JSONObject o = (JSONObject) x;
				if (freight(s, o) && o.getIntValue("orderStatus") != 4 && o.getString("supportUser") == null && working) {
					o.put("supportUser", u.getString("id"));
					o.put("supportDate", now());
					o.put("supportDealStatus", 1);
					step(o, 24, 1);
				}
				if (u.getString("id").equals(o.getString("supportUser"))) {
					list.add(o);
				}
			}
			return ordersAnswer(list);
		}
		JSONObject o = order(s, p.get("orderNumber"));
		if (o == null) {
			return ShopPart.error(404, 404, "没有该订单");
		}
		if ("checkStatus".equals(op)) {
			JSONObject state = new JSONObject(true);
			for (String k : new String[] { "supportUser", "supportDate", "supportDealStatus", "shippingStatus", "pathStep",
					"dropComment" }) {
				if (o.containsKey(k)) {
					state.put(k, o.get(k));
				}
			}
			JSONArray log = o.containsKey("shippingLog") ? o.getJSONArray("shippingLog") : new JSONArray();
			state.put("shippingLog", log);
			// per stop (pathStep): its last check-in and the photos taken there; the others (goods, fare) apart
			JSONArray steps = new JSONArray();
			JSONArray loose = new JSONArray();
			JSONArray stops = o.getJSONArray("addressJson");
			for (int i = 0; stops != null && i < stops.size(); i++) {
				String step = stops.getJSONObject(i).getString("pathStep");
				JSONObject h = new JSONObject(true);
				h.put("step", step == null ? i + 1 : Integer.parseInt(step));
				h.put("images", new JSONArray());
				for (Object e : log) {
					if (h.getIntValue("step") == ((JSONObject) e).getIntValue("pathStep")) {
						h.put("checkinDate", ((JSONObject) e).getString("checkinDate"));
					}
				}
				steps.add(h);
			}
			for (Object img : o.containsKey("images") ? o.getJSONArray("images") : new JSONArray()) {
				JSONObject im = (JSONObject) img;
				JSONObject h = null;
				for (Object x : steps) {
					if (im.getString("pathStep") != null && ((JSONObject) x).getString("step").equals(im.getString("pathStep"))) {
						h = (JSONObject) x;
					}
				}
				(h == null ? loose : h.getJSONArray("images")).add(im);
			}
			state.put("stepHistoric", steps);
			state.put("images", loose);
			Object other = "yes".equals(p.getString("isDriver")) ? o.get("userId") : o.get("supportUser");
			JSONObject related = other == null ? null : s.find("users", "id", other);
			if (related != null) {
				state.put("relatedUser", publicUser(related));
			}
			return state;
		}
		return ShopPart.error(400, 400, "不支持的操作");
	}

	/**
	 * The user's saved values (read-value), or the posted ones saved first (write-value): records
	 * {collection, collectionIndex, label, type, value, status}, one per collection, index and label.
	 */
	static Object values(StandIn s, Request r, JSONArray posted) {
		JSONObject u = user(s, r);
		if (u == null) {
			return ShopPart.error(401, 401, "请先登录");
		}
		for (int i = 0; posted != null && i < posted.size(); i++) {
			JSONObject v = posted.getJSONObject(i).clone();
			v.remove("operation");
			v.put("userId", u.getString("id"));
			v.put("timestamp", now());
			s.list("userValues").removeIf(o -> key((JSONObject) o).equals(key(v)));
			s.list("userValues").add(v);
		}
		JSONArray out = new JSONArray();
		for (Object o : s.list("userValues")) {
			if (u.getString("id").equals(((JSONObject) o).getString("userId"))) {
				out.add(o);
			}
		}
		return out;
	}

	static String key(JSONObject v) {
		return v.getString("userId") + "/" + v.getString("collection") + "/" + v.getString("collectionIndex") + "/" + v.getString("label");
	}

	/** The value the user saved under that label, or null. */
	static String value(StandIn s, JSONObject u, String label) {
		JSONObject v = null;
		for (Object o : s.list("userValues")) {
			JSONObject x = (JSONObject) o;
			if (u.getString("id").equals(x.getString("userId")) && label.equals(x.getString("label"))) {
				v = x;
			}
		}
		return v == null ? null : v.getString("value");
	}

	/** A freight order: one whose first line is a car of the freight category. */
	static boolean freight(StandIn s, JSONObject o) {
		JSONArray items = o.getJSONArray("itemsJson");
		if (items == null || items.isEmpty() || items.getJSONObject(0).getJSONObject("product") == null) {
			return false;
		}
		JSONArray cates = items.getJSONObject(0).getJSONObject("product").getJSONArray("categories");
		return cates != null && cates.contains(5504);
	}

	/** The user as another side sees them. */
	static JSONObject publicUser(JSONObject u) {
		JSONObject v = new JSONObject(true);
		for (String k : new String[] { "id", "displayName", "lastname", "firstname", "gender", "phone", "avatar" }) {
			if (u.containsKey(k)) {
				v.put(k, u.get(k));
			}
		}
		return v;
	}

	/** A shipping step of the order, kept in its log. */
	static void step(JSONObject o, int status, int pathStep) {
		o.put("shippingStatus", status);
		o.put("pathStep", String.valueOf(pathStep));
		JSONArray log = o.getJSONArray("shippingLog");
		if (log == null) {
			log = new JSONArray();
			o.put("shippingLog", log);
		}
		JSONObject entry = new JSONObject(true);
		entry.put("shipmentStatus", status);
		entry.put("checkinDate", now());
		entry.put("pathStep", pathStep);
		log.add(entry);
	}

	/** Photos the driver takes at a stop (or of the goods and the fare), kept with the order. */
	static Object handshake(StandIn s, Request r) {
		JSONObject u = user(s, r);
		JSONObject data = JSON.parseObject(r.param("requestData"));
		JSONObject o = data == null ? null : order(s, data.get("orderNumber"));
		if (u == null || o == null || !u.getString("id").equals(o.getString("supportUser"))) {
			return error(404, "没有该订单");
		}
		JSONArray images = o.getJSONArray("images");
		if (images == null) {
			images = new JSONArray();
			o.put("images", images);
		}
		for (String url : r.files.values()) {
			JSONObject img = new JSONObject(true);
			img.put("id", url);
			img.put("ts", now());
			img.put("mime", "image/png");
			img.put("width", 400);
			img.put("height", 400);
			img.put("pathStep", data.getString("pathStep"));
			images.add(img);
		}
		if (data.containsKey("comment")) {
			o.put("dropComment", data.getString("comment"));
		}
		return "{\"err\":0}";
	}

	/** Where the order's driver is (their last reported position) and where the cargo owner is (the order's first stop). */
	static Object positions(StandIn s, Request r) {
		JSONObject o = order(s, r.param("orderNumber"));
		if (o == null) {
			return error(404, "没有该订单");
		}
		JSONObject answer = new JSONObject(true);
		JSONObject driver = o.getString("supportUser") == null ? null : s.find("users", "id", o.get("supportUser"));
		answer.put("transporter", driver == null || !driver.containsKey("latitude") ? "" : latLon(driver));
		JSONArray stops = o.getJSONArray("addressJson");
		answer.put("user", stops == null || stops.isEmpty() ? "" : latLon(stops.getJSONObject(0)));
		return answer;
	}

	static JSONObject latLon(JSONObject x) {
		JSONObject p = new JSONObject(true);
		p.put("latitude", x.getDoubleValue("latitude"));
		p.put("longitude", x.getDoubleValue("longitude"));
		return p;
	}

	// ---- Lazyboss orders: the merchant's and the logistics' lists, shipping steps, price

	/**
	 * The logistics' orders ("searchOrder"): those bound to the deliveryman's phone, and with a
	 * buyer's phone those of that buyer waiting at the logistics centre; the merchant's
	 * ("bindBooth"): the orders of their booths. A buyer's list is another part's.
	 */
	static Object orders(StandIn s, Request r) {
		JSONObject p = r.params();
		JSONObject u = user(s, r);
		boolean logistics = "searchOrder".equals(p.getString("operation"));
		if (!logistics && !p.containsKey("bindBooth")) {
			return null;
		}
		if (u == null) {
			return ShopPart.error(401, 401, "请先登录");
		}
		JSONObject seek = p.getJSONObject("seek");
		String buyerPhone = seek == null ? null : seek.getString("buyerPhone");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Object x : s.list("orders")) {
			JSONObject o = (JSONObject) x;
			boolean take;
			if (logistics) {
				take = u.getString("phone").equals(o.getString("deliverymanPhone"))
						|| (buyerPhone != null && o.getIntValue("shippingStatus") == 10 && buyerPhone.equals(buyerPhone(s, o)));
			} else {
				take = sells(s, u, o);
			}
			if (take) {
				list.add(o);
			}
		}
		JSONObject answer = withDirectory(s, ordersAnswer(list), logistics ? null : u);
		if (!logistics) {
			return answer;
		}
		JSONObject data = new JSONObject();
		data.put("data", answer.toJSONString());
		return data;
	}

	/**
	 * The answer with its "directory" (the orders' booths and products by id) and each order with
	 * its "cloudDirectory": "byProduct" (each product's booth) and "byBooth" (each booth's product
	 * ids); a merchant's list names only the merchant's own booths in "byBooth".
	 */
	static JSONObject withDirectory(StandIn s, JSONObject answer, JSONObject seller) {
		JSONObject booths = new JSONObject(true), products = new JSONObject(true);
		JSONObject orders = answer.getJSONObject("orders");
		for (String id : orders.keySet()) {
			JSONObject o = orders.getJSONObject(id).clone(), byProduct = new JSONObject(true), byBooth = new JSONObject(true);
			JSONArray items = o.getJSONArray("itemsJson");
			for (int i = 0; items != null && i < items.size(); i++) {
				JSONObject product = items.getJSONObject(i).getJSONObject("product");
				JSONObject booth = product == null ? null : s.find("booths", "id", product.get("booth"));
				if (booth == null) {
					continue;
				}
				products.put(product.getString("id"), JSON.parseObject(product.toJSONString()));
				booths.put(booth.getString("id"), JSON.parseObject(booth.toJSONString()));
				byProduct.put(product.getString("id"), new JSONObject().fluentPut("cloudBooth", new JSONObject().fluentPut("id", booth.get("id"))));
				if (seller == null || seller.getString("id").equals(booth.getString("owner"))) {
					JSONObject ids = byBooth.containsKey(booth.getString("id")) ? byBooth.getJSONObject(booth.getString("id")) : new JSONObject(true);
					ids.put(String.valueOf(ids.size()), product.get("id"));
					byBooth.put(booth.getString("id"), ids);
				}
			}
			if (!byProduct.isEmpty()) {
				o.put("cloudDirectory", new JSONObject().fluentPut("byProduct", byProduct).fluentPut("byBooth", byBooth));
			}
			orders.put(id, o);
		}
		answer.put("directory", new JSONObject().fluentPut("booth", booths).fluentPut("product", products));
		return answer;
	}

	static String buyerPhone(StandIn s, JSONObject o) {
		JSONObject buyer = s.find("users", "id", o.get("userId"));
		return buyer == null ? null : buyer.getString("phone");
	}

	/**
	 * Steps of an order taken by others than its buyer: the driver's or deliveryman's shipping
	 * steps ("shipmentStep", "return"), the logistics binding it to themself with their fee
	 * ("shippingBind"), the merchant preparing it (shipping 10), and the service done. The buyer's
	 * own steps are another part's.
	 */
	static Object update(StandIn s, Request r) {
		JSONObject p = r.params();
		JSONObject u = user(s, r);
		JSONObject o = order(s, p.get("order"));
		if (u == null || o == null || u.getString("id").equals(o.getString("userId"))) {
			return null;
		}
		String op = p.getString("operation");
		boolean driver = u.getString("id").equals(o.getString("supportUser"));
		boolean deliveryman = u.getString("phone").equals(o.getString("deliverymanPhone"));
		boolean seller = sells(s, u, o);
		if ("shippingBind".equals(op) && o.getIntValue("shippingStatus") == 10 && o.getString("deliverymanPhone") == null) {
			o.put("deliverymanPhone", u.getString("phone"));
			o.put("hiddenShippingFee", p.getString("hiddenShippingFee"));
			o.put("shippingStatus", p.getIntValue("shipmentStatus"));
		} else if (("shipmentStep".equals(op) || "return".equals(op)) && (driver || deliveryman || seller)) {
			step(o, p.getIntValue("shipmentStatus"), p.containsKey("pathStep") ? p.getIntValue("pathStep") : 1);
		} else if ("service".equals(op) && (driver || deliveryman)) {
			o.put("serviceStatus", 30);
			o.put("serviceEnd", now());
		} else {
			return ShopPart.error(403, 403, "不能这样修改订单");
		}
		if (p.containsKey("notice")) {
			o.put("notice", p.getString("notice"));
		}
		return "{\"err\":0}";
	}

	/**
	 * The merchant's change of an order not yet picked ("oldOrder"): its lines (quantities, prices)
	 * and totals are replaced; the order keeps its number and buyer.
	 */
	static Object change(StandIn s, Request r) {
		JSONObject p = r.params();
		JSONObject u = user(s, r);
		JSONObject o = order(s, p.get("oldOrder"));
		if (u == null || o == null || !sells(s, u, o)) {
			return error(404, "没有该订单");
		}
		if (o.getIntValue("orderStatus") == 4 || o.getIntValue("shippingStatus") != 0) {
			return error(409, "订单不能修改");
		}
		JSONArray items = new JSONArray();
		double total = 0;
		for (Object line : p.getJSONObject("cart").getJSONArray("items")) {
			JSONObject l = (JSONObject) line;
			JSONObject item = new JSONObject(true);
			item.put("product", s.find("products", "id", l.get("pid")));
			item.put("order", l);
			items.add(item);
			total += l.getDoubleValue("price") * l.getDoubleValue("quantity");
		}
		total = Math.round(total * 100) / 100.0;
		o.put("itemsJson", items);
		o.put("subTotal", total);
		o.put("totalDue", Math.round((total + o.getDoubleValue("shipping")) * 100) / 100.0);
		o.put("tuningComment", "商家修改了订单");
		JSONObject answer = new JSONObject();
		answer.put("orderNumber", o.getString("orderSerialNumber"));
		return answer;
	}

	// ---- the merchant's booth and products

	/** The user's booths (or the categories of their booths' products), each as {"object": ...}. */
	static Object assets(StandIn s, Request r, boolean categories) {
		JSONObject u = user(s, r);
		if (u == null) {
			return ShopPart.error(401, 401, "请先登录");
		}
		JSONArray out = new JSONArray();
		for (JSONObject b : keeps(s, u)) {
			if (!categories) {
				out.add(asset(b));
				continue;
			}
			for (Object o : s.list("products")) {
				JSONObject x = (JSONObject) o;
				JSONObject cate = b.getString("id").equals(x.getString("booth"))
						? s.find("categories", "id", x.getJSONArray("categories").get(0)) : null;
				if (cate != null && !out.contains(asset(cate))) {
					out.add(asset(cate));
				}
			}
		}
		return out;
	}

	static JSONObject asset(JSONObject x) {
		JSONObject a = new JSONObject();
		a.put("object", x);
		return a;
	}

	static List<JSONObject> keeps(StandIn s, JSONObject u) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list("booths")) {
			if (u.getString("id").equals(((JSONObject) o).getString("owner"))) {
				out.add((JSONObject) o);
			}
		}
		return out;
	}

	/**
	 * A category with its products (operation 6, the category's id as parent): those of the
	 * user's booths when they keep one, else all, in the tagged "options" form.
	 */
	static Object category(StandIn s, Request r, String id) {
		JSONObject cate = s.find("categories", "id", id);
		if (cate == null) {
			return null;
		}
		JSONObject u = user(s, r);
		List<JSONObject> booths = u == null ? new ArrayList<JSONObject>() : keeps(s, u);
		JSONArray products = new JSONArray();
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			boolean ofBooth = booths.isEmpty() || booths.contains(s.find("booths", "id", x.get("booth")));
			if (x.getJSONArray("categories").contains(cate.getIntValue("id")) && ofBooth && !x.getBooleanValue("disabled")) {
				products.add(x);
			}
		}
		JSONObject c = cate.clone();
		c.put("products", products);
		JSONObject answer = new JSONObject();
		answer.put("options", "----c----" + c.toJSONString() + "----c----");
		return answer;
	}

	/** The merchant's booth details, saved on their own booth (a new one when they keep none). */
	static Object addBooth(StandIn s, Request r) {
		JSONObject u = user(s, r);
		JSONObject d = JSON.parseObject(r.param("requestData"));
		if (u == null || d == null) {
			return ShopPart.error(401, 401, "请先登录");
		}
		JSONObject b = d.containsKey("id") ? s.find("booths", "id", d.get("id")) : null;
		if (b != null && !u.getString("id").equals(b.getString("owner"))) {
			return ShopPart.error(403, 403, "不是您的店铺");
		}
		if (b == null) {
			b = new JSONObject(true);
			b.put("id", Math.max(5580, s.nextId("booths")));
			b.put("app", r.appKey());
			b.put("owner", u.getIntValue("id"));
			b.put("spotLayout", 137);
			s.list("booths").add(b);
		}
		for (String k : new String[] { "name", "label", "description", "metaKeywords" }) {
			b.put(k, d.getString(k));
		}
		JSONObject a = new JSONObject(true);
		a.put("id", b.getLongValue("id") + 10);
		a.put("streetAddress", d.getString("streetAddress"));
		a.put("city", d.getString("city"));
		a.put("province", d.getString("province"));
		a.put("latitude", d.getDoubleValue("latitude"));
		a.put("longitude", d.getDoubleValue("longitude"));
		a.put("contactTelephone", d.getString("contactTelephone"));
		a.put("firstname", d.getString("firstname"));
		b.put("addresses", new JSONArray(new ArrayList<Object>(Arrays.asList(a))));
		images(b, r);
		JSONObject answer = new JSONObject();
		answer.put("err", 0);
		answer.put("id", b.get("id"));
		return answer;
	}

	/** Files of the request added to the record's images (the first one replacing a given image id). */
	static void images(JSONObject x, Request r) {
		JSONArray imgs = x.getJSONArray("images");
		if (imgs == null) {
			imgs = new JSONArray();
			x.put("images", imgs);
		}
		for (String url : r.files.values()) {
			JSONObject img = new JSONObject(true);
			img.put("id", url);
			img.put("url", url);
			img.put("width", 400);
			img.put("height", 400);
			img.put("mime", "image/png");
			img.put("index", imgs.size());
			imgs.add(img);
		}
	}

	/**
	 * A product the merchant publishes on their booth, or changes ("pid"): name, price, stock and
	 * unit, brand, short description, the category by its name (made for the booth when new) and
	 * the photos. A change is answered with the product as saved.
	 */
	static Object addItem(StandIn s, Request r) {
		JSONObject u = user(s, r);
		JSONObject d = JSON.parseObject(r.param("requestData"));
		if (u == null || d == null) {
			return ShopPart.error(401, 401, "请先登录");
		}
		JSONObject kind = d.getJSONObject("categoryId");
		JSONObject booth = kind == null ? null : s.find("booths", "id", kind.get("boundBoothId"));
		if (booth == null || !u.getString("id").equals(booth.getString("owner"))) {
			return ShopPart.error(403, 403, "没有商家信息");
		}
		JSONObject x = d.containsKey("pid") ? s.find("products", "id", d.get("pid")) : null;
		if (x != null && !booth.getString("id").equals(x.getString("booth"))) {
			return ShopPart.error(403, 403, "不是您的商品");
		}
		if (d.getString("name") == null || d.getString("name").isEmpty() || d.getDoubleValue("price") <= 0) {
			return ShopPart.error(400, 400, "请输入商品名和价格");
		}
		if (x == null) {
			x = new JSONObject(true);
			x.put("id", Math.max(5680, s.nextId("products")));
			x.put("sku", "SKU" + x.get("id"));
			x.put("booth", booth.getIntValue("id"));
			x.put("totalMainSold", 0);
			s.list("products").add(x);
		}
		JSONObject cate = s.find("categories", "name", kind.getString("name"));
		if (cate == null) {
			cate = new JSONObject(true);
			cate.put("id", Math.max(5540, s.nextId("categories")));
			cate.put("name", kind.getString("name"));
			s.list("categories").add(cate);
		}
		x.put("categories", new JSONArray(new ArrayList<Object>(Arrays.asList(cate.getIntValue("id")))));
		x.put("name", d.getString("name"));
		x.put("brand", d.getString("brand"));
		x.put("shortDescription", d.getString("shortDescription"));
		x.put("description", d.getString("description"));
		x.put("metaKeywords", d.getString("metaKeywords"));
		JSONObject price = new JSONObject(true);
		price.put("price", d.getDoubleValue("price"));
		JSONObject pricing = new JSONObject(true);
		pricing.put("default", price);
		x.put("pricing", pricing);
		JSONObject stock = new JSONObject(true);
		stock.put("quantity", d.getIntValue("quantity"));
		stock.put("quantityUnit", d.getString("quantityUnit"));
		JSONObject inventory = new JSONObject(true);
		inventory.put("default", stock);
		inventory.put("other", new JSONArray());
		x.put("inventory", inventory);
		JSONObject registry = d.getJSONObject("registry");
		if (registry != null && registry.containsKey("properties")) {
			JSONObject reg = new JSONObject();
			reg.put("propertiesJson", registry.getJSONObject("properties").toJSONString());
			x.put("registry", reg);
			x.put("propertiesJson", reg.get("propertiesJson"));
		}
		images(x, r);
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("id", x.get("id"));
		if (d.containsKey("pid")) {
			answer.put("productHandler", x.toJSONString());
			answer.put("images", x.getJSONArray("images").toJSONString());
		}
		return answer;
	}

	/** A new photo in place of the image "sid" of the user's booth or product. */
	static Object media(StandIn s, Request r) {
		JSONObject u = user(s, r);
		JSONObject d = JSON.parseObject(r.param("requestData"));
		if (u == null || d == null || r.files.isEmpty()) {
			return ShopPart.error(400, 400, "没有图片");
		}
		for (String list : new String[] { "booths", "products" }) {
			for (Object o : s.list(list)) {
				JSONObject x = (JSONObject) o;
				JSONArray imgs = x.getJSONArray("images");
				JSONObject booth = list.equals("booths") ? x : s.find("booths", "id", x.get("booth"));
				for (int i = 0; imgs != null && i < imgs.size(); i++) {
					if (imgs.getJSONObject(i).getString("id").equals(d.getString("sid")) && booth != null
							&& u.getString("id").equals(booth.getString("owner"))) {
						String url = r.files.values().iterator().next();
						imgs.getJSONObject(i).put("id", url);
						imgs.getJSONObject(i).put("url", url);
						return "{\"err\":0}";
					}
				}
			}
		}
		return ShopPart.error(404, 404, "没有该图片");
	}
}
