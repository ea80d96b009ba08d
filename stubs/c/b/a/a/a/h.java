package c.b.a.a.a;

import org.json.JSONObject;

/**
 * Stand-in for the billing library's transaction details: what a purchase's data says.
 */
public final class h {
    /** The store's order id, empty where the purchase data has none. */
    public final String d;

    public h(JSONObject purchaseData) {
        d = purchaseData.optString("orderId");
    }
}
