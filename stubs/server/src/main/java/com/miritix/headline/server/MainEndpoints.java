package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The main screen's activity dialogs (/aceNews/activity): the seed's "activities" list, each
 * activity given to a user once (ActivitiesResponse: data.activities of imageUrl, type, jumpUrl).
 */
final class MainEndpoints {
    private final BackendServer s;
    /** uid -> ids of the activities already given to that user. */
    private final Map<Integer, Set<String>> shown = new HashMap<>();

    private MainEndpoints(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        MainEndpoints e = new MainEndpoints(s);
        s.route("aceNews/activity", e::activities);
    }

    private JsonObject activities(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        Set<String> seen = shown.computeIfAbsent(user.uid, k -> new HashSet<>());
        JsonArray out = new JsonArray();
        for (JsonElement e : s.seed().getAsJsonArray("activities")) {
            JsonObject activity = e.getAsJsonObject();
            if (seen.add(activity.get("id").getAsString())) {
                JsonObject item = activity.deepCopy();
                item.remove("id");
                out.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("activities", out);
        return BackendServer.reply(1, "success", data);
    }
}
