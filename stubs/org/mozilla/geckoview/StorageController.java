// Stand-in for GeckoView (org.mozilla.geckoview), the Gecko engine/renderer, which is not rebuilt here.
// Only the members this project calls or overrides, written from its call sites.
package org.mozilla.geckoview;

import java.util.HashMap;
import java.util.Map;

/**
 * Site data kept by the runtime per session context id (sessions record each origin they load, with the
 * time of the last load); clearData and clearDataForSessionContext remove it.
 */
public class StorageController {
    public static class ClearFlags {
        public static final long ALL = 512L;
    }

    /** context id ("" for the default context) -> key -> value */
    final HashMap<String, HashMap<String, String>> data = new HashMap<>();

    StorageController() {
    }

    /** Stores one entry of site data for a session context (null = the default context). */
    synchronized void put(String contextId, String key, String value) {
        String id = contextId == null ? "" : contextId;
        HashMap<String, String> map = this.data.get(id);
        if (map == null) {
            map = new HashMap<>();
            this.data.put(id, map);
        }
        map.put(key, value);
    }

    synchronized String get(String contextId, String key) {
        HashMap<String, String> map = this.data.get(contextId == null ? "" : contextId);
        return map != null ? map.get(key) : null;
    }

    public GeckoResult<Void> clearData(long flags) {
        synchronized (this) {
            // Only the ALL bit clears anything here; GeckoView's controller also clears single
            // categories such as cookies by their own flags.
            if ((flags & ClearFlags.ALL) != 0) {
                this.data.clear();
            }
        }
        return GeckoResult.fromValue(null);
    }

    public void clearDataForSessionContext(String contextId) {
        synchronized (this) {
            this.data.remove(contextId == null ? "" : contextId);
        }
    }
}
