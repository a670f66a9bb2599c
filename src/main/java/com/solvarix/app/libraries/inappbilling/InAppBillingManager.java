/*
 * Wraps the anjlab BillingProcessor to sell and inspect Google Play subscriptions for an Activity.
 * The constructor stores the activity, key, product ids and listener. instanciateBillingProcessor
 * then creates and initializes the processor, and the library reports readiness through
 * onBillingInitialized, which forwards it as callbackInitialization. A purchase starts in
 * subscribeInAppProduct, which records the store id in _currentBuyingProduct; onProductPurchased
 * or onBillingError reads and clears it and reports through callbackPurchase. The two set methods
 * fill public caches of owned purchases and listing details, which the log methods read, so each
 * must run after initialization and before its log method.
 */
package com.solvarix.app.libraries.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.solvarix.app.services.object.SynProductResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InAppBillingManager implements BillingProcessor.IBillingHandler {

    private static final String TAG = InAppBillingManager.class.getSimpleName();
    /**
     * Passed to the BillingProcessor constructor; stays "" when the constructor receives null.
     */
    private String _inAppApiKey = "";
    /**
     * The same Activity is kept twice: the context builds the processor, the activity launches the
     * subscribe flow.
     */
    private Activity _activity;
    private Context _context;
    public BillingProcessor _billingProcessor;
    /**
     * Receives both initialization and purchase results; subscribeInAppProduct may replace it per
     * purchase.
     */
    public IInstanciateBillingProcessor _billingProcessorCallback;

    /**
     * Keyed by store id with the Gson JSON of that product's purchase data; only products found
     * owned get an entry.
     */
    public HashMap<String, String> _subscriptionsInAppPayloadHashMap;        // PAYLOAD, filled from "loadOwnedPurchasesFromGoogle" & "getSubscriptionTransactionDetails"
    /**
     * Null until setSubscriptionsInAppListSKUDetails first succeeds.
     */
    public List<SkuDetails> _subscriptionsInAppSKUDetailsList;              // INFOS, get from "getSubscriptionListingDetails"
    /**
     * The caller's list reference is stored, so later changes to that list affect lookups made
     * here.
     */
    private ArrayList<String> _inAppSubscriptionProductsIdsList;
    /**
     * Store id of the purchase in flight, "" when none; both purchase callbacks read then reset it
     * so one result is attributed to it only once.
     */
    private String _currentBuyingProduct = "";

    /**
     * Each setter skips a null argument and its boolean result is discarded here, so a null
     * activity or listener only surfaces when instanciateBillingProcessor reports false.
     */
    public InAppBillingManager(Activity activityContext,
                               String inAppApiKey,
                               ArrayList<String> inAppSubscriptionProductsByIds,
                               IInstanciateBillingProcessor billingProcessorCallback) {

        setActivityContext(activityContext);
        setStoreApiKey(inAppApiKey);
        setInAppSubscriptionProductsByIds(inAppSubscriptionProductsByIds);
        setBillingProcessorCallback(billingProcessorCallback);
    }

    /**
     * Returns false and leaves both fields unchanged on null.
     */
    private boolean setActivityContext(Activity activityContext) {
        if (activityContext != null) {
            _activity = activityContext;
            _context = activityContext;
            Log.d(TAG, "InAppBillingManager: _activity: IS NOT NULL : " + _activity);
            Log.d(TAG, "InAppBillingManager: _context: IS NOT NULL : " + _context);
            return true;
        } else {
            Log.d(TAG, "InAppBillingManager: _activity: IS NULL");
            Log.d(TAG, "InAppBillingManager: _context: IS NULL");
            return false;
        }
    }

    private boolean setStoreApiKey(String inAppApiKey) {
        if (inAppApiKey != null) {
            _inAppApiKey = inAppApiKey;

            Log.d(TAG, "InAppBillingManager: _inAppApiKey: IS NOT NULL : " + _inAppApiKey);
            return true;
        } else {
            Log.d(TAG, "InAppBillingManager: _inAppApiKey: IS NULL");
            return false;
        }
    }

    private boolean setInAppSubscriptionProductsByIds(ArrayList<String> inAppSubscriptionProductsByIds) {
        if (inAppSubscriptionProductsByIds != null) {

            _inAppSubscriptionProductsIdsList = inAppSubscriptionProductsByIds;

            Log.d(TAG, "InAppBillingManager: _inAppSubscriptionProductsIdsList: IS NOT NULL : " + _inAppSubscriptionProductsIdsList);
            return true;
        } else {
            Log.d(TAG, "InAppBillingManager: _inAppSubscriptionProductsIdsList: IS NULL");
            return false;
        }
    }

    private boolean setBillingProcessorCallback(IInstanciateBillingProcessor billingProcessorCallback) {
        if (billingProcessorCallback != null) {
            _billingProcessorCallback = billingProcessorCallback;

            Log.d(TAG, "InAppBillingManager: setBillingProcessorCallback: IS NOT NULL : " + _billingProcessorCallback);
            return true;
        } else {
            Log.d(TAG, "InAppBillingManager: setBillingProcessorCallback: IS NULL");
            return false;
        }
    }

  //////////////////////////////////////////////////////////////////
  // INSTANCIATE BILLING PROCESSOR
  //////////////////////////////////////////////////////////////////

    public void instanciateBillingProcessor() {
        Log.d(TAG, "BillingProcessor: instanciateBillingProcessor: START");
        // The key is not checked here because setStoreApiKey leaves "" rather than null.
        if (_context != null && _billingProcessorCallback != null) {
            _billingProcessor = new BillingProcessor(_context, _inAppApiKey, this);
            // Initialization completes asynchronously in onBillingInitialized, so the END log
            // below does not mean the processor is ready.
            _billingProcessor.initialize();
            Log.d(TAG, "BillingProcessor: instanciateBillingProcessor: INITIALIZATION START");

        } else {
            Log.d(TAG, "BillingProcessor: instanciateBillingProcessor: INITIALIZATION ERROR -> return false");
            // Failure is reported synchronously; with no listener, nobody is told.
            if (_billingProcessorCallback != null) _billingProcessorCallback.callbackInitialization(false);
        }
        Log.d(TAG, "BillingProcessor: instanciateBillingProcessor: END");
    }

    /**
     * The state is recomputed rather than assumed, so a device without the billing service reports
     * false even after the library finishes.
     */
    @Override
    public void onBillingInitialized() {
        Log.d(TAG, "BillingProcessor: onBillingInitialized: INITIALIZATION END");

        boolean isBillingProcessorInitialized = isBillingProcessorInitialized();

        if (_billingProcessorCallback != null) _billingProcessorCallback.callbackInitialization(isBillingProcessorInitialized);
    }

    public boolean isBillingProcessorInitialized() {
        // True only when the processor is initialized and the billing service is available; throws
        // if instanciateBillingProcessor never created the processor.
        Boolean isBillingProcessorInitialized = (_billingProcessor.isInitialized() && BillingProcessor.isIabServiceAvailable(_context)) ? true : false;

        Log.d(TAG, "BillingProcessor isBillingProcessorInitialized: START");

        Log.d(TAG, "BillingProcessor isBillingProcessorInitialized: return isBillingProcessorInitialized: " + isBillingProcessorInitialized);

        Log.d(TAG, "BillingProcessor isBillingProcessorInitialized: END");

        return isBillingProcessorInitialized;
    }

  //////////////////////////////////////////////////////////////////
  //  CALLBACKS: purchases & restoreHistory
  //////////////////////////////////////////////////////////////////

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

        // The library's productId argument is only logged; the id reported to the listener comes
        // from _currentBuyingProduct.
        if (details != null && details.purchaseInfo != null && details.purchaseInfo.purchaseData != null) {

            Log.d(TAG, "onProductPurchased: productId: " + productId);
            Log.d(TAG, "onProductPurchased TransactionDetails: " + details.purchaseInfo.purchaseData);

            //   USE GSON

            String finalProductId = _currentBuyingProduct;
            // Cleared before reporting, so a second callback without a new subscribeInAppProduct
            // reports "" as the product.
            _currentBuyingProduct = "";

            try {
                Gson gson = new Gson();
                // Guava's TypeToken supplies the PurchaseData type that Gson serializes against.
                java.lang.reflect.Type type = new TypeToken<PurchaseData>() {
                }.getType();

                final String finalDetails = gson.toJson(details.purchaseInfo.purchaseData, type);

                if (finalDetails != null) {
                    // Success: JSON purchase data, hasError false, errorCode 0.
                    if (_billingProcessorCallback != null) _billingProcessorCallback.callbackPurchase(finalProductId, finalDetails, false, 0);
                } else {
                    // A local serialization failure is reported with errorCode -1 and no data.
                    if (_billingProcessorCallback != null) _billingProcessorCallback.callbackPurchase(finalProductId, null, true, -1);
                }
            } catch (Exception e) {
                Log.d(TAG, "onProductPurchased: toJson:  ERROR: " + e.getLocalizedMessage());
                if (_billingProcessorCallback != null) _billingProcessorCallback.callbackPurchase(finalProductId, null, true, -1);
            }

        } else {
            // Without purchase data the product id is reported as null and _currentBuyingProduct
            // is left set.
            if (_billingProcessorCallback != null) _billingProcessorCallback.callbackPurchase(null, null, true, -1);
        }
    }

    @Override
    public void onBillingError(int _errorCode, Throwable error) {
        Log.d(TAG, "onBillingError: errorCode: " + _errorCode);

        // Same capture-and-clear as onProductPurchased; the library's error code is forwarded
        // unchanged.
        String finalProductId = _currentBuyingProduct;
        _currentBuyingProduct = "";

        if (_billingProcessorCallback != null) _billingProcessorCallback.callbackPurchase(finalProductId, null, true, _errorCode);
    }

    /**
     * Only logs; the payload map is refreshed only when setSubscriptionsInAppPayloadHashMap is
     * called.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored: OK ");
    }

  //////////////////////////////////////////////////////////////////
  //  In App Subscriptions Actions
  //////////////////////////////////////////////////////////////////

  public void setSubscriptionsInAppPayloadHashMap () {
    // A fresh map each call drops products no longer owned, and after this line the map is empty
    // rather than null even when nothing is loaded.
    _subscriptionsInAppPayloadHashMap = new HashMap<>();

    Log.d(TAG, "Subscriptions: setOwnedSubscriptionsByProductsListBillingProcessor: START ");

    if(_inAppSubscriptionProductsIdsList != null && _inAppSubscriptionProductsIdsList.size() > 0) {  // check if there are products to look up

      boolean isLoaded = _billingProcessor.loadOwnedPurchasesFromGoogle();    // Loads the user's owned purchases from Google Play into the local cache

      Log.d(TAG, "Subscriptions: setOwnedSubscriptionsByProductsListBillingProcessor: isLoaded : " + isLoaded);

      // If loading fails the map stays empty instead of falling back to older cached entries.
      if (isLoaded) {

        for(String storeId : _inAppSubscriptionProductsIdsList) {

          // Null when the product is not owned, which skips it below.
          TransactionDetails sub = _billingProcessor.getSubscriptionTransactionDetails(storeId);  // get the cached subscription transaction for this product

          if (sub != null && sub.purchaseInfo != null && sub.purchaseInfo.purchaseData != null ) {

            try {
              Gson gson = new Gson();
              String finalSub = gson.toJson(sub.purchaseInfo.purchaseData);

              if (finalSub != null) {
                _subscriptionsInAppPayloadHashMap.put(storeId, finalSub);
                Log.d(TAG, "Subscriptions: setOwnedSubscriptionsByProductsListBillingProcessor: put _subscriptionsInAppPayloadHashMap item : " + finalSub);
              }
            } catch (Exception e) {
              Log.d(TAG, "Subscriptions: setSubscriptionsInAppPayloadHashMap: toJson:  ERROR: " + e.getLocalizedMessage());
            }
          } else {
            Log.d(TAG, "Subscriptions: setOwnedSubscriptionsByProductsListBillingProcessor: item not putted : ITEM NOT OWNED");
          }
        }
      }   // end if(isLoaded) {

    }

    Log.d(TAG, "Subscriptions: setOwnedSubscriptionsByProductsListBillingProcessor: END");
  }

    public void setSubscriptionsInAppListSKUDetails() {

    Log.d(TAG, "Subscriptions: getSubscriptionsInAppListSKUDetails: START ");

      if(_inAppSubscriptionProductsIdsList != null && _inAppSubscriptionProductsIdsList.size() > 0) {

        try {
          // On an exception the previous list, or null on the first call, is kept.
          _subscriptionsInAppSKUDetailsList = _billingProcessor.getSubscriptionListingDetails(_inAppSubscriptionProductsIdsList);   // get subscriptions from store, get details as prices

          Log.d(TAG, "Subscriptions: getSubscriptionsInAppListSKUDetails item: " + _subscriptionsInAppSKUDetailsList);
        } catch (Exception e) {
          Log.d(TAG, "Subscriptions: getSubscriptionsInAppListSKUDetails item: ERROR: " + e.getLocalizedMessage());
        }
      }
    Log.d(TAG, "Subscriptions: getSubscriptionsInAppListSKUDetails: END ");
  }

  /**
   * The listener is replaced only when the argument is non-null; both other arguments must be
   * non-null or this throws.
   */
  public void subscribeInAppProduct(String eventInAppTypeTrackingItem, SynProductResponse product, IInstanciateBillingProcessor billingProcessorCallback) {
    setBillingProcessorCallback(billingProcessorCallback);

    Log.d(TAG, "Subscriptions: buyInAppProduct: START ");

    // Only the "inapp_period" tracking type, compared case-insensitively, starts a purchase; any
    // other type does nothing and no callback fires.
    if (eventInAppTypeTrackingItem.equalsIgnoreCase("inapp_period") && product.storeIdentifier != null) {

      Log.d(TAG, "Subscriptions: buyInAppProduct: product.storeIdentifier != null ->  _billingProcessor.subscribe: " + product.storeIdentifier);

      // Recorded before launching so the asynchronous result callbacks can name the product.
      _currentBuyingProduct = product.storeIdentifier;

      // The outcome arrives later in onProductPurchased or onBillingError.
      _billingProcessor.subscribe(_activity, _currentBuyingProduct);

    }

    Log.d(TAG, "Subscriptions: buyInAppProduct: START ");

  }

  ///////////////////////////////////////////////
  // TOOLS
  ///////////////////////////////////////////////

  public void logSubscriptionsInAppPayloadHashMap () {
    Log.d(TAG, "/////////////////InAppBillingManager////////////////////// logOwnedStoreSubscriptions: START ");

    // Throws if setSubscriptionsInAppPayloadHashMap has never run, since the map is still null.
    Iterator it = _subscriptionsInAppPayloadHashMap.entrySet().iterator();
    Map.Entry pair;

    while (it.hasNext()) {

      pair = (Map.Entry) it.next();
      if (pair.getKey() != null && pair.getKey().toString() != null ) {

        // Looks the value up again by key, which yields the same JSON as the entry's own value.
        String prod = _subscriptionsInAppPayloadHashMap.get(pair.getKey().toString());
        Log.d(TAG, "/////////////////InAppBillingManager////////////////////// logOwnedStoreSubscriptions item: " + prod);
      }
    }

    Log.d(TAG, "/////////////////InAppBillingManager////////////////////// logOwnedStoreSubscriptions: END ");
  }

  public void logSubscriptionsInAppListSKUDetails () {
    Log.d(TAG, "/////////////////InAppBillingManager////////////////////// logStoreSubscriptions: START ");
    // Throws if the listing details were never fetched, since the list is still null.
    for(SkuDetails skuDetails : _subscriptionsInAppSKUDetailsList) {
      if (skuDetails != null) {
        Log.d(TAG, "Subscriptions: setOwnedSubscriptionsInAppList: skuDetails: item: ITEM OK ! ");
        Log.d(TAG, "Subscriptions: setOwnedSubscriptionsInAppList: skuDetails: item productId: " + skuDetails.productId);
        Log.d(TAG, "Subscriptions: setOwnedSubscriptionsInAppList: skuDetails: item title: " + skuDetails.title);
        Log.d(TAG, "Subscriptions: setOwnedSubscriptionsInAppList: skuDetails: item description: " + skuDetails.description);
        Log.d(TAG, "Subscriptions: setOwnedSubscriptionsInAppList: skuDetails: item isSubscription: " +skuDetails.isSubscription);
        Log.d(TAG, "Subscriptions: setOwnedSubscriptionsInAppList: skuDetails: item currency: " + skuDetails.currency);
        Log.d(TAG, "Subscriptions: setOwnedSubscriptionsInAppList: skuDetails: item priceValue: " + skuDetails.priceValue);
        Log.d(TAG, "Subscriptions: setOwnedSubscriptionsInAppList: skuDetails: item priceText: " + skuDetails.priceText);
      }
    }

    Log.d(TAG, "/////////////////InAppBillingManager////////////////////// logStoreSubscriptions: START ");
  }

    /**
     * callbackInitialization fires once per instanciateBillingProcessor attempt, synchronously on
     * a missing context or listener, otherwise from onBillingInitialized. callbackPurchase carries
     * either JSON data with hasError false and code 0, or null data with hasError true and either
     * -1 or the library's code.
     */
    public interface IInstanciateBillingProcessor {
        public void callbackInitialization(boolean isInitialized);
        public void callbackPurchase(String productId, String purchaseData, boolean hasError, int errorCode);
    }

}
