package com.dranenex.weixin.example;

import com.dranenex.myqdp.print.utils.Print;
import com.dranenex.weixin.core.WxManager;
import com.dranenex.weixin.dto.pay.WxPayOrderNotifyResult;
import com.dranenex.weixin.servlet.mp.MpLoginServlet;
import com.dranenex.weixin.servlet.pay.WxPayInformServlet;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * 示例：应用的部分——初始化 WxManager，并在内嵌 Jetty（127.0.0.1:8080）中运行两个 Servlet
 */
public class WxExample {

	public static void main(String[] args) throws Exception {
		// 类路径上的 weixin.properties：指向 WeChat API 替身，两个 token 线程都启动
		WxManager.init(null);
		Server server = new Server(new InetSocketAddress("127.0.0.1", 8080));
		server.setHandler(context());
		server.start();
		// join blocks the main thread until Jetty stops, so main does not return while the server
		// runs.
		server.join();
	}

	/**
	 * /mp/login 与 /pay/notify
	 */
	public static ServletContextHandler context() {
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(LoginServlet.class, "/mp/login");
		context.addServlet(PayNotifyServlet.class, "/pay/notify");
		return context;
	}

	/**
	 * Registered by class in context(), so Jetty creates the instance itself; as a static nested
	 * class it needs no WxExample instance.
	 */
	public static class LoginServlet extends MpLoginServlet {

		private static final long serialVersionUID = 1L;

		@Override
		public String getBackUrl() {
			return "http://127.0.0.1:8080/mp/back";
		}
	}

	public static class PayNotifyServlet extends WxPayInformServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected WxPayInformResult handleInform(WxPayOrderNotifyResult notifyResult) {
			Print.info("【微信】订单已支付：" + notifyResult.getOutTradeNo());
			return reply("SUCCESS", "OK");
		}

		@Override
		protected WxPayInformResult handleError(WxPayOrderNotifyResult notifyResult) {
			return reply("FAIL", notifyResult.getReturnMsg());
		}

		private static WxPayInformResult reply(String returnCode, String returnMsg) {
			WxPayInformResult result = new WxPayInformResult();
			result.setReturnCode(returnCode);
			result.setReturnMsg(returnMsg);
			return result;
		}
	}
}
