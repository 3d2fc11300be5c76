/*
 * Drives the Google Play billing module through host command lines against PlayStore and compares
 * each callback's JSON; each test sets the store's products, setup result and purchase outcome.
 * Success answers carry code 200. Failures carry another code and an errorMsg, and billing errors
 * read as the response code, an underscore and the debug message. A purchase made with doPayAll
 * then shows up in the owned-purchase and history queries until it is acknowledged or consumed.
 */
package com.renrarex.haiwai.google.pay.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStore;

import io.dcloud.host.HostTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class BillingModuleTest extends HostTestBase {

    private static final String PAY = "TPHWGooglePayModule doPayAll {\"productId\":\"%s\",\"accountId\":\"a-1\",\"profileId\":\"p-1\"}";

    /**
     * JUnit runs the base class's launch before this method, so the app starts before the store is
     * reset; every test then sees the same three products.
     */
    @Before
    public void emptyStore() {
        PlayStore.reset();
        PlayStore.addInAppProduct("coins_100", "100 coins", "$0.99");
        PlayStore.addSubscription("vip_month", "VIP month", "offer-a", "offer-b");
        // A subscription with no offer, which the product query leaves out.
        PlayStore.addSubscription("vip_no_offer", "VIP without offer");
    }

    private JSONObject init() throws Exception {
        return answer("TPHWGooglePayModule doInit {}");
    }

    /** Pays for the product with the store's outcome set to paid, and gives the purchase. */
    private JSONObject buy(String productId) throws Exception {
        PlayStore.setPurchaseOutcome(BillingClient.BillingResponseCode.OK, "", Purchase.PurchaseState.PURCHASED);
        JSONObject paid = answer(String.format(PAY, productId));
        assertEquals(paid.toJSONString(), 200, (int) paid.getInteger("code"));
        // The paid answer carries the purchases under data, and the first entry is the one just
        // made.
        return paid.getJSONArray("data").getJSONObject(0);
    }

    @Test
    public void doInitAndItsFailures() throws Exception {
        assertEquals(JSON.parseObject("{\"code\":200,\"msg\":\"init success\"}"), init());

        PlayStore.disconnect();
        // host.out holds every line printed since launch; index 0 is the init answer, and index 1
        // the disconnect answer that followed.
        assertEquals(JSON.parseObject("{\"code\":404,\"errorMsg\":\"onBillingServiceDisconnected\"}"), callbacks(String.join("\n", host.out)).get(1));

        PlayStore.setSetupResult(3, "Billing is unavailable.");
        // A failed setup answers with the store's response code and debug message as they are.
        assertEquals(JSON.parseObject("{\"code\":3,\"errorMsg\":\"Billing is unavailable.\"}"), init());
    }

    @Test
    public void testSyncFuncRunsInit() throws Exception {
        assertPrinted(run("TPHWGooglePayModule testSyncFunc"), "return {\"code\":\"success\"}");

        // Querying works here without a doInit, since testSyncFunc already ran the init.
        assertEquals(200, (int) answer("TPHWGooglePayModule doQuerySku {\"inapp\":[\"coins_100\"]}").getInteger("code"));
    }

    @Test
    public void doQuerySkuListsTheStoresProducts() throws Exception {
        init();

        // unknown is not in the store and is dropped, so the list holds one product.
        JSONObject inapp = answer("TPHWGooglePayModule doQuerySku {\"inapp\":[\"coins_100\",\"unknown\"]}");
        assertEquals(200, (int) inapp.getInteger("code"));
        JSONObject coins = inapp.getJSONArray("list").getJSONObject(0);
        assertEquals(1, inapp.getJSONArray("list").size());
        assertEquals("inapp", coins.getString("productType"));
        assertEquals("coins_100", coins.getString("productId"));
        assertEquals("100 coins", coins.getString("title"));
        assertEquals("$0.99", coins.getJSONObject("oneTimePurchaseOfferDetails").getString("formattedPrice"));

        // vip_no_offer has no offer and is left out; a subscription's offers come as an array
        // under oneTimePurchaseOfferDetails, with offer-b at index 1.
        JSONArray subs = answer("TPHWGooglePayModule doQuerySku {\"subs\":[\"vip_no_offer\",\"vip_month\"]}").getJSONArray("list");
        assertEquals(1, subs.size());
        assertEquals("vip_month", subs.getJSONObject(0).getString("productId"));
        assertEquals("offer-b", subs.getJSONObject(0).getJSONArray("oneTimePurchaseOfferDetails").getJSONObject(1).getString("offerToken"));

        // A query that finds no product answers 500 rather than an empty list.
        assertEquals(JSON.parseObject("{\"code\":500,\"errorMsg\":\"skuDetailsList is empty.\"}"),
                answer("TPHWGooglePayModule doQuerySku {\"subs\":[\"unknown\"]}"));
    }

    @Test
    public void testAsyncFuncQueriesTheDemoSubscription() throws Exception {
        PlayStore.addSubscription("com.calromex.demo.month", "Demo month", "offer-demo");
        init();
        run("TPHWGooglePayModule testAsyncFunc {}");

        // The result is only logged, under the tag MKHWAndroidUniappModule, so the log is searched
        // for the demo product id.
        assertTrue(ShadowLog.getLogsForTag("MKHWAndroidUniappModule").stream()
                .anyMatch(log -> log.msg.startsWith("testAsyncFunc-invoke-") && log.msg.contains("\"productId\":\"com.calromex.demo.month\"")));
    }

    @Test
    public void doPayAllBuysAnInappProductAsInapp() throws Exception {
        init();
        answer("TPHWGooglePayModule doQuerySku {\"inapp\":[\"coins_100\"]}");

        JSONObject purchase = buy("coins_100");
        assertFalse(purchase.getString("purchaseToken").isEmpty());
        assertEquals(List.of("coins_100"), purchase.getJSONArray("skus").toJavaList(String.class));
        assertEquals("a-1", purchase.getJSONObject("accountIdentifiers").getString("obfuscatedAccountId"));
        // A one-time product does not renew, and a new purchase is not yet acknowledged.
        assertFalse(purchase.getBoolean("autoRenewing"));
        assertFalse(purchase.getBoolean("acknowledged"));
    }

    @Test
    public void doPayAllOutcomesForASubscription() throws Exception {
        init();
        // No doQuerySku runs in this test, so paying for a subscription does not depend on an
        // earlier query.
        String pay = String.format(PAY, "vip_month");

        // Right after a reset, the store's outcome is a cancel, which answers code 100.
        assertEquals(JSON.parseObject("{\"code\":100,\"errorMsg\":\"User cancel.\"}"), answer(pay));
        PlayStore.setPurchaseOutcome(6, "Server error", 0);
        // Response code 6 with its message becomes code 500 with 6_Server error.
        assertEquals(JSON.parseObject("{\"code\":500,\"errorMsg\":\"6_Server error\"}"), answer(pay));
        PlayStore.setPurchaseOutcome(BillingClient.BillingResponseCode.OK, "", Purchase.PurchaseState.PENDING);
        assertEquals(JSON.parseObject("{\"code\":500,\"errorMsg\":\"Purchase pending,need to check\"}"), answer(pay));
        assertTrue(buy("vip_month").getBoolean("autoRenewing"));
        assertEquals(JSON.parseObject("{\"code\":500,\"errorMsg\":\"skuDetailsList is empty.\"}"), answer(String.format(PAY, "unknown")));
    }

    @Test
    public void gotoNativePagePaysTheDemoProduct() throws Exception {
        PlayStore.addSubscription("com.calromex.demo.month", "Demo month", "offer-demo");
        // The outcome is set before gotoNativePage, so the page's own purchase of the demo
        // subscription succeeds.
        PlayStore.setPurchaseOutcome(BillingClient.BillingResponseCode.OK, "", Purchase.PurchaseState.PURCHASED);
        init();
        run("TPHWGooglePayModule gotoNativePage");

        JSONObject owned = answer("TPHWGooglePayModule doQueryPurchases \"subs\"");
        assertEquals("com.calromex.demo.month", owned.getJSONArray("purchasesList").getJSONObject(0).getJSONArray("skus").getString(0));
    }

    @Test
    public void consumeAcknowledgeAndOwnedPurchases() throws Exception {
        init();
        answer("TPHWGooglePayModule doQuerySku {\"inapp\":[\"coins_100\"]}");
        String purchaseToken = buy("coins_100").getString("purchaseToken");
        // Consume and acknowledge both take the token wrapped in a JSON object.
        String token = "{\"purchaseToken\":\"" + purchaseToken + "\"}";

        JSONObject owned = answer("TPHWGooglePayModule doQueryPurchases \"inapp\"");
        assertEquals(200, (int) owned.getInteger("code"));
        assertEquals(purchaseToken, owned.getJSONArray("purchasesList").getJSONObject(0).getString("purchaseToken"));

        assertEquals(JSON.parseObject("{\"code\":200}"), answer("TPHWGooglePayModule doAcknowledgePurchase " + token));
        // After acknowledging, the query answers with no purchasesList, only the billing result.
        assertEquals(JSON.parseObject("{\"code\":200,\"billingResult\":{\"responseCode\":0,\"debugMessage\":\"\"}}"),
                answer("TPHWGooglePayModule doQueryPurchases \"inapp\""));
        assertEquals(JSON.parseObject("{\"code\":200}"), answer("TPHWGooglePayModule doConsume " + token));
        String notOwned = "{\"code\":100,\"errorMsg\":\"8_Item is not owned by the user.\"}";
        // The second consume fails with response code 8 from the store; this error path answers
        // 100, not 500.
        assertEquals(JSON.parseObject(notOwned), answer("TPHWGooglePayModule doConsume " + token));
        // Acknowledging the consumed purchase fails in the same way.
        assertEquals(JSON.parseObject(notOwned), answer("TPHWGooglePayModule doAcknowledgePurchase " + token));
    }

    @Test
    public void doQueryPurchaseHistory() throws Exception {
        init();
        // With no purchases, the history answer has no list, only the billing result.
        assertEquals(JSON.parseObject("{\"code\":200,\"billingResult\":{\"responseCode\":0,\"debugMessage\":\"\"}}"),
                answer("TPHWGooglePayModule doQueryPurchaseHistory"));

        String token = buy("vip_month").getString("purchaseToken");
        JSONObject history = answer("TPHWGooglePayModule doQueryPurchaseHistory");
        assertEquals(200, (int) history.getInteger("code"));
        JSONObject record = history.getJSONArray("purchaseHistoryList").getJSONObject(0);
        assertEquals(token, record.getString("purchaseToken"));
        // History records name their products under products, where owned purchases use skus.
        assertEquals(List.of("vip_month"), record.getJSONArray("products").toJavaList(String.class));
    }
}
