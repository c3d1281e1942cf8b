// Stand-in for the TJHello BillingEasy result type (Google Play billing wrapper, served by no registry).
package com.tjhello.lib.billing.base.info;

public class BillingEasyResult {

    public boolean isSuccess;
    public String responseMsg;
}
