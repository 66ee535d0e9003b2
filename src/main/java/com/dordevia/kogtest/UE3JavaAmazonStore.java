/*
 * Implements the game's store on the purchasing SDK. Init registers an observer, which later sets
 * the connection flag and supplies the user ID. Product lookups and purchase requests are posted
 * to the UI thread and reach the SDK only while connected, and their results come back through the
 * observer rather than from these methods.
 */
package com.dordevia.kogtest;

import android.content.Intent;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashSet;
import java.util.Set;

public class UE3JavaAmazonStore extends UE3JavaStore
{
    private UE3JavaAmazonPurchaseObserver mObserver;
    private boolean mIsConnected = false;
    private String mUserID = "";

    @Override
    public void Init(UE3JavaApp InActivity)
    {
        Logger.LogOut("*********Initing UE3JavaAmazonStore!");
        super.Init(InActivity);
        // Init must run before CreateStore or RequestPurchase. The base class sets mGameActivity
        // here, and the registered observer is what later marks the store connected.
        mObserver = new UE3JavaAmazonPurchaseObserver(InActivity, this);
        PurchasingManager.registerObserver(mObserver);
    }
    
    @Override
    public void CreateStore(final String ValidationPublicKey, final String[] ProductIDs, final boolean[] bConsumable)
    {        
        // The validation key and consumable flags are not used here. Product IDs go into a set, so
        // a duplicated ID is requested once.
        mGameActivity.runOnUiThread(new Runnable() {            
            @Override
            public void run() {
                if ( mIsConnected )
                {                
                    Set<String> SkuSet = new HashSet<String>();
                    for ( int Product = 0; Product < ProductIDs.length; Product++ )
                    {
                        SkuSet.add( ProductIDs[Product] );
                    }
                    Logger.LogOut("*********Retrieving list of products in UE3JavaAmazonStore!");
                    PurchasingManager.initiateItemDataRequest(SkuSet);
                } else {                           
                    Logger.LogOut("Not connected to Amazon IAP! Cannot create store!");
                }            
            }
        });

    }
    
    @Override
    public boolean CanMakePurchases()
    {
        // Returns true even before the SDK is connected; RequestPurchase handles the unconnected
        // case itself.
        return true;
    }
    
    @Override
    public void RequestPurchase(final String Product, final boolean bConsume)
    {
        mGameActivity.runOnUiThread(new Runnable() {    
            @Override
            public void run() {
                if ( mIsConnected )
                {
                    Logger.LogOut("Requesting Amazon purchase of " + Product);
                    PurchasingManager.initiatePurchaseRequest(Product);
                } else {                
                    Logger.LogOut("Not connected to Amazon IAP! Cannot make purchase!");
                    // When not connected, the game is answered through the product-list callback
                    // with a count of zero, not through a purchase-complete callback.
                    mGameActivity.NativeCallback_ProcessProductList(0, null, null, null, null );
                }            
            }
        });
    }

    @Override
    public void OnAppActivityResult(int requestCode, int resultCode, Intent data)
    {        
    }
    
    public void SetConnectionStatus(boolean Connected)
    {
        mIsConnected = Connected;
    }
    
    public void SetUserID( String UserID)
    {
        mUserID = UserID;
    }
    
    @Override
    public void onDestroy()
    {
        // Clearing the flag blocks further lookups and purchases until the observer reports the
        // SDK available again.
        if ( mIsConnected )
        {
            mIsConnected = false;
            mUserID = "";
        }
    }
    
}
