// Stand-in for the app's backend, which cannot be had: a small HTTP server (JDK httpserver, Gson)
// that serves every /api/... path the app calls, on in-memory state seeded from /seed.json.
// Replies are {"statusCode":200,"message":...,"data":...}; on a failure another statusCode and a
// message. Only the URL path counts. The SMS gateway cannot be had either: captcha codes are
// printed to stdout and can be read back with captcha(mobile, type).
package com.system.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int HOME_PAGE = 5;            // rows on the home list and per 换一批
    private static final int PAGE_SIZE = 10;           // when pageNo is sent without pageSize
    private static final long CODE_TTL_MS = 10 * 60_000L;
    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private static final Pattern PERIOD = Pattern.compile("(\\d+)\\s*(天|日|周|个月|月|期|年)?");
    private static final String[] TEXT_FIELDS = {"name", "mobile", "selfCard", "income"};
    private static final String[] NUMBER_FIELDS = {"cityId", "marriage", "edcation", "profession", "incomeType",
            "companyType", "workTime", "sixProvident", "sixSocial", "haveCreditCard", "housePropety", "carPropety",
            "haveLoan", "creditCase"};

    /** A page view recorded by /api/pv/save. mobile is the session's customer, or null. */
    public static final class PageView {
        public final String dataId, flag, fromCategoryId, fromPageName, fromTagId, mobile;
        public final LocalDateTime time;

        PageView(Req r, String mobile) {
            dataId = r.param("dataId");
            flag = r.param("flag");
            fromCategoryId = r.param("fromCategoryId");
            fromPageName = r.param("fromPageName");
            fromTagId = r.param("fromTagId");
            this.mobile = mobile;
            time = LocalDateTime.now();
        }
    }

    // ---- seed.json shapes (filled by Gson) ----
    static final class Seed {
        JsonArray provinces, tickers, owners, tags, banners;
        JsonObject bigLoanBanner;
        List<Integer> specialLoanIds;
        List<Category> categories;
        List<Loan> loans;
        List<Item> activities, messages;
        List<Map<String, String>> customers;
    }

    static final class Category {
        int id, flag;                      // flag 1 loans, 2 credit cards
        String name, img;
        boolean recommend;
    }

    static final class Loan {
        int id, categoryId, ownId, special, flag, supplierId;
        List<Integer> tagIds;
        long amountMin, amountMax;
        String name, img, termMin, termMax, monthRate, applyCount, tag, url, supplierName, applyMethod,
                conditionDesc, auditDesc, description, createTime, lastUpdateTime;
    }

    static final class Item {               // an activity or a message
        int id;
        String img, title, url, createTime, startTime, endTime;
    }

    static final class Account {
        final long id;
        String password, headType;
        byte[] head;
        final Map<String, Object> dto = new LinkedHashMap<>();
        /** The customer's message records: the seed's for the seed customers, none for a new account. */
        final List<Item> messages = new ArrayList<>();

        Account(long id) {
            this.id = id;
        }
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        Object handle(Req r) throws IOException;
    }

    private final HttpServer http;
    private final String base;
    private final Seed seed;
    private final Map<Integer, Loan> loans = new LinkedHashMap<>();
    private final Set<String> cityIds = new LinkedHashSet<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String[]> captchas = new HashMap<>();     // mobile#type -> {code, issued ms}
    private final List<String> feedback = new ArrayList<>();
    private final List<PageView> views = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextCustomerId = 10001;
    private int headVersion;

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) throw new IOException("seed.json is not on the class path");
            seed = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base), Seed.class);
        }
        for (Loan l : seed.loans) loans.put(l.id, l);
        for (JsonElement p : seed.provinces)
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("child")) cityIds.add(c.getAsJsonObject().get("value").getAsString());
        for (Map<String, String> c : seed.customers) {
            Account a = newAccount(c.get("mobile"), c.get("password"));
            a.dto.put("name", c.getOrDefault("name", ""));
            a.messages.addAll(seed.messages);
        }
        routes();
        http.createContext("/", ex -> {
            Req r = new Req(ex);
            synchronized (ApiServer.this) {
                dispatch(r);
            }
        });
        http.start();
    }

    // ---- public API ----

    /** Starts a server with fresh state on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the server stand-in on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String base() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.base());
        new CountDownLatch(1).await();
    }

    /** The last code issued for this mobile and type ("1" register, "2" login, "3" reset), or null. */
    public synchronized String captcha(String mobile, String type) {
        String[] c = captchas.get(mobile + "#" + type);
        return c == null ? null : c[0];
    }

    /** A copy of the customer as the server sends it, or null. */
    public synchronized Map<String, Object> customer(String mobile) {
        Account a = byMobile(mobile);
        return a == null ? null : new LinkedHashMap<>(a.dto);
    }

    public synchronized String password(String mobile) {
        Account a = byMobile(mobile);
        return a == null ? null : a.password;
    }

    public synchronized byte[] headImg(String mobile) {
        Account a = byMobile(mobile);
        return a == null ? null : a.head;
    }

    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<PageView> views() {
        return new ArrayList<>(views);
    }

    // ---- endpoints ----

    private void routes() {
        routes.put("/api/dictionary/cityList", r -> seed.provinces);
        routes.put("/api/customer/successLoan", r -> seed.tickers);
        routes.put("/api/banner/list", r -> seed.banners);
        routes.put("/api/dictionary/tag", r -> seed.tags);
        routes.put("/api/dictionary/ownList", r -> seed.owners);
        routes.put("/api/loan/category/list", r -> {
            List<Object> out = new ArrayList<>();
            for (Category c : categories(1)) out.add(Map.of("id", c.id, "img", c.img, "name", c.name));
            return out;
        });
        routes.put("/api/general/index/loan", r -> {
            List<Object> out = new ArrayList<>();
            for (Category c : categories(1)) out.add(group(c, page(inCategory(c.id), 1, HOME_PAGE)));
            return out;
        });
        routes.put("/api/general/indexRandom", r -> {
            Category c = category(r.intParam("categoryId", -1));
            List<Loan> all = inCategory(c.id);
            int pages = Math.max(1, (all.size() + HOME_PAGE - 1) / HOME_PAGE);
            int pageNo = Math.floorMod(r.intParam("pageNo", 1) - 1, pages) + 1;
            return rows(page(all, pageNo, HOME_PAGE), String.valueOf(c.id), "");
        });
        routes.put("/api/general/index/specialLoan", r -> {
            List<Loan> special = new ArrayList<>();
            for (int id : seed.specialLoanIds) if (loans.containsKey(id)) special.add(loans.get(id));
            return List.of(Map.of("bannerDTO", seed.bigLoanBanner, "dataList", rows(special, null, "")));
        });
        routes.put("/api/general/index/creditCard", r -> groups(2));
        routes.put("/api/general/loanRecommend", r -> groups(1));
        routes.put("/api/general/creditCardRecommend", r -> {
            List<Loan> hot = new ArrayList<>();
            for (Loan l : loans.values()) if (l.flag == 2 && l.special == 1) hot.add(l);
            return Map.of("dataList", rows(hot, null, ""), "loanCategoryList", groups(2));
        });
        routes.put("/api/loan/list", this::loanList);
        routes.put("/api/loan/details/", r -> {
            Loan l = null;
            try {
                l = loans.get(Integer.parseInt(r.path.substring("/api/loan/details/".length())));
            } catch (NumberFormatException ignored) {
            }
            if (l == null) throw new ApiError(404, "产品不存在");
            return detail(l);
        });
        routes.put("/api/activity/list", r -> {
            List<Item> all = seed.activities;
            return items(page(all, r.intParam("pageNo", 1), r.intParam("pageSize", PAGE_SIZE)));
        });
        routes.put("/api/messageRecord/list", r -> {
            Account a = session(r);
            List<Item> all = new ArrayList<>(a.messages);
            all.sort(Comparator.comparing((Item i) -> i.createTime).reversed());
            return items(page(all, r.intParam("pageNo", 1), r.intParam("pageSize", PAGE_SIZE)));
        });
        routes.put("/api/customer/sendCaptcha", this::sendCaptcha);
        routes.put("/api/customer/reg", r -> {
            String mobile = mobile(r);
            if (byMobile(mobile) != null) throw new ApiError(400, "手机号已注册");
            String password = password(r);
            checkCode(mobile, "1", r.param("code"));
            Account a = newAccount(mobile, password);
            return login(r, a);
        });
        routes.put("/api/customer/login", r -> {
            Account a = registered(mobile(r));
            String password = r.param("password"), code = r.param("code");
            if (password != null) {
                if (!password.equals(a.password)) throw new ApiError(400, "密码错误");
            } else if (code != null) {
                checkCode(a.dto.get("mobile").toString(), "2", code);
            } else {
                throw new ApiError(400, "请输入密码或验证码");
            }
            return login(r, a);
        });
        routes.put("/api/customer/resetPassword", r -> {
            Account a = registered(mobile(r));
            String password = password(r);
            checkCode(a.dto.get("mobile").toString(), "3", r.param("code"));
            a.password = password;
            return login(r, a);
        });
        routes.put("/api/customer/edit", this::edit);
        routes.put("/api/customer/upload/headImg", r -> {
            Account a = session(r);
            byte[] file = r.files.get("headImg");
            if (file == null || file.length == 0) throw new ApiError(400, "请选择头像图片");
            a.head = file;
            a.headType = imageType(file);
            a.dto.put("headImg", base + "/upload/head/" + a.id + "/" + (++headVersion));
            return a.dto;
        });
        routes.put("/api/pv/save", r -> {
            String sid = r.cookie("SESSIONID");
            Account a = sid == null || !sessions.containsKey(sid) ? null : accounts.get(sessions.get(sid));
            if (r.param("dataId") == null) throw new ApiError(400, "缺少产品编号");
            views.add(new PageView(r, a == null ? null : a.dto.get("mobile").toString()));
            return null;
        });
        routes.put("/api/loan/browse/history", this::history);
        routes.put("/api/general/feedback/save", r -> {
            String text = r.param("textContent");
            if (text == null) throw new ApiError(400, "请输入反馈意见");
            feedback.add(text);
            return null;
        });
    }

    private Object loanList(Req r) {
        String own = r.param("ownId"), cat = r.param("categoryId"), tag = r.param("tagId");
        Long amount = amount(r.param("amount"));
        Integer days = days(r.param("issueNum"));
        List<Loan> out = new ArrayList<>();
        for (Loan l : loans.values()) {
            if (cat == null ? l.flag != 1 : !cat.equals(String.valueOf(l.categoryId))) continue;
            if (own != null && !own.equals(String.valueOf(l.ownId))) continue;
            if (tag != null && !l.tagIds.stream().anyMatch(t -> tag.equals(String.valueOf(t)))) continue;
            if (amount != null && (amount < l.amountMin || amount > l.amountMax)) continue;
            if (days != null) {
                Integer min = days(l.termMin), max = days(l.termMax);
                if (min == null || max == null || days < min || days > max) continue;
            }
            out.add(l);
        }
        if (r.param("pageNo") != null || r.param("pageSize") != null)
            out = page(out, r.intParam("pageNo", 1), r.intParam("pageSize", PAGE_SIZE));
        return rows(out, cat, tag == null ? "" : tag);
    }

    private Object sendCaptcha(Req r) {
        String mobile = mobile(r), type = r.param("type");
        if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) throw new ApiError(400, "验证码类型错误");
        boolean known = byMobile(mobile) != null;
        if (type.equals("1") && known) throw new ApiError(400, "手机号已注册");
        if (!type.equals("1") && !known) throw new ApiError(400, "用户不存在");
        String code = String.format("%06d", random.nextInt(1_000_000));
        captchas.put(mobile + "#" + type, new String[]{code, String.valueOf(System.currentTimeMillis())});
        System.out.println("[sms] " + mobile + " type " + type + " code " + code);
        return null;
    }

    private Object edit(Req r) {
        Account a = session(r);
        Map<String, Object> changes = new LinkedHashMap<>();
        for (String f : TEXT_FIELDS) if (r.param(f) != null) changes.put(f, r.param(f));
        for (String f : NUMBER_FIELDS) {
            if (r.param(f) == null) continue;
            try {
                changes.put(f, Long.parseLong(r.param(f)));
            } catch (NumberFormatException e) {
                throw new ApiError(400, "资料格式错误:" + f);
            }
        }
        Object mobile = changes.get("mobile");
        if (mobile != null && !mobile.equals(a.dto.get("mobile"))) {
            if (!MOBILE.matcher(mobile.toString()).matches()) throw new ApiError(400, "请输入正确的手机号");
            if (byMobile(mobile.toString()) != null) throw new ApiError(400, "手机号已注册");
        }
        Object city = changes.get("cityId");
        if (city != null && (Long) city != 0 && !cityIds.contains(city.toString())) throw new ApiError(400, "城市不存在");
        String card = (String) changes.get("selfCard");
        if (card != null && card.length() == 18 && Character.isDigit(card.charAt(16)))
            changes.put("sex", (card.charAt(16) - '0') % 2 == 1 ? 1 : 2);
        a.dto.putAll(changes);
        return a.dto;
    }

    private Object history(Req r) {
        Account a = session(r);
        Object mobile = a.dto.get("mobile");
        Map<String, Map<Integer, Loan>> days = new LinkedHashMap<>();
        for (int i = views.size() - 1; i >= 0; i--) {
            PageView v = views.get(i);
            if (!mobile.equals(v.mobile)) continue;
            Loan l = null;
            try {
                l = loans.get(Integer.parseInt(v.dataId));
            } catch (NumberFormatException ignored) {
            }
            if (l != null) days.computeIfAbsent(v.time.toLocalDate().toString(), d -> new LinkedHashMap<>()).putIfAbsent(l.id, l);
        }
        List<Object> out = new ArrayList<>();
        days.forEach((day, seen) -> out.add(Map.of("time", day, "dataList", rows(new ArrayList<>(seen.values()), null, ""))));
        return out;
    }

    // ---- accounts, sessions, codes ----

    private Account newAccount(String mobile, String password) {
        Account a = new Account(nextCustomerId++);
        a.password = password;
        a.dto.put("id", a.id);
        a.dto.put("tokenId", a.id);
        a.dto.put("name", "");
        a.dto.put("headImg", "");
        a.dto.put("mobile", mobile);
        a.dto.put("sex", 0);
        a.dto.put("selfCard", "");
        a.dto.put("income", "");
        for (String f : NUMBER_FIELDS) a.dto.put(f, 0L);
        a.dto.put("ticket", "");
        accounts.put(a.id, a);
        return a;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.dto.get("mobile").equals(mobile)) return a;
        return null;
    }

    private Account registered(String mobile) {
        Account a = byMobile(mobile);
        if (a == null) throw new ApiError(400, "用户不存在");
        return a;
    }

    private Account session(Req r) {
        String sid = r.cookie("SESSIONID");
        Long id = sid == null ? null : sessions.get(sid);
        if (id == null) throw new ApiError(401, "请先登录");
        return accounts.get(id);
    }

    private Object login(Req r, Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sid = new StringBuilder();
        for (byte x : b) sid.append(String.format("%02x", x));
        sessions.put(sid.toString(), a.id);
        a.dto.put("ticket", sid.toString());
        r.setCookie = "SESSIONID=" + sid + "; Path=/";
        return a.dto;
    }

    private static String mobile(Req r) {
        String m = r.param("mobile");
        if (m == null) throw new ApiError(400, "请输入手机号码");
        if (!MOBILE.matcher(m).matches()) throw new ApiError(400, "请输入正确的手机号");
        return m;
    }

    private static String password(Req r) {
        String p = r.param("password");
        if (p == null) throw new ApiError(400, "请输入密码");
        if (p.length() < 6 || p.length() > 18) throw new ApiError(400, "请输入长度6-18位的密码");
        return p;
    }

    private void checkCode(String mobile, String type, String code) {
        String[] c = captchas.get(mobile + "#" + type);
        if (code == null) throw new ApiError(400, "请输入验证码");
        if (c == null || !c[0].equals(code)) throw new ApiError(400, "验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_TTL_MS) throw new ApiError(400, "验证码已过期");
        captchas.remove(mobile + "#" + type);
    }

    // ---- shaping ----

    private List<Category> categories(int flag) {
        List<Category> out = new ArrayList<>();
        for (Category c : seed.categories) if (c.flag == flag) out.add(c);
        out.sort(Comparator.comparing((Category c) -> !c.recommend));
        return out;
    }

    private Category category(int id) {
        for (Category c : seed.categories) if (c.id == id) return c;
        throw new ApiError(404, "分类不存在");
    }

    private List<Loan> inCategory(int id) {
        List<Loan> out = new ArrayList<>();
        for (Loan l : loans.values()) if (l.categoryId == id) out.add(l);
        return out;
    }

    private List<Object> groups(int flag) {
        List<Object> out = new ArrayList<>();
        for (Category c : categories(flag)) out.add(group(c, inCategory(c.id)));
        return out;
    }

    private Map<String, Object> group(Category c, List<Loan> list) {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", c.id);
        g.put("name", c.name);
        g.put("flag", c.flag);
        g.put("dataList", rows(list, String.valueOf(c.id), ""));
        return g;
    }

    /** Loans as list rows; the current category and tag are those of the list they are shown in. */
    private List<Object> rows(List<Loan> list, String categoryId, String tagId) {
        List<Object> out = new ArrayList<>();
        for (Loan l : list) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("id", l.id);
            t.put("img", l.img);
            t.put("name", l.name);
            t.put("applyCount", l.applyCount);
            t.put("monthRate", l.monthRate);
            t.put("url", l.url);
            t.put("open", "1");
            t.put("tag", l.tag);
            t.put("special", l.special);
            t.put("amount", amountText(l));
            t.put("currentCategoryId", categoryId != null ? categoryId : String.valueOf(l.categoryId));
            t.put("currentTagId", tagId);
            t.put("flag", l.flag);
            out.add(t);
        }
        return out;
    }

    private static Map<String, Object> detail(Loan l) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", l.id);
        d.put("supplierId", l.supplierId);
        d.put("supplierName", l.supplierName);
        d.put("img", l.img);
        d.put("name", l.name);
        d.put("url", l.url);
        d.put("amount", amountText(l));
        d.put("applyCount", l.applyCount);
        d.put("monthRate", l.monthRate);
        d.put("deadline", l.termMin.isEmpty() ? "" : l.termMin + "-" + l.termMax);
        d.put("applyMethod", l.applyMethod);
        d.put("conditionDesc", l.conditionDesc);
        d.put("auditDesc", l.auditDesc);
        d.put("description", l.description);
        d.put("createTime", l.createTime);
        d.put("lastUpdateTime", l.lastUpdateTime);
        return d;
    }

    private static String amountText(Loan l) {
        return l.amountMin + "-" + l.amountMax + "元";
    }

    /** Activities and messages; statusText follows today's date against startTime..endTime. */
    private static List<Object> items(List<Item> list) {
        String today = LocalDate.now().toString();
        List<Object> out = new ArrayList<>();
        for (Item i : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", i.id);
            m.put("img", i.img);
            m.put("title", i.title);
            if (i.startTime != null && i.endTime != null) {
                m.put("statusText", today.compareTo(i.startTime) < 0 ? "未开始" : today.compareTo(i.endTime) > 0 ? "已结束" : "进行中");
                m.put("startTime", i.startTime);
                m.put("endTime", i.endTime);
            }
            m.put("url", i.url);
            m.put("createTime", i.createTime);
            out.add(m);
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, int pageNo, int pageSize) {
        if (pageNo < 1 || pageSize < 1) return new ArrayList<>();
        long from = (long) (pageNo - 1) * pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + pageSize)));
    }

    /** "5000", "5000.5", "5万" as a whole number of yuan; null when no number is given. */
    private static Long amount(String text) {
        if (text == null) return null;
        Matcher m = Pattern.compile("(\\d+(?:\\.\\d+)?)\\s*(万)?").matcher(text);
        if (!m.find()) return null;
        double v = Double.parseDouble(m.group(1)) * (m.group(2) != null ? 10_000 : 1);
        return (long) Math.floor(v);
    }

    /** A period text ("7天", "3个月", "12期", "1年"; a bare number is months) in days; null without a number. */
    private static Integer days(String text) {
        if (text == null) return null;
        Matcher m = PERIOD.matcher(text);
        if (!m.find()) return null;
        int n = Integer.parseInt(m.group(1));
        String unit = m.group(2) == null ? "月" : m.group(2);
        switch (unit) {
            case "天": case "日": return n;
            case "周": return n * 7;
            case "年": return n * 360;     // 12 months of 30 days
            default: return n * 30;
        }
    }

    // ---- HTTP ----

    private void dispatch(Req r) throws IOException {
        try {
            if (r.path.startsWith("/img/")) {
                r.send(200, "image/png", png(r.path));
                return;
            }
            if (r.path.startsWith("/upload/head/")) {
                String[] parts = r.path.split("/");
                Account a = parts.length > 3 && parts[3].matches("\\d+") ? accounts.get(Long.parseLong(parts[3])) : null;
                if (a == null || a.head == null) r.send(404, "text/plain", new byte[0]);
                else r.send(200, a.headType, a.head);
                return;
            }
            Handler h = routes.get(r.path);
            if (h == null && r.path.startsWith("/api/loan/details/")) h = routes.get("/api/loan/details/");
            if (h == null) reply(r, 404, 404, "接口不存在", null);
            else reply(r, 200, 200, "操作成功", h.handle(r));
        } catch (ApiError e) {
            reply(r, 200, e.status, e.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(r, 200, 500, "服务器内部错误", null);
        }
    }

    /** Every API reply goes out as HTTP 200 (the app reads statusCode); an unknown path as 404. */
    private static void reply(Req r, int httpStatus, int status, String message, Object data) throws IOException {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("statusCode", status);
        body.put("message", message);
        if (data != null) body.put("data", data);
        r.send(httpStatus, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    /** A 48x48 PNG in one colour picked from the path, for the seed's image URLs. */
    private static byte[] png(String path) throws IOException {
        int size = 48, rgb = path.hashCode() | 0x404040;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                int o = y * (1 + size * 3) + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
