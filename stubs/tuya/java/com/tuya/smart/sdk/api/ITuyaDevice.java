package com.tuya.smart.sdk.api;

/** Stand-in for the Tuya SDK (stubs/). */
public interface ITuyaDevice {
    void removeDevice(IResultCallback callback);
}
