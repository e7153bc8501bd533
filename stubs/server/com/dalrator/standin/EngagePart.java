package com.dalrator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

/**
 * The server stand-in's engagement endpoints: the posted forms (favourites, ratings, reports,
 * dazibao posts, messages), the ratings of an item, the user's key/value collections, system
 * messages, abuse reports, coupons, shared e-mails and SMS, invoices looked up by a scanned code,
 * forum stars and follows, and the chat token of the signed-in user (no chat server). Seed:
 * data/engage.json (its "coupons" are the member coupons a user's info carries under "coupons").
 */
public class EngagePart implements StandIn.Part {

	/** Item ids whose ratings path (/ayrest/rating/ID) is answered: the seeded ranges and items posted later. */
	private static final int MAX_ITEM_ID = 20000;

	@Override
	public void register(final StandIn s) {
		s.on("/ayrest/post", r -> post(s, r));
		StandIn.Endpoint ratings = r -> ratingsOf(s, r.path.substring(r.path.lastIndexOf('/') + 1));
		for (int id = 1; id <= MAX_ITEM_ID; id++) {
			s.on("/ayrest/rating/" + id, ratings);
		}
		// Reviews of a product (type 0), a booth (type 1) or a member (type 2): listed by type and
		// target (pid, or id for members), written by the rate-* forms (field requestData).
		s.on("/social/user/ratings", r -> {
			String type = r.param("type");
			return reviews(s, type, "2".equals(type) ? r.param("id") : r.param("pid"));
		});
		s.on("/social/user/rate-product", r -> review(s, r, "0", "product"));
		s.on("/social/user/rate-booth", r -> review(s, r, "1", "booth"));
		s.on("/social/user/rate-member", r -> review(s, r, "2", "userId"));
		// A read without a signed-in user (no session, or one the server no longer has) is refused.
		s.on("/social/user/read-value", r -> user(s, r) == null ? ShopPart.error(401, 401, "请先登录") : mine(s, r, "collections"));
		s.on("/social/user/write-value", r -> writeValues(s, r));
		// The user's system messages: the questions they sent and the answers they got.
		s.on("/cart/handler/read-reviews", r -> mine(s, r, "sysMessages"));
		s.on("/ayrest/abuse", r -> {
			JSONObject report = stored(s, r, "abuseReports");
			report.put("target", r.param("id"));
			JSONObject answer = new JSONObject(true);
			answer.put("id", report.get("id"));
			return answer;
		});
		s.on("/ayrest/coupon", r -> coupon(s, r));
		s.on("/air/messages.php", r -> forumMessages(s, r.params(), user(s, r)));
		// A star on a forum message (action messageStar) or its removal (messageUnstar), once per user.
		s.on("/air/forum-operation.php", r -> {
			String user = user(s, r);
			JSONObject m = s.find("forumMessages", "id", r.param("id"));
			if (user == null || m == null) {
				return Reply.status(403, "no user or message");
			}
			s.list("forumStars").remove(star(s, m, user));
			if ("messageStar".equals(r.param("action"))) {
				s.list("forumStars").add(new JSONObject(true).fluentPut("message", m.get("id")).fluentPut("user", user));
			}
			return JSON.parseObject("{\"result\":\"ok\"}").fluentPut("totalStars", stars(s, m));
		});
		s.on("/mp/forum/post", r -> forumPost(s, r));
		// Following a user (type "user") or no longer (type "user-unfollow"); id: the user followed.
		s.on("/air/user-follow.php", r -> {
			String user = user(s, r);
			if (user == null || s.find("users", "id", r.param("id")) == null) {
				return Reply.status(403, "no user or no one to follow");
			}
			s.list("follows").removeAll(follows(s, user, r.param("id")));
			if ("user".equals(r.param("type"))) {
				s.list("follows").add(new JSONObject(true).fluentPut("user", user).fluentPut("target", r.param("id")));
			}
			return JSON.parseObject("{\"result\":\"ok\"}");
		});
		// Whom a user follows (action iFollowWho) or who follows them (whoFollowMe).
		s.on("/air/network.php", r -> {
			boolean mine = "iFollowWho".equals(r.param("action"));
			JSONArray users = new JSONArray();
			for (Object o : mine ? follows(s, r.param("who"), null) : follows(s, null, r.param("who"))) {
				JSONObject u = s.find("users", "id", ((JSONObject) o).getString(mine ? "target" : "user"));
				if (u != null) {
					users.add(AccountPart.profile(u));
				}
			}
			return new JSONObject(true).fluentPut(mine ? "iFollowThem" : "theyFollowMe", users);
		});
		s.on("/mp/forum/discard", r -> {
			// ?fid=<forum>&mid=<message>: only the writer discards their message
			JSONObject m = s.find("forumMessages", "id", r.query.get("mid"));
			if (m == null || !m.getString("forumId").equals(r.query.get("fid")) || user(s, r) == null
					|| !user(s, r).equals(m.getString("user"))) {
				return Reply.status(403, "not your message");
			}
			s.list("forumMessages").remove(m);
			return JSON.parseObject("{\"result\":\"ok\"}");
		});
		// A shared e-mail or SMS: the body is [{"formname": "email"|"sms", "data": {...}}]; the answer is [its id].
		s.on("/ayrest/share", r -> {
			Object body = parse(r.body);
			JSONArray answer = new JSONArray();
			for (Object f : body instanceof JSONArray ? (JSONArray) body : new JSONArray()) {
				JSONObject form = (JSONObject) f;
				JSONObject share = new JSONObject(true);
				if (form.getJSONObject("data") != null) {
					share.putAll(form.getJSONObject("data"));
				}
				share.put("formname", form.getString("formname"));
				share.put("id", s.nextId("shares"));
				share.put("user", user(s, r));
				share.put("created", now());
				s.list("shares").add(share);
				answer.add(share.get("id"));
			}
			return answer.isEmpty() ? Reply.status(400, "no share form") : answer;
		});
		s.on("/cart/handler/invoice", r -> invoice(s, r.query.get("id")));
		// The chat server can't be had: the token names the signed-in user, as the IM stand-in's
		// connect reads it ("rong:<user id>").
		s.on("/ayrest/open-chat-room", r -> {
			String user = user(s, r);
			if (user == null) {
				return Reply.status(403, "no user");
			}
			JSONObject hanlder = new JSONObject(true).fluentPut("userId", user).fluentPut("token", "rong:" + user)
					.fluentPut("code", 200);
			return new JSONObject(true).fluentPut("userId", user).fluentPut("hanlder", hanlder);
		});
	}

	/** The signed-in user of a request (the id of AccountPart's user), or null. */
	static String user(StandIn s, Request r) {
		JSONObject u = AccountPart.user(s, r);
		return u == null ? null : u.getString("id");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The request's fields kept in the named list under a new id, with the user and the time. */
	static JSONObject stored(StandIn s, Request r, String list) {
		JSONObject o = new JSONObject(true);
		o.putAll(r.params());
		o.putAll(r.files);
		o.put("id", s.nextId(list));
		o.put("user", user(s, r));
		o.put("created", now());
		s.list(list).add(o);
		return o;
	}

	/** The entries of the named list that belong to the request's user. */
	static JSONArray mine(StandIn s, Request r, String list) {
		String user = user(s, r);
		JSONArray answer = new JSONArray();
		for (Object o : s.list(list)) {
			if (user != null && user.equals(((JSONObject) o).getString("user"))) {
				answer.add(o);
			}
		}
		return answer;
	}

	/**
	 * A form post: "data" holds [{"formname": ..., "data": {...}}, ...]; the answer has one result
	 * per form, in the shape the app reads for that form. A post of other fields is stored as is.
	 */
	static Object post(StandIn s, Request r) {
		JSONObject post = new JSONObject(true);
		post.putAll(r.params());
		post.putAll(r.files);
		post.put("id", s.nextId("posts"));
		post.put("app", CommonPart.appOf(r));
		post.put("user", user(s, r));
		s.list("posts").add(post);
		Object data = parse(r.param("data"));
		if (!(data instanceof JSONArray)) {
			JSONObject answer = new JSONObject(true);
			answer.put("result", "ok");
			answer.put("id", post.get("id"));
			return answer;
		}
		JSONArray answer = new JSONArray();
		for (Object f : (JSONArray) data) {
			JSONObject form = f instanceof JSONObject ? (JSONObject) f : new JSONObject();
			JSONObject d = form.getJSONObject("data") == null ? new JSONObject() : form.getJSONObject("data");
			String name = String.valueOf(form.getString("formname"));
			if (name.equals("favorite")) {
				answer.add(favorite(s, r, d));
			} else if (name.equals("rating")) {
				answer.add(rating(s, r, d));
			} else if (name.equals("dazibao") || name.equals("forum")) {
				answer.add(dazibao(s, r, d));
			} else {
				// report, message and any other form: kept, answered with its id
				JSONObject kept = new JSONObject(true);
				kept.putAll(d);
				kept.put("formname", name);
				kept.put("id", s.nextId("forms"));
				kept.put("user", user(s, r));
				kept.put("created", now());
				s.list("forms").add(kept);
				answer.add(name.equals("message") ? 1 : kept.get("id"));
			}
		}
		return answer;
	}

	static Object parse(String text) {
		try {
			return text == null ? null : JSON.parse(text);
		} catch (Exception e) {
			return null;
		}
	}

	/** Action 1 adds the item to the user's favourites (answer: its id), 2 removes one (its id, or null when gone). */
	static Object favorite(StandIn s, Request r, JSONObject d) {
		String user = user(s, r);
		if (user == null) {
			return 0;
		}
		if ("2".equals(d.getString("action"))) {
			for (Iterator<Object> it = s.list("favorites").iterator(); it.hasNext();) {
				JSONObject f = (JSONObject) it.next();
				if (f.getString("id").equals(d.getString("favorite_id")) && user != null && user.equals(f.getString("user"))) {
					it.remove();
					return f.get("id");
				}
			}
			return null;
		}
		JSONObject f = new JSONObject(true);
		f.put("id", s.nextId("favorites"));
		f.put("user", user);
		f.put("item_id", d.get("item_id"));
		f.put("description", d.get("description"));
		f.put("created", now());
		s.list("favorites").add(f);
		return f.get("id");
	}

	/** A new rating: answers the item's ratings (the app stores them); action 2 deletes one and answers [its id]. */
	static Object rating(StandIn s, Request r, JSONObject d) {
		String itemId = d.getString("item_id");
		if (user(s, r) == null) {
			return 0;
		}
		if ("2".equals(d.getString("action"))) {
			JSONArray deleted = new JSONArray();
			for (Iterator<Object> it = s.list("ratings").iterator(); it.hasNext();) {
				JSONObject g = (JSONObject) it.next();
				if (g.getString("rating_id").equals(d.getString("rating_id"))
						&& String.valueOf(user(s, r)).equals(g.getString("user"))) {
					it.remove();
					deleted.add(g.get("rating_id"));
				}
			}
			return deleted;
		}
		JSONObject g = new JSONObject(true);
		long id = 1;
		for (Object o : s.list("ratings")) {
			id = Math.max(id, ((JSONObject) o).getLongValue("rating_id") + 1);
		}
		g.put("rating_id", id);
		g.put("item_id", d.getLongValue("item_id"));
		g.put("rating", d.getIntValue("rating"));
		g.put("evaluation", d.getString("evaluation"));
		g.put("user", user(s, r));
		g.put("socialUser", AccountPart.profile(AccountPart.user(s, r)));
		g.put("created", now());
		g.put("modified", now());
		s.list("ratings").add(g);
		return ratingsOf(s, itemId);
	}

	/** A review form: stored for its target; answers err 0 and the target's reviews as pageData. */
	static Object review(StandIn s, Request r, String type, String targetField) {
		JSONObject d = JSON.parseObject(r.param("requestData"));
		if (d == null || d.getString(targetField) == null || user(s, r) == null) {
			return JSON.parseObject("{\"err\":1}");
		}
		JSONObject g = new JSONObject(true);
		g.put("id", s.nextId("reviews"));
		g.put("type", type);
		g.put("target", d.getString(targetField));
		g.put("user", user(s, r));
		JSONObject u = s.find("users", "id", user(s, r)).clone();
		u.remove("password");
		g.put("visitor", u);
		g.put("message", d.getString("message") == null ? "" : d.getString("message"));
		g.put("priceRating", d.getDoubleValue("priceRating"));
		g.put("qualityRating", d.getDoubleValue("qualityRating"));
		g.put("orderNumber", d.getString("orderNumber"));
		JSONArray images = new JSONArray();
		for (Object path : r.files.values()) {
			images.add(new JSONObject(true).fluentPut("id", path));
		}
		g.put("images", images);
		g.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		s.list("reviews").add(g);
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("pageData", reviews(s, type, g.getString("target")));
		return answer;
	}

	/** The reviews of a type (and target, when given) in the page shape RateBody reads. */
	static JSONObject reviews(StandIn s, String type, String target) {
		JSONArray rows = new JSONArray();
		double price = 0;
		for (Object o : s.list("reviews")) {
			JSONObject g = (JSONObject) o;
			if (g.getString("type").equals(type) && (target == null || g.getString("target").equals(target))) {
				rows.add(g);
				price += g.getDoubleValue("priceRating");
			}
		}
		JSONObject sum = new JSONObject(true);
		sum.put("price", price);
		sum.put("total", rows.size());
		JSONObject info = new JSONObject(true);
		info.put("currentPage", 1);
		info.put("pageSize", Math.max(rows.size(), 1));
		info.put("totalPages", 1);
		info.put("totalRows", rows.size());
		if (!rows.isEmpty()) {
			info.put("abstract", JSON.parseObject("{}").fluentPut("all", sum));
		}
		JSONObject page = new JSONObject(true);
		page.put("info", info);
		page.put("rows", rows);
		return page;
	}

	static JSONArray ratingsOf(StandIn s, String itemId) {
		JSONArray answer = new JSONArray();
		for (Object o : s.list("ratings")) {
			if (((JSONObject) o).getString("item_id").equals(itemId)) {
				answer.add(o);
			}
		}
		return answer;
	}

	/**
	 * A dazibao (bulletin wall) form: action 7 removes the posts under the item and answers [their
	 * ids]; a form for an item the tree has changes it; else a new post is hung under parent_id.
	 * The wall then lists it through the sync of its parent.
	 */
	static Object dazibao(StandIn s, Request r, JSONObject d) {
		if ("7".equals(d.getString("action"))) {
			JSONArray deleted = new JSONArray();
			for (Iterator<Object> it = s.list("items").iterator(); it.hasNext();) {
				JSONObject item = (JSONObject) it.next();
				if (item.getString("item_id").equals(d.getString("item_id"))
						|| String.valueOf(item.get("parent_id")).equals(d.getString("item_id"))) {
					it.remove();
					deleted.add(item.get("item_id"));
				}
			}
			return deleted;
		}
		JSONObject item = s.find("items", "item_id", d.get("item_id"));
		if (item == null || d.getLongValue("item_id") <= 0) {
			item = new JSONObject(true);
			long id = 1;
			for (Object o : s.list("items")) {
				id = Math.max(id, ((JSONObject) o).getLongValue("item_id") + 1);
			}
			JSONObject wall = s.find("items", "item_id", d.get("parent_id"));
			item.put("item_id", Math.max(id, 30000));
			item.put("parent_id", d.getLongValue("parent_id"));
			// a post is listed by its wall, which shows the children of its own type
			item.put("type", wall == null ? "10018" : wall.getString("type"));
			item.put("order", item.get("item_id"));
			for (String option : new String[] { "option0", "option1", "option2", "option3", "option4", "option5", "option6" }) {
				item.put(option, "");
			}
			item.put("app", CommonPart.appOf(r));
			s.list("items").add(item);
		}
		item.put("title", d.getString("title"));
		item.put("subtitle", d.getString("subtitle"));
		item.put("description", d.getString("subtitle"));
		item.put("email", user(s, r));
		String image = d.getString("image");
		if (image != null && !image.isEmpty() && !r.files.isEmpty()) {
			// the form names its picture ("file1"); the upload's part may carry the file's own name
			item.put("image", r.files.containsKey(image) ? r.files.get(image) : r.files.values().iterator().next());
		}
		item.put("modifdatetime", String.valueOf(System.currentTimeMillis() / 1000));
		return item.get("item_id");
	}

	/** Each record of the posted array: "delete" takes it off the user's collections, any other operation keeps it. */
	static Object writeValues(StandIn s, Request r) {
		Object body = parse(r.body);
		JSONArray records = body instanceof JSONArray ? (JSONArray) body : new JSONArray();
		String user = user(s, r);
		if (user == null) {
			return Reply.status(403, "not signed in");
		}
		for (Object o : records) {
			JSONObject rec = (JSONObject) o;
			for (Iterator<Object> it = s.list("collections").iterator(); it.hasNext();) {
				JSONObject c = (JSONObject) it.next();
				if (user.equals(c.getString("user")) && String.valueOf(c.get("collection")).equals(rec.getString("collection"))
						&& String.valueOf(c.get("value")).equals(rec.getString("value"))) {
					it.remove();
				}
			}
			if (!String.valueOf(rec.getString("operation")).toLowerCase().startsWith("del")) {
				JSONObject c = new JSONObject(true);
				c.putAll(rec);
				c.remove("operation");
				c.put("user", user);
				c.put("timestamp", now());
				s.list("collections").add(c);
			}
		}
		return mine(s, r, "collections");
	}

	/**
	 * operation getCoupon: the user claims one of a coupon item (answer "ok", 2 when they hold one,
	 * 3 when none are left); couponList: the coupons the user holds; useCoupon: spends one.
	 */
	static Object coupon(StandIn s, Request r) {
		JSONObject p = r.params();
		String user = user(s, r);
		if (user == null) {
			return Reply.status(403, "not signed in");
		}
		JSONObject answer = new JSONObject(true);
		String op = String.valueOf(p.getString("operation"));
		if (op.equals("getCoupon")) {
			JSONObject item = s.find("items", "item_id", p.getString("couponId"));
			if (item == null) {
				answer.put("result", 1);
			} else if (holding(s, user, item.getString("item_id")) != null) {
				answer.put("result", 2);
			} else if (item.getIntValue("option6") <= 0) {
				answer.put("result", 3);
			} else {
				item.put("option6", String.valueOf(item.getIntValue("option6") - 1));
				item.put("option0", String.valueOf(item.getIntValue("option0") + 1));
				JSONObject held = new JSONObject(true);
				held.put("id", s.nextId("userCoupons"));
				held.put("user", user);
				held.put("couponItem", item.get("item_id"));
				held.put("couponKey", "C" + item.get("item_id") + "-" + held.get("id"));
				held.put("number", 1);
				held.put("usedNumber", 0);
				s.list("userCoupons").add(held);
				answer.put("result", "ok");
			}
			return answer;
		}
		if (op.equals("useCoupon")) {
			JSONObject held = s.find("userCoupons", "couponKey", p.getString("couponKey"));
			if (held == null || !user.equals(held.getString("user"))) {
				answer.put("result", 1);
			} else if (held.getIntValue("number") <= 0) {
				answer.put("result", 2);
			} else {
				held.put("number", held.getIntValue("number") - 1);
				held.put("usedNumber", held.getIntValue("usedNumber") + 1);
				answer.put("result", "ok");
			}
			return answer;
		}
		JSONArray list = new JSONArray();
		for (Object o : s.list("userCoupons")) {
			JSONObject held = (JSONObject) o;
			JSONObject item = s.find("items", "item_id", held.get("couponItem"));
			if (user.equals(held.getString("user")) && item != null) {
				JSONObject c = new JSONObject(true);
				c.putAll(item);
				c.put("id", item.get("item_id"));
				c.put("parentId", item.get("parent_id"));
				c.put("couponKey", held.get("couponKey"));
				c.put("number", held.get("number"));
				c.put("usedNumber", held.get("usedNumber"));
				list.add(c);
			}
		}
		return list;
	}

	static JSONObject holding(StandIn s, String user, String couponItem) {
		for (Object o : s.list("userCoupons")) {
			JSONObject held = (JSONObject) o;
			if (user.equals(held.getString("user")) && couponItem.equals(held.getString("couponItem"))) {
				return held;
			}
		}
		return null;
	}

	/** The order whose id or order number the scanned code carries. */
	static Object invoice(StandIn s, String code) {
		for (String field : new String[] { "id", "osn", "order_code", "orderNumber" }) {
			JSONObject order = s.find("orders", field, code);
			if (order != null) {
				return order;
			}
		}
		return Reply.status(404, "no order " + code);
	}

	/**
	 * A page of a forum's messages: the posts of forumId (with "commentedId", that message's
	 * comments), newest first, ten a page, with the profiles of their writers under "user".
	 */
	static JSONObject forumMessages(StandIn s, JSONObject p, String user) {
		JSONArray page = new JSONArray();
		JSONObject users = new JSONObject(true);
		long commented = p.getLongValue("commentedId");
		int from = Math.max(0, p.getIntValue("page") - 1) * 10;
		JSONArray all = new JSONArray();
		for (Object o : s.list("forumMessages")) {
			JSONObject m = (JSONObject) o;
			if (m.getString("forumId").equals(p.getString("forumId")) && m.getLongValue("commentedMessageId") == commented
					&& (p.getString("userId") == null || p.getString("userId").equals(m.getString("user")))) {
				all.add(0, m);
			}
		}
		for (int i = from; i < Math.min(all.size(), from + 10); i++) {
			JSONObject m = all.getJSONObject(i).clone();
			m.put("totalStars", stars(s, m));
			m.put("iStarThis", user != null && star(s, m, user) != null);
			page.add(m);
			JSONObject writer = s.find("users", "id", m.get("user"));
			if (writer != null) {
				users.put(writer.getString("id"), forumUser(s, writer, p.getString("forumId"), user));
			}
		}
		JSONObject answer = new JSONObject(true);
		answer.put("messages", page);
		answer.put("topics", new JSONObject());
		answer.put("user", users);
		return answer;
	}

	/** A writer's profile with their follower, followed and post counts, and whether the asking user follows them. */
	static JSONObject forumUser(StandIn s, JSONObject writer, String forumId, String asking) {
		JSONObject u = AccountPart.profile(writer);
		String id = writer.getString("id");
		int posts = 0;
		for (Object o : s.list("forumMessages")) {
			JSONObject m = (JSONObject) o;
			posts += id.equals(m.getString("user")) && m.getString("forumId").equals(forumId) && m.getLongValue("commentedMessageId") == 0 ? 1 : 0;
		}
		u.put("totalFollowers", follows(s, null, id).size());
		u.put("totalUserFollowed", follows(s, id, null).size());
		u.put("totalPosts", posts);
		u.put("iFollowHim", asking != null && !follows(s, asking, id).isEmpty());
		return u;
	}

	/** The follows from the user to the target (either null: any). */
	static JSONArray follows(StandIn s, String user, String target) {
		JSONArray found = new JSONArray();
		for (Object o : s.list("follows")) {
			JSONObject f = (JSONObject) o;
			if ((user == null || user.equals(f.getString("user"))) && (target == null || target.equals(f.getString("target")))) {
				found.add(f);
			}
		}
		return found;
	}

	/** The star the user gave the forum message, or null. */
	static JSONObject star(StandIn s, JSONObject m, String user) {
		for (Object o : s.list("forumStars")) {
			JSONObject star = (JSONObject) o;
			if (star.getString("message").equals(m.getString("id")) && star.getString("user").equals(user)) {
				return star;
			}
		}
		return null;
	}

	static int stars(StandIn s, JSONObject m) {
		int n = 0;
		for (Object o : s.list("forumStars")) {
			n += ((JSONObject) o).getString("message").equals(m.getString("id")) ? 1 : 0;
		}
		return n;
	}

	/** A forum post or comment ("requestData": type post|comment, forumId, title, message, messageId) with its pictures. */
	static Object forumPost(StandIn s, Request r) {
		JSONObject d = JSON.parseObject(r.param("requestData"));
		if (user(s, r) == null || d == null) {
			return Reply.status(403, "not signed in");
		}
		JSONObject m = new JSONObject(true);
		m.put("id", s.nextId("forumMessages"));
		m.put("forumId", d.getString("forumId"));
		m.put("commentedMessageId", "comment".equals(d.getString("type")) ? d.getLongValue("messageId") : 0);
		m.put("title", d.getString("title"));
		m.put("message", d.getString("message"));
		m.put("user", user(s, r));
		m.put("created", String.valueOf(System.currentTimeMillis() / 1000));
		m.put("modified", m.get("created"));
		m.put("nbComments", 0);
		JSONArray images = new JSONArray();
		for (String url : r.files.values()) {
			JSONObject image = new JSONObject(true);
			image.put("url", url);
			images.add(image);
		}
		m.put("images", images.toJSONString());
		s.list("forumMessages").add(m);
		JSONObject commented = s.find("forumMessages", "id", m.get("commentedMessageId"));
		if (commented != null) {
			commented.put("nbComments", commented.getIntValue("nbComments") + 1);
		}
		JSONObject answer = new JSONObject(true);
		answer.put("id", m.get("id"));
		return answer;
	}
}
