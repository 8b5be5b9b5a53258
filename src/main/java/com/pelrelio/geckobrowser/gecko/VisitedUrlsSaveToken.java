/*
 * Gson TypeToken for HashMap<String, Long>, used by saveVisitedUrls to serialize the visited-URL
 * map.
 */
package com.pelrelio.geckobrowser.gecko;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class VisitedUrlsSaveToken
        extends TypeToken<HashMap<String, Long>> {
}
