/*
 * Drives the Google Pay bridge from start to finish under Robolectric: connection setup, product
 * detail lookups, failed and successful purchases, then acknowledge and consume, checking each
 * step through the JSON that reaches Lua. TestHost.awaitLua waits for a bridge line that contains
 * every given part, and lua() parses the JSON after that line's first space. All steps share one
 * billing connection and one purchase, so their order matters: details must be read before they
 * are cached, payNextPurchase must come before the successful pay, and consume must come before
 * the calls that expect the purchase to be gone.
 */
package lib.badambiz.google.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.cocos2dx.lua.SpecialInterfaces;
import org.cocos2dx.lua.TestHost;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private static final String GEM = "{\"productId\":\"gem\",\"type\":\"inapp\",\"price\":\"$1\"}";
    private static final String VIP = "{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$5\"}";

    /**
     * Everything after the first space is taken as the JSON payload; if a line has no space,
     * indexOf gives -1, so the whole line is parsed.
     */
    private static JSONObject lua(String... parts) throws Exception {
        String line = TestHost.awaitLua(parts);
        return new JSONObject(line.substring(line.indexOf(' ') + 1));
    }

    /**
     * Runs pending main-looper tasks first, then counts each success line under the bridge log tag
     * that mentions the order, so repeated deliveries of one purchase show up.
     */
    private static long purchases(String orderId) {
        TestHost.idle();
        return ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").stream()
                .filter(i -> i.msg.contains("GOOGLE_IAB_PURCHASE_SUCCESS") && i.msg.contains(orderId)).count();
    }

    @Test
    public void setupDetailsPurchaseConsumeAndAcknowledgeReachLua() throws Exception {
        TestHost.start();
        // Drops any connection left by an earlier test so the first asserts see a disconnected
        // helper.
        GooglePayHelper.destroy();
        assertFalse(GooglePayHelper.isConnectionReady());
        GooglePayHelper.tryConnectService();
        assertFalse(GooglePayHelper.isConnectionReady());
        // Acknowledging while disconnected answers code 6 with an INVALID_STATUS:false marker
        // where a token would be.
        GooglePayHelper.luaAcknowledgePurchaseSafely("none");
        assertEquals(6, lua("google_pay_receive_knowledge", "INVALID_STATUS:false").getInt("code"));

        SpecialInterfaces.initGooglePay("key");
        assertEquals(0, lua("google_pay_setup_finished").getInt("code"));
        assertTrue(GooglePayHelper.isConnectionReady());
        assertTrue(SpecialInterfaces.canSubscribe());

        BillingClient.addProduct(GEM);
        BillingClient.addProduct(VIP);
        // Details come only from what an earlier read stored, so before readSkusDetails the lookup
        // gives an empty object.
        assertEquals("{}", SpecialInterfaces.getSkuDetails(false, "gem"));
        // Takes a JSON array of ids; the Lua reply maps each id under "list" to its raw product
        // JSON.
        GooglePayHelper.readSkusDetails(false, "[\"gem\"]");
        assertEquals(GEM, lua("google_pay_receive_skus", "list").getJSONObject("list").getString("gem"));
        assertEquals(GEM, SpecialInterfaces.getSkuDetails(false, "gem"));
        GooglePayHelper.readSkuDetails(true, "vip");
        assertEquals(VIP, lua("google_pay_receive_skus", "detail").getString("detail"));

        // No outcome has been queued with payNextPurchase, so this subscription's billing flow
        // fails and Lua gets billing_failed with isSubscribe true.
        SpecialInterfaces.subscribe("vip", "subs", 1, "o1", "g");
        assertTrue(lua("google_pay_billing_failed", "o1").getBoolean("isSubscribe"));
        // The failed order reads as -1 the first time and as -1000 when the same order is queried
        // again.
        assertEquals(-1, SpecialInterfaces.checkOrderResult("o1"));
        assertEquals(-1000, SpecialInterfaces.checkOrderResult("o1"));
        SpecialInterfaces.pay("nosuch", "inapp", 1, "o3");
        assertEquals("nosuch", lua("google_pay_billing_failed", "o3").getString("productId"));
        assertEquals(-1, SpecialInterfaces.checkOrderResult("o3"));

        // Queues a successful outcome for the next billing flow, which the gem purchase below
        // uses.
        BillingClient.payNextPurchase();
        SpecialInterfaces.pay("gem", "inapp", 1, "o2");
        // The success payload nests JSON as strings: "extra" holds the type and a "data" string,
        // and its purchaseToken keys the later acknowledge and consume replies.
        JSONObject extra = new JSONObject(lua("GOOGLE_IAB_PURCHASE_SUCCESS", "o2").getString("extra"));
        String token = new JSONObject(extra.getString("data")).getString("purchaseToken");
        assertEquals("inapp", extra.getString("type"));
        assertEquals(0, SpecialInterfaces.checkOrderResult("o2"));
        assertTrue(SpecialInterfaces.requestInventory());
        // One success line comes from the purchase and one from the inventory request reporting
        // the owned purchase again, giving two.
        assertEquals(2, purchases("o2"));

        // Acknowledging by order id finds the token, so the reply is keyed by that token with code
        // 0.
        GooglePayHelper.luaAcknowledgePurchaseSafely("o2");
        assertEquals(0, lua("google_pay_receive_knowledge", token).getInt("code"));
        GooglePayHelper.luaConsumePurchaseByToken(token);
        assertEquals(0, lua("google_pay_receive_consume", token).getInt("code"));
        // Once the purchase is consumed, its order id no longer leads to a purchase, giving code 6
        // with INVALID_STATUS:true.
        SpecialInterfaces.luaConsumePurchaseSafely("o2");
        assertEquals(6, lua("google_pay_receive_consume", "INVALID_STATUS:true").getInt("code"));
        // Acknowledging the consumed token is refused with code 8 and ITEM_NOT_OWNED.
        GooglePayHelper.luaAcknowledgePurchaseByToken(token);
        assertEquals(8, lua("google_pay_receive_knowledge", "ITEM_NOT_OWNED").getInt("code"));
    }
}
