package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The community: moment feeds (paged by the last mid), likes, the feed's hide actions and reports.
 * State lives in memory, per user (or per device before sign-in).
 */
final class CommunityEndpoints {

    private final BackendServer s;
    private final JsonObject seed;
    private final Map<String, JsonObject> moments = new HashMap<>();
    private final List<String> order = new ArrayList<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    private final Map<String, Set<String>> hidden = new HashMap<>();
    /** Reports as stored: who, which moment, type and text. */
    final List<JsonObject> reports = new ArrayList<>();

    private CommunityEndpoints(BackendServer s) {
        this.s = s;
        this.seed = s.seed().getAsJsonObject("community");
        for (JsonElement e : seed.getAsJsonArray("moments")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            moments.put(m.get("mid").getAsString(), m);
            order.add(0, m.get("mid").getAsString());
        }
    }

    static void register(BackendServer s) {
        CommunityEndpoints c = new CommunityEndpoints(s);
        s.route("moment/load", req -> c.feed(req, 0));
        s.route("moment/video/load", req -> c.feed(req, 1));
        s.route("moment/text/load", req -> c.feed(req, 2));
        s.route("moment/photo/load", req -> c.feed(req, 3));
        s.route("moment/like", c::like);
        s.route("moment/notInterested", req -> c.hide(req, "Got it, fewer like this"));
        s.route("moment/block", req -> c.hide(req, "Blocked"));
        s.route("moment/contentRepeat", req -> c.hide(req, "Thanks, noted as repeated"));
        s.route("moment/report", c::report);
    }

    /** Who the state belongs to: the signed-in user, else the device. */
    private String who(BackendServer.Request req) {
        BackendServer.User u = s.currentUser(req);
        return u != null ? "u" + u.uid : "d" + req.imei;
    }

    private Set<String> set(Map<String, Set<String>> map, String who) {
        return map.computeIfAbsent(who, k -> new HashSet<>());
    }

    private JsonObject user(int uid) {
        for (JsonElement e : seed.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A moment in the app's Moment shape, as the asking user sees it. */
    JsonObject view(JsonObject m, String who) {
        JsonObject out = m.deepCopy();
        String mid = m.get("mid").getAsString();
        out.addProperty("ID", mid);
        out.addProperty("id", mid);
        out.addProperty("isLike", set(likes, who).contains(mid));
        out.addProperty("status", 1);
        out.addProperty("language", 1);
        out.addProperty("collect", false);
        JsonObject author = user(m.get("authorUid").getAsInt()).deepCopy();
        author.addProperty("followStatus", 0);
        out.add("authorUser", author);
        return out;
    }

    private JsonObject feed(BackendServer.Request req, int type) {
        String who = who(req);
        String after = BackendServer.str(req.param, "mid");
        int size = seed.get("pageSize").getAsInt();
        List<JsonObject> all = new ArrayList<>();
        for (String mid : order) {
            JsonObject m = moments.get(mid);
            if ((type == 0 || m.get("type").getAsInt() == type) && !set(hidden, who).contains(mid)) {
                all.add(m);
            }
        }
        int from = 0;
        if (after != null) {
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).get("mid").getAsString().equals(after)) {
                    from = i + 1;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(view(all.get(i), who));
        }
        JsonObject data = new JsonObject();
        data.addProperty("isLast", from + size >= all.size());
        data.add("moment", page);
        return BackendServer.reply(1, "success", data);
    }

    private JsonObject moment(BackendServer.Request req) {
        String mid = BackendServer.str(req.param, "mid", "momentId");
        JsonObject m = mid == null ? null : moments.get(mid);
        if (m == null) {
            throw new BackendServer.Refused(0, "no such moment");
        }
        return m;
    }

    /** type 1 likes, 0 takes the like back; each user counts once. */
    private JsonObject like(BackendServer.Request req) {
        JsonObject m = moment(req);
        String mid = m.get("mid").getAsString();
        Set<String> mine = set(likes, who(req));
        boolean on = "1".equals(BackendServer.str(req.param, "type"));
        if (on ? mine.add(mid) : mine.remove(mid)) {
            m.addProperty("likeCount", m.get("likeCount").getAsInt() + (on ? 1 : -1));
        }
        return BackendServer.reply(1, "success", null);
    }

    /** Not interested, block and repeated content take the moment out of this user's feeds. */
    private JsonObject hide(BackendServer.Request req, String msg) {
        set(hidden, who(req)).add(moment(req).get("mid").getAsString());
        return BackendServer.reply(1, msg, null);
    }

    private JsonObject report(BackendServer.Request req) {
        JsonObject m = moment(req);
        String content = BackendServer.str(req.param, "content");
        if (content == null || content.isEmpty()) {
            return BackendServer.reply(0, "report reason missing", null);
        }
        JsonObject r = new JsonObject();
        r.addProperty("who", who(req));
        r.addProperty("mid", m.get("mid").getAsString());
        r.addProperty("type", BackendServer.str(req.param, "type"));
        r.addProperty("content", content);
        reports.add(r);
        set(hidden, who(req)).add(m.get("mid").getAsString());
        return BackendServer.reply(1, "Report received", null);
    }
}
