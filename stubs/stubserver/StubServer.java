// Stand-in for the app's backend server, which cannot be had here: answers every BaseHttpIP endpoint on
// localhost (JDK HttpServer + Gson) from in-memory state seeded by /stubserver/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class StubServer {
    static final int PAGE = 10;
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final Random RND = new Random();

    static class User { String userId, mobile, userType = "1", nickName = "", realName = "", avatar = "", balance = "0.00", rate = "0", wxUid; List<String> devices = new ArrayList<>(); }
    static class Device { String deviceId, deviceNo, deviceNum, deviceName, networkId, networkName, deviceType, lat, lng, address, distance = ""; }
    static class Dish { String dishId, mealType, mealName, mealSpecs, mealImg, mealTags, price; int stock; List<Integer> days; }
    static class Foretaste { String foretasteId, fprice; int day, maxCtn; }
    static class Amount { String amountId, activityDetailId, amountSum, giveSum; }
    static class Activity { String templateId, networkId, activityName; List<Amount> details = new ArrayList<>(); }
    static class Msg { String msgId, msgType, msgTitle, content, createTime, rctn; }
    static class SeedOrder { String userId, deviceId, mealType, dishId, writeofNum; int day, ctn; }
    static class Seed {
        String price, cprice, deliveryFee, balanceMaxCtn; List<User> users; List<Device> devices; List<Dish> dishes; Foretaste foretaste;
        List<SeedOrder> orders; List<Map<String, String>> sliders, adverts, helps; List<Amount> amounts; List<Activity> activities;
        Map<String, String> pages; List<Msg> messages; Map<String, Object> version;
    }
    static class Item { String mealId, mealName, mealSpecs, mealImg, mealPrice, mealCtn; }
    static class Order {
        String orderId, reserveDate, week, payStatus = "1", payType, mealType, deviceId, deviceNo, address, mealCtn, payPrice,
                writeofNum, mobile, distributioned = "0", daddress = "", dmobile = "", dname = "", extioned = "0", createTime;
        List<Item> orderDetails = new ArrayList<>();
        transient String userId, foretasteId; transient int ftCtn;
    }
    static class Trade { String tradeId, tradeInfo, createTime, changeBalance, tradePrice; transient String userId; }
    static class Refuse extends RuntimeException { final String code; Refuse(String c, String m) { super(m); code = c; } }

    final Seed seed;
    final Map<String, String> tokens = new HashMap<>(), keys = new HashMap<>(), codes = new HashMap<>();
    final Map<String, Integer> stock = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<Trade> trades = new ArrayList<>();
    final Map<String, List<String>> payments = new HashMap<>();
    final Map<String, double[]> recharges = new HashMap<>();
    final Map<String, String> rechargeUser = new HashMap<>();
    final List<Object[]> commissions = new ArrayList<>();
    final Set<String> read = new HashSet<>();
    final List<String> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    int seq = 100;
    HttpServer http;
    ExecutorService pool;

    StubServer() {
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            seed = G.fromJson(r, Seed.class);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        for (SeedOrder so : seed.orders) {
            Device d = device(so.deviceId);
            String[] day = days().get(so.day);
            Order o = newOrder(user(so.userId), d, so.mealType, day, "3");
            addItem(o, d.deviceId + "_" + so.dishId + "_" + day[2], so.ctn, 0);
            o.writeofNum = so.writeofNum;
            settle(o);
        }
        // The update package that the seed's version names, held like an uploaded file: a small placeholder body.
        files.put(String.valueOf(seed.version.get("verUrl")).substring("files/".length()), "placeholder update package".getBytes(StandardCharsets.UTF_8));
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        s.pool = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String base() { return "http://localhost:" + port(); }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.base());
    }

    // ---- HTTP ----
    void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out; String type = "application/json;charset=utf-8"; int status = 200;
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                synchronized (this) { out = files.get(name); }
                if (out == null && name.endsWith(".png")) out = png(name);
                if (out == null) { status = 404; out = new byte[0]; }
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
            } else {
                Map<String, String> f = new HashMap<>();
                Map<String, Object[]> bin = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), f);
                byte[] body = ex.getRequestBody().readAllBytes();
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.startsWith("multipart/")) multipart(body, ct, f, bin);
                else parse(new String(body, StandardCharsets.UTF_8), f);
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) auth = auth.substring(7);
                String json;
                synchronized (this) { json = answer(path.substring(1), f, bin, auth); }
                if (json == null) { status = 404; json = "{\"code\":\"404\",\"message\":\"接口不存在\"}"; }
                out = json.getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Throwable t) {
            t.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally { ex.close(); }
    }

    static void parse(String s, Map<String, String> f) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    static void multipart(byte[] body, String ct, Map<String, String> f, Map<String, Object[]> bin) {
        String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            Matcher n = NAME.matcher(head), fn = FILE.matcher(head);
            if (!n.find()) continue;
            byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
            if (fn.find()) bin.put(n.group(1), new Object[]{fn.group(1), bytes});
            else f.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(name.hashCode() | 0x404040);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        ImageIO.write(img, "png", o);
        return o.toByteArray();
    }

    String answer(String name, Map<String, String> f, Map<String, Object[]> bin, String token) {
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            User u = token == null ? null : user(tokens.get(token));
            Object data = route(name, f, bin, u);
            if (data == NONE) return null;
            env.put("code", "100");
            env.put("message", "成功");
            if (data != null) env.put("data", data);
        } catch (Refuse r) {
            env.put("code", r.code);
            env.put("message", r.getMessage());
        }
        return G.toJson(env);
    }

    static final Object NONE = new Object();

    // ---- endpoints ----
    Object route(String n, Map<String, String> f, Map<String, Object[]> bin, User u) {
        switch (n) {
            case "getMobile": {
                String m = s(f, "mobile");
                if (!m.matches("1\\d{10}")) throw new Refuse("101", "请输入正确的手机号码");
                String k = hex(16);
                keys.put(k, m);
                return k;
            }
            case "getCode": {
                String m = keys.getOrDefault(s(f, "mobile"), s(f, "mobile")), use = s(f, "useType");
                if (!m.matches("1\\d{10}")) throw new Refuse("101", "请输入正确的手机号码");
                if (!use.equals("LOGIN") && !use.equals("BIND")) throw new Refuse("101", "验证码类型错误");
                String c = String.format("%06d", RND.nextInt(1000000));
                codes.put(m + "|" + use, c);
                return map("code", c);
            }
            case "login": return login(f);
            case "Index": {
                List<Map<String, String>> sl = new ArrayList<>();
                for (Map<String, String> m : seed.sliders) {
                    Map<String, String> v = new LinkedHashMap<>(m);
                    v.remove("content");
                    v.put("picAddr", base() + "/" + m.get("sliderImg"));
                    sl.add(v);
                }
                return map("sliders", sl, "price", seed.price, "cprice", seed.cprice, "oldPrice", seed.price, "newPrice", seed.cprice);
            }
            case "IndexDeviceS": {
                String kw = s(f, "keyWord");
                Double lat = num(s(f, "lat")), lng = num(s(f, "lng"));
                List<Device> l = new ArrayList<>();
                for (Device d : seed.devices) {
                    if (!kw.isEmpty() && !(d.deviceNo + d.deviceNum + d.deviceName + d.address + d.networkName).contains(kw)) continue;
                    d.distance = lat == null || lng == null ? "" : String.valueOf(Math.round(haversine(lat, lng, Double.parseDouble(d.lat), Double.parseDouble(d.lng))));
                    l.add(d);
                }
                if (lat != null && lng != null) l.sort(Comparator.comparingLong(d -> Long.parseLong(d.distance)));
                return l;
            }
            case "MealList": return mealList(f, u);
            case "networkactivity": {
                String id = seed.activities.stream().filter(a -> a.networkId.equals(s(f, "networkId"))).map(a -> a.templateId).findFirst().orElse("");
                return map("activityId", id, "templateId", id, "maxCtn", seed.balanceMaxCtn);
            }
            case "GetAdvert": return seed.adverts;
            case "SliderInfo": {
                for (Map<String, String> m : seed.sliders) if (m.get("sliderId").equals(s(f, "sliderId"))) return m;
                throw new Refuse("101", "轮播图不存在");
            }
            case "SyshtmlInfo": {
                String h = seed.pages.get(s(f, "code"));
                if (h == null) throw new Refuse("101", "内容不存在");
                return h;
            }
            case "SyshtmlInfoList": return "bzzx".equals(s(f, "code")) ? seed.helps : new ArrayList<>();
            case "version": {
                Map<String, Object> v = new LinkedHashMap<>(seed.version);
                v.put("verNo", System.getProperty("laibi.verNo", String.valueOf(v.get("verNo"))));
                v.put("verUrl", base() + "/" + v.get("verUrl"));
                v.put("forceUpdate", ((Number) v.get("forceUpdate")).intValue());
                return v;
            }
            case "RechargeAmount": return seed.amounts;
            case "rechargeActivity": return activity(s(f, "activityId")).details;
            case "payNotify": return notifyPaid(s(f, "out_trade_no"));
        }
        if (!Arrays.asList("Pay", "PayOrder", "MyOrders", "UpdateAddress", "Balance", "RechargePay", "Tradedata", "UserMess",
                "updateUserMess", "UploadFile", "MessList", "MessDetails", "addnLeavemsg", "PartnerCommission",
                "CommissionOrders", "writeofNum").contains(n)) return NONE;
        if (u == null) throw new Refuse("101", "请先登录");
        switch (n) {
            case "Pay": return pay(f, u);
            case "PayOrder": {
                Order o = orders.stream().filter(x -> x.orderId.equals(s(f, "orderId")) && x.userId.equals(u.userId)).findFirst()
                        .orElseThrow(() -> new Refuse("101", "订单不存在"));
                if (!"1".equals(o.payStatus)) throw new Refuse("101", "订单已支付或已取消");
                return payResult(Collections.singletonList(o), u);
            }
            case "MyOrders": return page(orders.stream().filter(o -> o.userId.equals(u.userId)
                    && (s(f, "payStatus").isEmpty() || o.payStatus.equals(s(f, "payStatus")))), f);
            case "UpdateAddress": {
                if (s(f, "dname").isEmpty() || s(f, "dmobile").length() < 11 || s(f, "address").isEmpty())
                    throw new Refuse("101", "请填写完整的配送信息");
                List<Order> l = new ArrayList<>();
                for (String id : s(f, "orders").split(","))
                    l.add(orders.stream().filter(o -> o.orderId.equals(id.trim()) && o.userId.equals(u.userId)).findFirst()
                            .orElseThrow(() -> new Refuse("101", "订单不存在")));
                for (Order o : l) { o.distributioned = "1"; o.dname = s(f, "dname"); o.dmobile = s(f, "dmobile"); o.daddress = s(f, "address"); }
                return null;
            }
            case "Balance": return map("balance", u.balance, "czhd", seed.pages.get("czhd"));
            case "RechargePay": return rechargePay(f, u);
            case "Tradedata": return page(trades.stream().filter(t -> t.userId.equals(u.userId)
                    && (s(f, "changeBalance").isEmpty() || t.changeBalance.equals(s(f, "changeBalance")))), f);
            case "UserMess": return map("userId", u.userId, "mobile", u.mobile, "nickName", u.nickName, "realName", u.realName,
                    "avatar", u.avatar, "userType", u.userType, "balance", u.balance);
            case "updateUserMess": {
                if (!s(f, "nickName").isEmpty()) u.nickName = s(f, "nickName");
                if (!s(f, "realName").isEmpty()) u.realName = s(f, "realName");
                if (!s(f, "avatar").isEmpty()) u.avatar = s(f, "avatar");
                return map("url", u.avatar);
            }
            case "UploadFile": {
                Object[] file = bin.get("file");
                if (file == null || ((byte[]) file[1]).length == 0) throw new Refuse("101", "请选择文件");
                String fn = (String) file[0], name = "up" + (++seq) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : "");
                files.put(name, (byte[]) file[1]);
                return map("url", "files/" + name);
            }
            case "MessList": {
                List<Msg> l = new ArrayList<>();
                for (Msg m : seed.messages) {
                    if (!s(f, "msgType").isEmpty() && !m.msgType.equals(s(f, "msgType"))) continue;
                    l.add(0, msgView(m, u));
                }
                return l;
            }
            case "MessDetails": {
                Msg m = seed.messages.stream().filter(x -> x.msgId.equals(s(f, "msgId"))).findFirst()
                        .orElseThrow(() -> new Refuse("101", "消息不存在"));
                read.add(u.userId + "|" + m.msgId);
                return msgView(m, u);
            }
            case "addnLeavemsg": {
                if (s(f, "content").trim().isEmpty()) throw new Refuse("101", "请输入内容");
                feedback.add(u.userId + ": " + s(f, "content"));
                return null;
            }
        }
        if ("1".equals(u.userType)) throw new Refuse("101", "您不是合作商，无核销权限");
        switch (n) {
            case "PartnerCommission": {
                double d = 0, m = 0;
                LocalDate today = LocalDate.now();
                for (Object[] c : commissions) {
                    if (!c[0].equals(u.userId)) continue;
                    LocalDate t = (LocalDate) c[2];
                    if (t.equals(today)) d += (Double) c[1];
                    if (t.getYear() == today.getYear() && t.getMonth() == today.getMonth()) m += (Double) c[1];
                }
                return map("dCommission", money(d), "mCommission", money(m));
            }
            case "CommissionOrders": {
                String ps = s(f, "payStatus").isEmpty() ? "2" : s(f, "payStatus");
                if (!ps.equals("2") && !ps.equals("4")) throw new Refuse("101", "订单状态错误");
                return page(orders.stream().filter(o -> u.devices.contains(o.deviceId) && o.payStatus.equals(ps)), f);
            }
            default: { // writeofNum
                String code = s(f, "writeofNum").trim();
                Order o = orders.stream().filter(x -> code.equals(x.writeofNum)).findFirst().orElseThrow(() -> new Refuse("101", "取餐码无效"));
                if ("4".equals(o.payStatus)) throw new Refuse("101", "该取餐码已使用");
                if (!"2".equals(o.payStatus)) throw new Refuse("101", "订单未支付");
                if (!u.devices.contains(o.deviceId)) throw new Refuse("101", "该订单不属于您的网点");
                o.payStatus = "4";
                commissions.add(new Object[]{u.userId, round(dbl(o.payPrice) * dbl(u.rate)), LocalDate.now()});
                return null;
            }
        }
    }

    Object login(Map<String, String> f) {
        User u;
        if ("MOBILE".equals(s(f, "accountType"))) {
            String m = s(f, "username");
            checkCode(m, "LOGIN", s(f, "password"));
            u = byMobile(m);
        } else if ("WEIXIN".equals(s(f, "accountType"))) {
            String uid = s(f, "username");
            if (uid.isEmpty()) throw new Refuse("101", "微信授权信息缺失");
            u = seed.users.stream().filter(x -> uid.equals(x.wxUid)).findFirst().orElse(null);
            if (u == null) {
                if (s(f, "smsCode").isEmpty()) throw new Refuse("1003", "请先绑定手机号");
                checkCode(s(f, "mobile"), "BIND", s(f, "smsCode"));
                u = byMobile(s(f, "mobile"));
                if (u.wxUid != null) throw new Refuse("101", "该手机号已绑定其他微信");
                u.wxUid = uid;
                if (u.nickName.startsWith("用户") && !s(f, "nickName").isEmpty()) u.nickName = s(f, "nickName");
                if (u.avatar.isEmpty()) u.avatar = s(f, "avatar");
            }
        } else throw new Refuse("101", "登录方式错误");
        String t = hex(32);
        tokens.put(t, u.userId);
        return map("access_token", t, "userId", u.userId, "userType", u.userType);
    }

    void checkCode(String mobile, String use, String code) {
        String c = codes.get(mobile + "|" + use);
        if (c == null || !c.equals(code)) throw new Refuse("101", "验证码错误");
        codes.remove(mobile + "|" + use);
    }

    User byMobile(String m) {
        for (User u : seed.users) if (m.equals(u.mobile)) return u;
        User u = new User();
        u.userId = "u" + (++seq);
        u.mobile = m;
        u.nickName = "用户" + m.substring(m.length() - 4);
        seed.users.add(u);
        return u;
    }

    Object mealList(Map<String, String> f, User u) {
        Device d = device(s(f, "deviceId"));
        String mt = s(f, "mealType").isEmpty() ? ("3".equals(d.deviceType) ? "3" : "1") : s(f, "mealType");
        Foretaste ft = seed.foretaste;
        List<Map<String, Object>> l = new ArrayList<>();
        List<String[]> days = days();
        for (int i = 0; i < days.size(); i++) {
            String[] day = days.get(i);
            boolean isFt = ft != null && i == ft.day;
            List<Map<String, Object>> ds = new ArrayList<>();
            for (Dish m : seed.dishes) {
                if (!m.mealType.equals(mt) || (m.days != null && !m.days.contains(Integer.parseInt(day[2])))) continue;
                String id = d.deviceId + "_" + m.dishId + "_" + day[2];
                int left = left(id);
                ds.add(map("mealId", id, "mealName", m.mealName, "menuName", m.mealName, "mealSpecs", m.mealSpecs, "mealImg", m.mealImg,
                        "picAddr", base() + "/" + m.mealImg, "mealTags", m.mealTags, "price", m.price, "fprice", isFt ? ft.fprice : "",
                        "sbuCtn", String.valueOf(left), "buyed", left > 0 ? "1" : "0", "week", day[2]));
            }
            if (ds.isEmpty()) continue;
            l.add(map("reserveDate", day[0], "weekName", day[1], "week", day[2], "foretasteId", isFt ? ft.foretasteId : "",
                    "fprice", isFt ? ft.fprice : "", "maxCtn", isFt ? String.valueOf(ft.maxCtn) : "",
                    "buyCtn", isFt ? String.valueOf(ftBought(u)) : "", "datas", ds));
        }
        return l;
    }

    Object pay(Map<String, String> f, User u) {
        Device d = device(s(f, "deviceId"));
        String pt = s(f, "payType");
        if (!Arrays.asList("1", "2", "3").contains(pt)) throw new Refuse("101", "支付方式错误");
        List<Map<String, Object>> info;
        try {
            info = G.fromJson(s(f, "orderInfo"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        } catch (RuntimeException e) { throw new Refuse("101", "订单信息错误"); }
        if (info == null || info.isEmpty()) throw new Refuse("101", "请选择菜品");
        Map<String, Map<String, Integer>> byWeek = new TreeMap<>();
        int total = 0;
        String mt = s(f, "mealType");
        for (Map<String, Object> e : info) {
            String id = String.valueOf(e.get("mealId")), wk = String.valueOf(((Number) e.get("week")).intValue());
            int ctn = ((Number) e.get("mealCtn")).intValue();
            String[] p = id.split("_");
            Dish m = p.length == 3 ? seed.dishes.stream().filter(x -> x.dishId.equals(p[1])).findFirst().orElse(null) : null;
            if (m != null && mt.isEmpty()) mt = m.mealType;
            if (m == null || !p[0].equals(d.deviceId) || !p[2].equals(wk) || !m.mealType.equals(mt) || ctn <= 0)
                throw new Refuse("101", "菜品信息有误");
            byWeek.computeIfAbsent(wk, k -> new LinkedHashMap<>()).merge(id, ctn, Integer::sum);
            total += ctn;
        }
        if ("3".equals(pt) && total > Integer.parseInt(seed.balanceMaxCtn)) throw new Refuse("101", "余额支付最多可购买" + seed.balanceMaxCtn + "份");
        Foretaste ft = seed.foretaste;
        List<String[]> days = days();
        int bought = ftBought(u);
        List<Order> created = new ArrayList<>();
        double sum = 0;
        for (Map.Entry<String, Map<String, Integer>> w : byWeek.entrySet()) {
            String[] day = days.stream().filter(x -> x[2].equals(w.getKey())).findFirst().get();
            int n = w.getValue().values().stream().mapToInt(Integer::intValue).sum();
            boolean isFt = ft != null && days.indexOf(day) == ft.day && n <= ft.maxCtn - bought;
            Order o = newOrder(u, d, mt, day, pt);
            for (Map.Entry<String, Integer> e : w.getValue().entrySet()) {
                if (left(e.getKey()) < e.getValue()) throw new Refuse("101", "库存不足");
                addItem(o, e.getKey(), e.getValue(), isFt ? dbl(ft.fprice) : 0);
            }
            if (isFt) { o.foretasteId = ft.foretasteId; o.ftCtn = n; bought += n; }
            created.add(o);
            sum += dbl(o.payPrice);
        }
        if ("3".equals(pt) && dbl(u.balance) < round(sum)) throw new Refuse("101", "余额不足");
        for (Order o : created) orders.add(0, o);
        return payResult(created, u);
    }

    Map<String, Object> payResult(List<Order> l, User u) {
        String ids = l.stream().map(o -> o.orderId).collect(Collectors.joining(","));
        double sum = l.stream().mapToDouble(o -> dbl(o.payPrice)).sum();
        String info = "";
        if ("3".equals(l.get(0).payType)) {
            if (dbl(u.balance) < round(sum)) throw new Refuse("101", "余额不足");
            for (Order o : l) for (Item i : o.orderDetails) if (left(i.mealId) < Integer.parseInt(i.mealCtn)) throw new Refuse("101", "库存不足");
            u.balance = money(dbl(u.balance) - sum);
            trade(u, "订单支付", "1", sum);
            for (Order o : l) settle(o);
        } else {
            String pid = "P" + (++seq);
            payments.put(pid, l.stream().map(o -> o.orderId).collect(Collectors.toList()));
            info = payInfo(l.get(0).payType, pid, sum, "订餐");
        }
        return map("orders", ids, "deliverySum", money(dbl(seed.deliveryFee) * l.size()), "payInfo", info, "paystaus", l.get(0).payStatus);
    }

    Object rechargePay(Map<String, String> f, User u) {
        String pt = s(f, "payType"), id = s(f, "amountId"), act = s(f, "activityId");
        if (!pt.equals("1") && !pt.equals("2")) throw new Refuse("101", "支付方式错误");
        double amount, give = 0;
        if (!act.isEmpty() || !id.isEmpty()) {
            Amount a = (act.isEmpty() ? seed.amounts : activity(act).details).stream()
                    .filter(x -> id.equals(x.amountId) || id.equals(x.activityDetailId)).findFirst().orElseThrow(() -> new Refuse("101", "充值金额不存在"));
            amount = dbl(a.amountSum);
            give = dbl(a.giveSum);
        } else {
            Double v = num(s(f, "amount"));
            if (v == null || v < 200) throw new Refuse("101", "充值金额最少200");
            amount = round(v);
        }
        String rid = "R" + (++seq);
        recharges.put(rid, new double[]{amount, give});
        rechargeUser.put(rid, u.userId);
        return payInfo(pt, rid, amount, "余额充值");
    }

    // Payment platform's asynchronous notice (Alipay/WeChat call the backend): settles the orders or top-up of out_trade_no.
    Object notifyPaid(String id) {
        // Settles by out_trade_no alone. A real Alipay or WeChat notice carries a signature and a
        // trade status that the receiver checks. It also expects the platform's own
        // acknowledgement (plain text for Alipay, XML for WeChat) rather than this JSON envelope.
        double[] r = recharges.remove(id);
        if (r != null) {
            User u = user(rechargeUser.get(id));
            u.balance = money(dbl(u.balance) + r[0] + r[1]);
            trade(u, r[1] > 0 ? "余额充值(赠送" + money(r[1]) + ")" : "余额充值", "2", r[0] + r[1]);
            return null;
        }
        List<String> ids = payments.remove(id);
        if (ids == null) throw new Refuse("101", "支付单不存在或已处理");
        List<Order> l = orders.stream().filter(o -> ids.contains(o.orderId) && "1".equals(o.payStatus)).collect(Collectors.toList());
        for (Order o : l) for (Item i : o.orderDetails) if (left(i.mealId) < Integer.parseInt(i.mealCtn)) throw new Refuse("101", "库存不足");
        for (Order o : l) settle(o);
        return null;
    }

    String payInfo(String pt, String id, double sum, String subject) {
        if ("1".equals(pt)) {
            // This has the layout of an Alipay app-pay order string, but app_id is fixed and sign
            // is random hex, where Alipay requires an RSA2 signature over the parameters. The
            // Alipay SDK cannot complete a real payment with it, so these orders are settled only
            // when payNotify is called with the id.
            String biz = "{\"out_trade_no\":\"" + id + "\",\"total_amount\":\"" + money(sum) + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            try {
                return "app_id=2021000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8") + "&charset=utf-8&method=alipay.trade.app.pay"
                        + "&notify_url=" + URLEncoder.encode(base() + "/payNotify", "UTF-8") + "&sign_type=RSA2&timestamp="
                        + URLEncoder.encode(LocalDateTime.now().format(TIME), "UTF-8") + "&version=1.0&sign=" + hex(64);
            } catch (UnsupportedEncodingException e) { throw new IllegalStateException(e); }
        }
        // In WeChat app pay, prepayid comes from a unified-order call and sign is computed over
        // these fields. Here prepayid is the stub's own id plus random hex, and sign is random.
        return G.toJson(map("appid", "wx0000000000000000", "partnerid", "1900000000", "prepayid", "wx" + id + hex(8),
                "noncestr", hex(16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay",
                "sign", hex(32).toUpperCase(), "out_trade_no", id));
    }

    // ---- helpers ----
    Order newOrder(User u, Device d, String mt, String[] day, String pt) {
        Order o = new Order();
        o.orderId = "O" + LocalDate.now().toString().replace("-", "") + (++seq);
        o.userId = u.userId; o.mobile = u.mobile; o.deviceId = d.deviceId; o.deviceNo = d.deviceNo; o.address = d.address;
        o.mealType = mt; o.reserveDate = day[0]; o.week = day[2]; o.payType = pt; o.createTime = LocalDateTime.now().format(TIME);
        o.mealCtn = "0"; o.payPrice = "0.00";
        String w;
        do { w = String.valueOf(10000000 + RND.nextInt(90000000)); } while (code(w));
        o.writeofNum = w;
        return o;
    }

    boolean code(String w) { return orders.stream().anyMatch(o -> w.equals(o.writeofNum)); }

    void addItem(Order o, String mealId, int ctn, double unit) {
        Dish m = seed.dishes.stream().filter(x -> x.dishId.equals(mealId.split("_")[1])).findFirst().get();
        Item i = new Item();
        i.mealId = mealId; i.mealName = m.mealName; i.mealSpecs = m.mealSpecs; i.mealImg = m.mealImg;
        i.mealPrice = money(unit > 0 ? unit : dbl(m.price)); i.mealCtn = String.valueOf(ctn);
        o.orderDetails.add(i);
        o.mealCtn = String.valueOf(Integer.parseInt(o.mealCtn) + ctn);
        o.payPrice = money(dbl(o.payPrice) + dbl(i.mealPrice) * ctn);
    }

    void settle(Order o) {
        for (Item i : o.orderDetails) stock.put(i.mealId, left(i.mealId) - Integer.parseInt(i.mealCtn));
        o.payStatus = "2";
        if (!orders.contains(o)) orders.add(0, o);
    }

    int left(String mealId) {
        return stock.computeIfAbsent(mealId, k -> seed.dishes.stream().filter(x -> x.dishId.equals(k.split("_")[1])).findFirst().get().stock);
    }

    int ftBought(User u) {
        if (u == null || seed.foretaste == null) return 0;
        return orders.stream().filter(o -> o.userId.equals(u.userId) && seed.foretaste.foretasteId.equals(o.foretasteId)
                && ("2".equals(o.payStatus) || "4".equals(o.payStatus))).mapToInt(o -> o.ftCtn).sum();
    }

    void trade(User u, String info, String kind, double sum) {
        Trade t = new Trade();
        t.tradeId = "T" + (++seq); t.userId = u.userId; t.tradeInfo = info; t.changeBalance = kind; t.tradePrice = money(sum);
        t.createTime = LocalDateTime.now().format(TIME);
        trades.add(0, t);
    }

    List<?> page(java.util.stream.Stream<?> st, Map<String, String> f) {
        Double p = num(s(f, "page"));
        int pg = p == null || p < 1 ? 1 : p.intValue();
        return st.skip((long) (pg - 1) * PAGE).limit(PAGE).collect(Collectors.toList());
    }

    Msg msgView(Msg m, User u) {
        Msg v = G.fromJson(G.toJson(m), Msg.class);
        v.rctn = read.contains(u.userId + "|" + m.msgId) ? "1" : "0";
        return v;
    }

    static List<String[]> days() {
        List<String[]> l = new ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            int w = d.getDayOfWeek().getValue();
            l.add(new String[]{d.toString(), "周" + "一二三四五六日".charAt(w - 1), String.valueOf(w)});
        }
        return l;
    }

    Device device(String id) {
        return seed.devices.stream().filter(d -> d.deviceId.equals(id)).findFirst().orElseThrow(() -> new Refuse("101", "设备不存在"));
    }

    Activity activity(String id) {
        return seed.activities.stream().filter(a -> a.templateId.equals(id)).findFirst().orElseThrow(() -> new Refuse("101", "活动不存在"));
    }

    User user(String id) { return id == null ? null : seed.users.stream().filter(u -> u.userId.equals(id)).findFirst().orElse(null); }

    static double haversine(double la1, double lo1, double la2, double lo2) {
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    static String s(Map<String, String> f, String k) { String v = f.get(k); return v == null || v.equals("null") ? "" : v; }
    static Double num(String v) { try { double d = Double.parseDouble(v); return d == 0 ? null : d; } catch (RuntimeException e) { return null; } }
    static double dbl(String v) { return v == null || v.isEmpty() ? 0 : Double.parseDouble(v); }
    static double round(double v) { return Math.round(v * 100) / 100.0; }
    static String money(double v) { return String.format(Locale.ROOT, "%.2f", round(v)); }
    static String hex(int n) { StringBuilder b = new StringBuilder(); while (b.length() < n) b.append(Integer.toHexString(RND.nextInt(16))); return b.toString(); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
