package com.pelrelio.geckobrowser.gecko;

import types.TypeReference;

import java.util.HashMap;

/**
 * Gson type token for the visited URL map, as written by saveVisitedUrls.
 */
public final class VisitedUrlsSaveToken
        extends TypeReference<HashMap<String, Long>> {
}
