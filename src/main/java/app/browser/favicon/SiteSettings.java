/*
 * Keeps per-site browser settings, keyed by host, in in-memory maps that mirror the default
 * SharedPreferences, alongside global defaults. Each per-site preference key is a string-resource
 * prefix followed by the host. The hosts that have settings are stored as one comma-separated
 * string, cached in siteListCache and split into siteKeys. syncFromPreferences reloads the
 * defaults and every listed host, posting tasks with the TabEvents delegate to the GeckoTabManager
 * worker for changes that tabs must see. The setters write preferences and add new hosts to the
 * stored list.
 */
package app.browser.favicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import app.browser.callbacks.DelayedPostTask;
import app.filter.FilterPreferences;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;
import com.pelrelio.geckobrowser.gecko.GeckoTabManager.TabEvents;

import java.util.ArrayList;
import java.util.HashMap;

public final class SiteSettings {
    public boolean enabledByDefault;
    public final HashMap<String, Boolean> boolPermissions;
    public final HashMap<String, Integer> zoomLevels;
    public final Context context;
    public final TabEvents delegate;
    public boolean blockPopups;
    public int defaultZoom;
    public boolean defaultDesktop;
    public final HashMap<String, Boolean> flagPermissions;
    public int defaultUserAgent;
    /**
     * Per-host integer modes; each lookup treats a missing host as 0.
     */
    public final HashMap<String, Integer> mixedContentModes, storageModes, cacheModes, displayModes;
    public final HashMap<String, Float> textZooms;
    public final HashMap<String, String> userAgents;
    /**
     * The raw list string last split into siteKeys; syncFromPreferences re-splits only when the
     * stored string differs from it, and the setters never update it.
     */
    public String siteListCache;
    /**
     * Hosts that syncFromPreferences walks; the setters append new hosts here and save the joined
     * list.
     */
    public final ArrayList<String> siteKeys;
    /** The runtime's preferred color scheme; -1 follows the system. */
    public int colorScheme = -1;

    /**
     * Reads the global defaults once. The per-site maps start empty and are filled by
     * syncFromPreferences, by getZoomLevel on a miss, and by some setters.
     */
    public SiteSettings(Context context, TabEvents delegate) {
        this.mixedContentModes = new HashMap<>();
        this.trackingModes = new HashMap<>();
        this.enabledByDefault = true;
        this.boolPermissions = new HashMap<>();
        this.zoomLevels = new HashMap<>();
        this.storageModes = new HashMap<>();
        this.cacheModes = new HashMap<>();
        this.displayModes = new HashMap<>();
        this.blockPopups = false;
        this.defaultZoom = 0;
        this.defaultDesktop = false;
        this.flagPermissions = new HashMap<>();
        this.defaultUserAgent = -1;
        this.textZooms = new HashMap<>();
        this.userAgents = new HashMap<>();
        this.siteListCache = "";
        this.siteKeys = new ArrayList<>();
        this.context = context;
        this.delegate = delegate;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.defaultZoom = sharedPref.getInt(context.getString(2131820728), 0);
        this.blockPopups = sharedPref.getBoolean(context.getString(2131820733), false);
        this.enabledByDefault = sharedPref.getBoolean(context.getString(2131820734), true);
        String userAgent = Integer.toString(-1);
        // The user-agent choice is stored as a string and parsed, so a non-numeric stored value
        // throws NumberFormatException; an unset one gives -1.
        this.defaultUserAgent = Integer.parseInt(sharedPref.getString(context.getString(2131820732), userAgent));
        boolean defaultDesktop = context.getResources().getBoolean(2131034115);
        // When the desktop preference is unset, a boolean resource supplies the default.
        this.defaultDesktop = sharedPref.getBoolean(context.getString(2131820725), defaultDesktop);
    }

    public final String getUserAgent(String host) {
        // Gives null both for an unknown host and for a host that syncFromPreferences mapped to
        // null.
        return (this.userAgents.containsKey(host)) ? this.userAgents.get(host) : null;
    }

    /**
     * Unknown sites count as allowed (true), as in syncFromPreferences.
     */
    public final boolean getBoolPermission(String host) {
        if (this.boolPermissions != null && this.boolPermissions.containsKey(host)) {
            return this.boolPermissions.get(host);
        }
        return true;
    }

    /**
     * On a cache miss, reads the host's stored zoom (0 if absent) and caches it, so later calls
     * for that host skip preferences.
     */
    public final int getZoomLevel(String host) {
        if (this.zoomLevels != null) {
            if (this.zoomLevels.containsKey(host)) {
                return this.zoomLevels.get(host);
            } else {
                Context context = this.context;
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                int defZoom = 0;
                try {
                    // getInt throws ClassCastException when the stored value has another type; the
                    // catch keeps 0 in that case.
                    defZoom = sharedPref.getInt(context.getString(2131820731) + host, 0);
                } catch (Exception e) {
                }
                this.zoomLevels.put(host, defZoom);
                return defZoom;
            }
        } else {
            return 1;
        }
    }

    public final int getCacheMode(String host) {
        return (this.cacheModes != null && this.cacheModes.containsKey(host)) ? this.cacheModes.get(host) : 0;
    }

    /**
     * A site whose user agent is an override (Override, OverrideDesktop: the tab bar's desktop
     * toggle) is shown desktop; else the per-site flag is the desktop mode (ViewportTask mode 2
     * applies it); sites without one use the default.
     */
    public final boolean isDesktopMode(String host) {
        // Each call reads three FilterPreferences strings through getUserAgentType.
        SiteMode mode = getUserAgentType(host);
        if (mode == SiteMode.Override || mode == SiteMode.OverrideDesktop) return true;
        if (this.flagPermissions.containsKey(host)) {
            return this.flagPermissions.get(host);
        }
        return this.defaultDesktop;
    }

    public final boolean getFlagPermission(String host) {
        if (this.flagPermissions != null && this.flagPermissions.containsKey(host)) {
            return this.flagPermissions.get(host);
        }
        return false;
    }

    public final HashMap<String, Integer> trackingModes;

    public final int getTrackingMode(String host) {
        if (this.trackingModes != null && this.trackingModes.containsKey(host)) {
            return this.trackingModes.get(host);
        }
        return 0;
    }

    public final int getMixedContentMode(String host) {
        if (this.mixedContentModes != null && this.mixedContentModes.containsKey(host)) {
            return this.mixedContentModes.get(host);
        }
        return 0;
    }

    public final int getStorageMode(String host) {
        return (this.storageModes != null && this.storageModes.containsKey(host)) ? this.storageModes.get(host) : 0;
    }

    /**
     * Classifies the host's stored agent by exact match against three agent strings saved in
     * FilterPreferences, checked in order, so if two of them are equal the earlier mode wins. A
     * host without an agent, or with one matching none, is Default; e.g. an agent equal to the
     * "userAgentDesktop" value gives OverrideDesktop.
     */
    public final SiteMode getUserAgentType(String host) {
        FilterPreferences prefs = FilterPreferences.getInstance(this.context.getApplicationContext());
        String userAgent = prefs.prefs.getString("userAgent", null);
        String userAgentDesktop = prefs.prefs.getString("userAgentDesktop", null);
        String userAgentDesktopNoOverride = prefs.prefs.getString("userAgentDesktopNoOverride", null);

        String currentUserAgent = this.getUserAgent(host);
        if (currentUserAgent == null) {
            return SiteMode.Default;
        } else if (currentUserAgent.equals(userAgent)) {
            return SiteMode.Override;
        } else if (currentUserAgent.equals(userAgentDesktop)) {
            return SiteMode.OverrideDesktop;
        } else if (currentUserAgent.equals(userAgentDesktopNoOverride)) {
            return SiteMode.Desktop;
        }
        return SiteMode.Default;
    }

    public final float getTextZoom(String key) {
        return this.textZooms.containsKey(key) ? this.textZooms.get(key) : 1.0f;
    }

    /**
     * Brings memory in line with preferences in two passes. Each global default that changed is
     * posted to the worker, when a delegate exists, and then stored. Every host in siteKeys is
     * then reloaded value by value; only zoom, the bool permission, the user agent and the flag
     * permission post tasks, while the other values are just stored. resetStorage forces the
     * storage, cache and display modes of every listed host to 0, both in memory and in
     * preferences.
     */
    public final void syncFromPreferences(Context context, SharedPreferences sharedPref, boolean resetStorage) {
        String key = context.getString(2131820728);
        int newDefaultZoom = sharedPref.getInt(key, 0);
        boolean newBlockPopups = sharedPref.getBoolean(context.getString(2131820733), false);
        boolean newEnabledDefault = sharedPref.getBoolean(context.getString(2131820734), true);
        String defaultUserAgentValue = Integer.toString(-1);
        // As in the constructor, this throws NumberFormatException if the stored user-agent choice
        // is not numeric.
        int err = Integer.parseInt(sharedPref.getString(context.getString(2131820732), defaultUserAgentValue));
        Resources resources = context.getResources();
        boolean defDe = resources.getBoolean(2131034115);
        boolean newDesktop = sharedPref.getBoolean(context.getString(2131820725), defDe);
        String newSiteList = sharedPref.getString(context.getString(2131820736), "");
        if (this.defaultZoom != newDefaultZoom) {
            // Without a delegate no task is posted, but the new value is still stored.
            if (this.delegate != null) {
                GeckoTabManager.postToWorker(new TabEventTask(this.delegate, newDefaultZoom, 3));
            }
            this.defaultZoom = newDefaultZoom;
        }

        if (this.blockPopups != newBlockPopups) {
            if (this.delegate != null) {
                GeckoTabManager.postToWorker(new RemoteDebugTask(this.delegate, newBlockPopups, 1));
            }
            this.blockPopups = newBlockPopups;
        }

        if (this.enabledByDefault != newEnabledDefault) {
            if (this.delegate != null) {
                GeckoTabManager.postToWorker(new RemoteDebugTask(this.delegate, newEnabledDefault, 0));
            }
            this.enabledByDefault = newEnabledDefault;
        }

        if (this.defaultUserAgent != err) {
            if (this.delegate != null) {
                GeckoTabManager.postToWorker(new TabEventTask(this.delegate, err, 3));
            }
            this.defaultUserAgent = err;
        }

        if (this.defaultDesktop != newDesktop) {
            if (this.delegate != null) {
                GeckoTabManager.postToWorker(new TabEventTask(this.delegate, newDesktop));
            }
            this.defaultDesktop = newDesktop;
        }

        boolean updated = false;
        boolean onlyResetStorage = resetStorage;

        // The list is replaced, not merged, so a host dropped from the string keeps its map
        // entries but is no longer synced; duplicate names in the string are kept.
        if (this.siteListCache.equals(newSiteList) == false) {
            this.siteKeys.clear();
            this.siteListCache = newSiteList;
            // Splitting an empty string yields one empty key, so clearing the list leaves siteKeys
            // holding "".
            for (String tName : newSiteList.split(",")) {
                this.siteKeys.add(tName);
            }
        }

        // One editor serves the whole loop and is applied only if a reset wrote something.
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        for (String tName : this.siteKeys) {
            // On a miss, getZoomLevel loads the stored zoom itself, so for a host not seen before
            // both values match and no ReloadTask2 is posted.
            int currentZoom = this.getZoomLevel(tName);
            this.zoomLevels.put(tName, currentZoom);
            int defZoom = 0;
            try {
                defZoom = sharedPref.getInt(context.getString(2131820731) + tName, 0);
            } catch (Exception e) {
            }
            if (defZoom != currentZoom) {
                if (this.delegate != null) {
                    GeckoTabManager.postToWorker(new ReloadTask2(this.delegate, tName, defZoom));
                }
                this.zoomLevels.put(tName, defZoom);
            }

            boolean currentValue = this.getBoolPermission(tName);
            // A missing preference reads as true, the same default as getBoolPermission.
            boolean isEnabledDefault = sharedPref.getBoolean(context.getString(2131820724) + tName, true);
            // For example, a host with no map entry reads true; if its stored value is false, a
            // ReloadTask2 carrying false is posted and false is recorded.
            if (currentValue != isEnabledDefault) {
                if (this.delegate != null) {
                    GeckoTabManager.postToWorker(new ReloadTask2(this.delegate, tName, isEnabledDefault));
                }
                this.boolPermissions.put(tName, isEnabledDefault);
            }

            // UserAgent for sites
            String newUser = sharedPref.getString(context.getString(2131820735) + tName, null);
            String oldUser = getUserAgent(tName);
            // Uses a null-safe comparison, so a removed agent preference over a stored agent
            // counts as a change, posts a DelayedPostTask with null and stores null.
            if (!(oldUser == null ? newUser == null : oldUser.equals(newUser))) {
                if (this.delegate != null) {
                    GeckoTabManager.postToWorker(new DelayedPostTask(this.delegate, tName, newUser, 6));
                }
                this.userAgents.put(tName, newUser);
            }

            boolean safeMode = sharedPref.getBoolean(context.getString(2131820726) + tName, false);
            boolean newTracking = getFlagPermission(tName);
            // Both sides default to false, so an absent preference for an absent host posts
            // nothing.
            if (newTracking != safeMode) {
                if (this.delegate != null) {
                    GeckoTabManager.postToWorker(new ViewportTask(this.delegate, tName, safeMode, 2));
                }
                this.flagPermissions.put(tName, safeMode);
            }

            int mixedMode = sharedPref.getInt(context.getString(2131820729) + tName, 0);
            int oldTracking = getMixedContentMode(tName);
            // Mixed content, tracking and text zoom are stored in memory only; no task is posted
            // for them.
            if (mixedMode != oldTracking) {
                this.mixedContentModes.put(tName, mixedMode);
            }

            int newTracking1 = sharedPref.getInt(context.getString(2131820727) + tName, 0);
            int oldTracking1 = getTrackingMode(tName);
            if (newTracking1 != oldTracking1) {
                this.trackingModes.put(tName, newTracking1);
            }

            float newA = sharedPref.getFloat(context.getString(2131820739) + tName, 1.0f);
            float oldA = getTextZoom(tName);
            // Floats are compared exactly, so a stored 1.25 against the default 1.0 counts as a
            // change.
            if (oldA != newA) {
                this.textZooms.put(tName, newA);
            }

            // On reset, the next three per-site values are cleared and written back as 0
            int storageMode = onlyResetStorage ? 0 : sharedPref.getInt(context.getString(2131820730) + tName, 0);
            int oldStorage = getStorageMode(tName);
            if (storageMode != oldStorage) {
                this.storageModes.put(tName, storageMode);
            }

            if (onlyResetStorage) {
                // Writes 0 even when it was already 0, so a reset with at least one listed host
                // always marks the editor for apply.
                this.storageModes.put(tName, 0);
                sharedPrefEditor.putInt(this.context.getString(2131820730) + tName, 0);
                updated = true;
            }

            int cacheMode = onlyResetStorage ? 0 : sharedPref.getInt(context.getString(2131820738) + tName, 0);
            int oldCache = getCacheMode(tName);
            if (cacheMode != oldCache) {
                this.cacheModes.put(tName, cacheMode);
            }

            if (onlyResetStorage) {
                this.cacheModes.put(tName, 0);
                sharedPrefEditor.putInt(this.context.getString(2131820738) + tName, 0);
                updated = true;
            }


            int displayMode = onlyResetStorage ? 0 : sharedPref.getInt(context.getString(2131820737) + tName, 0);
            // Uses the same default of 0 as the other mode getters, inlined because display modes
            // have no getter.
            int oldDisplay = (displayModes != null && displayModes.containsKey(tName)) ? displayModes.get(tName) : 0;
            if (displayMode != oldDisplay) {
                displayModes.put(tName, displayMode);
            }

            if (onlyResetStorage) {
                this.displayModes.put(tName, 0);
                sharedPrefEditor.putInt(this.context.getString(2131820737) + tName, 0);
                updated = true;
            }

        }
        if (updated) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            sharedPrefEditor.apply();
        }
    }

    /**
     * Writes only the preference, plus the joined site list for a new host. The in-memory map
     * keeps the old value, so the next syncFromPreferences sees the change and posts its
     * ReloadTask2. commit writes synchronously.
     */
    public final void setBoolPermission(String key, boolean value) {
        boolean dirty = false;

        boolean current = this.getBoolPermission(key);

        if (current != value) {
            ArrayList<String> currentSettings = this.siteKeys;
            if (!currentSettings.contains(key)) {
                currentSettings.add(key);
                dirty = true;
            }
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            if (dirty == true) {
                sharedPrefEditor.putString(this.context.getString(2131820736), serializeSiteKeys());

            }
            sharedPrefEditor.putBoolean(this.context.getString(2131820724) + key, value);
            sharedPrefEditor.commit();
        }
    }

    /**
     * getZoomLevel may first load the stored zoom. Because the cache is updated here as well, the
     * next syncFromPreferences finds both values equal and posts no ReloadTask2 for this change.
     */
    public final void setZoomLevel(int zoom, String key) {
        int oldCurrent = this.getZoomLevel(key);

        if (oldCurrent != zoom) {

            if (this.zoomLevels != null) {
                this.zoomLevels.put(key, zoom);
            }

            SharedPreferences.Editor sharedPrefEditor = this.beginEdit(key);
            sharedPrefEditor.putInt(this.context.getString(2131820731) + key, zoom);
            sharedPrefEditor.commit();
        }
    }

    /**
     * Updates the field as well as the preference, so the next syncFromPreferences posts no
     * TabEventTask for this change.
     */
    public final void setDefaultDesktop(boolean state) {
        boolean old = this.defaultDesktop;
        if (old != state) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putBoolean(this.context.getString(2131820725), state);
            sharedPrefEditor.apply();
            this.defaultDesktop = state;
        }
    }

    /**
     * Cache mode is stored in memory and preferences; syncFromPreferences never posts a task for
     * it.
     */
    public final void setCacheMode(int state, String key) {
        int old = this.getCacheMode(key);
        if (old != state) {
            this.cacheModes.put(key, state);
            SharedPreferences.Editor sharedPrefEditor = this.beginEdit(key);
            sharedPrefEditor.putInt(this.context.getString(2131820738) + key, state);
            sharedPrefEditor.commit();
        }
    }

    /**
     * As with setBoolPermission, flagPermissions is left unchanged, so the next sync detects the
     * difference and posts a ViewportTask; this one uses apply.
     */
    public final void setFlagPermission(String key, boolean value) {
        boolean dirty = false;

        boolean current = getFlagPermission(key);
        if (current != value) {
            ArrayList<String> currentSettings = this.siteKeys;
            if (!currentSettings.contains(key)) {
                currentSettings.add(key);
                dirty = true;
            }
            Context ctx = this.context;
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            if (dirty == true) {
                sharedPrefEditor.putString(ctx.getString(2131820736), serializeSiteKeys());

            }
            sharedPrefEditor.putBoolean(ctx.getString(2131820726) + key, value);
            sharedPrefEditor.apply();
        }
    }

    /**
     * trackingModes is not updated here; getTrackingMode returns the old value until
     * syncFromPreferences reloads it.
     */
    public final void setTrackingMode(int mode, String key) {
        if (mode != getTrackingMode(key)) {
            SharedPreferences.Editor sharedPrefEditor = this.beginEdit(key);
            sharedPrefEditor.putInt(this.context.getString(2131820727) + key, mode);
            sharedPrefEditor.commit();
        }
    }

    /**
     * Follows the same steps as beginEdit, inlined; the in-memory mode changes only at the next
     * syncFromPreferences.
     */
    public final void setMixedContentMode(int i, String tabName) {
        boolean dirty = false;
        if (i != getMixedContentMode(tabName)) {
            if (!this.siteKeys.contains(tabName)) {
                this.siteKeys.add(tabName);
                dirty = true;
            }
            SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).edit();
            if (dirty) {
                sharedPrefEditor.putString(this.context.getString(2131820736), serializeSiteKeys());
            }
            sharedPrefEditor.putInt(this.context.getString(2131820729) + tabName, i);
            sharedPrefEditor.apply();
        }
    }

    /**
     * Updates memory and preferences through beginEdit; storage modes post no task on sync.
     */
    public final void setStorageMode(int i, String tabName) {
        if (i != getStorageMode(tabName)) {
            this.storageModes.put(tabName, i);
            SharedPreferences.Editor sharedPrefEditor = this.beginEdit(tabName);
            sharedPrefEditor.putInt(this.context.getString(2131820730) + tabName, i);
            sharedPrefEditor.commit();
        }
    }

    /**
     * putString with a null value removes the preference, so the next syncFromPreferences reads
     * null, posts a DelayedPostTask with null and maps the host to null. The map itself is not
     * updated here.
     */
    public final void setUserAgent(String key, String value) {
        boolean dirty = false;
        String userAgent = getUserAgent(key);
        if ((userAgent == null) ? value != null : !userAgent.equals(value)) {
            if (!this.siteKeys.contains(key)) {
                this.siteKeys.add(key);
                dirty = true;
            }
            SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext()).edit();
            if (dirty) {
                sharedPrefEditor.putString(this.context.getString(2131820736), serializeSiteKeys());
            }
            sharedPrefEditor.putString(this.context.getString(2131820735) + key, value);
            sharedPrefEditor.apply();
        }
    }

    /**
     * Updates the cache before writing, so getTextZoom reflects the new factor at once.
     */
    public final void setTextZoom(String tName, float zoom) {
        if (getTextZoom(tName) != zoom) {
            boolean dirty = false;
            this.textZooms.put(tName, zoom);
            if (!this.siteKeys.contains(tName)) {
                this.siteKeys.add(tName);
                dirty = true;
            }
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context.getApplicationContext());
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            if (dirty == true) {
                sharedPrefEditor.putString(this.context.getString(2131820736), serializeSiteKeys());
            }
            sharedPrefEditor.putFloat(this.context.getString(2131820739) + tName, zoom);
            sharedPrefEditor.apply();
        }
    }

    /**
     * Adds the host to siteKeys when it is new and returns an editor already holding the rejoined
     * list. The caller adds its value and must commit or apply; otherwise only the in-memory
     * siteKeys change.
     */
    public final SharedPreferences.Editor beginEdit(String key) {
        boolean dirty = false;
        ArrayList<String> currentSettings = this.siteKeys;
        if (!currentSettings.contains(key)) {
            currentSettings.add(key);
            dirty = true;
        }

        Context ctx = this.context;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        if (dirty == true) {
            sharedPrefEditor.putString(this.context.getString(2131820736), this.serializeSiteKeys());

        }

        return sharedPrefEditor;
    }

    /**
     * Joins siteKeys with commas, e.g. ["a.com", "b.org"] gives "a.com,b.org". An empty first key
     * leaves no leading comma, so ["", "x"] gives "x". A host containing a comma would come back
     * as two keys after the next split.
     */
    public final String serializeSiteKeys() {
        String sList = "";

        for (String str1 : this.siteKeys) {
            if (!sList.equals("")) {
                sList += ",";
            }
            sList += str1;
        }
        return sList;
    }
}
