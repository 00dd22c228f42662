/*
 * Demo launcher for the card-payment flow. Two buttons fetch keys from the server through
 * Utils.getKey, type "1" for the DES key and "0" for the signing key, and store them in static
 * fields. The query button opens CardActivity with those keys, a generated order id, fixed order
 * values and a one-item order detail list. If the keys have not been fetched before querying,
 * CardActivity receives empty key strings.
 */
package com.braratec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lzy.okgo.convert.StringConvert;
import com.braratec.Bean.Keyinfo;
import com.braratec.Bean.OrderInfo;
import com.braratec.R;
import com.braratec.network.proxy.JsonCallback;
import com.braratec.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class MainActivity extends AppCompatActivity {

    EditText money, tradeno,orderid1;
    Button pay, deskey, signkey, query;

    Context context;

    List<OrderInfo> orderInfoList = new ArrayList<>();

    String orderid="", msg = "", code = "";
    /**
     * Static, so fetched keys outlive this Activity instance and are still present if it is
     * recreated in the same process.
     */
    static String signkey1 = "", deskey1="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        orderid1 = findViewById(R.id.orderid);
        tradeno = findViewById(R.id.tradeno);
        context=this;

        // Generated once per onCreate, so every query tap from the same screen reuses this order
        // id.
        orderid = Utils.random();

        money = findViewById(R.id.money);
        pay = findViewById(R.id.pay);


        deskey = findViewById(R.id.deskey);
        deskey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.getKey(context, "YOUR_MERCHANT_NUMBER", "1", new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public String convertSuccess(Response response) throws Exception {
                        String data = StringConvert.create().convertSuccess(response);

                        response.close();

                        Keyinfo keyinfo = Utils.gsonKeyData(data);
                        // The reply is parsed in convertSuccess, off the main thread, so a failure
                        // toast has to go through runOnUiThread. A success with an empty key
                        // leaves the previous deskey1 unchanged.
                        if (keyinfo.getRespCode().equals("success")) {

                            if (!Utils.isEmpty(keyinfo.getKey())) {
                                deskey1 = keyinfo.getKey();
                            }

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, keyinfo.getRespMsg(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        return data;
                    }
                });


            }
        });
        signkey = findViewById(R.id.key);
        signkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This toast appears at once, before the request is sent.
                Toast.makeText(context, "获取签名密钥", Toast.LENGTH_SHORT).show();
                Utils.getKey(context, "YOUR_MERCHANT_NUMBER", "0", new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {


                        // Unlike the DES key callback, this one also extracts the key from s in
                        // onSuccess, repeating the check made in convertSuccess.
                        Toast.makeText(context, "接收成功", Toast.LENGTH_SHORT).show();

                        Keyinfo keyinfo = Utils.gsonKeyData(s);

                        if (keyinfo.getRespCode().equals("success")) {

                            if (!Utils.isEmpty(keyinfo.getKey())) {
                                signkey1 = keyinfo.getKey();
                            }

                        } else {
                            Toast.makeText(context, keyinfo.getRespMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public String convertSuccess(Response response) throws Exception {
                        String data = StringConvert.create().convertSuccess(response);

                        response.close();

                        Keyinfo keyinfo = Utils.gsonKeyData(data);

                        if (keyinfo.getRespCode().equals("success")) {

                            if (!Utils.isEmpty(keyinfo.getKey())) {
                                signkey1 = keyinfo.getKey();
                            }

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, keyinfo.getRespMsg(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        return data;
                    }
                });
            }
        });


        // A single OrderInfo whose fields hold descriptive label text. It is sent as the order
        // detail list.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setDiscount("折扣信息");
        orderInfo.setDiscountAmount("商品实付价格");
        orderInfo.setOriginalAmount("商品原价");
        orderInfo.setProductName("商品名称信息");
        orderInfo.setProductNumber("商品数量");
        orderInfoList.add(orderInfo);

        query = findViewById(R.id.query);
        query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keys are read from the static fields at tap time. The bundle key names,
                // including the spelling "OERDERDETAIL" and the casing of "desKEY" and "signKEY",
                // must match what CardActivity reads.
                Intent intent = new Intent(MainActivity.this ,CardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MERCHANTNUMBER","YOUR_MERCHANT_NUMBER");
                bundle.putString("desKEY",deskey1);
                bundle.putString("signKEY",signkey1);
                bundle.putString("MERUSERID","001");
                bundle.putString("SUBJECT","订单的标题");
                bundle.putString("MONEY","1");
                bundle.putString("ORDERID",orderid);
                bundle.putString("CURRENCY","CNY");
                bundle.putString("VALIDTIME","5");
                bundle.putString("TRXRESERVE","个性化文本");

                // The cast succeeds because orderInfoList is created as an ArrayList.
                bundle.putParcelableArrayList("OERDERDETAIL", (ArrayList<? extends Parcelable>) orderInfoList);

                intent.putExtras(bundle);

                startActivity(intent);


            }
        });



    }
}
