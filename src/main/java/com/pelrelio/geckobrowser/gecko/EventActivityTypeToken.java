package com.pelrelio.geckobrowser.gecko;

import types.TypeToken;

/**
 * Gson type token for EventActivity.
 */
public final class EventActivityTypeToken extends TypeToken<MidessExtension.EventActivity> {
}
