package b.e.b;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for the billing library's purchase signature check: the purchase data must verify
 * against the store's signature with the app's public key (SHA1withRSA, base64 X.509).
 */
public final class g {
    private g() {
    }

    public static boolean X(String productId, String base64PublicKey, String purchaseData, String signature)
            throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(purchaseData.getBytes("UTF-8"));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
