// Stand-in for the game's servers (device ids, the platform's sign-in, pay and invite services, the
// game servers): one small HTTP server on localhost:18480, the port the manifest and strings.xml
// name, run inside the JVM of the tests and the start. Payments stay unpaid unless a test calls
// markPaid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	public static final String BASE = "http://localhost:18480";
	/** Every request received, as path?query. */
	public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private static HttpServer server;
	private static final Map<String, String> deviceIds = new HashMap<>();
	private static final Map<String, String> userIds = new HashMap<>();
	private static final Map<String, String> sessions = new HashMap<>();
	private static final Set<String> orders = new HashSet<>();
	private static final Set<String> paidOrders = new HashSet<>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18480), 0);
		server.createContext("/", StandInServer::handle);
		server.start();
	}

	/** The payer's side: marks an order that this server issued as paid. */
	public static synchronized void markPaid(String orderId) {
		paidOrders.add(orderId);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(path + "?" + query);
		byte[] body;
		try {
			body = path.startsWith("/icons/") ? icon(path) : answer(path, parse(query)).toString().getBytes("UTF-8");
		} catch (Exception e) {
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> q = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	private static synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
		JSONObject a = new JSONObject();
		String userId = q.getOrDefault("userid", q.getOrDefault("platformuserid", ""));
		boolean knownUser = userIds.containsValue(userId);
		switch (path) {
			case "/index.php/ixnevio":
				String deviceId = deviceIds.get(q.get("deviceid"));
				if (deviceId == null) {
					deviceId = String.valueOf(10001 + deviceIds.size());
					deviceIds.put(q.get("deviceid"), deviceId);
				}
				return a.put("result", "true").put("data", deviceId);
			case "/index.php":
			case "/game/role":
				return a.put("result", "true");
			case "/platform/login":
				String account = q.getOrDefault("account", "");
				if (account.isEmpty() || q.getOrDefault("password", "").isEmpty()) {
					return a.put("code", 0).put("desc", "account and password are required");
				}
				if (!userIds.containsKey(account)) {
					userIds.put(account, String.valueOf(50001 + userIds.size()));
				}
				String session = UUID.randomUUID().toString();
				sessions.put(session, account);
				return a.put("code", 1).put("session", session).put("userid", userIds.get(account));
			case "/login_three":
				String signedIn = sessions.get(q.get("session"));
				return a.put("userid", signedIn == null ? "" : userIds.get(signedIn))
						.put("serverlisturl", BASE + "/game/serverlist").put("userinfourl", BASE + "/game/userinfo");
			case "/game/serverlist":
				return a.put("serverlist", new JSONArray()
						.put(new JSONObject().put("sid", "1").put("name", "Server 1").put("centerurl", "/center"))
						.put(new JSONObject().put("sid", "2").put("name", "Server 2").put("centerurl", "/center")))
						.put("maintainnotice", "Maintenance every Tuesday 05:00-07:00");
			case "/game/center":
				return knownUser ? a.put("result", "true").put("productlist", products()) : a.put("result", "false");
			case "/platform/gamepay/info":
				return a.put("code", 1).put("item", new JSONArray().put(payWay("Taiwan Mobile", "TWM"))
						.put(payWay("Far EasTone", "FET")).put(payWay("Credit card", "WEB")));
			case "/platform/gamepay/order":
				if (userId.isEmpty() || !q.getOrDefault("amount", "").matches("\\d+(\\.\\d+)?")) {
					return a.put("code", 0).put("desc", "unknown user or amount");
				}
				String orderId = "O" + (orders.size() + 1);
				orders.add(orderId);
				return a.put("code", 1).put("orderid", orderId).put("drarilio_v1_oid", "V" + orderId)
						.put("redirectUrl", BASE + "/pay").put("postAry", new JSONObject()
								.put("payments", q.get("platformType")).put("appid", "legameshushan")
								.put("account", userId).put("returnUrl", q.get("returnUrl"))
								.put("amount", q.get("amount")).put("orderid", orderId));
			case "/platform/gamepay/twm_products":
				JSONArray itemList = new JSONArray();
				JSONArray products = products();
				for (int i = 0; i < products.length(); i++) {
					String id = products.getJSONObject(i).getString("id");
					itemList.put(new JSONObject().put("goog_productid", id).put("productid", "twm_" + id));
				}
				return a.put("code", 1).put("itemList", itemList);
			case "/platform/gamepay/verify":
				return a.put("code", paidOrders.contains(q.get("orderid")) && orders.contains(q.get("orderid")) ? 1 : 0);
			case "/platform/invite/reward":
				return knownUser && !q.getOrDefault("sid", "").isEmpty()
						? a.put("code", 1).put("rewards", new JSONArray().put(new JSONObject()
								.put("id", "invite").put("name", "Diamonds").put("amount", 10)))
						: a.put("code", 0).put("desc", "unknown player");
		}
		throw new JSONException("no such request: " + path);
	}

	private static JSONArray products() throws JSONException {
		return new JSONArray()
				.put(new JSONObject().put("id", "diamond_60").put("name", "60 Diamonds").put("amount", "30").put("rate", "2"))
				.put(new JSONObject().put("id", "diamond_330").put("name", "330 Diamonds").put("amount", "150").put("rate", "2.2"));
	}

	private static JSONObject payWay(String name, String type) throws JSONException {
		return new JSONObject().put("name", name).put("type", type).put("icon", BASE + "/icons/" + type + ".png")
				.put("platformType", type.toLowerCase()).put("returnUrl", BASE + "/pay/return");
	}

	/** A plain square icon, its colour taken from its name. */
	private static byte[] icon(String path) throws IOException {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
