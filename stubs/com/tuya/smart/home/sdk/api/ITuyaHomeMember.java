// A plain stand-in for the smart-lock cloud SDK's home-member API.
package com.tuya.smart.home.sdk.api;

import com.tuya.smart.home.sdk.callback.ITuyaGetMemberListCallback;

public interface ITuyaHomeMember {
    void queryMemberList(long homeId, ITuyaGetMemberListCallback callback);
}
