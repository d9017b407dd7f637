package com.tuya.smart.sdk.api;

/** Stand-in for the Tuya SDK (stubs/). */
public interface ITuyaActivatorGetToken {
    void onSuccess(String token);

    void onFailure(String errorCode, String errorMsg);
}
