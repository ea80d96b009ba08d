package c.b.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing library's product details, as the store's service lists them.
 */
public final class g {
    /** The price, formatted by the store. */
    public final String p;

    public g(JSONObject details) throws JSONException {
        p = details.getString("price");
    }
}
