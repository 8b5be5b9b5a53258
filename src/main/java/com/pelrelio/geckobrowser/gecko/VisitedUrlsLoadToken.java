package com.pelrelio.geckobrowser.gecko;

import types.TypeReference;

import java.util.HashMap;

/**
 * Gson type token used by loadVisitedUrls to read the visited URL map.
 */
public final class VisitedUrlsLoadToken
        extends TypeReference<HashMap<String, Long>> {
}
