package app.browser.favicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelrelio.browser.MainActivity;
import com.google.gson.Gson;
import app.filter.SecurityWrapper;
import app.filter.SecuritySnapshot;
import com.google.gson.reflect.TypeToken;
import app.util.UrlUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.geckoview.GeckoSession;

/**
 * Manage security information for all visited domains.<br/>
 * All list modifications will be duplicated into SharedPreferences.<br/>
 * All the processing will be delegated to the main thread; other calling
 * threads wait for the task to finish.
 */
public final class SecurityCenter {

    /**
     * Activity used for runOnUiThread; every task below is posted through it.
     */
    public final MainActivity activity;
    public final Context context;
    /**
     * In-memory cache keyed by host. Each put here is also written to preferences by saveSiteInfo.
     */
    public final HashMap<String, SecurityWrapper> siteInfos = new HashMap<>();
    /**
     * Replaced as a whole by LoadInvalidCertsTask. Membership checks use indexOf, which is a
     * linear scan by equals.
     */
    public ArrayList<String> invalidCerts = new ArrayList<>();

    /**
     * Unused: each caller holds its task's monitor while posting it and, off the main thread,
     * while waiting for the task's notify.
     */
    public final Object lock = new Object();

    public SecurityCenter(MainActivity activity) {
        super();
        this.activity = activity;
        this.context = activity.getApplicationContext();

        // Load the invalid certificate list on the main thread
        LoadInvalidCertsTask task = new LoadInvalidCertsTask();
        // runOnUiThread runs the task at once when already on the main thread, so only other
        // threads wait for the task's notify.
        synchronized (task) {
            activity.runOnUiThread(task);
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Update information about an domin.<br/>
     * Useful to reflect current status about the site.<br/>
     * An update will add the domain to HashMap when not exists or an
     * already existing entry will be replaced.
     *
     * @param siteInfo - The site info that should to be added or updated
     */
    public final void updateSiteInfo(final GeckoSession.ProgressDelegate.SecurityInformation siteInfo) {
        // A null or empty host is ignored: nothing is cached or saved.
        if (siteInfo.host == null || siteInfo.host.equals("")) return;
        // Our SecurityWrapper provides easy access to all relevant information
        final SecurityWrapper info = new SecurityWrapper(siteInfo);
        // Flag the site when its host is in the invalid certificate list
        info.info.mixedPassive = invalidCerts.indexOf(siteInfo.host) >= 0 ? 1 : 0;
        // Replaces any earlier entry for the same host.
        siteInfos.put(siteInfo.host, info);
        // Save site info
        saveSiteInfo(siteInfo.host, info);
    }

    /**
     * Get information about an domain.
     *
     * @param url - The domain to inspect
     * @return Null if no entry for the domain is found.<br/>
     *     The SecurityWrapper if existing.
     */
    public final SecurityWrapper getSiteInfo(String url) {
        // The host may be null. The cache is still checked, but nothing is loaded from preferences
        // and null is returned.
        final String host = UrlUtils.getHost2(url);
        SecurityWrapper siteInfo = null;
        // Search the entry inside siteInfos
        if (siteInfos.containsKey(host)) {
            siteInfo = siteInfos.get(host);
        } else {
            // Try to fetch the site information from preferences
            if (host != null) {
                LoadSiteInfoTask task = new LoadSiteInfoTask(host);
                synchronized (task) {
                    activity.runOnUiThread(task);
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        try {
                            task.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stays null when nothing is stored for the host or the stored JSON fails to
                    // parse.
                    siteInfo = task.siteInfo;
                }
            }
        }
        return siteInfo;
    }

    /**
     * Saves the site info to preferences.
     *
     * @param host The host to save
     * @param info The site info to save
     */
    public final void saveSiteInfo(String host, SecurityWrapper info) {
        // Writes synchronously from the caller's view. Off the main thread it blocks until the
        // task notifies.
        SaveSiteInfoTask task = new SaveSiteInfoTask(host, info);
        synchronized (task) {
            activity.runOnUiThread(task);
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the security information of a host in preferences.
     */
    public final class SaveSiteInfoTask implements Runnable {

        public final String host;
        public final SecurityWrapper siteInfo;

        public SaveSiteInfoTask(String host, SecurityWrapper siteInfo) {
            this.host = host;
            this.siteInfo = siteInfo;
        }

        @Override
        public final void run() {
            synchronized (this) {
                // The key is "securityinfo_domain" plus the 32-char MD5 hex of the host, so the
                // raw host never appears in key names.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                String md5Host = md5(host);
                try {
                    Gson gson = new Gson();
                    String jsonInfo = gson.toJson(siteInfo.info, new TypeToken<SecuritySnapshot>() {}.getType());
                    // Serialization errors are swallowed so notify below is always reached and a
                    // waiting caller is released.
                    if (jsonInfo != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("securityinfo_domain" + md5Host, jsonInfo);
                        editor.apply();
                    }
                } catch (Exception e) {

                }
                notify();
            }
        }
    }

    /**
     * Fetches an entry from preferences.
     */
    public final class LoadSiteInfoTask implements Runnable {

        public final String host;
        public SecurityWrapper siteInfo;

        public LoadSiteInfoTask(String host) {
            this.host = host;
            siteInfo = null;
        }

        @Override
        public final void run() {
            synchronized (this) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                String md5Host = md5(host);
                // A missing key leaves siteInfo null.
                String jsonInfo = preferences.getString("securityinfo_domain" + md5Host, null);
                if (jsonInfo != null) {
                    try {
                        Gson gson = new Gson();
                        SecuritySnapshot info = gson.fromJson(jsonInfo, new TypeToken<SecuritySnapshot>() {}.getType());
                        if (info != null) {
                            SecurityWrapper wrapper = new SecurityWrapper(info);
                            // Flag the site when its host is in the invalid certificate list
                            info.mixedPassive = invalidCerts.indexOf(host) >= 0 ? 1 : 0;
                            // Cache the loaded entry so the next getSiteInfo for this host skips
                            // preferences.
                            siteInfos.put(host, wrapper);
                            siteInfo = wrapper;
                        }
                    } catch (Exception e) {

                    }
                }
                // Reached on every path, including parse failure, so the waiting caller wakes.
                notify();
            }
        }
    }

    /**
     * Loads the invalid certificate list from SharedPreferences.<br/>
     * The list is kept in an ArrayList, so later access doesn't need
     * to fetch it from SharedPreferences every time.
     */
    public final class LoadInvalidCertsTask implements Runnable {

        @Override
        public final void run() {
            synchronized (this) {
                String jsonCerts = null;
                try {
                    // Reset before reading, so a failed read leaves an empty list rather than the
                    // previous one.
                    invalidCerts = new ArrayList<>();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    jsonCerts = preferences.getString("securityinfo_invalidcerts", null);
                } catch (Exception e) {
                    Log.e("SecurityCenter", e.toString());
                }
                if (jsonCerts != null) {
                    try {
                        Gson gson = new Gson();
                        ArrayList<String> arrayList = gson.fromJson(jsonCerts, new TypeToken<ArrayList<String>>() {}.getType());
                        // The JSON text "null" parses to null; the empty list is kept then.
                        if (arrayList != null) {
                            invalidCerts = arrayList;
                        }
                    } catch (Exception e) {

                    }
                }
                notify();
            }
        }
    }

    /**
     * Saves the invalid cert list to SharedPreferences.
     */
    public final class SaveInvalidCertsTask implements Runnable {

        @Override
        public final void run() {
            synchronized (this) {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    Gson gson = new Gson();
                    // Serializes the whole current list; the stored value is overwritten each
                    // time.
                    String jsonCerts = gson.toJson(invalidCerts, new TypeToken<ArrayList<String>>() {}.getType());
                    if (jsonCerts != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("securityinfo_invalidcerts", jsonCerts);
                        editor.apply();
                    }
                } catch (Exception e) {

                }
                notify();
            }
        }
    }

    /**
     * Saves the invalid cert list.
     */
    public final void saveInvalidCerts() {
        SaveInvalidCertsTask task = new SaveInvalidCertsTask();
        synchronized (task) {
            activity.runOnUiThread(task);
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    task.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ##############################
    // ###### HELPER METHODS ########
    // ##############################

    public static String md5(String s) {
        // Returned unchanged, as "", when MD5 is unavailable.
        String hashString = "";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Uses the platform default charset.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The 0xFF mask maps signed bytes to 0..255: byte -1 gives "ff", byte 10 gives
                // "a", padded to "0a". A 16-byte digest always yields 32 hex chars.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            hashString = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hashString;
    }
}
