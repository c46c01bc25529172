// A plain stand-in for the smart-lock SDK's lock-user bean: a person the lock opens for.
package com.tuya.smart.sdk.optimus.lock.bean.ble;

public class BLELockUser {
    /** userType of the home's admin and of any other member. */
    public static final int TYPE_ADMIN = 1;
    public static final int TYPE_MEMBER = 2;

    private final int lockUserId;
    private final String uid;
    private final String userId;
    private final String nickName;
    private final String userContact;
    private final String avatarUrl;
    private final int userType;

    public BLELockUser(int lockUserId, String uid, String userId, String nickName, String userContact,
                       String avatarUrl, int userType) {
        this.lockUserId = lockUserId;
        this.uid = uid;
        this.userId = userId;
        this.nickName = nickName;
        this.userContact = userContact;
        this.avatarUrl = avatarUrl;
        this.userType = userType;
    }

    public int getLockUserId() {
        return lockUserId;
    }

    public String getUid() {
        return uid;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserContact() {
        return userContact;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getUserType() {
        return userType;
    }
}
