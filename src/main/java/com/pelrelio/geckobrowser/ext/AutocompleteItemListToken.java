/*
 * Gives Gson the generic list type of Autocomplete items for deserializing.
 */
package com.pelrelio.geckobrowser.ext;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class AutocompleteItemListToken extends TypeToken<List<Autocomplete.Item>> {
}
