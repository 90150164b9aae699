// Stands in for the app's two servers, which can't be had: the API (api.petnearby.example:8080,
// uploads at www.dogapp.example:8080) and the GPS tracker (api.dogtrack.example:8080). One HTTPS
// server on port 8080 of the address that api.petnearby.example resolves to (the hosts file
// points all the names there) answers the paths of both. Data comes from data.json and changes
// with what the app sends; answers are the app's own entity classes written by GsonFactory.
// It speaks HTTPS, as the app does, with the self-signed certificate in stubs/standin.p12 (PKCS12,
// password "standin", valid for all the names of stubs/hosts; the README tells how it was made).
// Clients trust it with the same file as their trust store:
// -Djavax.net.ssl.trustStore=stubs/standin.p12 -Djavax.net.ssl.trustStorePassword=standin.
package stubserver;

import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talmemex.haogougou.network.data.HttpResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

	static final String DATA_FILE = "stubs/stubserver/data.json";
	static final String KEY_STORE = "stubs/standin.p12";
	static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();
	static final String HOST = "api.petnearby.example";
	static final int PORT = 8080;
	/** Host part of the absolute picture URLs that some answers carry. */
	static final String BASE = "https://" + HOST + ":" + PORT;

	interface Endpoint {
		Object answer(Req r);
	}

	/** Ends an answer with a non-zero ret and this message. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	static Data data;
	static final Map<String, Endpoint> ROUTES = new HashMap<String, Endpoint>();
	/** Uploaded and seeded pictures by path. */
	static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();
	static HttpsServer sServer;

	/**
	 * Starts the server once per JVM; later calls do nothing. Robolectric loads this class anew in
	 * each sandbox, so the mark that it runs is a system property, which all copies see.
	 */
	public static void startOnce() {
		synchronized (System.getProperties()) {
			if (System.getProperty("stubserver.running") == null) {
				try {
					start();
				} catch (IOException e) {
					throw new IllegalStateException("stand-in server did not start", e);
				}
				System.setProperty("stubserver.running", String.valueOf(sServer.getAddress()));
			}
		}
	}

	public static void main(String[] args) {
		startOnce();
		System.out.println("stand-in server on " + System.getProperty("stubserver.running"));
	}

	static void start() throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(new File(DATA_FILE)), StandardCharsets.UTF_8);
		data = new Gson().fromJson(in, Data.class);
		in.close();
		data.init();
		StoreEndpoints.register();
		FashionEndpoints.register();
		HealthEndpoints.register();
		DogEndpoints.register();
		TrackerEndpoints.register();
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", StandInServer::handle);
		// one thread: requests are answered one after another, so the state needs no locks
		server.setExecutor(Executors.newSingleThreadExecutor());
		server.start();
		sServer = server;
	}

	/** TLS with the key and certificate of KEY_STORE. */
	static SSLContext tls() throws IOException {
		try (FileInputStream in = new FileInputStream(KEY_STORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEY_STORE_PASSWORD);
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, KEY_STORE_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			// The JDK builds its table of TLS groups once per JVM, at the first engine. Robolectric
			// puts Conscrypt first among the providers, and Conscrypt can't describe every group, so
			// the table is built here without it; otherwise no handshake in this JVM succeeds.
			Provider conscrypt = Security.getProvider("Conscrypt");
			Security.removeProvider("Conscrypt");
			try {
				context.createSSLEngine();
			} finally {
				if (conscrypt != null) {
					Security.insertProviderAt(conscrypt, 1);
				}
			}
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException("no key for the stand-in server in " + KEY_STORE, e);
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			if (path.startsWith("/files/")) {
				body = FILES.get(path);
				type = "image/png";
				if (body == null && path.startsWith("/files/seed/")) {
					body = seedPicture();
				}
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else if (!ROUTES.containsKey(path)) {
				status = 404;
				body = new byte[0];
			} else {
				Req r = new Req(ex);
				Object answer;
				try {
					answer = ROUTES.get(path).answer(r);
				} catch (Fail f) {
					answer = fail(1, f.getMessage());
				}
				body = GsonFactory.getDefaultInstance().toString(answer).getBytes(StandardCharsets.UTF_8);
				if (r.multipart) {
					// the app reads multipart answers only as text/html
					type = "text/html; charset=UTF-8";
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	static HttpResult<Object> ok(Object value) {
		HttpResult<Object> r = new HttpResult<Object>();
		r.message = "";
		r.data = value;
		return r;
	}

	static <T extends HttpResult<?>> T ok(T r) {
		r.message = "";
		return r;
	}

	static HttpResult<Object> fail(int ret, String message) {
		HttpResult<Object> r = ok((Object) null);
		r.ret = ret;
		r.message = message;
		return r;
	}

	/** Keeps an uploaded picture and gives the path that serves it back. */
	static String store(byte[] picture) {
		String path = "/files/" + data.newId() + ".jpg";
		FILES.put(path, picture);
		return path;
	}

	/** The picture served for every picture path of data.json: a grey square. */
	static byte[] seedPicture() throws IOException {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16 * 16; i++) {
			image.setRGB(i % 16, i / 16, 0x999999);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'+08:00'";

	static String now() {
		return time(new Date().getTime());
	}

	static String time(long millis) {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date(millis));
	}

	/** Millis of a time as the app writes it ("2014-06-01T10:00:00+08:00" or "2014-06-01"). */
	static long millis(String time) {
		try {
			if (time.length() <= 10) {
				return new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime();
			}
			return new SimpleDateFormat(TIME_FORMAT).parse(time).getTime();
		} catch (ParseException e) {
			throw new Fail("bad time " + time);
		}
	}

	/** Metres between two points. */
	static int distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** One page of a list, pages counted from 1; without size the whole list. */
	static class Page<T> {
		List<T> items = new ArrayList<T>();
		int current, total, size;

		Page(List<T> all, Req r) {
			size = r.params.containsKey("size") ? r.integer("size") : Math.max(all.size(), 1);
			if (size <= 0) {
				throw new Fail("bad size " + size);
			}
			current = Math.max(r.params.containsKey("page") ? r.integer("page") : 1, 1);
			total = (all.size() + size - 1) / size;
			for (int i = (current - 1) * size; i < all.size() && i < current * size; i++) {
				items.add(all.get(i));
			}
		}
	}

	/** What the app sent: query, form or multipart fields, and multipart files. */
	static class Req {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		boolean multipart;

		Req(HttpExchange ex) throws IOException {
			parseQuery(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("multipart/form-data")) {
				multipart = true;
				parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(body, StandardCharsets.UTF_8));
			}
		}

		void parseQuery(String query) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}

		void parseMultipart(byte[] body, String boundary) {
			// ISO-8859-1 keeps one char per byte, so the parts can be cut as text
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head);
				String content = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
				String name = field(headers, "name");
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (field(headers, "filename") != null) {
					files.put(name, bytes);
				} else {
					params.put(name, new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		static String field(String headers, String key) {
			int at = headers.indexOf(" " + key + "=\"");
			if (at < 0) {
				return null;
			}
			int start = at + key.length() + 3;
			return headers.substring(start, headers.indexOf('"', start));
		}

		/** A parameter that must be there and not be empty. */
		String str(String key) {
			String v = params.get(key);
			if (v == null || v.trim().isEmpty()) {
				throw new Fail("missing parameter " + key);
			}
			return v;
		}

		/** A parameter that may be left out: null then. */
		String opt(String key) {
			String v = params.get(key);
			return v == null || v.isEmpty() ? null : v;
		}

		String uuid() {
			return str("uuid");
		}

		/** A parameter that must be there and be a number that parse reads. */
		<T> T number(String key, Function<String, T> parse) {
			try {
				return parse.apply(str(key).trim());
			} catch (NumberFormatException e) {
				throw new Fail("bad parameter " + key);
			}
		}

		int integer(String key) {
			return number(key, Integer::parseInt);
		}

		long id(String key) {
			return number(key, Long::parseLong);
		}

		double dbl(String key) {
			return number(key, Double::parseDouble);
		}

		boolean flag(String key) {
			return integer(key) == 1;
		}
	}
}
