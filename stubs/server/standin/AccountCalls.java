package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Account calls of the stand-in game server (not the real one): SOAP customerCustomersdklogin and
 * customerCustomerCreate on /api/soap/customer, quick register, find password and the agreement
 * page. Accounts live in server.accounts (email to password); both SOAP calls and quick register
 * need a session id the server handed out by urn:login.
 */
class AccountCalls {
	private final GameServer server;
	/** customer ids, given to an account the first time it is created or logs in */
	private final Map<String, Integer> ids = new ConcurrentHashMap<String, Integer>();
	private final AtomicInteger nextId = new AtomicInteger(1000);
	private final SecureRandom random = new SecureRandom();

	private AccountCalls(GameServer server) {
		this.server = server;
	}

	static void register(GameServer server) {
		final AccountCalls calls = new AccountCalls(server);
		server.route("/api/soap/customer", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.soapCustomer(r);
			}
		});
		server.route("/sdk/qregister", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.quickRegister(r);
			}
		});
		server.route("/sdk/findpwd", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.findPassword(r);
			}
		});
		server.route("/sdk/agreement", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				r.html("<html><head><meta charset=\"UTF-8\"><title>用户服务协议</title></head><body><h1>用户服务协议</h1>"
						+ "<p>本协议是您与游戏平台之间关于帐号注册和使用的约定。注册即表示您同意本协议。</p></body></html>");
			}
		});
	}

	private int customerId(String email) {
		Integer id = ids.get(email);
		if (id == null) {
			ids.putIfAbsent(email, nextId.incrementAndGet());
			id = ids.get(email);
		}
		return id;
	}

	void soapCustomer(GameServer.Request r) throws IOException {
		String session = r.soapValue("sessionId");
		if (session == null || !server.sessions.containsKey(session)) {
			r.xml(GameServer.soapFault("5", "Session expired. Try to relogin."));
		} else if (r.body.contains("customerCustomersdklogin")) {
			login(r);
		} else if (r.body.contains("customerCustomerCreate")) {
			create(r);
		} else {
			r.xml(GameServer.soapFault("3", "Invalid api path."));
		}
	}

	/** Answers a known email with its password with the customer's fields, anything else with a fault. */
	private void login(GameServer.Request r) throws IOException {
		String email = r.soapItem("email");
		String password = r.soapItem("password");
		if (email == null || password == null || !password.equals(server.accounts.get(email))) {
			r.xml(GameServer.soapFault("1", "用户名或密码错误"));
			return;
		}
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String sign = md5(customerId(email) + email + ts + server.apiKey);
		r.xml(GameServer.soap("<ns1:customerCustomersdkloginResponse xmlns:ns1=\"urn:Magento\"><result xsi:type=\"ns1:customerCustomerEntity\">"
				+ "<customer_id xsi:type=\"xsd:int\">" + customerId(email) + "</customer_id>"
				+ "<email xsi:type=\"xsd:string\">" + GameServer.escape(email) + "</email>"
				+ "<sign xsi:type=\"xsd:string\">" + sign + "</sign>"
				+ "<ts xsi:type=\"xsd:string\">" + ts + "</ts>"
				+ "</result></ns1:customerCustomersdkloginResponse>"));
	}

	/** Creates the account and answers its id, or fault 100 for an email it already has. */
	private void create(GameServer.Request r) throws IOException {
		String email = r.soapValue("email");
		String password = r.soapValue("password");
		if (email == null || email.length() == 0 || password == null || password.length() == 0) {
			r.xml(GameServer.soapFault("102", "Invalid customer data."));
		} else if (server.accounts.putIfAbsent(email, password) != null) {
			r.xml(GameServer.soapFault("100", "Customer email already exists."));
		} else {
			r.xml(GameServer.soap("<ns1:customerCustomerCreateResponse xmlns:ns1=\"urn:Magento\"><result xsi:type=\"xsd:int\">"
					+ customerId(email) + "</result></ns1:customerCustomerCreateResponse>"));
		}
	}

	/** A new account with a made-up email and password for a session the server handed out. */
	void quickRegister(GameServer.Request r) throws IOException {
		if (!server.sessions.containsKey(r.param("sessionId"))) {
			r.json("{\"state\":\"0\",\"message\":" + GameServer.quote("会话无效") + "}");
			return;
		}
		int id;
		String email;
		do {
			id = nextId.incrementAndGet();
			email = "q" + id + "@players.example";
		} while (server.accounts.containsKey(email));
		String password = new BigInteger(40, random).toString(36);
		while (password.length() < 6) {
			password = "0" + password;
		}
		server.accounts.put(email, password);
		ids.put(email, id);
		r.json("{\"state\":\"1\",\"message\":{\"email\":" + GameServer.quote(email) + ",\"password\":"
				+ GameServer.quote(password) + "}}");
	}

	/** Says whether it knows the email (it would mail a reset link to it). */
	void findPassword(GameServer.Request r) throws IOException {
		String email = r.param("email");
		if (server.accounts.containsKey(email)) {
			r.json("{\"state\":\"1\",\"message\":" + GameServer.quote("密码重置邮件已发送至 " + email) + "}");
		} else {
			r.json("{\"state\":\"0\",\"message\":" + GameServer.quote("该邮箱尚未注册") + "}");
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
