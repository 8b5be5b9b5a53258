package com.pelrelio.browser;

import android.net.Uri;

import java.util.Locale;

/**
 * The browser's own hosts (pages of the browser and its vendor, and hosts the app opened itself)
 * and the kind of device-management service found on the device.
 */
public class AllowedHosts {

    /**
     * Which configuration service the device has; the ordinal picks the package list in
     * ServiceDetector.packagesFor (1 launcher, 2 Knox service, 3 enterprise).
     */
    public enum ServiceKind {
        /**
         * Keep this order: ServiceDetector.packagesFor picks its package list by ordinal.
         */
        None,
        WithoutService,
        WithServiceKnox,
        WithoutServiceNeedCode
    }

    /** Kind remembered from an earlier detection; None or null means detect again. */
    public static ServiceKind cachedKind = null;
    public static ServiceKind serviceKind = ServiceKind.None;
    /** Index of the Knox service package found (ServiceDetector.SERVICE_LEVELS); -1 while none. */
    public static int serviceIndex = -1;

    /** The first two entries are the browser's and the vendor's sites. */
    public static String[] hosts = new String[] {"browser.example", "vendor.example"};

    /** Host of a URL (or the text itself when it is a bare host), lower case. */
    public static String hostOf(String url) {
        // A null URL gives a null host, and callers treat null as "no host".
        if (url == null) return null;
        String host = null;
        try {
            host = Uri.parse(url).getHost();
        } catch (Exception ignored) {
        }
        // Uri.parse finds no host in bare text such as "example.com", so text without '/' or ':'
        // is taken as the host itself. "example.com:8080" is not.
        if (host == null && !url.contains("/") && !url.contains(":")) host = url;
        // Locale.ROOT keeps lower-casing independent of the device language, for example the
        // Turkish dotless i.
        return host == null ? null : host.toLowerCase(Locale.ROOT);
    }

    /** True when the URL's host is one of the hosts or below one of them. */
    public static synchronized boolean contains(String url) {
        // Matches the exact host or a subdomain, with the dot required. "a.browser.example"
        // matches "browser.example"; "notbrowser.example" does not.
        String host = hostOf(url);
        if (host == null) return false;
        for (String h : hosts) {
            if (host.equals(h) || host.endsWith("." + h)) return true;
        }
        return false;
    }

    public static boolean isAllowed(String url) {
        // Same rule as contains, including its lock.
        return contains(url);
    }

    /** Adds the host of a URL the app opened itself. */
    public static synchronized void addHost(String url) {
        String host = hostOf(url);
        // URLs without a usable host add nothing.
        if (host == null || host.isEmpty()) return;
        for (String h : hosts) {
            // Only an exact repeat is skipped. A subdomain of a listed host is still added as its
            // own entry.
            if (h.equals(host)) return;
        }
        // The array is replaced by a longer copy rather than changed in place. A reader holding
        // the old reference still iterates a complete array.
        String[] grown = new String[hosts.length + 1];
        System.arraycopy(hosts, 0, grown, 0, hosts.length);
        grown[hosts.length] = host;
        hosts = grown;
    }

    /**
     * The registrable domain of a host: the last two labels, or three under a two-letter country
     * code with a generic second level (example.co.uk, example.com.br).
     */
    public static String getTopDomain(String host) {
        if (host == null) return null;
        host = host.toLowerCase(Locale.ROOT);
        // IPv4 literals and anything with a colon, such as IPv6, come back unchanged, because
        // labels mean nothing there.
        if (host.matches("[0-9.]+") || host.contains(":")) return host;
        String[] labels = host.split("\\.");
        // One or two labels are already the registrable part, for example "example.co" or
        // "localhost".
        if (labels.length <= 2) return host;
        int n = labels.length;
        String tld = labels[n - 1];
        String sld = labels[n - 2];
        boolean genericSecond = sld.equals("co") || sld.equals("com") || sld.equals("org") || sld.equals("net")
                || sld.equals("gov") || sld.equals("gob") || sld.equals("edu") || sld.equals("ac") || sld.equals("mil");
        if (tld.length() == 2 && genericSecond) {
            return labels[n - 3] + "." + sld + "." + tld;
        }
        return sld + "." + tld;
    }
}
