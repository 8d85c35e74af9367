/*
 * Stand-in for the app's server, which cannot be had: a small working replacement written from
 * what the app sends and parses. It listens on 127.0.0.1:80 (the app's dev host names point here
 * through stubs/hosts) and serves the poll, the gallery list and its photo files, the deal claim
 * and the booking redirect. Its data comes from data.json beside it (system property
 * server.data overrides the path) and changes only in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplacementServer {

	/** Tables sent by update id; "message" rides along the same way. */
	static final String[] SYNCED = {"cat", "poi", "user_comment", "message"};

	private static HttpServer server;
	private static JSONObject data;
	private static long updateId;
	private static File photoDir = new File("target/server-photos");

	/** Starts the server once per JVM; a port already bound means another class loader runs it. */
	public static synchronized void start() {
		if (server != null)
			return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			load();
			s.createContext("/", ReplacementServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "replacement-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
		} catch (BindException e) {
			System.err.println("ReplacementServer: port 80 in use, taken as already running");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	/** The live state: data.json as changed since start, plus "received" (poi, user_comment, user_event, claims). Null unless started in this class loader. */
	public static synchronized JSONObject data() {
		return server == null ? null : data;
	}

	private static void load() throws IOException, JSONException {
		String path = System.getProperty("server.data", "stubs/server/data.json");
		data = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
		updateId = 0;
		for (String table : SYNCED)
			for (JSONObject row : rows(table))
				updateId = Math.max(updateId, row.getLong("update_id"));
		data.put("received", new JSONObject().put("poi", new JSONArray()).put("user_comment", new JSONArray())
				.put("user_event", new JSONArray()).put("claims", new JSONArray()));
		photoDir.mkdirs();
		// seed photos: a small solid-colour JPEG each
		for (JSONObject photo : rows("photos")) {
			File f = new File(photoDir, photo.getString("file"));
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			int rgb = Integer.decode(photo.optString("colour", "#808080"));
			for (int y = 0; y < 240; y++)
				for (int x = 0; x < 320; x++)
					img.setRGB(x, y, rgb);
			ImageIO.write(img, "jpg", f);
		}
	}

	private static List<JSONObject> rows(String table) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		Object o = data.opt(table);
		if (o instanceof JSONObject)
			list.add((JSONObject) o);
		else if (o instanceof JSONArray)
			for (int i = 0; i < ((JSONArray) o).length(); i++)
				list.add(((JSONArray) o).getJSONObject(i));
		return list;
	}

	private static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> query = form(x.getRequestURI().getRawQuery());
		byte[] body = x.getRequestBody().readAllBytes();
		int code = 200;
		String type = "application/json; charset=utf-8";
		byte[] out = new byte[0];
		try {
			synchronized (ReplacementServer.class) {
				if (path.equals("/appserver/poll.php")) {
					out = bytes(poll(multipart(x.getRequestHeaders().getFirst("Content-Type"), body)));
				} else if (path.equals("/api-v1/photos/list")) {
					String host = x.getRequestHeaders().getFirst("Host");
					out = bytes(photos(query.get("poi_id"), host == null ? "dev.server.example" : host));
				} else if (path.startsWith("/photos/")) {
					File f = new File(photoDir, new File(path).getName());
					type = "image/jpeg";
					if (f.isFile())
						out = Files.readAllBytes(f.toPath());
					else
						code = 404;
				} else if (path.equals("/api-v1/deals/claim")) {
					out = bytes(claim(form(new String(body, StandardCharsets.UTF_8))));
				} else if (path.equals("/api-v1/poi/link/redirect")) {
					JSONObject links = data.getJSONObject("links").optJSONObject(query.get("poi_id"));
					String url = links == null ? null : links.optString(query.get("type"), links.optString("booking", null));
					if (url == null) {
						code = 404;
					} else {
						code = 302;
						x.getResponseHeaders().set("Location", url);
					}
				} else {
					code = 404;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = bytes(e.toString());
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		if (out.length > 0)
			x.getResponseBody().write(out);
		x.close();
	}

	/** One poll: keep what came in, then answer with the rows newer than the app's update_id. */
	private static JSONObject poll(Map<String, byte[]> parts) throws Exception {
		JSONObject in = new JSONObject(new String(parts.get("jsondata"), StandardCharsets.UTF_8));
		JSONObject got = data.getJSONObject("received");
		String user = in.optString("user_id", "0");
		if (user.isEmpty() || user.equals("0")) {
			data.put("last_user_id", data.optInt("last_user_id") + 1);
			user = "" + data.getInt("last_user_id");
		}
		JSONArray pois = in.optJSONArray("poi");
		for (int i = 0; pois != null && i < pois.length(); i++) {
			JSONObject p = pois.getJSONObject(i);
			got.getJSONArray("poi").put(p);
			byte[] file = parts.get("file_" + p.optString("file_id"));
			if (p.has("file_id") && file != null) {
				String name = "upload" + (data.getJSONArray("photos").length() + 1) + ".jpg";
				Files.write(new File(photoDir, name).toPath(), file);
				data.getJSONArray("photos").put(new JSONObject().put("poi_id", p.getLong("poi_id"))
						.put("title", p.optString("photo_title")).put("file", name));
			}
		}
		JSONArray comments = in.optJSONArray("user_comment");
		for (int i = 0; comments != null && i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			got.getJSONArray("user_comment").put(c);
			long id = 1000;
			for (JSONObject row : rows("user_comment"))
				id = Math.max(id, Long.parseLong(row.getString("_id")));
			data.getJSONArray("user_comment").put(new JSONObject().put("update_id", ++updateId).put("action", "new")
					.put("_id", "" + (id + 1)).put("poi_id", c.getLong("poi_id")).put("user_id", c.optInt("user_id") == 0 ? Integer.parseInt(user) : c.opt("user_id"))
					.put("comment_text_en", c.optString("user_comment")).put("reply_text_en", "")
					.put("modified", c.optLong("timestamp")).put("rating", c.opt("rating")));
		}
		JSONArray events = in.optJSONArray("user_event");
		for (int i = 0; events != null && i < events.length(); i++)
			got.getJSONArray("user_event").put(events.get(i));

		JSONObject reply = new JSONObject().put("user_id", user);
		long since = Long.parseLong(in.optString("update_id", "0"));
		List<Object[]> newer = new ArrayList<Object[]>();
		for (String table : SYNCED)
			for (JSONObject row : rows(table))
				if (row.getLong("update_id") > since)
					newer.add(new Object[] {row.getLong("update_id"), table, row});
		newer.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
		// at most rows_per_answer cat + poi rows go in one answer; the rest waits (buffer_full)
		int batch = data.optInt("rows_per_answer", 5);
		int sent = 0;
		long last = since;
		boolean full = false;
		for (Object[] n : newer) {
			String table = (String) n[1];
			boolean counted = table.equals("cat") || table.equals("poi");
			if (counted && sent >= batch && (Long) n[0] > last) {
				full = true;
				break;
			}
			if (counted)
				sent++;
			last = (Long) n[0];
			JSONObject row = new JSONObject(n[2].toString());
			row.remove("update_id");
			if (table.equals("message"))
				reply.put("message", row.getString("text"));
			else
				list(reply, table).put(row);
		}
		reply.put("update_id", full ? last : updateId);
		reply.put("buffer_full", full);

		// deals and suggestions are current lists, sent whole on every poll (the app replaces its own)
		double lat = Double.parseDouble(in.optString("latitude", "0"));
		double lon = Double.parseDouble(in.optString("longitude", "0"));
		int radius = data.getInt("deal_radius");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		for (JSONObject d : rows("deal")) {
			JSONObject deal = near(d, lat, lon, radius);
			if (deal != null && deal.optInt("active") == 1 && deal.getString("starts_at").compareTo(now) <= 0
					&& deal.getString("ends_at").compareTo(now) > 0)
				list(reply, "deal").put(deal);
		}
		if (reply.has("deal"))
			reply.put("deal_radius", radius);
		for (JSONObject s : rows("suggestion")) {
			JSONObject suggestion = near(s, lat, lon, radius);
			if (in.optInt("suggestion") == 1 && suggestion != null)
				list(reply, "suggestion").put(suggestion);
		}
		return reply;
	}

	/** A copy of row with "distance" (km) from the app's position, or null if beyond radius (m); position 0,0 is unknown. */
	private static JSONObject near(JSONObject row, double lat, double lon, int radius) throws JSONException {
		JSONObject copy = new JSONObject(row.toString());
		double km = 0;
		if (lat != 0 || lon != 0) {
			double dLat = Math.toRadians(row.getDouble("latitude") - lat);
			double dLon = Math.toRadians(row.getDouble("longitude") - lon);
			double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(row.getDouble("latitude"))) * Math.pow(Math.sin(dLon / 2), 2);
			km = 6371 * 2 * Math.asin(Math.sqrt(h));
		}
		copy.put("distance", Math.round(km * 100) / 100.0);
		return km * 1000 > radius ? null : copy;
	}

	private static JSONArray photos(String poiId, String host) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject photo : rows("photos"))
			if (String.valueOf(photo.get("poi_id")).equals(poiId))
				list.put(new JSONObject().put("url", "http://" + host + "/photos/" + photo.getString("file"))
						.put("title", photo.optString("title")));
		return list;
	}

	private static JSONObject claim(Map<String, String> f) throws JSONException {
		JSONObject deal = null;
		for (JSONObject d : rows("deal"))
			if (String.valueOf(d.get("id")).equals(f.get("id")))
				deal = d;
		if (deal == null)
			return new JSONObject().put("error", "Unknown deal");
		int required;
		try {
			required = Integer.parseInt(f.get("required"));
		} catch (NumberFormatException e) {
			return new JSONObject().put("error", "Invalid number of vouchers");
		}
		int done = deal.getInt("redemptions");
		if (required < 1 || done + required > deal.getInt("maximum_redemptions"))
			return new JSONObject().put("error", "Not enough vouchers left");
		JSONArray claims = data.getJSONObject("received").getJSONArray("claims");
		int mine = 0;
		for (int i = 0; i < claims.length(); i++) {
			JSONObject c = claims.getJSONObject(i);
			if (c.getString("id").equals(f.get("id")) && c.getString("user_id").equals(f.get("user_id")))
				mine += c.getInt("required");
		}
		int perUser = deal.optInt("maximum_redemptions_per_user");
		if (perUser > 0 && mine + required > perUser)
			return new JSONObject().put("error", "No more vouchers for this user");
		JSONArray codes = new JSONArray();
		for (int i = 1; i <= required; i++)
			codes.put("SF" + deal.get("id") + "-" + (done + i));
		deal.put("redemptions", done + required);
		deal.put("claimed_count", deal.optInt("claimed_count") + 1);
		claims.put(new JSONObject().put("id", f.get("id")).put("user_id", String.valueOf(f.get("user_id")))
				.put("required", required).put("vouchers", codes));
		return new JSONObject().put("vouchers", codes);
	}

	/** Parts of a multipart/form-data body by field name. */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!m.find())
			return parts;
		byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int from = start + delimiter.length;
			int next = indexOf(body, delimiter, from);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, from, head - from, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			if (name.find())
				parts.put(name.group(1), java.util.Arrays.copyOfRange(body, head + 4, next - 2));
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] in, byte[] what, int from) {
		outer: for (int i = from; i <= in.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (in[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static Map<String, String> form(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null)
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return map;
	}

	private static JSONArray list(JSONObject o, String key) throws JSONException {
		if (!o.has(key))
			o.put(key, new JSONArray());
		return o.getJSONArray(key);
	}

	private static byte[] bytes(Object o) {
		return o.toString().getBytes(StandardCharsets.UTF_8);
	}
}
