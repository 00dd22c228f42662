/*
 * Calls the host's native modules as JavaScript would, with no bridge. modules builds a context
 * whose current activity is the host MainActivity and indexes KstorePackage's modules by name,
 * addEvent calls AllinpayManager.addEvent on its own thread, and run prints the extras of the
 * activity that call started. Started intents are read from the host's shadow, so callers must
 * pass modules the same MainActivity they later inspect.
 */
package com.salesforce.kstore;

import android.content.Intent;

import com.braratec.activity.TestGateway;
import com.google.gson.Gson;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.salesforce.kstore.pay.allinpay.AllinpayModule;
import com.salesforce.kstore.system.SystemModule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does React Native's part, under Robolectric, with the gateway stand-in: the host's MainActivity
 * in front, the modules from the host's package, then the calls JavaScript makes.
 * Run with: mvn -B -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Keys and values alternate: map("tn", "1", "mode", "01") gives {tn=1, mode=01}. An odd count
     * throws ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    static ReadableNativeMap map(Object... pairs) {
        HashMap<String, Object> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], pairs[i + 1]);
        }
        return new ReadableNativeMap(values);
    }

    /** The host's modules by name, with the host's MainActivity as current activity. */
    public static Map<String, NativeModule> modules(MainActivity host) {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // Modules read this at call time, so activities they start are recorded on the host's
        // shadow.
        context.setCurrentActivity(host);
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : new KstorePackage().createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        return modules;
    }

    /** AllinpayManager.addEvent as JavaScript calls it: off the main thread, with an order of two lines. */
    public static Thread addEvent(Map<String, NativeModule> modules, String orderid) throws InterruptedException {
        // The line amounts 10.00 and 2.345 add up to the MONEY of 12.345.
        ReadableArray lines = new ReadableArray(Arrays.<ReadableMap>asList(
                map("productName", "苹果", "productNumber", 2, "discount", "0", "originalAmount", "10.00", "discountAmount", "10.00"),
                map("productName", "香蕉", "productNumber", 1, "discount", "0", "originalAmount", "2.345", "discountAmount", "2.345")));
        ReadableMap params = map("MERCHANTNUMBER", TestGateway.MERCHANT, "BACKURL", TestGateway.GATEWAY.hostUrl(),
                "MERUSERID", "001", "SUBJECT", "水果", "MONEY", "12.345", "ORDERID", orderid, "ORDERDETAIL", lines);
        Thread js = new Thread(() -> ((AllinpayModule) modules.get("AllinpayManager")).addEvent(params, null));
        js.start();
        // Waits at most 20 s and returns the thread either way; callers check isAlive to see
        // whether it finished.
        js.join(20000);
        return js;
    }

    @Test
    public void run() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Map<String, NativeModule> modules = modules(host);
        System.out.println("modules: " + modules.keySet());
        ((SystemModule) modules.get("SystemModule")).getSystemInfo(value -> System.out.println("getSystemInfo: " + value));
        addEvent(modules, "K1001");
        // Pops the earliest intent the host has started; this is null if addEvent opened nothing.
        Intent cards = shadowOf(host).getNextStartedActivity();
        System.out.println("addEvent opened " + cards.getComponent().getClassName() + " with:");
        // Sorted so the extras print in a fixed order; lists such as the order lines print as
        // JSON.
        for (String key : new java.util.TreeSet<>(cards.getExtras().keySet())) {
            Object value = cards.getExtras().get(key);
            System.out.println("  " + key + " = " + (value instanceof List ? new Gson().toJson(value) : value));
        }
    }
}
