package c.b.a.a.a;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

/**
 * Stand-in for the billing library's client: it binds to the store's billing service where the
 * store serves one (nothing does on this machine, so it stays unconnected and nothing is bought),
 * keeps the purchases in the app's preferences and tells its handler when it connects.
 */
public final class c_2 {
    /** When the client was first loaded. */
    public static final Date j = new Date();

    public final Context a_4;
    public final String c_4;
    /** The app's public key, base64 X.509. */
    public final String d;
    public final b_2 e;
    public final b_2 f;
    public final c_3 g;
    /** The store's service once connected, else null. */
    public c.a.b.a.a b;
    private final String merchantId;
    private final SharedPreferences preferences;

    public final ServiceConnection i = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            b = (c.a.b.a.a) service.queryLocalInterface(c.a.b.a.a.DESCRIPTOR);
            if (g() && g != null) {
                g.onBillingInitialized();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            b = null;
        }
    };

    public c_2(Context context, String publicKey, String merchantId, c_3 handler) {
        a_4 = context;
        c_4 = context.getPackageName();
        d = publicKey;
        g = handler;
        this.merchantId = merchantId;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        e = new b_2(preferences, b() + ".products.inapp");
        f = new b_2(preferences, b() + ".products.subs");
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            context.bindService(intent, i, Context.BIND_AUTO_CREATE);
        }
    }

    /** The prefix of the client's keys in the preferences. */
    public String b() {
        return c_4;
    }

    public String c(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /** Whether the order id of the details belongs to the merchant, where one is given. */
    public boolean e(h details) {
        return merchantId == null || details == null || details.d.startsWith(merchantId);
    }

    public h f(String productId, b_2 cache) {
        e purchase = cache.b.get(productId);
        return purchase == null ? null : purchase.d;
    }

    /** Whether the client is connected to the store's service. */
    public boolean g() {
        return b != null;
    }

    /** Reloads the purchases that the store reports as owned. */
    public boolean h() {
        if (!g()) {
            return false;
        }
        try {
            return e.load(b, c_4, "inapp", d) && f.load(b, c_4, "subs", d);
        } catch (Exception ex) {
            j(100, ex);
            return false;
        }
    }

    /** Reports a billing error. */
    public void j(int errorCode, Throwable error) {
        Log.e("iabv3", "Billing error " + errorCode, error);
    }

    /** Keeps the payload of the purchase in flight; null clears it. */
    public void k(String developerPayload) {
        preferences.edit().putString(b() + ".purchase.last.v2_6", developerPayload).apply();
    }

    public interface c_3 {
        /** A product is bought, or found owned. */
        void a(String productId, h details);

        /** The client is connected to the store's service. */
        void onBillingInitialized();
    }
}
