package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the news and video feeds share: a seed section with "categories", "defaultChannels",
 * "pageSize", "recommendCount" and a list of items (each with its id field and "catId").
 */
final class SeedFeed {
    private final JsonObject section;
    private final String itemsKey;
    private final String idField;

    SeedFeed(JsonObject section, String itemsKey, String idField) {
        this.section = section;
        this.itemsKey = itemsKey;
        this.idField = idField;
    }

    JsonObject allCategories() {
        return categoriesReply(section.getAsJsonArray("categories"));
    }

    /** The saved channels, or the default ones when there are none (null). */
    JsonObject userCategories(List<Integer> saved) {
        List<Integer> ids = saved;
        if (ids == null) {
            ids = new ArrayList<>();
            for (JsonElement id : section.getAsJsonArray("defaultChannels")) {
                ids.add(id.getAsInt());
            }
        }
        JsonArray out = new JsonArray();
        for (int id : ids) {
            JsonObject category = category(id);
            if (category != null) {
                out.add(category);
            }
        }
        return categoriesReply(out);
    }

    /** The known channel ids written in text ("3, 7"), each once, in order. */
    List<Integer> channelIds(String text) {
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(text == null ? "" : text);
        while (m.find()) {
            int id = Integer.parseInt(m.group());
            if (category(id) != null && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** One page of channel catId, as rows under listName: type 0 the first page, type 1 the page after the item named by afterParam. */
    JsonObject page(BackendServer.Request req, String afterParam, String listName, Function<JsonObject, JsonObject> row) {
        String catId = BackendServer.str(req.param, "catId");
        String after = BackendServer.str(req.param, afterParam);
        boolean more = "1".equals(BackendServer.str(req.param, "type"));
        List<JsonObject> inCategory = new ArrayList<>();
        for (JsonElement e : section.getAsJsonArray(itemsKey)) {
            if (e.getAsJsonObject().get("catId").getAsString().equals(catId)) {
                inCategory.add(e.getAsJsonObject());
            }
        }
        int from = 0;
        if (more) {
            from = inCategory.size();
            for (int i = 0; i < inCategory.size(); i++) {
                if (inCategory.get(i).get(idField).getAsString().equals(after)) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(inCategory.size(), from + section.get("pageSize").getAsInt());
        JsonArray page = new JsonArray();
        for (JsonObject item : inCategory.subList(from, to)) {
            page.add(row.apply(item));
        }
        JsonObject data = new JsonObject();
        data.add(listName, page);
        data.addProperty("isLast", to >= inCategory.size());
        return BackendServer.reply(1, "success", data);
    }

    /** Others of the same channel first, then the rest, up to recommendCount, as rows. */
    JsonArray recommend(JsonObject item, Function<JsonObject, JsonObject> row) {
        List<JsonObject> same = new ArrayList<>();
        List<JsonObject> other = new ArrayList<>();
        for (JsonElement e : section.getAsJsonArray(itemsKey)) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get(idField).equals(item.get(idField))) {
                (a.get("catId").equals(item.get("catId")) ? same : other).add(a);
            }
        }
        same.addAll(other);
        JsonArray out = new JsonArray();
        for (JsonObject a : same.subList(0, Math.min(same.size(), section.get("recommendCount").getAsInt()))) {
            out.add(row.apply(a));
        }
        return out;
    }

    JsonObject item(String id) {
        for (JsonElement e : section.getAsJsonArray(itemsKey)) {
            if (e.getAsJsonObject().get(idField).getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject category(int id) {
        for (JsonElement e : section.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("catId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject categoriesReply(JsonArray categories) {
        JsonObject data = new JsonObject();
        data.add("categories", categories.deepCopy());
        return BackendServer.reply(1, "success", data);
    }

    static Set<String> set(Map<Integer, Set<String>> map, int uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }
}
