/*
 * Helpers for the bank-card signing and payment flow. The request methods collect form fields into
 * a HashMap and post them through the RequestProxy singleton to an endpoint from Url, and the
 * JsonCallback receives the reply. The gson methods turn a reply string into the matching bean,
 * and getEncryption turns a parameter map into a sorted, DES-encrypted query string. Small string
 * helpers cover random ids, blank checks and charset re-decoding.
 */
package com.braratec.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braratec.Bean.AgreeInfo;
import com.braratec.Bean.AgreeQuery;
import com.braratec.Bean.Agreeapply;
import com.braratec.Bean.Keyinfo;
import com.braratec.Bean.ResultInfo;
import com.braratec.Bean.Unbind;
import com.braratec.network.proxy.JsonCallback;
import com.braratec.network.proxy.RequestProxy;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Utils {
    /**
     * Returns the 32 hex characters of a random UUID, with the dashes removed.
     */
    public static String random(){
        UUID uuid = UUID.randomUUID();
        return uuid.toString().replace("-", "");
    }

    /**
     * Tries GB2312, ISO-8859-1 and GBK in turn. The first charset whose encode/decode round trip
     * gives back the same string has its encoded bytes re-decoded as UTF-8 and returned. If no
     * charset round-trips, or every attempt throws, the input is returned unchanged; null or blank
     * input gives "".
     */
    public static String toUTF8(String str) {
        if(isEmpty(str)) {
            return "";
        }
        try {
            if (str.equals(new String(str.getBytes("GB2312"), "GB2312"))) {
                return new String(str.getBytes("GB2312"), "utf-8");
            }
        } catch (Exception e) {
        }
        try {
            if (str.equals(new String(str.getBytes("ISO-8859-1"), "ISO-8859-1"))) {
                return new String(str.getBytes("ISO-8859-1"), "utf-8");
            }
        } catch (Exception e) {
        }
        try {
            if (str.equals(new String(str.getBytes("GBK"), "GBK"))) {
                return new String(str.getBytes("GBK"), "utf-8");
            }
        } catch (Exception e) {
        }
        return str;

    }

    /**
     * Whitespace-only strings count as empty because of the trim.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Builds "k1=v1&k2=v2&" with the keys in ascending order, then passes it to DESUtil.encryptDES
     * with ekey. Entries are skipped when the key is empty or the value is a File, null or an
     * empty string. For {b=2, a=1, c=""} the plaintext is "a=1&b=2&", trailing ampersand included.
     * Any exception leaves the result null; a null map key makes the comparator throw, so that
     * also returns null.
     */
    public static String getEncryption(Map<String, Object> map,String ekey) {
        String DESSign = null;
        try {
            List<Map.Entry<String, Object>> infoIds =
                    new ArrayList<Map.Entry<String, Object>>(map.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
                public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });
            StringBuilder buf = new StringBuilder();
            for (Map.Entry<String, Object> item : infoIds) {
                if (!TextUtils.isEmpty(item.getKey())) {
                    String key = item.getKey();
                    if(item.getValue() instanceof  File){
                        continue;
                    }
                    if(item.getValue()==null){
                       continue;
                    }
                    String val = item.getValue().toString();
                    if (!TextUtils.isEmpty(val)) {
                        buf.append(key).append("=").append(val);
                        buf.append("&");
                    }
                }
            }
            DESSign = DESUtil.encryptDES(buf.toString(),ekey);
        } catch (Exception e) {
        }
        return DESSign;
    }

    public static Agreeapply result1;

    /**
     * 签约申请接口
     * @param responsedata
     * @return
     */
    public static Agreeapply gsonAgreeapplyData(String responsedata){
        Type type = new TypeToken<Agreeapply>() {
        }.getType();

        Gson gson = new Gson();
        return gson.fromJson(responsedata, type);
    }

    /**
     * 签约查询接口
     * @param responsedata
     * @return
     */
    public static AgreeQuery gsonAgreeQueryData(String responsedata){
        Type type = new TypeToken<AgreeQuery>() {
        }.getType();

        Gson gson = new Gson();
        return gson.fromJson(responsedata, type);
    }

    /**
     * 查询已签约的卡信息接口
     * @param responsedata
     * @return
     */
    public static List<AgreeInfo> gsonAgreeinfoListData(String responsedata){
        // The anonymous TypeToken subclass keeps the List<AgreeInfo> element type, which erasure
        // would otherwise lose, so Gson builds AgreeInfo objects instead of generic maps.
        Type type = new TypeToken<List<AgreeInfo>>() {
        }.getType();

        Gson gson = new Gson();
        return gson.fromJson(responsedata, type);
    }

    /**
     * 解绑接口
     * @param responsedata
     * @return
     */
    public static Unbind gsonUnbindData(String responsedata){
        Type type = new TypeToken<Unbind>() {
        }.getType();

        Gson gson = new Gson();
        return gson.fromJson(responsedata, type);
    }

    /**
     *签约短信验证接口
     * @param responsedata
     * @return
     */
    public static ResultInfo gsonResultData(String responsedata){
        Type type = new TypeToken<ResultInfo>() {
        }.getType();

        Gson gson = new Gson();
        return gson.fromJson(responsedata, type);
    }

    /**
     * 取key接口
     * @param responsedata
     * @return
     */
    public static Keyinfo gsonKeyData(String responsedata){
        Type type = new TypeToken<Keyinfo>() {
        }.getType();

        Gson gson = new Gson();
        return gson.fromJson(responsedata, type);
    }

    /**
     * 支付结果查询接口
     * @param context
     * @param CHLMERNO
     * @param ORDERID
     * @param key
     */
    public static void out_query(Context context, String CHLMERNO, String ORDERID, String key,JsonCallback<String> jsonCallback) {
        Map<String,Object> map = new HashMap<>();
        map.put("chlMerno",CHLMERNO);
        map.put("key",key);
        map.put("orderid",ORDERID);
        RequestProxy.getInstance().post(Url.PAYQUERY,map,context,jsonCallback);
    }

    /**
     *取key接口
     * @param context
     * @param chlMerno 渠道商户编码
     * @param keyType key类型
     */
    public static  void getKey(Context context, String chlMerno, String keyType, JsonCallback<String> jsonCallback) {
        Map<String,Object> map = new HashMap<>();
        map.put("chlMerno",chlMerno);
        map.put("keyType",keyType);
        map.put("key","allinpay");
        RequestProxy.getInstance().post(Url.GETKEY,map,context,jsonCallback);
    }

    /**
     * 支付签约
     * @param context
     * @param meruserid 用户id
     * @param MERCHANT_NUMBER 渠道商户编码
     * @param key
     * @param subject 商品描述
     * @param currency 币种
     * @param money 金额（元），提交时转换为分
     * @param agreeid 签约号
     * @param orderid 交易订单号
     * @param validtime 时间
     * @param trxreserve
     * @param orderDetail
     * @param callback 回调callback
     */
    public static void payappleyagree(Context context, String meruserid, String MERCHANT_NUMBER,
                                      String key, String subject, String currency, String money,
                                      String agreeid, String orderid, String validtime,
                                      String trxreserve, String orderDetail, JsonCallback<String> callback){
        Map<String,Object> map = new HashMap<>();
        map.put("meruserid",meruserid);
        map.put("chlMerno",MERCHANT_NUMBER);
        map.put("orderid",orderid);
        // The amount is sent only when money is non-blank. A non-numeric value makes
        // Double.valueOf throw NumberFormatException out of this method, and no request is sent.
        if(!isEmpty(money)){
            double m = (Double.valueOf(money))*100;
            //元转分，四舍五入到整数分
            map.put("amount",new BigDecimal(m).setScale(0, RoundingMode.HALF_UP).toString());
        }
        // These fields go into the map even when null; only amount and, in the methods below,
        // thpinfo are left out when empty.
        map.put("currency",currency);
        map.put("subject",subject);
        map.put("agreeid",agreeid);
        map.put("validtime",validtime);
        map.put("trxreserve",trxreserve);
        map.put("orderDetail",orderDetail);
        map.put("key",key);
        RequestProxy.getInstance().post(Url.PAYAPPLYAGREE,map,context,callback);
    }

    /**
     * 支付短信验证
     * @param context
     * @param meruserid 用户id
     * @param MERCHANT_NUMBER 渠道商户编码
     * @param key
     * @param agreeid 签约号
     * @param orderid 交易订单号
     * @param smscode 手机验证码
     * @param thpinfo 第三方信息，为空时不提交
     * @param callback
     */
    public static void request_payagreeconfirm(Context context,String meruserid, String MERCHANT_NUMBER,
                                               String key, String agreeid, String orderid, String smscode,
                                               String thpinfo, JsonCallback<String> callback){
        Map<String,Object> map = new HashMap<>();
        map.put("meruserid",meruserid);
        map.put("chlMerno",MERCHANT_NUMBER);
        map.put("key",key);
        map.put("orderid",orderid);
        map.put("agreeid",agreeid);
        map.put("smscode",smscode);
        if(!isEmpty(thpinfo)){
            map.put("thpinfo",thpinfo);
        }
        RequestProxy.getInstance().post(Url.PAYAGREECONFIRM,map,context,callback);
    }

    /**
     * 支付重新签约
     * @param context
     * @param meruserid 用户id
     * @param MERCHANT_NUMBER 渠道商户编码
     * @param key
     * @param orderid 交易订单号
     * @param agreeid 签约号
     * @param thpinfo 第三方信息，为空时不提交
     * @param callback
     */
    public static void repeat_payagree(Context context, String meruserid, String MERCHANT_NUMBER, String key,
                                       String orderid, String agreeid, String thpinfo, JsonCallback<String> callback){
        Map<String,Object> map = new HashMap<>();
        map.put("meruserid",meruserid);
        map.put("chlMerno",MERCHANT_NUMBER);
        map.put("orderid",orderid);
        map.put("agreeid",agreeid);
        if(!isEmpty(thpinfo)){
            map.put("thpinfo",thpinfo);
        }
        map.put("key",key);
        RequestProxy.getInstance().post(Url.REPEATAGREEPAY,map,context,callback);
    }
}
