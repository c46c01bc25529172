/*
 * Answers IMeshStatusListener queries from one shared instance by looking up the cloud or the
 * local status cache with the given mesh id and node id.
 */
package com.tuya.sdk.bluetooth;

import com.tuya.smart.sdk.api.bluemesh.IMeshStatusListener;

public class MeshStatusListenerImpl implements IMeshStatusListener {
    /**
     * The instance is created when Holder is first initialized, which the JVM does once and in a
     * thread-safe way.
     */
    public static class Holder {
        public static final MeshStatusListenerImpl INSTANCE = new MeshStatusListenerImpl();
        public static MeshStatusListenerImpl getInstance() {
            return INSTANCE;
        }
    }

    public static IMeshStatusListener getInstance() {
        return MeshStatusListenerImpl.Holder.getInstance();
    }

    @Override
    public boolean getMeshDeviceCloudStatus(String meshId, String nodeId) {
        return MeshCloudStatusCache.getInstance().getStatus(meshId, nodeId);
    }

    @Override
    public boolean getMeshDeviceLocalStatus(String meshId, String nodeId) {
        return MeshLocalStatusCache.getInstance().getStatus(meshId, nodeId);
    }
}
