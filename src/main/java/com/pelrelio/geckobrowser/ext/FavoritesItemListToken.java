package com.pelrelio.geckobrowser.ext;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token that carries the generic List<Favorites.Item> type for deserialization.
 */
public final class FavoritesItemListToken extends TypeToken<List<Favorites.Item>> {
}
