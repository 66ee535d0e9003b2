// Stand-in for Amazon's in-app purchasing SDK (billing service, not served): the observer the SDK answers.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver
{
    public BasePurchasingObserver(Context context)
    {
    }

    public void onSdkAvailable(boolean isSandboxMode) {}

    public void onGetUserIdResponse(GetUserIdResponse response) {}

    public void onItemDataResponse(ItemDataResponse response) {}

    public void onPurchaseResponse(PurchaseResponse response) {}
}
