package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

/** Stand-in for the Tuya SDK (stubs/). */
public interface ITuyaHome {
    void getHomeDetail(ITuyaHomeResultCallback callback);

    void dismissHome(IResultCallback callback);
}
