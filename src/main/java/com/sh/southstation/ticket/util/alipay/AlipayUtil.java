/*
 * Builds the order string for an Alipay mobile payment and signs it. getOrderInfo joins
 * key="value" pairs with "&", getSignType gives the sign_type pair, and sign returns a Base64 RSA
 * signature of the content it is given. All four settings are system properties read once when the
 * class loads.
 */
package com.sh.southstation.ticket.util.alipay;

import android.util.Base64;

import com.sh.southstation.ticket.util.LogDebugger;
import com.sh.southstation.ticket.util.StringUtils;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单信息与签名。商户 PID、收款账号、RSA 私钥（PKCS8，Base64）和异步通知地址都是设置，
 * 由系统属性 alipay.partner、alipay.seller、alipay.rsa_private、alipay.notify_url 给出，默认为空。
 */
public class AlipayUtil {

	/**
	 * static final, so a property changed after class loading has no effect.
	 */
	public static final String PARTNER = System.getProperty("alipay.partner", "");

	public static final String SELLER = System.getProperty("alipay.seller", "");

	public static final String RSA_PRIVATE = System.getProperty("alipay.rsa_private", "");

	public static final String NOTIFY_URL = System.getProperty("alipay.notify_url", "");

	/**
	 * 创建订单信息，例如 partner="..."&seller_id="..."&out_trade_no="123"&subject="..."&...
	 */
	public static String getOrderInfo(String outTradeNo, String subject, String body, String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + outTradeNo + "\"";
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + NOTIFY_URL + "\"";
		// 服务接口名称，固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		// 支付类型，固定值
		orderInfo += "&payment_type=\"1\"";
		// 参数编码，固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		// 未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";
		// The pairs always come out in this order. Example: outTradeNo "123" and price "0.01" give
		// ...&out_trade_no="123"&...&total_fee="0.01"&...
		return orderInfo;
	}

	/**
	 * 签名方式，作为订单串的最后一项
	 */
	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * 用 RSA 私钥对 content 做 SHA1withRSA 签名，返回 Base64 文本。没有私钥时不签名，返回 ""。
	 * signType 是 getSignType() 的值。
	 */
	public static String sign(String signType, String content) {
		if (StringUtils.isNull(RSA_PRIVATE)) {
			return "";
		}
		try {
			// Base64.DEFAULT decoding tolerates line breaks in the key text. The bytes must form a
			// PKCS8 RSA private key, or generatePrivate throws.
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(privateKey);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line so it fits in a single parameter.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// A malformed key or any other failure is only logged; the caller gets "", the same as
			// when no key is set.
			LogDebugger.exception("sign " + e.toString());
		}
		return "";
	}
}
