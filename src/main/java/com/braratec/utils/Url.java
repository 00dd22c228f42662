/*
 * Holds the endpoint URLs of the quick-pay service, each built by appending a path segment to one
 * base URL.
 */
package com.braratec.utils;

public class Url {
    /**
     * The base URL can be overridden through the qpay.url system property. It is read once, when
     * the class initialises, so every endpoint below uses the value present at that moment.
     */
    public static final String URL = System.getProperty("qpay.url", "https://chl.allinpaysc.com/chl/qpay/");

    //取key
    public static final String GETKEY = Url.URL+"getKeys";
    //银行卡签约申请接口
    public static final String AGREEAPPLY = Url.URL+"agreeApply";
    //签约短信验证接口
    public static final String AGREECONFIRM = Url.URL+"agreeconfirm";
    //支付签约接口
    public static final String PAYAPPLYAGREE = Url.URL+"payAgree";
    //签约结果查询接口
    public static final String AGREEQUERY = Url.URL+"queryApply";
    //支付签约短信验证接口
    public static final String PAYAGREECONFIRM = Url.URL+"payConfirm";
    //解绑接口
    public static final String UNBIND = Url.URL+"unbind";
    //重新支付签约接口
    public static final String REPEATAGREEPAY = Url.URL+"paysmsagree";
    //重新签约申请接口
    public static final String REPEATAGREEAPPLY = Url.URL+"agreesms";
    //支付结果查询接口
    public static final String PAYQUERY = Url.URL+"payQuery";
}
