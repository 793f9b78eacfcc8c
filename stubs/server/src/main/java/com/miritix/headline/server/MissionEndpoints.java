package com.miritix.headline.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.miritix.headline.server.BackendServer.reply;
import static com.miritix.headline.server.BackendServer.str;

/**
 * Mission centre (seed "mission"): the daily sign-in streak, the daily tasks whose gold is claimed
 * once a day, the mission list, carousel slides, the lucky wheel (items, draws counted per day,
 * the drawn item paid), and e-tasks: source apps, image uploads, first-day submissions, follow-up
 * check-ins and their audit records.
 */
public final class MissionEndpoints {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final int PAGE_SIZE = 10;

    private final BackendServer s;
    private final SecureRandom random = new SecureRandom();
    /** Per uid: the last day signed and the streak length on that day. */
    private final Map<Integer, LocalDate> lastSign = new HashMap<>();
    private final Map<Integer, Integer> streak = new HashMap<>();
    /** "uid:day:taskId" of daily task gold claimed. */
    private final Set<String> claimed = new HashSet<>();
    /** Wheel draws per "uid:day". */
    private final Map<String, Integer> draws = new HashMap<>();
    /** Uploaded images by stored name. */
    /** E-tasks submitted, per uid, oldest first. */
    private final Map<Integer, List<ETask>> tasks = new HashMap<>();
    private int nextTask = 1;

    private static final class ETask {
        String extraId;
        String appName;
        String appPackage;
        String appIcon;
        String sourceAppId;
        String createTime;
        final List<JsonObject> histories = new ArrayList<>();
    }

    private MissionEndpoints(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        MissionEndpoints m = new MissionEndpoints(s);
        s.route("reward/sign", m::sign);
        s.route("reward/missions/center", m::center);
        s.route("reward/missions/goldBag", m::goldBag);
        s.route("accountCenter/carousels", m::carousels);
        s.route("roulette/item", m::wheelItems);
        s.route("roulette/reward", m::wheelDraw);
        s.route("extra/sourceApp", m::sourceApps);
        s.routeOpen("app/uploadImages", m::uploadImages);
        s.route("extra/first", m::firstSubmit);
        s.route("extra/task/list", m::taskList);
        s.route("extra/subsequent/save", m::followUp);
        s.route("extra/task/log", m::taskLog);
        s.route("extra/helloRead/log", m::oldTaskLog);
    }

    private JsonObject seed() {
        return s.seed().getAsJsonObject("mission");
    }

    private static void pay(BackendServer.User user, String what, int amount) {
        user.gold += amount;
        UserEndpoints.logReward(user, what, amount);
    }

    // ---- sign-in, tasks, carousel ----

    /** SignResponse: signs today once (the streak goes on from yesterday, else starts again), data {signlist, reward}. */
    private JsonObject sign(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonArray rewards = seed().getAsJsonArray("signRewards");
        LocalDate today = LocalDate.now();
        int reward = 0;
        int days;
        synchronized (this) {
            LocalDate last = lastSign.get(user.uid);
            days = streak.getOrDefault(user.uid, 0);
            if (!today.equals(last)) {
                days = today.minusDays(1).equals(last) && days < rewards.size() ? days + 1 : 1;
                lastSign.put(user.uid, today);
                streak.put(user.uid, days);
                reward = rewards.get(days - 1).getAsInt();
                pay(user, "Daily sign-in", reward);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < rewards.size(); i++) {
            JsonObject day = new JsonObject();
            day.addProperty("gold", rewards.get(i).getAsInt());
            day.addProperty("status", i < days ? 2 : 0);
            list.add(day);
        }
        JsonObject data = new JsonObject();
        data.add("signlist", list);
        data.addProperty("reward", reward);
        return reply(1, "success", data);
    }

    /** MissionResponse: data {dailyTask (status 2 once claimed today), missions}. */
    private JsonObject center(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonArray daily = seed().getAsJsonArray("dailyTasks").deepCopy();
        synchronized (this) {
            for (JsonElement e : daily) {
                JsonObject task = e.getAsJsonObject();
                if (claimed.contains(claimKey(user, task.get("id").getAsInt()))) {
                    task.addProperty("actionStatus", 2);
                }
                task.remove("gold");
            }
        }
        JsonObject data = new JsonObject();
        data.add("dailyTask", daily);
        data.add("missions", seed().getAsJsonArray("missions").deepCopy());
        return reply(1, "success", data);
    }

    private static String claimKey(BackendServer.User user, int taskId) {
        return user.uid + ":" + LocalDate.now() + ":" + taskId;
    }

    /** DailyTaskRewardResponse: pays a completed daily task's gold once a day, data {reward}. */
    private JsonObject goldBag(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String id = str(req.param, "id");
        JsonObject task = null;
        for (JsonElement e : seed().getAsJsonArray("dailyTasks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                task = e.getAsJsonObject();
            }
        }
        if (task == null) {
            return reply(0, "No such task", null);
        }
        if (task.get("actionStatus").getAsInt() != 1) {
            return reply(0, "Finish the task first", null);
        }
        int gold = task.get("gold").getAsInt();
        synchronized (this) {
            if (!claimed.add(claimKey(user, task.get("id").getAsInt()))) {
                return reply(0, "Already claimed today", null);
            }
            pay(user, task.get("title").getAsString(), gold);
        }
        JsonObject data = new JsonObject();
        data.addProperty("reward", gold);
        return reply(1, "success", data);
    }

    /** CarouselResponse: data {carousels}. */
    private JsonObject carousels(BackendServer.Request req) {
        s.requireUser(req);
        JsonObject data = new JsonObject();
        data.add("carousels", seed().getAsJsonArray("carousels").deepCopy());
        return reply(1, "success", data);
    }

    // ---- lucky wheel ----

    private synchronized int drawsToday(BackendServer.User user) {
        return draws.getOrDefault(user.uid + ":" + LocalDate.now(), 0);
    }

    /** LuckyWheelResponse: data {countNum (draws a day), num (drawn today), itemsId, items}. */
    private JsonObject wheelItems(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject wheel = seed().getAsJsonObject("wheel");
        JsonObject data = new JsonObject();
        data.addProperty("countNum", wheel.get("dailyDraws").getAsInt());
        data.addProperty("num", drawsToday(user));
        data.addProperty("itemsId", wheel.get("itemsId").getAsInt());
        JsonArray items = new JsonArray();
        for (JsonElement e : wheel.getAsJsonArray("items")) {
            items.add(wheelItem(e.getAsJsonObject()));
        }
        data.add("items", items);
        return reply(1, "success", data);
    }

    private static JsonObject wheelItem(JsonObject seedItem) {
        JsonObject item = seedItem.deepCopy();
        item.remove("gold");
        item.addProperty("createTime", "");
        return item;
    }

    /** LuckyWheelRewardResponse: draws one item of the wheel while draws are left, pays its gold, data {item, num}. */
    private JsonObject wheelDraw(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject wheel = seed().getAsJsonObject("wheel");
        if (!wheel.get("itemsId").getAsString().equals(str(req.param, "itemsId"))) {
            return reply(0, "Unknown wheel", null);
        }
        JsonArray items = wheel.getAsJsonArray("items");
        JsonObject drawn = items.get(random.nextInt(items.size())).getAsJsonObject();
        int num;
        synchronized (this) {
            num = drawsToday(user);
            if (num >= wheel.get("dailyDraws").getAsInt()) {
                return reply(0, "No spins left today", null);
            }
            draws.put(user.uid + ":" + LocalDate.now(), ++num);
            int gold = drawn.has("gold") ? drawn.get("gold").getAsInt() : 0;
            if (gold > 0) {
                pay(user, "Lucky wheel", gold);
            }
        }
        JsonObject data = new JsonObject();
        data.add("item", wheelItem(drawn));
        data.addProperty("num", num);
        return reply(1, "success", data);
    }

    // ---- e-tasks ----

    /** SourceAppResponse: data {sourceApps}. */
    private JsonObject sourceApps(BackendServer.Request req) {
        JsonObject data = new JsonObject();
        data.add("sourceApps", seed().getAsJsonArray("sourceApps").deepCopy());
        return reply(1, "success", data);
    }

    /** UploadMutilFileResponse: stores every file part of the multipart body, data {fileUrls}. */
    private JsonObject uploadImages(BackendServer.Request req) {
        JsonArray urls = new JsonArray();
        for (Map.Entry<String, byte[]> f : BackendServer.files(req).entrySet()) {
            urls.add(s.storeUpload(f.getKey(), f.getValue()));
        }
        if (urls.size() == 0) {
            return reply(0, "No file", null);
        }
        JsonObject data = new JsonObject();
        data.add("fileUrls", urls);
        return reply(1, "success", data);
    }

    private boolean uploaded(String urls) {
        if (urls == null || urls.trim().isEmpty()) {
            return false;
        }
        for (String url : urls.split(",")) {
            if (!s.isUpload(url)) {
                return false;
            }
        }
        return true;
    }

    /** ETaskFirstSubmitResponse: a first-day e-task with every step (source app, app, uploaded images), once per app. */
    private JsonObject firstSubmit(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonObject task = req.param.has("ETaskData") ? req.param.getAsJsonObject("ETaskData") : new JsonObject();
        JsonObject app = task.has("appInfo") ? task.getAsJsonObject("appInfo") : new JsonObject();
        String sourceAppId = str(task, "sourceAppId");
        String appPackage = str(app, "appPackage");
        boolean knownSource = false;
        for (JsonElement e : seed().getAsJsonArray("sourceApps")) {
            knownSource |= e.getAsJsonObject().get("appId").getAsString().equals(sourceAppId);
        }
        if (!knownSource) {
            return reply(0, "Please choose the source app", null);
        }
        if (appPackage == null || appPackage.isEmpty()) {
            return reply(0, "Please choose the app you downloaded", null);
        }
        if (!uploaded(str(task, "adImg")) || !uploaded(str(task, "appStoreImg")) || !uploaded(str(task, "lvImages"))) {
            return reply(0, "Please upload every screenshot", null);
        }
        synchronized (this) {
            List<ETask> mine = tasks.computeIfAbsent(user.uid, k -> new ArrayList<>());
            for (ETask t : mine) {
                if (t.appPackage.equals(appPackage)) {
                    return reply(0, "This app has already been submitted", null);
                }
            }
            ETask t = new ETask();
            t.extraId = String.valueOf(nextTask++);
            t.appName = str(app, "appName");
            t.appPackage = appPackage;
            t.appIcon = str(app, "appIcon");
            t.sourceAppId = sourceAppId;
            t.createTime = LocalDateTime.now().format(TIME);
            t.histories.add(history(1));
            mine.add(t);
        }
        return reply(1, "Submitted, it will be reviewed", null);
    }

    private JsonObject history(int day) {
        JsonObject h = new JsonObject();
        h.addProperty("day", "Day " + day);
        h.addProperty("remark", "Waiting for review");
        h.addProperty("time", LocalDateTime.now().format(TIME));
        h.addProperty("reward", String.valueOf(seed().get("eTaskReward").getAsInt()));
        h.addProperty("checkStatus", 0);
        return h;
    }

    /** UploadedAppResponse: the user's submitted e-task apps, data {tasks: [{appId, appName, appIcon}]}. */
    private JsonObject taskList(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (ETask t : tasks.getOrDefault(user.uid, new ArrayList<>())) {
                JsonObject row = new JsonObject();
                row.addProperty("appId", t.extraId);
                row.addProperty("appName", t.appName);
                row.addProperty("appIcon", t.appIcon == null ? "" : t.appIcon);
                list.add(row);
            }
        }
        JsonObject data = new JsonObject();
        data.add("tasks", list);
        return reply(1, "success", data);
    }

    /** FollowUpSubmitResponse: a check-in with level screenshots for one of the user's e-tasks, once a day each. */
    private JsonObject followUp(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        String extraId = str(req.param, "extraId");
        String images = str(req.param, "lvImages");
        if (!uploaded(images)) {
            return reply(0, "Please upload the level screenshots", null);
        }
        synchronized (this) {
            for (ETask t : tasks.getOrDefault(user.uid, new ArrayList<>())) {
                if (t.extraId.equals(extraId)) {
                    String today = LocalDateTime.now().format(TIME).substring(0, 10);
                    JsonObject last = t.histories.get(t.histories.size() - 1);
                    if (t.histories.size() > 1 && last.get("time").getAsString().startsWith(today)) {
                        return reply(0, "Already checked in today", null);
                    }
                    t.histories.add(history(t.histories.size() + 1));
                    JsonObject data = new JsonObject();
                    data.addProperty("uid", user.uid);
                    data.addProperty("extraId", extraId);
                    data.addProperty("lvImages", images);
                    return reply(1, "Checked in, it will be reviewed", data);
                }
            }
        }
        return reply(0, "Please choose one of your apps", null);
    }

    /** ETaskAuditRecordResponse: the user's e-tasks, newest first, a page at a time, data {eTaskLog, nextPage}. */
    private JsonObject taskLog(BackendServer.Request req) {
        BackendServer.User user = s.requireUser(req);
        JsonArray all = new JsonArray();
        synchronized (this) {
            List<ETask> mine = tasks.getOrDefault(user.uid, new ArrayList<>());
            for (int i = mine.size() - 1; i >= 0; i--) {
                ETask t = mine.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("appName", t.appName);
                row.addProperty("reward", String.valueOf(seed().get("eTaskReward").getAsInt() * t.histories.size()));
                row.addProperty("createTime", t.createTime);
                JsonArray h = new JsonArray();
                t.histories.forEach(h::add);
                row.add("histories", h.deepCopy());
                all.add(row);
            }
        }
        return page(req, all);
    }

    /** The same for the old platform's records (seed "oldRecords"). */
    private JsonObject oldTaskLog(BackendServer.Request req) {
        s.requireUser(req);
        return page(req, seed().getAsJsonArray("oldRecords").deepCopy());
    }

    private static JsonObject page(BackendServer.Request req, JsonArray all) {
        String p = str(req.param, "pageNum");
        int page = p == null ? 1 : Math.max(1, Integer.parseInt(p));
        JsonArray rows = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            rows.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("eTaskLog", rows);
        data.addProperty("nextPage", all.size() > page * PAGE_SIZE ? page + 1 : 0);
        return reply(1, "success", data);
    }
}
