/*
 * Process-wide Application that initialises APICloud and the Tuya SDK on start and keeps a static
 * reference to itself for getApp. MultiDex is installed in attachBaseContext, which runs before
 * onCreate.
 */
package com.example.administrator.text;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.uzmap.pkg.openapi.APICloud;

public class MyApplication extends Application {
    private static MyApplication mApp;
    private Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;
        mContext = this;
        // An APICloud initialisation failure is only logged, so startup continues and the Tuya SDK
        // is still initialised.
        try {
            APICloud.initialize(this);
        } catch (Exception e) {
            Log.e("WiFi", "APICloud初始化失败");
        }
        TuyaHomeSdk.init(this);
        TuyaHomeSdk.setDebugMode(true);

    }

    public static MyApplication getApp() {
        return mApp;
    }

    public Context getAppContext() {
        return mContext;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
