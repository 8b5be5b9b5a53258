/*
 * Gson TypeToken for HashMap<String, Long>, used by loadVisitedUrls to parse the stored map.
 */
package com.pelrelio.geckobrowser.gecko;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public final class VisitedUrlsLoadToken
        extends TypeToken<HashMap<String, Long>> {
}
