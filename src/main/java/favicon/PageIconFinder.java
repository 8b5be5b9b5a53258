package favicon;

import app.sessions.JsonNode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import http.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a page for the icons it names. downloadLimit caps how many bytes of the page are read;
 * 0 or less reads the whole page.
 */
public final class PageIconFinder {
    public final JsonNode client;
    /**
     * Never set by the constructor, so it stays 0 (the whole page) until assigned.
     */
    public int downloadLimit;

    public PageIconFinder(JsonNode client) {
        this.client = client;
    }

    /**
     * The page's HTML, or null when the server does not answer with success.
     */
    public String fetchHtml(String url) throws IOException {
        HttpResponse response = client.get2(url);
        try {
            if (!response.isSuccess()) {
                return null;
            }
            return response.readBody(downloadLimit);
        } finally {
            // Runs on every path, including a failed response and a readBody that throws.
            response.close();
        }
    }

    /**
     * The icons listed in a web app manifest ("icons": [{"src", "sizes", "type"}]), their URLs
     * resolved against the manifest's URL.
     */
    public static List<IconLink> parseManifest(String json, String manifestUrl) {
        List<IconLink> result = new ArrayList<>();
        // Gson throws on malformed JSON; nothing here catches it, so it reaches the caller.
        JsonElement root = JsonParser.parseString(json);
        if (!root.isJsonObject()) {
            return result;
        }
        JsonElement icons = root.getAsJsonObject().get("icons");
        if (icons == null || !icons.isJsonArray()) {
            return result;
        }
        // Entries that are not objects, or whose src is missing or empty, are dropped without
        // stopping the loop.
        for (JsonElement item : (JsonArray) icons) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject icon = item.getAsJsonObject();
            String src = string(icon, "src");
            if (src.length() == 0) {
                continue;
            }
            result.add(new IconLink(IconType.MANIFEST, UrlResolver.resolve(manifestUrl, src), string(icon, "sizes"), string(icon, "type")));
        }
        return result;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // A number is read as its text, so "sizes": 48 gives "48". Null, arrays and objects give
        // "", as does a missing name.
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }
}
