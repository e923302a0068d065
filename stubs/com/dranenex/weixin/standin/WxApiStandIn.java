package com.dranenex.weixin.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 替身：代替微信的接口服务器（api.weixin.qq.com 与 api.mch.weixin.qq.com），只在本机 127.0.0.1 上供测试和示例使用。
 * 登录与支付是微信的服务，这里不重建，只按收到的请求作答，状态保存在内存中；HTTP 明文，不验证证书。
 * <p>
 * 用法：java com.dranenex.weixin.standin.WxApiStandIn 端口 weixin.properties（与模块读同一个配置文件）
 * </p>
 * <p>
 * 测试自己调用的 GET /standin：paid=订单号 标记订单已支付；balance=分 设企业付款余额；openid=…&amp;name=… 设用户实名；
 * owner=token或ticket 查它属于哪个 app id。订单不会自己变为已支付。
 * </p>
 */
public class WxApiStandIn {

	private static final Properties props = new Properties();

	/** app id → secret */
	private static final Map<String, String> secrets = new HashMap<>();

	/** access_token → app id */
	private static final Map<String, String> tokens = new HashMap<>();

	/** ticket → app id */
	private static final Map<String, String> tickets = new HashMap<>();

	private static final Set<String> usedCodes = new HashSet<>();

	/** out_trade_no → 订单（trade_state、total_fee、transaction_id） */
	private static final Map<String, Map<String, String>> orders = new HashMap<>();

	/** openid → 实名 */
	private static final Map<String, String> names = new HashMap<>();

	private static long balance;

	public static void main(String[] args) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
			props.load(in);
		}
		for (String app : new String[] { "mp", "mpPay", "ma", "app" }) {
			if (props.getProperty(app + "AppId") != null) {
				secrets.put(props.getProperty(app + "AppId"), props.getProperty(app + "AppSecret"));
			}
		}
		// 默认执行器只有一个线程，请求依次处理
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", WxApiStandIn::handle);
		server.start();
		System.out.println("WxApiStandIn started on 127.0.0.1:" + args[0]);
	}

	private static void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = new HashMap<>();
			if (exchange.getRequestURI().getRawQuery() != null) {
				for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				}
			}
			String answer;
			if (path.equals("/cgi-bin/token")) {
				answer = token(query);
			} else if (path.equals("/cgi-bin/ticket/getticket")) {
				answer = ticket(query);
			} else if (path.equals("/sns/jscode2session")) {
				answer = jscode2session(query);
			} else if (path.equals("/standin")) {
				answer = control(query);
			} else {
				Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
				answer = pay(path, parseXml(body.hasNext() ? body.next() : "<xml/>"));
			}
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private static String token(Map<String, String> query) {
		String error = checkApp(query, false);
		if (error != null) {
			return error;
		}
		// Tokens stay valid for the life of the process, though the answer says 7200 seconds and
		// WeChat drops them after that; grant_type is not checked, while WeChat's token call
		// requires client_credential.
		String token = UUID.randomUUID().toString();
		tokens.put(token, query.get("appid"));
		return json("access_token", token, "expires_in", 7200);
	}

	private static String ticket(Map<String, String> query) {
		String appId = tokens.get(query.get("access_token"));
		if (appId == null || !"jsapi".equals(query.get("type"))) {
			return json("errcode", 40001, "errmsg", "invalid credential");
		}
		// Tickets, like tokens, never expire here.
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, appId);
		return json("errcode", 0, "errmsg", "ok", "ticket", ticket, "expires_in", 7200);
	}

	private static String jscode2session(Map<String, String> query) throws Exception {
		// grant_type is not read here, while WeChat's session call requires authorization_code.
		String error = checkApp(query, true);
		if (error != null) {
			return error;
		}
		String code = query.get("js_code");
		if (code == null || code.isEmpty()) {
			return json("errcode", 41008, "errmsg", "missing code");
		}
		// Since a code is accepted once and the openid is derived from the code alone, every login
		// gives a new openid here, whereas WeChat gives the same user the same openid each time.
		if (!usedCodes.add(code)) {
			return json("errcode", 40029, "errmsg", "invalid code");
		}
		// 同一个 code 总是得到同一个 openid
		String openid = "o" + hex(MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8))).substring(0, 27);
		return json("openid", openid, "session_key", UUID.randomUUID().toString());
	}

	/**
	 * app id 须为配置中的（maOnly 时须为小程序的），secret 须与之相符
	 */
	private static String checkApp(Map<String, String> query, boolean maOnly) {
		String appId = query.get("appid");
		if (!secrets.containsKey(appId) || maOnly && !appId.equals(props.getProperty("maAppId"))) {
			return json("errcode", 40013, "errmsg", "invalid appid");
		}
		if (!secrets.get(appId).equals(query.get("secret"))) {
			return json("errcode", 40001, "errmsg", "invalid credential");
		}
		return null;
	}

	private static String control(Map<String, String> query) {
		if (query.containsKey("paid")) {
			Map<String, String> order = orders.get(query.get("paid"));
			order.put("trade_state", "SUCCESS");
			order.put("transaction_id", "42" + System.nanoTime());
		}
		if (query.containsKey("balance")) {
			balance = Long.parseLong(query.get("balance"));
		}
		if (query.containsKey("name")) {
			names.put(query.get("openid"), query.get("name"));
		}
		String owner = query.get("owner");
		return owner == null ? "OK" : tokens.getOrDefault(owner, tickets.get(owner));
	}

	private static String pay(String path, Map<String, String> request) throws Exception {
		boolean transfers = path.equals("/mmpaymkttransfers/promotion/transfers");
		String appId = request.get(transfers ? "mch_appid" : "appid");
		String key = props.getProperty("payMchSecret");
		Map<String, String> answer = new TreeMap<>();
		if (!secrets.containsKey(appId) || !props.getProperty("payMchId").equals(request.get(transfers ? "mchid" : "mch_id"))) {
			answer.put("return_msg", "appid或mch_id错误");
		} else if (!sign(request, request.get("sign_type"), key).equals(request.get("sign"))) {
			answer.put("return_msg", "签名错误");
		}
		if (answer.containsKey("return_msg")) {
			answer.put("return_code", "FAIL");
			return toXml(answer);
		}
		String outTradeNo = request.get("out_trade_no");
		// Orders are found only by out_trade_no; WeChat's query and refund also accept
		// transaction_id instead.
		Map<String, String> order = orders.get(outTradeNo);
		if (transfers) {
			if (Long.parseLong(request.get("amount")) > balance) {
				answer.put("err_code", "NOTENOUGH");
			} else if ("FORCE_CHECK".equals(request.get("check_name")) && !Objects.equals(names.get(request.get("openid")), request.get("re_user_name"))) {
				answer.put("err_code", "NAME_MISMATCH");
			} else {
				balance -= Long.parseLong(request.get("amount"));
				answer.put("partner_trade_no", request.get("partner_trade_no"));
				answer.put("payment_no", "10" + System.nanoTime());
				answer.put("payment_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
		} else if (path.equals("/pay/unifiedorder")) {
			if (order != null) {
				answer.put("err_code", "OUT_TRADE_NO_USED");
			} else {
				// Only a repeated out_trade_no is refused; WeChat also rejects an order that lacks
				// required fields such as body or notify_url.
				order = new HashMap<>();
				order.put("trade_state", "NOTPAY");
				order.put("total_fee", request.get("total_fee"));
				orders.put(outTradeNo, order);
				answer.put("trade_type", request.get("trade_type"));
				answer.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
				if ("NATIVE".equals(request.get("trade_type"))) {
					answer.put("code_url", "weixin://wxpay/bizpayurl?pr=" + Long.toString(System.nanoTime(), 36));
				}
			}
		} else if (order == null) {
			answer.put("err_code", "ORDERNOTEXIST");
		} else if (path.equals("/pay/orderquery")) {
			answer.putAll(order);
			answer.put("out_trade_no", outTradeNo);
		} else if (path.equals("/pay/closeorder")) {
			if ("SUCCESS".equals(order.get("trade_state"))) {
				answer.put("err_code", "ORDERPAID");
			} else {
				order.put("trade_state", "CLOSED");
			}
		} else if (path.equals("/secapi/pay/refund")) {
			if (!"SUCCESS".equals(order.get("trade_state"))) {
				answer.put("err_code", "TRADE_STATE_ERROR");
			} else if (Long.parseLong(request.get("refund_fee")) > Long.parseLong(order.get("total_fee"))) {
				answer.put("err_code", "INVALID_REQ");
			} else {
				answer.put("out_refund_no", request.get("out_refund_no"));
				answer.put("refund_id", "50" + System.nanoTime());
				answer.put("refund_fee", request.get("refund_fee"));
			}
		} else {
			answer.put("err_code", "NOT_FOUND");
		}
		answer.put("return_code", "SUCCESS");
		answer.put("return_msg", "OK");
		answer.put("result_code", answer.containsKey("err_code") ? "FAIL" : "SUCCESS");
		if (answer.containsKey("err_code")) {
			answer.put("err_code_des", answer.get("err_code"));
		}
		// 企业付款的结果不签名
		if (!transfers) {
			answer.put("appid", appId);
			answer.put("mch_id", request.get("mch_id"));
			answer.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
			answer.put("sign", sign(answer, request.get("sign_type"), key));
		}
		return toXml(answer);
	}

	/**
	 * 微信支付签名：非空参数（除 sign）按名称排序拼接 key，MD5 或 HMAC-SHA256，大写十六进制
	 */
	public static String sign(Map<String, String> params, String signType, String key) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if (!entry.getKey().equals("sign") && entry.getValue() != null && !entry.getValue().isEmpty()) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		byte[] data = text.append("key=").append(key).toString().getBytes(StandardCharsets.UTF_8);
		if ("HMAC-SHA256".equals(signType)) {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return hex(mac.doFinal(data));
		}
		return hex(MessageDigest.getInstance("MD5").digest(data));
	}

	private static String hex(byte[] bytes) {
		return String.format("%0" + bytes.length * 2 + "X", new BigInteger(1, bytes));
	}

	private static String json(Object... pairs) {
		Map<Object, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return new Gson().toJson(map);
	}

	private static Map<String, String> parseXml(String xml) throws Exception {
		Map<String, String> map = new HashMap<>();
		NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement()
				.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				map.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
			}
		}
		return map;
	}

	private static String toXml(Map<String, String> map) {
		StringBuilder xml = new StringBuilder("<xml>");
		for (Map.Entry<String, String> entry : map.entrySet()) {
			xml.append('<').append(entry.getKey()).append('>').append(entry.getValue()).append("</").append(entry.getKey()).append('>');
		}
		return xml.append("</xml>").toString();
	}
}
