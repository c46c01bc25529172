/*
 * String error codes; SweeperModel passes LOCAL_ERROR when the home plugin is missing.
 */
package com.tuya.sdk.sweeper;

public interface SweeperConstants {

    interface ErrorCodes {
        public static final String LOCAL_ERROR = "-1001";
        public static final String REMOTE_ERROR = "-1002";
    }

}
