/*
 * Declares three calls; the store's IInAppBillingService also has others, such as
 * isBillingSupported and consumePurchase.
 */
package c.a.b.a;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing service interface: only the calls that the app's billing
 * client makes. Nothing on this machine serves it; a test may hand an implementation to the client.
 */
public interface a extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** Buy intent for a product: apiVersion, packageName, productId, type, developerPayload. */
    Bundle a(int apiVersion, String packageName, String productId, String type, String developerPayload)
            throws RemoteException;

    /** Details of products: apiVersion, packageName, type, a bundle with ITEM_ID_LIST. */
    Bundle b(int apiVersion, String packageName, String type, Bundle productIds) throws RemoteException;

    /** Purchases the user owns: apiVersion, packageName, type, continuationToken. */
    Bundle c(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
}
