package com.pelrelio.geckobrowser.ext;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type token for List<Favorites.Namespace>; this is the one used when Favorites loads.
 */
public final class NamespaceListToken extends TypeToken<List<Favorites.Namespace>> {
}
