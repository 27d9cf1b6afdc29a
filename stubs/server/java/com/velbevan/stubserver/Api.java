// Stand-in for the app's server: the actions behind POST /do and the mall endpoints, kept in
// memory. One method per action; the fields are those that the app's callers read.
package com.velbevan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.velbevan.stubserver.StubServer.list;

public class Api {
    // Error codes, as the callers tell them apart.
    static final int NOT_LOGGED_IN = 1000, BAD_TOKEN = 1002, BAD_INPUT = 2000, BAD_PHONE = 2001,
            BAD_CODE = 2002, CODE_EXPIRED = 2003, NO_POST = 3000, ALREADY_POSTED = 3001,
            NO_COMMENT = 4000, LIKED = 4001, NOT_LIKED = 4002, NOT_OWN_COMMENT = 4003,
            NO_USER = 5000, FOLLOWING = 6000, NOT_FOLLOWING = 6001, NO_ORDER = 7000,
            NOT_COMPLETED = 7001, WRONG_STATE = 7002, NOT_YOURS = 7003, BAD_COUPON = 8000,
            NO_ACTION = 9000;
    static final long HOUR = 3600_000L, CHAT_SECONDS = 48 * 3600;
    static final int INVITE_FRIENDS = 3, INVITE_COUPON = 20;

    /** How long a verification code stays good; a test may shorten it. */
    public long codeLifeMillis = 5 * 60_000L;
    /** Pay orders by tradeNo. Only test code may set one's orderStatus to "SUCCESS" (paid). */
    public final Map<String, JsonObject> payOrders = new HashMap<>();

    private final String base;
    private final JsonObject config, catalog;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
            coupons = new LinkedHashMap<>(), appeals = new HashMap<>(), posts = new LinkedHashMap<>(),
            comments = new LinkedHashMap<>();
    private final Map<String, String> phones = new HashMap<>(), tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Set<String>> follows = new HashMap<>(), likes = new HashMap<>();
    private final List<JsonObject> letters = new ArrayList<>(), maintains = new ArrayList<>(),
            purchases = new ArrayList<>(), applications = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String sigKey = UUID.randomUUID().toString();
    private int seq = 100;

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    Api(String base) {
        this.base = base;
        config = StubServer.seed("config.json", base);
        catalog = StubServer.seed("catalog.json", base);
        JsonObject seed = StubServer.seed("seed.json", base);
        long now = System.currentTimeMillis();
        for (JsonObject u : list(seed.get("users"))) {
            addUser(s(u, "phone"), s(u, "userId")).add("nickName", u.get("nickName"));
            users.get(s(u, "userId")).add("personalProfile", u.get("personalProfile"));
        }
        for (JsonElement f : seed.getAsJsonArray("follows")) {
            following(f.getAsJsonArray().get(0).getAsString()).add(f.getAsJsonArray().get(1).getAsString());
        }
        for (JsonObject o : list(seed.get("orders"))) {
            long t = now - o.remove("hours").getAsLong() * HOUR;
            fillOrder(o, s(o, "brandId"), null, photos(o.remove("images").getAsInt()));
            o.addProperty("createTime", t);
            o.addProperty("applyTime", t);
            o.addProperty("dispatchTime", t + 60_000);
            o.addProperty("purchaseChannel", "专柜");
            o.addProperty("purchasePrice", "12000");
            if ("APPRAISAL_COMPLETED".equals(s(o, "orderStatus"))) {
                o.addProperty("appraisalTime", t + HOUR);
            }
            if ("JUDICIAL_APPRAISAL".equals(s(o, "orderType"))) {
                o.addProperty("judicialAppraisalImage", base + "/files/report.png");
            }
            orders.put(s(o, "appraisalOrderNum"), o);
        }
        for (JsonObject a : list(seed.get("appeals"))) {
            a.addProperty("createTime", now - 2 * HOUR);
            appeals.put(s(a, "appealId"), a);
        }
        for (JsonObject l : list(seed.get("letters"))) {
            letter(s(l, "_owner"), s(l, "title"), s(l, "content"), s(l, "messageType"), s(l, "messageId"))
                    .addProperty("noticeTime", now - l.get("hours").getAsLong() * HOUR);
        }
        for (JsonObject c : list(seed.get("coupons"))) {
            String id = "C" + (++seq);
            coupons.put(id, obj("couponId", id, "_owner", s(c, "_owner"), "amount", c.get("amount"),
                    "status", s(c, "status"), "createTime", now - 24 * HOUR,
                    "validTime", now + c.get("days").getAsLong() * 24 * HOUR));
        }
        for (JsonObject p : list(seed.get("rightsProtections"))) {
            p.addProperty("rightsProtectionId", "RP" + (posts.size() + 1));
            p.addProperty("publishTimeStamp", now - p.remove("hours").getAsLong() * HOUR);
            p.add("images", photos(p.remove("images").getAsInt()));
            p.addProperty("appraisalResult", s(orders.get(s(p, "appraisalOrderNum")), "appraisalResult"));
            posts.put(s(p, "rightsProtectionId"), p);
        }
        for (JsonObject c : list(seed.get("comments"))) {
            String id = "CM" + (++seq);
            comments.put(id, obj("commentId", id, "_owner", s(c, "_owner"), "_post", s(c, "rightsProtectionId"),
                    "commentContent", s(c, "commentContent"), "commentTimestamp", now - c.get("hours").getAsLong() * HOUR));
        }
        for (JsonObject m : list(seed.get("maintains"))) {
            maintains.add(application("WX", m, s(m, "status"), photos(m.remove("goodsImages").getAsInt())));
        }
        for (JsonObject m : list(seed.get("counterPurchases"))) {
            purchases.add(application("HG", m, s(m, "evaluateResult"), photos(m.remove("goodsImages").getAsInt())));
        }
    }

    /** Answers one API call: {message:{code,userMsg}, data}. */
    synchronized JsonObject handle(String action, JsonObject req) {
        JsonObject b = req.has("body") && req.get("body").isJsonObject() ? req.getAsJsonObject("body") : new JsonObject();
        try {
            return result(1, "", dispatch(action == null ? "" : action, req, b));
        } catch (Fail f) {
            return result(f.code, f.getMessage(), null);
        }
    }

    static JsonObject result(int code, String userMsg, JsonObject data) {
        JsonObject r = obj("message", obj("code", code, "userMsg", userMsg));
        if (data != null) {
            r.add("data", data);
        }
        return r;
    }

    private JsonObject dispatch(String action, JsonObject req, JsonObject b) {
        switch (action) {
            case "appConfig":
                return n(b, "configVersion", 0) == n(config, "latestVersion", 0) ? new JsonObject() : config.deepCopy();
            case "findCategories":
                return findCategories(b);
            case "sendVerificationCode":
                return sendVerificationCode(b);
            case "loginOrReg":
                return loginOrReg(b);
            case "findUserBaseInfo":
                return findUserBaseInfo(req, b);
            case "tencentIMGenSig":
                return obj("userSig", md5(sigKey + me(req)));
            case "findNewestLetter":
                return findNewestLetter(req);
            case "findLetters":
                return obj("letters", arr(myLetters(me(req))));
            case "findBrandByCategory":
                return brandsOf(category(s(b, "categoryId")));
            case "usableCoupon":
                return usableCoupon(me(req));
            case "appraisal":
                return appraisal(me(req), b);
            case "createOrder":
                return createOrder(me(req), b);
            case "orderInfo":
                return orderInfo(me(req), b);
            case "submitSurvey":
                return submitSurvey(me(req), b);
            case "findCoupons":
                return findCoupons(me(req), b);
            case "invitePage":
                return invitePage(users.get(me(req)));
            case "invite":
                return invite(users.get(me(req)));
            case "findAppraisalOrders":
                return findAppraisalOrders(me(req), b);
            case "appraisalOrderDetails":
                return orderDetail(order(b, meOrNull(req), false));
            case "appraisalReport":
                return appraisalReport(order(b, me(req), true));
            case "appeal":
                return appeal(me(req), b);
            case "appealDetail":
                return appealDetail(me(req), b);
            case "queryAppraisalOrders":
                return queryAppraisalOrders(b);
            case "findSeriesImage":
                return findSeriesImage(b);
            case "renewImages":
                return renewImages(order(b, me(req), true), b);
            case "findAppraisers":
                return findAppraisers();
            case "appraiserDetail":
                return appraiserDetail(appraiser(s(b, "appraiserId")));
            case "findAppraiserVersedCategories":
                return versedCategories(appraiser(s(b, "appraiserId")));
            case "findAppraiserVersedBrands":
                return versedBrands(appraiser(s(b, "appraiserId")), category(s(b, "categoryId")));
            case "appraiserApply":
                return appraiserApply(me(req), b);
            case "findRightsProtections":
                return findRightsProtections(meOrNull(req), b);
            case "rightsProtectionDetails":
                return postView(post(s(b, "rightsProtectionId")), meOrNull(req));
            case "giveOrCancelRPLike":
                return like(me(req), post(s(b, "rightsProtectionId")), "rightsProtectionId", b);
            case "findComments":
                return findComments(meOrNull(req), b);
            case "comment":
                return comment(me(req), b);
            case "removeComment":
                return removeComment(me(req), b);
            case "giveOrCancelCommentLike":
                return like(me(req), comment(s(b, "commentId")), "commentId", b);
            case "payOrCancelAttention":
                return payOrCancelAttention(me(req), b);
            case "publishRightsProtection":
                return publishRightsProtection(me(req), b);
            case "findCompletedAppraisalOrders":
                return findCompletedAppraisalOrders(b);
            case "findBrands":
                return findBrands(b);
            case "modifyUserInfo":
                return modifyUserInfo(me(req), b);
            case "findPaidAttentionUsers":
            case "findFans":
                return attentionOrFans(action.equals("findFans"), req, b);
            case "tencentIMChatForbidden":
                return chatForbidden(req, b);
            case "applyMaintain":
                return apply(maintains, "WX", "Evaluating", me(req), b);
            case "applyCounterPurchase":
                return apply(purchases, "HG", "WAITING", me(req), b);
            case "findMaintains":
                return page(mine(maintains, me(req)), b, "maintains");
            case "findCounterPurchases":
                return page(mine(purchases, me(req)), b, "counterPurchases");
            case "findDepositConfig":
                return catalog.getAsJsonObject("depositConfig").deepCopy();
            case "cancelAccount":
                return cancelAccount(me(req));
            default:
                throw new Fail(NO_ACTION, "不支持的请求: " + action);
        }
    }

    // ---- config, sign-in, users ----

    private JsonObject findCategories(JsonObject b) {
        int version = n(catalog, "categoryVersion", 1);
        if (n(b, "version", 0) == version) {
            return new JsonObject();
        }
        JsonArray cats = new JsonArray();
        for (JsonObject c : list(catalog.get("categories"))) {
            cats.add(categoryView(c));
        }
        return obj("version", version, "categories", cats);
    }

    private JsonObject sendVerificationCode(JsonObject b) {
        String phone = s(b, "phone");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(BAD_PHONE, "请输入正确的手机号");
        }
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + codeLifeMillis)});
        System.out.println("[server] code for " + phone + ": " + code);
        return obj("verificationCode", md5(code));
    }

    private JsonObject loginOrReg(JsonObject b) {
        String phone = s(b, "phone");
        String[] code = codes.get(phone);
        if (code == null) {
            throw new Fail(BAD_CODE, "请先获取验证码");
        }
        if (System.currentTimeMillis() >= Long.parseLong(code[1])) {
            codes.remove(phone);
            throw new Fail(CODE_EXPIRED, "验证码已过期，请重新获取");
        }
        if (!code[0].equals(s(b, "verificationCode"))) {
            throw new Fail(BAD_CODE, "验证码错误");
        }
        codes.remove(phone);
        String userId = phones.get(phone);
        if (userId == null) {
            userId = s(addUser(phone, null), "userId");
            JsonObject inviter = users.get(s(b, "inviteUserId"));
            if (inviter != null && "INVITING".equals(s(inviter, "_inviteStatus"))) {
                JsonArray helpers = inviter.getAsJsonArray("_helpers");
                helpers.add(userId);
                if (helpers.size() >= INVITE_FRIENDS) {
                    inviter.addProperty("_inviteStatus", "INVITED");
                    addCoupon(s(inviter, "userId"), INVITE_COUPON);
                }
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return obj("token", token, "userId", userId);
    }

    private JsonObject addUser(String phone, String id) {
        int num = ++seq;
        String userId = id != null ? id : "u" + num;
        JsonObject u = obj("userId", userId, "phone", phone, "nickName", "用户" + phone.substring(phone.length() - 4),
                "portrait", base + "/files/portrait.png", "personalProfile", "", "psNum", String.valueOf(880000 + num),
                "userStatus", 0, "vipExpiredTime", 0, "_inviteStatus", "NOT_INVITE", "_helpers", new JsonArray());
        users.put(userId, u);
        phones.put(phone, userId);
        return u;
    }

    /** The signed-in user: 1000 without a token, 1002 for a token that finds nobody. */
    private String me(JsonObject req) {
        JsonObject info = req.has("baseInfo") && req.get("baseInfo").isJsonObject() ? req.getAsJsonObject("baseInfo") : null;
        String token = s(info, "token");
        if (token.isEmpty()) {
            throw new Fail(NOT_LOGGED_IN, "请先登录");
        }
        String userId = tokens.get(token);
        String claimed = s(info, "userId");
        if (userId == null || !users.containsKey(userId) || (!claimed.isEmpty() && !claimed.equals(userId))) {
            throw new Fail(BAD_TOKEN, "登录已失效，请重新登录");
        }
        return userId;
    }

    private String meOrNull(JsonObject req) {
        try {
            return me(req);
        } catch (Fail f) {
            return null;
        }
    }

    private JsonObject user(String id) {
        JsonObject u = users.get(id);
        if (u == null) {
            throw new Fail(NO_USER, "用户不存在");
        }
        return u;
    }

    private Set<String> following(String userId) {
        return follows.computeIfAbsent(userId, k -> new HashSet<>());
    }

    private Set<String> likesOf(String id) {
        return likes.computeIfAbsent(id, k -> new HashSet<>());
    }

    private JsonObject userView(JsonObject u, String viewer) {
        String id = s(u, "userId");
        JsonObject v = pub(u);
        if (!id.equals(viewer)) {
            v.remove("phone");
        }
        long liked = 0;
        for (JsonObject p : posts.values()) {
            liked += id.equals(s(p, "_owner")) ? likesOf(s(p, "rightsProtectionId")).size() : 0;
        }
        int fans = 0;
        for (Set<String> f : follows.values()) {
            fans += f.contains(id) ? 1 : 0;
        }
        int commented = 0;
        for (JsonObject c : comments.values()) {
            commented += id.equals(s(c, "_owner")) ? 1 : 0;
        }
        v.addProperty("fanHao", s(u, "psNum"));
        v.addProperty("industries", "");
        v.addProperty("likedNumber", liked);
        v.addProperty("attentionNumber", following(id).size());
        v.addProperty("fansNumber", fans);
        v.addProperty("commentNumber", commented);
        v.addProperty("isPaidAttention", viewer != null && following(viewer).contains(id));
        return v;
    }

    private JsonObject findUserBaseInfo(JsonObject req, JsonObject b) {
        String other = s(b, "specifiedUserId");
        if (other.isEmpty()) {
            String me = me(req);
            return userView(users.get(me), me);
        }
        return userView(user(other), meOrNull(req));
    }

    private JsonObject modifyUserInfo(String me, JsonObject b) {
        JsonObject u = users.get(me);
        for (String k : new String[]{"portrait", "nickName", "personalProfile"}) {
            if (!s(b, k).trim().isEmpty()) {
                u.addProperty(k, s(b, k).trim());
            }
        }
        return userView(u, me);
    }

    private JsonObject attentionOrFans(boolean fans, JsonObject req, JsonObject b) {
        String viewer = meOrNull(req);
        String whose = s(b, "specifiedUserId");
        if (whose.isEmpty()) {
            whose = me(req);
        }
        user(whose);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users.values()) {
            String id = s(u, "userId");
            if (fans ? following(id).contains(whose) : following(whose).contains(id)) {
                out.add(userView(u, viewer));
            }
        }
        return page(out, b, fans ? "fans" : "paidAttentionUsers");
    }

    private JsonObject payOrCancelAttention(String me, JsonObject b) {
        String other = s(user(s(b, "specifiedUserId")), "userId");
        if (other.equals(me)) {
            throw new Fail(BAD_INPUT, "不能关注自己");
        }
        boolean follow = bool(b, "isPaidAttention");
        if (follow && !following(me).add(other)) {
            throw new Fail(FOLLOWING, "已关注");
        }
        if (!follow && !following(me).remove(other)) {
            throw new Fail(NOT_FOLLOWING, "已取消关注");
        }
        return obj("isPaidAttention", follow);
    }

    private JsonObject cancelAccount(String me) {
        users.remove(me);
        phones.values().remove(me);
        tokens.values().removeIf(me::equals);
        follows.remove(me);
        for (Set<String> f : follows.values()) {
            f.remove(me);
        }
        return new JsonObject();
    }

    // ---- letters ----

    private JsonObject letter(String owner, String title, String content, String type, String messageId) {
        JsonObject l = obj("letterId", "L" + (++seq), "_owner", owner, "title", title, "content", content,
                "messageType", type, "messageId", messageId, "noticeTime", System.currentTimeMillis());
        letters.add(l);
        return l;
    }

    private List<JsonObject> myLetters(String me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : letters) {
            if (me.equals(s(l, "_owner"))) {
                out.add(pub(l));
            }
        }
        out.sort(Comparator.comparingLong((JsonObject l) -> l.get("noticeTime").getAsLong()).reversed());
        return out;
    }

    private JsonObject findNewestLetter(JsonObject req) {
        String me = meOrNull(req);
        List<JsonObject> mine = me == null ? new ArrayList<>() : myLetters(me);
        return mine.isEmpty() ? new JsonObject()
                : obj("letterId", s(mine.get(0), "letterId"), "title", s(mine.get(0), "title"));
    }

    // ---- catalog: categories, brands, series images, appraisers ----

    private JsonObject category(String id) {
        for (JsonObject c : list(catalog.get("categories"))) {
            if (s(c, "categoryId").equals(id)) {
                return c;
            }
        }
        throw new Fail(BAD_INPUT, "品类不存在");
    }

    private static JsonObject categoryView(JsonObject c) {
        JsonObject v = c.deepCopy();
        v.remove("series");
        return v;
    }

    private JsonObject brand(String idOrName) {
        for (JsonObject br : list(catalog.get("brands"))) {
            if (s(br, "brandId").equals(idOrName) || s(br, "brandName").equals(idOrName)) {
                return br;
            }
        }
        return null;
    }

    private JsonArray series(JsonObject category, String kind) {
        JsonArray out = new JsonArray();
        int i = 0;
        for (JsonElement name : category.getAsJsonObject("series").getAsJsonArray(kind)) {
            out.add(obj("seriesImageId", s(category, "categoryId") + "-" + kind.charAt(0) + (++i), "name", name,
                    "showImage", base + "/files/example.png", "exampleImage", base + "/files/example.png",
                    "image", "", "uri", ""));
        }
        return out;
    }

    private JsonObject brandsOf(JsonObject category) {
        JsonArray all = new JsonArray(), hot = new JsonArray();
        List<JsonObject> brands = list(catalog.get("brands"));
        brands.sort(Comparator.comparing((JsonObject br) -> s(br, "brandName")));
        for (JsonObject br : brands) {
            if (s(br, "categoryId").equals(s(category, "categoryId"))) {
                JsonObject v = obj("brandId", s(br, "brandId"), "brandName", s(br, "brandName"),
                        "necessaryImages", series(category, "necessary"), "optionalImages", series(category, "optional"));
                all.add(v);
                if (bool(br, "hot")) {
                    hot.add(v);
                }
            }
        }
        return obj("brands", all, "hotBrands", hot);
    }

    private JsonObject findSeriesImage(JsonObject b) {
        JsonObject c = category(s(b, "categoryId"));
        return obj("necessaryImages", series(c, "necessary"), "optionalImages", series(c, "optional"));
    }

    private JsonObject findBrands(JsonObject b) {
        int version = n(catalog, "brandVersion", 1);
        if (n(b, "version", 0) == version) {
            return new JsonObject();
        }
        JsonArray all = new JsonArray(), hot = new JsonArray();
        for (JsonObject br : list(catalog.get("brands"))) {
            JsonObject v = obj("brandId", s(br, "brandId"), "name", s(br, "brandName"), "logo", base + "/files/logo.png",
                    "officialSite", base + "/pages/brand-" + s(br, "brandId") + ".html");
            all.add(v);
            if (bool(br, "hot")) {
                hot.add(v);
            }
        }
        return obj("version", version, "brands", all, "hotBrands", hot);
    }

    private JsonObject appraiser(String id) {
        for (JsonObject a : list(catalog.get("appraisers"))) {
            if (s(a, "appraiserId").equals(id)) {
                return a;
            }
        }
        throw new Fail(NO_USER, "鉴定师不存在");
    }

    private JsonObject findAppraisers() {
        JsonArray out = new JsonArray();
        for (JsonObject a : list(catalog.get("appraisers"))) {
            JsonObject v = a.deepCopy();
            v.remove("categoryIds");
            out.add(v);
        }
        return obj("appraisers", out);
    }

    private JsonObject appraiserDetail(JsonObject a) {
        JsonObject v = a.deepCopy();
        StringBuilder names = new StringBuilder();
        for (JsonElement id : v.remove("categoryIds").getAsJsonArray()) {
            names.append(names.length() == 0 ? "" : "、").append(s(category(id.getAsString()), "name"));
        }
        v.addProperty("categoryNames", names.toString());
        return v;
    }

    private JsonObject versedCategories(JsonObject a) {
        JsonArray out = new JsonArray();
        for (JsonElement id : a.getAsJsonArray("categoryIds")) {
            out.add(categoryView(category(id.getAsString())));
        }
        return obj("categories", out);
    }

    private JsonObject versedBrands(JsonObject a, JsonObject category) {
        return a.getAsJsonArray("categoryIds").contains(category.get("categoryId")) ? brandsOf(category)
                : obj("brands", new JsonArray(), "hotBrands", new JsonArray());
    }

    private JsonObject appraiserApply(String me, JsonObject b) {
        String text = s(b, "personalProfile").trim();
        if (text.isEmpty()) {
            throw new Fail(BAD_INPUT, "请填写个人简介");
        }
        applications.add(obj("_owner", me, "personalProfile", text, "createTime", System.currentTimeMillis()));
        return new JsonObject();
    }

    // ---- appraisal orders, payment, coupons, invites ----

    private JsonArray photos(int count) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < count; i++) {
            a.add(base + "/files/photo.png");
        }
        return a;
    }

    private void fillOrder(JsonObject o, String brandId, String categoryId, JsonArray images) {
        JsonObject br = brand(brandId);
        JsonObject c = category(br != null ? s(br, "categoryId") : categoryId);
        o.addProperty("brandId", br == null ? "" : s(br, "brandId"));
        o.addProperty("brandName", br == null ? "" : s(br, "brandName"));
        o.addProperty("categoryId", s(c, "categoryId"));
        o.addProperty("categoryName", s(c, "name"));
        o.addProperty("categoryImage", s(c, "image"));
        o.add("images", images);
        o.addProperty("hasImages", images.size() > 0);
    }

    /** The order named in the body: 7000 when missing, 7003 when not the caller's (unless public). */
    private JsonObject order(JsonObject b, String me, boolean ownOnly) {
        JsonObject o = orders.get(s(b, "appraisalOrderNum"));
        if (o == null || "WAIT_PAY".equals(s(o, "orderStatus")) && !s(o, "_owner").equals(me)) {
            throw new Fail(NO_ORDER, "订单不存在");
        }
        boolean open = !ownOnly && "APPRAISAL_COMPLETED".equals(s(o, "orderStatus"));
        if (!open && !s(o, "_owner").equals(me)) {
            if (me == null) {
                throw new Fail(NOT_LOGGED_IN, "请先登录");
            }
            throw new Fail(NOT_YOURS, "不是您的订单");
        }
        return o;
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject v = pub(o);
        JsonArray images = o.getAsJsonArray("images");
        v.addProperty("image", images.size() > 0 ? images.get(0).getAsString() : s(o, "categoryImage"));
        v.add("allImages", images.deepCopy());
        boolean posted = false;
        for (JsonObject p : posts.values()) {
            posted |= s(p, "appraisalOrderNum").equals(s(o, "appraisalOrderNum"));
        }
        v.addProperty("hasPublishedRightsProtection", posted);
        return v;
    }

    private JsonObject orderDetail(JsonObject o) {
        JsonObject v = orderView(o);
        JsonObject owner = users.get(s(o, "_owner"));
        v.addProperty("userId", s(o, "_owner"));
        v.addProperty("nickName", s(owner, "nickName"));
        v.addProperty("portrait", s(owner, "portrait"));
        JsonArray appraisers = new JsonArray();
        if (!s(o, "appraiserId").isEmpty()) {
            JsonObject a = appraiser(s(o, "appraiserId"));
            appraisers.add(obj("nickName", s(a, "nickName"), "portrait", s(a, "portrait")));
        }
        v.add("allAppraisers", appraisers);
        return v;
    }

    private List<JsonObject> sortedOrders(String owner) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (!"WAIT_PAY".equals(s(o, "orderStatus")) && (owner == null || owner.equals(s(o, "_owner")))) {
                out.add(o);
            }
        }
        out.sort(Comparator.comparingLong((JsonObject o) -> o.get("createTime").getAsLong()).reversed());
        return out;
    }

    private JsonObject findAppraisalOrders(String me, JsonObject b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : sortedOrders(me)) {
            if (s(b, "appraiserId").isEmpty() || s(b, "appraiserId").equals(s(o, "appraiserId"))) {
                out.add(orderView(o));
            }
        }
        return page(out, b, "appraisalOrders");
    }

    private JsonObject findCompletedAppraisalOrders(JsonObject b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : sortedOrders(null)) {
            if ("APPRAISAL_COMPLETED".equals(s(o, "orderStatus"))
                    && (s(b, "categoryId").isEmpty() || s(b, "categoryId").equals(s(o, "categoryId")))) {
                out.add(orderView(o));
            }
        }
        return page(out, b, "appraisalOrders");
    }

    private JsonObject appraisal(String me, JsonObject b) {
        JsonArray images = new JsonArray();
        for (String url : strings(b, "images")) {
            images.add(url);
        }
        JsonObject o;
        if (!bool(b, "isNewAppraisalOrder")) {
            o = order(b, me, true);
            if (!"RETURNED".equals(s(o, "orderStatus"))) {
                throw new Fail(WRONG_STATE, "该订单不能重新提交");
            }
            o.addProperty("orderStatus", "APPRAISAL_PROCESSING");
            o.add("images", images);
            o.addProperty("hasImages", images.size() > 0);
            o.addProperty("leaveMessages", "");
            o.addProperty("createTime", System.currentTimeMillis());
        } else {
            if (brand(s(b, "brandId")) == null && s(b, "categoryId").isEmpty()) {
                throw new Fail(BAD_INPUT, "请选择品牌");
            }
            if (!s(b, "appraiserId").isEmpty()) {
                appraiser(s(b, "appraiserId"));
            }
            String num = "JD" + (200000 + (++seq));
            o = obj("appraisalOrderNum", num, "_owner", me, "orderStatus", "WAIT_PAY", "orderType", "NORMAL_APPRAISAL",
                    "appraisalResult", "", "appraiserId", s(b, "appraiserId"), "leaveMessages", "",
                    "createTime", System.currentTimeMillis(), "applyTime", System.currentTimeMillis());
            fillOrder(o, s(b, "brandId"), s(b, "categoryId"), images);
            orders.put(num, o);
        }
        for (String k : new String[]{"purchasePrice", "purchaseChannel", "remark"}) {
            if (b.has(k) || !o.has(k)) {
                o.addProperty(k, s(b, k));
            }
        }
        return obj("appraisalOrderNum", s(o, "appraisalOrderNum"));
    }

    private JsonObject createOrder(String me, JsonObject b) {
        if (!s(b, "productId").isEmpty()) {
            return vipOrder(me, b);
        }
        JsonObject o = order(b, me, true);
        if (!"WAIT_PAY".equals(s(o, "orderStatus"))) {
            throw new Fail(WRONG_STATE, "订单已支付");
        }
        double price;
        if (!s(o, "appraiserId").isEmpty()) {
            price = d(appraiser(s(o, "appraiserId")), "price");
        } else {
            JsonObject c = category(s(o, "categoryId"));
            price = d(c, "threeAppraiser".equals(s(b, "appraisalType")) ? "threeAppraiserPrice" : "singleAppraiserPrice");
        }
        String couponId = s(b, "couponId");
        if (!couponId.isEmpty()) {
            JsonObject c = coupons.get(couponId);
            if (c == null || !me.equals(s(c, "_owner")) || !"TO_BE_USED".equals(couponStatus(c))) {
                throw new Fail(BAD_COUPON, "优惠券不可用");
            }
            price -= d(c, "amount");
        }
        price = Math.max(0, price);
        String tradeNo = "T" + System.currentTimeMillis() + (++seq);
        JsonObject pay = obj("tradeNo", tradeNo, "_owner", me, "appraisalOrderNum", s(o, "appraisalOrderNum"),
                "amount", price, "couponId", couponId, "appraisalType", s(b, "appraisalType"),
                "orderStatus", price > 0 ? "NOT_PAY" : "SUCCESS");
        payOrders.put(tradeNo, pay);
        if (price <= 0) {
            settle(pay);
        }
        return obj("tradeNo", tradeNo, "currentTime", System.currentTimeMillis(), "needToPay", price > 0,
                "orderInfoForWeChat", weChatPay(tradeNo), "orderInfoForAlipay", new JsonObject());
    }

    /** The signed request that the app hands to WeChat's OpenSDK. */
    private JsonObject weChatPay(String tradeNo) {
        String now = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = md5(tradeNo + random.nextLong());
        // The sign here is an upper-case MD5 of the trade number, nonce, timestamp and a key made
        // at start-up. WeChat Pay instead signs the sorted request fields together with the
        // merchant's key, so WeChat cannot verify this request.
        return obj("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + tradeNo,
                "packageMsg", "Sign=WXPay", "noncestr", nonce, "timestamp", now,
                "sign", md5(tradeNo + nonce + now + sigKey).toUpperCase());
    }

    /** A VIP card (depositConfig's productId): a pay order for its preferential price. */
    private JsonObject vipOrder(String me, JsonObject b) {
        for (JsonObject c : list(catalog.getAsJsonObject("depositConfig").get("priceConfigs"))) {
            if (s(c, "productId").equals(s(b, "productId"))) {
                String tradeNo = "T" + System.currentTimeMillis() + (++seq);
                payOrders.put(tradeNo, obj("tradeNo", tradeNo, "_owner", me, "amount", d(c, "preferentialPrice"),
                        "_vipDays", c.get("expireDays"), "orderStatus", "NOT_PAY"));
                return obj("tradeNo", tradeNo, "currentTime", System.currentTimeMillis() / 1000, "needToPay", true,
                        "orderInfoForWeChat", weChatPay(tradeNo), "orderInfoForAlipay", new JsonObject());
            }
        }
        throw new Fail(BAD_INPUT, "没有这个会员套餐");
    }

    /** A paid pay order starts the appraisal (the order is dispatched, the coupon spent) or the VIP time. */
    private void settle(JsonObject pay) {
        if (pay.has("_vipDays")) {
            JsonObject u = users.get(s(pay, "_owner"));
            long from = Math.max(System.currentTimeMillis() / 1000, u.get("vipExpiredTime").getAsLong());
            u.addProperty("userStatus", 1);
            u.addProperty("vipExpiredTime", from + pay.remove("_vipDays").getAsLong() * 86400);
            return;
        }
        JsonObject o = orders.get(s(pay, "appraisalOrderNum"));
        if (o == null || !"WAIT_PAY".equals(s(o, "orderStatus"))) {
            return;
        }
        long now = System.currentTimeMillis();
        o.addProperty("orderStatus", "APPRAISAL_PROCESSING");
        o.addProperty("appraisalType", s(pay, "appraisalType"));
        o.addProperty("createTime", now);
        o.addProperty("dispatchTime", now);
        if (s(o, "appraiserId").isEmpty()) {
            for (JsonObject a : list(catalog.get("appraisers"))) {
                if (s(o, "appraiserId").isEmpty() && a.getAsJsonArray("categoryIds").contains(o.get("categoryId"))) {
                    o.addProperty("appraiserId", s(a, "appraiserId"));
                }
            }
        }
        JsonObject c = coupons.get(s(pay, "couponId"));
        if (c != null) {
            c.addProperty("status", "USED");
        }
        letter(s(o, "_owner"), "鉴定订单已提交", "您的订单" + s(o, "appraisalOrderNum") + "已提交，鉴定师正在处理",
                "order", s(o, "appraisalOrderNum"));
    }

    private JsonObject orderInfo(String me, JsonObject b) {
        JsonObject pay = payOrders.get(s(b, "tradeNo"));
        if (pay == null) {
            throw new Fail(NO_ORDER, "订单不存在");
        }
        if (!me.equals(s(pay, "_owner"))) {
            throw new Fail(NOT_YOURS, "不是您的订单");
        }
        if ("SUCCESS".equals(s(pay, "orderStatus"))) {
            settle(pay);
        }
        JsonObject u = users.get(me);
        return obj("orderStatus", s(pay, "orderStatus"), "userStatus", u.get("userStatus"),
                "vipExpiredTime", u.get("vipExpiredTime"));
    }

    private String couponStatus(JsonObject c) {
        return "TO_BE_USED".equals(s(c, "status")) && c.get("validTime").getAsLong() < System.currentTimeMillis()
                ? "EXPIRED" : s(c, "status");
    }

    private void addCoupon(String owner, int amount) {
        String id = "C" + (++seq);
        long now = System.currentTimeMillis();
        coupons.put(id, obj("couponId", id, "_owner", owner, "amount", amount, "status", "TO_BE_USED",
                "createTime", now, "validTime", now + 30 * 24 * HOUR));
    }

    private List<JsonObject> myCoupons(String me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : coupons.values()) {
            if (me.equals(s(c, "_owner"))) {
                JsonObject v = pub(c);
                v.addProperty("status", couponStatus(c));
                out.add(0, v);
            }
        }
        return out;
    }

    private JsonObject usableCoupon(String me) {
        JsonObject best = null;
        int count = 0;
        for (JsonObject c : myCoupons(me)) {
            if ("TO_BE_USED".equals(s(c, "status"))) {
                count++;
                best = best == null || d(c, "amount") > d(best, "amount") ? c : best;
            }
        }
        return best == null ? obj("usableCouponCount", 0)
                : obj("usableCouponCount", count, "couponId", s(best, "couponId"), "amount", best.get("amount"));
    }

    private JsonObject findCoupons(String me, JsonObject b) {
        return page(myCoupons(me), b, "coupons");
    }

    private JsonObject submitSurvey(String me, JsonObject b) {
        if (s(b, "knownPlatform").trim().isEmpty()) {
            throw new Fail(BAD_INPUT, "请选择一项");
        }
        users.get(me).addProperty("_knownPlatform", s(b, "knownPlatform"));
        return new JsonObject();
    }

    private JsonObject invitePage(JsonObject u) {
        JsonArray helpers = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("_helpers")) {
            if (users.containsKey(id.getAsString())) {
                helpers.add(userView(users.get(id.getAsString()), s(u, "userId")));
            }
        }
        return obj("couponAmount", INVITE_COUPON, "friendsCount", INVITE_FRIENDS, "image", base + "/files/banner.png",
                "status", s(u, "_inviteStatus"), "helpUsers", helpers);
    }

    /** Starts an invite round (or a new one after a finished round); friends who sign up help. */
    private JsonObject invite(JsonObject u) {
        if (!"INVITING".equals(s(u, "_inviteStatus"))) {
            u.addProperty("_inviteStatus", "INVITING");
            u.add("_helpers", new JsonArray());
        }
        return invitePage(u);
    }

    // ---- report, appeal, lookup, supplement ----

    private JsonObject appraisalReport(JsonObject o) {
        if (!"APPRAISAL_COMPLETED".equals(s(o, "orderStatus"))) {
            throw new Fail(NOT_COMPLETED, "鉴定尚未完成");
        }
        return obj("appraisalReportUrl", base + "/files/report.png");
    }

    private JsonObject appeal(String me, JsonObject b) {
        JsonObject o = order(b, me, true);
        String text = s(b, "appealContent").trim();
        if (text.isEmpty()) {
            throw new Fail(BAD_INPUT, "请填写申诉内容");
        }
        if (!"APPRAISAL_COMPLETED".equals(s(o, "orderStatus"))) {
            throw new Fail(NOT_COMPLETED, "鉴定尚未完成");
        }
        String id = "AP" + (++seq);
        appeals.put(id, obj("appealId", id, "_owner", me, "appraisalOrderNum", s(o, "appraisalOrderNum"),
                "appealContent", text, "handleContent", "", "createTime", System.currentTimeMillis()));
        letter(me, "申诉已提交", "您对订单" + s(o, "appraisalOrderNum") + "的申诉已提交", "appeal", id);
        return obj("appealId", id);
    }

    private JsonObject appealDetail(String me, JsonObject b) {
        JsonObject a = appeals.get(s(b, "appealId"));
        if (a == null) {
            throw new Fail(NO_ORDER, "申诉不存在");
        }
        if (!me.equals(s(a, "_owner"))) {
            throw new Fail(NOT_YOURS, "不是您的申诉");
        }
        JsonObject o = orders.get(s(a, "appraisalOrderNum"));
        JsonObject v = pub(a);
        v.addProperty("appraisalResult", s(o, "appraisalResult"));
        v.addProperty("categoryName", s(o, "categoryName"));
        v.addProperty("appraisalTime", o != null && o.has("appraisalTime") ? o.get("appraisalTime").getAsLong() : 0);
        return v;
    }

    private JsonObject queryAppraisalOrders(JsonObject b) {
        JsonObject o = orders.get(s(b, "query").trim());
        if (o == null || "WAIT_PAY".equals(s(o, "orderStatus"))) {
            throw new Fail(NO_ORDER, "未查询到该订单");
        }
        JsonObject v = orderView(o);
        JsonObject out = new JsonObject();
        for (String k : new String[]{"appraisalOrderNum", "image", "orderStatus", "appraisalTime", "categoryName",
                "appraisalResult", "purchaseChannel"}) {
            if (v.has(k)) {
                out.add(k, v.get(k));
            }
        }
        return out;
    }

    private JsonObject renewImages(JsonObject o, JsonObject b) {
        List<String> urls = strings(b, "images");
        if (urls.isEmpty()) {
            throw new Fail(BAD_INPUT, "请上传图片");
        }
        if (!"APPRAISAL_PROCESSING".equals(s(o, "orderStatus"))) {
            throw new Fail(WRONG_STATE, "该订单不能补充图片");
        }
        JsonArray images = o.getAsJsonArray("images");
        for (String url : urls) {
            images.add(url);
        }
        o.addProperty("hasImages", true);
        o.addProperty("remark", s(b, "mark"));
        return new JsonObject();
    }

    // ---- community: rights-protection posts, comments, likes ----

    private JsonObject post(String id) {
        JsonObject p = posts.get(id);
        if (p == null) {
            throw new Fail(NO_POST, "内容已删除");
        }
        return p;
    }

    private JsonObject comment(String id) {
        JsonObject c = comments.get(id);
        if (c == null) {
            throw new Fail(NO_COMMENT, "评论已删除");
        }
        return c;
    }

    private JsonObject author(JsonObject v, String owner) {
        JsonObject u = users.get(owner);
        v.addProperty("userId", owner);
        v.addProperty("nickName", u == null ? "已注销用户" : s(u, "nickName"));
        v.addProperty("portrait", u == null ? "" : s(u, "portrait"));
        return v;
    }

    private JsonObject postView(JsonObject p, String viewer) {
        String id = s(p, "rightsProtectionId");
        JsonObject v = author(pub(p), s(p, "_owner"));
        int count = 0;
        for (JsonObject c : comments.values()) {
            count += id.equals(s(c, "_post")) ? 1 : 0;
        }
        v.addProperty("likeNumber", likesOf(id).size());
        v.addProperty("commentNumber", count);
        v.addProperty("imageNumber", p.getAsJsonArray("images").size());
        v.addProperty("isLiked", likesOf(id).contains(viewer));
        v.addProperty("isPaidAttention", viewer != null && following(viewer).contains(s(p, "_owner")));
        return v;
    }

    private JsonObject commentView(JsonObject c, String viewer) {
        String id = s(c, "commentId");
        JsonObject v = author(pub(c), s(c, "_owner"));
        v.addProperty("isOwn", s(c, "_owner").equals(viewer));
        v.addProperty("isLiked", likesOf(id).contains(viewer));
        v.addProperty("likeNumber", likesOf(id).size());
        v.addProperty("childrenCount", 0);
        return v;
    }

    private JsonObject findRightsProtections(String viewer, JsonObject b) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            out.add(0, postView(p, viewer));
        }
        return page(out, b, "rightsProtections");
    }

    /** Likes or unlikes a post or a comment: 4001 when already liked, 4002 when already not. */
    private JsonObject like(String me, JsonObject target, String idKey, JsonObject b) {
        Set<String> set = likesOf(s(target, idKey));
        boolean positive = bool(b, "isPositive");
        if (positive && !set.add(me)) {
            throw new Fail(LIKED, "已点赞");
        }
        if (!positive && !set.remove(me)) {
            throw new Fail(NOT_LIKED, "已取消点赞");
        }
        return obj("isLiked", positive, "likeNumber", set.size());
    }

    private JsonObject findComments(String viewer, JsonObject b) {
        String id = s(post(s(b, "rightsProtectionId")), "rightsProtectionId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (id.equals(s(c, "_post"))) {
                out.add(0, commentView(c, viewer));
            }
        }
        return page(out, b, "comments");
    }

    private JsonObject comment(String me, JsonObject b) {
        String postId = s(post(s(b, "rightsProtectionId")), "rightsProtectionId");
        String text = s(b, "comment").trim();
        if (text.isEmpty()) {
            throw new Fail(BAD_INPUT, "请输入评论内容");
        }
        String id = "CM" + (++seq);
        JsonObject c = obj("commentId", id, "_owner", me, "_post", postId, "commentContent", text,
                "commentTimestamp", System.currentTimeMillis());
        comments.put(id, c);
        return commentView(c, me);
    }

    private JsonObject removeComment(String me, JsonObject b) {
        JsonObject c = comment(s(b, "commentId"));
        if (!me.equals(s(c, "_owner"))) {
            throw new Fail(NOT_OWN_COMMENT, "只能删除自己的评论");
        }
        comments.remove(s(c, "commentId"));
        likes.remove(s(c, "commentId"));
        return new JsonObject();
    }

    private JsonObject publishRightsProtection(String me, JsonObject b) {
        JsonObject o = order(b, me, true);
        for (JsonObject p : posts.values()) {
            if (s(p, "appraisalOrderNum").equals(s(o, "appraisalOrderNum"))) {
                throw new Fail(ALREADY_POSTED, "该订单已发布过维权");
            }
        }
        if (!"APPRAISAL_COMPLETED".equals(s(o, "orderStatus"))) {
            throw new Fail(NOT_COMPLETED, "鉴定尚未完成");
        }
        List<String> urls = strings(b, "images");
        if (s(b, "title").trim().isEmpty() || s(b, "content").trim().isEmpty() || urls.size() < 3) {
            throw new Fail(BAD_INPUT, "请填写标题、内容并上传至少三张图片");
        }
        JsonArray images = new JsonArray();
        urls.forEach(images::add);
        String id = "RP" + (posts.size() + 1);
        JsonObject p = obj("rightsProtectionId", id, "_owner", me, "appraisalOrderNum", s(o, "appraisalOrderNum"),
                "title", s(b, "title").trim(), "content", s(b, "content").trim(), "images", images,
                "publishTimeStamp", System.currentTimeMillis(), "appraisalResult", s(o, "appraisalResult"));
        posts.put(id, p);
        return postView(p, me);
    }

    // ---- chat, maintenance, buy-back ----

    /** Chat is open for 48 hours after the user's latest order with the appraiser, muted otherwise. */
    private JsonObject chatForbidden(JsonObject req, JsonObject b) {
        String userId = s(b, "appraisalUserId").isEmpty() ? me(req) : s(b, "appraisalUserId");
        long latest = 0;
        for (JsonObject o : sortedOrders(userId)) {
            if (s(o, "appraiserId").equals(s(b, "appraiserId"))) {
                latest = Math.max(latest, o.get("createTime").getAsLong());
            }
        }
        long left = CHAT_SECONDS - (System.currentTimeMillis() - latest) / 1000;
        return left <= 0 ? obj("isForbidden", true)
                : obj("isForbidden", false, "expireTime", left, "totalExpireTime", CHAT_SECONDS);
    }

    private JsonObject application(String prefix, JsonObject m, String status, JsonArray images) {
        JsonObject c = category(s(m, "categoryId"));
        String num = prefix + (300000 + (++seq));
        m.addProperty("maintainNum", num);
        m.addProperty("counterPurchaseNum", num);
        m.addProperty("status", status);
        m.addProperty("evaluateResult", status);
        m.addProperty("categoryName", s(c, "name"));
        m.addProperty("categoryImage", s(c, "image"));
        m.addProperty("goodsImage", images.size() > 0 ? images.get(0).getAsString() : s(c, "image"));
        m.add("goodsImages", images);
        m.addProperty("createTime", System.currentTimeMillis());
        return m;
    }

    private JsonObject apply(List<JsonObject> into, String prefix, String status, String me, JsonObject b) {
        List<String> urls = strings(b, "goodsImages");
        if (s(b, "goodsBrand").trim().isEmpty() || urls.size() < 3) {
            throw new Fail(BAD_INPUT, "请填写品牌并上传至少三张图片");
        }
        JsonObject m = b.deepCopy();
        m.addProperty("_owner", me);
        JsonArray images = new JsonArray();
        urls.forEach(images::add);
        into.add(application(prefix, m, status, images));
        return obj("maintainNum", s(m, "maintainNum"), "counterPurchaseNum", s(m, "counterPurchaseNum"));
    }

    private List<JsonObject> mine(List<JsonObject> all, String me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : all) {
            if (me.equals(s(m, "_owner"))) {
                out.add(0, pub(m));
            }
        }
        return out;
    }

    // ---- mall (paths after the mall base URL) ----

    /** A mall reply {data: ...}, or null for an unknown path or product (404). */
    synchronized JsonElement mall(String method, String path, Map<String, String> q, String body) {
        if (path.equals("/home/recommendBrandList")) {
            String type = q.containsKey("productType") ? q.get("productType") : q.get("cateId");
            JsonArray out = new JsonArray();
            for (JsonObject br : list(catalog.get("mallBrands"))) {
                if (s(br, "productType").equals(type)) {
                    out.add(obj("id", br.get("id"), "name", s(br, "name"), "logo", s(br, "logo")));
                }
            }
            return obj("data", out);
        }
        if (path.equals("/home/productCateList/0")) {
            return obj("data", JsonParser.parseString("[{\"id\":2,\"name\":\"二手包\"},{\"id\":3,\"name\":\"中古包\"}]"));
        }
        if (path.equals("/home/recommendProductList")) {
            String type = "3".equals(q.get("cateId")) ? "MESOID" : "OLD_PRODUCT";
            return products(obj("productType", type, "pageNum", q.get("pageNum"), "pageSize", q.get("pageSize")));
        }
        if (path.equals("/oldOrMesoid/findAllProducts") && "POST".equals(method)) {
            JsonObject b;
            try {
                b = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                b = new JsonObject();
            }
            return products(b);
        }
        if (path.startsWith("/oldOrMesoid/detail/")) {
            String id = path.substring(20);
            for (JsonObject p : list(catalog.get("products"))) {
                if (s(p, "skuId").equals(id)) {
                    return obj("data", p.deepCopy());
                }
            }
        }
        return null;
    }

    private JsonObject products(JsonObject b) {
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject p : list(catalog.get("products"))) {
            if ((s(b, "productType").isEmpty() || s(b, "productType").equals(s(p, "productType")))
                    && (s(b, "brandId").isEmpty() || s(b, "brandId").equals(s(p, "brandId")))
                    && s(p, "name").contains(s(b, "productName"))) {
                match.add(obj("skuId", p.get("skuId"), "name", s(p, "name"), "image", s(p, "image"), "price", p.get("price")));
            }
        }
        int size = Math.max(1, n(b, "pageSize", 10));
        int pageNum = Math.max(1, n(b, "pageNum", 1));
        int totalPage = Math.max(1, (match.size() + size - 1) / size);
        JsonArray out = new JsonArray();
        for (int i = (pageNum - 1) * size; i < Math.min(match.size(), pageNum * size); i++) {
            out.add(match.get(i));
        }
        return obj("data", obj("pageNum", pageNum, "pageSize", size, "totalPage", totalPage, "products", out));
    }

    // ---- JSON helpers ----

    private static JsonObject page(List<JsonObject> all, JsonObject b, String key) {
        int start = Math.max(0, n(b, "startIndex", 0));
        int end = Math.min(all.size(), start + Math.max(1, n(b, "pageSize", 15)));
        JsonArray a = new JsonArray();
        for (int i = start; i < end; i++) {
            a.add(all.get(i));
        }
        return obj(key, a, "startIndex", String.valueOf(end), "hasNext", end < all.size());
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject o, String k, int def) {
        try {
            return (int) Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equalsIgnoreCase(s(o, k));
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull() && !x.getAsString().trim().isEmpty()) {
                    out.add(x.getAsString().trim());
                }
            }
        }
        return out;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? "" : v.toString());
            }
        }
        return o;
    }

    /** A copy without the server's own fields (those starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                v.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return v;
    }

    static JsonArray arr(Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
