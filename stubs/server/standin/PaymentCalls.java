package standin;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Payment calls of the stand-in: orders, MyCard cards, the payment page, Google Play crediting and
 * the customer-care page. Orders are numbered from 1. The stand-in starts knowing no cards:
 * /pay/card/issue makes a new one (answering its cardId and cardPwd), which pays one order.
 * A Google Play purchase token is credited once; a repeat is refused.
 */
class PaymentCalls {
	/** The address the payment page links to when paid; the SDK catches it before any load. */
	static final String PAY_OVER = "http://pay.vendor.example/payover";
	static final String[] CHANNELS = { "mycard_payment", "fun_point", "banktransfer", "mol_new" };
	static final String[] ORDER_FIELDS = { "gameid", "serverid", "roleid", "qudao", "uid", "amount", "customParameter" };

	final AtomicInteger orders = new AtomicInteger();
	/** cards issued: card id to password */
	final Map<String, String> cards = new ConcurrentHashMap<String, String>();
	final Set<String> usedCards = ConcurrentHashMap.newKeySet();
	final Set<String> creditedTokens = ConcurrentHashMap.newKeySet();
	final Random random = new Random();

	static void register(GameServer server) {
		final PaymentCalls calls = new PaymentCalls();
		server.route("/pay/order", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.order(r);
			}
		});
		server.route("/pay/card", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.card(r);
			}
		});
		server.route("/pay/card/issue", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.issueCard(r);
			}
		});
		server.route("/pay/page", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.page(r);
			}
		});
		server.route("/pay/google", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.google(r);
			}
		});
		server.route("/sdk/customercare", new GameServer.Call() {
			public void answer(GameServer.Request r) throws IOException {
				calls.customerCare(r);
			}
		});
	}

	static String refuse(String message) {
		return "{\"state\":\"0\",\"message\":" + GameServer.quote(message) + "}";
	}

	/** The reason an order is refused, or null: it needs a uid and an amount above 0. */
	static String checkOrder(GameServer.Request r) {
		if (r.param("uid").length() == 0) {
			return "请先登录";
		}
		try {
			if (Double.parseDouble(r.param("amount")) > 0) {
				return null;
			}
		} catch (NumberFormatException e) {
		}
		return "储值金额有误";
	}

	/** /pay/order: numbers the order and answers the address of its payment page. */
	void order(GameServer.Request r) throws IOException {
		String refused = checkOrder(r);
		String qudao = r.param("qudao");
		if (refused == null && !Arrays.asList(CHANNELS).contains(qudao)) {
			refused = "不支持的储值渠道: " + qudao;
		}
		if (refused != null) {
			r.json(refuse(refused));
			return;
		}
		int order = orders.incrementAndGet();
		if ("fun_point".equals(qudao)) {
			// FUN points are transferred at once: the answer is the transfer's result
			r.json("{\"state\":\"1\",\"response\":{\"order\":\"" + order + "\",\"uid\":" + GameServer.quote(r.param("uid"))
					+ ",\"points\":" + GameServer.quote(r.param("amount")) + "}}");
			return;
		}
		StringBuilder page = new StringBuilder("http://" + r.exchange.getRequestHeaders().getFirst("Host") + "/pay/page?order=" + order);
		for (String field : ORDER_FIELDS) {
			page.append('&').append(field).append('=').append(URLEncoder.encode(r.param(field), StandardCharsets.UTF_8));
		}
		if ("mol_new".equals(qudao)) {
			r.json("{\"state\":\"1\",\"response\":\"success\",\"message\":" + GameServer.quote(page.toString()) + "}");
		} else {
			r.json("{\"state\":\"1\",\"response\":" + GameServer.quote(page.toString()) + "}");
		}
	}

	/** /pay/card/issue: a new MyCard card the stand-in knows. */
	void issueCard(GameServer.Request r) throws IOException {
		String cardId = "MC" + (10000000 + random.nextInt(90000000));
		String cardPwd = String.valueOf(100000 + random.nextInt(900000));
		cards.put(cardId, cardPwd);
		r.json("{\"cardId\":\"" + cardId + "\",\"cardPwd\":\"" + cardPwd + "\"}");
	}

	/** /pay/card: pays an order with an issued card that has not paid one yet. */
	void card(GameServer.Request r) throws IOException {
		String refused = checkOrder(r);
		String cardId = r.param("cardId");
		if (refused == null && !r.param("cardPwd").equals(cards.get(cardId))) {
			refused = "卡号或密码错误";
		}
		if (refused == null && !usedCards.add(cardId)) {
			refused = "此卡已使用";
		}
		if (refused != null) {
			r.json(refuse(refused));
			return;
		}
		r.json("{\"state\":\"1\",\"order\":\"" + orders.incrementAndGet() + "\",\"message\":\"支付成功\"}");
	}

	/** /pay/page: the order and a link to the pay-over address. */
	void page(GameServer.Request r) throws IOException {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>支付</title></head><body><h3>订单 "
				+ GameServer.escape(r.param("order")) + "</h3><ul>");
		for (String field : ORDER_FIELDS) {
			html.append("<li>").append(field).append(": ").append(GameServer.escape(r.param(field))).append("</li>");
		}
		html.append("</ul><a href=\"").append(PAY_OVER).append("?order=").append(GameServer.escape(r.param("order")))
				.append("\">完成支付</a></body></html>");
		r.html(html.toString());
	}

	static String jsonString(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
		return m.find() ? m.group(1) : "";
	}

	/** /pay/google: credits a Google Play purchase whose token has not been credited before. */
	void google(GameServer.Request r) throws IOException {
		String data = r.param("purchaseData");
		String token = jsonString(data, "purchaseToken");
		if (r.param("uid").length() == 0) {
			r.json(refuse("请先登录"));
		} else if (token.length() == 0) {
			r.json(refuse("购买数据有误"));
		} else if (!creditedTokens.add(token)) {
			r.json(refuse("此购买已入账"));
		} else {
			r.json("{\"state\":\"1\",\"message\":\"入账成功\",\"orderId\":" + GameServer.quote(jsonString(data, "orderId"))
					+ ",\"productId\":" + GameServer.quote(jsonString(data, "productId")) + "}");
		}
	}

	/** /sdk/customercare: a plain page for the player and the game. */
	void customerCare(GameServer.Request r) throws IOException {
		r.html("<html><head><meta charset=\"UTF-8\"><title>客服中心</title></head><body><h3>客服中心</h3><p>玩家: "
				+ GameServer.escape(r.param("uid")) + "</p><p>游戏: " + GameServer.escape(r.param("gameid"))
				+ "</p><p>订单有问题请留言，客服会尽快回复。</p></body></html>");
	}
}
