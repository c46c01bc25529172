/*
 * Gives sweeper callers path, cloud config and cleaning-history operations by forwarding each
 * request to SweeperApi and turning its Business.ResultListener replies into the SDK callback
 * types. Failures pass on the response's error code and message, successes pass on the parsed
 * result, and any null callback is silently skipped. The history query and delete-all first look
 * up the device's home id through the home plugin, falling back to 0, and fail locally with
 * LOCAL_ERROR when no plugin was found. onDestroy cancels every request still pending on the
 * shared api instance.
 */
package com.tuya.sdk.sweeper;

import com.tuya.sdk.core.PluginManager;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.sweeper.ITuyaDelHistoryCallback;
import com.tuya.smart.android.sweeper.bean.CloudConfigBean;
import com.tuya.smart.android.sweeper.bean.SweeperHistory;
import com.tuya.smart.android.sweeper.bean.SweeperPathBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.interior.api.ITuyaHomePlugin;
import com.tuya.smart.sdk.TuyaBaseSdk;

import java.util.List;

public class SweeperModel extends BaseModel {
    /**
     * One api instance serves every call of this model, which lets onDestroy cancel all of its
     * outstanding requests at once.
     */
    public SweeperApi api = new SweeperApi();
    /**
     * Looked up once when the model is built and may be null, which the history and delete-all
     * methods check before using it.
     */
    public ITuyaHomePlugin homePlugin = PluginManager.service(ITuyaHomePlugin.class);

    public SweeperModel() {
        super(TuyaBaseSdk.getApplication());
    }

    @Override // com.tuya.smart.android.mvp.model.BaseModel
    public void onDestroy() {
        this.api.cancelAll();
    }

    /**
     * Hands the caller's callback straight to the api with no adapter, so null handling and error
     * mapping here are left to SweeperApi.
     */
    public void getSweeperPath(String devId, final ITuyaResultCallback<SweeperPathBean> resultCallback) {
        this.api.getSweeperPath(devId, resultCallback);
    }

    public void getCloudConfig(String devId, final ITuyaResultCallback<CloudConfigBean> resultCallback) {
        this.api.getCloudConfig(devId, new Business.ResultListener<CloudConfigBean>() {
            @Override // com.tuya.smart.android.network.Business.ResultListener
            public void onFailure(BusinessResponse bizResponse,  CloudConfigBean result, String apiName) {
                ITuyaResultCallback iTuyaResultCallback = resultCallback;
                if (iTuyaResultCallback != null) {
                    // The failure path reads only the response; the result object the listener
                    // receives is ignored.
                    iTuyaResultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override // com.tuya.smart.android.network.Business.ResultListener
            public void onSuccess(BusinessResponse bizResponse,  CloudConfigBean result, String apiName) {
                ITuyaResultCallback iTuyaResultCallback = resultCallback;
                if (iTuyaResultCallback != null) {
                    iTuyaResultCallback.onSuccess(result);
                }
            }
        });
    }

    /**
     * startNum, offset, starTime and endTime go unchanged to the api; only the home id is derived
     * here.
     */
    public void getSweeperHistory(final String devId, int startNum, int offset, long starTime, long endTime,  ITuyaResultCallback<SweeperHistory> resultCallback) {
        // Without a home plugin no request is sent; the callback gets LOCAL_ERROR if present,
        // otherwise the call ends with no signal.
        if (this.homePlugin == null) {
            if (resultCallback != null) {
                resultCallback.onError(SweeperConstants.ErrorCodes.LOCAL_ERROR, "local error");
                return;
            }
            return;
        }
        // A negative lookup result keeps the default of 0, so a lookup returning -1 still sends
        // the request with home id 0, while 12345 is sent as is.
        long homeId = 0;
        long foundHomeId = this.homePlugin.getRelationInstance().getHomeIdByDevId(devId);
        if (foundHomeId >= 0) {
            homeId = foundHomeId;
        }
        this.api.getSweeperHistory(devId, homeId, startNum, offset, starTime, endTime, new Business.ResultListener<SweeperHistory>() {
            @Override // com.tuya.smart.android.network.Business.ResultListener
            public void onFailure(BusinessResponse bizResponse,  SweeperHistory result, String apiName) {
                ITuyaResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override // com.tuya.smart.android.network.Business.ResultListener
            public void onSuccess(BusinessResponse bizResponse,  SweeperHistory result, String apiName) {
                ITuyaResultCallback resultCallback2 = resultCallback;
                if (resultCallback2 != null) {
                    resultCallback2.onSuccess(result);
                }
            }
        });
    }

    /**
     * Needs no home id, so unlike deleteAllHistory it works even when homePlugin is null.
     */
    public void deleteHistory(String devId, List<String> ids, final ITuyaDelHistoryCallback resultCallback) {
        this.api.deleteHistory(devId, ids, new Business.ResultListener<Boolean>() {
            @Override // com.tuya.smart.android.network.Business.ResultListener
            public void onFailure(BusinessResponse bizResponse,  Boolean result, String apiName) {
                ITuyaDelHistoryCallback iTuyaDelHistoryCallback = resultCallback;
                if (iTuyaDelHistoryCallback != null) {
                    iTuyaDelHistoryCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override // com.tuya.smart.android.network.Business.ResultListener
            public void onSuccess(BusinessResponse bizResponse,  Boolean result, String apiName) {
                ITuyaDelHistoryCallback iTuyaDelHistoryCallback = resultCallback;
                if (iTuyaDelHistoryCallback != null) {
                    // The Boolean returned by the server is not checked; any success response is
                    // reported as a completed delete.
                    iTuyaDelHistoryCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Follows the same plugin check and home-id fallback as getSweeperHistory, with the negative
     * check written the other way round.
     */
    public void deleteAllHistory(String devId,  ITuyaDelHistoryCallback resultCallback) {
        if (this.homePlugin == null) {
            if (resultCallback != null) {
                resultCallback.onError(SweeperConstants.ErrorCodes.LOCAL_ERROR, "local error");
                return;
            }
            return;
        }
        // A lookup of -1 is clamped to 0 before the request, matching the history query's default.
        long homeId = this.homePlugin.getRelationInstance().getHomeIdByDevId(devId);
        if (homeId < 0) {
            homeId = 0;
        }
        this.api.deleteAllHistory(devId, homeId, new Business.ResultListener<Boolean>() {
            @Override // com.tuya.smart.android.network.Business.ResultListener
            public void onFailure(BusinessResponse bizResponse,  Boolean result, String apiName) {
                ITuyaDelHistoryCallback iTuyaDelHistoryCallback = resultCallback;
                if (iTuyaDelHistoryCallback != null) {
                    iTuyaDelHistoryCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override // com.tuya.smart.android.network.Business.ResultListener
            public void onSuccess(BusinessResponse bizResponse,  Boolean result, String apiName) {
                ITuyaDelHistoryCallback iTuyaDelHistoryCallback = resultCallback;
                if (iTuyaDelHistoryCallback != null) {
                    iTuyaDelHistoryCallback.onSuccess();
                }
            }
        });
    }
}
