/*
 * Static lookups about companion services on the device. It holds engine name and URL tables,
 * service class names with a level table of equal length, package lists per ServiceKind and a
 * hostname blocklist. It also detects the current service state from a cached kind, the device
 * manufacturer and a stored preference.
 */
package com.pelrelio.browser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public final class ServiceDetector extends AllowedHosts {

	public static final String[] ENGINE_NAMES = new String[] {
		"Google"};
	public static final String[] ENGINE_URLS = new String[] {
		"https://www.google.com/search?q="};
	/**
	 * SERVICE_LEVELS below has one entry per class name, eight each.
	 */
	public static final String[] SERVICE_CLASS_NAMES = new String[] {
		"com.pelrelio.lugusstabdbg.IServiceMessage", 
        "com.pelrelio.irisstabdgb.IServiceMessage",
    	"com.pelrelio.irisstabsdgb.IServiceMessage",
    	"com.pelrelio.educastabdgb.IServiceMessage",
    	"com.pelrelio.lugusstab.IServiceMessage",
    	"com.pelrelio.irisstab.IServiceMessage",
    	"com.pelrelio.irisstabs.IServiceMessage",
    	"com.pelrelio.educastab.IServiceMessage"};
	public static final int[] SERVICE_LEVELS = new int[] {1, 2, 2, 3, 1, 2, 2, 3};
	
	/**
	 * Devuelve los paquetes asociados al tipo de servicio
	 * */
	public static String[] packagesFor(ServiceKind kind) {
		// Chooses by ordinal rather than by constant, so reordering ServiceKind changes which list
		// comes back. Ordinal 0 and any ordinal above 3 yield an empty array.
		switch (kind.ordinal()) {
		case 1:
			return new String[] {
					"com.pelrelio.launcher3",
			};
		case 2:
			return new String[] {
					"com.pelrelio.lugusstabdbg",
					"com.pelrelio.irisstabdbg",
					"com.pelrelio.irisstabsdbg",
					"com.pelrelio.educastabdbg",
					"com.pelrelio.lugusstab",
					"com.pelrelio.irisstab",
					"com.pelrelio.irisstabs",
					"com.pelrelio.educastab",
			};
		case 3:
			return new String[] {
					"com.pelrelio.enterprise",
			};
		default:
			return new String[0];
		}
	}
	
	public static final boolean isAllowedHost(String host) {
		// Null counts as allowed. Otherwise only exact matches of the three hostnames are
		// rejected, so a.portal.example passes while portal.example does not.
		return (host==null)||
				((!host.equals("region.partner.portal.example"))&&
				(!host.equals("partner.portal.example"))&&
						(!host.equals("portal.example")));
	}
	
	/**
	 * Obtiene estado de servicio actual en el dispositivo
	 * */
	public static ServiceKind detectServiceState(final Context context) {
		ServiceKind cached = cachedKind;
		if (cached == null) {
			cached = ServiceKind.None;
		}
		// A cached kind other than None is returned unchanged. With none cached, one manufacturer,
		// compared case-insensitively, short-circuits to WithoutService, then a true lcodepref
		// preference does the same. Everything else yields WithoutServiceNeedCode.
		if (cached == ServiceKind.None) {
			final String manufacturer = Build.MANUFACTURER;
			if ((manufacturer != null) && 
					(manufacturer.toLowerCase(Locale.ROOT)
							.equals("samsung"))) {
				return ServiceKind.WithoutService;
			}
			boolean hasPreference = false;
			try {
				final SharedPreferences preferences =
						PreferenceManager
						.getDefaultSharedPreferences(context.getApplicationContext());
				hasPreference = preferences.getBoolean("lcodepref", false);
			} catch (final Exception ignored) {
				// IGNRESE
			} 
			if (hasPreference) {
				return ServiceKind.WithoutService;
			}
			return ServiceKind.WithoutServiceNeedCode;
		}
		return cached;
	}
}
