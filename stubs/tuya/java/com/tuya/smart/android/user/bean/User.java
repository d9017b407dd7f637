package com.tuya.smart.android.user.bean;

/** Stand-in for the Tuya SDK (stubs/): a cloud account. */
public class User {
    private final String mUid;

    public User(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
