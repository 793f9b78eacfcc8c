package com.miritix.headline.server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
    private final SeedFeed feed;
    /** uid -> the user's video channel ids, in order. */
    private final Map<Integer, List<Integer>> channels = new HashMap<>();
    /** uid -> collected video ids. */
    private final Map<Integer, Set<String>> collected = new HashMap<>();
    /** uid -> video ids whose reward was paid. */
    private final Map<Integer, Set<String>> rewarded = new HashMap<>();

    private VideoEndpoints(BackendServer s) {
        this.s = s;
        this.videos = s.seed().getAsJsonObject("videos");
        this.feed = new SeedFeed(videos, "items", "id");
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
        return feed.allCategories();
    }

    /** The user's video channels; a guest or a user who never saved any gets the default ones. */
    private JsonObject userCategories(BackendServer.Request req) {
        BackendServer.User user = s.currentUser(req);
        return feed.userCategories(user == null ? null : channels.get(user.uid));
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
        List<Integer> ids = feed.channelIds(videoIds);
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
        return feed.page(req, "videoId", "videos", JsonObject::deepCopy);
    }

    /** RecommendVideoData: others of the same channel first, and this user's reward and collect state. */
    private JsonObject recommendations(BackendServer.Request req) {
        JsonObject video = video(BackendServer.str(req.param, "videoId"));
        if (video == null) {
            return BackendServer.reply(0, "video not found", null);
        }
        BackendServer.User user = s.currentUser(req);
        String id = video.get("id").getAsString();
        JsonObject data = new JsonObject();
        data.add("recommend", feed.recommend(video, JsonObject::deepCopy));
        data.addProperty("reward", user != null && SeedFeed.set(rewarded, user.uid).contains(id));
        data.addProperty("countDown", videos.get("countDown").getAsInt());
        data.addProperty("collect", user != null && SeedFeed.set(collected, user.uid).contains(id));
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
            SeedFeed.set(collected, user.uid).add(video.get("id").getAsString());
        } else if ("2".equals(type)) {
            SeedFeed.set(collected, user.uid).remove(video.get("id").getAsString());
        } else {
            return BackendServer.reply(0, "unknown action", null);
        }
        return BackendServer.reply(1, "success", null);
    }

    /** Pays the watching reward once per video and user into the user's gold and income log (RewardResponse). */
    private JsonObject reward(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject video = video(BackendServer.str(req.param, "entityId"));
        if (video == null) {
            return BackendServer.reply(0, "unknown item", null);
        }
        if (!SeedFeed.set(rewarded, user.uid).add(video.get("id").getAsString())) {
            return BackendServer.reply(2, "You already have the reward for this video", null);
        }
        int amount = videos.get("reward").getAsInt();
        user.gold += amount;
        UserEndpoints.logReward(user, "Watching reward", amount);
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

    private JsonObject video(String id) {
        return feed.item(id);
    }
}
