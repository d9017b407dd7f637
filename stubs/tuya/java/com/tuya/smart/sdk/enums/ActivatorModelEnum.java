package com.tuya.smart.sdk.enums;

/** Stand-in for the Tuya SDK (stubs/): the pairing modes. */
public enum ActivatorModelEnum {
    /**
     * Only TY_EZ exists here, while the Tuya SDK also defines TY_AP.
     */
    TY_EZ
}
