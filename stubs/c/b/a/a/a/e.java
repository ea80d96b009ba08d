package c.b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing library's purchase info: the purchase data and the store's signature,
 * with the details that the data gives.
 */
public final class e {
    /** The purchase data as the store sent it. */
    public final String a;
    /** The store's signature of that data. */
    public final String b;
    public final h d;

    public e(String purchaseData, String signature) throws JSONException {
        a = purchaseData;
        b = signature;
        d = new h(new JSONObject(purchaseData));
    }
}
