/* Stand-in for the app's backend, for running and testing the app on this machine: the in-memory
 * state and the dispatcher of BackendServer. The app sends a JSON "query": a map from keys to calls
 * {method, action, params}, with the session in its cookie; each key is answered with {result} or
 * {error: {code, message, data}}, the field errors in data. Every answer is computed from what
 * earlier requests stored (accounts, messages, photos, settings, coins), plus a few seeded members. */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URLEncoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Api {
	static final String PREFIX = "mlv_", QUERY_PARAM = "identifier", CONTEST = "/photo-contest", EMAIL_BLOCK = "email_block";
	static final long DAY = 86400000L;
	static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Server times are Moscow wall-clock times, as the app reads them. */
	static final ZoneId MOSCOW = ZoneId.of("Europe/Moscow");
	static final Object[][] CITY = {{1, "Moscow", 1, 55.7558, 37.6173}, {2, "Zelenograd", 1, 55.9825, 37.1814},
			{3, "Saint Petersburg", 2, 59.9343, 30.3351}, {4, "Kazan", 3, 55.7961, 49.1064},
			{5, "Novosibirsk", 4, 55.0084, 82.9357}, {6, "Almaty", 5, 43.2220, 76.8512}};
	static final Object[][] REGION = {{1, "Moscow", 1}, {2, "Saint Petersburg", 1}, {3, "Tatarstan", 1}, {4, "Novosibirsk Oblast", 1}, {5, "Almaty", 2}};
	static final Object[][] COUNTRY = {{1, "Russia"}, {2, "Kazakhstan"}};
	/** Support categories: id, group, description, and the text the send form shows. */
	static final String[] FEEDBACK_CATS = {"photo_verify", "account", "Confirm that the photos are yours", "Send a photo of yourself to show that the profile's photos are yours.",
			"login_problem", "account", "I cannot log in", "Tell us the login or e-mail you use and what happens when you try to sign in.",
			"payment_problem", "payments", "A payment did not arrive", "Tell us when you paid, how much and how.",
			"other", "other", "Other question", "Ask us anything else about the service."};
	static final Object[][] CAR = {{1, "Lada", 0}, {2, "Toyota", 0}, {3, "BMW", 0}, {11, "Vesta", 1}, {12, "Granta", 1},
			{21, "Camry", 2}, {22, "Corolla", 2}, {31, "X5", 3}, {32, "320i", 3}};
	static final int[][] GIFTS = {{1003, 0}, {1170, 0}, {1201, 100}, {1305, 300}, {1402, 500}, {1500, 1000}};
	static final int[][] COINS = {{100, 99}, {200, 189}, {300, 269}, {500, 429}, {1000, 799}};
	static final Map<String, Integer> PRICE = new HashMap<>();
	static {
		String[] k = {"super7", "super25", "super50", "up", "up2", "up3", "up5", "up10", "gallery", "gallery2", "gallery3", "gallery5", "gallery10"};
		int[] v = {100, 300, 500, 10, 18, 25, 40, 70, 20, 35, 50, 75, 140};
		for (int i = 0; i < k.length; i++) PRICE.put(k[i], v[i]);
	}
	static final Set<String> SIMPLE_SEARCH = new HashSet<>(Arrays.asList("online", "newbly", "recently", "searchme", "birthday",
			"by_interest", "interest", "age_from", "age_to", "target", "starget", "place_country", "place_region", "place_city",
			"users_per_page", "iam", "howshow", "place_metro", "nearme_lat", "nearme_lng"));
	static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("login", "registration", "confirm", "info/geo/country",
			"info/geo/region", "info/geo/city", "info/stat", "info/attrs", "util:version-check", "util:configuration",
			"util:log", "util:get-stickers", "util:location-by-city-id", "feedback:categories", "feedback:send", "feedback:my-feedback", "logout"));

	static final class J extends LinkedHashMap<String, Object> {
		J() {}
		J(Map<String, ?> m) { super(m); }
	}

	static final class ApiError extends RuntimeException {
		final int code; final J data;
		ApiError(int code, String msg, J data) { super(msg); this.code = code; this.data = data; }
	}

	static final class Ctx {
		String base, cometHost, cookie, fileName, fileType, newToken, token;
		byte[] file;
		User user;
	}

	static final class User {
		long id, vipUntil, lastUp, lastSeen, created, guestsSeen;
		String login, name, email, password, sex, birth, muid, chan, lang = "ru", newEmail, pushToken, mainAlbum, hiddenAlbum;
		int city = 1, money;
		boolean deleted, emailOk, bot, vcSupport = true;
		Long avatar;
		double[] loc;
		final J prof = new J(), links = new J();
		final Map<String, Set<String>> checks = new HashMap<>();
		final Map<String, J> set = new HashMap<>();
		final List<String> hobbies = new ArrayList<>();
		final Set<String> fav = new LinkedHashSet<>(), blocked = new LinkedHashSet<>(), hiddenOk = new LinkedHashSet<>(),
				subs = new HashSet<>(), vcBlocked = new HashSet<>();
		final Map<String, String> albums = new LinkedHashMap<>(), folders = new LinkedHashMap<>(), folderOf = new HashMap<>();
		final List<J> moods = new ArrayList<>(), gifts = new ArrayList<>(), cash = new ArrayList<>(), notes = new ArrayList<>();
	}

	static final class Msg { long id, sent, read; String from, to, text; boolean goneFrom, goneTo; }
	static final class Photo { long id, ord, tms; String owner, album, desc = "", file, ext; boolean noComments, noRate; final Set<String> likes = new LinkedHashSet<>(); final Map<String, Long> likedAt = new HashMap<>(); }
	static final class Comment { long id, photo, parent, tms; String login, text; boolean deleted; }
	static final class Visit { String guest, host, source; long tms; }
	static final class Invoice { long id; String login, kind, thing; int price, count; J args; boolean paid; }

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();
	final List<Msg> msgs = new ArrayList<>();
	final Map<Long, Photo> photos = new LinkedHashMap<>();
	final List<Comment> comments = new ArrayList<>();
	final List<Visit> visits = new ArrayList<>();
	final Map<Long, Invoice> invoices = new HashMap<>();
	final Set<String> orders = new HashSet<>();
	final List<J> gallery = new ArrayList<>(), outbox = new ArrayList<>(), feedback = new ArrayList<>(), reports = new ArrayList<>();
	final Map<String, String[]> codes = new HashMap<>();
	final Map<String, String> identities = new HashMap<>();
	final Map<String, Object[]> files = Collections.synchronizedMap(new HashMap<>());
	final Map<String, List<Object[]>> events = new HashMap<>();
	final Random rnd = new Random();
	long seq = 1000, eventSeq = 1000000000L, release;
	boolean releaseRequired;
	boolean stopped;
	String base = "";

	// ---------------------------------------------------------------- protocol

	synchronized String handle(String query, Ctx c) {
		base = c.base;
		J out = new J();
		Map<?, ?> q;
		try {
			q = GSON.fromJson(query, Map.class);
		} catch (RuntimeException e) {
			q = null;
		}
		if (q == null) return GSON.toJson(m("error", m("code", 400, "message", "Bad or missing query")));
		String tok = token(c.cookie);
		c.user = tok == null ? null : users.get(sessions.get(tok));
		c.token = c.user == null ? null : tok;
		for (Map.Entry<?, ?> e : q.entrySet()) {
			String key = String.valueOf(e.getKey());
			Map<?, ?> call = e.getValue() instanceof Map ? (Map<?, ?>) e.getValue() : new HashMap<>();
			String method = str(call, "method", ""), action = str(call, "action", "");
			J p = new J();
			if (call.get("params") instanceof Map) for (Map.Entry<?, ?> pe : ((Map<?, ?>) call.get("params")).entrySet()) p.put(String.valueOf(pe.getKey()), pe.getValue());
			try {
				if (c.user == null && !PUBLIC.contains(method) && !PUBLIC.contains(method + ":" + action))
					throw err(401, "Authorization required");
				if (c.user != null && c.user.deleted && !method.equals("logout")) throw err(401, "The account is deleted");
				if (c.user != null) c.user.lastSeen = now();
				J r = call(method, action, p, c);
				out.put(key, m("result", r.isEmpty() && key.equals("_") ? new ArrayList<>() : r));
			} catch (ApiError x) {
				out.put(key, m("error", m("code", x.code, "message", x.getMessage(), "data", x.data)));
			} catch (RuntimeException x) {
				out.put(key, m("error", m("code", 500, "message", "Server error: " + x)));
			}
		}
		return GSON.toJson(out);
	}

	J call(String method, String action, J p, Ctx c) {
		String k = method + ":" + action;
		if (method.equals("login") || method.equals("registration") || method.equals("logout") || method.equals("confirm"))
			return auth(k, p, c);
		if (method.startsWith("info/")) return info(k, p, c);
		if (method.equals("util")) return util(k, p, c);
		if (method.equals("search")) return search(k, p, c);
		if (method.equals("user/profile") || method.equals("user/info")) return profile(k, p, c);
		if (method.equals("user/photo") || method.equals("user/photos") || method.equals("comments")) return photos(k, p, c);
		if (method.equals("gallery") || method.equals("pay/gallery") && !action.startsWith("pay-") && !action.equals("android-pay-invoice"))
			return gallery(k, p, c);
		if (method.equals("guests") || method.equals("hits-history") || method.equals("favorites") || method.equals("blocked") || method.equals("notifications"))
			return lists(k, p, c);
		if (method.startsWith("messages/")) return messages(k, p, c);
		if (method.startsWith("settings/")) return settings(k, p, c);
		if (method.equals("pay") || method.startsWith("pay/")) return pay(method, action, p, c);
		if (method.equals("feedback")) return feedback(k, p, c);
		if (method.equals("videochat")) return video(k, p, c);
		throw unknown(k);
	}

	static ApiError unknown(String k) { return err(404, "Unknown method " + k); }

	static ApiError bad(int code, String field, String msg) { return err(code, msg, field, msg); }

	static ApiError err(int code, String msg, Object... data) {
		return new ApiError(code, msg, data.length == 0 ? null : m(data));
	}

	// ---------------------------------------------------------------- auth

	J auth(String k, J p, Ctx c) {
		switch (k) {
			case "login:": {
				String l = str(p, "login", "").trim();
				User u = find(l);
				if (u == null) throw err(403, "Wrong login or password", "login", "No user with this login or e-mail");
				if (!u.password.equals(str(p, "password", ""))) throw err(403, "Wrong login or password", "password", "Wrong password");
				if (u.deleted) throw bad(403, "login", "The account is deleted");
				return session(u, c);
			}
			case "login:restore-password": case "login:restore-account": {
				User u = find(str(p, "email_or_login", str(p, "login", "")).trim());
				if (u == null) throw err(404, "User not found", "email_or_login", "No user with this login or e-mail");
				boolean pw = k.endsWith("password");
				mail(u, pw ? "Password recovery" : "Account recovery", pw ? "confirm/password" : "confirm/restore", code(pw ? "password" : "restore", u.login));
				return m();
			}
			case "login:login-by-auth-key": {
				String[] cd = codes.remove(str(p, "auth_key", ""));
				if (cd == null || !cd[0].equals("auth") || user(cd[1]) == null) throw err(403, "The link is out of date");
				return session(user(cd[1]), c);
			}
			case "login:oauth-vk": {
				String l = identities.get("vk:" + str(p, "user_id", ""));
				if (l == null || user(l).deleted) throw err(404, "No account is linked to this VK profile");
				return session(user(l), c);
			}
			case "registration:": {
				String name = str(p, "name", "").trim(), email = str(p, "email", "").trim();
				J bad = new J();
				if (name.isEmpty()) bad.put("name", "Enter your name");
				if (!email.matches(EMAIL)) bad.put("email", "Enter a valid e-mail");
				else if (find(email) != null) bad.put("email", "This e-mail is already registered");
				LocalDate b = LocalDate.now();
				try {
					b = LocalDate.of((int) num(p, "birthday_year", 0), (int) num(p, "birthday_month", 0), (int) num(p, "birthday_day", 0));
				} catch (java.time.DateTimeException e) {
					bad.put("birthday", "Enter your birth date");
				}
				if (b.plusYears(16).isAfter(LocalDate.now())) bad.put("birthday", "You must be 16 or older");
				if (!bad.isEmpty()) throw new ApiError(400, "Check the form", bad);
				User u = create(name, email, "g".equals(str(p, "gender")) ? "g" : "b", b.toString(), (int) num(p, "city", 1));
				u.lang = str(p, "lang", "ru");
				u.password = Long.toString(rnd.nextLong() & 0xffffffffffL, 36);
				welcome(u);
				return session(u, c);
			}
			case "registration:oauth": case "registration:oauth-vk": return oauth(p, c);
			case "registration:OAuthGetAuthUrl": {
				String state = hex(8);
				return m("auth_url", base + "/oauth/" + str(p, "service", "mr") + "/?redirect_uri=" + enc(base + "/oauth/done/") + "&state=" + state,
						"muid", "m" + hex(12));
			}
			case "registration:ip2geo": return m("geo", m("country_id", "1", "region_id", "1", "city_id", "1", "city_name", "Moscow"));
			case "registration:suggest-gender": {
				String n = str(p, "name", "").trim().toLowerCase();
				return m("gender", n.endsWith("a") || n.endsWith("я") || n.endsWith("а") ? "g" : "b");
			}
			case "registration:resend-registration-email": {
				User u = me(c);
				mail(u, "Confirm your e-mail", "confirm/email", code("email", u.login));
				return m();
			}
			case "logout:":
				if (c.token != null) sessions.remove(c.token);
				return m();
		}
		if (k.startsWith("confirm:")) {
			String[] cd = codes.get(str(p, "code", ""));
			String kind = k.substring(k.indexOf('-') + 1);
			if (cd == null || !cd[0].equals(kind) || user(cd[1]) == null) return m("confirmed", false);
			codes.remove(str(p, "code", ""));
			User u = user(cd[1]);
			if (kind.equals("email")) {
				u.emailOk = true;
				if (u.newEmail != null) { u.email = u.newEmail; u.newEmail = null; }
			} else if (kind.equals("password")) {
				u.password = Long.toString(rnd.nextLong() & 0xffffffffffL, 36);
				mail(u, "Your new password: " + u.password, null, null);
			} else if (kind.equals("delete")) {
				u.deleted = true;
				sessions.values().removeIf(u.login::equals);
				mail(u, "Your account is deleted. To restore it, open the link", "confirm/restore", code("restore", u.login));
			} else u.deleted = false;
			return m("confirmed", true);
		}
		throw unknown(k);
	}

	J oauth(J p, Ctx c) {
		Map<?, ?> d = p.get("data") instanceof Map ? (Map<?, ?>) p.get("data") : new HashMap<>();
		String id;
		if (p.containsKey("code")) {
			String[] cd = codes.get(str(p, "code", ""));
			if (cd == null || !cd[0].equals("oauth")) throw err(403, "The authorization code is invalid");
			id = cd[1];
		} else id = "vk:" + str(p, "user_id", str(d, "user_id", ""));
		String linked = identities.get(id);
		if (linked == null) {
			String email = str(p, "email", str(d, "email", ""));
			if (email.isEmpty()) throw err(400, "E-mail required", "email", "Enter your e-mail");
			User ex = find(email);
			if (ex != null && !ex.login.equals(str(p, "login", str(d, "login", ""))))
				throw err(409, "This e-mail belongs to an account", "login", ex.login, "logins", GSON.toJson(Collections.singletonList(ex.login)),
						"uinfo", GSON.toJson(m("name", ex.name)));
			if (ex == null) {
				String bd = str(d, "birthday", "1990-01-01");
				ex = create(str(d, "name", "Guest " + id.substring(0, id.indexOf(':'))), email, "g".equals(str(d, "gender")) ? "g" : "b",
						bd.matches("\\d{4}-\\d\\d-\\d\\d") ? bd : "1990-01-01", 1);
				ex.password = hex(6);
				welcome(ex);
			}
			identities.put(id, linked = ex.login);
		}
		if (p.containsKey("code")) codes.remove(str(p, "code", ""));
		return session(user(linked), c);
	}

	String oauthCode(String service, String account) { synchronized (this) { return code("oauth", service + ":" + account); } }

	J session(User u, Ctx c) {
		String t = hex(16);
		sessions.put(t, u.login);
		c.user = u;
		c.token = c.newToken = t;
		u.lastSeen = now();
		return m("cookie", "sid=" + t, "login", u.login, "muid", u.muid);
	}

	String token(String cookie) {
		if (cookie == null) return null;
		for (String s : cookie.split("[;=,\\s]+")) if (sessions.containsKey(s)) return s;
		return null;
	}

	synchronized String tokenIn(String s) { return token(s); }

	synchronized User byToken(String cookieOrQuery) { String t = token(cookieOrQuery); return t == null ? null : users.get(sessions.get(t)); }

	synchronized String contest() {
		StringBuilder b = new StringBuilder();
		photos.values().stream().filter(f -> !f.album.equals(user(f.owner).hiddenAlbum)).sorted((x, y) -> y.likes.size() - x.likes.size()).limit(10)
				.forEach(f -> b.append("<li><a href=\"/").append(f.owner).append("\"><img src=\"").append(url(f)).append("\" width=\"90\"> ")
						.append(esc(user(f.owner).name)).append("</a>: ").append(f.likes.size()).append(" likes</li>"));
		return b.toString();
	}

	// ---------------------------------------------------------------- info, util

	J info(String k, J p, Ctx c) {
		switch (k) {
			case "info/stat:": {
				long n = 0, on = 0, t = 0;
				for (User u : users.values()) if (!u.deleted) { t++; if (u.created > now() - DAY) n++; if (online(u)) on++; }
				return m("stat", m("total", t, "new", n, "online", on));
			}
			case "info/comet:": {
				J cm = m("host", c.cometHost, "channel_prefix", PREFIX, "channel_suffix", me(c).chan, "query_param", QUERY_PARAM, "login", String.valueOf(eventSeq));
				J r = new J(cm);
				r.put("comet", cm);
				return r;
			}
			case "info/geo/country:": return m("country", geo(COUNTRY, -1, "country", -1), "country_top", geo(COUNTRY, -1, "country", -1).subList(0, 1));
			case "info/geo/region:": {
				List<J> l = geo(REGION, (int) num(p, "country", 1), "region", 2);
				return m("region", l, "region_top", l.isEmpty() ? l : l.subList(0, 1));
			}
			case "info/geo/city:": {
				List<J> l = geo(CITY, (int) num(p, "region", 1), "city", 2), top = new ArrayList<>();
				if (!l.isEmpty()) top.add(m("city_id", Integer.parseInt((String) l.get(0).get("city_id"))));
				return m("city", l, "city_top", top);
			}
			case "info/attrs:get-car-firms": case "info/attrs:get-car-models": {
				boolean models = k.endsWith("models");
				List<J> l = new ArrayList<>();
				for (Object[] r : CAR) if (models ? r[2].equals((int) num(p, "firm_id", -1)) : r[2].equals(0))
					l.add(m("id", r[0], models ? "model_id" : "firm_id", r[0], "name", r[1]));
				return m(models ? "models" : "firms", l);
			}
			case "info/attrs:sex-state": return m("values", codes("single", "Single", "dating", "Dating someone", "married", "Married"));
			case "info/attrs:target": return m("values", codes("friendship", "Friendship", "relationship", "Relationship", "marriage", "Marriage", "chat", "Chat"));
		}
		throw unknown(k);
	}

	J util(String k, J p, Ctx c) {
		switch (k) {
			case "util:counters": return m("counters", counters(me(c)));
			case "util:get-stickers": {
				J st = new J();
				for (String s : new String[]{"smile", "heart", "wink"}) st.put(":" + s + ":", base + "/files/sticker-" + s + ".png");
				return m("stickers_array", Collections.singletonList(m("pack_name", "smiles", "category_ico", base + "/files/sticker-smile.png", "stickers", st)));
			}
			case "util:location-by-city-id": {
				Object[] r = cityRow((int) num(p, "city_id", 1));
				return m("lat", r[3], "lng", r[4]);
			}
			case "util:configuration":
				return m("bonus_coef", 1.0, "competition_title", "Photo contest", "competition_url", CONTEST, "bonus_image_url", "");
			case "util:auth-link":
				me(c);
				return m("url", base + "/system/reauth/?sid=" + c.token + "&path=" + enc(str(p, "url_path", "/")));
			case "util:log":
				reports.add(m("kind", "log", "login", c.user == null ? null : c.user.login, "params", p, "tms", tms(now())));
				return m();
			case "util:version-check": {
				if (num(p, "version", 0) >= release) return m("action", "none", "message", "", "url", "");
				return m("action", releaseRequired ? "redirect" : "confirm", "message", "Version " + release + " is available",
						"url", "market://details?id=" + str(p, "app_uid", ""));
			}
		}
		throw unknown(k);
	}

	J counters(User u) {
		int unread = 0, pr = 0, pc = 0, sr = 0;
		for (Msg x : msgs) if (x.to.equals(u.login) && x.read == 0 && !x.goneTo) unread++;
		for (J n : u.notes) if (Boolean.TRUE.equals(n.get("is_new"))) {
			Object t = n.get("object_type");
			if ("photo-rate".equals(t)) pr++; else if ("photo-comment".equals(t)) pc++; else sr++;
		}
		Set<String> g = new HashSet<>();
		for (Visit v : visits) if (v.host.equals(u.login) && v.tms > u.guestsSeen) g.add(v.guest);
		return m("unread", unread, "cash", u.money, "cnt_pr", pr, "cnt_pc", pc, "cnt_sr", sr, "cnt_vc_unread", g.size(),
				"cnt_ac", 0, "cnt_cc", 0, "cnt_cd", 0, "cnt_dc", 0, "cnt_dn", 0, "cnt_cpc", 0);
	}

	// ---------------------------------------------------------------- search

	J search(String k, J p, Ctx c) {
		User u = me(c);
		J s = st(u, "search");
		switch (k) {
			case "search:": {
				List<User> all = new ArrayList<>();
				for (User x : ranked()) if (matches(x, u, s)) all.add(x);
				int size = (int) num(s, "users_per_page", 20), start = 0;
				String after = str(p, "ps_user");
				if (after != null && !after.isEmpty()) {
					for (int i = 0; i < all.size(); i++) if (all.get(i).login.equals(after)) start = i + 1;
				} else start = (int) Math.max(0, (num(p, "page", 1) - 1) * size);
				List<J> r = new ArrayList<>();
				for (int i = start; i < Math.min(all.size(), start + size); i++) r.add(card(all.get(i), u));
				return m("result", r);
			}
			case "search:get-settings": {
				J cs = new J();
				for (Map.Entry<String, Object> e : s.entrySet()) cs.put(e.getKey(), String.valueOf(e.getValue()));
				List<J> in = new ArrayList<>();
				for (String h : u.hobbies) in.add(m("interest_type", "hobby", "interest", h, "interest_id", String.valueOf(hobbyId(h))));
				Object[] ci = cityRow((int) num(s, "place_city", 0));
				return m("settings", cs, "user_is_vip", vip(u), "geo_names", num(s, "place_city", 0) > 0 ? m("city_name", ci[1],
						"region_name", REGION[(int) ci[2] - 1][1], "country_name", COUNTRY[(int) REGION[(int) ci[2] - 1][2] - 1][1]) : null, "interests", in);
			}
			case "search:set-settings": case "search:save-settings": {
				J f = flat(p);
				for (Map.Entry<String, Object> e : f.entrySet())
					if (!SIMPLE_SEARCH.contains(e.getKey()) && !String.valueOf(e.getValue()).isEmpty() && !vip(u) && !e.getKey().equals("login"))
						throw err(402, "This search option is for VIP members only", e.getKey(), "VIP only");
				for (Map.Entry<String, Object> e : f.entrySet()) if (!e.getKey().equals("login")) s.put(e.getKey(), str(f, e.getKey(), ""));
				return m();
			}
			case "search:reset-vip-settings": {
				J ns = new J();
				for (Map.Entry<String, Object> e : s.entrySet()) if (!SIMPLE_SEARCH.contains(e.getKey())) { e.setValue(""); ns.put(e.getKey(), ""); }
				return m("new_settings", ns);
			}
			case "search:map": {
				double sy = dbl(p, "sw_y"), sx = dbl(p, "sw_x"), ny = dbl(p, "ne_y"), nx = dbl(p, "ne_x");
				List<J> r = new ArrayList<>();
				for (User x : users.values())
					if (x.loc != null && matches(x, u, s) && x.loc[0] >= sy && x.loc[0] <= ny && x.loc[1] >= sx && x.loc[1] <= nx)
						r.add(m("login", x.login, "name", x.name, "sex", x.sex, "age", age(x), "avatar", av(x, 180), "avatar_180", av(x, 180),
								"lat", x.loc[0], "lng", x.loc[1], "strawberry", false, "moderated", true));
				return m("search", r);
			}
		}
		throw unknown(k);
	}

	boolean matches(User x, User u, J s) {
		if (x == u || x.deleted || !bool(st(x, "profile"), "in_search", true) || u.blocked.contains(x.login) || x.blocked.contains(u.login)) return false;
		String want = sought(s);
		if (!want.isEmpty() && !want.equals(x.sex)) return false;
		int a = age(x);
		if (a < num(s, "age_from", 18) || a > num(s, "age_to", 99)) return false;
		Object[] ci = cityRow(x.city);
		if (num(s, "place_city", 0) > 0 && x.city != num(s, "place_city", 0)) return false;
		if (num(s, "place_region", 0) > 0 && !ci[2].equals((int) num(s, "place_region", 0))) return false;
		if (num(s, "place_country", 0) > 0 && !REGION[(int) ci[2] - 1][2].equals((int) num(s, "place_country", 0))) return false;
		if (on(s, "online") && !online(x) || on(s, "with_photos") && x.avatar == null) return false;
		if (on(s, "newbly") && x.created < now() - 7 * DAY || on(s, "recently") && x.lastSeen < now() - DAY) return false;
		if (on(s, "birthday") && daysToBd(x) > 7) return false;
		return !on(s, "by_interest") || !Collections.disjoint(x.hobbies, u.hobbies);
	}

	/** The sex the search "target" asks for (b man, w woman, blank anyone, a couple code none here): b, g, "" or "-". */
	static String sought(J s) {
		String t = str(s, "target", "").trim();
		return t.equals("w") ? "g" : t.equals("b") || t.isEmpty() ? t : "-";
	}

	List<User> ranked() {
		List<User> l = new ArrayList<>();
		for (User x : users.values()) if (!x.deleted && bool(st(x, "profile"), "in_search", true)) l.add(x);
		l.sort((a, b) -> a.lastUp != b.lastUp ? Long.compare(b.lastUp, a.lastUp) : a.lastSeen != b.lastSeen ? Long.compare(b.lastSeen, a.lastSeen) : Long.compare(b.id, a.id));
		return l;
	}

	// ---------------------------------------------------------------- profile

	J profile(String k, J p, Ctx c) {
		User u = me(c);
		String l = str(p, "login");
		User x = l == null || l.isEmpty() ? u : user(l);
		if (x == null || x.deleted && x != u) throw err(404, "User not found");
		boolean own = x == u;
		if (!own && !k.equals("user/profile:") && !k.equals("user/info:") && !k.endsWith("-contacts") && !k.endsWith("get-interests")
				&& !k.equals("user/profile:get-full-contact") && !k.equals("user/profile:subscribe-online")) x = u;
		switch (k) {
			case "user/info:": {
				J ui = card(x, u);
				ui.put("states", states(x, own));
				ui.put("birth", x.birth);
				if (own) {
					ui.putAll(m("money", u.money, "states", states(u, true), "email", u.email, "email_status", u.emailOk ? 1 : 0,
							"email_service_url", "//mail." + u.email.substring(u.email.indexOf('@') + 1), "rating", ranked().indexOf(u) + 1,
							"recommend_up", ranked().indexOf(u) > 10, "recommend_extend_vip", vip(u) && u.vipUntil - now() < 2 * DAY,
							"is_invisible", vip(u) && bool(st(u, "vip"), "is_invisible", false), "birth", u.birth));
				}
				return m("uinfo", ui);
			}
			case "user/profile:": {
				if (!own && !(vip(u) && bool(st(u, "vip"), "is_invisible", false))) {
					Visit v = new Visit();
					v.guest = u.login; v.host = x.login; v.source = str(p, "from", "search"); v.tms = now();
					visits.add(v);
					push(x, "notify_", m("command", "v", "data", m("login", u.login)));
				}
				J pr = new J(x.prof);
				pr.put("city_id", x.city);
				Set<String> z = checks(x, "z"), t = checks(x, "t"), pp = checks(x, "p"), s = checks(x, "s");
				pr.putAll(m("target", z, "interest_ages", z, "bodyart", t, "hair_other", t, "lang", t, "property", pp, "animals", pp, "excite", s,
						"hiv", s.contains("hiv") || "on".equals(x.prof.get("hiv")), "target_edit_toggle", !str(x.prof, "target_edit", "").isEmpty(),
						"location", x.loc));
				long firm = num(x.prof, "car_have_firm", 0), model = num(x.prof, "car_have_model", 0);
				if (firm > 0) pr.put("car_have", m("firm_name", carName(firm), "auto_name", carName(model)));
				J gifts = new J();
				for (J g : x.gifts) {
					User f = user((String) g.get("from"));
					boolean open = !Boolean.TRUE.equals(g.get("only_user")) || own || f == u;
					J gm = m("surl", g.get("surl"), "only_user", g.get("only_user"), "message", open ? g.get("message") : null, "tms", g.get("tms"));
					if (open && f != null) gm.putAll(m("login", f.login, "name", f.name, "age", age(f), "sex", f.sex, "avatar_180", av(f, 180),
							"avatar_100", av(f, 100), "place_city_name", cityRow(f.city)[1], "state", states(f, false), "moderated", true, "strawberry", false));
					gifts.put(String.valueOf(g.get("id")), gm);
				}
				J mood = x.moods.isEmpty() ? null : x.moods.get(x.moods.size() - 1);
				return m("profile", pr, "incognito", vip(u) && bool(st(u, "vip"), "is_invisible", false), "surprises", gifts.isEmpty() ? null : gifts,
						"mood", mood == null ? null : m("title", mood.get("title"), "diary_id", String.valueOf(mood.get("id"))),
						"menu", Collections.singletonList(m("title", "Photo contest", "url", CONTEST, "place", "profile")));
			}
			case "user/profile:get-contacts": return m("phones", new ArrayList<>(), "contacts", new J(x.links));
			case "user/profile:get-full-contact": {
				for (Object v : x.links.values())
					if (String.valueOf(((Map<?, ?>) v).get("contact_id")).equals(str(p, "contact_id"))) return m("contact", ((Map<?, ?>) v).get("contact_value"));
				throw err(404, "Contact not found");
			}
			case "user/profile:get-interests": {
				List<J> r = new ArrayList<>();
				for (String h : x.hobbies) r.add(m("interest_id", hobbyId(h), "interest_type", "hobby", "interest", h));
				return m("interests", r);
			}
			case "user/profile:save-aboutme": u.prof.put("about", str(p, "about", "")); return m("about", u.prof.get("about"));
			case "user/profile:status-update": {
				String st = str(p, "status", "").trim();
				if (st.isEmpty()) throw bad(400, "status", "Enter a status");
				long id = ++seq;
				u.moods.add(m("id", id, "title", st, "tms", tms(now())));
				return m("id", String.valueOf(id));
			}
			case "user/profile:status-delete": u.moods.removeIf(md -> String.valueOf(md.get("id")).equals(str(p, "id"))); return m();
			case "user/profile:set-contact-value": {
				String type = str(p, "contact_type", ""), v = str(p, "contact_value", "").trim();
				if (v.isEmpty()) u.links.remove(type); else u.links.put(type, m("contact_id", ++seq, "contact_value", v));
				return m();
			}
			case "user/profile:save-znakomstva": return form(u, "z", p);
			case "user/profile:save-type": return form(u, "t", p);
			case "user/profile:save-property": return form(u, "p", p);
			case "user/profile:save-aboutsex": return form(u, "s", p);
			case "user/profile:save-interest": {
				u.hobbies.clear();
				for (String h : list(p, "interests")) if (!h.trim().isEmpty() && !u.hobbies.contains(h.trim())) u.hobbies.add(h.trim());
				return m();
			}
			case "user/profile:subscribe-online":
				if (bool(p, "subscribe", true)) u.subs.add(x.login); else u.subs.remove(x.login);
				return m();
			case "user/profile:map-iam-here": u.loc = new double[]{dbl(p, "lat"), dbl(p, "lng")}; return m();
			case "user/profile:map-delete": u.loc = null; return m();
			case "user/profile:surprise-delete": case "user/profile:surprise-message-delete": {
				for (Iterator<J> it = u.gifts.iterator(); it.hasNext(); ) {
					J g = it.next();
					if (String.valueOf(g.get("id")).equals(str(p, "id"))) { if (k.endsWith("message-delete")) g.remove("message"); else it.remove(); return m(); }
				}
				throw err(404, "Gift not found");
			}
		}
		throw unknown(k);
	}

	J form(User u, String form, J p) {
		Set<String> set = checks(u, form);
		for (Map.Entry<String, Object> e : flat(p).entrySet()) {
			String key = e.getKey(), v = str(e.getValue());
			if (key.equals("login")) continue;
			if (v.equals("on")) set.add(key);
			else if (!(set.remove(key) && v.isEmpty())) u.prof.put(key, v.trim());
		}
		return m();
	}

	// ---------------------------------------------------------------- photos, albums, comments

	J photos(String k, J p, Ctx c) {
		User u = me(c);
		String l = str(p, "login");
		User x = l == null || l.isEmpty() ? u : user(l);
		if (x == null) throw err(404, "User not found");
		Photo ph = photos.get(num(p, "photo_id", num(p, "object_id", -1)));
		switch (k) {
			case "user/photos:": {
				List<J> r = new ArrayList<>();
				for (Photo f : visible(x, u)) r.add(photo(f, u));
				return m("photos", r, "hide_big_photo", x != u && vip(x) && bool(st(x, "vip"), "hide_big_photo", false) ? "blur-photos" : "");
			}
			case "user/photos:get-albums": {
				List<J> r = new ArrayList<>();
				for (Map.Entry<String, String> e : x.albums.entrySet())
					if (x == u || !e.getKey().equals(x.hiddenAlbum) || x.hiddenOk.contains(u.login))
						r.add(m("album_id", e.getKey(), "album_name", e.getValue(), "is_others", false, "hidden", e.getKey().equals(x.hiddenAlbum)));
				return m("albums", r);
			}
			case "user/photos:create-album": {
				String n = str(p, "name", "").trim();
				if (n.isEmpty()) throw bad(400, "name", "Enter the album name");
				String id = String.valueOf(++seq);
				u.albums.put(id, n);
				return m("album_id", id);
			}
			case "user/photos:rename-album": case "user/photos:delete-album": {
				String id = str(p, "album_id", "");
				if (!u.albums.containsKey(id)) throw err(404, "Album not found");
				if (k.endsWith("rename-album")) { u.albums.put(id, str(p, "name", "").trim()); return m(); }
				if (id.equals(u.mainAlbum) || id.equals(u.hiddenAlbum)) throw err(403, "This album cannot be deleted");
				u.albums.remove(id);
				for (Photo f : photos.values()) if (f.owner.equals(u.login) && id.equals(f.album)) f.album = u.mainAlbum;
				return m();
			}
			case "user/photos:upload-photo": case "user/photos:upload-photo-by-url": {
				Photo f = new Photo();
				if (k.endsWith("by-url")) {
					f.ext = str(p, "photo_file_url", "");
					if (!f.ext.startsWith("http")) throw bad(400, "photo_file_url", "Enter a photo link");
					if (f.ext.startsWith(base + "/files/")) { f.file = f.ext.substring(base.length() + 7); f.ext = null; }
				} else {
					if (c.file == null || c.file.length == 0) throw err(400, "No file received", "file_name", "Choose a photo");
					f.file = store(c.file, c.fileType, c.fileName);
				}
				String album = str(p, "album_id", u.mainAlbum);
				f.album = u.albums.containsKey(album) ? album : u.mainAlbum;
				f.desc = str(p, "description", "");
				f.noComments = bool(p, "block_comments", false);
				f.noRate = bool(p, "block_rate", false);
				addPhoto(u, f);
				boolean avatar = bool(p, "set_default", false) || u.avatar == null;
				if (avatar && !f.album.equals(u.hiddenAlbum)) setAvatar(u, f);
				return m("photo_id", f.id, "is_avatar", avatar, "avatar_180", url(f), "photo_180", url(f));
			}
			case "user/photos:hidden-add": case "user/photos:hidden-del": {
				if (user(str(p, "login", "")) == null) throw err(404, "User not found");
				if (k.endsWith("add")) u.hiddenOk.add(str(p, "login")); else u.hiddenOk.remove(str(p, "login"));
				return m();
			}
			case "user/photos:hidden-list": {
				Set<String> who = new LinkedHashSet<>(u.hiddenOk);
				for (Msg x2 : msgs) if (x2.from.equals(u.login)) who.add(x2.to); else if (x2.to.equals(u.login)) who.add(x2.from);
				List<J> r = new ArrayList<>();
				for (String w : who) if (user(w) != null) {
					J cd = card(user(w), u);
					cd.put("is_friend", u.hiddenOk.contains(w));
					r.add(cd);
				}
				return m("contacts", r);
			}
			case "user/photos:hidden-is-can-watch": return m("watch", u.hiddenOk.contains(str(p, "login", "")));
			case "comments:": {
				if (ph == null) throw err(404, "Photo not found");
				List<J> r = new ArrayList<>();
				for (Comment cm : comments) if (cm.photo == ph.id) {
					User a = user(cm.login);
					int level = 0;
					for (long pid = cm.parent; pid != 0 && level < 20; level++) {
						final long q = pid;
						pid = comments.stream().filter(z -> z.id == q).mapToLong(z -> z.parent).findFirst().orElse(0);
					}
					r.add(m("id", cm.id, "parent_id", cm.parent, "level", level, "login", cm.login, "name", a.name, "sex", a.sex,
							"avatar_100", av(a, 100), "state", states(a, false), "text", cm.deleted ? "" : cm.text, "tms", tms(cm.tms), "deleted", cm.deleted));
				}
				return m("comments", r, "count", r.size(), "is_comments", !ph.noComments);
			}
			case "comments:add": {
				if (ph == null) throw err(404, "Photo not found");
				if (ph.noComments && !ph.owner.equals(u.login)) throw err(403, "Comments are closed for this photo");
				String t = str(p, "text", "").trim();
				if (t.isEmpty()) throw bad(400, "text", "Enter a comment");
				Comment cm = new Comment();
				cm.id = ++seq; cm.photo = ph.id; cm.parent = num(p, "parent_id", 0); cm.login = u.login; cm.text = esc(t); cm.tms = now();
				comments.add(cm);
				User o = user(ph.owner);
				if (o != u) note(o, "photo-comment", "comment_owner", u, "comment_txt", cm.text, "photo_id", ph.id,
						"photo_owner_login", o.login, "photo_owner_avatar_180", url(ph));
				return m("id", cm.id);
			}
			case "comments:delete": case "comments:restore": {
				for (Comment cm : comments)
					if (cm.id == num(p, "comment_id", -1) && (cm.login.equals(u.login) || ph != null && ph.owner.equals(u.login))) {
						cm.deleted = k.endsWith("delete");
						return m();
					}
				throw err(404, "Comment not found");
			}
		}
		if (k.equals("user/photo:") && ph == null && x.avatar != null) ph = photos.get(x.avatar);
		if (ph == null || !visible(user(ph.owner), u).contains(ph)) throw err(404, "Photo not found");
		final Photo f0 = ph;
		boolean mine = ph.owner.equals(u.login);
		switch (k) {
			case "user/photo:": {
				J r = photo(ph, u);
				r.put("likes", (long) ph.likes.size());
				r.put("photo_id", ph.id);
				return m("photo", r);
			}
			case "user/photo:like": case "user/photo:dislike": {
				if (mine) throw err(403, "You cannot rate your own photo");
				if (ph.noRate) throw err(403, "Rating is closed for this photo");
				if (k.endsWith(":like") && ph.likes.add(u.login)) {
					ph.likedAt.put(u.login, now());
					note(user(ph.owner), "photo-rate", "rate_owner", u, "photo_id", ph.id, "photo_owner_login", ph.owner, "photo_owner_avatar_180", url(ph));
				}
				if (k.endsWith("dislike")) { ph.likes.remove(u.login); ph.likedAt.remove(u.login); }
				return m("count", (long) ph.likes.size());
			}
			case "user/photo:get-likes": {
				List<J> r = new ArrayList<>();
				long before = parseTms(str(p, "last_tms", ""));
				for (String w : ph.likes) if (user(w) != null && ph.likedAt.getOrDefault(w, 0L) < before) {
					J cd = card(user(w), u);
					cd.put("tms", tms(ph.likedAt.getOrDefault(w, 0L)));
					r.add(cd);
				}
				return m("users", r);
			}
		}
		if (!mine) throw err(403, "This is not your photo");
		switch (k) {
			case "user/photos:photo-edit": case "user/photos:photo-move":
				if (p.containsKey("description")) ph.desc = str(p, "description", "");
				if (u.albums.containsKey(str(p, "album_id", ""))) ph.album = str(p, "album_id");
				if (ph.album.equals(u.hiddenAlbum) && Long.valueOf(ph.id).equals(u.avatar)) setAvatar(u, null);
				return m();
			case "user/photos:set-avatar":
				if (ph.album.equals(u.hiddenAlbum)) throw err(403, "A hidden photo cannot be the main photo");
				setAvatar(u, ph);
				return m();
			case "user/photos:photo-remove":
				photos.remove(ph.id);
				comments.removeIf(cm -> cm.photo == f0.id);
				gallery.removeIf(g -> g.get("photo_id").equals(f0.id));
				if (Long.valueOf(ph.id).equals(u.avatar)) {
					Photo next = null;
					for (Photo f : visible(u, null)) { next = f; break; }
					setAvatar(u, next);
				}
				return m();
			case "user/photos:comments-remove": comments.removeIf(cm -> cm.photo == f0.id); return m();
		}
		throw unknown(k);
	}

	void addPhoto(User u, Photo f) {
		f.id = ++seq; f.owner = u.login; f.tms = now(); f.ord = f.id;
		photos.put(f.id, f);
	}

	void setAvatar(User u, Photo f) {
		u.avatar = f == null ? null : f.id;
		push(u, "notify_", m("command", "avatar_changed", "data", m("avatar", f == null ? "" : String.valueOf(f.id))));
	}

	List<Photo> visible(User x, User v) {
		List<Photo> r = new ArrayList<>();
		for (Photo f : photos.values())
			if (f.owner.equals(x.login) && (v == x || !f.album.equals(x.hiddenAlbum) || v != null && x.hiddenOk.contains(v.login))) r.add(f);
		return r;
	}

	J photo(Photo f, User v) {
		String u = url(f);
		User o = user(f.owner);
		long cc = comments.stream().filter(cm -> cm.photo == f.id && !cm.deleted).count();
		return m("photo_id", f.id, "album_id", f.album, "album_name", o.albums.get(f.album), "photo_description", f.desc, "ord", f.ord,
				"width", 180, "height", 180, "likes_count", (long) f.likes.size(), "comments_count", cc, "photo_100", u, "photo_180", u,
				"photo_360", u, "photo_540", u, "photo_big", u, "hidden", f.album.equals(o.hiddenAlbum), "is_others", false,
				"allow_rate", !f.noRate, "i_like", v != null && f.likes.contains(v.login), "strawberry", false, "is_comments", !f.noComments,
				"moderated", true, "tms", tms(f.tms));
	}

	// ---------------------------------------------------------------- gallery

	J gallery(String k, J p, Ctx c) {
		User u = me(c);
		String want = sought(st(u, "search"));
		switch (k) {
			case "gallery:": case "pay/gallery:available": {
				List<J> r = new ArrayList<>();
				boolean mineOnly = k.endsWith("available");
				for (int i = gallery.size() - 1; i >= 0; i--) {
					J g = gallery.get(i);
					User o = user((String) g.get("login"));
					boolean mine = o == u;
					if (mine || !mineOnly && (!want.matches("[bg]") || want.equals(o.sex)) && !o.blocked.contains(u.login))
						r.add(m("id", g.get("id"), "login", o.login, "photo_id", g.get("photo_id"), "avatar_100", g.get("avatar_100"), "avatar_180", g.get("avatar_180")));
				}
				int pg = (int) num(p, "page", 0);
				r = r.subList(Math.min(r.size(), pg * 30), Math.min(r.size(), pg * 30 + 30));
				return m("photos", r, "filters", want.matches("[bg]") ? Collections.singletonList(m("key", "sex", "value", want)) : new ArrayList<>(), "count", r.size());
			}
			case "pay/gallery:": {
				List<J> r = new ArrayList<>();
				for (Photo f : visible(u, null)) if (!f.album.equals(u.hiddenAlbum)) r.add(m("photo_id", f.id, "avatar_100", url(f), "avatar_180", url(f)));
				return m("photos", r);
			}
			case "pay/gallery:gallery-del":
				for (Iterator<J> it = gallery.iterator(); it.hasNext(); ) {
					J g = it.next();
					if (String.valueOf(g.get("id")).equals(str(p, "gallery_id")) && u.login.equals(g.get("login"))) {
						it.remove();
						pushRaw(PREFIX + "global", m("command", "gallery-del", "id", g.get("id")));
						return m();
					}
				}
				throw err(404, "Gallery photo not found");
		}
		throw unknown(k);
	}

	// ---------------------------------------------------------------- lists

	J lists(String k, J p, Ctx c) {
		User u = me(c);
		switch (k) {
			case "guests:": case "hits-history:": {
				boolean guests = k.startsWith("guests");
				long lt = num(p, "last_tms_unix", 0), cursor = lt > 0 ? lt * 1000 : Long.MAX_VALUE;
				Map<String, Visit> last = new LinkedHashMap<>();
				long day = 0, week = 0, month = 0;
				Map<String, long[]> src = new LinkedHashMap<>();
				for (int i = visits.size() - 1; i >= 0; i--) {
					Visit v = visits.get(i);
					if (!(guests ? v.host : v.guest).equals(u.login)) continue;
					long age = now() - v.tms;
					if (guests) {
						long[] s = src.computeIfAbsent(v.source, z -> new long[4]);
						s[0]++;
						if (age < DAY) { day++; s[1]++; }
						if (age < 7 * DAY) { week++; s[2]++; }
						if (age < 30 * DAY) { month++; s[3]++; }
					}
					String who = guests ? v.guest : v.host;
					if (v.tms < cursor && !last.containsKey(who) && user(who) != null && !user(who).deleted) last.putIfAbsent(who, v);
				}
				List<J> r = new ArrayList<>();
				long min = 0;
				for (Visit v : last.values()) {
					if (r.size() == 20) break;
					J cd = card(user(guests ? v.guest : v.host), u);
					cd.putAll(m("source_name", v.source, "last_tms", tms(v.tms), "last_visit", tms(v.tms)));
					r.add(cd);
					min = v.tms / 1000;
				}
				if (!guests) return m("users", r, "last_tms_unix", min);
				List<J> tot = new ArrayList<>();
				for (Map.Entry<String, long[]> e : src.entrySet())
					tot.add(m("source_name", e.getKey(), "cnt", e.getValue()[0], "cnt_day", e.getValue()[1], "cnt_week", e.getValue()[2], "cnt_month", e.getValue()[3]));
				u.guestsSeen = now();
				return m("last_tms_unix", min, "guests", r, "hits_day", day, "hits_week", week, "hits_month", month, "totals", tot);
			}
			case "guests:clear": visits.removeIf(v -> v.host.equals(u.login)); return m();
			case "hits-history:clear": visits.removeIf(v -> v.guest.equals(u.login)); return m();
			case "favorites:": case "blocked:": {
				Set<String> set = k.startsWith("fav") ? u.fav : u.blocked;
				List<String> l = new ArrayList<>(set);
				Collections.reverse(l);
				boolean onl = "online".equals(str(p, "filter"));
				J r = new J();
				int pg = (int) Math.max(1, num(p, "page", 1)), i = 0;
				for (String w : l) {
					User x = user(w);
					if (x == null || x.deleted || onl && !online(x)) continue;
					if (i++ >= (pg - 1) * 20 && r.size() < 20) r.put(String.valueOf(x.id), card(x, u));
				}
				return m("users", r);
			}
			case "favorites:add": case "favorites:del": case "blocked:add": case "blocked:del": {
				User x = user(str(p, "login", ""));
				if (x == null) throw err(404, "User not found");
				if (x == u) throw err(400, "This is your own profile");
				Set<String> set = k.startsWith("fav") ? u.fav : u.blocked;
				if (k.endsWith("add")) set.add(x.login); else set.remove(x.login);
				return m();
			}
			case "notifications:": {
				long before = num(p, "last_notify_id", Long.MAX_VALUE);
				J r = new J();
				for (int i = u.notes.size() - 1; i >= 0 && r.size() < 20; i--) {
					J n = u.notes.get(i);
					if ((long) n.get("notify_id") >= before) continue;
					r.put(String.valueOf(n.get("notify_id")), new LinkedHashMap<>(n));
					n.put("is_new", false);
					n.put("is_readed", true);
				}
				return m("notifications", r);
			}
		}
		throw unknown(k);
	}

	void note(User to, String type, String actorKey, User a, Object... kv) {
		J n = m("object_type", type, "notify_id", ++seq, "tms", tms(now()), "is_readed", false, "is_new", true,
				actorKey + "_avatar_180", av(a, 180), actorKey + "_login", a.login, actorKey + "_name", a.name, actorKey + "_age", age(a),
				actorKey + "_sex", a.sex, actorKey + "_state", states(a, false), actorKey + "_city", cityRow(a.city)[1],
				"actor_avatar_moderated", true, "actor_avatar_strawberry", false);
		n.putAll(m(kv));
		to.notes.add(n);
		push(to, "notify_", m("command", type, "data", m("login", a.login, "notify_id", n.get("notify_id"))));
	}

	// ---------------------------------------------------------------- messages

	J messages(String k, J p, Ctx c) {
		User u = me(c);
		String cl = str(p, "contact", "");
		User x = user(cl);
		switch (k) {
			case "messages/contact-list:": {
				String folder = str(p, "folder", "inbox");
				boolean unread = bool(p, "unread", false), onl = "online".equals(str(p, "filter"));
				long before = num(p, "last_message_id", 0);
				List<J> r = new ArrayList<>();
				for (Map.Entry<String, long[]> e : conversations(u).entrySet()) {
					User o = user(e.getKey());
					long[] s = e.getValue();
					if (!folderOf(u, o.login).equals(folder) || onl && !online(o) || before > 0 && (unread ? s[1] > 0 && s[2] >= before : s[1] > 0 || s[2] >= before)) continue;
					J cd = card(o, u);
					cd.putAll(m("count_total", s[0], "count_unread", s[1], "last_message_id", String.valueOf(s[2]), "deleted_allow_mail", false));
					r.add(cd);
				}
				r.sort(Comparator.comparing((J a) -> (long) a.get("count_unread") == 0).thenComparing(a -> -Long.parseLong((String) a.get("last_message_id"))));
				return m("contacts", r.subList(0, Math.min(30, r.size())));
			}
			case "messages/contact-list:contact-move": {
				String f = str(p, "folder", "inbox");
				if (!folderNames(u).containsKey(f)) throw err(404, "Folder not found");
				for (String l : list(p, "contacts")) if (f.equals("black")) u.blocked.add(l); else { u.folderOf.put(l, f); u.blocked.remove(l); }
				return m();
			}
			case "messages/contact-list:clear-trash":
				for (String l : new ArrayList<>(conversations(u).keySet()))
					if (folderOf(u, l).equals("trash")) { hideChat(u, l); u.folderOf.remove(l); }
				return m();
			case "messages/folders:": case "messages/folders:get-messages-count": {
				Map<String, long[]> cnt = new HashMap<>();
				for (Map.Entry<String, long[]> e : conversations(u).entrySet()) {
					long[] s = cnt.computeIfAbsent(folderOf(u, e.getKey()), z -> new long[3]);
					s[0]++; s[1] += e.getValue()[1]; s[2] += e.getValue()[0];
				}
				List<J> r = new ArrayList<>();
				boolean empty = bool(p, "with-empty-folders", true);
				for (Map.Entry<String, String> e : folderNames(u).entrySet()) {
					long[] s = cnt.getOrDefault(e.getKey(), new long[3]);
					if (empty || s[0] > 0) r.add(m("sys_name", e.getKey(), "folder_name", e.getValue(), "name", e.getKey(), "title", e.getValue(),
							"count", s[0], "contacts_count", s[0], "unread", s[1], "count_unread", s[1], "messages_count", s[2]));
				}
				return m("folders", r);
			}
			case "messages/folders:folder-add": case "messages/folders:folder-rename": {
				String n = str(p, "folder_name", "").trim(), sys = k.endsWith("add") ? "folder" + (++seq) : str(p, "sys_name", "");
				if (n.isEmpty()) throw bad(400, "folder_name", "Enter the folder name");
				if (k.endsWith("rename") && !u.folders.containsKey(sys)) throw err(404, "Folder not found");
				u.folders.put(sys, n);
				return m("sys_name", sys, "folder_name", n);
			}
			case "messages/folders:folder-delete": {
				String sys = str(p, "sys_name", "");
				if (u.folders.remove(sys) == null) throw err(404, "Folder not found");
				String fate = str(p, "fate_name", "inbox");
				u.folderOf.replaceAll((l, f) -> f.equals(sys) ? (folderNames(u).containsKey(fate) ? fate : "inbox") : f);
				return m();
			}
			case "messages/chat:": {
				if (x == null) throw err(404, "User not found");
				long before = p.containsKey("last_tms") ? parseTms(str(p, "last_tms", "")) : Long.MAX_VALUE;
				List<Msg> l = new ArrayList<>();
				for (Msg y : msgs) if (inChat(y, u, x.login) && y.sent < before) l.add(y);
				J r = new J();
				for (Msg y : l.subList(Math.max(0, l.size() - 50), l.size())) r.put(String.valueOf(y.id), msg(y));
				return m("messages", r);
			}
			case "messages/chat:message-send": case "messages/chat:send-image": case "messages/chat:send-image-by-url": {
				String text;
				if (k.endsWith("send-image")) {
					if (c.file == null || c.file.length == 0) throw err(400, "No file received", "file_name", "Choose a picture");
					String f = base + "/files/" + store(c.file, c.fileType, c.fileName);
					text = "<a class=\"image\" href=\"" + f + "\"><img src=\"" + f + "\"></a>";
				} else if (k.endsWith("by-url")) {
					String f = str(p, "photo_file_url", "");
					if (!f.startsWith("http")) throw bad(400, "photo_file_url", "Enter a picture link");
					text = "<a class=\"image\" href=\"" + esc(f) + "\"><img src=\"" + esc(f) + "\"></a>";
				} else {
					text = str(p, "text", "").trim();
					if (text.isEmpty()) throw bad(400, "text", "Enter a message");
					text = esc(text).replace("\n", "<br>").replaceAll(":(smile|heart|wink):", "<span class=\"sticker\" title=\":$1:\"></span>");
				}
				canWrite(u, x);
				Msg y = new Msg();
				y.id = ++seq; y.from = u.login; y.to = x.login; y.text = text; y.sent = now();
				msgs.add(y);
				J ev = msg(y);
				ev.put("tms_read", "");
				push(x, "chat_chat_command_", m("command", "receive_message", "msg", ev));
				push(x, "notify_", m("command", "new_message", "data", m("sys_name", folderOf(x, u.login), "login", u.login, "contact", u.login)));
				return m("message", msg(y));
			}
			case "messages/chat:message-edit": case "messages/chat:message-delete": {
				Msg y = null;
				for (Msg z : msgs) if (z.id == num(p, "muid", -1) && (z.from.equals(u.login) && !z.goneFrom || z.to.equals(u.login) && !z.goneTo)) y = z;
				if (y == null) throw err(404, "Message not found");
				User other = user(y.from.equals(u.login) ? y.to : y.from);
				if (k.endsWith("edit")) {
					if (!y.from.equals(u.login)) throw err(403, "You can edit only your own messages");
					if (y.read > 0) return m("tms_read", tms(y.read));
					String t = str(p, "text", "").trim();
					if (t.isEmpty()) throw bad(400, "text", "Enter a message");
					y.text = esc(t).replace("\n", "<br>");
					return m("text", y.text);
				}
				if (y.from.equals(u.login) && y.read == 0) {
					msgs.remove(y);
					push(other, "notify_", m("command", "message_deleted", "data", m("sys_name", folderOf(other, u.login), "login", u.login, "contact", u.login)));
					return m();
				}
				if (y.from.equals(u.login)) y.goneFrom = true; else y.goneTo = true;
				return y.read > 0 ? m("tms_read", tms(y.read)) : m();
			}
			case "messages/chat:set-messages-readed": case "messages/chat:message-readed": {
				long t = now(), only = num(p, "muid", -1);
				x = null;
				for (Msg y : msgs)
					if (y.to.equals(u.login) && y.read == 0 && (only > 0 ? y.id == only : y.from.equals(cl))) { y.read = t; x = user(y.from); }
				if (x != null) {
					push(x, "chat_chat_command_", m("command", "messages_readed", "contact", u.login, "data", m("tms_read", tms(t))));
					push(u, "notify_", m("command", "messages_readed", "data", m("sys_name", folderOf(u, x.login), "login", x.login, "contact", x.login)));
				}
				return m();
			}
			case "messages/chat:clear-history":
				if (x == null) throw err(404, "User not found");
				hideChat(u, x.login);
				return m();
			case "messages/chat:message-typing":
				if (x == null) throw err(404, "User not found");
				push(x, "chat_chat_command_", m("command", "message_typing", "contact", u.login, "data", m("status", num(p, "status", 1))));
				return m();
			case "messages/filter:get": {
				J f = new J(st(u, "filter"));
				for (String g : new String[]{"place_country", "place_region", "place_city"}) if (str(f, g, "").isEmpty()) f.put(g, -1);
				return m("filter", f);
			}
			case "messages/filter:save": {
				J f = st(u, "filter"), in = p.get("filter") instanceof Map ? flat((Map<?, ?>) p.get("filter")) : flat(p);
				for (String key : f.keySet()) if (in.containsKey(key)) f.put(key, "-1".equals(str(in, key)) ? "" : in.get(key));
				return m();
			}
			case "messages/filter:clear": u.set.remove("filter"); return m();
		}
		throw unknown(k);
	}

	void canWrite(User u, User x) {
		if (x == null || x.deleted) throw err(404, "User not found");
		if (x == u) throw err(400, "You cannot write to yourself");
		if (x.blocked.contains(u.login)) throw err(403, "The user has put you on the black list");
		for (Msg y : msgs) if (y.from.equals(x.login) && y.to.equals(u.login)) return;
		J f = st(x, "filter");
		int a = age(u);
		boolean gift = x.gifts.stream().anyMatch(g -> u.login.equals(g.get("from")));
		if (!bool(f, "sex_" + u.sex, true) || a < num(f, "age_from", 18) || a > num(f, "age_to", 99)
				|| bool(f, "with_photo", false) && u.avatar == null || bool(f, "after_gift", false) && !gift
				|| num(f, "place_city", -1) > 0 && u.city != num(f, "place_city", -1))
			throw err(403, "The user accepts messages only from members who match the filter settings");
	}

	/** login of each contact -> {total, unread to me, last message id}. */
	Map<String, long[]> conversations(User u) {
		Map<String, long[]> r = new LinkedHashMap<>();
		for (Msg y : msgs) {
			String o = y.from.equals(u.login) ? y.to : y.from;
			if (!inChat(y, u, o) || user(o) == null) continue;
			long[] s = r.computeIfAbsent(o, z -> new long[3]);
			s[0]++;
			if (y.to.equals(u.login) && y.read == 0) s[1]++;
			s[2] = Math.max(s[2], y.id);
		}
		return r;
	}

	static boolean inChat(Msg y, User u, String o) {
		return y.from.equals(u.login) && y.to.equals(o) && !y.goneFrom || y.to.equals(u.login) && y.from.equals(o) && !y.goneTo;
	}

	void hideChat(User u, String o) {
		for (Msg y : msgs) { if (y.from.equals(u.login) && y.to.equals(o)) y.goneFrom = true; if (y.to.equals(u.login) && y.from.equals(o)) y.goneTo = true; }
	}

	String folderOf(User u, String o) {
		return u.blocked.contains(o) ? "black" : u.folderOf.getOrDefault(o, "inbox");
	}

	Map<String, String> folderNames(User u) {
		Map<String, String> r = new LinkedHashMap<>();
		r.put("inbox", "Inbox"); r.put("favorites", "Favourites"); r.put("trash", "Trash"); r.put("black", "Black list");
		r.putAll(u.folders);
		return r;
	}

	static J msg(Msg y) {
		return m("muid", y.id, "text", y.text, "tms_send", tms(y.sent), "tms_read", y.read > 0 ? tms(y.read) : null, "receiver", y.to, "sender", y.from);
	}

	// ---------------------------------------------------------------- settings

	J settings(String k, J p, Ctx c) {
		User u = me(c);
		switch (k) {
			case "settings/vip:get-settings":
				return m("settings", st(u, "vip"), "interval", vip(u) ? (u.vipUntil - now()) / 1000 : null);
			case "settings/vip:set-settings": {
				J s = st(u, "vip");
				for (String key : s.keySet()) if (p.containsKey(key)) {
					if (bool(p, key, false) && !vip(u)) throw err(402, "These settings are for VIP members only");
					s.put(key, bool(p, key, false));
				}
				return m();
			}
			case "settings/profile:get-settings": {
				J s = new J(st(u, "profile"));
				Object[] ci = cityRow(u.city);
				s.putAll(m("name", u.name, "sex", u.sex, "birth", u.birth, "city_id", u.city, "region_id", ci[2], "country_id", REGION[(int) ci[2] - 1][2], "lang", u.lang));
				return m("settings", s);
			}
			case "settings/profile:set-settings": {
				String n = str(p, "name", u.name).trim();
				if (n.isEmpty()) throw bad(400, "name", "Enter your name");
				String b = str(p, "birth", u.birth);
				try {
					LocalDate d = LocalDate.parse(b, DateTimeFormatter.ofPattern(b.matches("\\d{1,2}-.*") ? "d-M-yyyy" : "yyyy-M-d"));
					if (d.plusYears(18).isAfter(LocalDate.now())) throw bad(400, "birth", "You must be 18 or older");
					u.birth = d.toString();
				} catch (java.time.format.DateTimeParseException e) {
					throw bad(400, "birth", "Wrong birth date");
				}
				u.name = n;
				if (num(p, "city_id", 0) > 0) u.city = (int) cityRow((int) num(p, "city_id", 0))[0];
				if ("b".equals(str(p, "sex")) || "g".equals(str(p, "sex"))) u.sex = str(p, "sex");
				u.lang = str(p, "lang", u.lang);
				J s = st(u, "profile");
				for (String key : new String[]{"in_search", "public_place", "hide_sex_on_money", "videochat", "mute_tyndyn"}) if (p.containsKey(key)) s.put(key, bool(p, key, true));
				if (p.containsKey("metro_id")) s.put("metro_id", num(p, "metro_id", 0));
				return m();
			}
			case "settings/notify:get-mail-settings": return m("settings", st(u, "mail"));
			case "settings/notify:set-mail-settings": case "settings/notify:block-email": {
				J s = st(u, "mail");
				if (k.endsWith("block-email")) s.put("unsubscribed", bool(p, "block_email", true));
				else for (String key : s.keySet()) if (p.containsKey(key) && !key.equals("unsubscribed")) s.put(key, s.get(key) instanceof Boolean ? bool(p, key, false) : str(p, key));
				return m();
			}
			case "settings/notify:get-push-settings": {
				String t = str(p, "push_token", "");
				if (u.pushToken == null || !u.pushToken.equals(t)) throw err(404, "The push token is not subscribed");
				return m("settings", st(u, "push"));
			}
			case "settings/notify:set-push-settings": {
				String t = str(p, "push_token", "");
				if ("unsubscribe".equals(str(p, "push_action"))) { if (t.equals(u.pushToken)) u.pushToken = null; return m(); }
				if (t.isEmpty()) throw bad(400, "push_token", "No push token");
				u.pushToken = t;
				J s = st(u, "push");
				for (String key : s.keySet()) if (p.containsKey(key) && !key.equals("push_revoked")) s.put(key, s.get(key) instanceof Boolean ? bool(p, key, false) : str(p, key));
				return m();
			}
			case "settings/email:get-settings": {
				// status 0: in order, 5: awaiting confirmation; with no change pending, new_email is the current one
				String dom = "//mail." + u.email.substring(u.email.indexOf('@') + 1), ne = u.newEmail == null ? u.email : u.newEmail;
				return m("old_email_status", u.emailOk ? 0 : 5, "old_email", u.email, "old_email_error_text", "", "old_email_service_url", dom,
						"new_email_status", u.newEmail == null && u.emailOk ? 0 : 5, "new_email", ne, "new_email_error_text", "",
						"new_email_service_url", "//mail." + ne.substring(ne.indexOf('@') + 1));
			}
			case "settings/email:set-settings": case "settings/email:fix": {
				String e = str(p, "new_email", str(p, "email", "")).trim();
				if (!e.matches(EMAIL)) throw bad(400, "new_email", "Enter a valid e-mail");
				User o = find(e);
				if (o != null && o != u) throw bad(409, "new_email", "This e-mail is already registered");
				if (e.equalsIgnoreCase(u.email)) u.newEmail = null; else u.newEmail = e;
				mail(u, "Confirm your e-mail", "confirm/email", code("email", u.login));
				return m();
			}
			case "settings/password:": {
				if (!u.password.equals(str(p, "old_password", ""))) throw bad(403, "old_password", "Wrong current password");
				String n = str(p, "new_password", "");
				if (n.length() < 6) throw err(400, "The password must have at least 6 characters", "new_password", "At least 6 characters");
				u.password = n;
				return m();
			}
			case "settings/delete:": {
				reports.add(m("kind", "delete", "login", u.login, "reason", str(p, "reason"), "text", str(p, "reason_text"), "tms", tms(now())));
				mail(u, "Confirm the deletion of your account", "confirm/delete", code("delete", u.login));
				return m();
			}
		}
		throw unknown(k);
	}

	J st(User u, String fam) {
		J s = u.set.get(fam);
		if (s != null) return s;
		switch (fam) {
			case "vip": s = m("shadow_b", false, "shadow_g", false, "is_invisible", false, "hide_zodiac", false, "hide_vcard", false,
					"hide_vip", false, "hide_visitors_count", false, "hide_big_photo", false, "blur_photo", false); break;
			case "profile": s = m("in_search", true, "public_place", true, "hide_sex_on_money", false, "videochat", true, "metro_id", 0, "mute_tyndyn", false); break;
			case "mail": s = m("notify_message", "i", "notify_comment_photo", "d", "notify_surprise", "i", "notify_comment_diary", "d", "notify_article", "n",
					"notify_peoples", true, "notify_visitors", true, "notify_birthday", true, "notify_site_gift", true, "notify_site_bonus", true, "unsubscribed", false); break;
			case "push": s = m("push_message", "n", "push_comment_photo", "n", "push_surprise", "n", "push_comment_diary", "n", "push_article", "n",
					"push_peoples", true, "push_visitors", true, "push_birthday", true, "push_site_gift", true, "push_site_bonus", true, "push_revoked", false); break;
			case "filter": s = m("age_from", 18, "age_to", 80, "sex_b", true, "sex_g", true, "searched_b", true, "searched_g", true,
					"place_country", "", "place_region", "", "place_city", "", "with_photo", false, "after_gift", false); break;
			default: s = m("age_from", "18", "age_to", "99", "interest", "", "iam", u.sex, "online", "", "newbly", "",
					"recently", "", "birthday", "", "by_interest", "", "with_photos", "", "target", "b".equals(u.sex) ? "w" : "b", "starget", "", "place_country", "",
					"place_region", "", "place_city", "", "users_per_page", "20");
		}
		u.set.put(fam, s);
		return s;
	}

	// ---------------------------------------------------------------- payments

	J pay(String method, String action, J p, Ctx c) {
		User u = me(c);
		String kind = method.equals("pay") ? "" : method.substring(4);
		switch (action) {
			case "price": {
				Integer pr = PRICE.get(str(p, "thing_name", ""));
				if (pr == null) throw err(404, "Unknown item");
				return m("price", pr);
			}
			case "pay-info": {
				Invoice inv = new Invoice();
				inv.id = ++seq; inv.login = u.login; inv.kind = kind; inv.args = new J(p); inv.count = 1;
				switch (kind) {
					case "cash": inv.count = (int) num(p, "coins", 0); inv.price = find(COINS, inv.count, "Unknown coin package"); inv.thing = "coins"; break;
					case "super": {
						int d = (int) num(p, "days", 7);
						inv.thing = "super" + d;
						String to = str(p, "login_to", "");
						if (!to.isEmpty() && user(to) == null) throw bad(404, "login_to", "User not found");
						inv.count = d;
						break;
					}
					case "up": inv.count = (int) num(p, "count", 1); inv.thing = inv.count == 1 ? "up" : "up" + inv.count; break;
					case "gallery": {
						inv.count = (int) num(p, "photos", 1); inv.thing = inv.count == 1 ? "gallery" : "gallery" + inv.count;
						Photo f = photos.get(num(p, "photo_id", -1));
						if (f == null || !f.owner.equals(u.login)) throw err(404, "Choose one of your photos", "photo_id", "Choose a photo");
						break;
					}
					case "surprise": {
						User to = user(str(p, "login", ""));
						if (to == null || to == u) throw err(404, "User not found");
						inv.price = find(GIFTS, (int) num(p, "surprise_id", -1), "Unknown gift");
						inv.thing = "surprise";
						break;
					}
					default: throw unknown(method + ":" + action);
				}
				if (inv.thing.startsWith("super") || inv.thing.startsWith("up") || inv.thing.startsWith("gallery")) {
					Integer pr = PRICE.get(inv.thing);
					if (pr == null) throw err(404, "Unknown item");
					inv.price = pr;
				}
				invoices.put(inv.id, inv);
				return m("invoice_id", String.valueOf(inv.id), "price", String.valueOf(inv.price), "money", String.valueOf(u.money),
						"stat", m("result", m("invoice_id", inv.id)));
			}
			case "pay-invoice": case "pay-free": {
				Invoice inv;
				if (action.equals("pay-free")) {
					inv = new Invoice();
					inv.id = ++seq; inv.login = u.login; inv.kind = "surprise"; inv.thing = "surprise"; inv.args = new J(p);
					if (user(str(p, "login", "")) == null) throw err(404, "User not found");
					if (find(GIFTS, (int) num(p, "surprise_id", -1), "Unknown gift") != 0) throw err(402, "This gift is not free");
				} else {
					inv = invoice(u, p, kind);
					if (inv.kind.equals("cash")) throw err(400, "Coins are bought through the store");
					if (inv.kind.equals("gallery") && photos.get(num(inv.args, "photo_id", -1)) == null) throw err(404, "The photo was deleted");
					if (inv.kind.equals("surprise") && user(str(inv.args, "login")) == null) throw err(404, "User not found");
					if (u.money < inv.price) throw err(402, "Not enough coins", "money", String.valueOf(u.money), "price", String.valueOf(inv.price));
					u.money -= inv.price;
					u.cash.add(m("description", describe(inv), "money", (long) -inv.price, "is_income", false, "is_cash_pay", false, "tms", tms(now())));
					push(u, "notify_", m("command", "money-change", "data", m("money_num", u.money)));
				}
				apply(u, inv);
				return m();
			}
			case "android-pay-invoice": {
				Invoice inv = invoice(u, p, null);
				Map<?, ?> rc;
				try {
					rc = GSON.fromJson(str(p, "receipt_data", ""), Map.class);
				} catch (RuntimeException e) {
					rc = null;
				}
				String order = rc == null ? "" : str(rc, "orderId", "");
				if (order.isEmpty() || str(p, "receipt_sign", "").isEmpty()) throw err(403, "The purchase receipt is not valid");
				if (rc.get("developerPayload") != null && !str(rc, "developerPayload", "").equals(String.valueOf(inv.id)))
					throw err(403, "The purchase belongs to another invoice");
				if (!orders.add(order)) throw err(409, "duplicated orderId " + order);
				if (inv.kind.equals("cash")) {
					u.money += inv.count;
					u.cash.add(m("description", "Purchase of " + inv.count + " coins", "money", (long) inv.count, "is_income", true, "is_cash_pay", true, "tms", tms(now())));
					push(u, "notify_", m("command", "money-change", "data", m("money_num", u.money)));
					inv.paid = true;
				} else apply(u, inv);
				return m("result", true);
			}
			case "pay-broken": invoice(u, p, null).paid = true; return m();
			case "history": {
				List<J> r = new ArrayList<>();
				int pg = (int) Math.max(1, num(p, "page", 1));
				for (int i = u.cash.size() - 1 - (pg - 1) * 20; i >= 0 && r.size() < 20; i--) r.add(u.cash.get(i));
				return m("history", r);
			}
			case "up-now": {
				String[] cd = codes.get(str(p, "code", ""));
				boolean mine = cd != null && cd[1].equals(u.login);
				if (mine && cd[0].equals("upnow-used"))
					return m("success", false, "confirm", "This link has been used. Raise your profile to the top of the search again?");
				if (!mine || !cd[0].equals("upnow")) return m("success", false, "msg", "This link is no longer valid");
				cd[0] = "upnow-used";
				u.lastUp = now();
				push(u, "notify_", m("command", "profile_up"));
				return m("success", true, "msg", "Your profile is at the top of the search");
			}
			case "":
				switch (kind) {
					case "cash": {
						List<J> v = new ArrayList<>();
						for (int[] cn : COINS) v.add(m("sku", cn[0] == 100 || cn[0] == 1000 ? "coins_" + cn[0] + "_1" : "coins_" + cn[0], "coins", cn[0], "bonus", 0, "total_coins", cn[0], "price", cn[1]));
						return m("money", u.money, "bonus_coef", 1.0, "bonus_left", 0, "bonus_title", "", "variants", v);
					}
					case "super": return m("interval", vip(u) ? (u.vipUntil - now()) / 1000 : null, "is_vip", vip(u));
					case "up": return m("place", ranked().indexOf(u) + 1, "in_search", bool(st(u, "profile"), "in_search", true), "ups_left", 0);
					case "surprise": {
						List<J> r = new ArrayList<>();
						for (int[] g : GIFTS) r.add(m("id", String.valueOf(g[0]), "image_url", base + "/files/gift-" + g[0] + ".png", "price", g[1]));
						return m("surprises", r);
					}
				}
		}
		throw unknown(method + ":" + action);
	}

	Invoice invoice(User u, J p, String kind) {
		Invoice inv = invoices.get(num(p, "invoice_id", -1));
		if (inv == null || !inv.login.equals(u.login) || kind != null && !inv.kind.equals(kind)) throw err(404, "Invoice not found");
		if (inv.paid) throw err(409, "The invoice is already closed");
		return inv;
	}

	static String describe(Invoice inv) {
		switch (inv.kind) {
			case "super": return "VIP for " + inv.count + " days";
			case "up": return "Raise in search x" + inv.count;
			case "gallery": return "Photo in the gallery x" + inv.count;
			default: return "Gift";
		}
	}

	void apply(User u, Invoice inv) {
		inv.paid = true;
		J a = inv.args;
		switch (inv.kind) {
			case "super": {
				User to = str(a, "login_to", "").isEmpty() ? u : user(str(a, "login_to"));
				to.vipUntil = Math.max(now(), to.vipUntil) + inv.count * DAY;
				break;
			}
			case "up": u.lastUp = now(); push(u, "notify_", m("command", "profile_up")); break;
			case "gallery": {
				Photo f = photos.get(num(a, "photo_id", -1));
				J g = m("id", ++seq, "login", u.login, "photo_id", f.id, "avatar_100", url(f), "avatar_180", url(f), "copies", inv.count, "text", str(a, "text", ""));
				gallery.add(g);
				pushRaw(PREFIX + "global", m("command", "gallery_add", "som", false, "login", u.login, "id", g.get("id"), "avatar_100", url(f),
						"avatar_180", url(f), "filter_data", m("sex", u.sex)));
				break;
			}
			case "surprise": {
				User to = user(str(a, "login", ""));
				long gid = num(a, "surprise_id", 0);
				J g = m("id", ++seq, "surprise_id", gid, "surl", base + "/files/gift-" + gid + ".png", "from", u.login,
						"message", str(a, "text", ""), "only_user", bool(a, "only_user", false), "tms", tms(now()));
				to.gifts.add(g);
				note(to, "surprise", "surprise_owner", u, "surprise_url", g.get("surl"), "surprise_message", g.get("message"));
				break;
			}
		}
	}

	static int find(int[][] table, int key, String msg) {
		for (int[] r : table) if (r[0] == key) return r[1];
		throw err(404, msg);
	}

	// ---------------------------------------------------------------- feedback, video chat

	J feedback(String k, J p, Ctx c) {
		switch (k) {
			case "feedback:categories": {
				List<J> cats = new ArrayList<>();
				String[] cs = FEEDBACK_CATS;
				for (int i = 0; i < cs.length; i += 4)
					cats.add(m("name", cs[i], "category_id", cs[i], "hint", cs[i + 1], "description", cs[i + 2], "icon_url", i == 0 ? "" : "textarea", "color", "<p>" + cs[i + 3] + "</p>",
							"priority", i / 4 + 1, "options", i == 0 ? Collections.singletonList("is_photo_verify") : new ArrayList<>()));
				return m("groups", Arrays.asList(m("id", "account", "name", "Account", "title", "Account", "description", "Login, profile, photos"),
						m("id", "payments", "name", "Payments", "title", "Payments", "description", "Coins, VIP, gifts"),
						m("id", "other", "name", "Other", "title", "Other", "description", "Anything else")), "categories", cats);
			}
			case "feedback:send": {
				String msg = str(p, "message", "").trim(), cat = str(p, "category_id", "other");
				if (msg.isEmpty() && c.file == null) throw bad(400, "message", "Enter your message");
				if (c.user == null && !str(p, "email", "").matches(EMAIL)) throw bad(400, "email", "Enter a valid e-mail");
				feedback.add(m("id", ++seq, "feedback_id", seq, "login", c.user == null ? null : c.user.login, "email", c.user == null ? str(p, "email") : c.user.email,
						"uname", str(p, "uname"), "category_id", cat, "message", msg, "json_info", str(p, "json_info"), "tms", tms(now()), "status", "new",
						"file_url", c.file == null ? null : base + "/files/" + store(c.file, c.fileType, c.fileName)));
				return m();
			}
			case "feedback:my-feedback": if (c.user == null) return m("feedback", new ArrayList<>());
		}
		User u = me(c);
		switch (k) {
			case "feedback:my-feedback": case "feedback:photo-verify-list": {
				boolean pv = k.endsWith("list");
				List<J> r = new ArrayList<>();
				for (int i = feedback.size() - 1; i >= 0; i--) {
					J f = feedback.get(i);
					if (!u.login.equals(f.get("login"))) continue;
					if (!pv) {
						J t = m("text", f.get("message"), "in_progress", "progress".equals(f.get("status")));
						for (int j = 0; j < FEEDBACK_CATS.length; j += 4) if (FEEDBACK_CATS[j].equals(f.get("category_id"))) t.put("category_name", FEEDBACK_CATS[j + 2]);
						t.putAll(f);
						r.add(t);
					}
					else if ("photo_verify".equals(f.get("category_id")) && f.get("file_url") != null) r.add(m("photo_url", f.get("file_url"), "accepted", false, "tms", f.get("tms")));
				}
				return m(pv ? "photos" : "feedback", r);
			}
			case "feedback:delete":
				if (!feedback.removeIf(f -> u.login.equals(f.get("login")) && String.valueOf(f.get("id")).equals(str(p, "feedback_id")))) throw err(404, "Message not found");
				return m();
			case "feedback:abuse-user": case "feedback:abuse-photo":
				reports.add(m("kind", k, "from", u.login, "params", p, "tms", tms(now())));
				return m();
		}
		throw unknown(k);
	}

	J video(String k, J p, Ctx c) {
		User u = me(c), x = user(str(p, "contact", ""));
		if (k.equals("videochat:videochat-support")) { u.vcSupport = bool(p, "videochat_support", true); return m("result", true); }
		if (x == null) throw err(404, "User not found");
		switch (k) {
			case "videochat:": {
				long call = num(p, "call_id", 0);
				if (call == 0) {
					if (x.blocked.contains(u.login) || x.vcBlocked.contains(u.login) || !bool(st(x, "profile"), "videochat", true) || !x.vcSupport)
						throw err(403, "The user does not accept video calls");
					call = ++seq;
					push(x, "notify_", m("command", "videochat", "data", m("cmd", "call", "contact", u.login, "call_id", call)));
				}
				String url = base + "/videochat/" + call + "?login=" + u.login;
				return m("videochat_url", url, "url", url, "call_id", call);
			}
			case "videochat:videochat-reject":
				push(x, "notify_", m("command", "videochat", "data", m("cmd", "cancel", "contact", u.login, "call_id", num(p, "call_id", 0))));
				return m();
			case "videochat:videochat-block": u.vcBlocked.add(x.login); return m();
			case "videochat:videochat-unblock": u.vcBlocked.remove(x.login); return m();
		}
		throw unknown(k);
	}

	// ---------------------------------------------------------------- comet

	void push(User u, String name, J data) { pushRaw(PREFIX + name + u.chan, data); }

	void pushRaw(String channel, Object data) {
		synchronized (events) {
			List<Object[]> l = events.computeIfAbsent(channel, z -> new ArrayList<>());
			l.add(new Object[]{++eventSeq, data});
			if (l.size() > 200) l.remove(0);
			events.notifyAll();
		}
	}

	/** Long poll: waits until an event newer than the cursor arrives on one of the channels, or the timeout passes. */
	String poll(Map<String, Long> want, long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		synchronized (events) {
			while (true) {
				List<Object> out = new ArrayList<>();
				for (Map.Entry<String, Long> w : want.entrySet())
					for (Object[] e : events.getOrDefault(w.getKey(), Collections.emptyList()))
						if ((long) e[0] > w.getValue()) out.add(m("ids", m(w.getKey(), String.valueOf(e[0])), "data", e[1]));
				out.sort(Comparator.comparing(o -> (String) ((J) ((J) o).get("ids")).values().iterator().next()));
				long left = end - System.currentTimeMillis();
				if (!out.isEmpty()) return GSON.toJson(out);
				if (left <= 0 || stopped) return "";
				events.wait(left);
			}
		}
	}

	void stop() { synchronized (events) { stopped = true; events.notifyAll(); } }

	// ---------------------------------------------------------------- model helpers

	User create(String name, String email, String sex, String birth, int city) {
		User u = new User();
		u.id = ++seq; u.name = name; u.email = email; u.sex = sex; u.birth = birth; u.city = (int) cityRow(city)[0];
		u.created = u.lastSeen = now();
		u.muid = "m" + hex(12); u.chan = hex(8);
		String l = name.toLowerCase().replaceAll("[^a-z0-9]", "");
		u.login = l.length() < 3 || users.containsKey(l) ? "id" + u.id : l;
		u.mainAlbum = String.valueOf(++seq); u.hiddenAlbum = "hidden";
		u.albums.put(u.mainAlbum, "My photos");
		u.albums.put(u.hiddenAlbum, "Hidden photos");
		users.put(u.login, u);
		return u;
	}

	J card(User x, User v) {
		Object[] ci = cityRow(x.city);
		Object[] re = REGION[(int) ci[2] - 1];
		boolean vip = vip(x), hideVip = bool(st(x, "vip"), "hide_vip", false);
		J s = st(x, "search");
		List<String> others = new ArrayList<>();
		for (Photo f : visible(x, v)) if (!Long.valueOf(f.id).equals(x.avatar)) others.add(url(f));
		return m("login", x.login, "name", x.name, "age", age(x), "sex", x.sex, "city", ci[1], "city_id", x.city, "region", re[1], "region_id", re[0],
				"country", COUNTRY[(int) re[2] - 1][1], "country_id", re[2], "zodiac", zodiac(x.birth),
				"hide_zodiac", vip && bool(st(x, "vip"), "hide_zodiac", false), "avatar", x.avatar, "avatar_100", av(x, 100), "avatar_180", av(x, 180),
				"avatar_540", av(x, 540), "photos_count", visible(x, v).size(), "other_photos", others,
				"is_online", online(x), "last_seen", tms(x.lastSeen), "last_seen_type", online(x) ? "online" : "offline", "state", states(x, false),
				"is_vip", vip && !hideVip, "is_vip_no_hidden", vip, "moderated", true, "strawberry", false,
				"interest", Collections.singletonList(sought(s)), "interest_age", str(s, "age_from", "18") + "-" + str(s, "age_to", "99"),
				"target", checks(x, "z"), "in_search", bool(st(x, "profile"), "in_search", true), "is_favorite", v != null && v.fav.contains(x.login),
				"is_blocked", v != null && v.blocked.contains(x.login), "is_notify_online", v != null && v.subs.contains(x.login),
				"videochat_allow", bool(st(x, "profile"), "videochat", true) && x.vcSupport ? "t" : "f", "location", x.loc,
				"_last_up", x.lastUp > 0 ? tms(x.lastUp) : null, "days_to_bd", daysToBd(x));
	}

	List<String> states(User x, boolean own) {
		List<String> r = new ArrayList<>();
		if (vip(x) && (own || !bool(st(x, "vip"), "hide_vip", false))) r.add("vip");
		if (x.created > now() - 7 * DAY) r.add("new");
		if (own && !x.emailOk) r.add(EMAIL_BLOCK);
		return r;
	}

	String av(User x, int size) {
		Photo f = x.avatar == null ? null : photos.get(x.avatar);
		return f == null ? null : url(f) + (size > 0 ? "?s=" + size : "");
	}

	String url(Photo f) { return f.ext != null ? f.ext : base + "/files/" + f.file; }

	String store(byte[] data, String type, String name) {
		String ext = name != null && name.matches(".*\\.[A-Za-z0-9]{2,4}") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
		String id = hex(10) + ext;
		files.put(id, new Object[]{data, type == null || type.contains("*") ? (ext.equals(".png") ? "image/png" : "image/jpeg") : type});
		return id;
	}

	Set<String> checks(User u, String form) { return u.checks.computeIfAbsent(form, z -> new TreeSet<>()); }

	User user(String login) { return login == null ? null : users.get(login); }

	User find(String loginOrEmail) {
		User u = users.get(loginOrEmail);
		if (u != null) return u;
		for (User x : users.values()) if (x.email != null && x.email.equalsIgnoreCase(loginOrEmail)) return x;
		return null;
	}

	static User me(Ctx c) {
		if (c.user == null) throw err(401, "Authorization required");
		return c.user;
	}

	static boolean vip(User u) { return u.vipUntil > now(); }

	static boolean online(User u) { return u.bot || now() - u.lastSeen < 5 * 60000; }

	static int age(User u) { return java.time.Period.between(LocalDate.parse(u.birth), LocalDate.now()).getYears(); }

	static int daysToBd(User u) {
		LocalDate b = LocalDate.parse(u.birth), t = LocalDate.now(), n = b.withYear(t.getYear());
		if (n.isBefore(t)) n = n.plusYears(1);
		return (int) (n.toEpochDay() - t.toEpochDay());
	}

	static String zodiac(String birth) {
		LocalDate d = LocalDate.parse(birth);
		int md = d.getMonthValue() * 100 + d.getDayOfMonth();
		int[] edge = {120, 219, 321, 420, 521, 621, 723, 823, 923, 1023, 1122, 1222};
		String[] z = {"capricorn", "aquarius", "pisces", "aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra", "scorpio", "sagittarius", "capricorn"};
		int i = 0;
		while (i < edge.length && md >= edge[i]) i++;
		return z[i];
	}

	static Object[] cityRow(int id) {
		for (Object[] r : CITY) if (r[0].equals(id)) return r;
		return CITY[0];
	}

	static String carName(long id) {
		for (Object[] r : CAR) if (((Integer) r[0]) == id) return (String) r[1];
		return "";
	}

	static List<J> geo(Object[][] t, int parent, String name, int col) {
		List<J> r = new ArrayList<>();
		for (Object[] row : t) if (col < 0 || row[col].equals(parent)) r.add(m(name + "_id", String.valueOf(row[0]), name, row[1]));
		return r;
	}

	static List<J> codes(String... kv) {
		List<J> r = new ArrayList<>();
		for (int i = 0; i < kv.length; i += 2) r.add(m("code", kv[i], "title", kv[i + 1]));
		return r;
	}

	final Map<String, Integer> hobbyIds = new HashMap<>();

	int hobbyId(String h) { return hobbyIds.computeIfAbsent(h.toLowerCase(), z -> hobbyIds.size() + 1); }

	String code(String kind, String login) {
		String cd = hex(10);
		codes.put(cd, new String[]{kind, login});
		return cd;
	}

	void welcome(User u) {
		mail(u, "Welcome! Your login: " + u.login + ", password: " + u.password + ". Confirm your e-mail:", "confirm/email", code("email", u.login));
		outbox.get(outbox.size() - 1).put("password", u.password);
		String up = code("upnow", u.login), key = code("auth", u.login);
		outbox.add(m("to", u.email, "login", u.login, "text", "Raise your profile to the top of the search for free", "link", base + "/cash/" + u.login + "/upnow?" + up, "code", up, "tms", tms(now())));
		outbox.add(m("to", u.email, "login", u.login, "text", "Log in without a password", "link", base + "/login?auth_key=" + key + "&back_to=/", "code", key, "tms", tms(now())));
	}

	void mail(User u, String text, String path, String code) {
		String link = path == null ? null : base + "/" + path + "/" + u.login + "/" + code;
		// An e-mail's confirmation link goes to the address being confirmed.
		String to = "confirm/email".equals(path) && u.newEmail != null ? u.newEmail : u.email;
		// Mail only goes into the outbox, which mails() reads back; the real service sends it.
		outbox.add(m("to", to, "login", u.login, "text", text, "link", link, "code", code, "tms", tms(now())));
	}

	synchronized List<J> reports(String kind) {
		List<J> r = new ArrayList<>();
		for (J x : reports) if (kind.equals(x.get("kind"))) r.add(x);
		return r;
	}

	synchronized List<J> mails(String to) {
		List<J> r = new ArrayList<>();
		for (J x : outbox) if (to == null || to.equalsIgnoreCase(str(x, "to", "")) || to.equals(x.get("login"))) r.add(x);
		return r;
	}

	String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++) b.append(String.format("%02x", rnd.nextInt(256)));
		return b.toString();
	}

	// ---------------------------------------------------------------- value helpers

	static long now() { return System.currentTimeMillis(); }

	static String tms(long ms) { return LocalDateTime.ofInstant(Instant.ofEpochMilli(ms), MOSCOW).format(F); }

	static long parseTms(String s) {
		try {
			return LocalDateTime.parse(s.trim(), F).atZone(MOSCOW).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return Long.MAX_VALUE;
		}
	}

	/** Escapes a text for the HTML the app renders (chat messages, photo comments, the server's pages); texts the app shows as plain text are kept as typed. */
	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static J m(Object... kv) {
		J r = new J();
		for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) r.put(String.valueOf(kv[i]), kv[i + 1]);
		return r;
	}

	static String str(Object v) {
		if (v instanceof Double && (Double) v == Math.rint((Double) v) && !Double.isInfinite((Double) v)) return String.valueOf(((Double) v).longValue());
		return v == null ? null : String.valueOf(v);
	}

	static String str(Map<?, ?> p, String k) { return str(p.get(k)); }

	static String str(Map<?, ?> p, String k, String def) { String s = str(p.get(k)); return s == null ? def : s; }

	static long num(Map<?, ?> p, String k, long def) {
		String s = str(p, k, "").trim();
		try {
			return s.isEmpty() ? def : s.contains(".") ? (long) Double.parseDouble(s) : Long.parseLong(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double dbl(Map<?, ?> p, String k) {
		try {
			return Double.parseDouble(str(p, k, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean bool(Map<?, ?> p, String k, boolean def) {
		String s = str(p, k);
		if (s == null) return def;
		s = s.trim().toLowerCase();
		return s.equals("true") || s.equals("on") || s.equals("1") || s.equals("t") || s.equals("yes");
	}

	static boolean on(Map<?, ?> s, String k) { return bool(s, k, false); }

	static List<String> list(Map<?, ?> p, String k) {
		Object v = p.get(k);
		List<String> r = new ArrayList<>();
		if (v instanceof String && ((String) v).trim().startsWith("[")) v = GSON.fromJson((String) v, List.class);
		if (v instanceof List) for (Object o : (List<?>) v) r.add(str(o));
		else if (v != null) for (String s : str(v).split("___|,")) if (!s.isEmpty()) r.add(s);
		return r;
	}

	static final Set<String> FORM_KEYS = new HashSet<>(Arrays.asList("params", "settings", "settings_field", "form", "search_settings", "filter"));

	/** Params with any "k1=v1&k2=&" form string (SETTINGS_FIELD / params) expanded into flat entries. */
	static J flat(Map<?, ?> p) {
		J r = new J();
		for (Map.Entry<?, ?> e : p.entrySet()) {
			String s = str(e.getValue());
			if (e.getValue() instanceof String && s.contains("=") && FORM_KEYS.contains(String.valueOf(e.getKey()).toLowerCase())) {
				for (String pair : s.split("&")) {
					int i = pair.indexOf('=');
					if (i > 0) r.put(pair.substring(0, i), pair.substring(i + 1));
				}
			} else if (e.getValue() instanceof Map) r.putAll(flat((Map<?, ?>) e.getValue()));
			else r.put(String.valueOf(e.getKey()), e.getValue());
		}
		return r;
	}
}
