// Stand-in for the TJHello BillingEasy listener (Google Play billing wrapper, served by no registry).
// Nothing here connects to a store, so no callback ever reports a purchase.
package com.tjhello.lib.billing.base.listener;

import com.tjhello.lib.billing.base.info.BillingEasyResult;
import com.tjhello.lib.billing.base.info.ProductInfo;
import com.tjhello.lib.billing.base.info.PurchaseHistoryInfo;
import com.tjhello.lib.billing.base.info.PurchaseInfo;

import java.util.List;

public interface BillingEasyListener {

    default void onConnection(BillingEasyResult result) {
    }

    default void onDisconnected() {
    }

    default void onQueryProduct(BillingEasyResult result, List<ProductInfo> data) {
    }

    default void onPurchases(BillingEasyResult result, List<PurchaseInfo> data) {
    }

    default void onQueryOrder(BillingEasyResult result, String productType, List<PurchaseInfo> data) {
    }

    default void onQueryOrderHistory(BillingEasyResult result, String productType, List<PurchaseHistoryInfo> data) {
    }
}
