package com.dranenex.weixin.service.pay;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.dto.pay.WxPayBaseResult;
import com.dranenex.weixin.dto.pay.WxPayCompanyPayRequest;
import com.dranenex.weixin.dto.pay.WxPayCompanyPayResult;
import com.dranenex.weixin.dto.pay.WxPayMpOrderResult;
import com.dranenex.weixin.dto.pay.WxPayNativeOrderResult;
import com.dranenex.weixin.dto.pay.WxPayOrderCloseRequest;
import com.dranenex.weixin.dto.pay.WxPayOrderCloseResult;
import com.dranenex.weixin.dto.pay.WxPayOrderNotifyResult;
import com.dranenex.weixin.dto.pay.WxPayOrderQueryRequest;
import com.dranenex.weixin.dto.pay.WxPayOrderQueryResult;
import com.dranenex.weixin.dto.pay.WxPayRefundRequest;
import com.dranenex.weixin.dto.pay.WxPayRefundResult;
import com.dranenex.weixin.dto.pay.WxPayUnifiedOrderRequest;
import com.dranenex.weixin.dto.pay.WxPayUnifiedOrderResult;
import com.dranenex.weixin.utils.WxHttpUtils;
import com.dranenex.weixin.utils.WxSignUtils;

/**
 * 【微信支付API】 业务封装
 * 
 */
public class WxPayService {

	/**
	 * [统一下单API] 创建订单(传入的参数，必须包含统一下单的必传参数)
	 * <p>
	 * 根据交易类型（JSAPI和NATIVE） 调用 {@link #unifiedOrder(WxPayUnifiedOrderRequest)} 统一下单
	 * </p>
	 * <p>
	 * 获得返回的支付页面数据集合,其中JSAPI，返回{@link WxPayMpOrderResult}
	 * </p>
	 * <p>
	 * NATIVE，返回{@link WxPayNativeOrderResult}
	 * </p>
	 * <p>其它类型抛出异常
	 * </p>
	 * 
	 * @param request
	 *            统一下单请求参数
	 * @return {@link WxPayMpOrderResult}或{@link WxPayNativeOrderResult}等
	 * @throws CustomException
	 *             统一下单返回的result_code为FAIL，或返回的SIGN不匹配
	 * @see WxPayService#unifiedOrder(WxPayUnifiedOrderRequest)
	 * @see #createOrder(WxPayUnifiedOrderRequest, String)
	 */
	public static <T> T createOrder(WxPayUnifiedOrderRequest request) throws CustomException {
		// Signs the JSAPI payment parameters with the configured merchant key. Use the
		// two-argument form to supply a different key.
		return createOrder(request, WxParam.getMchKey());
	}

	/**
	 * [统一下单API] 创建订单(传入的参数，必须包含统一下单的必传参数)
	 * <p>
	 * 根据交易类型（JSAPI和NATIVE） 调用 {@link #unifiedOrder(WxPayUnifiedOrderRequest)} 统一下单
	 * </p>
	 * <p>
	 * 获得返回的支付页面数据集合,其中JSAPI，返回{@link WxPayMpOrderResult}
	 * </p>
	 * <p>
	 * NATIVE，返回{@link WxPayNativeOrderResult}
	 * </p>
	 * <p>其它类型抛出异常
	 * </p>
	 * 
	 * @param request
	 *            统一下单请求参数
	 * @param mchKey
	 *            商户Key
	 * @return {@link WxPayMpOrderResult}或{@link WxPayNativeOrderResult}等
	 * @throws CustomException
	 *             统一下单返回的result_code为FAIL，或返回的SIGN不匹配
	 * @see WxPayService#unifiedOrder(WxPayUnifiedOrderRequest)
	 * @see #createOrder(WxPayUnifiedOrderRequest)
	 */
	public static <T> T createOrder(WxPayUnifiedOrderRequest request, String mchKey) throws CustomException {

		// unifiedOrder throws when checkResult fails, so a null prepayId below means the reply
		// passed the check but had no prepay id.
		WxPayUnifiedOrderResult unifiedOrderResult = unifiedOrder(request);

		// 获取prepayId参数
		String prepayId = unifiedOrderResult.getPrepayId();
		if (prepayId == null) {
			throw new CustomException("", "无法获取prepayId");
		}

		// 获取时间戳
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 获取随机字符串nonceStr
		String nonceStr = WxSignUtils.createNonceStr();
		// 获取交易类型，不同交易类型拼装不同的数据
		String tradeType = request.getTradeType();

		// Only JSAPI and NATIVE are handled. For any other trade type the remote order has already
		// been created above before the exception at the end is thrown.
		if ("JSAPI".equals(tradeType)) {
			// 获取签名方式
			String signType = request.getSignType();
			// 获取appId
			String appId = unifiedOrderResult.getAppid();
			// 创建微信支付结果
			WxPayMpOrderResult payResult = new WxPayMpOrderResult(appId, timeStamp, nonceStr, ("prepay_id=" + prepayId), signType);
			// 生成微信支付结果签名
			payResult.setPaySign(WxSignUtils.createSign(payResult, signType, mchKey));
			// The generic return is an unchecked cast. For JSAPI the caller must assign it to
			// WxPayMpOrderResult, or a ClassCastException is thrown at the call site.
			@SuppressWarnings("unchecked")
			T result = (T) payResult;
			return result;
		} else if ("NATIVE".equals(tradeType)) {
			// NATIVE returns only the code URL. The timestamp and nonce computed above go unused
			// on this path.
			@SuppressWarnings("unchecked")
			T result = (T) new WxPayNativeOrderResult(unifiedOrderResult.getCodeURL());
			return result;
		}

		throw new CustomException("", "不支持的微信支付");
	}

	/**
	 * [企业付款API]用于商户的企业付款操作，如付款到微信的零钱
	 * 
	 * @param request
	 *            企业付款请求
	 * @return
	 * @throws CustomException
	 */
	public static WxPayCompanyPayResult companyPay(WxPayCompanyPayRequest request) throws CustomException {
		// Company pay and refund use the client-certificate HTTP client. The order calls use the
		// plain XML post.
		String url = WxParam.getPayBaseUrl() + "/mmpaymkttransfers/promotion/transfers";
		String responseContent = WxHttpUtils.doPayCertificatePost(url, request.toXML());
		// The reply is checked with the request's sign type after parsing, so a failed transfer
		// throws instead of returning.
		WxPayCompanyPayResult result = WxPayCompanyPayResult.fromXML(responseContent, WxPayCompanyPayResult.class);
		// 是否返回成功
		result.checkResult(request.getSignType());
		return result;
	}

	/**
	 * [支付通知API] 解析支付通知的xml数据为{@link WxPayOrderNotifyResult}, 并验证签名
	 * 
	 * @param xmlData
	 *            支付通知的xml字符串
	 * @return 通知结果
	 * @throws CustomException
	 */
	public static WxPayOrderNotifyResult parsePayInformResult(String xmlData) throws CustomException {
		// Parsing and the result check both happen here, before the servlet reads return_code. The
		// sign type comes from the notification itself.
		WxPayOrderNotifyResult result = WxPayOrderNotifyResult.fromXML(xmlData, WxPayOrderNotifyResult.class);
		// 是否返回成功
		result.checkResult(result.getSignType());
		return result;
	}

	/**
	 * [申请退款API]（需要双向证书）<br>
	 * 
	 * @param request
	 *            退款请求
	 * @return
	 * @throws CustomException
	 */
	public static WxPayRefundResult refund(WxPayRefundRequest request) throws CustomException {
		String url = WxParam.getPayBaseUrl() + "/secapi/pay/refund";
		String responseContent = WxHttpUtils.doPayCertificatePost(url, request.toXML());
		// The refund reply is checked with an empty sign type, not the request's.
		WxPayRefundResult result = WxPayBaseResult.fromXML(responseContent, WxPayRefundResult.class);
		// 是否返回成功
		result.checkResult("");
		return result;
	}

	/**
	 * [统一下单API] 不建议被第三方直接调用
	 * 
	 * @param request
	 *            统一下单请求参数
	 * @return
	 * @throws CustomException
	 *             统一下单返回的result_code为FAIL
	 */
	private static WxPayUnifiedOrderResult unifiedOrder(WxPayUnifiedOrderRequest request) throws CustomException {

		// Private, so callers reach it only through createOrder, which adds the client-side
		// payment signature.
		String url = WxParam.getPayBaseUrl() + "/pay/unifiedorder";
		String result = WxHttpUtils.doXmlPost(url, request.toXML());
		WxPayUnifiedOrderResult unifiedOrderResult = WxPayUnifiedOrderResult.fromXML(result, WxPayUnifiedOrderResult.class);
		// Throws on FAIL or a signature mismatch, so callers only ever receive a checked result.
		unifiedOrderResult.checkResult(request.getSignType());
		return unifiedOrderResult;
	}

	/**
	 * [查询订单API]
	 * <p>
	 * 该接口提供微信支付订单的查询
	 * </p>
	 * 
	 * @param request
	 *            查单请求
	 * @return
	 * @throws CustomException
	 */
	public static WxPayOrderQueryResult queryOrder(WxPayOrderQueryRequest request) throws CustomException {
		String url = WxParam.getPayBaseUrl() + "/pay/orderquery";
		String result = WxHttpUtils.doXmlPost(url, request.toXML());
		// Same post-then-check sequence as unifiedOrder. A failed query throws instead of
		// returning.
		WxPayOrderQueryResult orderQueryResult = WxPayOrderQueryResult.fromXML(result, WxPayOrderQueryResult.class);
		orderQueryResult.checkResult(request.getSignType());
		return orderQueryResult;
	}

	/**
	 * [关单API]<br>
	 * 关闭订单<br>
	 * 
	 * @param request
	 *            关单请求
	 * @return
	 * @throws CustomException
	 */
	public static WxPayOrderCloseResult closeOrder(WxPayOrderCloseRequest request) throws CustomException {
		String url = WxParam.getPayBaseUrl() + "/pay/closeorder";
		String result = WxHttpUtils.doXmlPost(url, request.toXML());
		// A failed close throws from checkResult instead of returning.
		WxPayOrderCloseResult orderCloseResult = WxPayOrderCloseResult.fromXML(result, WxPayOrderCloseResult.class);
		orderCloseResult.checkResult(request.getSignType());
		return orderCloseResult;

	}

}
