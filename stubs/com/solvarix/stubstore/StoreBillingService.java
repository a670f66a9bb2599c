/*
 * Answers every billing call with no store behind it: unlike Google Play, product details and
 * owned purchases always come back as empty lists, and every buy request fails with code 6 and
 * carries no buy intent.
 */
package com.solvarix.stubstore;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store's billing service (Google Play's InAppBillingService, which the served anjlab library
 * binds to; a store can't be had here). It answers unpaid: billing is supported, the store lists no product details,
 * nothing is owned, and a purchase does not go through.
 */
public class StoreBillingService extends Service {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    static final int RESULT_OK = 0, RESULT_ITEM_UNAVAILABLE = 4, RESULT_ERROR = 6;

    /** The store's answers. */
    public static class Binder extends IInAppBillingService.Stub {
        @Override public int isBillingSupported(int apiVersion, String packageName, String type) { return RESULT_OK; }
        @Override public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) { return RESULT_OK; }

        @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = code(RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return answer;
        }

        @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return code(RESULT_ERROR);
        }

        @Override public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            return code(RESULT_ERROR);
        }

        @Override public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
            return code(RESULT_ERROR);
        }

        @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = code(RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
            // Ignores extraParams and gives the always-empty owned list from getPurchases, whereas
            // Google Play returns the purchase history.
            return getPurchases(apiVersion, packageName, type, continuationToken);
        }

        @Override public int consumePurchase(int apiVersion, String packageName, String purchaseToken) { return RESULT_ITEM_UNAVAILABLE; }
        @Override public int stub(int apiVersion, String packageName, String type) { return RESULT_OK; }

        private static Bundle code(int responseCode) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", responseCode);
            return bundle;
        }
    }

    private final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
