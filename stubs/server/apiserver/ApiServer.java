// Stands in for the app's REST backend (ApiHttp.Http): a small in-memory server on loopback that also
// serves the question-bank zips, the apk and the web pages. The SMS gateway's part is the console.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final long DAY = 24L * 3600 * 1000;
    private static final String[][] DISTRICTS = {{"1", "北京"}, {"2", "上海"}, {"3", "广州"}, {"4", "深圳"}};

    private static class User {
        String phone, password, nickName, invite;
        int cid;
        int integral = 100;
        /** paper id -> trial end ("yyyy-MM-dd HH:mm:ss"), or "" once owned; in the order they came. */
        Map<Integer, String> banks = new LinkedHashMap<>();
        List<Map<String, Object>> coupons = new ArrayList<>();
    }

    private static class Bank {
        int id;
        String category, title, price;
        byte[] zip;

        Bank(int id, String category, String title, String price) {
            this.id = id;
            this.category = category;
            this.title = title;
            this.price = price;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final List<Bank> banks = new ArrayList<>();
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private int nextCouponId = 1;
    private int nextOrderId = 1;
    private String latestBuild = "1";
    private String latestVersion = "1.0";

    private ApiServer(int port) throws IOException {
        User seed = addUser("13800000000", "123456", "小明家长", 1);
        seed.coupons.add(coupon("10", 3, "已过期", day(-10)));
        buildBanks();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port) {
        try {
            ApiServer s = new ApiServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void setLatestVersion(String build, String version) {
        latestBuild = build;
        latestVersion = version;
    }

    public static void main(String[] args) {
        ApiServer s = start(Integer.parseInt(args[0]));
        System.out.println("API server on " + s.baseUrl());
    }

    // ---- dispatch ----

    /** An error answer: the status and the JSON {"message": ...}. */
    private static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) {
                route(ex);
            }
        } catch (Fail f) {
            send(ex, f.status, "application/json; charset=utf-8", json(map("message", f.getMessage())));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(map("message", "服务器错误")));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException, Fail {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
        Map<String, String> f = "POST".equals(method) ? parse(readBody(ex.getRequestBody())) : new HashMap<>();
        Object answer;
        switch (method + " " + path) {
            case "POST api/auth/login": answer = login(f); break;
            case "GET api/auth/code": answer = code(q); break;
            case "POST api/auth/register": answer = register(f); break;
            case "GET api/auth/info": answer = info(auth(ex)); break;
            case "POST api/user/update": answer = update(auth(ex), f); break;
            case "POST api/user/password": answer = password(auth(ex), f); break;
            case "POST api/user/feedback": answer = feedback(auth(ex), f); break;
            case "GET api/public/district": answer = districts(); break;
            case "GET api/public/version": answer = version(); break;
            case "GET api/user/coupon": answer = coupons(auth(ex), q); break;
            case "GET api/integral/exchange": answer = exchange(auth(ex)); break;
            case "GET api/paper/list": auth(ex); answer = paperList(null); break;
            case "GET api/user/paper": answer = paperList(auth(ex)); break;
            case "POST api/paper/tryout": answer = tryout(auth(ex), f); break;
            case "POST api/paper/order": answer = order(auth(ex), f); break;
            default:
                if ("GET".equals(method) && (path.startsWith("files/") || path.startsWith("page/"))) {
                    file(ex, path, q);
                    return;
                }
                throw new Fail(404, "接口不存在");
        }
        send(ex, 200, "application/json; charset=utf-8", json(answer));
    }

    private User auth(HttpExchange ex) throws Fail {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        User u = h != null && h.startsWith("Bearer ") ? tokens.get(h.substring(7).trim()) : null;
        if (u == null) throw new Fail(401, "未登录");
        return u;
    }

    // ---- accounts ----

    private Object login(Map<String, String> f) throws Fail {
        User u = users.get(f.get("phone"));
        if (u == null || !u.password.equals(f.get("password"))) throw new Fail(422, "手机号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return map("data", map("token", token));
    }

    private Object code(Map<String, String> q) throws Fail {
        String phone = q.get("phone");
        if (empty(phone)) throw new Fail(422, "请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return map("message", "验证码已发送");
    }

    private Object register(Map<String, String> f) throws Fail {
        String phone = f.get("phone");
        if (empty(phone) || empty(f.get("code")) || !f.get("code").equals(codes.get(phone))) {
            throw new Fail(422, "验证码错误");
        }
        if (users.containsKey(phone)) throw new Fail(422, "手机号已注册");
        if (empty(f.get("password"))) throw new Fail(422, "请输入密码");
        codes.remove(phone);
        addUser(phone, f.get("password"), "用户" + phone.substring(Math.max(0, phone.length() - 4)), 0);
        return map("message", "注册成功");
    }

    private User addUser(String phone, String password, String nick, int cid) {
        User u = new User();
        u.phone = phone;
        u.password = password;
        u.nickName = nick;
        u.cid = cid;
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
            u.invite = sb.toString();
        } while (inviteTaken(u.invite));
        users.put(phone, u);
        return u;
    }

    private boolean inviteTaken(String invite) {
        for (User u : users.values()) if (invite.equals(u.invite)) return true;
        return false;
    }

    private Object info(User u) {
        return map("data", map("nick_name", u.nickName, "invite_code", u.invite, "city", u.cid,
                "city_name", cityName(u.cid)));
    }

    private static String cityName(int cid) {
        for (String[] d : DISTRICTS) if (d[0].equals(String.valueOf(cid))) return d[1];
        return "";
    }

    /** An empty cid, or one that names no district, leaves the city as it was. */
    private Object update(User u, Map<String, String> f) throws Fail {
        if (empty(f.get("nickname"))) throw new Fail(422, "请输入昵称");
        u.nickName = f.get("nickname");
        String cid = f.get("cid");
        if (!empty(cid) && !cityName(toInt(cid)).isEmpty()) u.cid = toInt(cid);
        return map("message", "修改成功");
    }

    private Object password(User u, Map<String, String> f) throws Fail {
        if (!u.password.equals(f.get("password_old"))) throw new Fail(422, "原密码错误");
        if (empty(f.get("password"))) throw new Fail(422, "请输入新密码");
        u.password = f.get("password");
        return map("message", "修改成功");
    }

    private Object feedback(User u, Map<String, String> f) throws Fail {
        if (empty(f.get("body"))) throw new Fail(422, "请输入反馈内容");
        feedback.add(map("phone", u.phone, "body", f.get("body"), "version", f.get("version"), "created_at", now(0)));
        return map("message", "提交成功");
    }

    private Object districts() {
        List<Object> list = new ArrayList<>();
        for (String[] d : DISTRICTS) list.add(map("cid", Integer.parseInt(d[0]), "name", d[1]));
        return map("data", list);
    }

    private Object version() {
        return map("data", Arrays.asList(map("build", latestBuild, "version", latestVersion,
                "body", "1. 优化答题体验\n2. 修复已知问题", "path", baseUrl() + "files/habitapp-" + latestVersion + ".apk")));
    }

    // ---- points and coupons ----

    private Map<String, Object> coupon(String amount, int status, String statusStr, String expiredAt) {
        return map("id", nextCouponId++, "amount", amount, "status", status, "status_str", statusStr,
                "expired_at", expiredAt);
    }

    private Object coupons(User u, Map<String, String> q) {
        boolean usable = toInt(q.get("type")) == 1;
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : u.coupons) if (!usable || c.get("status").equals(1)) list.add(c);
        return map("integral", u.integral, "data", list);
    }

    private Object exchange(User u) throws Fail {
        if (u.integral < 100) throw new Fail(422, "积分不足");
        u.integral -= 100;
        u.coupons.add(coupon("5", 1, "未使用", day(30)));
        return map("message", "兑换成功");
    }

    // ---- question banks ----

    private Bank bank(String id) throws Fail {
        for (Bank b : banks) if (String.valueOf(b.id).equals(id)) return b;
        throw new Fail(422, "题库不存在");
    }

    /** The shop list (user null) or the user's banks, grouped by category in the shop's order. */
    private Object paperList(User u) {
        Map<String, List<Object>> groups = new LinkedHashMap<>();
        for (Bank b : banks) {
            if (u != null && !u.banks.containsKey(b.id)) continue;
            String tryDate = u == null ? "" : u.banks.get(b.id);
            Map<String, Object> bean = map("id", b.id, "title", b.title, "price", b.price,
                    "url", baseUrl() + "page/paper/" + b.id, "version", 1, "is_tryout", tryDate.isEmpty() ? 0 : 1,
                    "path", baseUrl() + "files/paper_" + b.id + ".zip", "try_date", tryDate);
            groups.computeIfAbsent(b.category, k -> new ArrayList<>()).add(bean);
        }
        List<Object> data = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : groups.entrySet()) data.add(map("title", e.getKey(), "list", e.getValue()));
        return map("data", data);
    }

    private Object tryout(User u, Map<String, String> f) throws Fail {
        Bank b = bank(f.get("paper_id"));
        if (u.banks.containsKey(b.id)) {
            throw new Fail(422, u.banks.get(b.id).isEmpty() ? "已拥有该题库" : "已在试用该题库");
        }
        u.banks.put(b.id, now(3 * DAY));
        return map("message", "试用成功");
    }

    private Object order(User u, Map<String, String> f) throws Fail {
        Bank b = bank(f.get("paper_id"));
        if ("".equals(u.banks.get(b.id))) throw new Fail(422, "已拥有该题库");
        if (Double.parseDouble(b.price) == 0) {
            u.banks.put(b.id, "");
            return map("data", map("wx", new ArrayList<>()));
        }
        int couponId = toInt(f.get("coupon_id"));
        if (couponId != 0) {
            boolean usable = false;
            for (Map<String, Object> c : u.coupons) {
                usable |= c.get("id").equals(couponId) && c.get("status").equals(1);
            }
            if (!usable) throw new Fail(422, "优惠券不可用");
        }
        String tradeNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrderId++);
        orders.add(map("trade_no", tradeNo, "phone", u.phone, "paper_id", b.id, "coupon_id", couponId,
                "pay_type", toInt(f.get("pay_type")), "paid", false));
        Map<String, Object> wx = map("appid", "wx5f3a9c1e7d2b4a60", "partnerid", "1900000109",
                "prepayid", "wx" + tradeNo, "package", "Sign=WXPay",
                "noncestr", UUID.randomUUID().toString().replace("-", ""), "timestamp", System.currentTimeMillis() / 1000);
        // The sign here is the upper-cased MD5 of this map's toString text, which reads like
        // {appid=..., partnerid=..., ...} in insertion order. WeChat Pay signs a payment request
        // differently: it sorts the parameters by name, joins them as key=value pairs with &, and
        // appends the merchant key before hashing. So a client or SDK that checks this sign by
        // WeChat's rule will not find a match.
        wx.put("sign", md5(wx.toString()).toUpperCase());
        return map("data", map("wx", Arrays.asList(wx)));
    }

    // ---- files and pages ----

    private void file(HttpExchange ex, String path, Map<String, String> q) throws IOException, Fail {
        for (Bank b : banks) {
            if (path.equals("files/paper_" + b.id + ".zip")) {
                send(ex, 200, "application/zip", b.zip);
                return;
            }
            if (path.equals("page/paper/" + b.id)) {
                page(ex, b.title, "分类：" + b.category + "，价格：" + ("0".equals(b.price) ? "免费" : "¥ " + b.price)
                        + "。题库含阅读材料与单选题、填空题，下载后可在答题锁屏中使用。");
                return;
            }
        }
        switch (path) {
            case "page/agreement": page(ex, "用户协议", "使用本应用即表示您同意遵守本协议，家长应妥善保管家长密码。"); return;
            case "page/privacy": page(ex, "隐私政策", "我们仅收集提供服务所必需的信息，不会向第三方出售您的个人信息。"); return;
            case "page/uninstall": page(ex, "其他权限设置", "请在系统设置中为本应用开启自启动、后台运行和悬浮窗权限，并锁定后台任务。"); return;
            case "page/qa": page(ex, "常见问题", "答对本轮全部题目即可解锁手机；家长也可在锁屏右页输入家长密码解锁。"); return;
            case "page/share": page(ex, "邀请好友", "邀请码：" + escape(q.getOrDefault("invite_code", ""))); return;
            default:
                if (path.equals("files/habitapp-" + latestVersion + ".apk")) {
                    send(ex, 200, "application/vnd.android.package-archive",
                            zip(new String[]{"AndroidManifest.xml"}, new byte[][]{("habitapp " + latestVersion).getBytes(StandardCharsets.UTF_8)}));
                    return;
                }
                throw new Fail(404, "文件不存在");
        }
    }

    private void page(HttpExchange ex, String title, String text) throws IOException {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void buildBanks() {
        Bank b1 = new Bank(1, "语文", "一年级语文", "0");
        Bank b2 = new Bank(2, "数学", "二年级数学", "9.90");
        Bank b3 = new Bank(3, "语文", "二年级语文", "6.00");
        banks.addAll(Arrays.asList(b1, b2, b3));

        b1.zip = exercises(1,
                Arrays.asList(subject(1, 1, "小蝌蚪找妈妈", "<p>池塘里有一群小蝌蚪，大大的脑袋，黑灰色的身子，甩着长长的尾巴，快活地游来游去。</p>"),
                        subject(2, 1, "春晓", "<p>春眠不觉晓，处处闻啼鸟。</p><p>夜来风雨声，花落知多少。</p>")),
                Arrays.asList(
                        question(101, 1, 1, 1, "看图回答：小蝌蚪的妈妈是谁？", "images/q1.png", "", "青蛙", "鸭子", "乌龟"),
                        question(102, 1, 1, 2, "听一听：小蝌蚪一共有几条腿时变成了青蛙？（填数字）", "", "audio/q2.wav", "4"),
                        question(103, 1, 2, 2, "春眠不觉___", "", "", "晓"),
                        question(104, 1, 2, 1, "《春晓》的作者是谁？", "", "", "孟浩然", "李白", "杜甫"),
                        question(105, 1, 2, 1, "“处处闻啼鸟”中的“啼”是什么意思？", "", "", "鸣叫", "哭泣", "飞翔")),
                new String[]{"images/q1.png", "audio/q2.wav"}, new byte[][]{png(), wav()});
        b2.zip = exercises(2,
                Arrays.asList(subject(3, 2, "加法", "<p>把两个数合起来，用加法计算。</p>"),
                        subject(4, 2, "减法", "<p>从一个数里去掉一部分，用减法计算。</p>")),
                Arrays.asList(
                        question(201, 2, 3, 2, "3 + 4 = ?", "", "", "7"),
                        question(202, 2, 3, 1, "25 + 17 = ?", "", "", "42", "32", "41"),
                        question(203, 2, 4, 1, "10 - 6 = ?", "", "", "4", "5", "6"),
                        question(204, 2, 4, 2, "50 - 18 = ?", "", "", "32")),
                new String[0], new byte[0][]);
        b3.zip = exercises(3,
                Arrays.asList(subject(5, 3, "识字", "<p>山青青，水清清，小鸟唱歌声声。</p>")),
                Arrays.asList(
                        question(301, 3, 5, 1, "“清”字的部首是什么？", "", "", "氵", "青", "日"),
                        question(302, 3, 5, 2, "山___ ___，水清清（填两个字）", "", "", "青青"),
                        question(303, 3, 5, 1, "下面哪个字和“睛”读音相同？", "", "", "晴", "请", "情")),
                new String[0], new byte[0][]);
    }

    private static Map<String, Object> subject(int id, int pid, String title, String html) {
        return map("id", id, "pid", pid, "title", title, "html", html);
    }

    /** Category 1: the first option is the right one; category 2: the single option is the answer. */
    private static Map<String, Object> question(int id, int pid, int subjectId, int category, String title,
                                                String photo, String voice, String... options) {
        List<Object> opts = new ArrayList<>();
        for (int i = 0; i < options.length; i++) opts.add(map("id", id * 10 + i + 1, "title", options[i], "is_right", i == 0 ? 1 : 0));
        return map("id", id, "pid", pid, "subject_id", subjectId, "category", category,
                "category_str", category == 1 ? "单选题" : "填空题", "title", title, "photo", photo, "voice", voice,
                "video", "", "option", opts);
    }

    private byte[] exercises(int pid, List<Object> subjects, List<Object> questions, String[] names, byte[][] media) {
        String[] n = new String[names.length + 1];
        byte[][] d = new byte[media.length + 1][];
        n[0] = "exercises.json";
        d[0] = json(map("subjects", subjects, "questions", questions));
        System.arraycopy(names, 0, n, 1, names.length);
        System.arraycopy(media, 0, d, 1, media.length);
        return zip(n, d);
    }

    private static byte[] zip(String[] names, byte[][] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zos = new ZipOutputStream(out)) {
                for (int i = 0; i < names.length; i++) {
                    zos.putNextEntry(new ZipEntry(names[i]));
                    zos.write(data[i]);
                    zos.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] png() {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x4CAF50));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Half a second of a 440 Hz tone: 8 kHz, mono, 16-bit PCM. */
    private static byte[] wav() {
        int rate = 8000, samples = rate / 2, dataLen = samples * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("RIFF".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, 36 + dataLen, 4);
        out.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, 8);
        le(out, 16, 4);
        le(out, 1, 2);        // PCM
        le(out, 1, 2);        // mono
        le(out, rate, 4);
        le(out, rate * 2, 4); // byte rate
        le(out, 2, 2);        // block align
        le(out, 16, 2);       // bits per sample
        out.write("data".getBytes(StandardCharsets.US_ASCII), 0, 4);
        le(out, dataLen, 4);
        for (int i = 0; i < samples; i++) le(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String s) throws UnsupportedEncodingException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now(long plusMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusMillis));
    }

    private static String day(int plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plusDays * DAY));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
