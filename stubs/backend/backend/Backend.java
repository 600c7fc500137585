/*
 * Backend stand-in server for the app (stubs/backend): not the app's real backend and no part of
 * the app. It is built beside the app's classes for the tests and the start command only.
 *
 * The app's URLs stay as written (www.shop.example, www.store.example, www.shopserver.example,
 * www.shopapi.example, www.rentshop.example, www.server.example, www.appserver.example,
 * www.app-server.example and api.weixin.qq.com, over http and https). start() binds a loopback
 * port and sets the JVM's standard proxy settings to it, so the app's requests come here as
 * proxy requests: plain http with absolute URIs, https through CONNECT, after which the socket is
 * wrapped with TLS from the keystore made at build time by keytool (system property
 * backend.keystore, default target/backend.jks, password changeit); clients trust it through
 * javax.net.ssl.trustStore.
 *
 * The answers are computed from the requests and the server's state (see Store), which starts
 * from the seed files in stubs/backend/data (system property backend.data).
 *
 * Seeded logins (username / password):
 *   13800138000 / 123456  plain account (user_id 1001, ec_salt "8d3f"), with orders in every state
 *   13900139000 / 654321  merchant account (user_id 1002, company_id 1, no salt)
 *   13700137000 / 111111  disabled account (user_id 1003): signin refused, OAuth3 answers info -29
 *   13600136000 / 222222  plain account (user_id 1004, no salt) with its own orders and favourites,
 *                         changed by the shop screens' tests only
 *   13500135000 / 333333  second merchant account of company 1 (user_id 1005), for the shop tests
 * SMS codes are not sent anywhere: the server prints "SMS to <phone>: <code>" as a gateway would
 * deliver it, and lastSmsCode(phone) returns it.
 * Payments: nothing here marks an order paid by itself; the payment provider's notification
 * (POST https://www.shop.example/pay_notify.php, see ShopApi) does.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Backend {

	static final Set<String> HOSTS = new HashSet<String>(Arrays.asList("www.shop.example", "www.store.example",
			"www.shopserver.example", "www.shopapi.example", "www.rentshop.example", "www.server.example",
			"www.appserver.example", "www.app-server.example", "api.weixin.qq.com"));

	/** One request as the handlers see it: form, query and multipart text fields in params. */
	static class Req {
		String method, scheme, host, path, query = "", contentType = "";
		byte[] body = new byte[0];
		final Map<String, String> params = new LinkedHashMap<String, String>();
		/** multipart file parts: part name -> {file name, bytes} */
		final Map<String, Object[]> files = new LinkedHashMap<String, Object[]>();

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int i(String name, int dflt) {
			try {
				return Integer.parseInt(p(name));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	static class Res {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;

		Res(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Res text(int status, String s) {
			return new Res(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	static Store store;
	static ShopApi shop;
	static RentApi rent;
	private static ServerSocket server;
	private static ExecutorService pool;
	private static SSLSocketFactory tls;

	/**
	 * Starts the server once per JVM and points the JVM's proxy settings at it. A second call, also
	 * from another class loader's copy of this class, finds the port in the system property
	 * backend.port and starts nothing.
	 */
	public static synchronized int start() {
		String running = System.getProperty("backend.port");
		if (running == null) {
			try {
				store = new Store(new File(System.getProperty("backend.data", "stubs/backend/data")));
				shop = new ShopApi(store);
				rent = new RentApi(store);
				server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in cannot start", e);
			}
			ThreadFactory daemons = new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "backend-worker");
					t.setDaemon(true);
					return t;
				}
			};
			pool = Executors.newFixedThreadPool(4, daemons);
			Thread accept = new Thread(new Runnable() {
				public void run() {
					while (!server.isClosed()) {
						try {
							final Socket s = server.accept();
							pool.execute(new Runnable() {
								public void run() {
									serve(s);
								}
							});
						} catch (IOException e) {
							// closed or failed accept: try the next one
						}
					}
				}
			}, "backend-accept");
			accept.setDaemon(true);
			accept.start();
			running = String.valueOf(server.getLocalPort());
			System.setProperty("backend.port", running);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", running);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", running);
		System.setProperty("http.nonProxyHosts", "");
		return Integer.parseInt(running);
	}

	/** The last SMS code the server issued for a phone number (the SMS gateway's log), or null. */
	public static String lastSmsCode(String phone) {
		return System.getProperty("backend.sms." + phone);
	}

	/** The form fields that came over plain http since the last call, as "[a, b][c]" ("" for none). */
	public static String takePlainFields() {
		String fields = System.getProperty("backend.plain", "");
		System.clearProperty("backend.plain");
		return fields;
	}

	/** For a test: the next request to this path gets an HTML error page with this status, as a failing gateway gives. */
	public static void breakNext(String path, int status) {
		System.setProperty("backend.break." + path, String.valueOf(status));
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("backend stand-in listening on 127.0.0.1:" + start());
		Thread.sleep(Long.MAX_VALUE);
	}

	// ---- one connection: a proxy request, or CONNECT and then one request inside TLS ----

	static void serve(Socket s) {
		try {
			s.setSoTimeout(60000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			Map<String, String> head = readHead(in);
			if (head == null) {
				return;
			}
			String scheme = "http";
			String tunnelHost = null;
			if (head.get(":method").equals("CONNECT")) {
				String target = head.get(":target");
				tunnelHost = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				SSLSocket ssl = (SSLSocket) tls().createSocket(s, tunnelHost, s.getPort(), true);
				ssl.setUseClientMode(false);
				ssl.startHandshake();
				in = ssl.getInputStream();
				out = ssl.getOutputStream();
				head = readHead(in);
				if (head == null) {
					return;
				}
				scheme = "https";
			}
			Req r = new Req();
			r.method = head.get(":method");
			r.scheme = scheme;
			String target = head.get(":target");
			int q;
			if (target.startsWith("http://") || target.startsWith("https://")) {
				String rest = target.substring(target.indexOf("//") + 2);
				int slash = rest.indexOf('/');
				r.host = slash < 0 ? rest : rest.substring(0, slash);
				target = slash < 0 ? "/" : rest.substring(slash);
			} else {
				r.host = tunnelHost != null ? tunnelHost : head.get("host");
			}
			if (r.host != null && r.host.contains(":")) {
				r.host = r.host.substring(0, r.host.indexOf(':'));
			}
			q = target.indexOf('?');
			r.path = q < 0 ? target : target.substring(0, q);
			r.query = q < 0 ? "" : target.substring(q + 1);
			r.contentType = head.containsKey("content-type") ? head.get("content-type") : "";
			r.body = readBody(in, head);
			parseParams(r);
			if (scheme.equals("http") && !r.params.isEmpty()) {
				System.setProperty("backend.plain", System.getProperty("backend.plain", "") + r.params.keySet());
			}
			Res res;
			try {
				res = handle(r);
			} catch (RuntimeException e) {
				e.printStackTrace();
				res = Res.text(500, "server error: " + e);
			}
			if (Boolean.getBoolean("backend.log")) {
				System.out.println("backend: " + r.method + " " + r.scheme + "://" + r.host + r.path + " " + r.params.keySet()
						+ " -> " + res.status);
			}
			String reason = res.status == 200 ? "OK" : res.status == 404 ? "Not Found" : "Error";
			String h = "HTTP/1.1 " + res.status + " " + reason + "\r\nContent-Type: " + res.type + "\r\nContent-Length: "
					+ res.body.length + "\r\nConnection: close\r\n\r\n";
			out.write(h.getBytes(StandardCharsets.ISO_8859_1));
			if (!r.method.equals("HEAD")) {
				out.write(res.body);
			}
			out.flush();
		} catch (Exception e) {
			// the client went away or spoke something else: drop the connection
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads the request line and headers byte by byte (nothing past them is consumed). */
	static Map<String, String> readHead(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c, state = 0;
		while (state < 4 && (c = in.read()) != -1) {
			buf.write(c);
			state = (c == '\r' && (state == 0 || state == 2)) || (c == '\n' && (state == 1 || state == 3)) ? state + 1
					: (c == '\r' ? 1 : 0);
		}
		String[] lines = new String(buf.toByteArray(), StandardCharsets.UTF_8).split("\r\n");
		if (lines.length == 0 || lines[0].trim().isEmpty()) {
			return null;
		}
		String[] first = lines[0].split(" ");
		if (first.length < 2) {
			return null;
		}
		Map<String, String> head = new LinkedHashMap<String, String>();
		head.put(":method", first[0].toUpperCase(Locale.ROOT));
		head.put(":target", first[1]);
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			if (colon > 0) {
				head.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
			}
		}
		return head;
	}

	static byte[] readBody(InputStream in, Map<String, String> head) throws IOException {
		if ("chunked".equalsIgnoreCase(head.get("transfer-encoding"))) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (true) {
				String size = line(in);
				int n = Integer.parseInt(size.split(";")[0].trim(), 16);
				if (n == 0) {
					while (!line(in).isEmpty()) {
						// trailers
					}
					return body.toByteArray();
				}
				body.write(in.readNBytes(n));
				line(in);
			}
		}
		String len = head.get("content-length");
		return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len));
	}

	private static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	static void parseParams(Req r) {
		form(r, r.query);
		String type = r.contentType.toLowerCase(Locale.ROOT);
		if (type.startsWith("multipart/form-data")) {
			multipart(r);
		} else if (r.body.length > 0 && (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))) {
			form(r, new String(r.body, StandardCharsets.UTF_8));
		}
	}

	static void form(Req r, String s) {
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				r.params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				r.params.put(k, v);
			}
		}
	}

	static void multipart(Req r) {
		String boundary = null;
		for (String part : r.contentType.split(";")) {
			part = part.trim();
			if (part.startsWith("boundary=")) {
				boundary = part.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = r.body;
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(b, delim, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String heads = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(heads, "name");
			String fileName = attr(heads, "filename");
			if (name != null) {
				if (fileName != null) {
					r.files.put(name, new Object[] { fileName, content });
				} else {
					r.params.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String heads, String key) {
		for (String line : heads.split("\r\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) {
				continue;
			}
			for (String p : line.split(";")) {
				p = p.trim();
				if (p.startsWith(key + "=")) {
					return p.substring(key.length() + 1).replace("\"", "");
				}
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			char[] pw = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance(new File(System.getProperty("backend.keystore", "target/backend.jks")), pw);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = ctx.getSocketFactory();
		}
		return tls;
	}

	// ---- routing ----

	static Res handle(Req r) throws RuntimeException {
		if (r.host == null || !HOSTS.contains(r.host.toLowerCase(Locale.ROOT))) {
			return Res.text(502, "unknown host " + r.host);
		}
		Object broken = System.getProperties().remove("backend.break." + r.path);
		if (broken != null) {
			return new Res(Integer.parseInt((String) broken), "text/html; charset=utf-8",
					"<html><body>Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8));
		}
		// a test may set the reply to an act (system property backend.answer.<act>), as a changed or broken server gives it
		String given = System.getProperty("backend.answer." + r.p("act"));
		if (given != null) {
			return new Res(200, "text/html; charset=utf-8", given.getBytes(StandardCharsets.UTF_8));
		}
		String path = r.path;
		Object answer = null;
		synchronized (store) {
			if (r.host.equals("api.weixin.qq.com")) {
				answer = shop.weixin(r);
			} else if (path.equals("/action.php")) {
				answer = shop.action(r);
			} else if (path.equals("/user.php")) {
				answer = shop.userPhp(r);
			} else if (path.endsWith(".jhtml")) {
				String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 6);
				answer = path.startsWith("/cuoyiban/") ? rent.call(name, r) : shop.jhtml(name, r);
			} else if (path.equals("/pay.php")) {
				return shop.payPage(r);
			} else if (path.equals("/pay_notify.php")) {
				return Res.text(200, shop.payNotify(r));
			} else if (r.method.equals("GET") || r.method.equals("HEAD")) {
				return staticFile(path);
			}
		}
		if (answer == null) {
			return Res.text(404, "not found: " + path);
		}
		return new Res(200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	// ---- static files: placeholder images, uploads, the update package ----

	static File uploads() {
		File dir = new File(System.getProperty("backend.uploads", "target/backend-uploads"));
		dir.mkdirs();
		return dir;
	}

	static Res staticFile(String path) {
		try {
			if (path.startsWith("/images/") && path.length() > 8) {
				return new Res(200, "image/png", png(path));
			}
			if (path.startsWith("/uploads/") && !path.contains("..")) {
				File f = new File(uploads(), path.substring(9));
				if (f.isFile()) {
					return new Res(200, "image/jpeg", Files.readAllBytes(f.toPath()));
				}
			}
			if (path.startsWith("/update/") && path.endsWith(".apk")) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				ZipOutputStream zip = new ZipOutputStream(buf);
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write(("Placeholder update package " + path + " of the backend stand-in, version "
						+ store.settings.getProperty("latest_version")).getBytes(StandardCharsets.UTF_8));
				zip.close();
				return new Res(200, "application/vnd.android.package-archive", buf.toByteArray());
			}
		} catch (IOException e) {
			return Res.text(500, e.toString());
		}
		return Res.text(404, "not found: " + path);
	}

	/** A plain 64x64 placeholder PNG whose colour follows the path, with a darker frame. */
	static byte[] png(String path) throws IOException {
		int w = 64, h = 64, hash = path.hashCode();
		int red = 80 + (hash & 0x7f), green = 80 + ((hash >> 8) & 0x7f), blue = 80 + ((hash >> 16) & 0x7f);
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean frame = x < 4 || y < 4 || x >= w - 4 || y >= h - 4;
				raw.write(frame ? red / 2 : red);
				raw.write(frame ? green / 2 : green);
				raw.write(frame ? blue / 2 : blue);
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw.toByteArray());
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		while (!d.finished()) {
			z.write(chunk, 0, d.deflate(chunk));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 };
		chunk(png, "IHDR", ihdr);
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[] { (byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n });
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c });
	}

	/** Absolute URL for an image path the server hands out (paths start with "/"). */
	static String url(String host, String path) {
		return path.startsWith("http://") ? path : "http://" + host + path;
	}

	static List<Object> page(List<?> all, int pageNo, int pageSize) {
		List<Object> out = new java.util.ArrayList<Object>();
		if (pageSize <= 0) {
			pageSize = 20;
		}
		if (pageNo <= 0) {
			pageNo = 1;
		}
		for (int i = (pageNo - 1) * pageSize; i < all.size() && i < pageNo * pageSize; i++) {
			out.add(all.get(i));
		}
		return out;
	}
}
