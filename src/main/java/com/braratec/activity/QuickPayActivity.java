/*
 * Pays an order with a card that is already bound, in two steps: an apply request that makes the
 * server send an SMS code, then a confirm request that sends the code back. onCreate copies order
 * data, card details and merchant values from the intent extras into fields, and the click
 * handlers pass those fields to the request methods. Each network callback parses the body in
 * convertSuccess and posts a numbered Message to handler, which changes the UI. Shared fields such
 * as thpinfo, bt_type and the RET* values carry state from one request or message to the next. A
 * "processing" reply starts a short polling of the query endpoint.
 */
package com.braratec.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.convert.StringConvert;
import com.braratec.Bean.Agreeapply;
import com.braratec.Bean.OrderInfo;
import com.braratec.Bean.ResultInfo;
import com.braratec.R;
import com.braratec.adapter.OrderAdapter;
import com.braratec.network.proxy.JsonCallback;
import com.braratec.network.proxy.RequestProxy;
import com.braratec.utils.BToast;
import com.braratec.utils.CountDownTimerUtils;
import com.braratec.utils.RepeatUtil;
import com.braratec.utils.Url;
import com.braratec.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

public class QuickPayActivity extends AppCompatActivity {
    TextView tv_amount, tv_bankname1, tv_acctnum, bt_apply, tv_title;
    EditText et_verificationcode;
    ListView lv_order;
    OrderAdapter orderAdapter;
    Disposable disposable;
    CountDownTimer countDownTimer;
    /**
     * "1" makes the apply button send a new payment apply. Handler case 1 switches it to "2", so
     * later taps ask for the SMS again through the repeat endpoint. Any other value makes the
     * button do nothing.
     */
    String bt_type = "1";
    /**
     * Filled from the extras and from the apply reply. The thpinfo returned by the server is sent
     * back on the confirm and repeat requests when it is not empty.
     */
    String amount = "", bankname = "", acctnum = "", agreeid = "", thpinfo = "", orderid1 = "", tradeno = "";
    String MERCHANT_NUMBER = "", key = "", meruserid = "", subject = "", money = "", orderid = "", validtime = "", trxreserve = "", orderDetail = "",
            currency = "";
    /**
     * The last respCode and respMsg written by query's callback, and read by the polling step.
     */
    String code = "", msg = "";
    List<OrderInfo> orderInfoList = new ArrayList<>();

    /**
     * TRXRESERVE comes from the extras and is sent as trxreserve. The other six are taken from the
     * confirm reply and passed on by handler case 7.
     */
    String TRXRESERVE = "", RETCODE = "", RETMSG = "", ORDERID = "", TRADENO = "", CHNLTRXID = "", FINTIME = "";
    Context context;
    ProgressDialog progressDialog;


    /**
     * A null bundle leaves every field at "". SUBJECT, TRXRESERVE and VALIDTIME replace their ""
     * default only when the extra is not empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        context = QuickPayActivity.this;
        // The no-list layout is set first so that a missing order list still has a screen. It may
        // be replaced below.
        setContentView(R.layout.activity_quick_pay_nolist);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            MERCHANT_NUMBER = bundle.getString("MERCHANTNUMBER");
            key = bundle.getString("KEY");
            meruserid = bundle.getString("MERUSERID");
            money = bundle.getString("MONEY");
            bankname = bundle.getString("bankname");
            acctnum = bundle.getString("acctno");
            agreeid = bundle.getString("agreeid");
            orderid = bundle.getString("ORDERID");
            currency = bundle.getString("CURRENCY");

            // The extra key must match the sender's spelling exactly. No list or an empty list
            // keeps the layout without an order list. A non-empty list is shown and also sent to
            // the server as JSON in orderDetail.
            if (bundle.getParcelableArrayList("OERDERDETAIL") != null) {
                orderInfoList = bundle.getParcelableArrayList("OERDERDETAIL");
                if (orderInfoList.size() == 0) {
                    setContentView(R.layout.activity_quick_pay_nolist);
                } else {
                    setContentView(R.layout.activity_quick_pay);
                    lv_order = findViewById(R.id.lv_order);
                    orderAdapter = new OrderAdapter(context, orderInfoList);
                    lv_order.setAdapter(orderAdapter);
                    // 订单明细
                    orderDetail = new Gson().toJson(orderInfoList);
                }
            }
            if (!Utils.isEmpty(bundle.getString("SUBJECT"))) {
                subject = bundle.getString("SUBJECT");
            }
            if (!Utils.isEmpty(bundle.getString("TRXRESERVE"))) {
                TRXRESERVE = bundle.getString("TRXRESERVE");
            }
            if (!Utils.isEmpty(bundle.getString("VALIDTIME"))) {
                validtime = bundle.getString("VALIDTIME");
            }
        }
        // init must run after the final setContentView, because findViewById looks only in the
        // layout that is current.
        init();
        initProgressDialog();
        tv_amount.setText("¥" + money);
        tv_bankname1.setText(bankname);
        // Only the parts returned by RepeatUtil.left(acctnum, 4) and RepeatUtil.right(acctnum, 3)
        // are shown, around a fixed mask of three starred groups.
        tv_acctnum.setText(RepeatUtil.left(acctnum, 4) + "  ****  ****  ****  " + RepeatUtil.right(acctnum, 3));
    }


    /**
     * The dialog cannot be cancelled by the user. It is dismissed by handler cases 7, 8, 9 and 10
     * and when the confirm request finishes.
     */
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("支付中...");
        progressDialog.setCancelable(false);
    }


    /**
     * Binds the views that both layouts share. lv_order is bound only in onCreate, and only for
     * the list layout.
     */
    private void init() {
        tv_amount = findViewById(R.id.tv_amount);
        tv_bankname1 = findViewById(R.id.tv_bankname1);
        tv_acctnum = findViewById(R.id.tv_acctnum);
        bt_apply = findViewById(R.id.bt_apply);
        et_verificationcode = findViewById(R.id.et_verificationcode);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("订单支付");
    }


    public void onClick_back(View view) {
        this.finish();
    }


    /**
     * Routes the tap by bt_type. Both paths need the agreeid from the extras; without it a toast
     * asks the user to pick a card again.
     */
    public void onClick_applypay(View view) {
        if (bt_type.equals("1")) {
            if (!Utils.isEmpty(agreeid)) {
                payappleyagree(context, meruserid, MERCHANT_NUMBER, key, subject, currency, money, agreeid, orderid, validtime, TRXRESERVE,
                        orderDetail);
            } else {
                BToast.showText(context, "请重新选卡");
            }
        } else if (bt_type.equals("2")) {
            if (!Utils.isEmpty(agreeid)) {
                repeat_payagree(context, meruserid, MERCHANT_NUMBER, key, orderid, agreeid);
            } else {
                BToast.showText(context, "请重新选卡");
            }
        }
    }

    /**
     * Asks the server to resend the SMS code for the same orderid and agreeid. On "success" it
     * keeps the earlier thpinfo unless the reply carries a new one, and it posts case 1, which
     * restarts the countdown. "fail" posts case 2 with the server message. Other codes are only
     * logged.
     */
    public void repeat_payagree(Context context, String meruserid, String MERCHANT_NUMBER, String key, String orderid, String agreeid) {
        Map<String, Object> map = new HashMap<>();
        map.put("meruserid", meruserid);
        map.put("chlMerno", MERCHANT_NUMBER);
        map.put("orderid", orderid);
        map.put("agreeid", agreeid);
        if (!Utils.isEmpty(thpinfo)) {
            map.put("thpinfo", thpinfo);
        }
        map.put("key", key);
        // The reply is handled in convertSuccess and onSuccess is left empty, so all UI work goes
        // through handler.
        RequestProxy.getInstance().post(Url.REPEATAGREEPAY, map, context, new JsonCallback<String>() {

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public String convertSuccess(Response response) throws Exception {
                String s = StringConvert.create().convertSuccess(response);
                // The body has already been read into s, so the response can be closed before
                // parsing.
                response.close();
                Log.e("mainactivity", s);
                Agreeapply agreeapply = Utils.gsonAgreeapplyData(s);
                String respCode = agreeapply.getRespCode();
                String respMsg = agreeapply.getRespMsg();

                if (respCode.equals("success")) {
                    if (!Utils.isEmpty(agreeapply.getThpinfo())) {
                        thpinfo = agreeapply.getThpinfo();
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (respCode.equals("fail")) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = respMsg;
                    handler.sendMessage(msg);
                }
                return s;
            }

            @Override
            public void onFailure(String errorCode, String error) {
                BToast.showText(context, "网络请求失败，请重试！");
            }
        });
    }

    /**
     * An empty code sends nothing. The dialog is shown before the request and stays up until the
     * request finishes.
     */
    public void onClick_pay(View view) {
        String smscode = et_verificationcode.getText().toString();
        if (!Utils.isEmpty(smscode)) {
            progressDialog.show();
            request_payagreeconfirm(context, meruserid, MERCHANT_NUMBER, key, agreeid, orderid, smscode);
        } else {
            BToast.showText(context, "短信验证码不能为空");
        }

    }

    /**
     * First step of the payment. It builds the request from the extras, with money turned into
     * minor units, and routes on the respCode of the reply: "confirming" posts case 1, "fail" with
     * a message and "success" post case 2, and "processing" starts polling. Other codes post
     * nothing.
     */
    public void payappleyagree(Context context, String meruserid, String MERCHANT_NUMBER, String key, String subject, String currency, String money,
                               String agreeid, String orderid, String validtime, String trxreserve, String orderDetail) {
        Map<String, Object> map = new HashMap<>();
        map.put("meruserid", meruserid);
        map.put("chlMerno", MERCHANT_NUMBER);
        map.put("orderid", orderid);
        if (!Utils.isEmpty(money)) {
            // Example: money "12.34" gives 12.34 * 100, rounded HALF_UP to scale 0, so "1234" is
            // sent. An empty money sends no amount key at all.
            double amount = Double.valueOf(money) * 100;
            map.put("amount", new BigDecimal(amount).setScale(0, RoundingMode.HALF_UP).toString());
        }
        map.put("currency", currency);
        map.put("subject", subject);
        map.put("agreeid", agreeid);
        map.put("validtime", validtime);
        map.put("trxreserve", trxreserve);
        map.put("orderDetail", orderDetail);
        map.put("key", key);
        RequestProxy.getInstance().post(Url.PAYAPPLYAGREE, map, context, new JsonCallback<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public String convertSuccess(Response response) throws Exception {
                String s = StringConvert.create().convertSuccess(response);
                response.close();
                Log.e("mainactivity", s);
                Agreeapply agreeapply = Utils.gsonAgreeapplyData(s);
                String respCode = agreeapply.getRespCode();
                String respMsg = agreeapply.getRespMsg();
                // These are stored before respCode is checked, so every reply overwrites them, a
                // failed one included.
                orderid1 = agreeapply.getOrderid();
                thpinfo = agreeapply.getThpinfo();
                tradeno = agreeapply.getTradeno();
                if (respCode.equals("confirming")) {// 发送短信成功，并且切换相应的按钮成再次支付
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (respCode.equals("fail")) {
                    // A fail without a message shows nothing to the user.
                    if (!Utils.isEmpty(respMsg)) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = respMsg;
                        handler.sendMessage(msg);
                    }
                } else if (respCode.equals("success")) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = "支付成功";
                    handler.sendMessage(msg);
                } else if (respCode.equals("processing")) {// 处理中的话5秒轮询一次订单查询接口，最多轮询3次
                    // interval(0, 5s) emits at 0, 5 and 10 seconds, and take(3) stops after three
                    // ticks. Each tick calls query and then reads the shared code and msg on the
                    // main thread. A success or confirming code ends the polling early by
                    // disposing it, and onPause disposes it as well.
                    disposable = Observable.interval(0, 5, TimeUnit.SECONDS).take(3).observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    Log.d("" + context, "第 " + aLong + " 次轮询");
                                    query(context, MERCHANT_NUMBER, orderid, key);
                                    if (code.equals("success")) {
                                        BToast.showText(context, "交易成功");
                                        if (disposable != null && !disposable.isDisposed()) {
                                            disposable.dispose();
                                        }
                                    } else if (code.equals("fail") && !Utils.isEmpty(msg)) {
                                        BToast.showText(context, msg);
                                    } else if (code.equals("processing")) {
                                        BToast.showText(context, "交易处理中，请稍后...");
                                    } else if (code.equals("confirming")) {
                                        BToast.showText(context, "短信验证码已发送，请查收");
                                        if (disposable != null && !disposable.isDisposed()) {
                                            disposable.dispose();
                                        }
                                    }
                                }
                            }).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                }
                            });

                }
                return s;
            }

            @Override
            public void onFailure(String errorCode, String error) {
                BToast.showText(context, "网络请求失败，请重试!");
            }
        });
    }


    /**
     * Second step of the payment. It sends the SMS code with orderid and agreeid, plus the thpinfo
     * from the apply step when there is one. The reply fields are kept in the RET* fields for
     * handler case 7. Codes other than success and fail post nothing.
     */
    public void request_payagreeconfirm(Context context, final String meruserid, final String MERCHANT_NUMBER, final String key, String agreeid,
                                        String orderid, String smscode) {
        Map<String, Object> map = new HashMap<>();
        map.put("meruserid", meruserid);
        map.put("chlMerno", MERCHANT_NUMBER);
        map.put("key", key);
        map.put("orderid", orderid);
        map.put("agreeid", agreeid);
        map.put("smscode", smscode);
        if (!Utils.isEmpty(thpinfo)) {
            map.put("thpinfo", thpinfo);
        }
        RequestProxy.getInstance().post(Url.PAYAGREECONFIRM, map, context, new JsonCallback<String>() {
            @Override
            public void onFinish(boolean isFromCache) throws Exception {
                super.onFinish(isFromCache);
                // The dialog that onClick_pay showed is dismissed here when the request ends,
                // whatever the reply was.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public String convertSuccess(Response response) throws Exception {
                String s = StringConvert.create().convertSuccess(response);
                response.close();
                Log.e("mainactivity", s);
                ResultInfo resultInfo = Utils.gsonResultData(s);
                RETCODE = resultInfo.getRespCode();
                RETMSG = resultInfo.getRespMsg();
                ORDERID = resultInfo.getOrderid();
                TRADENO = resultInfo.getTradeno();
                CHNLTRXID = resultInfo.getChnltrxid();
                FINTIME = resultInfo.getFintime();
                if (RETCODE.equals("success")) {
                    Message msg = new Message();
                    msg.what = 7;
                    handler.sendMessage(msg);
                } else if (RETCODE.equals("fail") && RETMSG.equals("订单号不存在")) {//订单号不存在
                    Message msg = new Message();
                    msg.what = 9;
                    handler.sendMessage(msg);
                } else if (RETCODE.equals("fail")) { // 交易失败
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = RETMSG;
                    handler.sendMessage(msg);
                }
                return s;
            }

            @Override
            public void onFailure(String errorCode, String error) {
                BToast.showText(context, "网络请求失败，请重试！");
            }
        });
    }


    /**
     * Runs on the main thread and applies the network results to the screen. The message codes
     * are: 1 SMS sent, 2 show a message, 7 paid, 8 failed with reason, 9 order unknown to the
     * server.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Counts down 60 s in 1 s steps on bt_apply. Setting bt_type to "2" makes the
                    // next tap use repeat_payagree.
                    countDownTimer = new CountDownTimerUtils(bt_apply, 60000, 1000);
                    countDownTimer.start();
                    bt_type = "2";
                    BToast.showText(context, "短信验证码已发送，请注意查收");//发送短信成功，并且切换相应的按钮成再次支付
                    break;
                case 2:
                    String respMsg = (String) msg.obj;
                    BToast.showText(context, respMsg);
                    break;
                case 3:
                    BToast.showText(context, "签约成功，无需签约确认");
                    // Opens CardActivity and closes this screen.
                    Intent intent = new Intent(context, CardActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 6:
                    BToast.showText(context, "请重新获取验证码");
                    break;
                case 7://支付成功
                    BToast.showText(context, "支付成功！");
                    // The result goes out as an implicit intent with the action SYBQUICKPAY,
                    // limited by setPackage to this app's own package. RETMSG is added only when
                    // it is not empty; ORDERID and the others are always added.
                    Intent intent1 = new Intent();
                    intent1.setAction("SYBQUICKPAY");
                    intent1.setPackage(getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("RETCODE", RETCODE);
                    if (!Utils.isEmpty(RETMSG)) {
                        bundle.putString("RETMSG", RETMSG);
                    }
                    bundle.putString("ORDERID", ORDERID);
                    bundle.putString("TRADENO", TRADENO);
                    bundle.putString("CHNLTRXID", CHNLTRXID);
                    bundle.putString("FINTIME", FINTIME);
                    intent1.putExtras(bundle);
                    startActivity(intent1);
                    progressDialog.dismiss();
                    break;
                case 8://响应码是fail 并且 有原因
                    String respMsg1 = (String) msg.obj;
                    BToast.showText(context, respMsg1);
                    progressDialog.dismiss();
                    break;
                case 9://响应码是fail 订单号不存在
                    BToast.showText(context, "验证码错误，请先获取验证码");
                    progressDialog.dismiss();
                    break;
                case 10:
                    BToast.showText(context, "请先获取验证码再进行支付！");
                    progressDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stops any running order polling when the screen leaves the foreground, so no more query
     * requests or toasts come from it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * Stops the SMS countdown so it no longer updates bt_apply after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Posts an order status query. The reply only updates the shared code and msg fields, which
     * the caller reads. Apart from a toast on network failure, nothing is shown here.
     */
    public void query(Context context, String CHLMERNO, String ORDERID, String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("chlMerno", CHLMERNO);
        map.put("key", key);
        map.put("orderid", ORDERID);
        RequestProxy.getInstance().post(Url.PAYQUERY, map, context, new JsonCallback<String>() {

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public String convertSuccess(Response response) throws Exception {
                String s = StringConvert.create().convertSuccess(response);
                response.close();
                Log.e("mainactivity", s);
                Agreeapply result = Utils.gsonAgreeapplyData(s);
                code = result.getRespCode();
                msg = result.getRespMsg();
                return s;
            }

            @Override
            public void onFailure(String errorCode, String error) {
                BToast.showText(context, "网络请求失败，请重试！");

            }
        });
    }
}
