/*
 * Collects a user's name, phone, card number, ID and card type, then binds the card through an
 * SMS-confirmed flow against three endpoints. quickapply posts the details, and its reply either
 * completes the binding at once or reports that a code was sent, after which bt_apply resends
 * through repeat_agreeapply. quickconfirm posts the same details plus the code. Each request
 * encrypts its fields with key into one param sent beside chlMerno. Replies become numbered
 * messages for handler, which shows toasts, runs the countdown and opens CardActivity, and thpinfo
 * from apply replies is carried into the later calls.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.braratec.Bean.Agreeapply;
import com.braratec.R;
import com.braratec.network.proxy.JsonCallback;
import com.braratec.utils.BToast;
import com.braratec.utils.CountDownTimerUtils;
import com.braratec.utils.Url;
import com.braratec.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/** 添加银行卡并签约 */
public class ApplyActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener {
    EditText et_name, et_phone, et_number, et_idmun, et_verificationcode, et_validdate, et_cvv2;
    RadioGroup rg_type;
    TextView tv_title, bt_apply;
    ImageView iv_back;
    LinearLayout lv_dateCvv2;
    View line;

    /**
     * Snapshot of the form that getData copies before each button action; the request methods read
     * these strings, not the views.
     */
    String name = "", phone = "";
    /**
     * Card type code: "00" when rb_jieji is checked and "02" when rb_xinyong is checked, the
     * latter also requiring validdate and cvv2; it starts as "00".
     */
    String type = "00";
    String cardnum = "";
    String idnum = "";
    String verificationcode = "";
    String validdate = "";
    String cvv2 = "";
    /**
     * Value taken from each apply reply and kept across calls, then sent with repeat_agreeapply
     * and quickconfirm whenever it is non-empty.
     */
    String thpinfo = "";
    CountDownTimer countDownTimer;
    ProgressDialog progressDialog;
    Context context;

    // 交易参数
    String APP_ID = "", MERCHANT_NUMBER = "", key = "", meruserid = "";

    /**
     * Mode of bt_apply: "1" sends the first quickapply and "2" resends via repeat_agreeapply;
     * handler cases 1 and 4 set it to "2" and nothing sets it back.
     */
    String bt_type = "1";

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; the
     * network callbacks post numbered messages here, and every toast, view change and navigation
     * runs on that thread. Codes: 1 code resent, 2 server text in obj, 3 bound without
     * confirmation, 4 code sent and confirmation needed, 5 confirmation succeeded, 6 a new code is
     * needed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A new countdown on bt_apply is built each time, with 60000 ms in total and
                    // 1000 ms steps.
                    countDownTimer = new CountDownTimerUtils(bt_apply, 60000, 1000);
                    countDownTimer.start();
                    // From now on bt_apply calls repeat_agreeapply instead of quickapply.
                    bt_type = "2";

                    BToast.showText(context, "验证码发送成功");
                    break;
                case 2:
                    String respMsg = (String) msg.obj;
                    BToast.showText(context, respMsg);
                    break;
                case 3: {
                    BToast.showText(context, "签约成功，无需签约确认");
                    // Finishing after starting CardActivity takes the form off the back stack, so
                    // Back does not return to it.
                    Intent intent = new Intent(context, CardActivity.class);
                    startActivity(intent);
                    ApplyActivity.this.finish();
                    break;
                }
                case 4:
                    // The server wants SMS confirmation: start the resend countdown and stop every
                    // input except the code field from taking focus, so the values getData later
                    // reads for quickconfirm stay the ones sent with quickapply.
                    countDownTimer = new CountDownTimerUtils(bt_apply, 60000, 1000);
                    countDownTimer.start();
                    BToast.showText(context, "短信验证码已发送，请查收！");
                    bt_type = "2";
                    et_name.setFocusable(false);
                    et_phone.setFocusable(false);
                    et_number.setFocusable(false);
                    et_idmun.setFocusable(false);
                    et_validdate.setFocusable(false);
                    et_cvv2.setFocusable(false);
                    disableRadioGroup(rg_type);
                    break;
                case 5: {
                    BToast.showText(context, "签约成功");
                    Intent intent = new Intent(context, CardActivity.class);
                    startActivity(intent);
                    ApplyActivity.this.finish();
                    progressDialog.dismiss();
                    break;
                }
                case 6:
                    BToast.showText(context, "请重新获取验证码");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView adds the content.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_apply);
        context = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, MERCHANT_NUMBER, key and meruserid keep their empty-string defaults.
        if (bundle != null) {
            MERCHANT_NUMBER = bundle.getString("MERCHANTNUMBER");
            key = bundle.getString("KEY");
            meruserid = bundle.getString("MERUSERID");
        }

        // init has to run before the listener below is set, because it is what assigns rg_type;
        // initProgressDialog relies on context set above.
        init();
        initProgressDialog();

        rg_type.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown from ticking on bt_apply once the activity is gone; the timer is
        // null when no code was ever sent.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void initProgressDialog() {
        // Spinner that onClick_confrim shows and that quickconfirm takes down when its request
        // ends.
        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在签约...");
        progressDialog.setCancelable(false);
    }

    // 点击事件
    public void onClick_apply(View v) {
        getData();
        if (bt_type.equals("1")) {
            // Name, phone, card number and ID are always required, and type "02" also needs
            // validdate and cvv2. Example: with rb_xinyong checked and cvv2 blank, only a toast
            // appears and no request goes out. A type other than "00" or "02" sends nothing and
            // shows nothing.
            if (!Utils.isEmpty(name) && !Utils.isEmpty(phone) && !Utils.isEmpty(type) && !Utils.isEmpty(cardnum) && !Utils.isEmpty(idnum)) {
                if (type.equals("00")) {
                    quickapply(context, MERCHANT_NUMBER, key, meruserid, name, cardnum, type, idnum, phone, validdate, cvv2);
                } else if (type.equals("02")) {
                    if (!Utils.isEmpty(validdate) && !Utils.isEmpty(cvv2)) {
                        quickapply(context, MERCHANT_NUMBER, key, meruserid, name, cardnum, type, idnum, phone, validdate, cvv2);
                    } else {
                        BToast.showText(this, "请填全信息后再申请");
                    }
                }
            } else {
                BToast.showText(this, "请填全信息后再申请");
            }
        } else if (bt_type.equals("2")) {
            // Same checks as the first branch, but the request goes to repeat_agreeapply because a
            // code has already been sent.
            if (!Utils.isEmpty(name) && !Utils.isEmpty(phone) && !Utils.isEmpty(type) && !Utils.isEmpty(cardnum) && !Utils.isEmpty(idnum)) {
                if (type.equals("00")) {
                    repeat_agreeapply(context, MERCHANT_NUMBER, key, meruserid, name, cardnum, type, idnum, phone, validdate, cvv2);
                } else if (type.equals("02")) {
                    if (!Utils.isEmpty(validdate) && !Utils.isEmpty(cvv2)) {
                        repeat_agreeapply(context, MERCHANT_NUMBER, key, meruserid, name, cardnum, type, idnum, phone, validdate, cvv2);
                    } else {
                        BToast.showText(this, "请填全信息后再申请");
                    }
                }
            } else {
                BToast.showText(this, "请填全信息后再申请");
            }
        }
    }

    // 确认签约
    public void onClick_confrim(View v) {
        getData();
        // Confirmation also needs the SMS code; an empty code gets the same fill-in toast.
        if (!Utils.isEmpty(name) && !Utils.isEmpty(phone) && !Utils.isEmpty(type) && !Utils.isEmpty(cardnum) && !Utils.isEmpty(idnum) && !Utils.isEmpty(verificationcode)) {
            if (type.equals("00")) {
                // The spinner cannot be cancelled by the user; quickconfirm dismisses it when
                // the request finishes.
                progressDialog.show();
                quickconfirm(context, MERCHANT_NUMBER, key, meruserid, name, cardnum, type, idnum, phone, validdate, cvv2, verificationcode);

            } else if (type.equals("02")) {
                if (!Utils.isEmpty(validdate) && !Utils.isEmpty(cvv2)) {
                    progressDialog.show();
                    quickconfirm(context, MERCHANT_NUMBER, key, meruserid, name, cardnum, type, idnum, phone, validdate, cvv2, verificationcode);

                } else {
                    BToast.showText(this, "请填全信息后再申请");
                }
            }
        } else {
            BToast.showText(this, "请填全信息后再申请");
        }
    }

    public void onClick_back(View v) {
        finish();
    }


    private void init() {
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_number = findViewById(R.id.et_number);
        et_idmun = findViewById(R.id.et_idmun);
        et_verificationcode = findViewById(R.id.et_verificationcode);
        et_validdate = findViewById(R.id.et_validdate);
        et_cvv2 = findViewById(R.id.et_cvv2);
        rg_type = findViewById(R.id.rg_type);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("添加银行卡");
        iv_back = findViewById(R.id.iv_back);
        lv_dateCvv2 = findViewById(R.id.lv_dateCvv2);
        bt_apply = findViewById(R.id.bt_apply);
        line = findViewById(R.id.line);
    }

    /**
     * Reads all seven inputs on every tap, including the hidden date/CVV2 fields; those two are
     * put into a request only when type is "02".
     */
    public void getData() {
        name = et_name.getText().toString();
        phone = et_phone.getText().toString();
        cardnum = et_number.getText().toString();
        idnum = et_idmun.getText().toString();
        verificationcode = et_verificationcode.getText().toString();
        validdate = et_validdate.getText().toString();
        cvv2 = et_cvv2.getText().toString();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching type shows or hides the date/CVV2 row and its divider; once handler case 4
        // disables rg_type's buttons, the type can no longer change.
        if (checkedId == R.id.rb_jieji) {
            type = "00";
            lv_dateCvv2.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_xinyong) {
            type = "02";
            lv_dateCvv2.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 快捷验证码
     */
    public void repeat_agreeapply(Context context, String MERCHANT_NUMBER, String key, String meruserid, String name, String cardnum, String type, String idnum, String phone, String validdate, String cvv2) {
        // Sends the same fields as quickapply, plus thpinfo when one was received from an earlier
        // reply.
        Map<String, Object> map = new HashMap<>();
        map.put("acctname", name);
        map.put("acctno", cardnum);
        map.put("accttype", type);
        map.put("idno", idnum);
        map.put("meruserid", meruserid);
        map.put("mobile", phone);

        if (type.equals("02")) {
            map.put("validdate", validdate);
            map.put("cvv2", cvv2);
        }
        if (!Utils.isEmpty(thpinfo)) {
            map.put("thpinfo", thpinfo);
        }

        // Utils.getEncryption turns the whole map into a single param value using key; chlMerno is
        // added beside it without going through that step.
        String param = Utils.getEncryption(map, key);
        OkGo.post(Url.REPEATAGREEAPPLY).tag(context)
                .params("chlMerno", MERCHANT_NUMBER)
                .params("param", param)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public String convertSuccess(Response response) throws Exception {
                        // The reply is read and parsed here rather than in the empty onSuccess,
                        // and response is closed right after its body has been read.
                        String s = StringConvert.create().convertSuccess(response);
                        response.close();
                        Log.e("mainactivity", s);
                        Agreeapply agreeapplyData = Utils.gsonAgreeapplyData(s);
                        String respCode = agreeapplyData.getRespCode();
                        String respMsg = agreeapplyData.getRespMsg();
                        // thpinfo is overwritten by every reply, whatever its code, with whatever
                        // value that reply carries.
                        thpinfo = agreeapplyData.getThpinfo();

                        // Only "success", and "fail" with a message, reach handler; any other
                        // code, or a fail without text, leaves the screen unchanged.
                        if (respCode.equals("success")) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } else if (respCode.equals("fail") && !Utils.isEmpty(respMsg)) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = respMsg;
                            handler.sendMessage(message);
                        }

                        return s;
                    }

                    @Override
                    public void onFailure(String errorCode, String error) {
                        // bt_type is left as it was, so the next tap retries the same endpoint.
                        BToast.showText(context, "网络请求失败，请重试！");
                    }
                });
    }

    /**
     * 快捷签约
     */
    public void quickapply(Context context, String MERCHANT_NUMBER, String key, String meruserid, String name, String cardnum, String type, String idnum, String phone, String validdate, String cvv2) {
        Map<String, Object> map = new HashMap<>();
        map.put("acctname", name);
        map.put("acctno", cardnum);
        map.put("accttype", type);
        map.put("idno", idnum);
        map.put("meruserid", meruserid);
        map.put("mobile", phone);

        if (type.equals("02")) {
            map.put("validdate", validdate);
            map.put("cvv2", cvv2);
        }

        String param = Utils.getEncryption(map, key);
        // AGREEAPPLY receives the first request; unlike the other two calls, this one never sends
        // thpinfo.
        OkGo.post(Url.AGREEAPPLY).tag(context)
                .params("chlMerno", MERCHANT_NUMBER)
                .params("param", param)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public String convertSuccess(Response response) throws Exception {
                        String s = StringConvert.create().convertSuccess(response);
                        response.close();
                        Log.e("mainactivity", s);
                        Agreeapply agreeapplyData = Utils.gsonAgreeapplyData(s);
                        String respCode = agreeapplyData.getRespCode();
                        String respMsg = agreeapplyData.getRespMsg();
                        thpinfo = agreeapplyData.getThpinfo();

                        // "success" means bound outright (message 3), "fail" with text shows that
                        // text (2), and "confirming" means a code was sent and the form must be
                        // locked (4).
                        if (respCode.equals("success")) {
                            // 签约成功，无需确认
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                        } else if (respCode.equals("fail") && !Utils.isEmpty(respMsg)) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = respMsg;
                            handler.sendMessage(message);
                        } else if (respCode.equals("confirming")) {
                            Message message = new Message();
                            message.what = 4;
                            handler.sendMessage(message);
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
     * Posts the applied details plus smscode to AGREECONFIRM; thpinfo is only read here and is not
     * updated from this reply.
     */
    public void quickconfirm(Context context, String MERCHANT_NUMBER, String key, String meruserid, String name, String cardnum, String type, String idnum, String phone,
                             String validdate, String cvv2, String verificationcode) {
        Map<String, Object> map = new HashMap<>();
        map.put("acctname", name);
        map.put("acctno", cardnum);
        map.put("accttype", type);
        map.put("idno", idnum);
        map.put("meruserid", meruserid);
        map.put("mobile", phone);
        if (type.equals("02")) {
            map.put("validdate", validdate);
            map.put("cvv2", cvv2);
        }
        map.put("smscode", verificationcode);
        if (!Utils.isEmpty(thpinfo)) {
            map.put("thpinfo", thpinfo);
        }
        String param = Utils.getEncryption(map, key);
        OkGo.post(Url.AGREECONFIRM).tag(context)
                .params("chlMerno", MERCHANT_NUMBER)
                .params("param", param)
                .execute(new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public String convertSuccess(Response response) throws Exception {
                        String s = StringConvert.create().convertSuccess(response);
                        response.close();
                        Log.e("mainactivity", s);
                        Agreeapply agreeapplyData = Utils.gsonAgreeapplyData(s);
                        String retcode = agreeapplyData.getRespCode();
                        String retmsg = agreeapplyData.getRespMsg();
                        // Unlike the apply calls, a "fail" is forwarded even when its message is
                        // empty, and "confirming" maps to message 6, which asks the user for a new
                        // code.
                        if (retcode.equals("success")) {
                            Message message = new Message();
                            message.what = 5;
                            handler.sendMessage(message);
                        } else if (retcode.equals("fail")) {
                            Message message = new Message();
                            message.what = 2;
                            message.obj = retmsg;
                            handler.sendMessage(message);
                        } else if (retcode.equals("confirming")) {
                            Message message = new Message();
                            message.what = 6;
                            handler.sendMessage(message);
                        }

                        return s;
                    }

                    @Override
                    public void onFailure(String errorCode, String error) {
                        super.onFailure(errorCode, error);
                        BToast.showText(context, "网络请求失败，请重试！");
                    }

                    @Override
                    public void onFinish(boolean b) throws Exception {
                        // Dismisses the spinner that onClick_confrim showed once the request has
                        // ended.
                        super.onFinish(b);
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Disables each child button instead of the group, because setEnabled on a ViewGroup does not
     * pass down to its children.
     */
    public void disableRadioGroup(RadioGroup radioGroup) {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(false);
        }
    }
}
