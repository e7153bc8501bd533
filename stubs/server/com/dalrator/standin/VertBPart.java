package com.dalrator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server stand-in's cloud marketplace, as the Miaomu, MMDJ, nearby-driver, Wuliushijie, wallet
 * and Sanjinxing screens call it: booths with their categories and products, products posted with
 * attribute sets (goods to carry, trips), bids on them and the deal, drivers' positions, and each
 * user's money log and withdrawals. Booths, products and categories are the shop's records
 * ("booths", "products", "categories", with "owner", "app", a product's "booth" and "categories");
 * bids, positions and the money log are "cloudBids", "cloudPositions", "cloudOps". The catalogue
 * paths answer the apps of this part's markets (Miaomu, Wuliushijie, Sanjinxing) and hand the
 * others on; bids, drivers, positions, the money log and location searches answer every app.
 * Seed: data/vertb.json.
 */
public class VertBPart implements StandIn.Part {

	/** Marks the pieces of a "tagged" list, the form the app's MerStringOperator splits. */
	static final String TAG = "----ay----";
	static final int PAGE_SIZE = 25;

	@Override
	public void register(final StandIn s) {
		// The item tree stays the common part's; operations 4-7 ask for booths, categories and products.
		s.on("/ayrest/sync", r -> {
			int op = r.params().getIntValue("operation");
			return op >= 4 && op <= 7 && ours(s, r) ? merchants(s, r, op) : null;
		});
		s.on("/ayrest/search", r -> "location".equals(r.params().getString("type")) && !VertAPart.mine(r) ? search(s, r) : null);
		s.on("/mp/cloud/add-booth", r -> ours(s, r) ? addBooth(s, r) : null);
		s.on("/mp/cloud/add-category", r -> ours(s, r) ? addCategory(s, r) : null);
		s.on("/mp/cloud/add-item", r -> ours(s, r) ? addItem(s, r) : null);
		s.on("/mp/cloud/update-media", r -> ours(s, r) ? updateMedia(s, r) : null);
		s.on("/mp/cloud/mobinaute-asset/booth", r -> ours(s, r) ? assets(s, r, "booths") : null);
		s.on("/mp/cloud/mobinaute-asset/category", r -> ours(s, r) ? assets(s, r, "categories") : null);
		s.on("/mp/cloud/mobinaute-asset/product", r -> ours(s, r) ? mine(s, r, false) : null);
		s.on("/mp/cloud/user-asset", r -> ours(s, r) ? mine(s, r, true) : null);
		s.on("/mp/cloud/nearby", r -> ours(s, r) ? nearby(s, r) : null);
		s.on("/mp/cloud/bidding", r -> bidding(s, r));
		s.on("/mp/cloud/buyer-bids", r -> buyerBids(s, r));
		s.on("/mp/cloud/seller-bids", r -> sellerBids(s, r));
		s.on("/mp/cloud/deal", r -> deal(s, r));
		s.on("/mp/cloud/where-are-you", r -> whereAreYou(s, r));
		s.on("/maps/register.php", r -> ours(s, r) || POSITION_APPS.contains(CommonPart.appOf(r)) ? registerPosition(s, r) : null);
		s.on("/cart/handler/carrier", r -> ours(s, r) ? carrier(s, r) : null);
		s.on("/cart/handler/fetch-orders", r -> ours(s, r) ? fetchOrders(s, r) : null);
		s.on("/cart/handler/update-order", r -> ours(s, r) ? updateOrder(s, r) : null);
		s.on("/cart/handler/handshake", r -> ours(s, r) ? handshake(s, r) : null);
		s.on("/mp/cloud/mobinaute-status/busy-to-idle", r -> busyToIdle(s, r));
		s.on("/mp/cloud/operation-log", r -> operationLog(s, r));
		s.on("/cart/handler/enquiry", r -> enquiry(s, r));
	}

	// ---------------------------------------------------------------- who asks

	/** The signed-in user of the request (its AYSSID cookie), or null. */
	static JSONObject me(StandIn s, Request r) {
		return AccountPart.user(s, r);
	}

	/** The markets whose catalogue this part serves. */
	static final List<String> MARKETS = java.util.Arrays.asList("<SECRET_KEY_55>", "wuliushijie", "sanjinxing");

	/** Apps besides this part's markets whose devices report positions here (Lvkuang). */
	static final List<String> POSITION_APPS = java.util.Arrays.asList("<SECRET_KEY_15>", "<SECRET_KEY_16>");

	/** True when the request's app is of one of this part's markets. */
	static boolean ours(StandIn s, Request r) {
		return MARKETS.contains(market(s, CommonPart.appOf(r)));
	}

	static Reply notSignedIn() {
		return Reply.status(403, "{\"err\":403,\"msg\":\"not signed in\"}");
	}

	/** What others see of a user: the profile fields the app's UserInfo reads. */
	static JSONObject profile(StandIn s, Object userId) {
		JSONObject u = s.find("users", "id", userId);
		JSONObject p = new JSONObject(true);
		if (u == null) {
			p.put("id", String.valueOf(userId));
			return p;
		}
		for (String k : new String[] { "id", "socialId", "firstname", "lastname", "displayName", "gender", "phone",
				"avatar", "city", "region", "registerData", "groups", "busy" }) {
			if (u.containsKey(k)) {
				p.put(k, u.get(k));
			}
		}
		if (!p.containsKey("socialId")) {
			p.put("socialId", u.getString("id"));
		}
		for (String k : new String[] { "firstname", "lastname", "displayName" }) {
			if (!p.containsKey(k)) {
				p.put(k, "");
			}
		}
		return p;
	}

	// ---------------------------------------------------------------- lists and filters

	/**
	 * The market of an app: apps that share one (the "market" of their app info, e.g. the cargo
	 * owners' and the drivers' app) see each other's booths and products.
	 */
	static String market(StandIn s, String app) {
		JSONObject info = s.state.getJSONObject("apps").getJSONObject(app);
		return info != null && info.getString("market") != null ? info.getString("market") : app;
	}

	/** The objects of a state list in the market of the app. */
	static List<JSONObject> ofApp(StandIn s, String list, String app) {
		String market = market(s, app);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list(list)) {
			JSONObject j = (JSONObject) o;
			if (market.equals(market(s, j.containsKey("app") ? j.getString("app") : CommonPart.DEFAULT_APP))) {
				out.add(j);
			}
		}
		return out;
	}

	/** The pieces of a list as the app's tagged string: TAG piece TAG piece ... TAG, "" when empty. */
	static String tagged(List<JSONObject> pieces) {
		if (pieces.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder(TAG);
		for (JSONObject p : pieces) {
			sb.append(p.toJSONString()).append(TAG);
		}
		return sb.toString();
	}

	/** The ids of a filter such as "categoryIds=[3,4]", or null when the filter names none of that kind. */
	static List<Long> ids(String filter, String kind) {
		if (filter == null) {
			return null;
		}
		Matcher m = Pattern.compile(kind + "=\\[([0-9,]*)\\]").matcher(filter);
		if (!m.find()) {
			return null;
		}
		List<Long> ids = new ArrayList<Long>();
		for (String id : m.group(1).split(",")) {
			if (!id.isEmpty()) {
				ids.add(Long.valueOf(id));
			}
		}
		return ids;
	}

	/** True when every word of the filter (split at spaces and ";") is in one of the fields. */
	static boolean matches(JSONObject j, String filter, String... fields) {
		if (filter == null || filter.trim().isEmpty()) {
			return true;
		}
		StringBuilder text = new StringBuilder();
		for (String f : fields) {
			text.append(' ').append(j.getString(f) == null ? "" : j.getString(f));
		}
		for (String word : filter.trim().split("[\\s;]+")) {
			if (!text.toString().contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** One page (from 1) of a list; page 0 or less is the first. */
	static <T> List<T> page(List<T> all, int page, int size) {
		int from = Math.max(0, (Math.max(page, 1) - 1) * size);
		return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	/** The page number of a query such as page=2 (the app sometimes sends "1?page=2"). */
	static int pageOf(Request r) {
		String p = r.query.get("page");
		if (p == null) {
			return r.params().getIntValue("page");
		}
		Matcher m = Pattern.compile("(\\d+)$").matcher(p);
		return m.find() ? Integer.parseInt(m.group(1)) : 1;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Where a booth is: its first address's coordinates, or null. */
	static double[] where(JSONObject booth) {
		JSONArray addresses = booth.getJSONArray("addresses");
		if (addresses != null && !addresses.isEmpty()) {
			JSONObject a = addresses.getJSONObject(0);
			if (a.get("latitude") != null && a.get("longitude") != null) {
				return new double[] { a.getDoubleValue("latitude"), a.getDoubleValue("longitude") };
			}
		}
		if (booth.get("latitude") != null && booth.get("longitude") != null) {
			return new double[] { booth.getDoubleValue("latitude"), booth.getDoubleValue("longitude") };
		}
		return null;
	}

	/** The objects of the list within radius metres of the point, nearest first. */
	static List<JSONObject> near(List<JSONObject> all, double lat, double lon, double radius) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject j : all) {
			double[] p = where(j);
			if (p != null && distance(lat, lon, p[0], p[1]) <= radius) {
				out.add(j);
			}
		}
		out.sort(Comparator.comparingDouble(j -> distance(lat, lon, where(j)[0], where(j)[1])));
		return out;
	}

	// ---------------------------------------------------------------- what the app reads

	/** A booth as the app reads it: with its categories (each with its products) and, when asked, products. */
	static JSONObject booth(StandIn s, JSONObject b, boolean withProducts) {
		JSONObject out = b.clone();
		out.put("cloudAuthor", profile(s, b.get("owner")));
		JSONArray categories = new JSONArray();
		for (Object o : categoriesOf(s, b.getString("id"))) {
			JSONObject c = ((JSONObject) o).clone();
			JSONArray in = new JSONArray();
			for (Object x : s.list("products")) {
				JSONObject p = (JSONObject) x;
				if (b.getString("id").equals(p.getString("booth")) && c.getString("id").equals(String.valueOf(categoryOf(p)))) {
					in.add(product(s, p));
				}
			}
			c.put("products", in);
			categories.add(c);
		}
		out.put("categories", categories);
		if (withProducts) {
			JSONArray products = new JSONArray();
			for (Object o : s.list("products")) {
				JSONObject p = (JSONObject) o;
				if (b.getString("id").equals(p.getString("booth"))) {
					products.add(product(s, p));
				}
			}
			out.put("cloudProducts", products);
		}
		return out;
	}

	/** A booth's categories: those made for it and those its products are in. */
	static JSONArray categoriesOf(StandIn s, String boothId) {
		JSONArray out = new JSONArray();
		for (Object o : s.list("categories")) {
			JSONObject c = (JSONObject) o;
			if (boothId.equals(c.getString("booth"))) {
				out.add(c);
			}
		}
		for (Object o : s.list("products")) {
			JSONObject p = (JSONObject) o;
			JSONArray cats = p.getJSONArray("categories");
			if (boothId.equals(p.getString("booth")) && cats != null) {
				for (Object id : cats) {
					JSONObject c = s.find("categories", "id", id);
					if (c != null && !out.contains(c)) {
						out.add(c);
					}
				}
			}
		}
		return out;
	}

	/** A product as the app reads it: with its author, its booth (id and name) and its category. */
	static JSONObject product(StandIn s, JSONObject p) {
		JSONObject out = p.clone();
		out.put("cloudAuthor", profile(s, p.get("owner")));
		JSONObject b = p.get("booth") == null ? null : s.find("booths", "id", p.get("booth"));
		if (b != null) {
			JSONArray in = new JSONArray();
			in.add(b.getLong("id"));
			out.put("cloudBooth", in);
			JSONObject info = new JSONObject();
			JSONObject name = new JSONObject();
			name.put("name", b.getString("name"));
			info.put(b.getString("id"), name);
			out.put("cloudBoothInfo", info);
		}
		JSONArray cats = p.getJSONArray("categories");
		if (cats != null && !cats.isEmpty()) {
			JSONObject c = s.find("categories", "id", cats.get(0));
			JSONObject category = new JSONObject(true);
			category.put("id", cats.getLong(0));
			category.put("name", c != null ? c.getString("name") : p.getString("categoryName"));
			out.put("cloudCategory", category);
		}
		out.put("upSellsProductSet", upSells(s, p));
		return out;
	}

	/** The products sold with a product (its "upSells" ids), as the app reads them. */
	static JSONArray upSells(StandIn s, JSONObject p) {
		JSONArray out = new JSONArray();
		JSONArray ids = p.getJSONArray("upSells");
		for (int i = 0; ids != null && i < ids.size(); i++) {
			JSONObject u = s.find("products", "id", ids.get(i));
			if (u != null) {
				out.add(u);
			}
		}
		return out;
	}

	/** The first category id of a product, or null. */
	static Long categoryOf(JSONObject p) {
		JSONArray cats = p.getJSONArray("categories");
		return cats == null || cats.isEmpty() ? null : cats.getLong(0);
	}

	static List<JSONObject> products(StandIn s, List<JSONObject> ps) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : ps) {
			out.add(product(s, p));
		}
		return out;
	}

	static List<JSONObject> booths(StandIn s, List<JSONObject> bs, boolean withProducts) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject b : bs) {
			out.add(booth(s, b, withProducts));
		}
		return out;
	}

	/** Products still open to bids or buyers: no deal made on them. */
	static boolean open(JSONObject p) {
		return p.get("dealSeller") == null && p.get("upSellOf") == null;
	}

	// ---------------------------------------------------------------- sync operations 4-7

	/**
	 * 4: booths (parentId a booth id: that booth; else the app's booths matching the filter words,
	 * by priority, pages served round; with "trim" the list comes as a JSON array, else tagged); 5: a booth's categories
	 * ("boothIds=[..]") as option9; 6: categories ("categoryIds=[..]"); 7: products (parentId a
	 * product id: that product; "categoryIds=[..]", "productIds=[..]", "boothIds=[..]", else the
	 * app's open products whose name or keywords hold the filter words).
	 */
	static Object merchants(StandIn s, Request r, int op) {
		JSONObject p = r.params();
		String app = CommonPart.appOf(r);
		String filter = p.getString("filter");
		String parentId = p.getString("parentId");
		int size = p.containsKey("pageSize") ? p.getIntValue("pageSize") : PAGE_SIZE;
		JSONObject answer = new JSONObject(true);
		if (op == 4) {
			JSONObject one = parentId == null ? null : s.find("booths", "id", parentId);
			List<JSONObject> found = new ArrayList<JSONObject>();
			if (one != null && !p.containsKey("trim")) {
				found.add(one);
			} else {
				List<Long> ids = ids(filter, "boothIds");
				for (JSONObject b : ofApp(s, "booths", app)) {
					if (ids != null ? ids.contains(b.getLong("id"))
							: matches(b, p.containsKey("trim") ? filter : filter, "name", "label", "metaKeywords",
									"description")) {
						found.add(b);
					}
				}
				found.sort(Comparator.comparingInt((JSONObject b) -> -b.getIntValue("priority")));
				// booth lists are served round: a page past the last starts again from the first
				// (the lines screen asks for random pages of 1-1000)
				int pages = Math.max(1, (found.size() + size - 1) / size);
				found = page(found, (Math.max(1, p.getIntValue("page")) - 1) % pages + 1, size);
			}
			if (p.containsKey("trim")) {
				answer.put("options", new JSONArray(new ArrayList<Object>(booths(s, found, true))));
			} else {
				answer.put("options", tagged(booths(s, found, true)));
			}
		} else if (op == 5) {
			JSONArray cats = new JSONArray();
			List<Long> booths = ids(filter, "boothIds");
			for (Long b : booths == null ? new ArrayList<Long>() : booths) {
				for (Object c : categoriesOf(s, String.valueOf(b))) {
					if (!cats.contains(c)) {
						cats.add(c);
					}
				}
			}
			answer.put("option9", cats);
		} else if (op == 6) {
			List<Long> ids = ids(filter, "categoryIds");
			List<JSONObject> cats = new ArrayList<JSONObject>();
			for (JSONObject c : ofApp(s, "categories", app)) {
				if (ids == null || ids.contains(c.getLong("id"))) {
					cats.add(c);
				}
			}
			answer.put("options", tagged(cats));
		} else {
			JSONObject one = parentId == null ? null : s.find("products", "id", parentId);
			List<JSONObject> found = new ArrayList<JSONObject>();
			if (one != null) {
				found.add(one);
			} else {
				List<Long> cats = ids(filter, "categoryIds");
				List<Long> pids = ids(filter, "productIds");
				List<Long> bids = ids(filter, "boothIds");
				for (JSONObject pr : ofApp(s, "products", app)) {
					boolean in = cats != null ? cats.contains(categoryOf(pr))
							: pids != null ? pids.contains(pr.getLong("id"))
									: bids != null ? pr.get("booth") != null && bids.contains(pr.getLong("booth"))
											: open(pr) && matches(pr, filter, "name", "metaKeywords");
					if (in) {
						found.add(pr);
					}
				}
				found.sort(Comparator.comparingLong((JSONObject pr) -> -pr.getLongValue("id")));
				found = page(found, p.getIntValue("page"), size);
			}
			answer.put("options", tagged(products(s, found)));
		}
		return answer;
	}

	/**
	 * Booths (assetKind "booth") or open products within "radius" metres of latitude/longitude,
	 * nearest first, matching "keywords" when given; one page of PAGE_SIZE, tagged.
	 */
	static Object search(StandIn s, Request r) {
		JSONObject p = r.params();
		if ("item".equals(p.getString("category"))) {
			return null; // the item search of SearchModule (BrowsePart)
		}
		String app = CommonPart.appOf(r);
		boolean booths = !"product".equals(p.getString("assetKind"));
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject j : ofApp(s, booths ? "booths" : "products", app)) {
			if ((booths || open(j)) && matches(j, p.getString("keywords"), "name", "label", "metaKeywords")) {
				all.add(j);
			}
		}
		List<JSONObject> found = page(near(all, p.getDoubleValue("latitude"), p.getDoubleValue("longitude"),
				p.containsKey("radius") ? p.getDoubleValue("radius") : 50000), p.getIntValue("page"), PAGE_SIZE);
		return tagged(booths ? booths(s, found, true) : products(s, found));
	}

	/** Open products within "radius" of the point whose keywords hold the filter: {"asset": [...]}. */
	static Object nearby(StandIn s, Request r) {
		JSONObject p = r.params();
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (JSONObject j : ofApp(s, "products", CommonPart.appOf(r))) {
			if (open(j) && matches(j, p.getString("filter"), "name", "metaKeywords")) {
				all.add(j);
			}
		}
		JSONObject answer = new JSONObject(true);
		answer.put("asset", products(s, near(all, p.getDoubleValue("latitude"), p.getDoubleValue("longitude"),
				p.containsKey("radius") ? p.getDoubleValue("radius") : 50000)));
		return answer;
	}

	// ---------------------------------------------------------------- posting

	/** The "requestData" field of a multipart post, as JSON. */
	static JSONObject requestData(Request r) {
		String data = r.param("requestData");
		return data == null ? new JSONObject() : JSON.parseObject(data);
	}

	/** A refusal the caller reads from a 200 answer's "err". */
	static JSONObject err(int code, String msg) {
		JSONObject e = new JSONObject(true);
		e.put("err", code);
		e.put("msg", msg);
		return e;
	}

	/** A refusal the caller only sees as a failed request (it reads no "err" on success). */
	static Reply fail(int code, String msg) {
		return Reply.status(400, err(code, msg).toJSONString());
	}

	static JSONObject ok(Object id) {
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		if (id != null) {
			answer.put("id", id);
		}
		return answer;
	}

	/** The uploaded files of the request as the app's image objects, from index 0. */
	static JSONArray images(StandIn s, Request r, String prefix) {
		JSONArray images = new JSONArray();
		int i = 0;
		for (String url : r.files.values()) {
			JSONObject img = new JSONObject(true);
			img.put("id", prefix + s.nextId("cloudImages"));
			img.put("url", url);
			img.put("mime", "image/jpeg");
			img.put("index", i++);
			img.put("width", 64);
			img.put("height", 64);
			JSONObject kept = new JSONObject();
			kept.put("id", s.nextId("cloudImages"));
			kept.put("sid", img.getString("id"));
			kept.put("url", url);
			s.list("cloudImages").add(kept);
			images.add(img);
		}
		return images;
	}

	/**
	 * A booth from requestData (name, contactTelephone, firstname, province, city, streetAddress,
	 * latitude, longitude, label, metaKeywords, description, priority) with the uploaded images; an
	 * "id" of the user's own booth updates it. Answers {"err":0,"id":..}.
	 */
	static Object addBooth(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject d = requestData(r);
		if (d.getString("name") == null || d.getString("name").trim().isEmpty()) {
			return err(1, "name required");
		}
		JSONObject b = d.get("id") == null ? null : s.find("booths", "id", d.get("id"));
		if (b != null && !String.valueOf(b.get("owner")).equals(user.getString("id"))) {
			return err(2, "not your booth");
		}
		if (b == null) {
			b = new JSONObject(true);
			b.put("id", Math.max(6500, s.nextId("booths")));
			b.put("app", CommonPart.appOf(r));
			b.put("owner", user.get("id"));
			b.put("images", new JSONArray());
			s.list("booths").add(b);
		}
		for (String k : new String[] { "name", "description", "label", "metaKeywords", "priority" }) {
			if (d.containsKey(k)) {
				b.put(k, d.get(k));
			}
		}
		JSONObject a = new JSONObject(true);
		a.put("id", b.get("id"));
		for (String k : new String[] { "firstname", "lastname", "contactTelephone", "province", "city",
				"streetAddress", "streetAddress2", "latitude", "longitude" }) {
			if (d.containsKey(k)) {
				a.put(k, d.get(k));
			}
		}
		JSONArray addresses = new JSONArray();
		addresses.add(a);
		b.put("addresses", addresses);
		JSONArray added = images(s, r, "b");
		if (!added.isEmpty()) {
			b.getJSONArray("images").addAll(added);
		}
		return ok(b.get("id"));
	}

	/** A category (requestData booth, name, description) of the user's booth: {"err":0,"id":..}. */
	static Object addCategory(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject d = requestData(r);
		JSONObject b = s.find("booths", "id", d.get("booth"));
		if (b == null || !String.valueOf(b.get("owner")).equals(user.getString("id"))) {
			return err(2, "no such booth of yours");
		}
		JSONObject c = new JSONObject(true);
		c.put("id", Math.max(6300, s.nextId("categories")));
		c.put("app", b.get("app"));
		c.put("owner", user.get("id"));
		c.put("booth", b.getLong("id"));
		c.put("name", d.getString("name"));
		c.put("description", d.getString("description"));
		s.list("categories").add(c);
		return ok(c.get("id"));
	}

	/** The image "sid" (a booth's or product's) replaced by the uploaded file: {"err":0}. */
	static Object updateMedia(StandIn s, Request r) {
		if (me(s, r) == null) {
			return notSignedIn();
		}
		JSONObject d = requestData(r);
		String sid = d.getString("sid");
		if (r.files.isEmpty() || sid == null) {
			return err(1, "file and sid required");
		}
		String url = r.files.values().iterator().next();
		for (String list : new String[] { "booths", "products" }) {
			for (Object o : s.list(list)) {
				JSONArray images = ((JSONObject) o).getJSONArray("images");
				for (int i = 0; images != null && i < images.size(); i++) {
					if (sid.equals(images.getJSONObject(i).getString("id"))) {
						images.getJSONObject(i).put("url", url);
						images.getJSONObject(i).put("ts", String.valueOf(System.currentTimeMillis()));
						return ok(sid);
					}
				}
			}
		}
		return err(3, "no image " + sid);
	}

	/**
	 * A product from requestData: name, categoryId, quantity, price/minPrice, weight, brand, sku,
	 * shortDescription, metaKeywords, latitude/longitude, and attrList (attribute sets by the app's
	 * cloud setting ids, values by attribute id) kept as the inventory's named sets; an "id" of the
	 * user's own product updates it. Answers {"err":0,"id":..}.
	 */
	static Object addItem(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject d = requestData(r);
		String app = CommonPart.appOf(r);
		Object id = d.get("id") != null ? d.get("id") : d.get("pid");
		JSONObject p = id == null ? null : s.find("products", "id", id);
		if (p != null && !String.valueOf(p.get("owner")).equals(user.getString("id"))) {
			return err(2, "not your product");
		}
		if (p == null) {
			p = new JSONObject(true);
			p.put("id", Math.max(6600, s.nextId("products")));
			p.put("app", app);
			p.put("owner", user.get("id"));
			p.put("images", new JSONArray());
			p.put("startDate", System.currentTimeMillis() / 1000);
			p.put("newFrom", String.valueOf(System.currentTimeMillis() / 1000));
			s.list("products").add(p);
		}
		for (String k : new String[] { "name", "sku", "brand", "shortDescription", "description", "metaKeywords",
				"weight", "priority", "latitude", "longitude", "city", "region", "insuranceFee" }) {
			if (d.containsKey(k)) {
				p.put(k, d.get(k));
			}
		}
		if (d.containsKey("unit")) {
			p.put("weightUnit", d.get("unit"));
		}
		Object categoryId = d.get("categoryId");
		if (categoryId != null) {
			JSONArray cats = new JSONArray();
			cats.add(Long.valueOf(String.valueOf(categoryId)));
			p.put("categories", cats);
			JSONObject c = s.find("categories", "id", categoryId);
			if (c != null && c.get("booth") != null) {
				p.put("booth", c.getLong("booth"));
			}
			p.put("categoryName", c != null ? c.getString("name") : cloudCategoryName(s, app, categoryId));
		}
		JSONObject price = new JSONObject(true);
		String priceText = d.getString("price") != null ? d.getString("price") : d.getString("minPrice");
		price.put("price", priceText == null || priceText.isEmpty() ? 0 : Double.parseDouble(priceText));
		JSONObject pricing = new JSONObject(true);
		pricing.put("default", price);
		p.put("pricing", pricing);
		JSONObject stock = new JSONObject(true);
		stock.put("quantity", d.getIntValue("quantity"));
		JSONObject inventory = new JSONObject(true);
		inventory.put("default", stock);
		inventory.put("other", attributeSets(s, app, d.getJSONArray("attrList")));
		p.put("inventory", inventory);
		JSONArray added = images(s, r, "p");
		if (!added.isEmpty()) {
			p.getJSONArray("images").addAll(added);
		}
		if (d.get("insuranceFee") != null && p.get("upSells") == null) {
			JSONObject u = new JSONObject(true);
			u.put("id", s.nextId("products"));
			u.put("app", app);
			u.put("owner", user.get("id"));
			u.put("name", d.getString("insuranceName") == null ? "保险费" : d.getString("insuranceName"));
			u.put("sku", p.getString("sku") + "-I");
			u.put("upSellOf", p.get("id"));
			u.put("categories", p.get("categories"));
			JSONObject fee = new JSONObject(true);
			fee.put("price", d.getDoubleValue("insuranceFee"));
			JSONObject feePricing = new JSONObject(true);
			feePricing.put("default", fee);
			u.put("pricing", feePricing);
			JSONObject one = new JSONObject(true);
			one.put("quantity", 1);
			JSONObject feeStock = new JSONObject(true);
			feeStock.put("default", one);
			feeStock.put("other", new JSONArray());
			u.put("inventory", feeStock);
			u.put("images", new JSONArray());
			s.list("products").add(u);
			JSONArray ups = new JSONArray();
			ups.add(u.get("id"));
			p.put("upSells", ups);
		}
		return ok(p.get("id"));
	}

	/** The name the app's cloud setting gives a category id, or "". */
	static String cloudCategoryName(StandIn s, String app, Object id) {
		JSONObject info = s.state.getJSONObject("apps").getJSONObject(app);
		JSONArray cats = info != null && info.getJSONObject("cloud") != null
				? info.getJSONObject("cloud").getJSONArray("categories") : null;
		for (int i = 0; cats != null && i < cats.size(); i++) {
			if (String.valueOf(id).equals(cats.getJSONObject(i).getString("id"))) {
				return cats.getJSONObject(i).getString("shortDescription");
			}
		}
		return "";
	}

	/**
	 * The posted attribute sets [{attrSetId, quantity, attr: {attrId: value}}] named as the app's
	 * cloud setting names them: [{attrSetName, attrSetId, quantity, attributes: {CODE: {valueName,
	 * value, attrId}}}]. A set or attribute the setting does not know keeps its id as name.
	 */
	static JSONArray attributeSets(StandIn s, String app, JSONArray posted) {
		JSONArray out = new JSONArray();
		if (posted == null) {
			return out;
		}
		JSONObject info = s.state.getJSONObject("apps").getJSONObject(app);
		JSONArray sets = info != null && info.getJSONObject("cloud") != null
				? info.getJSONObject("cloud").getJSONArray("attributeSet") : new JSONArray();
		for (Object o : posted) {
			JSONObject set = (JSONObject) o;
			String setId = set.getString("attrSetId");
			JSONObject known = null;
			for (Object k : sets) {
				if (setId.equals(((JSONObject) k).getJSONObject("head").getString("setid"))) {
					known = (JSONObject) k;
				}
			}
			JSONObject attributes = new JSONObject(true);
			JSONObject values = set.getJSONObject("attr");
			for (String attrId : values == null ? new java.util.HashSet<String>() : values.keySet()) {
				String code = attrId;
				JSONObject pool = known == null ? null : known.getJSONObject("pool");
				for (Object a : pool == null ? new JSONArray() : pool.values()) {
					if (attrId.equals(((JSONObject) a).getString("id"))) {
						code = ((JSONObject) a).getString("code");
					}
				}
				JSONObject attr = new JSONObject(true);
				attr.put("valueName", code);
				attr.put("value", values.getString(attrId));
				attr.put("attrId", attrId);
				attributes.put(code, attr);
			}
			JSONObject named = new JSONObject(true);
			// a set of facts about the product, not a variant sold apart: its own value set id
			named.put("valueSetId", Long.valueOf(setId));
			named.put("attrSetId", setId);
			named.put("attrSetName", known != null ? known.getJSONObject("head").getString("name") : setId);
			named.put("quantity", set.getIntValue("quantity"));
			named.put("attributes", attributes);
			out.add(named);
		}
		return out;
	}

	// ---------------------------------------------------------------- the user's own

	/** The user's booths or categories in this app: [{"id":..,"object":..}]. */
	static Object assets(StandIn s, Request r, String list) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONArray out = new JSONArray();
		for (JSONObject j : ofApp(s, list, CommonPart.appOf(r))) {
			if (String.valueOf(j.get("owner")).equals(user.getString("id"))) {
				JSONObject a = new JSONObject(true);
				a.put("id", j.get("id"));
				a.put("object", list.equals("booths") ? booth(s, j, false) : j);
				out.add(a);
			}
		}
		return out;
	}

	/** The user's products in this app (only those without a deal when openOnly), newest first, one page. */
	static Object mine(StandIn s, Request r, boolean openOnly) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (JSONObject p : ofApp(s, "products", CommonPart.appOf(r))) {
			if (String.valueOf(p.get("owner")).equals(user.getString("id")) && p.get("upSellOf") == null
					&& (!openOnly || open(p))) {
				own.add(p);
			}
		}
		own.sort(Comparator.comparingLong((JSONObject p) -> -p.getLongValue("id")));
		return new JSONArray(new ArrayList<Object>(products(s, page(own, pageOf(r), PAGE_SIZE))));
	}

	// ---------------------------------------------------------------- bids and the deal

	/** A bid as the app reads it, the bidder as "seller". */
	static JSONObject bid(StandIn s, JSONObject b) {
		JSONObject out = new JSONObject(true);
		out.put("bidId", b.get("id"));
		out.put("price", b.get("price"));
		out.put("message", b.get("message"));
		out.put("title", b.get("title"));
		out.put("deal", b.getIntValue("deal"));
		out.put("dealDate", b.getIntValue("dealDate"));
		out.put("start", b.getIntValue("start"));
		long start = b.getLongValue("start");
		out.put("expired", start > 0 && start + b.getLongValue("nbMinutes") * 60 < System.currentTimeMillis() / 1000 ? 1 : 0);
		out.put("seller", profile(s, b.get("sellerId")));
		return out;
	}

	/**
	 * op "add": the user bids price (with message, title, nbMinutes) on product pid; one bid per
	 * user and product (a second one replaces the first); not on one's own product, nor on one with
	 * a deal; the price must be more than 0. Answers {"err":0,"id":..}.
	 */
	static Object bidding(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject d = r.params();
		JSONObject p = s.find("products", "id", d.get("pid"));
		if (p == null) {
			return fail(3, "no such product");
		}
		if (String.valueOf(p.get("owner")).equals(user.getString("id"))) {
			return fail(4, "own product");
		}
		if (!open(p)) {
			return fail(5, "already dealt");
		}
		if (d.getDoubleValue("price") <= 0) {
			return fail(6, "price must be more than 0");
		}
		JSONObject b = null;
		for (Object o : s.list("cloudBids")) {
			JSONObject x = (JSONObject) o;
			if (x.getString("pid").equals(p.getString("id")) && x.getString("sellerId").equals(user.getString("id"))) {
				b = x;
			}
		}
		if (b == null) {
			b = new JSONObject(true);
			b.put("id", Math.max(6800, s.nextId("cloudBids")));
			b.put("pid", p.get("id"));
			b.put("sellerId", user.get("id"));
			s.list("cloudBids").add(b);
		}
		b.put("price", d.getDoubleValue("price"));
		b.put("message", d.getString("message"));
		b.put("title", d.getString("title"));
		b.put("nbMinutes", d.containsKey("nbMinutes") ? d.getLongValue("nbMinutes") : 14400);
		b.put("start", System.currentTimeMillis() / 1000);
		return ok(b.get("id"));
	}

	static List<JSONObject> bidsOn(StandIn s, Object pid) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list("cloudBids")) {
			JSONObject b = (JSONObject) o;
			if (b.getString("pid").equals(String.valueOf(pid))) {
				out.add(b);
			}
		}
		out.sort(Comparator.comparingDouble(b -> b.getDoubleValue("price")));
		return out;
	}

	/** The bids on the user's product ?pid=, lowest price first. */
	static Object buyerBids(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject p = s.find("products", "id", r.query.get("pid"));
		if (p == null || !String.valueOf(p.get("owner")).equals(user.getString("id"))) {
			return err(3, "no such product of yours");
		}
		JSONArray out = new JSONArray();
		for (JSONObject b : bidsOn(s, p.get("id"))) {
			out.add(bid(s, b));
		}
		return out;
	}

	/** The user's bids, newest first, one page: [{pid, productName, bid, productInfo}]. */
	static Object sellerBids(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (Object o : s.list("cloudBids")) {
			JSONObject b = (JSONObject) o;
			JSONObject p = s.find("products", "id", b.get("pid"));
			if (b.getString("sellerId").equals(user.getString("id")) && p != null
					&& market(s, CommonPart.appOf(r)).equals(market(s, p.getString("app")))) {
				own.add(b);
			}
		}
		own.sort(Comparator.comparingLong((JSONObject b) -> -b.getLongValue("id")));
		JSONArray out = new JSONArray();
		for (JSONObject b : page(own, pageOf(r), PAGE_SIZE)) {
			JSONObject p = s.find("products", "id", b.get("pid"));
			JSONObject row = new JSONObject(true);
			row.put("pid", p.get("id"));
			row.put("productName", p.getString("name"));
			row.put("bid", bid(s, b));
			row.put("productInfo", product(s, p));
			out.add(row);
		}
		return out;
	}

	/**
	 * The owner of product ?pid= takes the bid of seller ?sid=: that bid gets deal 1, the product is
	 * closed to other bids, keeps the seller and is priced at the bid. Answers {"err":0}.
	 */
	static Object deal(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject p = s.find("products", "id", r.query.get("pid"));
		if (p == null || !String.valueOf(p.get("owner")).equals(user.getString("id"))) {
			return err(3, "no such product of yours");
		}
		JSONObject taken = null;
		for (JSONObject b : bidsOn(s, p.get("id"))) {
			if (b.getString("sellerId").equals(r.query.get("sid"))) {
				taken = b;
			}
		}
		if (taken == null) {
			return err(7, "no bid of " + r.query.get("sid"));
		}
		if (!open(p) && !p.getString("dealSeller").equals(taken.getString("sellerId"))) {
			return err(5, "already dealt");
		}
		taken.put("deal", 1);
		taken.put("dealDate", System.currentTimeMillis() / 1000);
		p.put("dealSeller", taken.get("sellerId"));
		p.put("dealPrice", taken.get("price"));
		// the deal fixes the price the order is made at
		p.getJSONObject("pricing").getJSONObject("default").put("price", taken.getDoubleValue("price"));
		return ok(p.get("id"));
	}

	// ---------------------------------------------------------------- drivers

	/**
	 * Drivers near latitude/longitude (within "radius" metres, nearest first), from the positions
	 * drivers left, one page: {nbRows, total, poi: [{user, latitude, longitude, distance}]}.
	 */
	static Object whereAreYou(StandIn s, Request r) {
		JSONObject p = r.params();
		String app = CommonPart.appOf(r);
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (Object o : s.list("cloudPositions")) {
			JSONObject pos = (JSONObject) o;
			if (!pos.containsKey("app") || app.equals(pos.getString("app"))) {
				all.add(pos);
			}
		}
		double lat = p.getDoubleValue("latitude");
		double lon = p.getDoubleValue("longitude");
		List<JSONObject> found = near(all, lat, lon, p.containsKey("radius") ? p.getDoubleValue("radius") : 50000);
		JSONArray poi = new JSONArray();
		for (JSONObject pos : page(found, p.getIntValue("page"), PAGE_SIZE)) {
			JSONObject row = new JSONObject(true);
			row.put("user", profile(s, pos.get("userId")));
			row.put("latitude", pos.getDoubleValue("latitude"));
			row.put("longitude", pos.getDoubleValue("longitude"));
			row.put("distance", Math.round(distance(lat, lon, pos.getDoubleValue("latitude"), pos.getDoubleValue("longitude"))));
			poi.add(row);
		}
		JSONObject answer = new JSONObject(true);
		answer.put("nbRows", poi.size());
		answer.put("total", found.size());
		answer.put("poi", poi);
		return answer;
	}

	/**
	 * A signed-in device's position (body ssid, latitude, longitude, appkey): kept as the user's
	 * one position, which where-are-you reads. Answers {"err":0}.
	 */
	static Object registerPosition(StandIn s, Request r) {
		JSONObject p = r.params();
		JSONObject user = me(s, r);
		if (user == null && p.getString("ssid") != null) {
			JSONObject session = s.find("sessions", "ssid", p.getString("ssid"));
			user = session != null ? s.find("users", "id", session.get("userId")) : s.find("users", "ssid", p.getString("ssid"));
		}
		if (user == null) {
			return notSignedIn();
		}
		JSONObject pos = s.find("cloudPositions", "userId", user.get("id"));
		if (pos == null) {
			pos = new JSONObject(true);
			pos.put("id", Math.max(6950, s.nextId("cloudPositions")));
			pos.put("userId", user.getString("id"));
			s.list("cloudPositions").add(pos);
		}
		pos.put("latitude", p.getDoubleValue("latitude"));
		pos.put("longitude", p.getDoubleValue("longitude"));
		return ok(pos.get("id"));
	}

	/** The driver who took the deal on a product of the order (its itemsJson lines' "pid"), or null. */
	static String driverOf(StandIn s, JSONObject order) {
		for (Object o : order.getJSONArray("itemsJson") == null ? new JSONArray() : order.getJSONArray("itemsJson")) {
			JSONObject line = ((JSONObject) o).getJSONObject("order");
			JSONObject p = line == null ? null : s.find("products", "id", line.get("pid"));
			if (p != null && p.get("dealSeller") != null) {
				return p.getString("dealSeller");
			}
		}
		return null;
	}

	/** The owner of the product of the order's first line, or null. */
	static String sellerOf(StandIn s, JSONObject order) {
		JSONArray lines = order.getJSONArray("itemsJson");
		JSONObject line = lines == null || lines.isEmpty() ? null : lines.getJSONObject(0).getJSONObject("order");
		JSONObject p = line == null ? null : s.find("products", "id", line.get("pid"));
		return p == null ? null : p.getString("owner");
	}

	/**
	 * The user's orders, newest first, one page: those the user placed, or with "bindBooth" those
	 * the user serves (the deal the user took, or a product of the user's bought by another).
	 * {"orders": {id: order with "buyerInfo", "opinions" (the members' reviews given on it) and, once
	 * a driver took the deal, "sellers"}}.
	 */
	static Object fetchOrders(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject p = r.params();
		String me = user.getString("id");
		boolean serving = p.getIntValue("bindBooth") == 1;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : s.list("orders")) {
			JSONObject order = (JSONObject) o;
			boolean in = serving ? me.equals(driverOf(s, order)) || me.equals(sellerOf(s, order)) && !me.equals(order.getString("userId"))
					: me.equals(order.getString("userId"));
			if (in) {
				found.add(order);
			}
		}
		found.sort(Comparator.comparingLong((JSONObject o) -> -o.getLongValue("id")));
		JSONObject orders = new JSONObject(true);
		for (JSONObject o : page(found, p.getIntValue("page"), p.containsKey("pageSize") ? p.getIntValue("pageSize") : PAGE_SIZE)) {
			// who bought ("buyerInfo") and who serves ("sellers", by the line's product id)
			JSONObject shown = new JSONObject(true);
			shown.putAll(o);
			shown.put("buyerInfo", profile(s, o.get("userId")));
			JSONArray opinions = new JSONArray();
			for (Object x : s.list("reviews")) {
				JSONObject g = (JSONObject) x;
				if (String.valueOf(o.get("orderSerialNumber")).equals(g.getString("orderNumber"))) {
					opinions.add(new JSONObject(true).fluentPut("userId", g.getString("user")).fluentPut("ratedUserId", g.getString("target")));
				}
			}
			shown.put("opinions", opinions);
			String driver = driverOf(s, o);
			if (driver != null) {
				JSONObject sellers = new JSONObject();
				sellers.put(o.getJSONArray("itemsJson").getJSONObject(0).getJSONObject("order").getString("pid"), profile(s, driver));
				shown.put("sellers", sellers);
			}
			orders.put(o.getString("id"), shown);
		}
		JSONObject answer = new JSONObject(true);
		answer.put("orders", orders);
		return answer;
	}

	/**
	 * A change of an order by its buyer or by the driver or seller who serves it: "shipmentStep"
	 * sets shippingStatus (15: on the way), "service" done sets serviceStatus 30 and, for a paid
	 * order, credits the total to the one who served it; "cancel" cancels an unpaid order.
	 * Answers {"err":0}.
	 */
	static Object updateOrder(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject p = r.params();
		JSONObject order = s.find("orders", "orderSerialNumber", p.getString("order"));
		String me = user.getString("id");
		String server = driverOf(s, order == null ? new JSONObject() : order);
		if (server == null && order != null) {
			server = sellerOf(s, order);
		}
		if (order == null || !me.equals(order.getString("userId")) && !me.equals(server)) {
			return fail(3, "没有该订单");
		}
		String op = p.getString("operation");
		if ("shipmentStep".equals(op)) {
			order.put("shippingStatus", p.getIntValue("shipmentStatus"));
		} else if ("service".equals(op) && "done".equals(p.getString("status"))) {
			if (order.getIntValue("serviceStatus") != 30 && order.getIntValue("paymentStatus") == 220 && server != null) {
				JSONObject earner = s.find("users", "id", server);
				if (earner != null) {
					earner.put("mainCredit", earner.getDoubleValue("mainCredit") + order.getDoubleValue("totalDue"));
					log(s, earner, "credit", System.currentTimeMillis() / 1000,
							"订单" + order.getString("orderSerialNumber") + "收入 +" + money(order.getDoubleValue("totalDue")) + "元");
				}
			}
			order.put("serviceStatus", 30);
		} else if ("cancel".equals(op) && order.getIntValue("paymentStatus") != 220) {
			order.put("orderStatus", 4);
		} else {
			return fail(13, "不能这样修改订单");
		}
		return ok(order.get("id"));
	}

	/**
	 * The carriage of deal orders: operation "tasks" lists, newest first and one page, the orders
	 * whose deal the signed-in driver took ({"orders": {id: order}}); "checkStatus" gives order
	 * orderNumber's carriage: the driver (supportUser), the owner (deviceUser), the other party
	 * (relatedUser), shippingStatus, and the receipt the driver left (images, dropComment).
	 */
	static Object carrier(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject p = r.params();
		String op = p.getString("operation");
		if ("tasks".equals(op)) {
			List<JSONObject> tasks = new ArrayList<JSONObject>();
			for (Object o : s.list("orders")) {
				JSONObject order = (JSONObject) o;
				if (user.getString("id").equals(driverOf(s, order))) {
					tasks.add(order);
				}
			}
			tasks.sort(Comparator.comparingLong((JSONObject o) -> -o.getLongValue("id")));
			JSONObject orders = new JSONObject(true);
			for (JSONObject o : page(tasks, p.getIntValue("page"), PAGE_SIZE)) {
				orders.put(o.getString("id"), o);
			}
			JSONObject answer = new JSONObject(true);
			answer.put("orders", orders);
			return answer;
		}
		if (!"checkStatus".equals(op)) {
			return fail(11, "unknown operation " + op);
		}
		JSONObject order = s.find("orders", "orderSerialNumber", p.get("orderNumber"));
		if (order == null) {
			return fail(3, "no order " + p.get("orderNumber"));
		}
		String driver = driverOf(s, order);
		String owner = order.getString("userId");
		if (!user.getString("id").equals(owner) && !user.getString("id").equals(driver)) {
			return fail(12, "not your order");
		}
		JSONObject answer = new JSONObject(true);
		answer.put("supportUser", driver);
		answer.put("deviceUser", owner);
		answer.put("supportDealStatus", driver == null ? 0 : 1);
		answer.put("shippingStatus", order.getString("shippingStatus") == null ? "0" : order.getString("shippingStatus"));
		answer.put("pathStep", "");
		answer.put("images", order.getJSONArray("receiptImages") == null ? new JSONArray() : order.getJSONArray("receiptImages"));
		answer.put("dropComment", order.getString("dropComment") == null ? "" : order.getString("dropComment"));
		answer.put("stepHistoric", new JSONArray());
		answer.put("relatedUser", profile(s, user.getString("id").equals(driver) ? owner : driver));
		return answer;
	}

	/**
	 * The driver's receipt for order orderNumber (multipart requestData {orderNumber, comment} and
	 * the photos): kept on the order for the owner to see. Answers {"err":0}.
	 */
	static Object handshake(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		JSONObject d = requestData(r);
		JSONObject order = s.find("orders", "orderSerialNumber", d.get("orderNumber"));
		if (order == null || !user.getString("id").equals(driverOf(s, order))) {
			return err(3, "no such order of yours");
		}
		order.put("dropComment", d.getString("comment"));
		order.put("receiptImages", images(s, r, "o"));
		return ok(order.get("id"));
	}

	/** The signed-in driver is free again: busy 0. */
	static Object busyToIdle(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		user.put("busy", 0);
		return ok(user.get("id"));
	}

	// ---------------------------------------------------------------- money

	/**
	 * The user's money log of kind ?op= (PAYREQ: withdrawal requests; credit: money in and out),
	 * newest first, one page, as the app's [time, text] pairs (time in seconds).
	 */
	static Object operationLog(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		String op = r.query.get("op");
		List<JSONObject> own = new ArrayList<JSONObject>();
		for (Object o : s.list("cloudOps")) {
			JSONObject j = (JSONObject) o;
			if (j.getString("userId").equals(user.getString("id")) && (op == null || op.equals(j.getString("op")))) {
				own.add(j);
			}
		}
		own.sort(Comparator.comparingLong((JSONObject j) -> -j.getLongValue("time")).thenComparingLong(j -> -j.getLongValue("id")));
		JSONArray out = new JSONArray();
		for (JSONObject j : page(own, pageOf(r), PAGE_SIZE)) {
			JSONArray row = new JSONArray();
			row.add(j.getString("time"));
			row.add(j.getString("name"));
			out.add(row);
		}
		return out;
	}

	/**
	 * A request of the user (multipart requestData {"comment": "{...}"}). A comment with "PAYREQ"
	 * asks to withdraw its "提现金额" to the account named in the other fields: refused when the
	 * amount is missing, not more than 0 or over the user's mainCredit; else the amount moves from
	 * mainCredit to mainProfit (withdrawn) and a PAYREQ and a credit entry are logged. Answers
	 * {"err":0,"msg":..,"id":..} or {"err":n,"msg":..}.
	 */
	static Object enquiry(StandIn s, Request r) {
		JSONObject user = me(s, r);
		if (user == null) {
			return notSignedIn();
		}
		String comment = requestData(r).getString("comment");
		if (comment == null || !comment.contains("PAYREQ")) {
			return null;
		}
		JSONObject c = comment == null ? new JSONObject() : JSON.parseObject(comment);
		if (!c.containsKey("PAYREQ")) {
			return err(10, "不支持的请求");
		}
		double amount;
		try {
			amount = Double.parseDouble(String.valueOf(c.get("提现金额")).trim());
		} catch (NumberFormatException e) {
			return err(8, "请填写提现金额");
		}
		double credit = user.getDoubleValue("mainCredit");
		if (amount <= 0) {
			return err(8, "提现金额须大于0");
		}
		if (amount > credit) {
			return err(9, "余额不足");
		}
		user.put("mainCredit", credit - amount);
		user.put("mainProfit", user.getDoubleValue("mainProfit") + amount);
		StringBuilder to = new StringBuilder();
		for (String k : c.keySet()) {
			if (!k.equals("提现金额") && !k.equals("PAYREQ") && !k.equals("target")) {
				to.append(' ').append(k).append(':').append(c.getString(k));
			}
		}
		long now = System.currentTimeMillis() / 1000;
		JSONObject req = log(s, user, "PAYREQ", now, "提现" + money(amount) + "元，待处理 -" + to);
		log(s, user, "credit", now, "提现 -" + money(amount) + "元");
		JSONObject answer = ok(req.get("id"));
		answer.put("msg", "提现申请已提交");
		return answer;
	}

	static JSONObject log(StandIn s, JSONObject user, String op, long time, String name) {
		JSONObject j = new JSONObject(true);
		j.put("id", Math.max(6950, s.nextId("cloudOps")));
		j.put("userId", user.get("id"));
		j.put("op", op);
		j.put("time", String.valueOf(time));
		j.put("name", name);
		s.list("cloudOps").add(j);
		return j;
	}

	static String money(double amount) {
		return amount == Math.rint(amount) ? String.valueOf((long) amount) : String.valueOf(amount);
	}
}
