package com.pelrelio.geckobrowser.ext;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token that carries the generic List<SearchProviders.Item> type for deserialization.
 */
public final class SearchProviderItemListToken extends TypeToken<List<SearchProviders.Item>> {
}
