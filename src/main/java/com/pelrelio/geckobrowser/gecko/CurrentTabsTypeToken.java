package com.pelrelio.geckobrowser.gecko;

import types.TypeToken;

/**
 * Gson type token for CurrentTabs.
 */
public final class CurrentTabsTypeToken extends TypeToken<MidessExtension.CurrentTabs> { }
