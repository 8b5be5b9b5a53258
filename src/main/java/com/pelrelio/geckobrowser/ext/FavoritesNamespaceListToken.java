package com.pelrelio.geckobrowser.ext;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token that carries the generic List<Favorites.Namespace> type for deserialization.
 */
public final class FavoritesNamespaceListToken extends TypeToken<List<Favorites.Namespace>> {
}
