package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Videos: channels (all, the user's, the video side of subscribing), the feed pages, the
 * recommendations of the video screen, and collecting and rewarding videos (entity type 2), from
 * the seed's "videos" key. The shared paths (news/category/subscribe, news/collect, reward/read)
 * hand the news side to the handler registered before this one, if any.
 */
final class VideoEndpoints {
    private static final String VIDEO = "2";

    private final BackendServer s;
    private final JsonObject videos;
    /** uid -> the user's video channel ids, in order. */
    private final Map<Integer, List<Integer>> channels = new HashMap<>();
    /** uid -> collected video ids. */
    private final Map<Integer, Set<String>> collected = new HashMap<>();
    /** uid -> video ids whose reward was paid. */
    private final Map<Integer, Set<String>> rewarded = new HashMap<>();

    private VideoEndpoints(BackendServer s) {
        this.s = s;
        this.videos = s.seed().getAsJsonObject("videos");
    }

    static void register(BackendServer s) {
        VideoEndpoints e = new VideoEndpoints(s);
        s.route("video/category", e::allCategories);
        s.route("video/user/category", e::userCategories);
        s.route("video/load", e::list);
        s.route("video/read", e::recommendations);
        BackendServer.Handler newsSubscribe = s.handler("news/category/subscribe");
        s.route("news/category/subscribe", req -> e.subscribe(req, newsSubscribe));
        BackendServer.Handler newsCollect = s.handler("news/collect");
        s.route("news/collect", req -> isVideo(req) ? e.collect(req) : other(req, newsCollect));
        BackendServer.Handler newsReward = s.handler("reward/read");
        s.route("reward/read", req -> isVideo(req) ? e.reward(req) : other(req, newsReward));
    }

    private JsonObject allCategories(BackendServer.Request req) {
        return categoriesReply(videos.getAsJsonArray("categories"));
    }

    /** The user's video channels; a guest or a user who never saved any gets the default ones. */
    private JsonObject userCategories(BackendServer.Request req) {
        BackendServer.User user = s.currentUser(req);
        List<Integer> ids = user == null ? null : channels.get(user.uid);
        if (ids == null) {
            ids = new ArrayList<>();
            for (JsonElement id : videos.getAsJsonArray("defaultChannels")) {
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

    /** Stores the video channels in videoCategories ("11, 14"); news channels go to the news side. */
    private JsonObject subscribe(BackendServer.Request req, BackendServer.Handler news) throws Exception {
        BackendServer.User user = s.requireUser(req);
        String videoIds = BackendServer.str(req.param, "videoCategories");
        String newsIds = BackendServer.str(req.param, "newsCategories");
        boolean hasNews = newsIds != null && !newsIds.trim().isEmpty();
        if (videoIds == null || videoIds.trim().isEmpty()) {
            return hasNews && news != null ? news.handle(req) : BackendServer.reply(0, "choose at least one channel", null);
        }
        List<Integer> ids = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+").matcher(videoIds);
        while (m.find()) {
            int id = Integer.parseInt(m.group());
            if (category(id) != null && !ids.contains(id)) {
                ids.add(id);
            }
        }
        if (ids.isEmpty()) {
            return BackendServer.reply(0, "choose at least one channel", null);
        }
        if (hasNews && news != null) {
            JsonObject newsReply = news.handle(req);
            if (newsReply.get("code").getAsInt() != 1) {
                return newsReply;
            }
        }
        channels.put(user.uid, ids);
        return BackendServer.reply(1, "success", null);
    }

    /** One page of a channel (VideoData): type 0 the first page, type 1 the page after videoId. */
    private JsonObject list(BackendServer.Request req) {
        String catId = BackendServer.str(req.param, "catId");
        String after = BackendServer.str(req.param, "videoId");
        boolean more = "1".equals(BackendServer.str(req.param, "type"));
        List<JsonObject> inCategory = new ArrayList<>();
        for (JsonElement e : videos.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("catId").getAsString().equals(catId)) {
                inCategory.add(e.getAsJsonObject());
            }
        }
        int from = 0;
        if (more) {
            from = inCategory.size();
            for (int i = 0; i < inCategory.size(); i++) {
                if (inCategory.get(i).get("id").getAsString().equals(after)) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(inCategory.size(), from + videos.get("pageSize").getAsInt());
        JsonArray page = new JsonArray();
        for (JsonObject video : inCategory.subList(from, to)) {
            page.add(video.deepCopy());
        }
        JsonObject data = new JsonObject();
        data.add("videos", page);
        data.addProperty("isLast", to >= inCategory.size());
        return BackendServer.reply(1, "success", data);
    }

    /** RecommendVideoData: others of the same channel first, and this user's reward and collect state. */
    private JsonObject recommendations(BackendServer.Request req) {
        JsonObject video = video(BackendServer.str(req.param, "videoId"));
        if (video == null) {
            return BackendServer.reply(0, "video not found", null);
        }
        List<JsonObject> same = new ArrayList<>();
        List<JsonObject> other = new ArrayList<>();
        for (JsonElement e : videos.getAsJsonArray("items")) {
            JsonObject v = e.getAsJsonObject();
            if (!v.get("id").equals(video.get("id"))) {
                (v.get("catId").equals(video.get("catId")) ? same : other).add(v);
            }
        }
        same.addAll(other);
        JsonArray recommend = new JsonArray();
        for (JsonObject v : same.subList(0, Math.min(same.size(), videos.get("recommendCount").getAsInt()))) {
            recommend.add(v.deepCopy());
        }
        BackendServer.User user = s.currentUser(req);
        String id = video.get("id").getAsString();
        JsonObject data = new JsonObject();
        data.add("recommend", recommend);
        data.addProperty("reward", user != null && set(rewarded, user.uid).contains(id));
        data.addProperty("countDown", videos.get("countDown").getAsInt());
        data.addProperty("collect", user != null && set(collected, user.uid).contains(id));
        return BackendServer.reply(1, "success", data);
    }

    /** type 1 collects the video, type 2 removes it. */
    private JsonObject collect(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject video = video(BackendServer.str(req.param, "entityId"));
        if (video == null) {
            return BackendServer.reply(0, "unknown item", null);
        }
        String type = BackendServer.str(req.param, "type");
        if ("1".equals(type)) {
            set(collected, user.uid).add(video.get("id").getAsString());
        } else if ("2".equals(type)) {
            set(collected, user.uid).remove(video.get("id").getAsString());
        } else {
            return BackendServer.reply(0, "unknown action", null);
        }
        return BackendServer.reply(1, "success", null);
    }

    /** Pays the watching reward once per video and user into the user's gold (RewardResponse). */
    private JsonObject reward(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject video = video(BackendServer.str(req.param, "entityId"));
        if (video == null) {
            return BackendServer.reply(0, "unknown item", null);
        }
        if (!set(rewarded, user.uid).add(video.get("id").getAsString())) {
            return BackendServer.reply(2, "You already have the reward for this video", null);
        }
        int amount = videos.get("reward").getAsInt();
        user.gold += amount;
        JsonObject data = new JsonObject();
        data.addProperty("reward", amount);
        return BackendServer.reply(1, "success", data);
    }

    // ---- helpers ----

    private static boolean isVideo(BackendServer.Request req) {
        return VIDEO.equals(BackendServer.str(req.param, "entityType"));
    }

    /** Another entity type: the handler registered before this one, or refused when there is none. */
    private static JsonObject other(BackendServer.Request req, BackendServer.Handler before) throws Exception {
        return before != null ? before.handle(req) : BackendServer.reply(0, "unknown item", null);
    }

    private static JsonObject categoriesReply(JsonArray categories) {
        JsonObject data = new JsonObject();
        data.add("categories", categories.deepCopy());
        return BackendServer.reply(1, "success", data);
    }

    private JsonObject category(int id) {
        for (JsonElement e : videos.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("catId").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject video(String id) {
        for (JsonElement e : videos.getAsJsonArray("items")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Set<String> set(Map<Integer, Set<String>> map, int uid) {
        return map.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }
}
