// A plain stand-in for the smart-lock cloud SDK's result callback that carries no value.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onSuccess();

    void onError(String code, String error);
}
