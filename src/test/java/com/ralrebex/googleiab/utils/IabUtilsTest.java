/*
 * Drives IabUtils directly, without the activity, through three things: its handling of buy
 * results, its sku details query against a PlayStore service, and the static Verification and
 * IabResult checks. The @Before method puts the helper into the state that a launched in-app buy
 * flow leaves, with request code 7. It also installs a listener that records each IabResult and
 * BuyInfo it receives, so every buyOutcome call reads the newest entry. The verification test
 * signs with key pairs generated at run time, the same way verifyPurchase checks them.
 */
package com.ralrebex.googleiab.utils;

import static com.ralrebex.googleiab.utils.IabUtils.RESPONSE_CODE;
import static com.ralrebex.googleiab.utils.IabUtils.RESPONSE_INAPP_PURCHASE_DATA;
import static com.ralrebex.googleiab.utils.IabUtils.RESPONSE_INAPP_SIGNATURE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabUtilsTest {
    private static final String PURCHASE = "{\"productId\":\"wordcubes_10hints\",\"purchaseToken\":\"t1\"}";
    private final List<IabResult> results = new ArrayList<IabResult>();
    private final List<BuyInfo> infos = new ArrayList<BuyInfo>();
    private IabUtils iab;

    /** A helper that has launched a buy flow with request code 7. */
    @Before
    public void buyFlowLaunched() {
        // The public key is empty, and Verification.verifyPurchase returns false for an empty key
        // whatever the signature. The signed result at the end of buyResultsEndWithTheirCodes is
        // therefore expected to fail verification.
        iab = new IabUtils(RuntimeEnvironment.getApplication(), "");
        // These package fields are set by hand so that no billing service has to be bound before
        // handleActivityResult is called.
        iab.mIsSetUp = true;
        iab.mRequestCode = 7;
        iab.mBuyItemType = IabUtils.BUY_TYPE_INAPP;
        iab.mBuyListener = (result, info) -> {
            results.add(result);
            infos.add(info);
        };
    }

    /**
     * Asserts that the result was accepted for request code 7, then returns the response of the
     * newest IabResult. This assumes the listener ran before handleActivityResult returned.
     */
    private int buyOutcome(int resultCode, Intent data) {
        assertTrue(iab.handleActivityResult(7, resultCode, data));
        return results.get(results.size() - 1).getResponse();
    }

    /**
     * Signs with the same algorithm and byte conversion that verifyPurchase uses. It encodes with
     * java.util.Base64, whose standard alphabet Android's Base64.DEFAULT decoding reads.
     */
    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void buyResultsEndWithTheirCodes() throws Exception {
        // A result for request code 8 is refused with false and reaches no listener, so it adds
        // nothing to results.
        assertFalse(iab.handleActivityResult(8, Activity.RESULT_OK, null));
        // Null data gives a bad response even with RESULT_OK.
        assertEquals(IabUtils.IABUTIL_BAD_RESPONSE, buyOutcome(Activity.RESULT_OK, null));
        // A cancel by the user, with a response code in the extras, ends as the helper's own
        // user-canceled code.
        assertEquals(IabUtils.IABUTIL_USER_CANCELED, buyOutcome(Activity.RESULT_CANCELED, new Intent().putExtra(RESPONSE_CODE, 1)));
        assertEquals(IabUtils.BILLING_RESPONSE_RESULT_ERROR, buyOutcome(Activity.RESULT_OK, new Intent().putExtra(RESPONSE_CODE, 6)));
        // Purchase data without a signature ends as an unknown error, and so does a signature
        // without data on the next line.
        assertEquals(IabUtils.IABUTIL_UNKNOWN_ERROR, buyOutcome(Activity.RESULT_OK, new Intent().putExtra(RESPONSE_INAPP_PURCHASE_DATA, PURCHASE)));
        assertEquals(IabUtils.IABUTIL_UNKNOWN_ERROR, buyOutcome(Activity.RESULT_OK, new Intent().putExtra(RESPONSE_INAPP_SIGNATURE, "c2ln")));

        // The app's key is refused, and the listener still gets the purchase.
        Intent signed = new Intent().putExtra(RESPONSE_INAPP_PURCHASE_DATA, PURCHASE).putExtra(RESPONSE_INAPP_SIGNATURE, "c2ln");
        assertEquals(IabUtils.IABUTIL_VERIFICATION_FAILED, buyOutcome(Activity.RESULT_OK, signed));
        assertEquals("wordcubes_10hints", infos.get(infos.size() - 1).getSku());
        // The five buyOutcome calls above plus the signed one make six results; the refused
        // request code 8 added none.
        assertEquals(6, results.size());
    }

    @Test
    public void detailsAreAskedOnceForEachOwnedAndRequestedSku() throws Exception {
        // Records each ITEM_ID_LIST the service is asked for, then lets PlayStore answer as usual.
        final List<List<String>> asked = new ArrayList<List<String>>();
        iab.mbService = new PlayStore(RuntimeEnvironment.getApplication()) {
            @Override
            public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                asked.add(skus.getStringArrayList("ITEM_ID_LIST"));
                return super.getSkuDetails(apiVersion, packageName, type, skus);
            }
        };
        GoodsController goods = new GoodsController();
        // The owned purchase adds its sku to the query, even though the request also names it.
        goods.addBuyInfo(new BuyInfo(IabUtils.BUY_TYPE_INAPP, PURCHASE, ""));
        assertEquals(IabUtils.BILLING_RESPONSE_RESULT_OK, iab.queryGoodDetails(IabUtils.BUY_TYPE_INAPP, goods,
                List.of("wordcubes_45hints", "wordcubes_10hints", "wordcubes_45hints")));
        // One query covers all the skus. The owned sku comes first and the requested duplicates
        // collapse, so three requested names and one owned name give a list of two.
        assertEquals(List.of("wordcubes_10hints", "wordcubes_45hints"), asked.get(0));
        // The price comes from PlayStore's answer and is stored in the GoodsController under its
        // sku.
        assertEquals("$2.99", goods.getGoodDetails("wordcubes_45hints").getPrice());

        // An answer without a details list ends the query with its code.
        assertEquals(IabUtils.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, iab.queryGoodDetails("other", goods, List.of("wordcubes_10hints")));
    }

    @Test
    public void verificationRefusesAMissingOrUnreadableKeyAndAWrongSignature() throws Exception {
        // The app's pair has its public half encoded as the base64 X.509 string that
        // verifyPurchase expects. A second pair gives signatures that are valid RSA signatures,
        // but not under the app's key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        KeyPair app = generator.generateKeyPair();
        String appKey = Base64.getEncoder().encodeToString(app.getPublic().getEncoded());
        String otherSignature = sign(generator.generateKeyPair(), PURCHASE);

        // An empty key fails the isEmpty check before any key is built.
        assertFalse(Verification.verifyPurchase("", PURCHASE, sign(app, PURCHASE)));
        // A key string that does not read as a key ends in one of verifyPurchase's two catch
        // blocks and gives false.
        assertFalse(Verification.verifyPurchase("bm90IGEga2V5", PURCHASE, sign(app, PURCHASE)));
        // A signature made under the other key makes sig.verify return false.
        assertFalse(Verification.verifyPurchase(appKey, PURCHASE, otherSignature));
        // Base64.decode throws IllegalArgumentException on this signature, and verifyPurchase
        // turns that into false.
        assertFalse(Verification.verifyPurchase(appKey, PURCHASE, "not base64!"));
    }

    @Test
    public void onlyResponseZeroIsASuccess() {
        // The OK code is a success. A user cancel is a failure, whether Play reports it or the
        // helper's own IABUTIL code does.
        assertTrue(new IabResult(IabUtils.BILLING_RESPONSE_RESULT_OK, "").isSuccess());
        assertTrue(new IabResult(IabUtils.BILLING_RESPONSE_RESULT_USER_CANCELED, "").isFailure());
        assertTrue(new IabResult(IabUtils.IABUTIL_USER_CANCELED, "").isFailure());
    }
}
