// Stand-in for the TJHello BillingEasy PurchaseInfo type (Google Play billing wrapper, served by no registry).
package com.tjhello.lib.billing.base.info;

public class PurchaseInfo {
}
