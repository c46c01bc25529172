/*
 * Holds one outgoing command frame (a code, payload bytes, a declared length, two key arrays and a
 * security flag) and turns it into the bytes that are sent. On start, the data comes from
 * PacketWriter applied to the inherited payload. On each retry, the stored fields and the new
 * sequence go to PacketCrypto.encode, and the result replaces the data. The nested Builder
 * collects the fields and build() copies them in through the static setters, which write into the
 * given request and return the value written.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.sdk.ble.service.request.XRequest;

public class CommandRequest extends XRequest {
    public int code;
    public int dataLength;
    public byte[] inputData;
    public byte[] extraKey;
    public byte[] authKey;
    /**
     * SecurityDelegate sets this to 1, 2, 4 or 5 and supplies the key from getSecretKeyByType for
     * the same flag as authKey.
     */
    public int securityFlag;

    public static int setCode(CommandRequest request, int code) {
        request.code = code;
        return code;
    }

    public static int setDataLength(CommandRequest request, int dataLength) {
        request.dataLength = dataLength;
        return dataLength;
    }

    public static int setSecurityFlag(CommandRequest request, int securityFlag) {
        request.securityFlag = securityFlag;
        return securityFlag;
    }

    public static byte[] setInput(CommandRequest request, byte[] inputData) {
        request.inputData = inputData;
        return inputData;
    }

    public static byte[] setAuthKey(CommandRequest request, byte[] authKey) {
        request.authKey = authKey;
        return authKey;
    }

    public static byte[] setExtraKey(CommandRequest request, byte[] extraKey) {
        request.extraKey = extraKey;
        return extraKey;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Start-time data comes from getPayload() rather than from the command fields, which are
        // only read in onRetry.
        byte[] bytes = PacketWriter.getInstance().write(this.getPayload());
        this.setData(bytes);
    }

    @Override
    public void onRetry(int sequence) {
        super.onRetry(sequence);

        // Each retry re-encodes from the stored fields with the new sequence, so the frame bytes
        // can differ per attempt while code, input and keys stay fixed. dataLength is passed apart
        // from inputData, so callers set it to input.length to keep the two in step.
        byte[] bytes = PacketCrypto.encode(this.securityFlag, this.authKey, this.extraKey, sequence, this.code, this.inputData, this.dataLength);
        this.setData(bytes);
    }

    @Override
    public String toString() {
        // Prints the numeric code, then its name from CommandNames, and the formatted input.
        // Neither key array is printed.
        return "X1Request@" + hashCode() +
                "{" +
                "code=" + code +
                ", code=" + CommandNames.name(code) +
                ", securityFlag=" + securityFlag +
                ", input=" + ByteFormatter.format(this.inputData) +
                '}';
    }

    /**
     * Fields left unset stay 0 or null, so a request built without setInput or setExtraKey carries
     * null for that array.
     */
    public static class Builder {
        public int code;
        public int dataLength;
        public byte[] extraKey;
        public byte[] input;
        public byte[] authKey;
        public int securityFlag;
        public RequestCallback callback;
        public String tag;

        public Builder setCode(int code) {
            this.code = code;
            return this;
        }

        public Builder setDataLength(int dataLength) {
            this.dataLength = dataLength;
            return this;
        }

        public Builder setAuthKey(byte[] authKey) {
            this.authKey = authKey;
            return this;
        }

        public Builder setInput(byte[] inputData) {
            this.input = inputData;
            return this;
        }

        public Builder setExtraKey(byte[] extraKey) {
            this.extraKey = extraKey;
            return this;
        }

        public Builder setSecurityFlag(int securityFlag) {
            this.securityFlag = securityFlag;
            return this;
        }

        public Builder setCallback(RequestCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The code is stored twice: in this class's field for encoding, and on the base request
         * through setCommandCode.
         */
        public CommandRequest build() {
            CommandRequest request = new CommandRequest();
            CommandRequest.setCode(request, this.code);
            CommandRequest.setInput(request, this.input);
            CommandRequest.setDataLength(request, this.dataLength);
            CommandRequest.setExtraKey(request, this.extraKey);
            CommandRequest.setAuthKey(request, this.authKey);
            CommandRequest.setSecurityFlag(request, this.securityFlag);
            request.setTag(this.tag);
            request.setCommandCode(this.code);
            request.setCallback(this.callback);
            return request;
        }
    }
}
