package com.dalrator.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The server stand-in's common endpoints, those the start path calls: the host lookup (pop.php),
 * the app info (ayfo), the item tree sync, the device report, the layout template, posted
 * messages and the error log. Seed: data/common.json.
 */
public class CommonPart implements StandIn.Part {

	/** The app a request without a key, or an item without "app", belongs to. */
	static final String DEFAULT_APP = "SECRET_KEY_DEFAULT";

	@Override
	public void register(final StandIn s) {
		// Where the app is and which host serves it: this server.
		s.on("/pop.php", r -> {
			JSONObject answer = new JSONObject(true);
			answer.putAll(s.state.getJSONObject("location"));
			answer.put("host", s.baseUrl);
			return answer;
		});
		// The app's information by its key; an unknown key has none.
		s.on("/ayfo", r -> {
			JSONObject app = s.state.getJSONObject("apps").getJSONObject(r.query.get("id"));
			return app == null ? Reply.status(404, "no app " + r.query.get("id")) : app;
		});
		s.on("/ayrest/sync", r -> sync(s, r));
		s.on("/ayrest/regdevice", r -> {
			JSONObject device = new JSONObject(true);
			device.putAll(r.params());
			device.put("app", appOf(r));
			s.list("devices").add(device);
			return "{\"result\":\"ok\"}";
		});
		s.on("/document/index.php", r -> {
			JSONObject doc = s.state.getJSONObject("documents").getJSONObject(r.query.get("op"));
			if (doc == null) {
				return Reply.status(404, "no document " + r.query.get("op"));
			}
			// type 2 asks for the timestamp, type 1 for the style itself.
			return "2".equals(r.query.get("type")) ? "{\"timestamp\":\"" + doc.getString("timestamp") + "\"}"
					: doc.getString("content");
		});
		s.on("/ayrest/post", r -> {
			JSONObject post = new JSONObject(true);
			post.putAll(r.params());
			post.putAll(r.files);
			post.put("id", s.nextId("posts"));
			post.put("app", appOf(r));
			s.list("posts").add(post);
			JSONObject answer = new JSONObject(true);
			answer.put("result", "ok");
			answer.put("id", post.get("id"));
			return answer;
		});
		s.on("/dev/debug/android.php", r -> {
			s.list("errorLogs").add(r.body);
			return "ok";
		});
	}

	static String appOf(Request r) {
		String key = r.appKey();
		return key == null || key.isEmpty() ? DEFAULT_APP : key;
	}

	/**
	 * The children of the posted parent id in the requesting app's tree, by "order", as many as
	 * "size" asks; an update or history request (operation 2 or 3) pages on after "offsetId".
	 * "deepness" adds that many levels below the children.
	 */
	static JSONArray sync(StandIn s, Request r) {
		JSONObject p = r.params();
		String app = appOf(r);
		List<JSONObject> children = children(s, app, p.getString("parentId"));
		int from = 0;
		if (p.getIntValue("operation") != 1 && p.getLongValue("offsetId") != 0) {
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i).getLongValue("item_id") == p.getLongValue("offsetId")) {
					from = i + 1;
				}
			}
		}
		int size = p.containsKey("size") ? p.getIntValue("size") : children.size();
		JSONArray answer = new JSONArray();
		answer.addAll(children.subList(from, Math.min(children.size(), from + size)));
		List<JSONObject> level = new ArrayList<JSONObject>(answer.toJavaList(JSONObject.class));
		for (int d = p.getIntValue("deepness"); d > 0; d--) {
			List<JSONObject> next = new ArrayList<JSONObject>();
			for (JSONObject item : level) {
				next.addAll(children(s, app, item.getString("item_id")));
			}
			answer.addAll(next);
			level = next;
		}
		// A level saved as a whole layout (useAsMacro 1 or 3) gets every descendant; a child that
		// heads a touch-set section (hood_type) brings its own children.
		String macro = p.getString("useAsMacro");
		boolean layout = "1".equals(macro) || "3".equals(macro);
		for (List<JSONObject> more = level; !more.isEmpty();) {
			List<JSONObject> next = new ArrayList<JSONObject>();
			for (JSONObject item : more) {
				String hood = item.getString("hood_type");
				if (layout || !(hood == null || hood.isEmpty() || "0".equals(hood))) {
					next.addAll(children(s, app, item.getString("item_id")));
				}
			}
			answer.addAll(next);
			more = layout ? next : new ArrayList<JSONObject>();
		}
		return answer;
	}

	/** The text fields every item of the server carries, empty where the seed names none. */
	private static final String[] ITEM_TEXTS = { "subtitle", "description", "image", "option0", "option2", "option3",
			"option5", "option6", "option7", "option8", "option9" };

	static List<JSONObject> children(StandIn s, String app, String parentId) {
		List<JSONObject> children = new ArrayList<JSONObject>();
		String parent = parentId == null ? "0" : parentId;
		for (Object o : s.list("items")) {
			JSONObject item = (JSONObject) o;
			String itemApp = item.containsKey("app") ? item.getString("app") : DEFAULT_APP;
			String itemParent = item.containsKey("parent_id") ? item.getString("parent_id") : "0";
			if (itemApp.equals(app) && itemParent.equals(parent)) {
				JSONObject answer = new JSONObject(true);
				for (String field : ITEM_TEXTS) {
					answer.put(field, "");
				}
				answer.putAll(item);
				children.add(answer);
			}
		}
		children.sort(Comparator.comparingInt(i -> i.getIntValue("order")));
		return children;
	}
}
