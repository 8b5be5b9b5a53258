package com.pelrelio.geckobrowser.ext;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token for List<Favorites.Item>; this is the one used when Favorites loads.
 */
public final class ItemListToken extends TypeToken<List<Favorites.Item>> {
}
