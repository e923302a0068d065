/*
 * Runs the example servlets in an embedded Jetty server on a loopback port and calls them over
 * HTTP. Server and base URL are static, started once before all tests and stopped after them, so
 * both tests share one server and the settings loaded at startup.
 */
package com.dranenex.weixin.example;

import static org.junit.Assert.assertEquals;

import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.service.pay.WxPayNotifyTest;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 示例的两个 Servlet，经由 Jetty
 */
public class WxExampleTest {

	private static Server server;

	private static String baseUrl;

	@BeforeClass
	public static void startJetty() throws Exception {
		WxParam.initParam(null);
		// Port 0 lets the system choose a free port, which is read back from the first connector
		// after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		server.setHandler(WxExample.context());
		server.start();
		baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopJetty() throws Exception {
		server.stop();
	}

	@Test
	public void loginRedirectsToAuthorize() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/mp/login?state=s1").openConnection();
		// Redirects are not followed, so the 302 and its Location header stay visible.
		connection.setInstanceFollowRedirects(false);
		assertEquals(302, connection.getResponseCode());
		// redirect_uri keeps port 8080 whatever port the server got, so it does not follow the
		// request's host; state s1 passes through unchanged.
		assertEquals("https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx1111111111111111"
				+ "&redirect_uri=http%3A%2F%2F127.0.0.1%3A8080%2Fmp%2Fback&response_type=code&scope=snsapi_userinfo&state=s1#wechat_redirect",
				connection.getHeaderField("Location"));
	}

	/**
	 * setDoOutput turns the call into a POST; the XML goes out as UTF-8 and the whole reply comes
	 * back as one token.
	 */
	private static String notify(String xml) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + "/pay/notify").openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			return scanner.useDelimiter("\\A").next();
		}
	}

	@Test
	public void notifyRepliesPerResult() throws Exception {
		assertEquals("<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg></xml>", notify(WxPayNotifyTest.SIGNED_NOTIFY));
		// 含中文的通知按 UTF-8 读取，签名才对得上（测试以 US-ASCII 为默认字符集运行）
		assertEquals("<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg></xml>", notify(WxPayNotifyTest.SIGNED_NOTIFY
				.replace("<bank_type>", "<attach>测试</attach><bank_type>").replace("832E8A6D6FC22DAD9F29F2A053376015", "21F29297830FBB38CFACB184B3E86447")));
		// Replacing 100 with 1 changes only total_fee, which breaks the sign, so the reply is a
		// bare FAIL.
		assertEquals("<xml><return_code>FAIL</return_code></xml>", notify(WxPayNotifyTest.SIGNED_NOTIFY.replace("100", "1")));
		assertEquals("<xml><return_code>FAIL</return_code><return_msg>SYSTEMERROR</return_msg></xml>",
				notify("<xml><return_code>FAIL</return_code><return_msg>SYSTEMERROR</return_msg></xml>"));
	}
}
