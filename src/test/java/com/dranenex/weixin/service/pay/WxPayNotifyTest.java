/*
 * Checks WxPayService.parsePayInformResult on a signed payment notify: a good one comes back with
 * out_trade_no and total_fee mapped, and an altered one is refused with a CustomException.
 * SIGNED_NOTIFY is public and is also edited by the example servlet test to build its own cases.
 */
package com.dranenex.weixin.service.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dranenex.myqdp.server.utils.exception.CustomException;
import com.dranenex.weixin.common.base.WxParam;
import com.dranenex.weixin.dto.pay.WxPayOrderNotifyResult;

import org.junit.Test;

public class WxPayNotifyTest {

	/**
	 * 支付成功通知，sign 由 Python 的 hashlib 对全部元素（含未映射的 bank_type、trade_type）用 payMchSecret 算出
	 */
	public static final String SIGNED_NOTIFY = "<xml><appid>wx1111111111111111</appid><bank_type>CFT</bank_type><mch_id>1900000001</mch_id>"
			+ "<nonce_str>5K8264ILTKCH16CQ2502SI8ZNMTM67VS</nonce_str><openid>oTest0001</openid><out_trade_no>T20261212001</out_trade_no>"
			+ "<result_code>SUCCESS</result_code><return_code>SUCCESS</return_code><time_end>20261212120000</time_end>"
			+ "<total_fee>100</total_fee><trade_type>JSAPI</trade_type><transaction_id>4200000001202612120000000001</transaction_id>"
			+ "<sign>832E8A6D6FC22DAD9F29F2A053376015</sign></xml>";

	@Test
	public void parsePayInformResultChecksSignOverAllElements() throws Exception {
		WxParam.initParam(null);
		WxPayOrderNotifyResult result = WxPayService.parsePayInformResult(SIGNED_NOTIFY);
		assertEquals("T20261212001", result.getOutTradeNo());
		assertEquals(Integer.valueOf(100), result.getTotalFee());

		try {
			// bank_type has no mapped field, yet changing it must still break the sign, so the
			// check has to cover every element received.
			WxPayService.parsePayInformResult(SIGNED_NOTIFY.replace("CFT", "ICBC"));
			fail("改过的通知必须被拒绝");
		} catch (CustomException e) {
			assertEquals("签名错误", e.getMessage());
		}
	}
}
