package com.tuya.sdk.optimus;

public final class R {
    private R() {
    }

    @SuppressWarnings("ALL") public static final class string {
        public static final int app_name=0x7f10001e;
        private string() {}
    }
}
