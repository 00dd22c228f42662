package gateway;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the quick-pay gateway (com.braratec.utils.Url) and for the host's
 * {@code <BACKURL>/fastpay/pay_notify} endpoint, which can't be reached here: a small working
 * server on 127.0.0.1. It makes each merchant's sign and DES keys at random, checks every sign,
 * decrypts the bind requests' param, binds cards and takes payments only with the SMS code it
 * sent. "Sending an SMS" prints the mobile number and code and keeps the last code per number.
 *
 * <p>Run alone: {@code java gateway.QuickPayGateway [port]} (see the README).
 */
public class QuickPayGateway {
    private static final String GETKEYS_SIGN_KEY = "allinpay";
    private static final String[][] BANKS = {
            {"622202", "ICBC", "工商银行"}, {"622848", "ABC", "农业银行"}, {"621661", "BOC", "中国银行"},
            {"621700", "CCB", "建设银行"}, {"622262", "BCM", "交通银行"}, {"622588", "CMB", "招商银行"}};

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** chlMerno to {sign key, DES key}. */
    private final Map<String, String[]> merchantKeys = new HashMap<>();
    /** thpinfo to the fields of a bind waiting for its SMS code. */
    private final Map<String, Map<String, String>> pendingBinds = new HashMap<>();
    /** chlMerno/meruserid to the user's bound cards, as queryApply lists them. */
    private final Map<String, List<Map<String, String>>> cards = new HashMap<>();
    /** agreeid to the mobile number the card was bound with. */
    private final Map<String, String> agreeMobiles = new HashMap<>();
    /** orderid to the order's fields, its state among them. */
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** What pay_notify received, oldest first. */
    public final List<Map<String, String>> notifications = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private QuickPayGateway(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a gateway on the port, or on any free one for 0. */
    public static QuickPayGateway start(int port) throws IOException {
        return new QuickPayGateway(port);
    }

    public static void main(String[] args) throws IOException {
        QuickPayGateway gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("quick-pay gateway stand-in at " + gateway.baseUrl());
    }

    /** The base that the system property qpay.url takes. */
    public String baseUrl() {
        return hostUrl() + "/chl/qpay/";
    }

    /** The host part of a BACKURL whose pay_notify this gateway takes. */
    public String hostUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public HttpServer server() {
        return server;
    }

    /** The last SMS code sent to the mobile number, or null. */
    public String lastSmsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new TreeMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        Object reply;
        if (path.endsWith("/fastpay/pay_notify")) {
            System.out.println("pay_notify: " + p);
            notifications.add(p);
            reply = "success";
        } else {
            try {
                reply = answer(path.substring(path.lastIndexOf('/') + 1), p);
            } catch (Exception e) {
                reply = fail("请求处理失败: " + e.getMessage());
            }
        }
        byte[] body = (reply instanceof String ? (String) reply : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, Object> answer(String name, Map<String, String> p) throws Exception {
        String merno = p.get("chlMerno");
        String[] keys = merchantKeys.get(merno);
        switch (name) {
            case "getKeys":
                if (!signed(p, GETKEYS_SIGN_KEY)) return fail("签名错误");
                if (keys == null) {
                    keys = new String[] {randomHex(16), randomHex(16)};
                    merchantKeys.put(merno, keys);
                }
                if (!"0".equals(p.get("keyType")) && !"1".equals(p.get("keyType"))) return fail("keyType错误");
                return success("获取成功", "key", keys["0".equals(p.get("keyType")) ? 0 : 1]);
            case "agreeApply":
            case "agreesms":
            case "agreeconfirm":
                Map<String, String> param = keys == null ? null : decrypt(p.get("param"), keys[1]);
                if (param == null) return fail("参数解密失败");
                return bind(name, merno, param);
            default:
                if (keys == null || !signed(p, keys[0])) return fail("签名错误");
                return pay(name, merno, p);
        }
    }

    private Map<String, Object> bind(String name, String merno, Map<String, String> param) {
        if ("agreeApply".equals(name)) {
            for (String field : new String[] {"acctname", "acctno", "accttype", "idno", "meruserid", "mobile"}) {
                if (isEmpty(param.get(field))) return fail("缺少" + field);
            }
            String type = param.get("accttype");
            if (!"00".equals(type) && !"02".equals(type)) return fail("卡类型错误");
            if ("02".equals(type) && (isEmpty(param.get("validdate")) || isEmpty(param.get("cvv2")))) {
                return fail("信用卡需填写有效期和CVV2");
            }
            if (!param.get("acctno").matches("\\d{12,19}")) return fail("卡号格式错误");
            for (Map<String, String> card : userCards(merno, param.get("meruserid"))) {
                if (card.get("acctno").equals(param.get("acctno"))) return fail("该卡已签约");
            }
            String thpinfo = randomHex(8);
            param.put("chlMerno", merno);
            pendingBinds.put(thpinfo, param);
            sendSms(param.get("mobile"));
            return reply("confirming", "短信验证码已发送", "thpinfo", thpinfo);
        }
        String thpinfo = param.get("thpinfo");
        Map<String, String> pending = pendingBinds.get(thpinfo);
        if (pending == null || !merno.equals(pending.get("chlMerno"))) return fail("签约申请不存在");
        if ("agreesms".equals(name)) {
            sendSms(pending.get("mobile"));
            return success("短信验证码已发送", "thpinfo", thpinfo);
        }
        if (!codeMatches(pending.get("mobile"), param.get("smscode"))) return fail("短信验证码错误");
        pendingBinds.remove(thpinfo);
        String acctno = pending.get("acctno");
        String[] bank = {"", "", "银行卡"};
        for (String[] b : BANKS) {
            if (acctno.startsWith(b[0])) bank = b;
        }
        Map<String, String> card = new LinkedHashMap<>();
        card.put("bankcode", bank[1]);
        card.put("bankname", bank[2]);
        card.put("acctno", acctno);
        card.put("agreeid", "AG" + randomHex(8));
        card.put("accttype", pending.get("accttype"));
        card.put("bankicon", "");
        userCards(merno, pending.get("meruserid")).add(card);
        agreeMobiles.put(card.get("agreeid"), pending.get("mobile"));
        return success("签约成功", "agreeid", card.get("agreeid"));
    }

    private Map<String, Object> pay(String name, String merno, Map<String, String> p) {
        String orderid = p.get("orderid");
        Map<String, String> order = orders.get(orderid);
        switch (name) {
            case "queryApply": {
                List<Map<String, String>> list = userCards(merno, p.get("meruserid"));
                Map<String, Object> r = success("查询成功", "isApply", list.isEmpty() ? "no" : "yes");
                r.put("agreelist", list);
                return r;
            }
            case "payAgree": {
                String mobile = null;
                for (Map<String, String> card : userCards(merno, p.get("meruserid"))) {
                    if (card.get("agreeid").equals(p.get("agreeid"))) mobile = agreeMobiles.get(card.get("agreeid"));
                }
                if (mobile == null) return fail("签约号不存在");
                if (isEmpty(orderid)) return fail("缺少orderid");
                if (order != null && "success".equals(order.get("state"))) return fail("订单已支付");
                if (isEmpty(p.get("amount")) || !p.get("amount").matches("[1-9]\\d*")) return fail("金额错误");
                order = new HashMap<>(p);
                order.put("mobile", mobile);
                order.put("state", "confirming");
                order.put("thpinfo", randomHex(8));
                order.put("tradeno", "T" + randomHex(8));
                orders.put(orderid, order);
                sendSms(mobile);
                Map<String, Object> r = reply("confirming", "短信验证码已发送", "orderid", orderid);
                r.put("thpinfo", order.get("thpinfo"));
                r.put("tradeno", order.get("tradeno"));
                return r;
            }
            case "paysmsagree":
            case "payConfirm":
            case "payQuery":
                if (order == null || !merno.equals(order.get("chlMerno"))) return fail("订单号不存在");
                if ("payQuery".equals(name)) return reply(order.get("state"), "订单状态", "orderid", orderid);
                if ("success".equals(order.get("state"))) return fail("订单已支付");
                if ("paysmsagree".equals(name)) {
                    sendSms(order.get("mobile"));
                    return success("短信验证码已发送", "thpinfo", order.get("thpinfo"));
                }
                if (!codeMatches(order.get("mobile"), p.get("smscode"))) return fail("短信验证码错误");
                order.put("state", "success");
                Map<String, Object> r = success("支付成功", "orderid", orderid);
                r.put("tradeno", order.get("tradeno"));
                r.put("chnltrxid", "C" + randomHex(8));
                r.put("fintime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                return r;
            default:
                return null;
        }
    }

    private List<Map<String, String>> userCards(String merno, String meruserid) {
        String user = merno + "/" + meruserid;
        if (!cards.containsKey(user)) cards.put(user, new ArrayList<Map<String, String>>());
        return cards.get(user);
    }

    /** The sign as the SDK makes it: sorted non-empty k=v pairs with the key, MD5, upper case. */
    private boolean signed(Map<String, String> p, String key) throws Exception {
        Map<String, String> sorted = new TreeMap<>(p);
        String sign = sorted.remove("sign");
        sorted.put("key", key);
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (!isEmpty(e.getValue())) b.append(b.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return hex(MessageDigest.getInstance("MD5").digest(b.toString().getBytes(StandardCharsets.UTF_8))).toUpperCase().equals(sign);
    }

    private static Map<String, String> decrypt(String param, String desKey) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(cipher.doFinal(Base64.getDecoder().decode(param)), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            return fields;
        } catch (Exception e) {
            return null;
        }
    }

    private void sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
    }

    private boolean codeMatches(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte d : bytes) {
            hex.append(String.format("%02x", d & 0xff));
        }
        return hex.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> fail(String msg) {
        return reply("fail", msg, null, null);
    }

    private static Map<String, Object> success(String msg, String key, String value) {
        return reply("success", msg, key, value);
    }

    private static Map<String, Object> reply(String code, String msg, String key, String value) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("respCode", code);
        r.put("respMsg", msg);
        if (key != null) r.put(key, value);
        return r;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
