package com.dordevia.kogtest;

import android.content.Intent;

/**
 * StoreSupport holds the concrete store that is in use.
 */
public abstract class UE3JavaStore 
{
	/**
	 * This represents the abstract store to sell in app items.
	 */
	public static UE3JavaStore StoreSupport;
	
	protected UE3JavaApp mGameActivity = null;
	
	/**
	 * Call before the other methods so subclasses have the activity.
	 */
	public void Init(UE3JavaApp InActivity)
	{
		mGameActivity = InActivity;
	}
	
	/**
	 * This is important to setup the SKUS and the helper tool to connect to the store backend
	 * 
	 * @param ValidationPublicKey
	 * @param SKUs
	 * @param SKUTypes True if CONSUMABLE and not a subscription else non-consumable / subscription
	 */
	public abstract void CreateStore(String ValidationPublicKey, String SKUs[], boolean SKUTypes[]);
	
	
	/**
	 * 
	 * Requests the purchase of an item.
	 * 
	 * @param SKU
	 * @param isConsumable whether the item is consumable
	 */
	public abstract void RequestPurchase(String SKU, boolean isConsumable);

	public abstract boolean CanMakePurchases();
	
	/**
	 * Activity results are forwarded here so the store can finish purchase flows.
	 */
	public abstract void OnAppActivityResult(int requestCode, int resultCode, Intent Data);
	
	public abstract void onDestroy();
	
}
