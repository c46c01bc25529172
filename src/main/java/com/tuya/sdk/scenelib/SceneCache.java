/*
 * Holds scene beans in memory for process-wide reuse through one shared instance: two ordered
 * lists, set by replacing their contents, and three maps keyed by each scene's id, for known,
 * pending and local scenes. Getters hand back the live lists and maps rather than copies, so
 * callers that change them change the cache itself. No method here locks anything, so callers on
 * different threads must coordinate access themselves.
 */
package com.tuya.sdk.scenelib;

import com.tuya.smart.home.sdk.bean.scene.SceneBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneCache {
    public List<com.tuya.smart.home.sdk.bean.scene.SceneBean> scenes  = new ArrayList();
    public List<com.tuya.smart.home.sdk.bean.scene.SceneBean> cachedScenes =  new ArrayList();
    public Map<String, com.tuya.smart.home.sdk.bean.scene.SceneBean> sceneMap = new HashMap();
    public Map<String, com.tuya.smart.home.sdk.bean.scene.SceneBean> pendingSceneMap =  new HashMap();
    public Map<String, com.tuya.smart.home.sdk.bean.scene.SceneBean> localSceneMap =  new HashMap();

    /**
     * Empties both lists and the known and local maps, while entries in pendingSceneMap stay in
     * place after this call.
     */
    public void clear() {
        this.scenes.clear();
        this.cachedScenes.clear();
        this.sceneMap.clear();
        this.localSceneMap.clear();
    }

    /**
     * The instance is created when SingletonHolder is first initialised, which the JVM does once,
     * on first access.
     */
    public static SceneCache getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * Returns the backing list itself, so a reference kept by a caller stays valid across later
     * setScenes calls.
     */
    public List<com.tuya.smart.home.sdk.bean.scene.SceneBean> getScenes() {
        return this.scenes;
    }

    public List<com.tuya.smart.home.sdk.bean.scene.SceneBean> getCachedScenes() {
        return this.cachedScenes;
    }

    /**
     * Copies the given elements into the existing list instead of swapping the reference; passing
     * the cache's own list would clear it before addAll and leave it empty.
     */
    public void setScenes(List<com.tuya.smart.home.sdk.bean.scene.SceneBean> scenes) {
        this.scenes.clear();
        this.scenes.addAll(scenes);
    }

    public void setCachedScenes(List<com.tuya.smart.home.sdk.bean.scene.SceneBean> cachedScenes) {
        this.cachedScenes.clear();
        this.cachedScenes.addAll(cachedScenes);
    }

    public Map<String, com.tuya.smart.home.sdk.bean.scene.SceneBean> getPendingSceneMap() {
        return this.pendingSceneMap;
    }

    public com.tuya.smart.home.sdk.bean.scene.SceneBean getScene(String id) {
        return this.sceneMap.get(id);
    }

    public Map<String, com.tuya.smart.home.sdk.bean.scene.SceneBean> getSceneMap() {
        return this.sceneMap;
    }

    /**
     * Keyed by getId(), so a scene whose id is already stored replaces the earlier entry.
     */
    public void putScene(com.tuya.smart.home.sdk.bean.scene.SceneBean scene) {
        this.sceneMap.put(scene.getId(), scene);
    }

    public void removeScene(String id) {
        this.sceneMap.remove(id);
    }

    public void putPendingScene(com.tuya.smart.home.sdk.bean.scene.SceneBean scene) {
        this.pendingSceneMap.put(scene.getId(), scene);
    }

    public void removePendingScene(String id) {
        this.pendingSceneMap.remove(id);
    }

    public com.tuya.smart.home.sdk.bean.scene.SceneBean getPendingScene(String id) {
        return this.pendingSceneMap.get(id);
    }

    public com.tuya.smart.home.sdk.bean.scene.SceneBean getLocalScene(String id) {
        return this.localSceneMap.get(id);
    }

    public void putLocalScene(com.tuya.smart.home.sdk.bean.scene.SceneBean scene) {
        this.localSceneMap.put(scene.getId(), scene);
    }

    public void removeLocalScene(String id) {
        if (this.localSceneMap.containsKey(id)) {
            this.localSceneMap.remove(id);
        }
    }

    public static class SingletonHolder {
        public static final SceneCache INSTANCE = new SceneCache();

        public static SceneCache getInstance() {
            return INSTANCE;
        }
    }
}
