package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The moment search: hot searches (the seed's terms and what users searched, most searched first)
 * and the typed search, answered with the titles and texts of the seed moments that hold the term.
 */
final class SearchEndpoints {

    /** How many terms the hot list and a suggestion answer hold at most. */
    private static final int LIMIT = 10;

    private final JsonObject community;
    /** Search counts by term, the seed's terms first (at 0), then new terms as first searched. */
    private final Map<String, Integer> counts = new LinkedHashMap<>();

    private SearchEndpoints(BackendServer s) {
        this.community = s.seed().getAsJsonObject("community");
        for (JsonElement e : community.getAsJsonArray("hotSearch")) {
            counts.put(e.getAsString(), 0);
        }
    }

    static void register(BackendServer s) {
        SearchEndpoints search = new SearchEndpoints(s);
        // The app asks for the hot list with no headers.
        s.routeOpen("search/hotSearch", search::hotSearch);
        s.route("search/suggestion", search::suggestion);
    }

    /** HotSearchBean: data.hotlist, most searched first (a stable sort keeps the seed order on ties). */
    private JsonObject hotSearch(BackendServer.Request req) {
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray hot = new JsonArray();
        for (int i = 0; i < Math.min(LIMIT, ranked.size()); i++) {
            hot.add(ranked.get(i).getKey());
        }
        JsonObject data = new JsonObject();
        data.add("hotlist", hot);
        return BackendServer.reply(1, "success", data);
    }

    /** SuggestionBean: data.suggestion, the moment titles and texts holding key (any case); the search is counted. */
    private JsonObject suggestion(BackendServer.Request req) {
        String key = BackendServer.str(req.param, "key");
        if (key == null || key.trim().isEmpty()) {
            return BackendServer.reply(0, "search term missing", null);
        }
        String term = key.trim().toLowerCase(Locale.ROOT);
        counts.merge(term, 1, Integer::sum);
        Set<String> found = new LinkedHashSet<>();
        for (JsonElement e : community.getAsJsonArray("moments")) {
            JsonObject m = e.getAsJsonObject();
            for (String field : new String[]{"title", "content"}) {
                String text = BackendServer.str(m, field);
                if (text != null && found.size() < LIMIT && text.toLowerCase(Locale.ROOT).contains(term)) {
                    found.add(text);
                }
            }
        }
        JsonArray suggestion = new JsonArray();
        found.forEach(suggestion::add);
        JsonObject data = new JsonObject();
        data.add("suggestion", suggestion);
        return BackendServer.reply(1, "success", data);
    }
}
