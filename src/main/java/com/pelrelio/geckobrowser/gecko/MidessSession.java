package com.pelrelio.geckobrowser.gecko;

import android.content.Context;

import app.filter.FilterPreferences;

import com.pelrelio.configuration.ConfigurationServiceBase;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * State shared between the built-in extension, the configuration service and the tab manager: the
 * connected service, the state string sent with the block page settings, the time of the last
 * event the extension reported and of the last one passed on, and the theme colour of each site.
 */
public final class MidessSession {
    public static MidessSession instance = null;
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Context context;
    public DnsSecureToggle callbacks = null;
    public ConfigurationServiceBase configService = null;
    public String gState = "";
    public long lastEventTime = 0;
    public long lastUpdateTime = 0;
    public final HashMap<String, String> themeColors = new HashMap<>();

    public MidessSession(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MidessSession getInstance(Context context) {
        if (instance == null) {
            instance = new MidessSession(context);
        }
        return instance;
    }

    /** Runs the task off the UI thread, one after another. */
    public static void runTask(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the session without the configuration service: the stored secure DNS choice
     * ("startdns", 1 by default) is applied through the toggle.
     */
    public static final class StartTask implements Runnable {
        public final Context context;
        public final DnsSecureToggle toggle;

        public StartTask(Context context, DnsSecureToggle toggle) {
            this.context = context;
            this.toggle = toggle;
        }

        @Override
        public void run() {
            try {
                if (this.toggle != null) {
                    int startDns = FilterPreferences.getInstance(this.context).prefs.getInt("startdns", 1);
                    this.toggle.setDnsSecure(startDns == 1);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Keeps the page's theme colour for its URL (replacing a kept one only when replace is set)
     * and tells the extension.
     */
    public final void updateTheme(String url, String color, boolean replace) {
        if (url == null || color == null) {
            return;
        }
        synchronized (themeColors) {
            if (!replace && themeColors.containsKey(url)) {
                return;
            }
            themeColors.put(url, color);
        }
        try {
            JSONObject message = new JSONObject();
            message.put("type", "theme");
            message.put("url", url);
            message.put("color", color);
            MidessExtension.sendMessage(message);
        } catch (Exception ignored) {
        }
    }
}
