package com.dalrator.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The server stand-in's browsing endpoints (jobs 6-14): item description pages, the html pages
 * that products and coupons name by uid, the item search, the user's sponsorship code and the news
 * feeds (the head-line and the article lists of the news host JuheT names, which the setting
 * dalrator.serverUrl points here), with their article pages. Seed: data/browse.json.
 */
public class BrowsePart implements StandIn.Part {

	@Override
	public void register(final StandIn s) {
		// The page an item's description_url names: its title and description.
		s.on("/ayrest/desc", r -> {
			JSONObject item = s.find("items", "item_id", r.param("id"));
			return item == null ? Reply.status(404, "no item " + r.param("id"))
					: page(item.getString("title"), item.getString("description"));
		});
		s.on("/zapp/cms/h5", r -> {
			JSONObject html = s.find("htmlPages", "uid", r.param("uid"));
			return html == null ? Reply.status(404, "no page " + r.param("uid"))
					: page(html.getString("title"), "<!-- start of template --><style>p{margin:8px}</style>"
							+ "<!-- end of template -->" + html.getString("content"));
		});
		s.on("/ayrest/search", r -> search(s, r));
		s.on("/ayrest/sync", r -> booths(s, r));
		// The signed-in user's sponsorship code, made on the first ask.
		s.on("/mp/cloud/sponsorship/new", r -> {
			JSONObject session = s.find("sessions", "ssid", r.cookie("AYSSID"));
			if (session == null) {
				return Reply.status(401, "not signed in");
			}
			JSONObject code = s.find("sponsorships", "userId", session.get("userId"));
			if (code == null) {
				code = new JSONObject(true);
				code.put("id", s.nextId("sponsorships"));
				code.put("userId", session.get("userId"));
				code.put("code", "sp" + session.get("userId") + "x" + code.get("id"));
				s.list("sponsorships").add(code);
			}
			return code;
		});
		s.on("/toutiao/index", r -> news(s, r, "toutiao"));
		s.on("/weixin/query", r -> news(s, r, "weixin"));
		s.on("/juhe/article", r -> {
			JSONObject a = article(s, r.param("id"));
			return a == null ? Reply.status(404, "no article " + r.param("id")) : page(a.getString("title"),
					a.getString("content"));
		});
	}

	static Reply page(String title, String body) {
		String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
				+ "</body></html>";
		return Reply.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The items of the asking app below the posted parent whose title or subtitle holds the
	 * keywords, in the shape of a sync answer; another kind of search is left to the others.
	 */
	static JSONArray search(StandIn s, Request r) {
		JSONObject p = r.params();
		if (!"item".equals(p.getString("category"))) {
			return null;
		}
		String words = p.getString("keywords") == null ? "" : p.getString("keywords").trim();
		JSONArray found = new JSONArray();
		if (words.isEmpty()) {
			return found;
		}
		List<JSONObject> level = CommonPart.children(s, CommonPart.appOf(r), p.getString("parentId"));
		while (!level.isEmpty()) {
			List<JSONObject> next = new ArrayList<JSONObject>();
			for (JSONObject item : level) {
				if (contains(item.getString("title"), words) || contains(item.getString("subtitle"), words)) {
					found.add(item);
				}
				next.addAll(CommonPart.children(s, CommonPart.appOf(r), item.getString("item_id")));
			}
			level = next;
		}
		return found;
	}

	/**
	 * The booths of a booth list item (operation 4 with the item's id as parent): the asking app's
	 * booths that hold every word of the filter, in the tagged form; other syncs are the others'.
	 */
	static Object booths(StandIn s, Request r) {
		JSONObject p = r.params();
		if (p.getIntValue("operation") != 4 || s.find("items", "item_id", p.get("parentId")) == null) {
			return null;
		}
		JSONObject byWords = p.clone();
		byWords.remove("parentId");
		if ("Booth".equals(p.getString("filter"))) {
			byWords.remove("filter"); // the list's own filter while no key is chosen: every booth
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject b : ShopPart.matching(s, "booths", byWords)) {
			if (CommonPart.appOf(r).equals(b.containsKey("app") ? b.getString("app") : CommonPart.DEFAULT_APP)) {
				found.add(b);
			}
		}
		return ShopPart.options(ShopPart.page(found, p));
	}

	static boolean contains(String text, String words) {
		return text != null && text.contains(words);
	}

	/**
	 * A news list in the news host's shape: the head-lines of one type ("data"), or a page of
	 * articles ("list"); an unknown key is refused as that host does.
	 */
	static JSONObject news(StandIn s, Request r, String feed) {
		JSONObject answer = new JSONObject(true);
		if (s.find("newsKeys", "key", r.param("key")) == null) {
			answer.put("error_code", 10001);
			answer.put("reason", "KEY ERROR!");
			return answer;
		}
		JSONArray all = new JSONArray();
		for (Object o : s.list(feed)) {
			JSONObject a = (JSONObject) o;
			if (r.param("type") == null || r.param("type").equals(a.getString("type"))) {
				JSONObject shown = new JSONObject(true);
				shown.putAll(a);
				shown.remove("content");
				shown.put("url", s.baseUrl + "/juhe/article?id=" + a.get("id"));
				for (String picture : new String[] { "thumbnail_pic_s", "firstImg" }) {
					if (shown.containsKey(picture)) {
						shown.put(picture, s.baseUrl + shown.getString(picture));
					}
				}
				all.add(shown);
			}
		}
		JSONObject result = new JSONObject(true);
		if ("toutiao".equals(feed)) {
			result.put("stat", "1");
			result.put("data", all);
		} else {
			int size = r.param("ps") == null ? 20 : Integer.parseInt(r.param("ps"));
			int pno = r.param("pno") == null ? 1 : Integer.parseInt(r.param("pno"));
			int from = Math.min(all.size(), Math.max(0, pno - 1) * size);
			result.put("list", all.subList(from, Math.min(all.size(), from + size)));
			result.put("totalPage", (all.size() + size - 1) / size);
			result.put("ps", size);
			result.put("pno", pno);
		}
		answer.put("reason", "success");
		answer.put("result", result);
		answer.put("error_code", 0);
		return answer;
	}

	static JSONObject article(StandIn s, String id) {
		JSONObject a = s.find("toutiao", "id", id);
		return a != null ? a : s.find("weixin", "id", id);
	}
}
