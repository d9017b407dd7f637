package com.tuya.smart.home.sdk.builder;

import android.content.Context;

import com.tuya.smart.sdk.api.ITuyaSmartActivatorListener;
import com.tuya.smart.sdk.enums.ActivatorModelEnum;

/** Stand-in for the Tuya SDK (stubs/): the settings of one pairing. */
public class ActivatorBuilder {
    public String ssid = "", password = "", token = "";
    public ActivatorModelEnum model;
    public ITuyaSmartActivatorListener listener;

    public ActivatorBuilder setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    /**
     * The context is ignored here and only the builder comes back, whereas the Tuya SDK's builder
     * keeps the context for pairing.
     */
    public ActivatorBuilder setContext(Context context) {
        return this;
    }

    public ActivatorBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public ActivatorBuilder setActivatorModel(ActivatorModelEnum model) {
        this.model = model;
        return this;
    }

    public ActivatorBuilder setToken(String token) {
        this.token = token;
        return this;
    }

    public ActivatorBuilder setListener(ITuyaSmartActivatorListener listener) {
        this.listener = listener;
        return this;
    }
}
