package com.dalrator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

/**
 * The server stand-in's account endpoints (jobs 1-5): SMS codes, the phone login with a password
 * or a code (a code for an unknown phone signs the phone up), the sign-up form, the profile and its
 * edits, the enterprise info, the membership application and logout. A login answers with the
 * cookies the app keeps (PHPSESSID, AYSSID, AYCNX=online); "sessions" ({ssid, sid, userId}) ties
 * the AYSSID cookie to a user of "users", whose stored fields are those the app's UserInfo reads
 * (plus "password", never sent back). Seed: data/account.json.
 */
public class AccountPart implements StandIn.Part {

	/** A code is sent again only after this, and is taken only within its life. */
	static final long RESEND_MS = 60000, CODE_LIFE_MS = 600000;

	private final Random random = new Random();

	@Override
	public void register(final StandIn s) {
		s.on("/mob-user/sms-code", r -> smsCode(s, r));
		s.on("/mob-user/sms-login", r -> login(s, r));
		s.on("/social/profile", r -> {
			JSONObject u = user(s, r);
			return u == null ? error(401, 401) : profile(u);
		});
		s.on("/mob-user/logout", r -> {
			JSONObject session = s.find("sessions", "ssid", r.cookie("AYSSID"));
			s.list("sessions").remove(session);
			return Reply.of(JSON.parseObject("{\"result\":\"ok\"}")).header("Set-Cookie", "AYCNX=offline; Path=/");
		});
		s.on("/social/user/check-username", r -> {
			JSONObject answer = new JSONObject(true);
			answer.put("reserved", s.find("users", "phone", r.param("username")) == null ? 0 : 1);
			return answer;
		});
		s.on("/social/user/signup", r -> signup(s, r));
		s.on("/mob-user/profile-edit", r -> profileEdit(s, r));
		s.on("/ayrest/social-edit", r -> {
			JSONObject u = user(s, r);
			if (u == null) {
				return error(401, 401);
			}
			for (String k : new String[] { "organizationName", "organizationPhone", "organizationEmail" }) {
				u.put(k, r.param(k));
			}
			if (r.files.containsKey("images")) {
				u.put("avatar", r.files.get("images"));
			}
			return JSON.parseObject("{\"result\":\"ok\"}");
		});
		s.on("/social/user/member-application", r -> application(s, r));
		// The flavour audits post their form to the enquiry path; a withdrawal (PAYREQ) is not theirs.
		s.on("/cart/handler/enquiry", r -> audit(s, r));
	}

	/** The signed-in user of the request (its AYSSID cookie), or null. */
	public static JSONObject user(StandIn s, Request r) {
		JSONObject session = s.find("sessions", "ssid", r.cookie("AYSSID"));
		return session == null ? null : s.find("users", "id", session.get("userId"));
	}

	/** The user as the app reads it: every stored field but the password. */
	static JSONObject profile(JSONObject u) {
		JSONObject p = new JSONObject(true);
		p.putAll(u);
		p.remove("password");
		p.put("userId", u.getString("id"));
		return p;
	}

	private static Reply error(int status, int err) {
		return Reply.of(status, "application/json; charset=utf-8",
				("{\"err\":" + err + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static String digits(String phone) {
		return phone == null ? "" : phone.replaceAll("[^0-9]", "");
	}

	/** result 0 sent (isNewUser 1 when no user has the phone), 1 already sent, 2 not a phone. */
	private Object smsCode(StandIn s, Request r) {
		String phone = r.param("phoneNumber");
		JSONObject answer = new JSONObject(true);
		int length = digits(phone).length();
		if (length < 9 || length > 13) {
			answer.put("result", 2);
			return answer;
		}
		long now = System.currentTimeMillis();
		JSONObject last = lastCode(s, phone);
		if (last != null && !last.getBooleanValue("used") && now - last.getLongValue("issued") < RESEND_MS) {
			answer.put("result", 1);
			return answer;
		}
		JSONObject code = new JSONObject(true);
		code.put("phone", phone);
		code.put("code", String.format("%06d", random.nextInt(1000000)));
		code.put("issued", now);
		code.put("used", false);
		s.list("smsCodes").add(code);
		answer.put("result", 0);
		answer.put("isNewUser", s.find("users", "phone", phone) == null ? 1 : 0);
		return answer;
	}

	private static JSONObject lastCode(StandIn s, String phone) {
		JSONObject last = null;
		for (Object o : s.list("smsCodes")) {
			if (phone.equals(((JSONObject) o).getString("phone"))) {
				last = (JSONObject) o;
			}
		}
		return last;
	}

	/**
	 * With a code: result 1 when it is not the last one sent to the phone (or used), 2 when it is
	 * too old; a good code signs in, making the user when the phone has none, and sets the password
	 * when one is given. Without a code: 404 err 40170 for an unknown phone, 401 err 40171 for a
	 * wrong password. A login answers result 0 with the profile as "info" and sets the cookies.
	 */
	private Object login(StandIn s, Request r) {
		String phone = r.param("phoneNumber");
		String password = r.param("password");
		String smsCode = r.param("smsCode");
		JSONObject update = r.params().getJSONObject("updateProfileWith");
		JSONObject u = phone == null ? null : s.find("users", "phone", phone);
		JSONObject answer = new JSONObject(true);
		if (smsCode != null) {
			JSONObject code = phone == null ? null : lastCode(s, phone);
			if (code == null || code.getBooleanValue("used") || !smsCode.equals(code.getString("code"))) {
				answer.put("result", 1);
				return answer;
			}
			if (System.currentTimeMillis() - code.getLongValue("issued") > CODE_LIFE_MS) {
				answer.put("result", 2);
				return answer;
			}
			code.put("used", true);
			if (u == null) {
				u = new JSONObject(true);
				u.put("id", String.valueOf(Math.max(s.nextId("users"), 1000)));
				u.put("phone", phone);
				u.put("provider", "SmsLogin");
				u.put("socialId", u.getString("id"));
				u.put("displayName", update != null && update.getString("username") != null
						? update.getString("username") : phone);
				u.put("lastname", "");
				u.put("firstname", "");
				u.put("gender", "");
				u.put("social_counter", JSON.parseObject("{\"membership\":0,\"post\":0,\"point\":0}"));
				s.list("users").add(u);
			}
			if (password != null) {
				u.put("password", password);
			}
		} else if (u == null) {
			return error(404, 40170);
		} else if (password == null || !password.equals(u.getString("password"))) {
			return error(401, 40171);
		}
		JSONObject session = new JSONObject(true);
		session.put("ssid", UUID.randomUUID().toString());
		session.put("sid", UUID.randomUUID().toString());
		session.put("userId", u.get("id"));
		s.list("sessions").add(session);
		answer.put("result", 0);
		answer.put("info", profile(u));
		return Reply.of(answer).header("Set-Cookie", "PHPSESSID=" + session.getString("sid") + "; Path=/")
				.header("Set-Cookie", "AYSSID=" + session.getString("ssid") + "; Path=/")
				.header("Set-Cookie", "AYCNX=online; Path=/");
	}

	/** The sign-up form ("signup": {appkey, profile}): a phone already taken gives error 1. */
	private Object signup(StandIn s, Request r) {
		JSONObject form = JSON.parseObject(r.param("signup"));
		JSONObject p = form == null ? null : form.getJSONObject("profile");
		JSONObject answer = new JSONObject(true);
		if (p == null || p.getString("phone") == null || p.getString("password") == null) {
			answer.put("error", 2);
			return answer;
		}
		if (s.find("users", "phone", p.getString("phone")) != null) {
			answer.put("error", 1);
			return answer;
		}
		JSONObject u = new JSONObject(true);
		u.put("id", String.valueOf(Math.max(s.nextId("users"), 1000)));
		u.put("phone", p.getString("phone"));
		u.put("provider", "Dalrator");
		u.put("socialId", u.getString("id"));
		u.put("password", p.getString("password"));
		u.put("email", p.getString("email"));
		u.put("displayName", p.getString("displayname"));
		u.put("firstname", p.getString("firstname"));
		u.put("lastname", p.getString("lastname"));
		u.put("gender", "");
		JSONObject org = p.getJSONObject("organization");
		if (org != null) {
			u.put("organizationName", org.getString("name"));
			u.put("address", org.getString("address"));
		}
		if (r.files.containsKey("avatar")) {
			u.put("avatar", r.files.get("avatar"));
		}
		u.put("social_counter", JSON.parseObject("{\"membership\":0,\"post\":0,\"point\":0}"));
		s.list("users").add(u);
		answer.put("error", 0);
		JSONObject result = new JSONObject(true);
		result.put("loginKind", 2);
		result.put("title", "注册成功");
		result.put("message", "请用手机号 " + p.getString("phone") + " 和密码登录");
		answer.put("result", result);
		return answer;
	}

	/**
	 * "requestData" (the profile form) and an optional picture ("images"): the fields given replace
	 * the stored ones; an empty phone keeps the stored phone. Answers the new profile as "info".
	 */
	private Object profileEdit(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401);
		}
		JSONObject d = JSON.parseObject(r.param("requestData"));
		if (d != null) {
			String[][] names = { { "firstName", "firstname" }, { "lastName", "lastname" }, { "username", "displayName" },
					{ "gender", "gender" }, { "email", "email" }, { "street", "address" }, { "country", "country" },
					{ "region", "region" }, { "city", "city" } };
			for (String[] n : names) {
				if (d.containsKey(n[0])) {
					u.put(n[1], d.getString(n[0]));
				}
			}
			if (d.getString("contactPhone") != null && !d.getString("contactPhone").isEmpty()) {
				u.put("phone", d.getString("contactPhone"));
			}
			String y = d.getString("birthYear"), m = d.getString("birthMonth"), day = d.getString("birthDay");
			if (y != null && !y.isEmpty() && m != null && day != null) {
				u.put("birthday", y + "-" + m + "-" + day);
			}
		}
		if (!r.files.isEmpty()) {
			u.put("avatar", r.files.values().iterator().next());
		}
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("info", profile(u));
		return answer;
	}

	/**
	 * A flavour audit: "requestData" {"comment": the form's fields} and its pictures, stored in
	 * "applications" with the app it came from. Answers {"err":0,"id":...}; a comment with "PAYREQ"
	 * is handed on.
	 */
	private Object audit(StandIn s, Request r) {
		JSONObject data = JSON.parseObject(r.param("requestData"));
		if (data == null || data.getString("comment") == null || data.getString("comment").contains("PAYREQ")) {
			return null;
		}
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401);
		}
		JSONObject application = new JSONObject(true);
		application.put("id", Math.max(s.nextId("applications"), 1000));
		application.put("userId", u.get("id"));
		application.put("app", CommonPart.appOf(r));
		application.put("comment", data.getString("comment"));
		application.putAll(r.files);
		s.list("applications").add(application);
		JSONObject answer = new JSONObject(true);
		answer.put("err", 0);
		answer.put("id", application.get("id"));
		return answer;
	}

	/**
	 * The membership application ("submit" and up to four pictures): stored in "applications"; the
	 * user's organization becomes the form and its membership state 1 (waiting for review).
	 */
	private Object application(StandIn s, Request r) {
		JSONObject u = user(s, r);
		if (u == null) {
			return error(401, 401);
		}
		JSONObject form = JSON.parseObject(r.param("submit"));
		JSONObject answer = new JSONObject(true);
		if (form == null) {
			answer.put("error", 1);
			return answer;
		}
		JSONObject application = new JSONObject(true);
		application.put("id", Math.max(s.nextId("applications"), 1000));
		application.put("userId", u.get("id"));
		application.putAll(form);
		application.putAll(r.files);
		s.list("applications").add(application);
		u.put("organization", form);
		JSONObject counter = u.getJSONObject("social_counter");
		if (counter == null) {
			counter = new JSONObject(true);
			u.put("social_counter", counter);
		}
		counter.put("membership", 1);
		answer.put("error", 0);
		answer.put("id", application.get("id"));
		return answer;
	}
}
