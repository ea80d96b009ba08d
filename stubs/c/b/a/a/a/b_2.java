package c.b.a.a.a;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import b.e.b.g;
import c.a.b.a.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the billing library's purchase cache: the purchases of one type, by product id,
 * kept in the app's preferences under one key.
 */
public final class b_2 {
    public final Map<String, e> b = new HashMap<>();
    private final SharedPreferences preferences;
    private final String key;

    public b_2(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /** Reloads the cache from the preferences. */
    public void j() {
        b.clear();
        try {
            JSONObject stored = new JSONObject(preferences.getString(key, "{}"));
            for (Iterator<String> ids = stored.keys(); ids.hasNext(); ) {
                String productId = ids.next();
                JSONObject purchase = stored.getJSONObject(productId);
                b.put(productId, new e(purchase.getString("data"), purchase.getString("signature")));
            }
        } catch (JSONException ex) {
            Log.e("iabv3", "Unreadable purchase cache " + key, ex);
        }
    }

    /** Records a purchase and saves the cache. */
    public void i(String productId, String purchaseData, String signature) throws JSONException {
        b.put(productId, new e(purchaseData, signature));
        JSONObject stored = new JSONObject();
        for (Map.Entry<String, e> purchase : b.entrySet()) {
            stored.put(purchase.getKey(), new JSONObject()
                    .put("data", purchase.getValue().a)
                    .put("signature", purchase.getValue().b));
        }
        preferences.edit().putString(key, stored.toString()).apply();
    }

    /** Records the purchases of this type that the store reports and that verify against the key. */
    public boolean load(a service, String packageName, String type, String publicKey) throws Exception {
        Bundle owned = service.c(3, packageName, type, null);
        if (owned.getInt("RESPONSE_CODE") != 0) {
            return false;
        }
        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        for (int n = 0; n < data.size(); n++) {
            String productId = new JSONObject(data.get(n)).getString("productId");
            if (g.X(productId, publicKey, data.get(n), signatures.get(n))) {
                i(productId, data.get(n), signatures.get(n));
            }
        }
        return true;
    }
}
