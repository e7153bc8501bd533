package com.dalrator.standin;

import static java.util.Collections.singletonList;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server stand-in's shop endpoints (jobs 26-31): products, booths and categories on the sync
 * address (operations 7, 4 and 5; the item tree stays the common part's), booth phone-call counts, orders placed by each way of paying
 * (Alipay, WeChat, UnionPay and points orders stay unpaid until paid; cash on delivery is
 * booked; the wallet pays at once against the user's balance and pay password), the user's
 * orders, their status and updates, cash notes and the wallet balance. Seed: data/shop.json.
 */
public class ShopPart implements StandIn.Part {

	/** The key the app encrypts its wallet pay password with (AES256Cipher). */
	private static final String PIN_KEY = "dalrator.pin.aes256.key.20160101";
	private static final Pattern IDS = Pattern.compile("([a-z]+)Ids=\\[([0-9,]*)\\]");

	@Override
	public void register(final StandIn s) {
		s.on("/ayrest/sync", r -> {
			JSONObject p = r.params();
			switch (p.getIntValue("operation")) {
			case 7:
				return options(page(sorted(matching(s, "products", p), p.getString("sortWith")), p));
			case 4:
				if (s.find("booths", "id", p.get("parentId")) == null && s.find("items", "item_id", p.get("parentId")) != null) {
					return null; // a booth list item's booths: the browse part's
				}
				return options(page(matching(s, "booths", p), p));
			case 5:
				JSONObject cates = new JSONObject();
				cates.put("option9", categoriesOf(s, ids(p.getString("filter"), "booth")));
				return cates;
			default:
				return null;
			}
		});
		s.on("/analytics/log-action.php", r -> {
			JSONObject p = r.params();
			if (!p.containsKey("countOnly")) {
				JSONObject call = new JSONObject(true);
				call.putAll(p);
				call.put("id", s.nextId("calls"));
				s.list("calls").add(call);
			}
			int count = 0;
			for (Object o : s.list("calls")) {
				JSONObject c = (JSONObject) o;
				if (p.getString("value").equals(c.getString("value")) && p.getString("objectId").equals(c.getString("objectId"))) {
					count++;
				}
			}
			JSONObject answer = new JSONObject();
			answer.put("actionCounter", count);
			return answer;
		});
		s.on("/cart/order/zhifubao/add", r -> place(s, r, "8601"));
		s.on("/cart/order/weixin-pay/add", r -> place(s, r, "8603"));
		s.on("/cart/order/yinlian/add", r -> place(s, r, "8602"));
		s.on("/cart/order/cash/add", r -> place(s, r, "10"));
		s.on("/cart/handler/pay-with-wallet", r -> place(s, r, "8604"));
		s.on("/cart/order/poney/add", r -> place(s, r, "0"));
		s.on("/ayrest/order", r -> shopOrder(s, r));
		s.on("/cart/handler/fetch-orders", r -> {
			JSONObject u = user(s, r);
			if (u == null) {
				return error(401, 401, "请先登录");
			}
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (Object o : s.list("orders")) {
				if (u.getString("id").equals(((JSONObject) o).getString("userId"))) {
					mine.add((JSONObject) o);
				}
			}
			mine.sort(Comparator.comparingLong(o -> -o.getLongValue("id")));
			JSONObject orders = new JSONObject(true);
			for (JSONObject o : page(mine, r.params())) {
				orders.put(o.getString("id"), o);
			}
			JSONObject answer = new JSONObject();
			answer.put("orders", orders);
			return answer;
		});
		s.on("/cart/handler/status", r -> {
			JSONObject o = s.find("orders", "orderSerialNumber", r.params().getString("order"));
			return o == null ? error(404, 404, "没有该订单") : o;
		});
		s.on("/cart/handler/update-order", r -> update(s, r));
		s.on("/cart/order/cash/notify", r -> {
			JSONObject o = s.find("orders", "orderSerialNumber", r.params().getString("order"));
			if (o == null || o.getIntValue("paymentStatus") != 211) {
				return error(400, 5401, "不是货到付款订单");
			}
			o.put("paymentStatus", 213);
			o.put("cashTraded", "buyer".equals(r.params().getString("who")) ? 110 : 111);
			o.put("paymentDate", now());
			return "{\"err\":0}";
		});
		s.on("/ad/service/income-stat", r -> {
			JSONObject u = user(s, r);
			if (u == null) {
				return error(401, 401, "请先登录");
			}
			JSONObject overall = new JSONObject();
			overall.put("balance", 0);
			overall.put("userProfileBalance", u.getDoubleValue("mainCredit"));
			JSONObject sponsoring = new JSONObject();
			sponsoring.put("overall", overall);
			JSONObject data = new JSONObject();
			data.put("sponsoring", sponsoring);
			JSONObject answer = new JSONObject();
			answer.put("err", 0);
			answer.put("data", data.toJSONString());
			return answer;
		});
	}

	/** The logged-in user: the session of the request's AYSSID cookie. */
	static JSONObject user(StandIn s, Request r) {
		String ssid = r.cookie("AYSSID");
		if (ssid == null) {
			return null;
		}
		JSONObject session = s.find("sessions", "ssid", ssid);
		return session != null ? s.find("users", "id", session.get("userId")) : s.find("users", "ssid", ssid);
	}

	static Reply error(int status, int err, String msg) {
		JSONObject e = new JSONObject(true);
		e.put("err", err);
		e.put("msg", msg);
		return Reply.of(status, "application/json; charset=utf-8", e.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** The ids of "<kind>Ids=[1,2]" in a filter, or null when it names none of that kind. */
	static List<String> ids(String filter, String kind) {
		Matcher m = IDS.matcher(filter == null ? "" : filter);
		while (m.find()) {
			if (m.group(1).equals(kind)) {
				List<String> ids = new ArrayList<String>();
				for (String id : m.group(2).split(",")) {
					if (!id.isEmpty()) {
						ids.add(id);
					}
				}
				return ids;
			}
		}
		return null;
	}

	/**
	 * Products or booths as the request asks: one by "parentId", else those of the ids the filter
	 * names (productIds, boothIds, categoryIds), else those whose name or description holds every
	 * ";"-separated keyword. Each comes with its booth and category names.
	 */
	static List<JSONObject> matching(StandIn s, String list, JSONObject p) {
		String filter = p.getString("filter");
		List<String> own = ids(filter, list.equals("products") ? "product" : "booth");
		List<String> booths = list.equals("products") ? ids(filter, "booth") : null;
		List<String> cates = ids(filter, "category");
		boolean byIds = own != null || booths != null || cates != null;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : s.list(list)) {
			JSONObject x = (JSONObject) o;
			String id = x.getString("id");
			boolean ok;
			if (p.containsKey("parentId")) {
				ok = id.equals(p.getString("parentId"));
			} else if (byIds) {
				JSONArray xc = list.equals("products") ? x.getJSONArray("categories") : categoriesOf(s, singletonList(id));
				ok = (own == null || own.contains(id)) && (booths == null || booths.contains(x.getString("booth")))
						&& (cates == null || xc.stream().anyMatch(c -> cates.contains(c instanceof JSONObject
								? ((JSONObject) c).getString("id") : String.valueOf(c))));
			} else {
				ok = true;
				for (String k : (filter == null ? "" : filter).split(";")) {
					ok &= k.isEmpty() || (x.getString("name") + x.getString("description")).contains(k);
				}
			}
			if (ok) {
				out.add(list.equals("products") ? product(s, x) : booth(s, x));
			}
		}
		return out;
	}

	/** A product as the app reads it: its record plus its booth and category. */
	static JSONObject product(StandIn s, JSONObject x) {
		JSONObject p = x.clone();
		JSONObject booth = s.find("booths", "id", x.get("booth"));
		if (booth != null) {
			JSONArray ids = new JSONArray();
			ids.add(booth.getLong("id"));
			p.put("cloudBooth", ids);
			JSONObject info = new JSONObject();
			info.put(booth.getString("id"), booth);
			p.put("cloudBoothInfo", info.toJSONString());
		}
		JSONObject cate = s.find("categories", "id", x.getJSONArray("categories").get(0));
		if (cate != null) {
			p.put("cloudCategory", cate);
		}
		return p;
	}

	/** A booth as the app reads it: its record plus the categories of its products. */
	static JSONObject booth(StandIn s, JSONObject x) {
		JSONObject b = x.clone();
		b.put("categories", categoriesOf(s, singletonList(x.getString("id"))));
		return b;
	}

	static JSONArray categoriesOf(StandIn s, List<String> booths) {
		JSONArray out = new JSONArray();
		for (Object o : s.list("products")) {
			JSONObject x = (JSONObject) o;
			if (booths == null || booths.contains(x.getString("booth"))) {
				for (Object c : x.getJSONArray("categories")) {
					JSONObject cate = s.find("categories", "id", c);
					if (cate != null && !out.contains(cate)) {
						out.add(cate);
					}
				}
			}
		}
		return out;
	}

	/** Sorted by "sortWith", "<price|sold|name> ASC|DESC"; other values keep the stored order. */
	static List<JSONObject> sorted(List<JSONObject> list, String sortWith) {
		String[] w = (sortWith == null ? "" : sortWith.trim()).split("\\s+");
		Comparator<JSONObject> c = null;
		if (w[0].equals("price")) {
			c = Comparator.comparingDouble(ShopPart::price);
		} else if (w[0].equals("sold")) {
			c = Comparator.comparingInt(x -> x.getIntValue("totalMainSold"));
		} else if (w[0].equals("name")) {
			c = Comparator.comparing(x -> x.getString("name"));
		}
		if (c != null) {
			list.sort(w.length > 1 && w[1].equalsIgnoreCase("DESC") ? c.reversed() : c);
		}
		return list;
	}

	/** The page "page" (from 1) of "pageSize"; all when no page size is asked. */
	static List<JSONObject> page(List<JSONObject> list, JSONObject p) {
		int size = p.getIntValue("pageSize");
		if (size <= 0) {
			return list;
		}
		int from = Math.max(0, p.getIntValue("page") - 1) * size;
		return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
	}

	/** The app's "options" answer: the objects one after another between the same tag. */
	static JSONObject options(List<JSONObject> list) {
		StringBuilder sb = new StringBuilder();
		for (JSONObject x : list) {
			sb.append("----o----").append(x.toJSONString());
		}
		sb.append(list.isEmpty() ? "" : "----o----");
		JSONObject answer = new JSONObject();
		answer.put("options", sb.toString());
		return answer;
	}

	/** The default unit price of a product: its special price while that runs, else its price. */
	static double price(JSONObject product) {
		JSONObject d = product.getJSONObject("pricing").getJSONObject("default");
		return d.getLongValue("specialPriceTo") > System.currentTimeMillis() / 1000 ? d.getDoubleValue("specialPrice")
				: d.getDoubleValue("price");
	}

	/** The variant (value set) of a product, or null for the product itself. */
	static JSONObject variant(JSONObject product, int valueSetId) {
		JSONArray other = product.getJSONObject("inventory").getJSONArray("other");
		for (int i = 0; other != null && i < other.size(); i++) {
			if (other.getJSONObject(i).getIntValue("valueSetId") == valueSetId) {
				return other.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Places the posted order (OrderSubmitItem) for the logged-in user, paid the given way. Each
	 * line's price must be the product's present price (the variant's type-60 attribute, else its
	 * default price) and within its stock; the stock goes down by the line's quantity. The wallet
	 * way checks the pay password and the balance first and pays at once; the others answer the
	 * order number (UnionPay with its trade number, WeChat with its pay parameters) and leave the
	 * order unpaid, cash on delivery booked as such.
	 */
	static Object place(StandIn s, Request r, String way) throws Exception {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject p = r.params();
		JSONObject cart = p.getJSONObject("cart");
		JSONArray items = new JSONArray();
		double subTotal = 0;
		for (Object o : cart.getJSONArray("items")) {
			JSONObject line = (JSONObject) o;
			JSONObject product = s.find("products", "id", line.get("pid"));
			if (product != null) {
				JSONObject v = variant(product, line.getIntValue("valueSetId"));
				double now = price(product);
				JSONObject stock = v != null ? v : product.getJSONObject("inventory").getJSONObject("default");
				if (v != null) {
					for (Object a : v.getJSONObject("attributes").values()) {
						if ("60".equals(((JSONObject) a).getString("type"))) {
							now = ((JSONObject) a).getDoubleValue("value");
						}
					}
				}
				if (Math.abs(now - line.getDoubleValue("price")) > 0.001) {
					return error(409, 4090, "价格已变动");
				}
				if (line.getIntValue("quantity") > stock.getIntValue("quantity")) {
					return error(409, 4091, "库存不足");
				}
			}
			JSONObject item = new JSONObject(true);
			item.put("product", product == null ? new JSONObject() : product(s, product));
			item.put("order", line);
			items.add(item);
			subTotal += line.getDoubleValue("price") * line.getDoubleValue("quantity");
		}
		double shipping = cart.getDoubleValue("shippingFee");
		double coupons = 0;
		for (Object code : cart.containsKey("coupons") ? cart.getJSONArray("coupons") : new JSONArray()) {
			JSONObject coupon = s.find("coupons", "code", code);
			coupons += coupon == null ? 0 : coupon.getDoubleValue("value");
		}
		double total = Math.round((subTotal + shipping - coupons) * 100) / 100.0;
		if (way.equals("8604")) {
			String pin = decrypt(p.getString("walletPin"));
			if (pin == null || !pin.split("#")[0].equals(u.getString("walletPin"))) {
				return error(403, 80018, "密码错误");
			}
			if (u.getDoubleValue("mainCredit") < total) {
				return error(403, 80038, "余额不足");
			}
		}
		if (way.equals("0") && u.getDoubleValue("points") < total) {
			return error(403, 80039, "积分不足");
		}
		for (Object o : items) {
			JSONObject line = ((JSONObject) o).getJSONObject("order");
			JSONObject product = s.find("products", "id", line.get("pid"));
			if (product != null) {
				JSONObject v = variant(product, line.getIntValue("valueSetId"));
				JSONObject stock = v != null ? v : product.getJSONObject("inventory").getJSONObject("default");
				stock.put("quantity", stock.getIntValue("quantity") - line.getIntValue("quantity"));
				product.put("totalMainSold", product.getIntValue("totalMainSold") + line.getIntValue("quantity"));
			}
		}
		long id = Math.max(4500, s.nextId("orders"));
		JSONObject order = new JSONObject(true);
		order.put("id", id);
		order.put("userId", u.get("id"));
		order.put("orderSerialNumber", "NO" + id);
		order.put("invoiceNumber", "NO" + id);
		order.put("orderDate", now());
		order.put("traderCode", way);
		order.put("paymentMode", way);
		order.put("paymentStatus", way.equals("10") ? 211 : 200);
		order.put("shippingStatus", 0);
		order.put("serviceStatus", 0);
		order.put("orderStatus", 0);
		order.put("supportDate", 0);
		order.put("cashTraded", way.equals("10") ? 100 : 0);
		order.put("subTotal", subTotal);
		order.put("shipping", shipping);
		order.put("totalDue", total);
		order.put("itemsJson", items);
		order.put("addressJson", p.getJSONArray("addresses"));
		order.put("buyerComment", p.getString("comment"));
		order.put("tuningComment", "");
		order.put("sysconfigJson", p.getString("sysconfig"));
		order.put("options", p.get("options"));
		s.list("orders").add(order);
		JSONObject answer = new JSONObject(true);
		answer.put("orderNumber", order.getString("orderSerialNumber"));
		if (way.equals("8604") || way.equals("0")) {
			String field = way.equals("0") ? "points" : "mainCredit";
			u.put(field, Math.round((u.getDoubleValue(field) - total) * 100) / 100.0);
			order.put("paymentStatus", 220);
			order.put("paymentDate", now());
			answer.put("upfront", total);
			answer.put("settlement", 0);
		} else if (way.equals("8602")) {
			answer.put("traderNumber", "TN" + id);
		} else if (way.equals("8603")) {
			JSONObject prepay = new JSONObject(true);
			prepay.put("appid", s.state.getJSONObject("apps").getJSONObject(CommonPart.appOf(r)).getString("weixinAppId"));
			prepay.put("noncestr", Long.toHexString(id * 7919));
			prepay.put("package", "Sign=WXPay");
			prepay.put("prepayid", "wx" + id);
			prepay.put("timestamp", now());
			JSONObject weixin = new JSONObject();
			weixin.put("app_prepay_param", prepay);
			answer.put("weixinPay", weixin.toJSONString());
		}
		return answer;
	}

	/**
	 * The order address of item goods (ShopOrder): "getOrderList" lists the user's orders;
	 * "submitOrder" books the posted goods, each at its item's present price and within its stock
	 * (the variant's attrPrice/attrStock in the item's options, else option9/option7), which goes
	 * down; "cancelOrder" cancels an unpaid order, "verifyOrder" confirms a sent one, "returnOrder"
	 * asks to return a paid one, "noticeConsignment" reminds the seller.
	 */
	static Object shopOrder(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401, "请先登录");
		}
		JSONObject p = r.params();
		String op = p.getString("operation");
		JSONArray mine = new JSONArray();
		for (Object o : s.list("shopOrders")) {
			if (u.getString("id").equals(((JSONObject) o).getString("userId"))) {
				mine.add(o);
			}
		}
		if ("getOrderList".equals(op)) {
			return mine;
		}
		JSONObject answer = new JSONObject(true);
		if ("submitOrder".equals(op)) {
			JSONArray detail = new JSONArray();
			for (Object o : p.getJSONArray("goods")) {
				JSONObject g = (JSONObject) o;
				JSONObject item = s.find("items", "item_id", g.get("itemId"));
				JSONObject options = item == null ? null : JSONObject.parseObject(item.getString("options"));
				JSONObject v = options == null || !options.containsKey("data") ? null
						: options.getJSONObject("data").getJSONObject(g.getString("goodsSerialnumber"));
				int stock = v != null ? v.getIntValue("attrStock") : item == null ? 0 : item.getIntValue("option7");
				String price = v != null ? v.getString("attrPrice") : item == null ? null : item.getString("option9");
				if (item == null || Math.abs(Double.parseDouble(price) - g.getDoubleValue("attrPrice")) > 0.001) {
					return error(409, 4090, "价格已变动");
				}
				if (g.getIntValue("goodsNum") > stock) {
					answer.put("result", "1");
					return answer;
				}
				if (v != null) {
					v.put("attrStock", String.valueOf(stock - g.getIntValue("goodsNum")));
					item.put("options", options.toJSONString());
				} else {
					item.put("option7", String.valueOf(stock - g.getIntValue("goodsNum")));
				}
				JSONObject line = new JSONObject(true);
				line.put("itemId", g.get("itemId"));
				line.put("number", g.getIntValue("goodsNum"));
				line.put("goodsKey", g.get("goodsSerialnumber"));
				line.put("goodsName", g.get("goodsName"));
				line.put("options", String.valueOf(g.get("attr")));
				detail.add(line);
			}
			long id = Math.max(4600, s.nextId("shopOrders"));
			JSONObject order = new JSONObject(true);
			order.put("id", id);
			order.put("userId", u.get("id"));
			order.put("orderKey", "SO" + id);
			order.put("tradeNo", "SO" + id);
			order.put("totalMoney", p.getDoubleValue("totalMoney"));
			order.put("orderStatus", 1);
			order.put("payment", p.getIntValue("payWay"));
			order.put("createTime", now());
			order.put("consignee", p.getString("consigneeName"));
			order.put("phone", p.getString("consigneePhone"));
			order.put("address", p.getString("consigneeAddress"));
			order.put("deliveryAt", p.getIntValue("postGoodsTime"));
			order.put("invoiceType", p.getIntValue("invoiceInfo"));
			order.put("invoiceTitle", p.getString("invoiceTitle"));
			order.put("comment", p.getString("orderComment"));
			order.put("express", "");
			order.put("yundanNum", "");
			order.put("detail", detail);
			s.list("shopOrders").add(order);
			answer.put("result", "ok");
			answer.put(p.getIntValue("payWay") == 2 ? "tn" : "orderSN", order.getString("orderKey"));
			return answer;
		}
		JSONObject order = null;
		for (Object o : mine) {
			if (((JSONObject) o).getString("orderKey").equals(p.getString("orderKey"))) {
				order = (JSONObject) o;
			}
		}
		int status = order == null ? -1 : order.getIntValue("orderStatus");
		int next = "cancelOrder".equals(op) && status == 1 ? 10 : "verifyOrder".equals(op) && status == 3 ? 4
				: "returnOrder".equals(op) && status >= 2 && status <= 4 ? 5 : "noticeConsignment".equals(op) && status == 2 ? 2 : -1;
		if (next < 0) {
			answer.put("result", "fail");
		} else {
			order.put("orderStatus", next);
			answer.put("result", "ok");
		}
		return answer;
	}

	/** The wallet pay password the app sends, "pin#millis" in AES-256/CBC with a zero IV. */
	static String decrypt(String pin) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PIN_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
					new IvParameterSpec(new byte[16]));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(pin)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * An order's update by its number: "shipmentStep" sets the shipping status (14: delivered),
	 * "service" with status "done" completes it, "cancel" cancels an unpaid one.
	 */
	static Object update(StandIn s, Request r) {
		JSONObject p = r.params();
		JSONObject o = s.find("orders", "orderSerialNumber", p.getString("order"));
		JSONObject u = user(s, r);
		if (o == null || u == null || !u.getString("id").equals(o.getString("userId"))) {
			return error(404, 404, "没有该订单");
		}
		String op = p.getString("operation");
		if ("shipmentStep".equals(op)) {
			o.put("shippingStatus", p.getIntValue("shipmentStatus"));
		} else if ("service".equals(op) && "done".equals(p.getString("status"))) {
			o.put("serviceStatus", 30);
		} else if ("cancel".equals(op) && o.getIntValue("paymentStatus") == 200) {
			o.put("orderStatus", 4);
		} else {
			return error(400, 400, "不能这样修改订单");
		}
		if (p.containsKey("notice")) {
			o.put("notice", p.getString("notice"));
		}
		return "{\"err\":0}";
	}
}
