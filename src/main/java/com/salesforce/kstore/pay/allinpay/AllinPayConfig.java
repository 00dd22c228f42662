/*
 * Shares the notify URL that AllinpayModule sets and AllinpayBack reads.
 */
package com.salesforce.kstore.pay.allinpay;

public class  AllinPayConfig {
    public static String backUrl;
}
