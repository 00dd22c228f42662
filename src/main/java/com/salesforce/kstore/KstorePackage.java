/*
 * Lists the native modules React Native exposes to JavaScript: each time the bridge asks,
 * createNativeModules builds two payment modules and a system module around the given context.
 */
package com.salesforce.kstore;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.salesforce.kstore.pay.allinpay.AllinpayModule;
import com.salesforce.kstore.pay.unionpay.UnionpayModule;
import com.salesforce.kstore.system.SystemModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the host's native modules with React Native.
 */
public class KstorePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new list on every call, so the package itself keeps no module state.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new AllinpayModule(reactContext));
        modules.add(new UnionpayModule(reactContext));
        modules.add(new SystemModule(reactContext));
        return modules;
    }
}
