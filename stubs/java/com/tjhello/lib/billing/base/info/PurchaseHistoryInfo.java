// Stand-in for the TJHello BillingEasy PurchaseHistoryInfo type (Google Play billing wrapper, served by no registry).
package com.tjhello.lib.billing.base.info;

public class PurchaseHistoryInfo {
}
