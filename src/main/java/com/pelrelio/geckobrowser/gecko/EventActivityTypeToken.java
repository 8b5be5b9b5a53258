/*
 * Gson type token capturing MidessExtension.EventActivity for JSON (de)serialization.
 */
package com.pelrelio.geckobrowser.gecko;

import com.google.gson.reflect.TypeToken;

public final class EventActivityTypeToken extends TypeToken<MidessExtension.EventActivity> {
}
