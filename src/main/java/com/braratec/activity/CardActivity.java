/*
 * Lists the user's saved bank-card agreements fetched from the server and passes the chosen card
 * plus the order data to QuickPayActivity, or opens ApplyActivity to add a card. onCreate reads
 * the launching extras into fields, and onResume sends the agreement query with them. The query
 * callback parses the reply on a worker thread and posts a Message to handler, which builds the
 * list adapter or shows a toast on the UI thread. The query runs again on every resume, so a card
 * added in ApplyActivity shows up on return.
 */
package com.braratec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.convert.StringConvert;
import com.braratec.Bean.AgreeInfo;
import com.braratec.Bean.AgreeQuery;
import com.braratec.Bean.OrderInfo;
import com.braratec.R;
import com.braratec.adapter.CardAdapter;
import com.braratec.network.proxy.JsonCallback;
import com.braratec.network.proxy.RequestProxy;
import com.braratec.utils.BToast;
import com.braratec.utils.Url;
import com.braratec.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class CardActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    ListView rv_card;
    AgreeQuery agreeQuery;
    CardAdapter cardAdapter;
    Context context;
    TextView tv_add, tv_title;

    /**
     * These empty-string defaults stay in place only when there are no extras, or, for the
     * optional values, when the extra is empty.
     */
    String MERCHANT_NUMBER = "", deskey = "", signkey = "", meruserid = "", subject = "", TRXRESERVE = "";
    String money = "", orderid = "", validtime = "", currency = "";

    List<OrderInfo> orderInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_card);
        context = this;
        init();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // These six are copied without checks, so a missing key leaves the field null rather
            // than "".
            MERCHANT_NUMBER = bundle.getString("MERCHANTNUMBER");
            deskey = bundle.getString("desKEY");
            signkey = bundle.getString("signKEY");
            meruserid = bundle.getString("MERUSERID");
            orderid = bundle.getString("ORDERID");
            currency = bundle.getString("CURRENCY");

            // The list is replaced only when the extra is present; otherwise the empty ArrayList
            // from the declaration is kept.
            if (bundle.getParcelableArrayList("OERDERDETAIL") != null) {

                orderInfoList = bundle.getParcelableArrayList("OERDERDETAIL");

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
            if (!Utils.isEmpty(bundle.getString("MONEY"))) {
                money = bundle.getString("MONEY");
            }
        }

        // Listeners are attached after init() so that rv_card is already bound to the layout.
        rv_card.setOnItemClickListener(this);

        rv_card.setOnItemLongClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the signing key from the extras as the query key; the deskey goes only to
        // ApplyActivity.
        this.quickapplyquery(context, MERCHANT_NUMBER,
                signkey, meruserid);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A tap does nothing, not even a toast, unless subject, money and orderid all arrived
        // non-empty.
        if (!Utils.isEmpty(subject) && !Utils.isEmpty(money) && !Utils.isEmpty(orderid)) {
            // The item is an AgreeInfo because the adapter is always built from the
            // List<AgreeInfo> posted to handler.
            AgreeInfo agreeInfo = (AgreeInfo) adapterView.getItemAtPosition(i);
            Intent intent = new Intent(context, QuickPayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("bankname", agreeInfo.getBankname());
            bundle.putString("acctno", agreeInfo.getAcctno());
            bundle.putString("agreeid", agreeInfo.getAgreeid());
            bundle.putString("MERCHANTNUMBER", MERCHANT_NUMBER);
            // The signing key is sent under "KEY", while the add-card screen receives the deskey
            // under the same key name.
            bundle.putString("KEY", signkey);
            bundle.putString("MERUSERID", meruserid);
            bundle.putString("ORDERID", orderid);
            bundle.putString("MONEY", money);
            bundle.putString("CURRENCY", currency);


            if (!Utils.isEmpty(subject)) {
                bundle.putString("SUBJECT", subject);
            }
            if (!Utils.isEmpty(validtime)) {
                bundle.putString("VALIDTIME", validtime);
            }
            if (!Utils.isEmpty(TRXRESERVE)) {
                bundle.putString("TRXRESERVE", TRXRESERVE);
            }

            if (orderInfoList != null || orderInfoList.size() != 0) {

                // The cast succeeds because the list is either the ArrayList from the declaration
                // or the one returned by getParcelableArrayList.
                bundle.putParcelableArrayList("OERDERDETAIL", (ArrayList<? extends Parcelable>) orderInfoList);

            }

            intent.putExtras(bundle);

            startActivity(intent);

            // Finishing removes the card list from the back stack, so Back from the payment screen
            // skips it.
            finish();
        }
    }



    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning true consumes the long press, so the ListView does not also fire a click for
        // it.
        return true;
    }

    /**
     * Must run after setContentView, because findViewById returns null until the layout is
     * inflated.
     */
    private void init() {
        rv_card = findViewById(R.id.rv_card);
        tv_add = findViewById(R.id.tv_add);
        tv_add.setVisibility(View.VISIBLE);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("常用卡支付");
        // A null divider removes the separator lines between cards.
        rv_card.setDivider(null);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ApplyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MERCHANTNUMBER", MERCHANT_NUMBER);
                bundle.putString("KEY", deskey);
                bundle.putString("MERUSERID", meruserid);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });
    }

    public void onClick_back(View view) {
        finish();
    }


    /**
     * Created during construction on the main thread, so messages are handled on the UI thread.
     * what 1 carries a List<AgreeInfo> and replaces the adapter with a new one; what 2 carries a
     * String to show as a toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<AgreeInfo> enclist = (List<AgreeInfo>) msg.obj;
                    cardAdapter = new CardAdapter(context, enclist);
                    rv_card.setAdapter(cardAdapter);
                    break;
                case 2:
                    BToast.showText(context, (String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            rv_card.setAdapter(cardAdapter);
        }
    };

    /**
     * The parameters shadow the fields of the same names; key is the value sent as "key".
     */
    public void quickapplyquery(Context context, String MERCHANT_NUMBER, String key, String meruserid) {

        Map<String, Object> map = new HashMap<>();
        map.put("chlMerno",MERCHANT_NUMBER);
        map.put("meruserid", meruserid);
        map.put("key", key);

        RequestProxy.getInstance().post(Url.AGREEQUERY, map,context, new JsonCallback<String>() {
            @Override
            public String convertSuccess(Response response) throws Exception {
                // The body is read into a String before the response is closed, so the body is not
                // read again after closing.
                String data = StringConvert.create().convertSuccess(response);

                response.close();

                Log.e("mainactivity", data);

                agreeQuery = Utils.gsonAgreeQueryData(data);

                // A null respCode or isApply from the parsed reply makes the equals calls throw
                // inside convertSuccess.
                String respCode = agreeQuery.getRespCode();
                String respMsg = agreeQuery.getRespMsg();
                String isapply = agreeQuery.getIsApply();

                // success with isApply "no" prompts the user to add a card, success with "yes"
                // posts the list, and fail posts the server message. Any other codes post nothing
                // and leave the current list unchanged.
                if (respCode.equals("success")) {
                    if (isapply.equals("no")) {
                        // This runs on a worker thread, so the toast goes through handler
                        Message message = new Message();
                        message.what = 2;
                        message.obj = "请添加银行卡";
                        handler.sendMessage(message);
                    } else if (isapply.equals("yes")) {

                        List<AgreeInfo> list = agreeQuery.getAgreelist();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = list;
                        handler.sendMessage(message);
                    }
                } else if (respCode.equals("fail")) {
                    Message message = new Message();
                    message.what = 2;
                    message.obj = respMsg;
                    handler.sendMessage(message);
                }
                return data;
            }

            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(String errorCode, String error) {
                super.onFailure(errorCode, error);
                BToast.showText(context, "网络请求失败，请重试！");
            }
        });

    }


}
