package standin;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The passport calls: guest sign-in by OpenUDID, binding a guest to an email and password, the
 * user behind an authcookie, and the third parties' (QQ, Renren, Baidu) login pages. The third
 * parties are not rebuilt: each type's page is a plain form that issues a cookie for the name
 * entered and redirects (302) to the SDK's callback address with authcookie and nickname.
 */
class GuestCalls {

	/** One passport user. */
	static class User {
		String uid, userName, email, nickname;

		String json() {
			return "{\"uid\":" + GameServer.quote(uid) + ",\"icon\":\"\",\"user_name\":" + GameServer.quote(userName)
					+ ",\"email\":" + GameServer.quote(email) + ",\"nickname\":" + GameServer.quote(nickname) + "}";
		}
	}

	static void register(final GameServer server) {
		final AtomicInteger nextUid = new AtomicInteger(200001);
		/* OpenUDID to its guest, while unbound */
		final Map<String, User> guests = new ConcurrentHashMap<String, User>();
		/* "type:name" to the third party's user */
		final Map<String, User> thirdUsers = new ConcurrentHashMap<String, User>();
		/* authcookie to its user: every cookie this server issued */
		final Map<String, User> cookies = new ConcurrentHashMap<String, User>();
		/* bound guests: OpenUDID behind a cookie */
		final Map<String, String> cookieUdids = new ConcurrentHashMap<String, String>();

		// 游客登录: openudid -> the same guest for the same OpenUDID, a new cookie each time
		server.route("/passport/guest", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				String udid = r.param("openudid");
				if (udid.length() == 0) {
					r.json("{\"code\":\"P00001\",\"msg\":\"缺少设备标识\"}");
					return;
				}
				User guest = guests.get(udid);
				if (guest == null) {
					guest = new User();
					guest.uid = String.valueOf(nextUid.getAndIncrement());
					guest.userName = "guest" + guest.uid;
					guest.email = "";
					guest.nickname = "游客" + guest.uid;
					guests.put(udid, guest);
				}
				String cookie = UUID.randomUUID().toString().replace("-", "");
				cookies.put(cookie, guest);
				cookieUdids.put(cookie, udid);
				r.json("{\"code\":\"A00000\",\"data\":{\"authcookie\":" + GameServer.quote(cookie) + ",\"userinfo\":"
						+ guest.json() + "}}");
			}
		});

		// 绑定帐号: authcookie, email, password -> the guest becomes the account (server.accounts)
		server.route("/passport/bind", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				String cookie = r.param("authcookie");
				String email = r.param("email");
				String password = r.param("password");
				User user = cookies.get(cookie);
				if (user == null) {
					r.json("{\"code\":\"A00001\",\"msg\":\"登录已失效，请重新登录\"}");
				} else if (email.length() == 0 || password.length() == 0) {
					r.json("{\"code\":\"P00001\",\"msg\":\"邮箱和密码不能为空\"}");
				} else if (server.accounts.containsKey(email)) {
					r.json("{\"code\":\"P00108\",\"msg\":\"该邮箱已被注册\"}");
				} else {
					server.accounts.put(email, password);
					user.email = email;
					user.userName = email;
					String udid = cookieUdids.remove(cookie);
					if (udid != null) {
						guests.remove(udid);
					}
					r.json("{\"code\":\"A00000\",\"data\":{\"authcookie\":" + GameServer.quote(cookie) + ",\"userinfo\":"
							+ user.json() + "}}");
				}
			}
		});

		// 以authcookie获取用户信息
		server.route("/passport/userinfo", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				User user = cookies.get(r.param("authcookie"));
				if (user == null) {
					r.json("{\"code\":\"A00001\",\"msg\":\"登录已失效，请重新登录\"}");
				} else {
					r.json("{\"code\":\"A00000\",\"data\":{\"userinfo\":" + user.json() + "}}");
				}
			}
		});

		// 第三方登录页面: ?type=1 百度, 3 人人网, 4 腾讯 (2 新浪微博)
		server.route("/passport/third", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				String name = thirdName(r.param("type"));
				if (name == null) {
					r.reply(404, "text/html", "<html><body>未知的登录方式</body></html>");
					return;
				}
				r.html("<html><head><meta charset=\"UTF-8\"><title>" + name + "登录</title></head><body><h3>" + name
						+ "帐号登录</h3><form method=\"get\" action=\"/passport/third/login\"><input type=\"hidden\" name=\"type\" value=\""
						+ GameServer.escape(r.param("type")) + "\"><input name=\"name\" placeholder=\"帐号\">"
						+ "<input type=\"submit\" value=\"登录\"></form></body></html>");
			}
		});

		// the page's form target: a cookie for the name entered, then on to the SDK's callback address
		server.route("/passport/third/login", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				String type = r.param("type");
				String name = r.param("name");
				if (thirdName(type) == null || name.length() == 0) {
					r.html("<html><body>请输入帐号 <a href=\"/passport/third?type=" + GameServer.escape(type)
							+ "\">返回</a></body></html>");
					return;
				}
				User user = thirdUsers.get(type + ":" + name);
				if (user == null) {
					user = new User();
					user.uid = String.valueOf(nextUid.getAndIncrement());
					user.userName = name;
					user.email = "";
					user.nickname = name;
					thirdUsers.put(type + ":" + name, user);
				}
				String cookie = UUID.randomUUID().toString().replace("-", "");
				cookies.put(cookie, user);
				String host = r.exchange.getRequestHeaders().getFirst("Host");
				r.exchange.getResponseHeaders().set("Location", "http://" + (host == null ? "127.0.0.1" : host)
						+ "/passport/third/callback?authcookie=" + cookie + "&nickname="
						+ URLEncoder.encode(name, StandardCharsets.UTF_8));
				r.exchange.sendResponseHeaders(302, -1);
			}
		});
	}

	static String thirdName(String type) {
		if ("1".equals(type)) {
			return "百度";
		} else if ("2".equals(type)) {
			return "新浪微博";
		} else if ("3".equals(type)) {
			return "人人网";
		} else if ("4".equals(type)) {
			return "腾讯";
		}
		return null;
	}
}
