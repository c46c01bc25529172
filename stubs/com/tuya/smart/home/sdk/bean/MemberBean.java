// A plain stand-in for the smart-lock cloud SDK's home-member bean.
package com.tuya.smart.home.sdk.bean;

public class MemberBean {
    /** memberStatus of a member who has joined the home. */
    public static final int STATUS_JOINED = 1;

    private final String account;
    private final boolean admin;
    private final int memberStatus;

    public MemberBean(String account, boolean admin, int memberStatus) {
        this.account = account;
        this.admin = admin;
        this.memberStatus = memberStatus;
    }

    public String getAccount() {
        return account;
    }

    public boolean isAdmin() {
        return admin;
    }

    public int getMemberStatus() {
        return memberStatus;
    }
}
