/*
 * Receives the purchasing SDK's asynchronous responses for one store and hands each response to a
 * private AsyncTask, so parsing and the calls into the native game run off the callback thread.
 * onSdkAvailable marks the store connected and asks for the user ID, and the user-ID task then
 * stores that ID back on the store. Item-data responses become parallel arrays for
 * NativeCallback_ProcessProductList. Purchase responses become one NativeCallback_PurchaseComplete
 * call for each handled status. The Boolean results of the tasks are computed, but no
 * onPostExecute reads them.
 */
package com.dordevia.kogtest;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Map;

/*
 * Purchasing observer class.
 */
public class UE3JavaAmazonPurchaseObserver extends BasePurchasingObserver
{
    /**
     * This is the store that receives the connection status and user ID. UE3JavaAmazonStore
     * creates this observer in its own Init and passes itself here.
     */
    private final UE3JavaAmazonStore mStore;
    private final UE3JavaApp JavaApp;
          
    public UE3JavaAmazonPurchaseObserver(UE3JavaApp InGameActivity, UE3JavaAmazonStore InStore)
    {
        // The base observer takes the activity as its context.
        super(InGameActivity);
        JavaApp = InGameActivity;
        mStore = InStore;        
    }

    /**
     * Runs on a background thread. Each of the four handled statuses sends exactly one completion
     * call to the native side.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean>
    {
        @Override
        protected Boolean doInBackground(PurchaseResponse... InPurchaseResponse)
        {
            boolean bSuccess = false;
            PurchaseResponse PurResp = InPurchaseResponse[ 0 ];
            switch(PurResp.getPurchaseRequestStatus()) 
            {
                case SUCCESSFUL:
                    bSuccess = true;
                    String ProductString = PurResp.getReceipt().getSku();
                    // For user ID u1 and token t1, this builds a small JSON object with the keys
                    // userId and purchaseToken, laid out over lines with a tab indent. The native
                    // side receives it as the identifier of the purchase.
                    String UniqueIdentifier = "{\n\t\"userId\" : \"" + PurResp.getUserId() + "\",\n\t\"purchaseToken\" : \"" +
                        PurResp.getReceipt().getPurchaseToken() + "\"\n}";
                    JavaApp.NativeCallback_PurchaseComplete(true, ProductString, UniqueIdentifier );
                    break;                
                // An item that is already owned counts as a successful task result, but the game
                // is still told the purchase failed, with empty product and identifier strings.
                case ALREADY_ENTITLED: 
                    bSuccess = true;
                    Logger.LogOut("AmazonIAP Error: Item already owned!");
                    JavaApp.NativeCallback_PurchaseComplete(false,  "", "");
                    break;                                
                case FAILED:
                    bSuccess = false;
                    Logger.LogOut("AmazonIAP Error: Purchase failed!");
                    JavaApp.NativeCallback_PurchaseComplete(false,  "", "");                    
                    break;
                case INVALID_SKU:
                    bSuccess = false;
                    Logger.LogOut("AmazonIAP Error: Invalid SKU!");
                    JavaApp.NativeCallback_PurchaseComplete(false,  "", "");                     
                    break;
            }            
            return bSuccess;
        }
    }
    
    /**
     * Turns the item map into four arrays filled at matching indexes, so entry i of each array
     * describes the same SKU.
     */
    private class ItemDataAsyncTask extends AsyncTask< ItemDataResponse, Void, Void>
    {        
        @Override        
        protected Void doInBackground(ItemDataResponse... InResponse)
        {            
            ItemDataResponse ItemResponse = InResponse[ 0 ];               
            switch(ItemResponse.getItemDataRequestStatus()) 
            {
            case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                for (String Sku : ItemResponse.getUnavailableSkus()) {
                    Logger.LogOut("Unavailable SKU:" + Sku);
                };           
                // falls through: the available items are still reported
            case SUCCESSFUL:
                
                // Note, this is deceiving... this is a Java map, NOT an unreal map.
                Map<String, Item> ProductList = ItemResponse.getItemData();
                // All four arrays take the map's size, and after the loop ProductNum equals that
                // size. For example, three returned items give ProductNum 3 and fill indexes 0 to
                // 2.
                String[] ProductIds = new String[ProductList.size()];
                String[] ProductNames = new String[ProductList.size()];
                String[] ProductDescriptions = new String[ProductList.size()];
                String[] ProductPrices = new String[ProductList.size()];
                
                // Grab all the items and turn them into arrays for the native callback
                int ProductNum = 0;
                for (String ProductKey : ProductList.keySet()) {
                    Item ProductItem = ProductList.get(ProductKey);                    
                    ProductIds[ ProductNum ] = ProductKey;
                    ProductNames[ ProductNum ] = ProductItem.getTitle();
                    ProductDescriptions[ ProductNum ] = ProductItem.getDescription();
                    ProductPrices[ ProductNum ] = ProductItem.getPrice();
                    
                    ProductNum++;
                }        
                
                JavaApp.NativeCallback_ProcessProductList(ProductNum, ProductIds, ProductNames, ProductDescriptions, ProductPrices );                                
                break;
                
            case FAILED:
                Logger.LogOut("ERROR: Failed to build list of purchasable products!");
                // A failed lookup still answers the native side, with a count of zero and null
                // arrays, so the receiver must check the count before touching the arrays.
                JavaApp.NativeCallback_ProcessProductList(0, null, null, null, null );                                                
                break;
            };
    
            return null;
        }
    }

    /**
     * Only a successful status changes the store; on failure the previously stored ID is kept.
     */
    private class GetUserIdAsyncTask extends AsyncTask< GetUserIdResponse, Void, Boolean>
    {
        @Override                
        protected Boolean doInBackground(GetUserIdResponse... InGetResponse)
        {
            boolean bResult = false;
            GetUserIdResponse GetResponse = InGetResponse[ 0 ];            
            if ( GetResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL )
            {
                String CurrentUserId = GetResponse.getUserId();
                Logger.LogOut("*********User ID Response: " + CurrentUserId );
                mStore.SetUserID( CurrentUserId );
                bResult = true;
            } else {                       
                Logger.LogOut("onGetUserIdResponse: Unable to get user ID.");
            }
            return bResult;
      
        }
    }

    @Override
    public void onSdkAvailable(final boolean InIsSandboxMode) 
    {                        
        // Sandbox mode only changes the log line; the store is marked connected in both cases.
        if ( !InIsSandboxMode )
        {
            Logger.LogOut("*********Connected to Amazon Live servers!");
        }
        else 
        {
            Logger.LogOut("*********Connected to SDK Tester!");
        }        
        // The store refuses item and purchase requests until this flag is set. The user ID is then
        // fetched asynchronously and arrives in onGetUserIdResponse.
        mStore.SetConnectionStatus( true );
        PurchasingManager.initiateGetUserIdRequest();                                                                                           
    }

    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        new GetUserIdAsyncTask().execute(getUserIdResponse);        
    }
    
    
    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        Logger.LogOut("onItemDataResponse received");
        Logger.LogOut("ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
        Logger.LogOut("ItemDataRequestId" + itemDataResponse.getRequestId());        
        // Each response gets a new task instance, because an AsyncTask can be executed only once.
        new ItemDataAsyncTask().execute(itemDataResponse);
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Logger.LogOut("onPurchaseResponse received");
        Logger.LogOut("PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
        new PurchaseAsyncTask().execute(purchaseResponse);
    }    
}
