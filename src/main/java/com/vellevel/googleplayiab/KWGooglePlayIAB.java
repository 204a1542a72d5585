package com.vellevel.googleplayiab;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.vellevel.googleplayiab.util.IabHelper;
import com.vellevel.googleplayiab.util.IabResult;
import com.vellevel.googleplayiab.util.Inventory;
import com.vellevel.googleplayiab.util.Purchase;
import com.vellevel.kwgamebox.KWGameBox;
import com.vellevel.kwgamebox.KWGameBoxChild;
import com.vellevel.kwgamebox.KWMessageHandler;
import com.vellevel.kwgamebox.KWNativeMessageDecode;

/**
 * Static entry points forward to one instance. Results go to native code through
 * purchaseProductResponseJNI as "Purchased", "PurchaseFailed" or "Restored".
 */
public class KWGooglePlayIAB extends KWGameBoxChild {
	private static KWGooglePlayIAB	instance;
	private static int		msgID_Init;
	private static int		msgID_Show;
	private static int		msgID_Hide;
	
	// Debug tag, for logging
	static final String TAG = "KWGooglePlayIAB";

	// The helper object
	IabHelper mHelper;

	// Product Information
	class ProductInfo {
		String	productId;
		boolean	isConsumable;
	}
	
	private static	ProductInfo[]		m_productsInfo;
	
	// initialize Google Play Billing
	public static void init(String strAppKey, String productsInfo) {
		Log.d(TAG, "init.......");
		// Only the first init creates the helper and reads the product list; later calls are
		// ignored.
		if (instance == null) {
			instance = new KWGooglePlayIAB();
			instance.initInternal(strAppKey, productsInfo);
		}
	}

	public static void purchaseProduct(String productId) {
		Log.d(TAG, "Purchase product.......");
		// Purchase requests made before init are dropped without any response to native code.
		if (instance != null) {
			instance.purchaseProductInternal(productId);
		}
	}
	
	// Listener called when the inventory query is finished
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
            	Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            
            // Look for Purchased producs, and try to consume them
            for (int i = 0; i < m_productsInfo.length; i++) {
	            Purchase purchase = inventory.getPurchase(m_productsInfo[i].productId);
	            if (purchase != null) {
	            	if (m_productsInfo[i].isConsumable) {
		            	Log.d(TAG, "Consuming purchased product '" +m_productsInfo[i].productId + "'");
		                mHelper.consumeAsync(purchase, mConsumeFinishedListener);	            		
	            	}
	            	else
	            	{
	            		Log.d(TAG, "Product purchase restored: '" + m_productsInfo[i].productId + "'");
	            		sendTransactionResult(m_productsInfo[i].productId, "Restored");
	            	}
	            }
            }
        }
    };

	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

    		String productId = purchase.getSku();
            Log.d(TAG, "Product '" + productId + "' purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {
            	Log.e(TAG, "Error purchasing: " + result);
                alert("Error purchasing: " + result);
        		sendTransactionResult(productId, "PurchaseFailed");
                return;
            }      

            Log.d(TAG, "Product '" + productId + "' purchase successful.");
            
            // A consumable is reported only after consumption finishes, so native code gets
            // "Purchased" from mConsumeFinishedListener, not from here.
            if (isProductConsumable(productId)) {
            	Log.d(TAG, "Consuming product...");
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);            	
            }
            else
            {
	            Log.d(TAG, "Send transaction result");
	    		sendTransactionResult(productId, "Purchased");
            }
        }
    };

	// Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
    		String productId = purchase.getSku();        	
            // A failed consumption is reported as "PurchaseFailed" even though the purchase step
            // itself succeeded.
            if (result.isSuccess()) {
            	Log.d(TAG, "Product '" + productId + "' consumption successful.");
        		sendTransactionResult(productId, "Purchased");
            }
            else {
            	// handle error
                alert("Error purchasing: " + result);
        		sendTransactionResult(productId, "PurchaseFailed");
            }
        }
    };

    // initialize Google Play Billing
	public void initInternal(String strAppKey, String productsInfo) {
		KWGameBox.registerKWGameBoxChild(this);
		
		msgID_Init = KWGameBox.registerMessageHandler(new KWMessageHandler()
		{
			public void handleMessage(Message msg) {
				initHandler(msg);
			}
		});
		
		// decode products infomation
		decodeProductsInfo(productsInfo);
		
		// The product list is decoded synchronously just above, so it is in place before the
		// handler starts setup and queries inventory.
		Message msg = new Message();
		msg.what = msgID_Init;
		msg.obj = strAppKey;
		KWGameBox.instance.sendKWMessage(msg);
	}
	
	// The real initialize code, executed by the message handler
	private void initHandler(Message msg) {
        String strAppKey = (String)msg.obj;

        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(KWGameBox.instance, strAppKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // When setup fails, inventory is never queried, so no restore or pending
                // consumption takes place.
                if (!result.isSuccess()) {
                    // there was a problem
                    Log.e(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                Log.d(TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
	}
	
	// decode Products Informatin
	void decodeProductsInfo(String productsInfo) {
		Log.d(TAG, "Decode Products Info: " + productsInfo);
		KWNativeMessageDecode msgDecode = new KWNativeMessageDecode(productsInfo);
		// Keys read are "ProductNumber", then "ProductId<i>" and "ProductConsumable<i>" counting
		// from 0. For example, two products use ProductId0, ProductConsumable0, ProductId1 and
		// ProductConsumable1. An invalid message leaves the current list unchanged.
		if (msgDecode.messageValid) {
			int nProducts = msgDecode.getElementInt("ProductNumber");
			m_productsInfo = new ProductInfo[nProducts];
			for (int i = 0; i < nProducts; i++) {
				m_productsInfo[i] = new ProductInfo();
				String elementId;
				elementId = "ProductId" + Integer.toString(i);
				m_productsInfo[i].productId = msgDecode.getElementString(elementId);
				elementId = "ProductConsumable" + Integer.toString(i);
				m_productsInfo[i].isConsumable = msgDecode.getElementBoolean(elementId);
			}
		}
	}

	// get Product Consumable status
	boolean	 isProductConsumable(String productId) {
		// An unknown ID counts as non-consumable, so it is reported "Purchased" without being
		// consumed. With duplicate IDs, the first entry wins.
		for (int i = 0; i < m_productsInfo.length; i++) {
			if (productId.equals(m_productsInfo[i].productId)) {
				return m_productsInfo[i].isConsumable;
			}
		}
		return false;
	}

	// purchase product
	public void purchaseProductInternal(String productId) {
        // an empty developer payload is used
        String payload = "";
		// 1001 is the request code for the purchase flow. Its activity result reaches the helper
		// through handleActivityResult.
		mHelper.launchPurchaseFlow(KWGameBox.instance, productId, 1001, mPurchaseFinishedListener, payload);
	}

	// send transaction result
	void sendTransactionResult(String productId, String transactionResult) {
		purchaseProductResponseJNI(productId, transactionResult);
	}
	
	// called by KWGameBox on activity result
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Before the helper exists, the result is reported as not handled.
		if (mHelper == null) return false;
		
        // Pass on the activity result to the helper for handling
        return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
    
	void alert(String message) {
	    AlertDialog.Builder bld = new AlertDialog.Builder(KWGameBox.instance);
	    bld.setMessage(message);
	    bld.setNeutralButton("OK", null);
	    Log.d(TAG, "Showing alert dialog: " + message);
	    bld.create().show();
	}
	    
	// purchase product response to C++
	native void purchaseProductResponseJNI(String productId, String transactionResult);
}
