/*
 * Receives payment result notifications. It reads the whole body as UTF-8 XML, then parses it and
 * checks its signature through WxPayService.parsePayInformResult. It passes the notification to
 * handleInform when return_code is SUCCESS and to handleError otherwise. The WxPayInformResult the
 * subclass returns is written back as XML. If parsing or checking throws, or a handler returns
 * null, the reply is return_code FAIL.
 */
package com.dranenex.weixin.servlet.pay;

import com.dranenex.myqdp.print.utils.Print;
import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.dto.pay.WxPayOrderNotifyResult;
import com.dranenex.weixin.service.pay.WxPayService;
import com.dranenex.weixin.utils.WxXmlUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 【微信】用于支付结果通知、自动回调
 * 
 */
public abstract class WxPayInformServlet extends HttpServlet{
	private static final long serialVersionUID = 8830741592831219250L;


	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ServletInputStream servletInputStream = req.getInputStream();
		// 读取完整的请求体
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks until read returns -1, so a body of any length is fully
		// collected before parsing.
		byte[] chunk = new byte[1024];
		int len;
		while ((len = servletInputStream.read(chunk)) != -1) {
			buffer.write(chunk, 0, len);
		}
		byte[] bytes = buffer.toByteArray();
		// Decodes as UTF-8 whatever charset the request declares.
		String xmlStr = new String(bytes, "UTF-8");
		Print.warn("【微信】收到支付成功通知，通知内容："+xmlStr);
		WxPayInformResult wxpayinformresult=null;
		try{
			WxPayOrderNotifyResult wxPayOrderNotifyResult = WxPayService.parsePayInformResult(xmlStr);
			String returnCode = wxPayOrderNotifyResult.getReturnCode();
			// The null check sends a notification with no return_code to handleError, not into a
			// NullPointerException.
			if(returnCode!=null&&returnCode.equals("SUCCESS")){
				//支付成功
				wxpayinformresult = handleInform(wxPayOrderNotifyResult);
			}else{
				//支付失败
				wxpayinformresult = handleError(wxPayOrderNotifyResult);
			}
		}catch (CustomException e){
			// A CustomException is only printed, so the result stays null and the FAIL reply below
			// is used.
			e.printStackTrace();
		}

		if(wxpayinformresult==null){
			wxpayinformresult = new WxPayInformResult();
			wxpayinformresult.setReturnCode("FAIL");
		}
		resp.getWriter().write(wxpayinformresult.toXML());
	}
    
    /**
     * 处理支付成功通知的逻辑，并设置{@link WxPayInformResult}
     * @param notifyResult
     * @return
     */
    protected abstract WxPayInformResult handleInform(WxPayOrderNotifyResult notifyResult);
    
    /**
     * 处理支付失败通知的逻辑，并设置{@link WxPayInformResult}
     * @param notifyResult
     * @return
     */
    protected abstract WxPayInformResult handleError(WxPayOrderNotifyResult notifyResult);

	/**
	 * Maps the root element to <xml> and the fields to return_code and return_msg.
	 */
	@XStreamAlias("xml")
	public static class WxPayInformResult implements Serializable {

		private static final long serialVersionUID = 8711272123101657094L;

		/**
		 * 返回码（必填）
		 */
		@XStreamAlias("return_code")
		String returnCode;
		/**
		 * 返回信息
		 */
		@XStreamAlias("return_msg")
		String returnMsg;

		public String getReturnCode() {
			return returnCode;
		}

		public void setReturnCode(String returnCode) {
			this.returnCode = returnCode;
		}

		public String getReturnMsg() {
			return returnMsg;
		}

		public void setReturnMsg(String returnMsg) {
			this.returnMsg = returnMsg;
		}

		/**
		 * 转化为字符串
		 * 
		 * @return
		 */
		public String toXML() {
			XStream xstream = WxXmlUtils.getXStream();
			// The annotations must be processed on the shared XStream before serializing, or the
			// aliases above would not apply to the output.
			xstream.processAnnotations(getClass());
			return xstream.toXML(this);
		}
	}
}
