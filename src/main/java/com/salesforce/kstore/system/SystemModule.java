/*
 * Exposes device build details to React Native JavaScript under the module name SystemModule.
 * getSystemInfo copies model, product, brand and version fields from Build into one map and
 * resolves the caller's promise with it; it never rejects.
 */
package com.salesforce.kstore.system;

import android.os.Build;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class SystemModule extends ReactContextBaseJavaModule {
    public SystemModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript finds the module among the native modules by this exact string.
        return "SystemModule";
    }

    @ReactMethod
    public void getSystemInfo(Promise promise) {
        Log.d("SystemModule", "获取系统参数");

        WritableMap systemInfo = Arguments.createMap();

        // 填充系统信息
        systemInfo.putString("MODEL", Build.MODEL);
        systemInfo.putString("DISPLAY", Build.DISPLAY);
        systemInfo.putString("PRODUCT", Build.PRODUCT);
        systemInfo.putString("DEVICE", Build.DEVICE);

        // 品牌
        systemInfo.putString("BRAND", Build.BRAND);
        systemInfo.putString("MANUFACTURER", Build.MANUFACTURER);

        // 版本信息
        systemInfo.putInt("VERSION.SDK_INT",Build.VERSION.SDK_INT);
        // BASE_OS exists only from API 23 (M), so on older devices the map has no such key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            systemInfo.putString("VERSION.BASE_OS",Build.VERSION.BASE_OS);
        }
        systemInfo.putString("VERSION.RELEASE", Build.VERSION.RELEASE);
        systemInfo.putString("VERSION.CODENAME", Build.VERSION.CODENAME);
        systemInfo.putString("VERSION.INCREMENTAL", Build.VERSION.INCREMENTAL);

        promise.resolve(systemInfo);
    }
}
