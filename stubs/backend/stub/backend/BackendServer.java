// Stand-in for the app's backend (test scope): the HTTP server the app, the Qiniu SDK and the login SDKs talk to.
package stub.backend;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import static stub.backend.Json.obj;

/**
 * Binds 127.0.0.1 on a free port. Paths: /v1/... the app's API (see UrlUtil), /media/... files,
 * POST / or /up/ the Qiniu form upload, /wx/sns/... WeChat OAuth, /weibo/2/users/show.json Weibo.
 */
public final class BackendServer {

    public static final String SESSION_HEADER = "X-Transmission-Session-Id";
    static final String NOT_LOGGED_IN = "未登录";

    private final Store store = new Store();

    private final NanoHTTPD http = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            return BackendServer.this.serve(session);
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }
    };

    private BackendServer() {
    }

    /** Starts a server with a fresh copy of the seed and points the app's settings at it. */
    public static BackendServer start() {
        BackendServer s = new BackendServer();
        try {
            s.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            s.store.host = "http://127.0.0.1:" + s.port();
            s.store.load();
        } catch (IOException e) {
            s.stop();
            throw new UncheckedIOException(e);
        }
        System.setProperty("cartoon.api", s.url("/v1/"));
        System.setProperty("cartoon.wx.api", s.url("/wx/"));
        System.setProperty("cartoon.weibo.api", s.url("/weibo/"));
        System.setProperty("cartoon.upload", "127.0.0.1:" + s.port());
        return s;
    }

    public void stop() {
        http.stop();
    }

    public int port() {
        return http.getListeningPort();
    }

    public String url(String path) {
        return store.host + (path.startsWith("/") ? path : "/" + path);
    }

    // ---------------------------------------------------------------- read-only views for tests

    /** A session for a seeded or created user, as if that user had logged in. */
    public String sessionFor(String uid) {
        synchronized (store) {
            if (!store.users.containsKey(uid)) throw new IllegalArgumentException("no user " + uid);
            return newSession(uid);
        }
    }

    public List<String> proposals() {
        synchronized (store) {
            return new ArrayList<>(store.proposals);
        }
    }

    /** Bytes stored by the Qiniu upload endpoint under key, or null. */
    public byte[] uploaded(String key) {
        synchronized (store) {
            return store.uploads.get(key);
        }
    }

    /** The feed as an anonymous viewer sees it, plus "published" and "deleted"; null if unknown. */
    public Map<String, Object> feed(String id) {
        synchronized (store) {
            Store.Feed f = store.feeds.get(id);
            if (f == null) return null;
            Map<String, Object> m = store.feedJson(f, null);
            m.put("published", f.published);
            m.put("deleted", f.deleted);
            return m;
        }
    }

    /** The user's JSON plus "follows" (album ids), "favors" (feed ids) and "signs" (ISO dates); null if unknown. */
    public Map<String, Object> user(String id) {
        synchronized (store) {
            Store.User u = store.users.get(id);
            if (u == null) return null;
            Map<String, Object> m = store.userJson(u);
            m.put("follows", new ArrayList<>(u.follows));
            m.put("favors", new ArrayList<>(u.favors));
            List<Object> signs = new ArrayList<>();
            for (LocalDate d : u.signs) signs.add(d.toString());
            m.put("signs", signs);
            return m;
        }
    }

    /** Comments on (type, id), newest first, each with the album_id it was posted with. */
    public List<Map<String, Object>> comments(String type, String id) {
        synchronized (store) {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Store.Comment c : store.commentsOf(type, id)) {
                Map<String, Object> m = store.commentJson(c);
                m.put("album_id", c.albumId);
                l.add(m);
            }
            return l;
        }
    }

    // ---------------------------------------------------------------- HTTP

    /** One request: method, path segments, first value of each parameter, viewer. */
    private static final class Req {
        Method method;
        String[] seg;
        Map<String, String> p = new HashMap<>();
        Map<String, String> files = new HashMap<>();
        Store.User user;
        String session;

        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        int intP(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private Response serve(IHTTPSession session) {
        Req r = new Req();
        r.method = session.getMethod();
        try {
            if (r.method == Method.POST || r.method == Method.PUT) session.parseBody(r.files);
        } catch (Exception e) {
            return json(Response.Status.BAD_REQUEST, obj("code", 400, "msg", "bad body"));
        }
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet())
            if (!e.getValue().isEmpty()) r.p.put(e.getKey(), e.getValue().get(0));
        String uri = session.getUri();
        r.seg = uri.substring(1).split("/", -1);
        try {
            Response resp;
            synchronized (store) {
                r.session = session.getHeaders().get(SESSION_HEADER.toLowerCase(Locale.ROOT));
                String uid = r.session == null ? null : store.sessions.get(r.session);
                r.user = uid == null ? null : store.users.get(uid);
                resp = route(r, uri);
            }
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
            return json(Response.Status.INTERNAL_ERROR, obj("code", 500, "msg", String.valueOf(e)));
        } finally {
            for (String f : r.files.values()) new java.io.File(f).delete();
        }
    }

    private Response route(Req r, String uri) throws Exception {
        String[] s = r.seg;
        String first = s[0];
        if (first.equals("media") && r.method == Method.GET) return media(uri.substring("/media/".length()));
        if ((uri.equals("/") || first.equals("up")) && r.method == Method.POST) return qiniuUpload(r);
        if (first.equals("wx")) return wechat(r, uri.substring("/wx/".length()));
        if (first.equals("weibo")) return weibo(r, uri.substring("/weibo/".length()));
        if (!first.equals("v1") || s.length < 2) return notFound();
        String a = s[1];
        int n = s.length - 1;   // segments after v1
        boolean get = r.method == Method.GET, post = r.method == Method.POST, del = r.method == Method.DELETE;

        if (a.equals("album")) {
            if (n == 1 && get) return albumList(r);
            if (n == 2 && s[2].equals("proposal") && post) return proposal(r);
            if (n == 3 && s[3].equals("feed") && get) return albumFeeds(r, s[2]);
            if (n == 3 && s[3].equals("official") && get) return official(r, s[2]);
        }
        if ((a.equals("feed") || a.equals("album") || a.equals("resource")) && n == 3 && s[3].equals("comment")) {
            if (get) return commentList(r, a, s[2]);
            if (post) return commentAdd(r, a, s[2]);
        }
        if (a.equals("feed")) {
            if (n == 1 && post) return distribute(r);
            if (n == 2 && s[2].equals("chosen") && get) return chosen(r);
            if (n == 2 && s[2].equals("success") && post) return distributeSuccess(r);
            if (n == 2 && del) return deleteFeed(r, s[2]);
        }
        if (a.equals("action") && n == 4 && (post || del)) return action(r, s[2], s[3], s[4], post);
        if (a.equals("sign") && n == 1 && (get || post)) return sign(r, post);
        if (a.equals("user")) {
            if (n == 2 && s[2].equals("login") && post) return login(r);
            if (n == 2 && post) return modifyUser(r, s[2]);
            if (n == 3 && s[3].equals("score") && get) return score(r, s[2]);
            if (n == 3 && s[3].equals("feeds") && get) return followFeeds(r, s[2]);
            if (n == 4 && get) return userList(r, s[2], s[3], s[4]);
        }
        if (a.equals("search") && n == 2 && get) {
            if (s[2].equals("hot")) return ok(obj("data", obj("keyword", store.hotWords)));
            return search(r, s[2], r.p("keyword"));
        }
        if (a.equals("resource") && n == 2 && get) return search(r, s[2], "");
        if (a.equals("container") && n == 3 && get) return episode(s[2], s[3]);
        if (a.equals("share") && n == 3 && get) return sharePage(s[2], s[3]);
        if (a.equals("copyright") && n == 1 && get) return page("copyright");
        if (a.equals("page") && n == 2 && get) return page(s[2]);
        return notFound();
    }

    // ---------------------------------------------------------------- responses

    private static Response bytes(Response.IStatus st, String mime, byte[] b) {
        return NanoHTTPD.newFixedLengthResponse(st, mime, new ByteArrayInputStream(b), b.length);
    }

    private static Response json(Response.IStatus st, Map<String, Object> body) {
        return bytes(st, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Response envelope(int code, String msg, Map<String, Object> res) {
        return json(Response.Status.OK, obj("code", code, "msg", msg, "res", res == null ? obj() : res));
    }

    private static Response ok(Map<String, Object> res) {
        return envelope(0, "", res);
    }

    private static Response reply(int code, String msg) {
        return envelope(code, msg, null);
    }

    private static Response needLogin() {
        return reply(4, NOT_LOGGED_IN);
    }

    private static Response notFound() {
        return json(Response.Status.NOT_FOUND, obj("code", 404, "msg", "not found"));
    }

    private static Response html(Response.IStatus st, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head>"
                + "<body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
        return bytes(st, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** skip/limit paging of any list. */
    private static <T> List<T> page(Req r, List<T> all) {
        int skip = Math.max(0, r.intP("skip", 0));
        int limit = r.intP("limit", 30);
        if (limit <= 0) limit = 30;
        if (skip >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(skip, Math.min(all.size(), skip + limit)));
    }

    private List<Object> feedsJson(List<Store.Feed> l, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Store.Feed f : l) out.add(store.feedJson(f, viewer));
        return out;
    }

    private List<Object> albumsJson(List<Store.Album> l, Store.User viewer) {
        List<Object> out = new ArrayList<>();
        for (Store.Album a : l) out.add(store.albumJson(a, viewer));
        return out;
    }

    // ---------------------------------------------------------------- albums and feeds

    private Response albumList(Req r) {
        List<Store.Album> all = new ArrayList<>(store.albums.values());
        return ok(obj("data", albumsJson(page(r, all), r.user),
                "isfollow", r.user != null && !r.user.follows.isEmpty()));
    }

    private Response proposal(Req r) {
        String content = r.p("content");
        try {
            content = URLDecoder.decode(content, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            // kept as sent
        }
        if (content.trim().isEmpty()) return reply(1, "内容不能为空");
        store.proposals.add(content);
        return envelope(0, "提交成功", null);
    }

    private Response albumFeeds(Req r, String albumId) {
        if (!store.albums.containsKey(albumId)) return reply(404, "专辑不存在");
        List<Store.Feed> l = new ArrayList<>();
        for (Store.Feed f : store.visibleFeeds()) if (!f.official && f.albums.contains(albumId)) l.add(f);
        return ok(obj("data", feedsJson(page(r, l), r.user)));
    }

    private static final String[] OFFICIAL_ORDER = {"fanju", "fanwai", "video", "image", "ring"};
    private static final Map<String, String> OFFICIAL_NAMES = new HashMap<>();
    static {
        OFFICIAL_NAMES.put("fanju", "番剧");
        OFFICIAL_NAMES.put("fanwai", "番外");
        OFFICIAL_NAMES.put("video", "视频");
        OFFICIAL_NAMES.put("image", "图片");
        OFFICIAL_NAMES.put("ring", "铃声");
    }

    /** Single page: res.data = groups {_id, type, name, data:[Feed]}, one per type that has feeds. */
    private Response official(Req r, String albumId) {
        if (!store.albums.containsKey(albumId)) return reply(404, "专辑不存在");
        List<Object> groups = new ArrayList<>();
        for (String type : OFFICIAL_ORDER) {
            List<Store.Feed> l = new ArrayList<>();
            for (Store.Feed f : store.visibleFeeds())
                if (f.official && f.albums.contains(albumId) && f.type.equals(type)) l.add(f);
            if (!l.isEmpty())
                groups.add(obj("_id", albumId + "-" + type, "type", type, "name", OFFICIAL_NAMES.get(type),
                        "data", feedsJson(l, r.user)));
        }
        return ok(obj("data", groups));
    }

    private Response chosen(Req r) {
        List<Store.Feed> l = new ArrayList<>();
        for (Store.Feed f : store.visibleFeeds()) if (f.chosen) l.add(f);
        List<Object> banners = new ArrayList<>();
        for (Map<String, Object> b : store.banners) banners.add(store.bannerJson(b, r.user));
        return ok(obj("data", feedsJson(page(r, l), r.user), "banner", banners));
    }

    private Response followFeeds(Req r, String uid) {
        if (uid.isEmpty()) return needLogin();
        Store.User u = store.users.get(uid);
        if (u == null) return reply(404, "用户不存在");
        List<Store.Feed> l = new ArrayList<>();
        for (Store.Feed f : store.visibleFeeds()) {
            for (String a : f.albums) {
                if (u.follows.contains(a)) {
                    l.add(f);
                    break;
                }
            }
        }
        return ok(obj("data", feedsJson(page(r, l), r.user)));
    }

    // ---------------------------------------------------------------- comments

    /** 404 for an unknown feed or album, 410 for a deleted feed, null if the target is fine. */
    private Response checkTarget(String type, String id) {
        if (type.equals("feed")) {
            Store.Feed f = store.feeds.get(id);
            if (f == null || !f.published) return reply(404, "内容不存在");
            if (f.deleted) return reply(410, "内容已删除");
        } else if (type.equals("album")) {
            if (!store.albums.containsKey(id)) return reply(404, "专辑不存在");
        }
        return null;
    }

    private Response commentList(Req r, String type, String id) {
        Response bad = checkTarget(type, id);
        if (bad != null) return bad;
        List<Store.Comment> all = store.commentsOf(type, id);
        List<Object> news = new ArrayList<>();
        for (Store.Comment c : page(r, all)) news.add(store.commentJson(c));
        Map<String, Object> res = obj("new", news);
        if (r.intP("skip", 0) == 0) {
            List<Store.Comment> hot = new ArrayList<>();
            for (Store.Comment c : all) if (c.hot) hot.add(c);
            hot.sort((x, y) -> Integer.compare(y.size, x.size));
            List<Object> hj = new ArrayList<>();
            for (Store.Comment c : hot) hj.add(store.commentJson(c));
            res.put("hot", hj);
        }
        return ok(res);
    }

    private Response commentAdd(Req r, String type, String id) {
        if (r.user == null) return needLogin();
        Response bad = checkTarget(type, id);
        if (bad != null) return bad;
        String content = r.p("content").trim();
        if (content.isEmpty()) return reply(1, "评论内容不能为空");
        Store.Comment c = new Store.Comment();
        c.id = store.nextId("c");
        c.targetType = type;
        c.targetId = id;
        c.uid = r.user.id;
        c.content = content;
        c.atime = Store.now();
        c.albumId = r.p.get("album_id");
        String parent = r.p("comment_id");
        if (!parent.isEmpty()) {
            Store.Comment pc = store.comment(parent);
            if (pc == null) return reply(404, "评论不存在");
            c.parentId = pc.id;
            c.replyUid = pc.uid;
        }
        List<String> ids = new ArrayList<>();
        if (!r.p("resource_id").isEmpty()) ids.add(r.p("resource_id"));
        for (String x : r.p("resource").split(",")) if (!x.trim().isEmpty()) ids.add(x.trim());
        for (String x : ids) if (store.rings.containsKey(x) && !c.rings.contains(x)) c.rings.add(x);
        store.comments.add(c);
        List<Object> l = new ArrayList<>();
        l.add(store.commentJson(c));
        return envelope(0, "评论成功", obj("new", l));
    }

    // ---------------------------------------------------------------- actions

    private Response action(Req r, String type, String id, String action, boolean set) {
        if (r.user == null) return needLogin();
        Store.User u = r.user;
        if (type.equals("album") && action.equals("follow")) {
            if (!store.albums.containsKey(id)) return reply(404, "专辑不存在");
            if (set == u.follows.contains(id)) return reply(1, set ? "已经关注过了" : "尚未关注");
            if (set) u.follows.add(id);
            else u.follows.remove(id);
            return reply(0, set ? "关注成功" : "已取消关注");
        }
        if (type.equals("feed")) {
            Store.Feed f = store.feeds.get(id);
            if (f == null || !f.published) return reply(404, "内容不存在");
            if (f.deleted) return reply(410, "内容已删除");
            switch (action) {
                case "like":
                    if (set == u.likes.contains(id)) return reply(1, set ? "已经赞过了" : "尚未点赞");
                    if (set) u.likes.add(id);
                    else u.likes.remove(id);
                    f.like += set ? 1 : -1;
                    return reply(0, set ? "点赞成功" : "已取消点赞");
                case "unlike":
                    if (set == u.unlikes.contains(id)) return reply(1, set ? "已经踩过了" : "尚未踩");
                    if (set) u.unlikes.add(id);
                    else u.unlikes.remove(id);
                    f.unlike += set ? 1 : -1;
                    return reply(0, set ? "已踩" : "已取消踩");
                case "favor":
                    if (set == u.favors.contains(id)) return reply(1, set ? "已经收藏过了" : "尚未收藏");
                    if (set) u.favors.add(0, id);
                    else u.favors.remove(id);
                    f.favor += set ? 1 : -1;
                    return reply(0, set ? "收藏成功" : "已取消收藏");
                default:
                    break;
            }
        }
        return reply(1, "不支持的操作");
    }

    private Response deleteFeed(Req r, String id) {
        if (r.user == null) return needLogin();
        Store.Feed f = store.feeds.get(id);
        if (f == null) return reply(404, "内容不存在");
        if (f.deleted) return reply(410, "内容已删除");
        if (!f.uid.equals(r.user.id)) return reply(403, "只能删除自己发布的内容");
        f.deleted = true;
        return reply(0, "删除成功");
    }

    // ---------------------------------------------------------------- distribute

    private static String ext(String kind) {
        switch (kind) {
            case "ring": return ".mp3";
            case "video": return ".mp4";
            default: return ".jpg";
        }
    }

    /**
     * flist: one entry per picked item, the online id or "" for a local file. Kinds by position:
     * the feed type, or for mixin vnum videos, then rnum rings, then inum images.
     */
    private Response distribute(Req r) {
        if (r.user == null) return needLogin();
        String type = r.p("type");
        if (!Arrays.asList("image", "ring", "video", "mixin").contains(type)) return reply(1, "不支持的类型");
        String albumId = r.p("album_id");
        if (!store.albums.containsKey(albumId)) return reply(404, "专辑不存在");
        List<String> entries = new ArrayList<>();
        if (r.p.containsKey("flist")) {
            entries.addAll(Arrays.asList(r.p("flist").split(",", -1)));
        } else {
            for (int k = 0; k < r.intP("fnum", 0); k++) entries.add("");
        }
        int vnum = r.intP("vnum", 0), rnum = r.intP("rnum", 0);
        Store.Feed f = new Store.Feed();
        f.id = store.nextId("f");
        f.uid = r.user.id;
        f.type = type;
        f.desc = r.p("desc");
        f.albums.add(albumId);
        f.published = false;
        f.atime = Store.now();
        List<Object> keys = new ArrayList<>();
        for (int k = 0; k < entries.size(); k++) {
            String kind = type;
            if (type.equals("mixin")) kind = k < vnum ? "video" : k < vnum + rnum ? "ring" : "image";
            String id = entries.get(k).trim();
            Store.Slot slot;
            if (!id.isEmpty()) {
                slot = store.onlineSlot(kind, id);
                if (slot == null) return reply(404, "资源不存在: " + id);
            } else {
                slot = new Store.Slot();
                slot.kind = kind;
                slot.uploadKey = "feed/" + f.id + "/" + k + ext(kind);
                String url = "/media/" + slot.uploadKey;
                String rid = f.id + "-" + k;
                if (kind.equals("image")) {
                    slot.item = obj("_id", rid, "url", url, "rule", "?w={width}&h={height}");
                } else if (kind.equals("ring")) {
                    slot.item = obj("_id", rid, "name", f.desc, "during", 0, "size", 0, "cr", "", "url", url,
                            "format", "mp3", "cover", "", "xr", false, "desc", f.desc);
                } else {
                    slot.item = obj("_id", rid, "name", f.desc, "format", "mp4", "url", url, "origin_url", "",
                            "cover", "", "rule", "", "size", 0, "copyright", false, "page_url", "",
                            "page_script", "", "update_method", "server");
                }
                keys.add(slot.uploadKey);
            }
            f.slots.add(slot);
        }
        store.feeds.put(f.id, f);
        return ok(obj("feed_id", f.id, "token", store.newUpToken(), "filekey", keys));
    }

    /** Publishes the feed; local files that never arrived are left out. */
    private Response distributeSuccess(Req r) {
        if (r.user == null) return needLogin();
        Store.Feed f = store.feeds.get(r.p("feed_id"));
        if (f == null || f.deleted) return reply(404, "内容不存在");
        if (!f.uid.equals(r.user.id)) return reply(403, "无权操作");
        if (!f.published) {
            f.slots.removeIf(s -> s.uploadKey != null && !store.uploads.containsKey(s.uploadKey));
            f.published = true;
            f.atime = Store.now();
        }
        return reply(0, "发布成功");
    }

    // ---------------------------------------------------------------- sign

    private Response sign(Req r, boolean post) {
        if (r.user == null) return needLogin();
        if (post) {
            LocalDate today = LocalDate.now();
            if (r.user.signs.contains(today)) return reply(1, "今天已经签到过了");
            r.user.signs.add(today);
            r.user.score += Store.signScore(Store.streak(r.user, today));
            return envelope(0, "签到成功", store.signState(r.user));
        }
        return ok(store.signState(r.user));
    }

    // ---------------------------------------------------------------- users

    private String newSession(String uid) {
        String token = "picasso:" + store.randomHex(16);
        store.sessions.put(token, uid);
        return token;
    }

    private static String gender(String g) {
        switch (g.trim()) {
            case "m": case "1": case "男": return "m";
            case "f": case "2": case "女": return "f";
            default: return "";
        }
    }

    private Response login(Req r) {
        String auth = r.p("auth"), openId = r.p("open_id");
        if (!Arrays.asList("weixin", "qq", "weibo").contains(auth) || openId.isEmpty())
            return reply(1, "登录参数错误");
        Store.User u = store.userByAuth(auth, openId);
        if (u == null) {
            u = new Store.User();
            u.id = store.nextId("u");
            u.auth = auth;
            u.openId = openId;
            u.nickname = r.p("nickname");
            u.avatar = r.p("avatar");
            u.gender = gender(r.p("gender"));
            int max = 100000;
            for (Store.User x : store.users.values()) max = Math.max(max, x.snum);
            u.snum = max + 1;
            store.users.put(u.id, u);
        }
        Response resp = envelope(0, "登录成功", obj("user", store.userJson(u)));
        resp.addHeader(SESSION_HEADER, newSession(u.id));
        return resp;
    }

    private Response score(Req r, String uid) {
        Store.User u = store.users.get(uid);
        if (u == null) return reply(404, "用户不存在");
        return ok(obj("score", u.score));
    }

    private Response userList(Req r, String uid, String action, String type) {
        Store.User u = store.users.get(uid);
        if (u == null) return reply(404, "用户不存在");
        if (action.equals("follow") && type.equals("album")) {
            List<Store.Album> l = new ArrayList<>();
            for (String a : u.follows) if (store.albums.containsKey(a)) l.add(store.albums.get(a));
            return ok(obj("data", albumsJson(page(r, l), r.user), "isfollow", !u.follows.isEmpty()));
        }
        if (action.equals("favor") && type.equals("feed")) {
            List<Store.Feed> l = new ArrayList<>();
            for (String id : u.favors) {
                Store.Feed f = store.feeds.get(id);
                if (f != null && f.published && !f.deleted) l.add(f);
            }
            return ok(obj("data", feedsJson(page(r, l), r.user)));
        }
        if (action.equals("upload") && type.equals("feed")) {
            List<Store.Feed> l = new ArrayList<>();
            for (Store.Feed f : store.visibleFeeds()) if (f.uid.equals(uid)) l.add(f);
            return ok(obj("data", feedsJson(page(r, l), r.user)));
        }
        return notFound();
    }

    /** nickname → 210, gender → 211, avatar=change → 0 with an upload token, key and the new URL. */
    private Response modifyUser(Req r, String uid) {
        if (r.user == null) return needLogin();
        if (!r.user.id.equals(uid)) return reply(403, "无权修改");
        if (r.p("avatar").equals("change")) {
            String key = "avatar/" + uid + "/" + store.randomHex(4) + ".jpg";
            store.pendingAvatars.put(key, uid);
            return envelope(0, "", obj("token", store.newUpToken(), "filekey", key, "url", store.abs("/media/" + key)));
        }
        if (r.p.containsKey("nickname")) {
            String nick = r.p("nickname").trim();
            if (nick.isEmpty()) return reply(1, "昵称不能为空");
            r.user.nickname = nick;
            return reply(210, "昵称修改成功");
        }
        if (r.p.containsKey("gender")) {
            String g = r.p("gender");
            if (!g.equals("m") && !g.equals("f")) return reply(1, "性别参数错误");
            r.user.gender = g;
            return reply(211, "性别修改成功");
        }
        return reply(1, "没有要修改的内容");
    }

    // ---------------------------------------------------------------- search and resources

    private static boolean has(String text, String kw) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(kw);
    }

    private boolean albumMatches(Store.Album a, String kw) {
        return has(a.name, kw) || has(a.desc, kw) || has(a.author, kw)
                || has(String.valueOf(a.tag), kw) || has(String.valueOf(a.role), kw);
    }

    private boolean itemMatches(Map<String, Object> item, String kw) {
        if (has(Store.str(item, "name"), kw) || has(Store.str(item, "desc"), kw)) return true;
        Store.Album a = store.albums.get(Store.str(item, "album_id"));
        return a != null && has(a.name, kw);
    }

    /** feed: res.data feeds (+ res.album on the first page); image/ring/video: res.<type>. Empty keyword = all. */
    private Response search(Req r, String type, String keyword) {
        String kw = keyword.trim().toLowerCase(Locale.ROOT);
        if (type.equals("feed")) {
            List<Store.Feed> l = new ArrayList<>();
            for (Store.Feed f : store.visibleFeeds()) {
                boolean m = has(f.desc, kw);
                for (String a : f.albums) m |= store.albums.containsKey(a) && has(store.albums.get(a).name, kw);
                for (Store.Slot s : f.slots) m |= has(Store.str(s.item, "name"), kw);
                if (m) l.add(f);
            }
            Map<String, Object> res = obj("data", feedsJson(page(r, l), r.user));
            if (r.intP("skip", 0) == 0) {
                List<Store.Album> al = new ArrayList<>();
                for (Store.Album a : store.albums.values()) if (albumMatches(a, kw)) al.add(a);
                res.put("album", albumsJson(al, r.user));
            }
            return ok(res);
        }
        Map<String, Map<String, Object>> coll = type.equals("fanwai") ? null : store.collection(type);
        if (coll == null) return reply(1, "不支持的类型");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> item : coll.values()) if (kw.isEmpty() || itemMatches(item, kw)) l.add(item);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> item : page(r, l)) out.add(store.resourceJson(item));
        return ok(obj(type, out));
    }

    private Response episode(String containerId, String snum) {
        Store.Container c = store.containers.get(containerId);
        long n;
        try {
            n = Long.parseLong(snum);
        } catch (NumberFormatException e) {
            return reply(404, "剧集不存在");
        }
        if (c == null || !c.ep.contains(n)) return reply(404, "剧集不存在");
        return ok(obj("resource", store.episodeJson(c, n)));
    }

    // ---------------------------------------------------------------- pages

    private Response sharePage(String type, String id) {
        String title = null, text = "", image = null;
        if (type.equals("feed") && store.feeds.containsKey(id) && !store.feeds.get(id).deleted) {
            Store.Feed f = store.feeds.get(id);
            Store.Album a = f.albums.isEmpty() ? null : store.albums.get(f.albums.get(0));
            title = a != null ? a.name : "分享";
            text = f.desc;
            Store.User u = store.users.get(f.uid);
            image = u == null ? null : u.avatar;
        } else if (type.equals("album") && store.albums.containsKey(id)) {
            Store.Album a = store.albums.get(id);
            title = a.name;
            text = a.desc;
            image = a.cover;
        } else if (type.equals("resource")) {
            title = "分享";
            text = id;
        }
        if (title == null) return html(Response.Status.NOT_FOUND, "内容不存在", "<p>内容不存在或已删除</p>");
        String img = image == null || image.isEmpty() ? "" : "<img src=\"" + esc(store.abs(image)) + "\" width=\"64\" height=\"64\">";
        return html(Response.Status.OK, title, img + "<p>" + esc(text) + "</p>");
    }

    @SuppressWarnings("unchecked")
    private Response page(String key) {
        Object p = store.pages.get(key);
        if (!(p instanceof Map)) return html(Response.Status.NOT_FOUND, "页面不存在", "");
        Map<String, Object> m = (Map<String, Object>) p;
        return html(Response.Status.OK, Store.str(m, "title"), "<p>" + esc(Store.str(m, "text")) + "</p>");
    }

    // ---------------------------------------------------------------- media and Qiniu

    private static String mimeOf(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private Response media(String key) throws IOException {
        byte[] b = store.uploads.get(key);
        if (b == null && !key.contains("..")) {
            try (InputStream in = BackendServer.class.getResourceAsStream("media/" + key)) {
                if (in != null) b = Store.readAll(in);
            }
        }
        if (b == null) return bytes(Response.Status.NOT_FOUND, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        return bytes(Response.Status.OK, mimeOf(key), b);
    }

    /** Qiniu form upload: fields token, key, file. Replies like Qiniu: 200 {"key","hash"} or 401 {"error"}. */
    private Response qiniuUpload(Req r) throws Exception {
        String token = r.p("token"), key = r.p("key");
        Response resp;
        // This accepts any token that newUpToken issued, with any key. Qiniu itself checks the
        // token's signature and its upload policy, such as scope and deadline, before it stores a
        // file.
        if (!store.upTokens.contains(token)) {
            resp = json(Response.Status.UNAUTHORIZED, obj("error", "bad token"));
        } else if (key.isEmpty() || !r.files.containsKey("file")) {
            resp = json(Response.Status.BAD_REQUEST, obj("error", "file or key is missing"));
        } else {
            byte[] b = Files.readAllBytes(Paths.get(r.files.get("file")));
            store.uploads.put(key, b);
            String uid = store.pendingAvatars.remove(key);
            if (uid != null && store.users.containsKey(uid)) store.users.get(uid).avatar = "/media/" + key;
            StringBuilder hash = new StringBuilder();
            // Qiniu's own reply gives its etag as "hash", a URL-safe Base64 string. This stub
            // sends the lowercase hex SHA-1 of the bytes instead.
            for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) hash.append(String.format("%02x", x & 0xff));
            resp = json(Response.Status.OK, obj("key", key, "hash", hash.toString()));
        }
        resp.addHeader("X-Reqid", store.randomHex(8));
        return resp;
    }

    // ---------------------------------------------------------------- WeChat and Weibo

    /** sns/oauth2/access_token?code= gives openid "wxo_" + code; sns/userinfo?access_token=&openid=. */
    private Response wechat(Req r, String path) {
        if (path.equals("sns/oauth2/access_token")) {
            // The stub needs only a non-empty code and ignores appid, secret and grant_type. It
            // accepts the same code again and always gives the same openid for it, whereas WeChat
            // rejects a code that has already been used.
            String code = r.p("code");
            if (code.isEmpty()) return json(Response.Status.OK, obj("errcode", 41008, "errmsg", "missing code"));
            String at = "wxat_" + store.randomHex(12);
            String openId = "wxo_" + code;
            store.wxTokens.put(at, openId);
            return json(Response.Status.OK, obj("access_token", at, "expires_in", 7200,
                    "refresh_token", "wxrt_" + store.randomHex(12), "openid", openId,
                    "scope", "snsapi_userinfo", "unionid", "wxu_" + code));
        }
        if (path.equals("sns/userinfo")) {
            String openId = store.wxTokens.get(r.p("access_token"));
            if (openId == null || !openId.equals(r.p("openid")))
                return json(Response.Status.OK, obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
            Store.User u = store.userByAuth("weixin", openId);
            String nick = u != null ? u.nickname : "微信用户" + openId.substring(4);
            String avatar = u != null ? store.abs(u.avatar) : store.abs("/media/av3.png");
            // WeChat uses 0 for an unknown sex. Here every case that is not a seeded female user,
            // including an unknown openid, gives 1.
            int sex = u != null && "f".equals(u.gender) ? 2 : 1;
            return json(Response.Status.OK, obj("openid", openId, "nickname", nick, "sex", sex,
                    "language", "zh_CN", "city", "", "province", "", "country", "CN", "headimgurl", avatar,
                    "privilege", new ArrayList<>(), "unionid", "wxu_" + openId.substring(4)));
        }
        return notFound();
    }

    /** 2/users/show.json?uid=&access_token=: a seeded weibo user by idstr, or a made-up one. */
    private Response weibo(Req r, String path) {
        if (!path.equals("2/users/show.json")) return notFound();
        String uid = r.p("uid");
        // The stub only checks that a token is present. Weibo itself rejects tokens it did not
        // issue or that have expired.
        if (r.p("access_token").isEmpty())
            return json(Response.Status.FORBIDDEN, obj("error", "invalid_access_token", "error_code", 21332,
                    "request", "/2/users/show.json"));
        if (uid.isEmpty())
            return json(Response.Status.BAD_REQUEST, obj("error", "param error", "error_code", 10008,
                    "request", "/2/users/show.json"));
        Store.User u = store.userByAuth("weibo", uid);
        String name = u != null ? u.nickname : "微博用户" + uid;
        String avatar = store.abs(u != null ? u.avatar : "/media/av2.png");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", uid.matches("[0-9]{1,18}") ? Long.parseLong(uid) : (long) (uid.hashCode() & 0x7fffffff));
        m.put("idstr", uid);
        m.put("screen_name", name);
        m.put("name", name);
        m.put("location", "");
        m.put("description", u != null ? u.desc : "");
        m.put("gender", u != null && "f".equals(u.gender) ? "f" : "m");
        m.put("profile_image_url", avatar);
        m.put("avatar_large", avatar);
        m.put("avatar_hd", avatar);
        return json(Response.Status.OK, m);
    }
}
