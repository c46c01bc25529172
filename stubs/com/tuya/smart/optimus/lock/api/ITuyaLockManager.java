// A plain stand-in for the smart-lock SDK's lock manager.
package com.tuya.smart.optimus.lock.api;

public interface ITuyaLockManager {
    /** The lock paired under devId, or null when no such device is paired. */
    ITuyaBleLock getBleLock(String devId);
}
