/*
 * Drives the Amazon store support against the purchasing stub, reading results from the UE3 log
 * tag and from native calls. It lists products with one unknown SKU, refuses purchases while the
 * stub is unpaid, completes one with a receipt once paid, and lists nothing after the activity is
 * destroyed.
 */
package com.dordevia.kogtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class StoreTest extends GameTest
{
    private static boolean logged(String message)
    {
        return ShadowLog.getLogsForTag("UE3").stream().anyMatch(item -> item.msg.equals(message));
    }

    /** Only a test may set the billing stand-in to paid. */
    private static void setPaid(boolean paid) throws Exception
    {
        // The stub's field is private and static, so it is set by reflection with no instance.
        Field field = PurchasingManager.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.setBoolean(null, paid);
    }

    @Test
    public void productsAreListedAndAnUnpaidPurchaseIsRefused() throws Exception
    {
        launch();
        assertTrue(logged("*********Connected to SDK Tester!"));
        // The stub answers on the main looper, so the user id log arrives some time after launch
        // returns.
        waitFor(() -> ShadowLog.getLogsForTag("UE3").stream().anyMatch(item -> item.msg.startsWith("*********User ID Response: sandbox-user-")));

        UE3JavaStore.StoreSupport.CreateStore("key", new String[] {"coins_small", "unlock_all", "no_such_sku"}, new boolean[] {true, false, true});
        String products = awaitCall("NativeCallback_ProcessProductList");
        // 2 counts the SKUs found in the catalogue; no_such_sku is left out and logged as
        // unavailable.
        assertTrue(products, products.startsWith("NativeCallback_ProcessProductList(2, "));
        assertTrue(products, products.contains("coins_small") && products.contains("Unlock all tracks") && products.contains("500 coins") && products.contains("$0.99"));
        assertTrue(logged("Unavailable SKU:no_such_sku"));

        UE3JavaStore.StoreSupport.RequestPurchase("coins_small", true);
        // While unpaid, the stub answers FAILED with no receipt, so the SKU and receipt come
        // through empty.
        assertEquals("NativeCallback_PurchaseComplete(false, , )", awaitCall("NativeCallback_PurchaseComplete"));
        assertTrue(logged("AmazonIAP Error: Purchase failed!"));

        UE3JavaStore.StoreSupport.RequestPurchase("no_such_sku", true);
        // The stub checks the catalogue before paid, so an unknown SKU gives INVALID_SKU.
        waitFor(() -> logged("AmazonIAP Error: Invalid SKU!"));
    }

    @Test
    public void aPaidPurchaseCompletesWithItsReceipt() throws Exception
    {
        launch();
        setPaid(true);
        try
        {
            UE3JavaStore.StoreSupport.RequestPurchase("unlock_all", false);
            String purchase = awaitCall("NativeCallback_PurchaseComplete");
            assertTrue(purchase, purchase.matches("(?s)NativeCallback_PurchaseComplete\\(true, unlock_all, \\{\n\t\"userId\" : \"sandbox-user-[-0-9a-f]+\",\n\t\"purchaseToken\" : \"[-0-9a-f]+\"\n\\}\\)"));
        }
        finally
        {
            // paid is static and outlives this test, so it is put back even when the assertion
            // fails.
            setPaid(false);
        }
    }

    @Test
    public void aDisconnectedStoreListsNothing() throws Exception
    {
        launch();
        // Destroying the activity leaves the store disconnected for the calls below.
        controller.pause().stop().destroy();

        UE3JavaStore.StoreSupport.CreateStore("key", new String[] {"coins_small"}, new boolean[] {true});
        assertTrue(logged("Not connected to Amazon IAP! Cannot create store!"));
        UE3JavaStore.StoreSupport.RequestPurchase("coins_small", true);
        assertEquals("NativeCallback_ProcessProductList(0, null, null, null, null)", awaitCall("NativeCallback_ProcessProductList"));
    }
}
