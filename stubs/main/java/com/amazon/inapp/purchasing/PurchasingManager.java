// Stand-in for Amazon's in-app purchasing SDK (billing service, not served). It runs as the SDK tester
// (sandbox): items come from catalogue.tsv beside it and every purchase answers unpaid; only a test may
// set paid.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingManager
{
    private static BasePurchasingObserver observer;
    private static final String userId = "sandbox-user-" + UUID.randomUUID();
    private static boolean paid = false;

    private PurchasingManager() {}

    public static void registerObserver(BasePurchasingObserver purchasingObserver)
    {
        observer = purchasingObserver;
        // Always reports sandbox mode, where the real SDK reports whether it runs against the
        // tester.
        post(() -> observer.onSdkAvailable(true));
    }

    /**
     * The initiate methods return nothing here; in the SDK each returns its request id.
     */
    public static void initiateGetUserIdRequest()
    {
        post(() -> observer.onGetUserIdResponse(new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId)));
    }

    public static void initiateItemDataRequest(Set<String> skus)
    {
        String requestId = UUID.randomUUID().toString();
        Map<String, Item> catalogue = catalogue();
        Map<String, Item> found = new HashMap<String, Item>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus)
        {
            if (catalogue.containsKey(sku))
            {
                found.put(sku, catalogue.get(sku));
            }
            else
            {
                unavailable.add(sku);
            }
        }
        ItemDataResponse.ItemDataRequestStatus status = unavailable.isEmpty()
            ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
            : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS;
        post(() -> observer.onItemDataResponse(new ItemDataResponse(requestId, status, found, unavailable)));
    }

    public static void initiatePurchaseRequest(String sku)
    {
        PurchaseResponse response;
        if (!catalogue().containsKey(sku))
        {
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.INVALID_SKU, userId, null);
        }
        else if (!paid)
        {
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, userId, null);
        }
        else
        {
            response = new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, userId,
                new Receipt(sku, UUID.randomUUID().toString()));
        }
        post(() -> observer.onPurchaseResponse(response));
    }

    private static void post(Runnable answer)
    {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static Map<String, Item> catalogue()
    {
        Map<String, Item> items = new HashMap<String, Item>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PurchasingManager.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                String[] fields = line.split("\t");
                if (fields.length == 4 && !line.startsWith("#"))
                {
                    items.put(fields[0], new Item(fields[1], fields[2], fields[3]));
                }
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("item catalogue unreadable", e);
        }
        return items;
    }
}
