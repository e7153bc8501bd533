package com.dalrator.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver, started by the start command and the tests, never built into the app.
 * It listens on the address of the setting dalrator.serverUrl, keeps its state in memory, seeded
 * from the data files in stubs/server/data, logs every request and answers 404 to a path that no
 * part registered. Each part registers its endpoints from its own class (see PARTS).
 */
public final class StandIn {

	/** A registered answer for one path. */
	public interface Endpoint {
		Object answer(Request request) throws Exception;
	}

	/** A part's endpoints: the class com.dalrator.standin.NamePart, with data file name.json. */
	public interface Part {
		void register(StandIn standIn);
	}

	/** Parts by name; a part whose class is absent is skipped. The common part comes first. */
	private static final String[] PARTS = { "Common", "Account", "Browse", "Engage", "Shop", "VertA", "VertB",
			"VertC", "VertD" };

	private static StandIn instance;

	public final String baseUrl;
	public final JSONObject state = new JSONObject(true);
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private final File dataDir;
	private final File uploadDir;
	private final HttpServer server;
	private int inFlight;
	private byte[] placeholder;

	/** The one server of this JVM, started on the first call on the configured address. */
	public static synchronized StandIn get() {
		if (instance == null) {
			try {
				instance = new StandIn(serverUrl());
			} catch (Exception e) {
				throw new IllegalStateException("stand-in did not start (a test that uses it runs with"
						+ " @RunWith(com.dalrator.start.AppRunner.class), which keeps one stand-in for all tests)", e);
			}
		}
		return instance;
	}

	/** The setting dalrator.serverUrl: the system property, else the app's shipped properties file. */
	static String serverUrl() throws Exception {
		String url = System.getProperty("dalrator.serverUrl");
		if (url == null) {
			Properties p = new Properties();
			try (InputStream in = StandIn.class.getResourceAsStream("/dalrator-server.properties")) {
				p.load(in);
			}
			url = p.getProperty("dalrator.serverUrl");
		}
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	/**
	 * Port 0 in the setting takes a free port, and the setting then names it, so that an app
	 * started after this in the same process talks to this server.
	 */
	private StandIn(String url) throws Exception {
		File base = new File(System.getProperty("basedir", "."));
		dataDir = new File(base, "stubs/server/data");
		uploadDir = Files.createTempDirectory("standin-upload").toFile();
		URI uri = new URI(url);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		baseUrl = uri.getScheme() + "://" + uri.getHost() + ":" + server.getAddress().getPort();
		System.setProperty("dalrator.serverUrl", baseUrl);
		server.createContext("/", this::exchange);
		server.setExecutor(Executors.newFixedThreadPool(8, r -> {
			Thread t = new Thread(r, "standin-" + System.nanoTime());
			t.setDaemon(true);
			return t;
		}));
		for (String name : PARTS) {
			try {
				Class<?> c = Class.forName("com.dalrator.standin." + name + "Part");
				((Part) c.getDeclaredConstructor().newInstance()).register(this);
			} catch (ClassNotFoundException absent) {
				// that part has no endpoints yet
			}
		}
		reset();
		server.start();
	}

	/** State back to the seed files (in the order of PARTS), log cleared. */
	public synchronized void reset() {
		state.clear();
		log.clear();
		for (String name : PARTS) {
			File f = new File(dataDir, name.toLowerCase() + ".json");
			if (f.exists()) {
				try {
					merge(state, JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
				} catch (Exception e) {
					throw new IllegalStateException("bad seed file " + f, e);
				}
			}
		}
	}

	/** Arrays are concatenated, objects merged key by key, other values replaced. */
	private static void merge(JSONObject into, JSONObject from) {
		for (Map.Entry<String, Object> e : from.entrySet()) {
			Object old = into.get(e.getKey());
			if (old instanceof JSONArray && e.getValue() instanceof JSONArray) {
				((JSONArray) old).addAll((JSONArray) e.getValue());
			} else if (old instanceof JSONObject && e.getValue() instanceof JSONObject) {
				((JSONObject) old).putAll((JSONObject) e.getValue());
			} else {
				into.put(e.getKey(), e.getValue());
			}
		}
	}

	/**
	 * Registers an endpoint on an exact path. Several parts may serve one path for their own
	 * callers: an endpoint that answers null hands the request on to the one registered before it.
	 */
	public void on(String path, Endpoint endpoint) {
		final Endpoint before = endpoints.get(path);
		endpoints.put(path, before == null ? endpoint : r -> {
			Object answer = endpoint.answer(r);
			return answer != null ? answer : before.answer(r);
		});
	}

	/** The named list of the state, made when absent. */
	public synchronized JSONArray list(String name) {
		JSONArray a = state.getJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			state.put(name, a);
		}
		return a;
	}

	/** The first object of the list whose field equals the value, compared as strings, or null. */
	public synchronized JSONObject find(String list, String field, Object value) {
		for (Object o : list(list)) {
			JSONObject j = (JSONObject) o;
			if (value != null && String.valueOf(value).equals(j.getString(field))) {
				return j;
			}
		}
		return null;
	}

	/** 1 + the largest "id" of the list. */
	public synchronized long nextId(String list) {
		long max = 0;
		for (Object o : list(list)) {
			Long id = ((JSONObject) o).getLong("id");
			if (id != null && id > max) {
				max = id;
			}
		}
		return max + 1;
	}

	public List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	/** True while a request is being answered. */
	public synchronized boolean busy() {
		return inFlight > 0;
	}

	/** Keeps an uploaded file and gives the path it is served back under. */
	String store(String name, byte[] data) throws Exception {
		String safe = System.nanoTime() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		Files.write(new File(uploadDir, safe).toPath(), data);
		return "/upload/" + safe;
	}

	private void exchange(HttpExchange ex) {
		synchronized (this) {
			inFlight++;
		}
		try {
			Request r = new Request(this, ex);
			String path = r.path;
			Endpoint e = endpoints.get(path);
			Reply reply;
			if (e != null) {
				Object answer;
				synchronized (this) {
					answer = e.answer(r);
				}
				reply = Reply.of(answer);
			} else if (path.startsWith("/upload/")) {
				File f = new File(uploadDir, path.substring("/upload/".length()));
				reply = f.isFile() ? Reply.of(200, "application/octet-stream", Files.readAllBytes(f.toPath()))
						: Reply.status(404, "not found");
			} else if (path.matches("(?i).*(image|\\.png|\\.jpe?g|\\.gif).*")) {
				// Sent as bytes: a device reads any body as a stream, while the JVM would turn an
				// image type into an AWT image source.
				reply = Reply.of(200, "application/octet-stream", placeholder());
			} else {
				reply = Reply.status(404, "no such endpoint: " + path);
			}
			log.add(r.method + " " + path + " key=" + r.appKey() + " body=" + r.params().keySet()
					+ (reply.status == 200 ? "" : " -> " + reply.status));
			ex.getResponseHeaders().set("Content-Type", reply.contentType);
			for (String[] h : reply.headers) {
				ex.getResponseHeaders().add(h[0], h[1]);
			}
			ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(reply.body);
			}
		} catch (Throwable t) {
			log.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " -> 500 " + t);
			try {
				byte[] msg = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(500, msg.length);
				ex.getResponseBody().write(msg);
			} catch (Exception ignored) {
				// the client went away
			}
		} finally {
			ex.close();
			synchronized (this) {
				inFlight--;
			}
		}
	}

	/** One plain grey square, the placeholder every image path answers. */
	private synchronized byte[] placeholder() throws Exception {
		if (placeholder == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0xB0BEC5));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			placeholder = out.toByteArray();
		}
		return placeholder;
	}
}
