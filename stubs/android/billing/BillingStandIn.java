package billing;

/**
 * Billing stand-in: takes the place of the payment provider (Alipay / WeChat Pay) that the pay
 * screens hand an order to. It is not a payment library and moves no money. Every payment answers
 * "unpaid"; only a test's own call to setPaidForTest makes it answer "paid". The app never calls
 * that, and no setting, property or start option changes it.
 */
public final class BillingStandIn {
	private static boolean paid;

	private BillingStandIn() {
	}

	/** Pays with the given method ("alipay" or "wxpay") and the provider's pay info; true when paid. */
	public static boolean pay(String method, String payInfo) {
		return paid && payInfo != null && payInfo.length() > 0;
	}

	/** For tests only: makes later payments answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}
}
