/* Stand-in for the app's backend (not part of this project), for running and testing the app on this
 * machine: a small HTTP server on 127.0.0.1 that keeps its state in memory. It serves the API at
 * <base>/1/ (GET/POST "query" JSON, batches, multipart uploads), uploaded files at /files/<id>, the
 * comet long poll at /multiplexor/, and the pages the app's WebViews open (terms, agreements, OAuth,
 * contest, video chat). An optional HTTPS listener with a self-signed certificate made at start
 * serves the same (the app always polls comet over https). Api holds the dispatcher and the state. */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
	public static long cometTimeoutMs = 5000;

	private final Api api = new Api();
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "standin-server");
		t.setDaemon(true);
		return t;
	});
	private HttpServer http;
	private HttpsServer https;
	private X509Certificate certificate;

	public static BackendServer start(int port) { return start(port, true); }

	/** Starts on 127.0.0.1:port (0 = a free port); with https, also an HTTPS listener on a free port. */
	public static BackendServer start(int port, boolean withHttps) {
		BackendServer s = new BackendServer();
		try {
			s.seed();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 64);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(s.pool);
			if (withHttps) {
				s.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 64);
				s.https.setHttpsConfigurator(new HttpsConfigurator(s.selfSigned()));
				s.https.createContext("/", s::handle);
				s.https.setExecutor(s.pool);
				s.https.start();
			}
			s.http.start();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return s;
	}

	public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

	public String httpsBaseUrl() { return https == null ? null : "https://127.0.0.1:" + https.getAddress().getPort(); }

	/** The self-signed certificate of the HTTPS listener, for a client that wants to trust exactly it. */
	public X509Certificate certificate() { return certificate; }

	/** Mails the server "sent" (registration password, confirmation links), to an e-mail or login; null = all. */
	public java.util.List<Map<String, Object>> mails(String to) { return new java.util.ArrayList<>(api.mails(to)); }

	/** What the app wrote to the server log (util:log), oldest first: login, params (type, message), tms. */
	public java.util.List<Map<String, Object>> logs() { return new java.util.ArrayList<>(api.reports("log")); }

	/** Publishes a new app version: older apps are offered the update, or sent to the store when it is required. */
	public void publishRelease(int versionCode, boolean required) {
		synchronized (api) { api.release = versionCode; api.releaseRequired = required; }
	}

	public void stop() {
		api.stop();
		http.stop(0);
		if (https != null) https.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend stand-in: " + s.baseUrl() + (s.https == null ? "" : "  (https: " + s.httpsBaseUrl() + ")"));
		System.out.println("Point the app at it: default preference admin_api_string = " + s.baseUrl());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			byte[] body = read(ex.getRequestBody());
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (path.startsWith("/multiplexor")) {
				Map<String, Long> want = new LinkedHashMap<>();
				for (String ch : String.valueOf(q.get(Api.QUERY_PARAM)).split(",")) {
					int i = ch.indexOf(':');
					if (i > 0) want.put(ch.substring(i + 1), parseLong(ch.substring(0, i)));
				}
				send(ex, 200, "application/json; charset=utf-8", api.poll(want, cometTimeoutMs));
			} else if (path.startsWith("/files/")) {
				Object[] f = api.files.get(path.substring(7));
				if (f == null) send(ex, 404, "text/plain", "no such file");
				else send(ex, 200, (String) f[1], (byte[]) f[0]);
			} else if (path.equals("/1") || path.equals("/1/") || path.equals("/") && (q.containsKey("query") || q.containsKey("_query") || body.length > 0)) {
				Api.Ctx c = new Api.Ctx();
				if (ct.startsWith("application/x-www-form-urlencoded")) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
				else if (ct.startsWith("multipart/")) multipart(body, ct, q, c);
				c.base = base;
				c.cookie = cookie;
				c.cometHost = (host == null ? "127.0.0.1" : host.replaceAll(":\\d+$", "")) + ":" + (https != null ? https : http).getAddress().getPort();
				String out = api.handle(q.containsKey("query") ? q.get("query") : q.get("_query"), c);
				if (c.newToken != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + c.newToken + "; Path=/");
				send(ex, 200, "application/json; charset=utf-8", out);
			} else if (path.startsWith("/outbox")) {
				send(ex, 200, "application/json; charset=utf-8", Api.GSON.toJson(api.mails(q.get("to"))));
			} else page(ex, path, q, base, cookie);
		} catch (Throwable t) {
			send(ex, 500, "text/plain", "stand-in error: " + t);
		} finally {
			ex.close();
		}
	}

	private void page(HttpExchange ex, String path, Map<String, String> q, String base, String cookie) throws IOException {
		String title, text;
		if (path.startsWith("/oauth/")) {
			String[] seg = path.split("/");
			String service = seg.length > 2 ? seg[2] : "", ru = q.getOrDefault("redirect_uri", ""), state = Api.enc(q.getOrDefault("state", ""));
			if (service.equals("done")) {
				title = "Signed in";
				text = "<p>You can return to the app.</p>";
			} else if (path.endsWith("/grant")) {
				String code = api.oauthCode(service, q.getOrDefault("account", "user"));
				ex.getResponseHeaders().add("Location", ru + (ru.contains("?") ? "&" : "?") + "code=" + code + "&state=" + state);
				send(ex, 302, "text/plain", "");
				return;
			} else {
				title = "Sign in with " + service;
				text = "<form action=\"/oauth/" + service + "/grant\"><p>Account at " + service + ": <input name=\"account\" value=\"" + service + "-user\"></p>"
						+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + Api.esc(ru) + "\"><input type=\"hidden\" name=\"state\" value=\""
						+ Api.esc(q.getOrDefault("state", "")) + "\"><button id=\"allow\">Allow</button></form><p><a id=\"deny\" href=\""
						+ Api.esc(ru + "error/?code=denied&state=" + state) + "\">Deny</a></p>";
			}
		} else if (path.startsWith("/system/reauth")) {
			String tok = null, to = q.getOrDefault("path", q.getOrDefault("back_to", "/"));
			for (String v : q.values()) if (tok == null) tok = api.tokenIn(v);
			if (tok != null) ex.getResponseHeaders().add("Set-Cookie", "sid=" + tok + "; Path=/");
			ex.getResponseHeaders().add("Location", to.startsWith("/") ? to : "/" + to);
			send(ex, 302, "text/plain", "");
			return;
		} else if (path.startsWith("/agreement/")) {
			title = "Agreement: " + path.substring(11).replace("/", "");
			text = "<p>The rules of the service for this section. Be polite, post only your own photos, and pay only through the app.</p>";
		} else if (path.startsWith("/terms")) {
			title = "Terms of use";
			text = "<p>By using the service you accept the <a href=\"/agreement/main/?action=simple\">user agreement</a> and the "
					+ "<a href=\"/agreement/privacy/?action=simple\">privacy policy</a>.</p>";
		} else if (path.startsWith("/videochat/")) {
			title = "Video call";
			text = "<p>Call " + Api.esc(path.substring(11)) + " with " + Api.esc(q.getOrDefault("login", "")) + "</p><button onclick=\"window.close()\">Hang up</button>";
		} else {
			Api.User u = api.byToken(cookie);
			String me = u == null ? "guest" : Api.esc(u.name);
			if (path.equals(Api.CONTEST)) {
				title = "Photo contest";
				text = "<p>Hello, " + me + ". The most liked photos:</p><ol>" + api.contest() + "</ol><button onclick=\"myloveapp.close()\">Close</button>";
			} else if (path.startsWith("/cash")) {
				title = "Coins";
				text = u == null ? "<p>Log in first.</p>" : "<p>Balance: " + u.money + " coins.</p>";
			} else if (path.equals("/") || path.equals("/index.html")) {
				title = "Backend stand-in";
				text = "<p>API at <code>" + base + "/1/</code>, mails at <a href=\"/outbox\">/outbox</a>.</p>";
			} else {
				send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1><p>" + Api.esc(path) + "</p></body></html>");
				return;
			}
		}
		send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h1>" + title + "</h1>" + text + "</body></html>");
	}

	private static void multipart(byte[] body, String ct, Map<String, String> q, Api.Ctx c) {
		String b = ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] d = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = indexOf(body, d, 0), next; i >= 0; i = next) {
			int start = i + d.length + 2;
			next = indexOf(body, d, start);
			int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || he < 0 || he > next) break;
			String h = new String(body, start, he - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
			String name = h.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1"), file = h.matches("(?is).*filename=\".*") ? h.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1") : null;
			if (file != null || name.equals("file_name")) {
				c.file = data;
				c.fileName = file;
				c.fileType = h.matches("(?is).*content-type:.*") ? h.replaceAll("(?is).*content-type:\\s*([^\\r\\n;]+).*", "$1").trim() : null;
			} else q.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	static Map<String, String> form(String s) {
		Map<String, String> r = new HashMap<>();
		if (s != null) for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) r.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
		}
		return r;
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
		return o.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) ex.getResponseBody().write(body);
	}

	// ---------------------------------------------------------------- seed data

	private void seed() {
		Object[][] people = {{"anna", "Anna", "g", "1997-03-14", 1, true, 0xE57373}, {"maria", "Maria", "g", "1993-07-02", 3, false, 0xBA68C8},
				{"olga", "Olga", "g", "2000-11-21", 4, false, 0x64B5F6}, {"elena", "Elena", "g", "1988-05-30", 1, false, 0x4DB6AC},
				{"ivan", "Ivan", "b", "1995-01-09", 1, true, 0xFFB74D}, {"dmitry", "Dmitry", "b", "1989-09-17", 5, false, 0x90A4AE},
				{"sergey", "Sergey", "b", "1983-12-05", 3, false, 0xA1887F}};
		String[] hobbies = {"travel", "music", "films", "sport", "books", "cooking"};
		synchronized (api) {
			for (int i = 0; i < people.length; i++) {
				Object[] p = people[i];
				Api.User u = api.create((String) p[1], p[0] + "@mail.example", (String) p[2], (String) p[3], (Integer) p[4]);
				u.password = "password";
				u.emailOk = true;
				u.bot = (Boolean) p[5];
				u.created -= 30 * Api.DAY;
				u.lastSeen -= (i + 1) * 3600000L;
				u.hobbies.add(hobbies[i % 6]);
				u.hobbies.add(hobbies[(i + 2) % 6]);
				u.prof.put("about", "Hi, I am " + p[1] + ".");
				if (u.bot) u.loc = new double[]{(Double) Api.cityRow(u.city)[3], (Double) Api.cityRow(u.city)[4]};
				for (int k = 0; k < 2; k++) {
					Api.Photo f = new Api.Photo();
					f.album = u.mainAlbum;
					f.file = u.login + "-" + k + ".png";
					api.files.put(f.file, new Object[]{png((Integer) p[6] >> (k * 2)), "image/png"});
					api.addPhoto(u, f);
					if (k == 0) u.avatar = f.id;
				}
			}
			for (int[] g : Api.GIFTS) api.files.put("gift-" + g[0] + ".png", new Object[]{png(g[0] * 2654435761L), "image/png"});
			int k = 0;
			for (String st : new String[]{"smile", "heart", "wink"}) api.files.put("sticker-" + st + ".png", new Object[]{png(0xFFD54F + (k++ << 20)), "image/png"});
		}
	}

	/** A 180x180 PNG of one colour (0xRRGGBB). */
	static byte[] png(long rgb) {
		int w = 180;
		byte[] raw = new byte[w * (w * 3 + 1)];
		for (int y = 0; y < w; y++) for (int x = 0; x < w; x++) {
			int o = y * (w * 3 + 1) + 1 + x * 3;
			raw[o] = (byte) (rgb >> 16); raw[o + 1] = (byte) (rgb >> 8); raw[o + 2] = (byte) rgb;
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length];
		byte[] z = Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
		chunk(o, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
		chunk(o, "IDAT", z);
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int n = data.length;
		long c = crc.getValue();
		o.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
		o.write(t, 0, 4);
		o.write(data, 0, n);
		o.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
	}

	// ---------------------------------------------------------------- self-signed certificate (DER by hand, JDK API only)

	private SSLContext selfSigned() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair kp = g.generateKeyPair();
		byte[] alg = der(0x30, hex("06092a864886f70d01010b"), new byte[]{5, 0});
		byte[] name = der(0x30, der(0x31, der(0x30, hex("0603550403"), der(0x0c, "127.0.0.1".getBytes(StandardCharsets.US_ASCII)))));
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		byte[] validity = der(0x30, der(0x17, f.format(new Date(now - Api.DAY)).getBytes(StandardCharsets.US_ASCII)),
				der(0x17, f.format(new Date(now + 3650 * Api.DAY)).getBytes(StandardCharsets.US_ASCII)));
		byte[] san = der(0x30, der(0x87, new byte[]{127, 0, 0, 1}), der(0x82, "localhost".getBytes(StandardCharsets.US_ASCII)));
		byte[] ext = der(0xa3, der(0x30, der(0x30, hex("0603551d11"), der(0x04, san))));
		byte[] serial = new byte[8];
		new java.security.SecureRandom().nextBytes(serial);
		serial[0] = (byte) (serial[0] & 0x7f | 1); // positive, and no leading zero byte (DER's minimal integer)
		byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, serial), alg, name, validity, name, kp.getPublic().getEncoded(), ext);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(kp.getPrivate());
		s.update(tbs);
		byte[] sig = s.sign(), bits = new byte[sig.length + 1];
		System.arraycopy(sig, 0, bits, 1, sig.length);
		certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der(0x30, tbs, alg, der(0x03, bits))));
		char[] pw = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		ks.load(null, null);
		ks.setKeyEntry("server", kp.getPrivate(), pw, new Certificate[]{certificate});
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static byte[] der(int tag, byte[]... parts) {
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		for (byte[] p : parts) c.write(p, 0, p.length);
		int n = c.size();
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(tag);
		if (n < 128) o.write(n);
		else if (n < 256) { o.write(0x81); o.write(n); }
		else { o.write(0x82); o.write(n >> 8); o.write(n); }
		o.write(c.toByteArray(), 0, n);
		return o.toByteArray();
	}

	private static byte[] hex(String s) {
		byte[] r = new byte[s.length() / 2];
		for (int i = 0; i < r.length; i++) r[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return r;
	}
}
