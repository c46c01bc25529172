// A plain stand-in for the smart-lock SDK's unlock-record page: one page of unlocks, newest first.
package com.tuya.smart.optimus.lock.api.bean;

import java.util.List;

public class Record {
    private final List<Item> datas;

    public Record(List<Item> datas) {
        this.datas = datas;
    }

    public List<Item> getDatas() {
        return datas;
    }

    /** One unlock: which lock user opened the lock, and when (ms since the epoch). */
    public static class Item {
        private final String lockUserId;
        private final long unlockTime;

        public Item(String lockUserId, long unlockTime) {
            this.lockUserId = lockUserId;
            this.unlockTime = unlockTime;
        }

        @Override
        public String toString() {
            return "Record.Item{lockUserId=" + lockUserId + ", unlockTime=" + unlockTime + "}";
        }
    }
}
