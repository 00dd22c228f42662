/*
 * Sets up the OkGo HTTP client once, when the application process starts.
 */
package com.braratec.activity;

import android.app.Application;

import com.braratec.Base.init;

public class app extends Application {
    @Override
    public void onCreate() {//application初始化
        super.onCreate();
        init.initOkGo(this);
    }
}
