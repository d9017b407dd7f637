package com.tuya.smart.sdk.api;

/** Stand-in for the Tuya SDK (stubs/). */
public interface IResultCallback {
    void onError(String code, String error);

    void onSuccess();
}
