/*
 * Runs one device's secured command exchange over GATT. It builds CommandRequest frames for device
 * info, pairing, data points, status, naming, time sync, reset and firmware upgrade, picks an auth
 * key and security flag for each, and sends them through the inherited sendCommand. Keys are
 * derived from the shared keyStore by flag in getSecretKeyByType and its private helpers. In
 * onDataReceived, bytes from the notify characteristic go to the DataChannel, and anything else is
 * parsed by the native library into a result that handleNotification maps to a type and status
 * before reporting or replying. Binding creates the upgrade session and sends code 12, and a type
 * 12 reply with status 0 starts upgrade packets, which repeat through a delayed callback while a
 * pending packet remains.
 */
package com.tuya.sdk.bluetooth;

import android.text.TextUtils;

import com.tuya.ble.jni.BLEJniLib;
import com.tuya.sdk.ble.core.bean.BLEDevInfoBean;
import com.tuya.sdk.ble.core.bean.BLEDpResponseBean;
import com.tuya.sdk.ble.core.bean.BLEOtaBean;
import com.tuya.sdk.ble.core.bean.ExtTypeResponseBean;
import com.tuya.sdk.ble.core.bean.NormalResponseBean;
import com.tuya.sdk.ble.core.bean.NormalResponseSecretBean;
import com.tuya.sdk.ble.core.bean.TimeDpResponseBean;
import com.tuya.sdk.ble.core.packet.bean.DeviceInfoRep;
import com.tuya.sdk.ble.service.request.XRequest;
import com.tuya.smart.android.ble.api.DataChannelListener;
import com.tuya.smart.android.common.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class SecurityDelegate extends BaseSecurityDelegate implements SecurityCallbacks {

    public static final String LOG_TAG = "tyble_P1SecurityDelegate";

    /**
     * Receives notify-characteristic bytes. Its device id is set after a pairing reply with status
     * 0, and its listener is cleared on subtype 0x84.
     */
    public DataChannel dataChannel = new DataChannel();

    /**
     * Handed to the native parser with every frame that did not come from the notify
     * characteristic.
     */
    public ParserCallback parserCallback = new ParserCallback(this);

    /**
     * Created in onDeviceBound from the binding's firmware info. sendUpgradePacket reads it
     * directly, so binding has to happen before any upgrade reply is handled.
     */
    public UpgradeSession upgradeInfo;

    public SecurityDelegate(String devId) {
        super(devId);
    }

    @Override
    public boolean supportsEncryption() {
        return true;
    }

    @Override
    public byte[] getSecretKeyByType(int securityFlag) {
        // Flag 1 gives the decoded remote key, 2 the wrapped remote key combined with the random
        // key, 4 the wrapped auth key, and 5 the wrapped auth key combined with the random key.
        // Any other flag, including 3, yields an empty array.
        if (securityFlag == 1)
            return getSecretKey12();
        else if (securityFlag == 2)
            return getSecretKey22();
        else if (securityFlag == 4)
            return getSecretKey42();
        else if (securityFlag == 5)
            return getSecretKey52();
        return new byte[]{};
    }

    private byte[] getSecretKey12() {
        L.d(LOG_TAG, "getSecretKey1() called");
        // A null or empty hex string gives an empty array rather than null, so callers always
        // receive an array.
        if (!TextUtils.isEmpty(keyStore.remoteKeyHex)) {
            return HexCodec.decode(keyStore.remoteKeyHex);
        } else {
            return new byte[]{};
        }
    }

    /**
     * Used only as the extra key of a device info request that is not encrypted.
     */
    private byte[] getSecretKey3() {
        if (!TextUtils.isEmpty(keyStore.localKeyHex)) {
            return HexCodec.decode(keyStore.localKeyHex);
        } else {
            return new byte[]{};
        }
    }

    private byte[] getSecretKey22() {
        L.d(LOG_TAG, "getSecretKey2() called");
        // Both the random key and the secret key must be present; otherwise the empty key is
        // returned before anything is combined.
        if (keyStore.randomKey == null || keyStore.secretKey == null) return new byte[]{};
        // Combines the flag 1 key with the random key and wraps the result with PacketCrypto.
        return PacketCrypto.wrap(CryptoUtil.combine(getSecretKey12(), keyStore.randomKey));
    }

    private byte[] getSecretKey42() {
        L.d(LOG_TAG, "getSecretKey4() called");
        if (TextUtils.isEmpty(keyStore.authKeyHex)) return new byte[]{};
        return PacketCrypto.wrap(HexCodec.encode(keyStore.authKeyHex));
    }

    private byte[] getSecretKey52() {
        L.d(LOG_TAG, "getSecretKey5() called");
        // Empty unless both the auth key hex and the random key exist. Every flag 5 request built
        // before then therefore carries an empty auth key.
        if (TextUtils.isEmpty(keyStore.authKeyHex) || keyStore.randomKey == null)
            return new byte[]{};
        return PacketCrypto.wrap(CryptoUtil.combine(HexCodec.encode(keyStore.authKeyHex), keyStore.randomKey));
    }

    /**
     * Registers this object as both connection and data listener, so notifications reach
     * onDataReceived, with a timeout of 40000.
     */
    @Override
    public ConnectionParams createConnectionParams() {
        // create params
        return new ConnectionParams.Builder()
                .setDevId(devId)
                .setReadEndpoint(new GattEndpoint.Ref(GattUuids.readServiceUuid, GattUuids.readCharUuid))
                .setWriteEndpoint(new GattEndpoint.Ref(GattUuids.writeServiceUuid, GattUuids.writeCharUuid))
                .setWriteEndpoint(new GattEndpoint.Ref(GattUuids.notifyServiceUuid, GattUuids.notifyCharUuid, false))
                .setConnectionListener(this)
                .setTimeout(40000L)
                .setDataListener(this)
                .build();
    }

    @Override
    public void fetchDeviceInfo(DeviceInfoRequest request, final ResultCallback<DeviceInfo> callback) {
        super.fetchDeviceInfo(request, callback);
        // build command request
        boolean encrypted = request.encrypted;
        // Encrypted requests use flag 4 with the wrapped auth key and no extra key. Plain requests
        // use flag 1 with the remote key and the local key as the extra key.
        byte[] authKey = encrypted ? getSecretKey42() : getSecretKey12();
        byte[] extraKey = encrypted ? null : getSecretKey3();
        int securityFlag = encrypted ? 4 : 1;
        // Code 0 with empty input. The reply arrives as a BLEDevInfoBean and is reported from
        // handleNotification's type 0 branch, so onSuccess does nothing here and only a send
        // failure reports 205204.
        CommandRequest commandRequest = new CommandRequest.Builder()
                .setCode(0)
                .setInput(new byte[]{})
                .setDataLength(0)
                .setAuthKey(authKey)
                .setExtraKey(extraKey)
                .setSecurityFlag(securityFlag)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        reportFailure(205204, "FETCH_DEVICE_INFO_ERROR");
                    }
                }).build();
        // send request
        sendCommand(commandRequest);
    }

    @Override
    public void sendPairingData(PairingData data, ResultCallback<PairingResult> callback) {
        super.sendPairingData(data, callback);
        // prepare pairing data
        byte[] localKey = HexCodec.encode(data.localKey);
        byte[] remoteKey = HexCodec.encode(data.remoteKey);
        // The input joins the local key bytes and then the remote key bytes, taken from the list
        // in that order.
        List<byte[]> bytes = new ArrayList<>();
        bytes.add(localKey);
        bytes.add(remoteKey);
        byte[] input = CryptoUtil.combineAll(bytes);
        // create request
        byte[] secretKey;
        int securityFlag;
        // Secure pairing uses flag 5 and the auth key combined with the random key. Otherwise flag
        // 2 and the remote key combined with the random key are used. No extra key is set, so it
        // stays null.
        if (data.secure) {
            secretKey = getSecretKey52();
            securityFlag = 5;
        } else {
            secretKey = getSecretKey22();
            securityFlag = 2;
        }
        // The outcome is reported later by handleNotification's type 1 branch through
        // notifyPairingResult, not by this request's callback.
        CommandRequest request = new CommandRequest.Builder()
                .setCode(1)
                .setInput(input)
                .setDataLength(input.length)
                .setAuthKey(secretKey)
                .setSecurityFlag(securityFlag)
                .setCallback(new DefaultRequestCallback(LOG_TAG))
                .build();
        // send request
        sendCommand(request);
    }

    @Override
    public void sendDataChannelRequest(String token, int cmd, DataChannelListener listener) {
        // This path is not offered for this device kind: the listener is failed at once with
        // 205201, and nothing is sent.
        if (listener != null)
            listener.onFail(205201, "FUNCTION_NOT_SUPPORT");
    }

    /**
     * Null lists or an empty id list fail with 205203 before anything is sent. dpIds, dpTypes and
     * dpValues are read by the same index, so the three lists must line up. After that check, the
     * caller's callback is not used; send results go to a DefaultRequestCallback.
     */
    @Override
    public void sendDps(DpCommand.Request params, final ResultCallback<Boolean> callback) {
        // check params
        if (params.dpIds == null || params.dpTypes == null || params.dpValues == null || params.dpIds.size() == 0) {
            L.e(LOG_TAG, "sendDps dpIdList is empty");
            if (callback != null)
                callback.onError(205203, "DPS_IS_INVALID");
            return;
        }
        // reverse the value for valueType 2
        for (int i = 0; i < params.dpTypes.size(); i++) {
            // reversalByteArray is called on the caller's own value objects, so it runs again on
            // every send of the same params.
            if (params.dpTypes.get(i) == 0x02) {
                params.dpValues.get(i).reversalByteArray();
            }
        }
        // do pack dps
        byte[][] dpValueArray = new byte[params.dpValues.size()][];
        int[] lenArray = new int[params.dpValues.size()];
        for (int i = 0; i < params.dpValues.size(); i++) {
            dpValueArray[i] = params.dpValues.get(i).getData();
            lenArray[i] = params.dpValues.get(i).getLen();
        }
        // The packed bytes are set as plain input. The flag 5 key and flag are applied by the
        // request's own encoding.
        byte[] combineDpsNoEncrypt = BLEJniLib.getInstance().getCombineDpsNoEncrypt(ListCodec.toBytes(params.dpIds),
                ListCodec.toBytes(params.dpTypes), lenArray, dpValueArray);
        // construct final package
        CommandRequest request = new CommandRequest.Builder()
                .setCode(2)
                .setInput(combineDpsNoEncrypt)
                .setDataLength(combineDpsNoEncrypt.length)
                .setExtraKey(null)
                .setAuthKey(getSecretKey52())
                .setSecurityFlag(5)
                .setCallback(new DefaultRequestCallback(LOG_TAG))
                .build();
        // send request
        sendCommand(request);
    }

    @Override
    public void queryState(final ResultCallback<Boolean> callback) {
        queryStatus(callback);
    }

    @Override
    public void queryStatus(final ResultCallback<Boolean> callback) {
        // Code 6 with empty input under flag 5. The callback gets true when the send succeeds and
        // 205200 on error.
        CommandRequest request = new CommandRequest.Builder()
                .setCode(6)
                .setInput(new byte[]{})
                .setDataLength(0)
                .setExtraKey(null)
                .setAuthKey(getSecretKey52())
                .setSecurityFlag(5)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        L.d(LOG_TAG, "onCommandSuccess: ");
                        if (callback != null)
                            callback.onSuccess(true);
                    }

                    @Override
                    public void onError(Exception e) {
                        L.e(LOG_TAG, "onError: " + e.getMessage());
                        if (callback != null)
                            callback.onError(205200, "SEND_COMMAND_ERROR");
                    }
                }).build();
        sendCommand(request);
    }

    @Override
    public void queryDeviceName(final ResultCallback<String> callback) {
        // Code 4 under flag 5. On success the callback receives an empty string, because no reply
        // is read on this path.
        CommandRequest request = new CommandRequest.Builder()
                .setCode(4)
                .setInput(new byte[]{})
                .setDataLength(0)
                .setExtraKey(null)
                .setAuthKey(getSecretKey52())
                .setSecurityFlag(5)
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        L.d(LOG_TAG, "onCommandSuccess() called");
                        if (callback != null)
                            callback.onSuccess("");
                    }

                    @Override
                    public void onError(Exception e) {
                        L.e(LOG_TAG, "onError: " + e.getMessage());
                        if (callback != null)
                            callback.onError(205200, "SEND_COMMAND_ERROR");
                    }
                })
                .build();
        sendCommand(request);
    }

    @Override
    public void onDeviceBound(DeviceBinding binding, BindCallback callback) {
        super.onDeviceBound(binding, callback);
        // The session is created before the code 12 request so that a type 12 reply with status 0
        // finds it when it starts the upgrade.
        upgradeInfo = new UpgradeSession(binding.firmwareInfo);
        sendWakeCommand();
    }

    public void sendWakeCommand() {
        // Code 12 with empty input under flag 5; its outcome is only logged by
        // DefaultRequestCallback.
        CommandRequest request = new CommandRequest.Builder()
                .setCode(12)
                .setInput(new byte[]{})
                .setDataLength(0)
                .setExtraKey(null)
                .setAuthKey(getSecretKey52())
                .setSecurityFlag(5)
                .setCallback(new DefaultRequestCallback(LOG_TAG))
                .build();
        sendCommand(request);
    }

    @Override
    public void onDataReceived(UUID serviceUuid, UUID charUuid, byte[] data) {
        // Notify-characteristic bytes bypass the native parser. All other frames are parsed, and
        // only non-null results are dispatched.
        if (GattUuids.notifyCharUuid.equals(charUuid)) {
            dataChannel.onData(data);
        } else {
            Object result = BLEJniLib.getInstance().parseReceived(data, parserCallback);
            if (result != null)
                handleNotification(result);
        }
    }

    public void handleNotification(Object result) {
        // Both start at -1, so a result of an unlisted kind matches no case and is dropped.
        // BLEDpResponseBean sets only the type.
        int type = -1;
        int statusBit = -1;

        // get status and other infomation for result
        if (result instanceof BLEDevInfoBean) {
            type = 0;
        } else if (result instanceof NormalResponseBean) {
            type = ((NormalResponseBean) result).getType();
            statusBit = ((NormalResponseBean) result).getData();
        } else if (result instanceof ExtTypeResponseBean) {
            type = ((ExtTypeResponseBean) result).type;
            statusBit = ((ExtTypeResponseBean) result).subType;
        } else if (result instanceof TimeDpResponseBean) {
            type = ((TimeDpResponseBean) result).type;
            statusBit = ((TimeDpResponseBean) result).subType;
        } else if (result instanceof BLEDpResponseBean) {
            type = ((BLEDpResponseBean) result).getType();
        } else if (result instanceof NormalResponseSecretBean) {
            type = ((NormalResponseSecretBean) result).getType();
            // Decrypted with the flag 5 key, and the text is read as a decimal status. Empty text
            // leaves the status at -1, and non-numeric text makes Integer.parseInt throw
            // NumberFormatException.
            String value = SecretText.decrypt(((NormalResponseSecretBean) result).getData(), getSecretKeyByType(5), false);
            if (!TextUtils.isEmpty(value)) {
                statusBit = Integer.parseInt(value);
            }
        } else if (result instanceof BLEOtaBean) {
            int status = ((BLEOtaBean) result).getStatus();
            L.d(LOG_TAG, "notify BLEOtaBean   .... status " + status);
            // OTA results bypass the switch. Status 0 notifies status 0, while 1 and every other
            // value report 205214 with different messages, and then the method returns.
            switch (status) {
                case 0:
                    notifyStatus(0);
                    break;
                case 1:
                    reportError(205214, "status error");
                    break;
                default:
                    reportError(205214, "status error,fail unknown");
                    break;
            }
            return;
        }

		// handle with status and other information for result
        L.d(LOG_TAG, "type  " + type + "  normalRet " + statusBit);
        switch (type) {
            case 0:
                L.d(LOG_TAG, "type  FRA_QRY_DEV_INFO_RESP " + type + "  normalRet " + statusBit);
                if (result instanceof BLEDevInfoBean) {
                    BLEDevInfoBean devInfoBean = (BLEDevInfoBean) result;
                    DeviceInfoRep deviceInfoRep = new DeviceInfoRep();
                    deviceInfoRep.deviceVersion = devInfoBean.getDeviceVersionString();
                    deviceInfoRep.protocolVersion = devInfoBean.getProtocalVersionString();
                    deviceInfoRep.srand = devInfoBean.getRandom();
                    deviceInfoRep.authKey = devInfoBean.getAuthKeyString();
                    // Fields the bean does not provide are filled with empty strings, and
                    // newAuthKey is always true from this delegate.
                    deviceInfoRep.newAuthKey = true;
                    deviceInfoRep.devId = "";
                    deviceInfoRep.mcuVersion = "";
                    notifyDeviceInfo(deviceInfoRep);
                }
                break;
            case 1:
                L.d(LOG_TAG, "type  PAIR_RESP " + type + "  normalRet " + statusBit);
                // Only status 0 binds the device id to the data channel, but a pairing result is
                // sent in every case, with success equal to status 0.
                if (statusBit == 0) {
                    dataChannel.setDeviceId(devId, keyStore.deviceId);
                }
                PairingResult pairingResult = new PairingResult();
                pairingResult.success = statusBit == 0;
                notifyPairingResult(pairingResult);
                break;
            case 2:
                if (statusBit == 0) {
                    L.d(LOG_TAG, "cmd send success ");
                }
                break;
            case 3:
                // Type 3 forwards a data point response when present and then always sends the
                // code 3 request through sendResetCommand. Type 4 only forwards.
                if (result instanceof BLEDpResponseBean) {
                    handleDpResponse(0, 0, (BLEDpResponseBean) result);
                }
                sendResetCommand();
                break;
            case 4:
                if (result instanceof BLEDpResponseBean) {
                    handleDpResponse(0, 0, (BLEDpResponseBean) result);
                }
                break;
            // Here the status holds the subtype. 0x81 passes TimeCommand type 0 and 0x82 type 1 to
            // the time handler, matching the two branches of handleTimeCommand. 0x84 clears the
            // data channel listener, 0x85 carries a timed data point answered through
            // sendBoolState, and any other subtype is only logged.
            case 10:
                // normalRet is the subtype
                if (statusBit == 0x81) {
                    if (this.timeHandler != null) {
                        TimeCommand command = new TimeCommand(0, 0);
                        this.timeHandler.handle(command);
                    }
                } else if (statusBit == 0x82) {
                    if (this.timeHandler != null) {
                        TimeCommand command = new TimeCommand(0, 0x01);
                        this.timeHandler.handle(command);
                    }
                } else if (statusBit == 0x84) {
                    dataChannel.setListener(null);
                } else if (statusBit == 0x85) {
                    if (result instanceof TimeDpResponseBean) {
                        TimeDpResponseBean dataBean = (TimeDpResponseBean) result;
                        int dpTime = dataBean.dpTime;
                        // A response with no nested data point is answered with the failure byte
                        // instead of being forwarded.
                        if (dataBean.dpResponseBean != null) {
                            handleDpResponse(0, dpTime, dataBean.dpResponseBean);
                            sendBoolState(true);
                        } else {
                            sendBoolState(false);
                        }
                    }
                } else {
                    L.e(LOG_TAG, "onNotificationReceived: unhandled subtype  = " + statusBit);
                }
                break;
            case 12:
                // Status 0 starts the upgrade transfer. Any other status is reported as 205214
                // with the status in the message.
                if (statusBit == 0) {
                    sendUpgradePacket();
                } else {
                    reportError(205214, "upgrade reject. ret = " + String.valueOf(statusBit));
                }
                break;
        }
    }

    /**
     * Answers subtype 0x85. The input is 0x85 followed by 0 when the data point was handled or 1
     * when it was absent, sent as code 10 under flag 5.
     */
    private void sendBoolState(boolean recResult) {
        byte[] res;
        if (recResult) {
            res = new byte[]{0};
        } else {
            res = new byte[]{1};
        }
        byte[] input = CryptoUtil.combine(new byte[]{(byte) 0x85}, res);
        CommandRequest request = new CommandRequest.Builder()
                .setCode(10)
                .setInput(input)
                .setDataLength(input.length)
                .setExtraKey(null)
                .setAuthKey(getSecretKey52())
                .setSecurityFlag(5)
                .setCallback(new DefaultRequestCallback(LOG_TAG))
                .build();
        sendCommand(request);
    }

    private void sendUpgradePacket() {
        // The header is sent on every call. Then either the next pending packet goes out, or, when
        // none is left, the native send-over request built from the session's packet index, offset
        // and length.
        sendUpgradeHeader(upgradeInfo.getHeader());
        byte[] pendingPacket = upgradeInfo.getPendingPacket();
        XRequest xRequest;
        if (pendingPacket == null) {
            byte[] upgradeData = BLEJniLib.getInstance().getUpgradeSendOverRequest(upgradeInfo.getPacketIndex(),
                    upgradeInfo.getSendOffset(), upgradeInfo.getSendLength());
            xRequest = new XRequest(upgradeData, new RequestCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    reportError(205214, "send Error");
                }
            });
        } else {
            // After a pending packet is sent, the next step is posted after a delay of 30, so
            // packets go one at a time until getPendingPacket returns null. The send-over branch
            // schedules no further step.
            xRequest = new XRequest(pendingPacket, new RequestCallback() {
                @Override
                public void onSuccess() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runUpgradeStep(SecurityDelegate.this);
                        }
                    }, 30);
                }

                @Override
                public void onError(Exception e) {
                    reportError(205214, "send Error");
                }
            });
        }
        // These raw XRequests are not CommandRequests, so they skip the flag-and-key encoding.
        // Their priority and timeout come from GattUuids.
        xRequest.setPriority(GattUuids.priority);
        xRequest.setTimeout(GattUuids.timeoutMs);
        sendCommand(xRequest);
    }

    private void sendResetCommand() {
        CommandRequest request = new CommandRequest.Builder()
                .setCode(3)
                .setInput(new byte[]{})
                .setDataLength(0)
                .setExtraKey(null)
                .setAuthKey(getSecretKey52())
                .setSecurityFlag(5)
                .setCallback(new DefaultRequestCallback(LOG_TAG))
                .build();
        sendCommand(request);
    }

    @Override
    public void setDataChannelListener(DataChannelListener listener) {
        dataChannel.setListener(listener);
    }

    @Override
    public void connectChannel() {
        dataChannel.connect();
    }

    @Override
    public void handleTimeCommand(TimeCommand command, ResultCallback<Boolean> callback) {
        // Only Long values are acted on. Any other value or type is ignored, and the callback is
        // not used here.
        if (command.getType() == 0 && (command.getValue() instanceof Long)) {
            sendTimeStamp((Long) command.getValue());
        } else if (command.getType() == 1 && (command.getValue() instanceof Long)) {
            Long time = (Long) command.getValue();
            sendTimeCalendar(time);
        }
    }

    private void sendTimeStamp(long timeDate) {
        // The input is 0x81, then the time as 13 decimal digits converted by DigitCodec, then the
        // bytes decoded from a RandomSource hex string.
        byte[] header = {(byte) 0x81};
        String strTime = String.valueOf(timeDate);
        StringBuilder result = new StringBuilder(strTime);
        // Left-pads with zeros up to 13 digits; for example, 123456789 becomes 0000123456789.
        // Values that already have 13 or more digits pass through unchanged.
        if (result.length() < 13) {
            for (int i = result.length(); i < 13; i++) {
                result.insert(0, 0);
            }
        }
        byte[] timeArray = DigitCodec.fromDigits(result.toString());
        String tempHex = RandomSource.nextHex();
        byte[] tempArray = HexCodec.decode(tempHex);
        byte[] input = CryptoUtil.combine(header, CryptoUtil.combine(timeArray, tempArray));
        CommandRequest request = new CommandRequest.Builder()
                .setCode(10)
                .setInput(input)
                .setDataLength(input.length)
                .setExtraKey(null)
                .setAuthKey(getSecretKey52())
                .setSecurityFlag(5)
                .setCallback(new DefaultRequestCallback(LOG_TAG))
                .build();
        sendCommand(request);
    }

    private void sendTimeCalendar(long timeDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeDate);
        byte header = (byte) 0x82;
        // Uses the default time zone from Calendar.getInstance(). The year is stored as its offset
        // from 2000, the zero-based month is shifted to 1..12, and DAY_OF_WEEK minus 1 maps Sunday
        // (1) to 0. Each field is cast to a byte.
        byte year = (byte) (calendar.get(Calendar.YEAR) - 2000);
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte) (calendar.get(Calendar.HOUR_OF_DAY));
        byte min = (byte) calendar.get(Calendar.MINUTE);
        byte second = (byte) (calendar.get(Calendar.SECOND));
        byte week = (byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1);
        byte[] timeArray = new byte[]{year, month, day, hour, min, second, week};
        String tempHex = RandomSource.nextHex();
        byte[] tempArray = HexCodec.decode(tempHex);
        byte[] input = CryptoUtil.combine(new byte[]{header}, CryptoUtil.combine(timeArray, tempArray));
        CommandRequest request = new CommandRequest.Builder()
                .setCode(10)
                .setInput(input)
                .setDataLength(input.length)
                .setExtraKey(null)
                .setAuthKey(getSecretKey52())
                .setSecurityFlag(5)
                .setCallback(new DefaultRequestCallback(LOG_TAG))
                .build();
        sendCommand(request);
    }

    /**
     * Static entry used by the delayed Runnable to re-enter sendUpgradePacket on the given
     * delegate.
     */
    public static void runUpgradeStep(SecurityDelegate delegate) {
        delegate.sendUpgradePacket();
    }

}
