// Stand-in for the app's own server (API + conversion server), which is not to be had: a small working replacement.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.HexFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Replacement for the app's server: account (SMS codes, tokens), shop (packages, unpaid orders), app data,
 * file records, and the conversion endpoints (see Convert). State lives in memory and a work folder.
 * Start alone: {@code main(port, folder)}; in tests: {@code StubServer.start(8765)}.
 */
public class StubServer {
    static final SecureRandom RND = new SecureRandom();
    static final long CODE_TTL_MS = 5 * 60 * 1000;

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static HttpServer http;
    static int port;
    static File dir;
    static String appSecret;

    // ---- state ----
    static class User { String id, mobile = "", wx, nickname, avatar = ""; }
    static class Code { String code; long expires; }
    static class Rec {
        String id, fileKey, owner, imei, name, renamed, handleType, status = "1";
        long size, created = now(); int isread;
    }
    static final Map<String, User> users = new ConcurrentHashMap<>();
    static final Map<String, String> tokens = new ConcurrentHashMap<>();   // token -> user id
    static final Map<String, Code> codes = new ConcurrentHashMap<>();      // mobile|type -> code
    static final Map<String, Rec> records = new ConcurrentHashMap<>();     // file_key -> record
    static final List<Map<String, Object>> orders = Collections.synchronizedList(new ArrayList<>());
    static final List<Map<String, Object>> feedbacks = Collections.synchronizedList(new ArrayList<>());
    static final List<String> actionLog = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, File> uploads = new ConcurrentHashMap<>();    // id -> feedback image
    static final Map<String, String> adSwitches = new LinkedHashMap<>();
    static Map<String, Object> release;                                     // a newer published release, if any
    static int nextId = 1;

    static final String[] AD_NAMES = {"file-library", "my", "convert", "logout", "choice-file", "stimulate", "home-banner", "startup"};
    // id, name, money, recommend, days, exptime_text, file_limit_num, file_maxsize
    static final String[][] PACKAGES = {
            {"11", "周会员", "19.90", "0", "7", "周", "20", "50"},
            {"12", "年会员", "99.00", "1", "365", "年", "0", "200"},
            {"13", "超级会员", "299.00", "0", "36500", "永久", "0", "500"}};
    static final String[] SINGLE = {"20", "单次转换", "2.00"};

    public static void main(String[] args) throws IOException {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File d = args.length > 1 ? new File(args[1]) : null;
        start(p, d);
        log("listening on " + base() + ", folder " + dir + " (Ctrl-C to stop)");
    }

    public static void start(int port) throws IOException { start(port, null); }

    public static synchronized void start(int p, File folder) throws IOException {
        dir = folder != null ? folder : Files.createTempDirectory("stubserver").toFile();
        dir.mkdirs();
        port = p;
        appSecret = hex(16);
        for (String n : AD_NAMES) { adSwitches.put("android-" + n + "-1", "normal"); adSwitches.put("android-" + n + "-2", "normal"); }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 50);
        http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        http.createContext("/", StubServer::handle);
        http.start();
    }

    static String base() { return "http://127.0.0.1:" + port; }

    static void log(String s) { System.out.println("[stub-server] " + s); }

    static long now() { return System.currentTimeMillis(); }

    static String hex(int bytes) {
        byte[] b = new byte[bytes]; RND.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    // ---- HTTP ----
    static class Req {
        String path; Map<String, String> f = new HashMap<>(); HttpExchange ex;
        String fileName; byte[] file;
        String f(String k) { String v = f.get(k); return v == null ? "" : v.trim(); }
        String header(String k) { String v = ex.getRequestHeaders().getFirst(k); return v == null ? "" : v; }
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.ex = ex; r.path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(r, body, ct);
            else parseForm(r.f, new String(body, StandardCharsets.UTF_8));
            String[] seg = r.path.split("/");
            if (r.path.startsWith("/api/") && seg.length == 3) json(ex, api(seg[2], r));
            else if (r.path.equals("/pollings")) json(ex, Convert.poll(r.f("file_key")));
            else if (r.path.startsWith("/down/") && seg.length >= 3) serve(ex, Convert.resultFile(seg[2]));
            else if (r.path.startsWith("/upload/") && seg.length >= 3) serve(ex, uploads.get(seg[2]));
            else if (r.path.startsWith("/static/")) image(ex, seg[seg.length - 1]);
            else if (Convert.isRoute(r.path)) json(ex, Convert.upload(r));
            else send(ex, 404, "text/plain", ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            log("error on " + ex.getRequestURI() + ": " + t);
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void parseForm(Map<String, String> m, String s) throws IOException {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void parseMultipart(Req r, byte[] b, String ct) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            start += 2; // CRLF
            int hdrEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(b, delim, hdrEnd);
            if (hdrEnd < 0 || next < 0) break;
            String headers = new String(b, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, hdrEnd + 4, next - 2);
            String name = attr(headers, "name"), fn = attr(headers, "filename");
            if (fn != null) { r.fileName = fn; r.file = content; }
            else if (name != null) r.f.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    static String attr(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            int i = line.indexOf("; " + key + "=\"");
            if (i < 0) return null;
            int s = i + key.length() + 4;
            return line.substring(s, line.indexOf('"', s));
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void json(HttpExchange ex, Object o) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    /** GET (with a simple Range) / HEAD of a stored file. */
    static void serve(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", -1);
            if (!p[0].isEmpty()) from = Long.parseLong(p[0]);
            if (p.length > 1 && !p[1].isEmpty()) to = Math.min(len - 1, Long.parseLong(p[1]));
            if (from > 0 || to < len - 1) { status = 206; ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len); }
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long n = Math.max(0, to - from + 1);
        if ("HEAD".equals(ex.getRequestMethod())) { ex.getResponseHeaders().set("Content-Length", "" + n); ex.sendResponseHeaders(status, -1); return; }
        ex.sendResponseHeaders(status, n == 0 ? -1 : n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream o = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            for (int k; n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= k) o.write(buf, 0, k);
        }
    }

    /** Banner / start images, drawn on request. */
    static void image(HttpExchange ex, String name) throws IOException {
        BufferedImage img = new BufferedImage(750, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = name.contains("2") ? new Color(0xFA991B) : new Color(0x0265FF);
        g.setPaint(new GradientPaint(0, 0, c, 750, 300, c.darker()));
        g.fillRect(0, 0, 750, 300);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        g.drawString(name.replace(".png", ""), 40, 170);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bo);
        send(ex, 200, "image/png", bo.toByteArray());
    }

    // ---- API ----
    static Map<String, Object> res(int code, String msg) { Map<String, Object> m = new LinkedHashMap<>(); m.put("code", code); m.put("msg", msg); return m; }

    static Map<String, Object> ok(Object data) { Map<String, Object> m = res(1, "ok"); m.put("data", data); return m; }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static User user(String token) { String id = token == null ? null : tokens.get(token); return id == null ? null : users.get(id); }

    static User caller(Req r) { return user(r.header("token")); }

    /** Owner of records: the logged-in user, else the device. */
    static String owner(Req r, String imei) {
        User u = caller(r);
        if (u != null) return u.id;
        String dev = imei.isEmpty() ? r.header("imei") : imei;
        return dev.isEmpty() ? null : "dev:" + dev;
    }

    static String login(User u) { String t = hex(16); tokens.put(t, u.id); return t; }

    static Map<String, Object> loginResult(User u) {
        return ok(map("userInfo", map("token", login(u), "user_id", u.id, "nickname", u.nickname)));
    }

    static synchronized User newUser() {
        User u = new User(); u.id = String.valueOf(nextId++); u.nickname = "用户" + (100000 + RND.nextInt(900000));
        users.put(u.id, u); return u;
    }

    static boolean checkCode(String mobile, String type, String code) {
        Code c = codes.get(mobile + "|" + type);
        if (c == null || c.expires < now() || !c.code.equals(code)) return false;
        codes.remove(mobile + "|" + type);
        return true;
    }

    static Object api(String name, Req r) throws IOException {
        User u = caller(r);
        switch (name) {
            case "getCode": {
                String mobile = r.f("mobile"), type = r.f("type");
                if (!mobile.matches("1\\d{10}")) return res(0, "手机号格式不正确");
                if (!type.equals("register") && !type.equals("bind")) return res(0, "类型错误");
                if (type.equals("bind") && users.values().stream().anyMatch(x -> mobile.equals(x.mobile))) return res(0, "该手机号已绑定其他账号");
                Code c = new Code(); c.code = String.format("%06d", RND.nextInt(1000000)); c.expires = now() + CODE_TTL_MS;
                codes.put(mobile + "|" + type, c);
                // The code is only written to this log line and no text message is sent, so a test
                // has to read it from the output.
                log("[SMS] to " + mobile + ": 验证码 " + c.code + " (" + type + "), valid 5 min");
                return res(1, "验证码已发送");
            }
            case "getLoginInfor": {
                String mobile = r.f("mobile");
                if (!checkCode(mobile, "register", r.f("code"))) return res(0, "验证码错误或已过期");
                User x = users.values().stream().filter(v -> mobile.equals(v.mobile)).findFirst().orElse(null);
                if (x == null) { x = newUser(); x.mobile = mobile; }
                return loginResult(x);
            }
            case "getWxLoginInfor": {
                String wx = r.f("code"); // WeChat's sign-in is not rebuilt: the code stands for the WeChat user
                if (wx.isEmpty()) return res(0, "微信授权失败");
                User x = users.values().stream().filter(v -> wx.equals(v.wx)).findFirst().orElse(null);
                if (x == null) { x = newUser(); x.wx = wx; }
                return loginResult(x);
            }
            case "getMy": {
                User x = user(r.f("token"));
                if (x == null) return res(401, "请先登录");
                long today = countRecords(x.id, null, true);
                // Membership is fixed at non-VIP with vip null, even after buyPack, because the
                // orders it creates stay unpaid (status "0") and nothing here ever marks them
                // paid.
                return ok(map("user_id", x.id, "nickname", x.nickname, "avatar", x.avatar, "mobile", x.mobile,
                        "isvip", "0", "vip_type", "0", "vip_times", "0", "free_times", String.valueOf(Math.max(0, 3 - today)), "vip", null));
            }
            case "bindPhone": {
                if (u == null) return res(401, "请先登录");
                if (!checkCode(r.f("mobile"), "bind", r.f("code"))) return res(0, "验证码错误或已过期");
                u.mobile = r.f("mobile");
                return res(1, "绑定成功");
            }
            case "syncunLogin": {
                if (u == null) return res(401, "请先登录");
                for (Rec x : records.values()) if (("dev:" + r.f("imei")).equals(x.owner)) x.owner = u.id;
                return res(1, "同步成功");
            }
            case "logOff": {
                User x = user(r.f("token"));
                if (x == null) return res(401, "请先登录");
                users.remove(x.id);
                tokens.values().removeIf(x.id::equals);
                records.values().removeIf(v -> x.id.equals(v.owner));
                log("account " + x.id + " cancelled, reason: " + r.f("reason"));
                actionLog.add("logOff " + x.id + " " + r.f("reason"));
                return res(1, "注销成功");
            }
            case "feedback":
                if (r.f("content").isEmpty() || r.f("contact").isEmpty()) return res(0, "请填写问题和联系方式");
                feedbacks.add(map("user", u == null ? null : u.id, "content", r.f("content"), "contact", r.f("contact"),
                        "images", r.f("images"), "type", r.f("type"), "time", now()));
                log("feedback: " + r.f("content") + " / " + r.f("type") + " " + r.f("contact"));
                return res(1, "提交成功");
            case "upFile": {
                if (r.file == null) return res(0, "没有文件");
                String id = hex(8);
                File f = new File(dir, "uploads/" + id + "_" + safe(r.fileName));
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), r.file);
                uploads.put(id, f);
                return ok(map("url", base() + "/upload/" + id + "/" + enc(r.fileName)));
            }
            case "tackPart":
                if (u == null) return res(401, "请先登录");
                actionLog.add("task " + u.id + " " + r.f("type") + " " + r.f("platform"));
                return res(1, "ok");
            case "actionlog":
                actionLog.add("action " + r.f("channel") + " " + r.f("type"));
                return res(1, "ok");
            case "getPackageList": {
                List<Object> list = new ArrayList<>();
                for (String[] p : PACKAGES)
                    list.add(map("id", p[0], "name", p[1], "money", p[2], "recommend", p[3],
                            "expdate", LocalDate.now().plusDays(Long.parseLong(p[4])).toString(), "exptime_text", p[5],
                            "file_limit_num", p[6], "file_maxsize", p[7], "include", Arrays.asList("PDF转换", "文档转换", "图片转换", "CAD转换")));
                return ok(list);
            }
            case "getSinglePackage":
                return ok(map("id", SINGLE[0], "name", SINGLE[1], "price", SINGLE[2]));
            case "buyPack":
                return buyPack(r, u);
            case "getOrderList": {
                if (u == null) return res(401, "请先登录");
                List<Object> mine = new ArrayList<>();
                synchronized (orders) { for (Map<String, Object> o : orders) if (u.id.equals(o.get("user"))) mine.add(0, o); }
                return ok(page(mine, r));
            }
            case "getConfig":
                if (!"app".equals(r.f("name"))) return res(0, "没有该配置");
                return ok(map("upload_limit_vip", map("value", 200), "upload_limit_free", map("value", 20), "upload_limit_guest", map("value", 10)));
            case "getAdOpen": {
                List<Object> list = new ArrayList<>();
                adSwitches.forEach((k, v) -> list.add(map("name", k, "status", v)));
                return ok(list);
            }
            case "getBanner":
                return ok(Arrays.asList(map("image", base() + "/static/banner1.png", "url", "1"), map("image", base() + "/static/banner2.png", "url", "2")));
            case "getStartImage":
                return ok(Collections.singletonList(map("image", base() + "/static/start.png", "url", "1")));
            case "checkVersion": // no newer release unless one is published (release)
                return ok(release != null ? release : map("version_code", 1, "version_name", "1.0.0", "content", "", "downloadurl", "", "md5", ""));
            case "getServiceAddress":
                return ok(map("server", base(), "referer", base() + "/", "appSecret", appSecret, "serverid", "1"));
            case "getCount": {
                String who = "1".equals(r.f("free")) ? "imei:" + r.f("imei") : owner(r, r.f("imei"));
                String st = r.f("status").isEmpty() || "0".equals(r.f("status")) ? null : r.f("status");
                Map<String, Object> m = res(1, "ok");
                m.put("data", who == null ? 0 : countRecords(who, st, "1".equals(r.f("today"))));
                return m;
            }
            case "createFileRecord": {
                String key = r.f("file_key"), who = owner(r, r.f("imei"));
                if (key.isEmpty() || who == null) return res(0, "参数错误");
                Rec x = records.computeIfAbsent(key, k -> newRec());
                x.fileKey = key; x.owner = who; x.imei = r.f("imei"); x.name = r.f("file_name");
                x.handleType = r.f("handle_type");
                try { x.size = Long.parseLong(r.f("file_size")); } catch (NumberFormatException e) { x.size = 0; }
                return res(1, "ok");
            }
            case "upFileRecord": {
                Rec x = records.get(r.f("file_key"));
                if (x == null) return res(0, "记录不存在");
                x.status = r.f("status");
                return res(1, "ok");
            }
            case "getDownFile": {
                Convert.Job j = Convert.jobs.get(r.f("file_key"));
                if (j == null) return res(0, "文件不存在");
                if (!"3".equals(j.state)) return res(0, "2".equals(j.state) ? "文件转换失败" : "文件尚未转换完成");
                return ok(urls(j, records.get(j.key)));
            }
            case "setRead": {
                Rec x = records.get(r.f("file_key"));
                if (x == null) return res(0, "记录不存在");
                x.isread = 1;
                return res(1, "ok");
            }
            case "reName": {
                Rec x = records.get(r.f("file_key"));
                if (u == null) return res(401, "请先登录");
                if (x == null || !u.id.equals(x.owner)) return res(0, "记录不存在");
                if (r.f("new_name").isEmpty()) return res(0, "文件名不能为空");
                Convert.Job j = Convert.jobs.get(x.fileKey);
                String old = recName(x, j);
                x.renamed = r.f("new_name") + (old.contains(".") ? old.substring(old.lastIndexOf('.')) : "");
                Map<String, Object> d = j != null && "3".equals(j.state) ? urls(j, x) : map("fileurl", "", "downloadurl", "");
                d.put("new_file_name", x.renamed);
                Map<String, Object> m = res(1, "修改成功"); m.put("data", d);
                return m;
            }
            case "delFile": {
                int n = 0;
                for (String id : r.f("ids").split(",")) {
                    Rec x = records.values().stream().filter(v -> v.id.equals(id.trim())).findFirst().orElse(null);
                    if (x != null && x.owner.equals(owner(r, ""))) { records.remove(x.fileKey); n++; }
                }
                return n > 0 ? res(1, "删除成功") : res(0, "没有可删除的文件");
            }
            case "getFilesList": {
                String who = owner(r, r.f("imei"));
                List<Rec> mine = new ArrayList<>();
                for (Rec x : records.values()) if (x.owner.equals(who)) mine.add(x);
                mine.sort((a, b) -> Long.compare(b.created, a.created));
                List<Object> rows = new ArrayList<>();
                for (Rec x : mine) {
                    Convert.Job j = Convert.jobs.get(x.fileKey);
                    Map<String, Object> d = j != null && "3".equals(j.state) ? urls(j, x) : map("fileurl", "", "downloadurl", "");
                    d.putAll(map("id", x.id, "new_file_name", recName(x, j), "createtime", x.created / 1000,
                            "new_file_size", j != null && j.result != null ? j.result.length() : x.size, "isread", x.isread,
                            "file_key", x.fileKey, "handle_type", x.handleType, "status", x.status));
                    rows.add(d);
                }
                return ok(page(rows, r));
            }
            default:
                return res(0, "no such api: " + name);
        }
    }

    static synchronized Rec newRec() { Rec x = new Rec(); x.id = String.valueOf(nextId++); return x; }

    static long countRecords(String who, String status, boolean today) {
        long start = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return records.values().stream().filter(x -> (who.startsWith("imei:") ? who.equals("imei:" + x.imei) : who.equals(x.owner))
                && (status == null || status.equals(x.status)) && (!today || x.created >= start)).count();
    }

    static Map<String, Object> page(List<Object> all, Req r) {
        int p = Math.max(1, parseInt(r.f("page"), 1)), lim = Math.max(1, parseInt(r.f("limit"), 20));
        int from = Math.min(all.size(), (p - 1) * lim), to = Math.min(all.size(), from + lim);
        return map("total", all.size(), "page", p, "data", new ArrayList<>(all.subList(from, to)));
    }

    static int parseInt(String s, int def) { try { return Integer.parseInt(s); } catch (NumberFormatException e) { return def; } }

    /** Display name of a record: the renamed name if any, else the result's name. */
    static String recName(Rec x, Convert.Job j) {
        if (x != null && x.renamed != null) return x.renamed;
        return j != null && j.resultName != null ? j.resultName : x != null ? x.name : "";
    }

    static Map<String, Object> urls(Convert.Job j, Rec x) throws IOException {
        String url = base() + "/down/" + j.key + "/" + enc(recName(x, j));
        return map("fileurl", j.multi ? "" : url, "downloadurl", url, "file_key", j.key);
    }

    static Object buyPack(Req r, User u) {
        if (u == null) return res(401, "请先登录");
        String id = r.f("pack_id"), pay = r.f("paytype");
        String[] pk = SINGLE[0].equals(id) ? SINGLE : null;
        for (String[] p : PACKAGES) if (p[0].equals(id)) pk = p;
        int num = parseInt(r.f("num"), 0);
        if (pk == null) return res(0, "套餐不存在");
        if (num <= 0) return res(0, "数量错误");
        if (!pay.equals("wechat") && !pay.equals("alipay")) return res(0, "支付方式错误");
        String no = System.currentTimeMillis() + hex(4);
        String money = new java.math.BigDecimal(pk[2]).multiply(new java.math.BigDecimal(num)).toPlainString();
        orders.add(map("user", u.id, "id", no, "name", pk[1], "money", money, "paytype", pay, "status", "0", "createtime", now() / 1000, "channel", r.f("channel")));
        log("order " + no + " created unpaid: " + pk[1] + " x" + num + " = " + money + " (" + pay + ")");
        String nonce = hex(8), ts = String.valueOf(now() / 1000);
        // Nothing is registered with WeChat Pay or Alipay. The WeChat prepayid is just the local
        // order number and the app id is "wx_stub". Both signs are plain MD5 over a few fields,
        // unlike Alipay, which signs order strings with RSA, so neither payment SDK can complete a
        // real payment with this data.
        Object data = pay.equals("wechat")
                ? GSON.toJson(map("appid", "wx_stub", "partnerid", "stub", "prepayid", no, "noncestr", nonce, "timestamp", ts,
                "package", "Sign=WXPay", "sign", md5(no + nonce + ts).toUpperCase()))
                : "out_trade_no=" + no + "&subject=" + pk[1] + "&total_amount=" + money + "&sign=" + md5(no + money);
        Map<String, Object> m = res(1, "下单成功"); m.put("data", data);
        return m;
    }

    static String enc(String s) throws IOException { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); }

    static String safe(String s) { return s == null ? "file" : s.replaceAll("[/\\\\:*?\"<>|]", "_"); }
}
