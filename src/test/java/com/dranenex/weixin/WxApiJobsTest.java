/*
 * Integration tests for the module's WeChat calls. A WxApiStandIn process is started once, in a
 * separate JVM on a free port, and WxParam is pointed at it through a temporary properties file.
 * Each test calls the real services and checks either the results or the CustomException codes. A
 * /standin query URL lets tests read or change that process's state, such as who owns a token,
 * whether an order is paid, or a payment balance.
 */
package com.dranenex.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranenex.json.utils.JsonUtil;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.common.base.WxResultCode;
import com.dranenex.weixin.core.WxManager;
import com.dranenex.weixin.dto.ma.user.WxMaCode2SessionResult;
import com.dranenex.weixin.dto.mp.user.AccessToken;
import com.dranenex.weixin.dto.pay.WxPayCompanyPayRequest;
import com.dranenex.weixin.dto.pay.WxPayMpOrderResult;
import com.dranenex.weixin.dto.pay.WxPayNativeOrderResult;
import com.dranenex.weixin.dto.pay.WxPayOrderCloseRequest;
import com.dranenex.weixin.dto.pay.WxPayOrderQueryRequest;
import com.dranenex.weixin.dto.pay.WxPayRefundRequest;
import com.dranenex.weixin.dto.pay.WxPayUnifiedOrderRequest;
import com.dranenex.weixin.service.ma.user.WxMaUserService;
import com.dranenex.weixin.service.pay.WxPayService;
import com.dranenex.weixin.standin.WxApiStandIn;
import com.dranenex.weixin.utils.WxHttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 每个调用微信的功能，经由在自己 JVM 中启动的 WxApiStandIn
 */
public class WxApiJobsTest {

	private static Process standIn;

	private static String baseUrl;

	@BeforeClass
	public static void startStandIn() throws Exception {
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// child process can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// The child reuses this JVM's java binary and classpath, and stderr is merged into stdout
		// so one reader sees all output.
		standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				WxApiStandIn.class.getName(), String.valueOf(port), "src/test/resources/weixin.properties").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		// Blocks until the child prints a line containing started, echoing earlier lines, so tests
		// begin only after that line.
		for (String line = out.readLine(); !line.contains("started"); line = out.readLine()) {
			System.out.println(line);
		}
		baseUrl = "http://127.0.0.1:" + port;
		// With no extra keys, init points both API base URLs at the child.
		init("");
		// 退款与企业付款需要商户证书：一个以商户号为密码的空 PKCS12
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// load(null, null) creates an empty key store, which is then written to the configured
		// certificate path with the merchant id as its password.
		keyStore.load(null, null);
		try (OutputStream file = new FileOutputStream(WxParam.getPayMchKeyPath())) {
			keyStore.store(file, WxParam.getMchId().toCharArray());
		}
	}

	@AfterClass
	public static void stopStandIn() {
		// destroy ends the child JVM so it does not outlive the test run.
		standIn.destroy();
	}

	/**
	 * 读取 weixin.properties，再用临时文件指向替身并改写 extra 中的键
	 */
	private static void init(String extra) throws Exception {
		File file = File.createTempFile("weixin", ".properties");
		// With extra empty, only the two base URLs are written;
		// managerKeepsTokensAndTicketOfEachApp passes mpAppSecret=wrong as a third line.
		Files.write(file.toPath(), ("apiBaseUrl=" + baseUrl + "\npayBaseUrl=" + baseUrl + "\n" + extra).getBytes());
		WxParam.initParam(null);
		WxParam.initParam(file.getPath());
	}

	private static String standIn(String query) throws Exception {
		// Returns only the first line of the reply, which is all any caller here reads.
		try (Scanner scanner = new Scanner(new URL(baseUrl + "/standin?" + query).openStream(), "UTF-8")) {
			return scanner.nextLine();
		}
	}

	/**
	 * Passes only when call throws a CustomException with exactly this code. The AssertionError
	 * from fail is not a CustomException, so it escapes the catch, and so does any other
	 * exception.
	 */
	private static void assertCode(String code, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("应抛出 " + code);
		} catch (CustomException e) {
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void managerKeepsTokensAndTicketOfEachApp() throws Exception {
		// A wrong secret makes the manager hand out null for both the mp token and the ticket.
		init("mpAppSecret=wrong");
		assertNull(WxManager.getMpToken());
		assertNull(WxManager.getTicket());

		init("");
		AccessToken mpToken = WxManager.getMpToken();
		assertEquals(WxParam.getMpAppId(), standIn("owner=" + mpToken.getAccess_token()));
		// assertSame shows that the manager reuses the same token instance on the second call.
		assertSame(mpToken, WxManager.getMpToken());
		assertFalse(mpToken.isExpired());
		// expires_in 0 makes a token expired at once, because the elapsed milliseconds are
		// compared against 0 * 1000.
		assertTrue(((AccessToken) JsonUtil.fromJson("{\"access_token\":\"x\",\"expires_in\":0}", AccessToken.class)).isExpired());
		assertEquals(WxParam.getMaAppId(), standIn("owner=" + WxManager.getMaToken().getAccess_token()));
		// The ticket's owner is the mp app id, not the mini-program one.
		assertEquals(WxParam.getMpAppId(), standIn("owner=" + WxManager.getTicket().getTicket()));
	}

	@Test
	public void getHidesSecretAndClosesConnection() throws Exception {
		Map<String, String> params = new HashMap<>();
		params.put("secret", "s3cr3t");
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try (ServerSocket server = new ServerSocket(0)) {
			// The GET runs on another thread because this thread must play the server side on the
			// raw socket.
			FutureTask<String> get = new FutureTask<>(() -> WxHttpUtils.doSimpleGet("http://127.0.0.1:" + server.getLocalPort() + "/x", params));
			new Thread(get).start();
			try (Socket socket = server.accept()) {
				// A two-second read timeout makes the test fail instead of hanging if the client
				// never closes.
				socket.setSoTimeout(2000);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				// Skips the request line and headers, up to the blank line that ends them.
				while (!in.readLine().isEmpty()) {
				}
				// A minimal reply in which Content-Length 2 frames exactly the {} body.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
				assertEquals("{}", get.get());
				// 请求结束即关闭客户端，连接随之关闭
				assertEquals(-1, in.read());
			}
		} finally {
			System.setOut(out);
		}
		// Everything the GET printed to System.out was captured, and the secret query value must
		// not appear in it.
		assertFalse(log.toString().contains("s3cr3t"));
	}

	@Test
	public void maUserInfo() throws Exception {
		WxMaCode2SessionResult result = WxMaUserService.getUserInfo("code-1");
		assertNotNull(result.getOpenid());
		assertNotNull(result.getSession_key());
		// An empty code is expected to fail with error code 41008.
		assertCode("41008", () -> WxMaUserService.getUserInfo(""));
	}

	/**
	 * Rebuilds the JSAPI parameters under their client names, with package and without paySign, to
	 * recompute the expected signature.
	 */
	private static Map<String, String> payParams(WxPayMpOrderResult result) {
		Map<String, String> params = new HashMap<>();
		params.put("appId", result.getAppId());
		params.put("timeStamp", result.getTimeStamp());
		params.put("nonceStr", result.getNonceStr());
		params.put("package", result.getPackageValue());
		params.put("signType", result.getSignType());
		return params;
	}

	@Test
	public void createOrder() throws Exception {
		WxPayMpOrderResult mp = WxPayService.createOrder(
				WxPayUnifiedOrderRequest.createUnifiedOrderRequest("商品", "JS-1", 100, "127.0.0.1", "JSAPI", "oUser", null, true));
		assertEquals(WxParam.getMpAppId(), mp.getAppId());
		assertTrue(mp.getPackageValue().startsWith("prepay_id=wx"));
		assertEquals(WxApiStandIn.sign(payParams(mp), "MD5", WxParam.getMchKey()), mp.getPaySign());

		// The factory signed with MD5, so after switching to HMAC-SHA256 the request must be
		// signed again; isMp false also selects the mini-program app id.
		WxPayUnifiedOrderRequest sha = WxPayUnifiedOrderRequest.createUnifiedOrderRequest("商品", "JS-2", 100, "127.0.0.1", "JSAPI", "oUser", null, false);
		sha.setSignType("HMAC-SHA256");
		sha.checkAndSign(WxParam.getMchKey());
		WxPayMpOrderResult shaResult = WxPayService.createOrder(sha);
		assertEquals("HMAC-SHA256", shaResult.getSignType());
		assertEquals(WxApiStandIn.sign(payParams(shaResult), "HMAC-SHA256", WxParam.getMchKey()), shaResult.getPaySign());

		WxPayNativeOrderResult nativeResult = WxPayService.createOrder(
				WxPayUnifiedOrderRequest.createUnifiedOrderRequest("商品", "NA-1", 100, "127.0.0.1", "NATIVE", null, "P1", true));
		assertTrue(nativeResult.getCodeUrl().startsWith("weixin://wxpay/bizpayurl?pr="));

		try {
			// An APP trade type is rejected with the message 不支持的微信支付.
			WxPayService.createOrder(WxPayUnifiedOrderRequest.createUnifiedOrderRequest("商品", "APP-1", 100, "127.0.0.1", "APP", null, null, true));
			fail();
		} catch (CustomException e) {
			assertEquals("不支持的微信支付", e.getMessage());
		}
		// JS-1 was ordered at the start of this test, so reusing it gives OUT_TRADE_NO_USED.
		assertCode("OUT_TRADE_NO_USED", () -> WxPayService.createOrder(
				WxPayUnifiedOrderRequest.createUnifiedOrderRequest("商品", "JS-1", 100, "127.0.0.1", "JSAPI", "oUser", null, true)));
	}

	@Test
	public void queryAndCloseOrder() throws Exception {
		// Trace: a new NATIVE order Q-1 reads NOTPAY, closing it gives SUCCESS, and it then reads
		// CLOSED; the unknown number NONE gives ORDERNOTEXIST.
		WxPayService.createOrder(WxPayUnifiedOrderRequest.createUnifiedOrderRequest("商品", "Q-1", 100, "127.0.0.1", "NATIVE", null, "P1", true));
		assertEquals("NOTPAY", WxPayService.queryOrder(WxPayOrderQueryRequest.createQueryRequest("Q-1", true)).getTradeState());
		assertEquals("SUCCESS", WxPayService.closeOrder(WxPayOrderCloseRequest.createCloseRequest("Q-1", true)).getResultCode());
		assertEquals("CLOSED", WxPayService.queryOrder(WxPayOrderQueryRequest.createQueryRequest("Q-1", true)).getTradeState());
		assertCode("ORDERNOTEXIST", () -> WxPayService.queryOrder(WxPayOrderQueryRequest.createQueryRequest("NONE", true)));
	}

	@Test
	public void refundNeedsPaidOrder() throws Exception {
		WxPayService.createOrder(WxPayUnifiedOrderRequest.createUnifiedOrderRequest("商品", "R-1", 100, "127.0.0.1", "NATIVE", null, "P1", true));
		// Refunding an unpaid order fails with TRADE_STATE_ERROR; after paid=R-1 marks the order
		// paid, the same refund number RF-1 succeeds for 60 of 100.
		assertCode("TRADE_STATE_ERROR", () -> WxPayService.refund(WxPayRefundRequest.createRefundRequest("R-1", "RF-1", 100, 60, true)));
		standIn("paid=R-1");
		assertNotNull(WxPayService.refund(WxPayRefundRequest.createRefundRequest("R-1", "RF-1", 100, 60, true)).getRefundId());
	}

	@Test
	public void companyPay() throws Exception {
		// The name is URL-encoded because it is non-ASCII text inside a query string.
		standIn("balance=1000&openid=oUser&name=" + java.net.URLEncoder.encode("张三", "UTF-8"));
		assertNotNull(WxPayService.companyPay(
				WxPayCompanyPayRequest.createCompanyPayRequest("C-1", "oUser", "FORCE_CHECK", "张三", 600, "奖励", "127.0.0.1", true)).getPaymentNo());
		// Trace: a balance of 1000 minus the 600 paid for C-1 leaves 400, which is short of
		// another 600, so NO_MONEY is expected.
		assertCode(WxResultCode.CompanyPay.NO_MONEY, () -> WxPayService.companyPay(
				WxPayCompanyPayRequest.createCompanyPayRequest("C-2", "oUser", "NO_CHECK", null, 600, "奖励", "127.0.0.1", true)));
		// C-3 asks for only 100 but names 李四 while 张三 was set, so USER_NAME_ERROR is expected.
		assertCode(WxResultCode.CompanyPay.USER_NAME_ERROR, () -> WxPayService.companyPay(
				WxPayCompanyPayRequest.createCompanyPayRequest("C-3", "oUser", "FORCE_CHECK", "李四", 100, "奖励", "127.0.0.1", true)));
	}
}
