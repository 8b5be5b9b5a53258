/*
 * Gson type token that captures the MidessExtension.CurrentTabs type for (de)serialization.
 */
package com.pelrelio.geckobrowser.gecko;

import com.google.gson.reflect.TypeToken;

public final class CurrentTabsTypeToken extends TypeToken<MidessExtension.CurrentTabs> { }
