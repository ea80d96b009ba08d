/*
 * Gates the noise-threshold settings screen behind a one-time purchase of "extra_features".
 * onCreate builds billingHelper with a callback, and when that callback reports initialization,
 * updatePurchaseState does one of two things. If the product is already owned, it swaps in the
 * settings layout. Otherwise it labels the purchase button with the product detail it fetched.
 * onClick starts the purchase intent with request code 32459, and onActivityResult consumes that
 * result, stores it and refreshes the same state. The flags settingsLoaded and billingInitialized
 * carry progress between these steps, and onDestroy unbinds billingHelper's connection and
 * releases the SoundPool.
 */
package com.elvovel.noisemoderator;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import b.e.b.g;

import c.b.a.a.a.b_2;
import c.b.a.a.a.c_2;
import c.b.a.a.a.e;
import app.noise.ui.AlarmToggleListener;
import app.noise.ui.ScreenOnToggleListener;
import app.noise.ui.RangeSeekBar;
import app.noise.ui.ThresholdChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.UUID;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate and dereferenced without null checks by onClick, onActivityResult and
     * updatePurchaseState, so none of them may run before onCreate has assigned it.
     */
    public c_2 billingHelper;
    public static final int DEFAULT_VALUE = 0;
    public SharedPreferences prefs;

    public ToggleButton alarmToggle, screenToggle;

    public TextView greenRangeText, orangeRangeText, redRangeText;
    /**
     * Set only by updatePurchaseState once the product is found. onCreate reads it after setting
     * the purchase layout, so a callback that already ran during construction gets its settings
     * layout restored.
     */
    public boolean settingsLoaded = false;
    /**
     * Recreated by every setupSettingsView call, with the previous pool released first; onDestroy
     * releases whatever pool remains.
     */
    public SoundPool soundPool;
    public int soundId;
    /**
     * Set true only by onBillingInitialized; until then onClick shows a toast instead of starting
     * a purchase.
     */
    public boolean billingInitialized = false;
    public Button purchaseButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        c_2 billingHelper = this.billingHelper;
        boolean handled = false;
        // 32459 is the request code used when launching the purchase flow
        if (requestCode == 32459) {
            if (data == null) {
                // Null data leaves handled false, so the result still reaches
                // super.onActivityResult.
                Log.e("iabv3", "handleActivityResult: data is null!");
            } else {
                // A missing RESPONSE_CODE extra defaults to 0, the same value accepted as success
                // below.
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                Log.d("iabv3", String.format("resultCode = %d, responseCode = %d", resultCode, responseCode));
                // Both conditions must hold: an activity result of RESULT_OK and a response code
                // of 0. Anything else reports responseCode through j.
                if (resultCode == RESULT_OK && responseCode == 0) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    try {
                        // A purchaseData that is null or not valid JSON throws here and lands in
                        // the outer catch, which reports code 110.
                        JSONObject purchase = new JSONObject(purchaseData);
                        String productId = purchase.getString("productId");
                        boolean verified = false;
                        try {
                            // verified becomes true when billingHelper.d is empty or g.X returns
                            // true; an exception thrown by g.X is swallowed and leaves verified
                            // false.
                            if (TextUtils.isEmpty(billingHelper.d)
                                    || g.X(productId, billingHelper.d, purchaseData, dataSignature)) {
                                verified = true;
                            }
                        } catch (Exception ignored) {
                        }
                        if (verified) {
                            String lastPurchase = billingHelper.c(billingHelper.b() + ".purchase.last.v2_6", null);
                            // Because && binds tighter than ||, this is true when the stored last
                            // value starts with "subs", or when the purchase JSON has an
                            // autoRenewing key regardless of the stored value.
                            boolean isSubscription = !TextUtils.isEmpty(lastPurchase) && lastPurchase.startsWith("subs")
                                    || purchase.has("autoRenewing");
                            (isSubscription ? billingHelper.f : billingHelper.e).i(productId, purchaseData, dataSignature);
                            // The callback object is only checked for null here; the toast and
                            // state refresh below are done directly by the activity rather than
                            // through the handler.
                            c_2.c_3 handler = billingHelper.g;
                            if (handler != null) {
                                String purchaseDetail = new e(purchaseData, dataSignature).d.d;
                                if (productId.equals("extra_features")) {
                                    showToast(getString(R.string.msg_purchase_settings));
                                } else {
                                    Log.d("SettingsActivity", "onProductPurchased: " + productId);
                                }
                                updatePurchaseState();
                            }
                        } else {
                            Log.e("iabv3", "Public key signature doesn't match!");
                            // Reports code 102 through j when the check above fails; nothing is
                            // stored in that case.
                            billingHelper.j(102, null);
                        }
                    } catch (Exception ex) {
                        Log.e("iabv3", "Error in handleActivityResult", ex);
                        billingHelper.j(110, ex);
                    }
                    // Runs after success, verification failure and parse failure alike, clearing
                    // the payload that onClick stored with k before launching the purchase.
                    billingHelper.k(null);
                } else {
                    billingHelper.j(responseCode, null);
                }
                // Any result with this request code and non-null data counts as handled, including
                // failed responses.
                handled = true;
            }
        }
        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // A view with no id finishes the activity; setupToolbar registers this same listener for
        // the toolbar's navigation click.
        switch (view.getId()) {
            case View.NO_ID:
                finish();
                break;
            default:
                if (billingInitialized) {
                    // With billing ready, only the purchase button reacts; other ids fall out of
                    // the switch.
                    if (view.getId() != R.id.btPurchaseSettings) {
                        break;
                    }
                    c_2 billingHelper = this.billingHelper;
                    // The two literal strings are never empty, so only billingHelper.g() decides
                    // whether a purchase is attempted.
                    if (billingHelper.g() && !TextUtils.isEmpty("extra_features") && !TextUtils.isEmpty("inapp")) {
                        try {
                            // The payload combines the item type, the product id and a random
                            // UUID, and it is recorded with k before the request is made.
                            String purchasePayload = "inapp:extra_features:" + UUID.randomUUID().toString();
                            billingHelper.k(purchasePayload);
                            // A null bundle skips every branch, so nothing is launched or
                            // reported.
                            Bundle bundle = billingHelper.b.a(3, billingHelper.c_4, "extra_features", "inapp", purchasePayload);
                            if (bundle != null) {
                                int response = bundle.getInt("RESPONSE_CODE");
                                if (response == 0) {
                                    PendingIntent buyIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
                                    if (buyIntent != null) {
                                        // The pending intent is launched with request code 32459,
                                        // which onActivityResult matches; the empty fill-in intent
                                        // and zero flags leave the sender unchanged.
                                        startIntentSenderForResult(buyIntent.getIntentSender(), 32459, new Intent(), 0, 0, 0);
                                    } else {
                                        // Response 0 without a BUY_INTENT is reported as code 103.
                                        billingHelper.j(103, null);
                                    }
                                } else if (response == 7) {
                                    // item already owned: reload purchases and report it
                                    b_2 inAppCache = billingHelper.e;
                                    inAppCache.j();
                                    // billingHelper.e is reloaded first, then billingHelper.f; h()
                                    // runs only when neither has the product after reloading.
                                    if (!inAppCache.b.containsKey("extra_features")) {
                                        b_2 subscriptionCache = billingHelper.f;
                                        subscriptionCache.j();
                                        if (!subscriptionCache.b.containsKey("extra_features")) {
                                            billingHelper.h();
                                        }
                                    }
                                    c.b.a.a.a.h details = billingHelper.f("extra_features", billingHelper.e);
                                    // Details from billingHelper.e that fail billingHelper.e(...)
                                    // are reported as 104. Otherwise the callback receives those
                                    // details, or the ones from billingHelper.f when the first
                                    // lookup returned null.
                                    if (!billingHelper.e(details)) {
                                        Log.i("iabv3", "Invalid or tampered merchant id!");
                                        billingHelper.j(104, null);
                                    } else if (billingHelper.g != null) {
                                        c.b.a.a.a.h ownedDetails = details == null
                                                ? billingHelper.f("extra_features", billingHelper.f) : details;
                                        billingHelper.g.a("extra_features", ownedDetails);
                                    }
                                } else {
                                    // Any response other than 0 or 7 is reported as code 101.
                                    billingHelper.j(101, null);
                                }
                            }
                        } catch (Exception ex) {
                            Log.e("iabv3", "Error in purchase", ex);
                            // Exceptions from the request or from launching the intent are
                            // reported as 110 together with the exception.
                            billingHelper.j(110, ex);
                        }
                    }
                    // Returns whether or not a purchase was attempted, so the default branch never
                    // falls through.
                    return;
                } else {
                    showToast("Billing not initialized.");
                    return;
                }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Date date = c_2.j;
        PackageManager packageManager = getPackageManager();
        // Looks for a service answering the billing bind action in the store package; an empty or
        // null result only shows a toast, and setup continues anyway.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = packageManager.queryIntentServices(serviceIntent, 0);
        boolean isBillingAvailable
                = services != null && services.size() > 0;
        if (!isBillingAvailable) {
            showToast("In-app billing service is unavailable, please upgrade Android Market/Play to version >= 3.9.16");
        }
        // Each comma-separated integer is XORed with the next nextInt() from a Random seeded with
        // 7 and cast to a char. The trailing comma yields no extra token.
        StringTokenizer stringTokenizer = new StringTokenizer("-1156638764,-1552468911,-1077308397,41356155,1495978816,2107132471,-441191424,-1105573924,-1253369529,-1850488262,1511462507,-203339824,518557313,1085177780,-644618282,-1303188037,357425979,-1345665902,-306024666,469476492,-1539251676,498287800,-924449470,-1107813135,-1765369923,-1302843352,2031410529,-1758292558,1092733088,-1720867593,1643400206,-1614211086,-984850013,-1627239442,944669126,-1231734373,1344383703,-678332189,-572676074,-1355520889,444092586,-110869583,1895015414,1199156031,-2050448532,-1740018469,442817137,-299850676,-1729328678,384041266,-1081097340,2810415,1682708417,-968026886,-708693535,-590874479,1990378439,-976944203,1926790413,1933714382,-373907934,-185266178,469899810,-1452801597,-1709434710,-334868666,844773710,-1114766987,-1682558301,-369148612,-1665502406,197681376,-951312102,49899483,169390297,-56038401,-2121613349,1391788537,-283067194,1524225177,1515808292,1548771032,-137543751,2124501622,1909387933,308648503,-1043656919,821027318,1468865569,-293540177,1101858692,-2058005740,1461019527,627475136,-1834620593,1096222788,1762407425,-41768677,836821435,1784937638,-1282143432,-32774264,-756496666,-666267657,473151489,1443770855,1293492381,-355066696,-1185412644,1405824647,1242795630,-595272372,1370651680,-111965749,-1108925440,1675666009,-1044660934,-688290163,574540195,268524915,1555700307,125661147,2043067379,-731738908,-870766500,-388460777,1195946553,-1148257636,-1092533835,1871956266,-1744742603,-1996460743,-252532950,1977813889,-1448540140,-413652359,-946776190,1804542260,1842678971,1929345259,1678506274,1414244595,-2064268860,-1064468636,-1625726396,397357919,1183409865,1279403104,-1255304008,350212050,23232679,-759441817,1858095319,-2073655490,-111408586,-720873053,2089569759,146836514,1724178743,1234111761,1752195725,2053972425,846145750,-1437255956,-2062594557,1520664650,-1628991021,-2046603942,1775654326,-926139723,-14434429,1847352319,-739353955,2123228985,-197771952,-263790688,-670219594,1559564281,294236053,1016647392,-1570608600,-415519168,-787724372,365861730,439502921,-1791706112,969906926,-1267766544,2070055737,-458976322,-1020242025,-782313659,-898020581,907487368,-941844327,696180956,883366819,-883859390,776384592,1896544394,1318918941,730531232,-495076534,-192985450,1735216876,141764356,-414950504,-1938978467,163896775,-958867422,1691442384,869481302,1656029961,-1829855285,1781343894,-2087002417,-1019687839,2059343971,2111456698,-1137929765,",
                ",");
        StringBuilder sb = new StringBuilder();
        Random random = new Random(7);
        while (stringTokenizer.hasMoreTokens()) {
            sb.append((char) (random.nextInt() ^ Integer.parseInt(stringTokenizer.nextToken())));
        }
        String stringBuilder = new StringBuilder(sb.toString()).toString();
        StringTokenizer stringTokenizer2 = new StringTokenizer("-1156638781,-1552468888,-1077308402,41356116,1495978861,2107132457,-441191369,-1105573936,-1253369486,-1850488263,1511462468,-203339801,518557374,1085177834,-644618353,-1303188076,357426028,-1345665839,-306024591,469476537,-1539251683,498287752,-924449419,-1107813139,-1765369959,-1302843322,2031410503,-1758292540,1092733062,-1720867602,1643400260,-1614211076,-984849996,-1627239471,944669157,-1231734397,1344383696,-678332216,-572676038,-1355520854,444092589,-110869580,1895015324,1199155974,-2050448537,-1740018434,442817101,-299850681,-1729328681,384041313,-1081097318,2810441,1682708417,-968026909,-708693539,-590874408,1990378468,-976944202,1926790403,1933714368,-373907855,-185266239,469899834,-1452801586,-1709434679,-334868668,844773689,-1114767035,-1682558316,-369148669,-1665502410,197681365,-951312080,49899492,169390290,-56038485,-2121613347,1391788500,-283067178,1524225183,1515808344,1548771016,-137543757,2124501566,1909387922,308648467,-1043656929,821027268,1468865541,-293540182,1101858710,-2058005715,1461019619,627475169,-1834620589,1096222821,1762407551,-41768655,836821469,1784937612,-1282143478,-32774239,-756496744,-666267669,473151560,1443770848,1293492406,-355066728,-1185412679,1405824661,1242795571,-595272363,1370651673,-111965760,-1108925385,1675666005,-1044660951,-688290149,574540270,268524871,1555700233,125661088,2043067351,-731738927,-870766521,-388460788,1195946548,-1148257613,-1092533849,1871956238,-1744742618,-1996460739,-252532951,1977813891,-1448540138,-413652441,-946776163,1804542216,1842679012,1929345247,1678506301,1414244553,-2064268814,-1064468674,-1625726400,397357922,1183409886,1279403067,-1255304004,350211982,23232740,-759441828,1858095239,-2073655492,-111408620,-720873073,2089569721,146836592,1724178708,1234111784,1752195793,2053972426,846145790,-1437256045,-2062594498,1520664662,-1628991022,-2046603918,1775654337,-926139759,-14434390,1847352280",
                ",");
        StringBuilder sb2 = new StringBuilder();
        // The second list starts a fresh Random with the same seed, so it is decoded from the
        // start of the same sequence, not from where the first list stopped.
        Random random2 = new Random(7);
        while (stringTokenizer2.hasMoreTokens()) {
            sb2.append((char) (random2.nextInt() ^ Integer.parseInt(stringTokenizer2.nextToken())));
        }
        // The two decoded strings are joined and passed as the second constructor argument. The
        // callback refreshes the purchase state both on a completed purchase and on
        // initialization.
        this.billingHelper = new c_2(this, stringBuilder + sb2.toString(), null, new c_2.c_3() {
            @Override
            public void a(String productId, c.b.a.a.a.h details) {
                // Only "extra_features" earns the toast; any other product id is just logged
                // before the same refresh.
                if (productId.equals("extra_features")) {
                    SettingsActivity.this.showToast(SettingsActivity.this.getString(R.string.msg_purchase_settings));
                } else {
                    Log.d("SettingsActivity", "onProductPurchased: " + productId);
                }
                SettingsActivity.this.updatePurchaseState();
            }

            @Override
            public void onBillingInitialized() {
                // This flag is set before the refresh, so the purchase button works even when the
                // refresh ends up showing settings.
                SettingsActivity.this.billingInitialized = true;
                SettingsActivity.this.updatePurchaseState();
            }
        });

        // The purchase layout is set after billingHelper is built, so a settings layout shown by a
        // callback during construction would be overwritten here; the settingsLoaded check below
        // restores it.
        setContentView(R.layout.activity_purchase_settings);
        this.purchaseButton = findViewById(R.id.btPurchaseSettings);
        this.purchaseButton.setOnClickListener(this);
        setupToolbar(true);
        if (this.settingsLoaded) {
            setupSettingsView();
            setupToolbar(true);
        }
    }

    @Override
    public void onDestroy() {
        c_2 billingHelper = this.billingHelper;
        // The unbind runs only when billingHelper.g() is true and a connection exists; clearing b
        // afterwards makes a later updatePurchaseState skip its detail query.
        if (billingHelper != null && billingHelper.g()) {
            ServiceConnection connection = billingHelper.i;
            if (connection != null) {
                try {
                    billingHelper.a_4.unbindService(connection);
                } catch (Exception ex) {
                    Log.e("iabv3", "Error in release", ex);
                }
                billingHelper.b = null;
            }
        }
        if (this.soundPool != null) {
            this.soundPool.release();
        }
        // super.onDestroy is called last, after the billing connection and the SoundPool have been
        // dealt with.
        super.onDestroy();
    }

    /**
     * Installs the toolbar of the current layout as the action bar. It must be called again after
     * each setContentView, because each layout brings its own toolbar.
     */
    public void setupToolbar(boolean showUpButton) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        // When false, no navigation listener is registered and the up arrow is left as the action
        // bar already has it.
        if (showUpButton) {
            toolbar.setNavigationOnClickListener(this);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Reloads billingHelper.e with j() before each lookup, and treats either "extra_features" or
     * "espresso" as a completed purchase.
     */
    public void updatePurchaseState() {
        b_2 inAppCache = this.billingHelper.e;
        inAppCache.j();
        boolean purchased = inAppCache.b.containsKey("extra_features");
        if (!purchased) {
            b_2 inAppCacheAgain = this.billingHelper.e;
            inAppCacheAgain.j();
            purchased = inAppCacheAgain.b.containsKey("espresso");
        }
        if (purchased) {
            this.settingsLoaded = true;
            setupSettingsView();
            // Enabling the up arrow is deferred to the first layout pass of the settings frame,
            // and the listener removes itself so it runs only once.
            setupToolbar(false);
            final View settingsFrame = findViewById(R.id.settingsFL);
            settingsFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ActionBar actionBar = SettingsActivity.this.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setDisplayHomeAsUpEnabled(true);
                    }
                    settingsFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            return;
        }
        // not purchased yet: show the product price on the purchase button
        c_2 billingHelper = this.billingHelper;
        ArrayList<String> productIds = new ArrayList<>();
        productIds.add("extra_features");
        c.a.b.a.a billingService = billingHelper.b;
        c.b.a.a.a.g skuDetails = null;
        ArrayList<c.b.a.a.a.g> detailsList;
        // The detail query runs only while billingHelper.b is non-null, which onDestroy clears, so
        // after release the button label is left unchanged.
        if (billingService != null && productIds.size() > 0) {
            try {
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", productIds);
                // The query asks for in-app details of the single product id through b.b with the
                // value 3 and c_4.
                Bundle result = billingHelper.b.b(3, billingHelper.c_4, "inapp", query);
                int response = result.getInt("RESPONSE_CODE");
                if (response == 0) {
                    detailsList = new ArrayList<>();
                    List<String> detailsJson = result.getStringArrayList("DETAILS_LIST");
                    if (detailsJson != null) {
                        // Each JSON string becomes one c.b.a.a.a.g, and a malformed entry throws
                        // into the catch below, which reports code 112.
                        for (String json : detailsJson) {
                            JSONObject object = new JSONObject(json);
                            detailsList.add(new c.b.a.a.a.g(object));
                        }
                    }
                } else {
                    // A non-zero response is reported through j and logged with the number of
                    // requested ids (1 here).
                    billingHelper.j(response, null);
                    Log.e("iabv3", String.format("Failed to retrieve info for %d products, %d",
                            productIds.size(), response));
                    detailsList = null;
                }
            } catch (Exception ex) {
                Log.e("iabv3", "Failed to call getSkuDetails", ex);
                billingHelper.j(112, ex);
                detailsList = null;
            }
        } else {
            detailsList = null;
        }
        if (detailsList != null && detailsList.size() > 0) {
            // Only the first detail is used, matching the single requested id.
            skuDetails = detailsList.get(0);
        }
        if (skuDetails != null) {
            this.purchaseButton = findViewById(R.id.btPurchaseSettings);
            // The label becomes the bt_purchase_settings string followed by the detail's p field
            // in parentheses.
            this.purchaseButton.setText(getString(R.string.bt_purchase_settings) + " (" + skuDetails.p + ")");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setupSettingsView() {
        // Replaces the whole content view, so the views bound below belong to the settings layout,
        // not the purchase layout.
        setContentView(R.layout.activity_settings);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (this.soundPool != null) {
            this.soundPool.release();
        }
        // The pool allows one stream at a time on the music stream, with quality 0. load() returns
        // the sample id right away, while decoding continues in the background.
        this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        this.soundId = this.soundPool.load(this, R.raw.rocker_switch, 0);

        this.alarmToggle = findViewById(R.id.tgAlarm);
        // Both toggles start unchecked from the layout and are checked only when their stored
        // preference is true; a missing key reads as false.
        if (this.prefs.getBoolean("alarm", false)) {
            this.alarmToggle.setChecked(true);
        }

        this.alarmToggle.setOnClickListener(new AlarmToggleListener(this));

        this.screenToggle = findViewById(R.id.tgScreen);
        if (this.prefs.getBoolean("screen", false)) {
            this.screenToggle.setChecked(true);
        }

        this.screenToggle.setOnClickListener(new ScreenOnToggleListener(this));

        final RangeSeekBar rangeSeekBar = new RangeSeekBar(this);
        rangeSeekBar.setNotifyWhileDragging(true);

        // The stored thresholds default to 55 and 70, which gives the labels 20-54db (green),
        // 55-69db (orange) and 70-100dB (red).
        int minThreshold = this.prefs.getInt("minThreshold", 55);
        rangeSeekBar.setSelectedMinValue(minThreshold);

        int maxThreshold = this.prefs.getInt("maxThreshold", 70);
        rangeSeekBar.setSelectedMaxValue(maxThreshold);

        this.greenRangeText = findViewById(R.id.tvGreenRange);
        // Each band ends one below the next threshold, so with min 60 the green label reads
        // 20-59db and orange starts at 60.
        this.greenRangeText.setText("20-" + (minThreshold - 1) + "db");

        this.orangeRangeText = findViewById(R.id.tvOrangeRange);
        this.orangeRangeText.setText(minThreshold + "-" + (maxThreshold - 1) + "db");

        this.redRangeText = findViewById(R.id.tvRedRange);
        this.redRangeText.setText(maxThreshold + "-100dB");

        // The seek bar is built in code and attached to llNoiseRange after its listener is set;
        // each call adds a new bar to the freshly inflated layout.
        rangeSeekBar.setOnRangeSeekBarChangeListener(new ThresholdChangeListener(this));

        ((LinearLayout) findViewById(R.id.llNoiseRange)).addView(rangeSeekBar);
    }

    /**
     * Every message in this activity is shown with the long duration.
     */
    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
