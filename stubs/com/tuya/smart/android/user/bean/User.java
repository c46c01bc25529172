// A plain stand-in for the smart-lock cloud SDK's user bean: the account's uid in the lock cloud.
package com.tuya.smart.android.user.bean;

public class User {
    private final String uid;

    public User(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
