package billing;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Billing stand-in: takes the place of the payment provider (Alipay / WeChat Pay) that the pay
 * screens hand an order to. It is not a payment library and moves no money. Every payment answers
 * "unpaid"; only a test's own call to setPaidForTest makes it answer "paid". The app never calls
 * that, and no setting, property or start option changes it. A paid trade is reported to the
 * shop's server as the provider does, through the notify_url of the Alipay order string (for
 * WeChat Pay, the prepay id at the shop's notify address), before pay returns.
 */
public final class BillingStandIn {
	private static final String NOTIFY_URL = "https://www.shop.example/pay_notify.php";
	private static boolean paid;

	private BillingStandIn() {
	}

	/** Pays with the given method ("alipay" or "wxpay") and the provider's pay info; true when paid. */
	public static boolean pay(String method, String payInfo) {
		if (!paid || payInfo == null || payInfo.length() == 0) {
			return false;
		}
		try {
			if (method.equals("alipay")) {
				return notifyShop(field(payInfo, "notify_url"), "out_trade_no=" + enc(field(payInfo, "out_trade_no"))
						+ "&total_fee=" + enc(field(payInfo, "total_fee")));
			}
			return notifyShop(NOTIFY_URL, "prepay_id=" + enc(payInfo));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** For tests only: makes later payments answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	private static boolean notifyShop(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write((form + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
		out.close();
		String answer = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim();
		c.disconnect();
		return answer.equals("success");
	}

	private static String field(String order, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(order);
		return m.find() ? m.group(1) : "";
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
