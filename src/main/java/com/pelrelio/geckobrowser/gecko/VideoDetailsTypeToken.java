/*
 * Gson type token whose captured type is MidessExtension.EventActivity.
 */
package com.pelrelio.geckobrowser.gecko;

import com.google.gson.reflect.TypeToken;

public final class VideoDetailsTypeToken extends TypeToken<MidessExtension.EventActivity> { }
