/*
 * Serves the app's community routes from in-memory state built from the seed's "community" object:
 * moment feeds, likes, hiding, reports, comments with replies, and follows. Moments are kept in
 * reverse seed order, so the last seeded moment comes first. A feed keeps the moments of one type
 * (0 means all), drops those the asker has hidden, and pages after a given mid. Likes and hidden
 * moments are kept per asker, under "u" plus the uid or "d" plus the device's imei. Replies sit in
 * the same comments map as a moment's comments, under "r" plus the parent comment's id, so a
 * comment lookup searches both.
 */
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
    /** Comments per moment, newest first. */
    final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<String, Set<String>> commentLikes = new HashMap<>();
    /** Follows: uid to the uids it follows. */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    private int nextCommentId = 1;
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
        s.route("momentComment/list", c::comments);
        s.route("momentComment/comment", c::comment);
        s.route("momentComment/like", c::likeComment);
        s.route("momentComment/delComment", c::deleteComment);
        s.route("momentComment/secondary/list", c::replies);
        s.route("momentComment/secondary/publish", c::reply);
        s.route("follow/user", c::follow);
        s.route("follow/followed/list", c::followedList);
        s.route("follow/search", c::followSearch);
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
        Set<Integer> followed = who.startsWith("u") ? follows.get(Integer.parseInt(who.substring(1))) : null;
        author.addProperty("followStatus", followed != null && followed.contains(author.get("uid").getAsInt()) ? 1 : 0);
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

    private List<JsonObject> commentsOf(String mid) {
        return comments.computeIfAbsent(mid, k -> new ArrayList<>());
    }

    private JsonObject commentView(JsonObject c, String who) {
        JsonObject out = c.deepCopy();
        out.addProperty("isLike", set(commentLikes, who).contains(c.get("id").getAsString()));
        return out;
    }

    /** A page of a moment's comments (pageNumber from 1). */
    private JsonObject comments(BackendServer.Request req) {
        return commentPage(req, moment(req).get("mid").getAsString());
    }

    /** A page (pageNumber from 1) of the comments stored under key: a moment's mid, or "r" + a comment's id for its replies. */
    private JsonObject commentPage(BackendServer.Request req, String key) {
        String page = BackendServer.str(req.param, "pageNumber");
        int size = seed.get("pageSize").getAsInt();
        int from = (page == null ? 0 : Integer.parseInt(page) - 1) * size;
        List<JsonObject> all = commentsOf(key);
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(commentView(all.get(i), who(req)));
        }
        JsonObject data = new JsonObject();
        data.add("commentList", list);
        data.addProperty("isLast", from + size >= all.size());
        return BackendServer.reply(1, "success", data);
    }

    /** Stores a comment (text, photos sent as parts) and counts it on the moment. */
    private JsonObject comment(BackendServer.Request req) {
        BackendServer.User u = s.requireUser(req);
        JsonObject m = moment(req);
        return store(req, u, m.get("mid").getAsString(), m);
    }

    /** Builds a comment (or a reply, when mid is "r" + the comment's id), stores it first in its list and counts it on counted. */
    private JsonObject store(BackendServer.Request req, BackendServer.User u, String mid, JsonObject counted) {
        String text = BackendServer.str(req.param, "text");
        if (text == null || text.isEmpty()) {
            return BackendServer.reply(0, "comment text missing", null);
        }
        JsonObject content = new JsonObject();
        content.addProperty("text", text);
        Map<String, byte[]> files = BackendServer.files(req);
        if (!files.isEmpty()) {
            JsonArray img = new JsonArray();
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                String url = s.storeUpload("c" + nextCommentId + "_" + f.getKey(), f.getValue());
                JsonObject photo = new JsonObject();
                photo.addProperty("originUrl", url);
                photo.addProperty("thumbUrl", url);
                photo.addProperty("width", 100);
                photo.addProperty("height", 100);
                img.add(photo);
            }
            content.add("img", img);
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextCommentId++));
        c.addProperty("mid", mid);
        c.addProperty("type", content.has("img") ? 3 : 2);
        c.add("contentData", content);
        JsonElement at = req.param.get("at");
        c.add("atMap", at != null && at.isJsonObject() ? at : new JsonObject());
        c.addProperty("likeCount", 0);
        c.addProperty("commentCount", 0);
        c.addProperty("publishTime", "just now");
        JsonObject user = new JsonObject();
        user.addProperty("uid", u.uid);
        user.addProperty("name", u.name);
        user.addProperty("icon", u.icon);
        c.add("user", user);
        commentsOf(mid).add(0, c);
        counted.addProperty("commentCount", (counted.has("commentCount") ? counted.get("commentCount").getAsInt() : 0) + 1);
        JsonObject data = new JsonObject();
        data.add("comment", commentView(c, who(req)));
        return BackendServer.reply(1, "success", data);
    }

    private JsonObject findComment(BackendServer.Request req) {
        return findComment(BackendServer.str(req.param, "commentId", "cid"));
    }

    private JsonObject findComment(String id) {
        for (List<JsonObject> list : comments.values()) {
            for (JsonObject c : list) {
                if (c.get("id").getAsString().equals(id)) {
                    return c;
                }
            }
        }
        throw new BackendServer.Refused(0, "no such comment");
    }

    /** A page of a comment's replies (pageNumber from 1). */
    private JsonObject replies(BackendServer.Request req) {
        return commentPage(req, "r" + findComment(req).get("id").getAsString());
    }

    /** Stores a reply to a comment and counts it on the comment. */
    private JsonObject reply(BackendServer.Request req) {
        BackendServer.User u = s.requireUser(req);
        JsonObject parent = findComment(req);
        return store(req, u, "r" + parent.get("id").getAsString(), parent);
    }

    /** type 1 likes a comment, 0 takes it back; each user counts once. */
    private JsonObject likeComment(BackendServer.Request req) {
        JsonObject c = findComment(req);
        boolean on = "1".equals(BackendServer.str(req.param, "type"));
        Set<String> mine = set(commentLikes, who(req));
        if (on ? mine.add(c.get("id").getAsString()) : mine.remove(c.get("id").getAsString())) {
            c.addProperty("likeCount", c.get("likeCount").getAsInt() + (on ? 1 : -1));
        }
        return BackendServer.reply(1, "success", null);
    }

    /** Only the author deletes a comment; the moment's count goes down. */
    private JsonObject deleteComment(BackendServer.Request req) {
        BackendServer.User u = s.requireUser(req);
        JsonObject c = findComment(req);
        if (c.getAsJsonObject("user").get("uid").getAsInt() != u.uid) {
            return BackendServer.reply(0, "not your comment", null);
        }
        String mid = c.get("mid").getAsString();
        commentsOf(mid).remove(c);
        JsonObject m = mid.startsWith("r") ? findComment(mid.substring(1)) : moments.get(mid);
        m.addProperty("commentCount", Math.max(0, m.get("commentCount").getAsInt() - 1));
        return BackendServer.reply(1, "Deleted", null);
    }

    /** type 1 follows followUid, 2 unfollows; replies the new follow status (1 followed, 0 not). */
    private JsonObject follow(BackendServer.Request req) {
        BackendServer.User u = s.requireUser(req);
        String target = BackendServer.str(req.param, "followUid");
        if (target == null || user(Integer.parseInt(target)) == null) {
            return BackendServer.reply(0, "no such user", null);
        }
        Set<Integer> mine = follows.computeIfAbsent(u.uid, k -> new HashSet<>());
        boolean on = "1".equals(BackendServer.str(req.param, "type"));
        if (on) {
            mine.add(Integer.parseInt(target));
        } else {
            mine.remove(Integer.parseInt(target));
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", on ? 1 : 0);
        return BackendServer.reply(1, "success", data);
    }

    /** The users the asker follows whose name holds key (any, when key is null), in seed order. */
    private List<JsonObject> followed(BackendServer.Request req, String key) {
        Set<Integer> mine = follows.getOrDefault(s.requireUser(req).uid, new HashSet<>());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            if (mine.contains(u.get("uid").getAsInt())
                    && (key == null || u.get("name").getAsString().toLowerCase().contains(key.toLowerCase()))) {
                u.addProperty("followStatus", 1);
                JsonObject item = new JsonObject();
                item.addProperty("type", 1);
                item.add("user", u);
                out.add(item);
            }
        }
        return out;
    }

    /** Followed users, paged by pageNum from 1. */
    private JsonObject followedList(BackendServer.Request req) {
        List<JsonObject> all = followed(req, null);
        String page = BackendServer.str(req.param, "pageNum", "pageNumber");
        int size = seed.get("pageSize").getAsInt();
        int from = (page == null ? 0 : Integer.parseInt(page) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("isLast", from + size >= all.size());
        data.add("list", list);
        return BackendServer.reply(1, "success", data);
    }

    private JsonObject followSearch(BackendServer.Request req) {
        String key = BackendServer.str(req.param, "key");
        JsonArray result = new JsonArray();
        for (JsonObject o : followed(req, key == null ? "" : key)) {
            result.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        return BackendServer.reply(1, "success", data);
    }
}
