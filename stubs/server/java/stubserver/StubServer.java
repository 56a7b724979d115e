package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.zip.*;

/**
 * StubServer: a LOCAL STAND-IN for the remote servers that the SMS app (cn.melvera.xin), its SDK
 * (cn.cydatix.online) and its fraud library (cn.com.drateria) call. It is not the real service and
 * copies nothing of it: every reply is computed from the request and from the small data files in
 * stubs/server/data (or the directory named by -Dstubserver.data). What is uploaded, reported or
 * submitted is kept in memory and answers later queries. The app finds it through the Java system
 * property {@code smsplus.server} (default http://127.0.0.1:8086); the three fixed addresses that the
 * fraud library keeps in code get their origin swapped for the same property, so the stub serves
 * /safeapp/api/... as well. It listens on 127.0.0.1 only.
 *
 * <p>Run alone: {@code java stubs/server/java/stubserver/StubServer.java [port]} (default 8086), from
 * the repository root. In tests: {@code StubServer.shared()} (one per JVM, sets smsplus.server) or
 * {@code StubServer.start(0)}; read what arrived with {@link #received}, {@link #receivedParams} and
 * {@link #stored}. Uses only the JDK.
 */
public final class StubServer {

    /** Ids of the SDK's interface-address list (ApiUrlUpdater) that this stub serves, with their paths. */
    private static final String[][] API_IDS = {
        {"2", "/sdk/sms_server"}, {"3", "/sdk/sms_model"}, {"4", "/sdk/server_searcher"},
        {"7", "/sdk/api_address"}, {"8", "/sdk/up_da_file"}, {"10", "/sdk/receive_sms"},
        {"20", "/sdk/company_info"}, {"21", "/sdk/hotpatch"}, {"22", "/sdk/nps_text"},
        {"24", "/safeapp/api/humanCheck"}, {"25", "/safeapp/api/humanCheckResult"},
        {"28", "/sdk/call_version"},
        {"29", "/sdk/check_sms_real"}, {"30", "/sdk/support_real"}, {"31", "/safeapp/api/report"},
        {"32", "/safeapp/api/reportQuery"}, {"42", "/sdk/regular_version"}, {"43", "/sdk/banner_list"},
        {"46", "/sdk/port_match_regular"}, {"48", "/sdk/auto_recognize_regex"},
        {"49", "/sdk/net_state/update_cache"}, {"50", "/sdk/net_state/upload_log"}};
    private static final Pattern HOST = Pattern.compile("(?i)(?:https?://)?((?:[a-z0-9-]+\\.)+[a-z]{2,})(?::\\d+)?");
    private static StubServer shared;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path data;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, String>>> receivedParams = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> stores = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> checks = new ConcurrentHashMap<>();
    private final Map<String, Integer> delivered = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();

    /** One request as the handlers see it: form/query params merged in {@link #p}. */
    static final class Req {
        String method, path, query, body, base;
        final Map<String, String> p = new LinkedHashMap<>();

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    /** A reply: status, content type and body. */
    record Res(int status, String type, byte[] body) { }

    interface Handler { Res handle(Req r) throws Exception; }

    private StubServer(int port, Path data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        // SDK (cn.cydatix.online.util.ConfigConstants and the ApiUrlUpdater list)
        routes.put("/sdk/api_address", this::apiAddress);
        routes.put("/sdk/sms_model", this::smsModel);
        routes.put("/sdk/sms_server", this::smsServer);
        routes.put("/sdk/server_searcher", this::search);
        routes.put("/sdk/receive_sms", this::receiveSms);
        routes.put("/sdk/company_info", this::companyInfo);
        routes.put("/sdk/nps_text", r -> json(withCode("Returncode", "200", load("nps.json", r.base))));
        routes.put("/sdk/auto_recognize_regex", this::recognize);
        routes.put("/sdk/net_state/update_cache", r -> netState(r, "update_cache", "200"));
        routes.put("/sdk/net_state/upload_log", r -> netState(r, "upload_log", "200"));
        routes.put("/sdk/phone", r -> phone(r, false));
        routes.put("/sdk/phone/gpn", r -> phone(r, true));
        routes.put("/sdk/chop_order", this::chopOrder);
        routes.put("/sdk/support_real", r -> verify(r, false));
        routes.put("/sdk/check_sms_real", r -> verify(r, true));
        routes.put("/sdk/port_match_regular", r -> json(withCode("Returncode", "200", load("port_regular.json", r.base))));
        routes.put("/sdk/regular_version", r -> fileVersion(r, "regular/version.json", "/sdk/regular_file"));
        routes.put("/sdk/regular_file", this::regularFile);
        routes.put("/sdk/call_version", r -> fileVersion(r, "call_marks.json", "/sdk/call_file"));
        routes.put("/sdk/call_file", this::callFile);
        routes.put("/sdk/hotpatch", this::hotPatch);
        routes.put("/sdk/banner_list", this::banners);
        routes.put("/sdk/up_da_file", r -> json(obj("Returncode", "200", "returnCode", 200, "count", store("sdk_da", r.p))));
        // App (cn.melvera.xin.util.ConfigConstants and ResByteArray)
        routes.put("/app/scenes", r -> json(withCode("returnCode", "200", load("reminder_scenes.json", r.base))));
        routes.put("/app/train_schedule", this::trainSchedule);
        routes.put("/app/update_check", this::updateCheck);
        routes.put("/app/download/", this::download);
        routes.put("/app/up_da_file", this::appUpload);
        routes.put("/app/check_upload_network", r -> netState(r, "app_upload", null));
        // Fraud library (cn.com.drateria: fixed paths in the code, plus invented ones for human check and report)
        routes.put("/safeapp/api/authenKwdDownload", this::rules);
        routes.put("/safeapp/api/urlIdentify", this::urlIdentify);
        routes.put("/safeapp/api/sms_currect", this::correction);
        routes.put("/safeapp/api/humanCheck", this::humanCheck);
        routes.put("/safeapp/api/humanCheckResult", this::humanCheckResult);
        routes.put("/safeapp/api/humanCheckBatch", this::humanCheckBatch);
        routes.put("/safeapp/api/report", this::report);
        routes.put("/safeapp/api/reportQuery", this::reportQuery);
        routes.put("/safeapp/api/reportUpload", r -> json(obj("Returncode", 200, "count", store("report_upload", r.p))));
        // Web pages and images shown by WebViews and ImageLoader
        routes.put("/page/", this::page);
        routes.put("/img/", this::image);
        routes.put("/", r -> text(200, "text/plain", "StubServer: local stand-in, not the real servers. Paths:\n"
                + String.join("\n", routes.keySet()) + "\n"));
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the default data directory. */
    public static StubServer start(int port) throws IOException { return start(port, defaultDataDir()); }

    public static StubServer start(int port, Path dataDir) throws IOException {
        StubServer s = new StubServer(port, dataDir);
        s.http.start();
        return s;
    }

    /**
     * One server per class loader for tests. It takes the port of smsplus.server when that property
     * is set and free, otherwise a free port, and then sets smsplus.server to its own address. The
     * address holder classes read the property once, so every test that shares them must use this
     * same server. Robolectric loads this class again in each sandbox (each SDK or graphics mode),
     * together with the address holders: that sandbox's server then takes a free port.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            int port = 0;
            String prop = System.getProperty("smsplus.server");
            try {
                port = prop == null ? 0 : Math.max(0, new URI(prop).getPort());
            } catch (Exception ignored) {
            }
            try {
                shared = start(port);
            } catch (java.net.BindException taken) {
                shared = start(0);
            }
            System.setProperty("smsplus.server", shared.baseUrl());
        }
        return shared;
    }

    public int port() { return http.getAddress().getPort(); }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Raw bodies (or query strings when the body is empty) received on a path, oldest first. */
    public List<String> received(String path) { return copy(received.get(path)); }

    /** Decoded query and form parameters received on a path, oldest first. */
    public List<Map<String, String>> receivedParams(String path) { return copy(receivedParams.get(path)); }

    /**
     * Records kept by kind: report, correction, humancheck, url_check, truecheck, order, sdk_da, app_da,
     * report_upload, feedback, download.
     */
    public List<Map<String, Object>> stored(String kind) { return copy(stores.get(kind)); }

    /** Forgets everything received and stored (the data files are untouched). */
    public void reset() {
        for (Map<?, ?> m : List.of(received, receivedParams, stores, checks, delivered)) m.clear();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        StubServer s = start(port);
        System.out.println("StubServer (local stand-in for the remote servers) on " + s.baseUrl()
                + ", data " + s.data.toAbsolutePath().normalize());
    }

    // ------------------------------------------------------------------ plumbing

    private static Path defaultDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null && !prop.isEmpty()) return Paths.get(prop);
        Path cwd = Paths.get("").toAbsolutePath();
        for (Path d = cwd; d != null; d = d.getParent()) {
            Path c = d.resolve("stubs/server/data");
            if (Files.isDirectory(c)) return c;
        }
        return cwd.resolve("stubs/server/data");
    }

    private void serve(HttpExchange ex) throws IOException {
        Res res;
        Req r = new Req();
        try {
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.query = ex.getRequestURI().getRawQuery();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
            try (InputStream in = ex.getRequestBody()) {
                r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            parseForm(r.query, r.p);
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String b = r.body.trim();
            if (!ct.contains("json") && !b.startsWith("{") && !b.startsWith("[")) parseForm(r.body, r.p);
            received.computeIfAbsent(r.path, k -> Collections.synchronizedList(new ArrayList<>()))
                    .add(r.body.isEmpty() ? (r.query == null ? "" : r.query) : r.body);
            receivedParams.computeIfAbsent(r.path, k -> Collections.synchronizedList(new ArrayList<>()))
                    .add(new LinkedHashMap<>(r.p));
            Handler h = routes.get(r.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/") && e.getKey().length() > 1 && r.path.startsWith(e.getKey())) {
                        h = e.getValue();
                    }
                }
            }
            res = h == null ? json(404, obj("Returncode", "404", "returnCode", "404", "Returnmessage", "no such path"))
                    : h.handle(r);
        } catch (Exception e) {
            res = json(500, obj("Returncode", "500", "returnCode", "500", "Returnmessage", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", res.type());
        boolean head = "HEAD".equals(r.method);
        ex.sendResponseHeaders(res.status(), head ? -1 : res.body().length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(res.body());
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception bad) {
                into.put(k, v);
            }
        }
    }

    private static <T> List<T> copy(List<T> l) {
        if (l == null) return new ArrayList<>();
        synchronized (l) {
            return new ArrayList<>(l);
        }
    }

    private int store(String kind, Map<String, ?> rec) {
        List<Map<String, Object>> l = stores.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>()));
        Map<String, Object> m = new LinkedHashMap<>(rec);
        m.putIfAbsent("receivedAt", System.currentTimeMillis());
        l.add(m);
        return l.size();
    }

    /** Reads a data file as text, puts this server's base address for {{BASE}}, and parses it; null if absent. */
    private Object load(String rel, String base) throws IOException {
        Path f = data.resolve(rel);
        if (!Files.isRegularFile(f)) return null;
        return parse(Files.readString(f, StandardCharsets.UTF_8).replace("{{BASE}}", base));
    }

    /** Base names (without .json) of the data files in a sub-directory, sorted. */
    private List<String> names(String dir) throws IOException {
        List<String> out = new ArrayList<>();
        Path d = data.resolve(dir);
        if (Files.isDirectory(d)) {
            try (var s = Files.list(d)) {
                s.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json")).sorted()
                        .forEach(n -> out.add(n.substring(0, n.length() - 5)));
            }
        }
        return out;
    }

    /** A safe file-name key from a request value ("" when unusable). */
    private static String key(String s) { return s.trim().matches("[A-Za-z0-9_.-]{1,40}") && !s.contains("..") ? s.trim() : ""; }

    private static String port(String s) {
        s = s.replace("-", "").replace(" ", "");
        return key(s.startsWith("+86") ? s.substring(3) : s);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>(); }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : new ArrayList<>(); }

    private static String str(Map<String, Object> m, String k) { return m.get(k) == null ? "" : String.valueOf(m.get(k)); }

    private static long num(Object v, long def) {
        try {
            return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(String.valueOf(v).trim());
        } catch (Exception e) {
            return def;
        }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A reply object: the code first, then the data file's fields (404 when the file is missing). */
    private static Map<String, Object> withCode(String name, String code, Object file) {
        if (file == null) return obj(name, "404", "Returnmessage", "no data");
        Map<String, Object> m = obj(name, code, "Nowtime", System.currentTimeMillis());
        m.putAll(map(file));
        return m;
    }

    private static Res json(Object o) { return json(200, o); }

    private static Res json(int status, Object o) { return text(status, "application/json; charset=utf-8", toJson(o)); }

    private static Res text(int status, String type, String body) {
        return new Res(status, type.contains("charset") ? type : type + "; charset=utf-8",
                body.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** Base64 (standard) of UTF-8 text, as the codecs of the app encode; the raw value when it is not that. */
    static String decode64(String s) {
        String t = s.replaceAll("\\s", "");
        try {
            byte[] b = Base64.getDecoder().decode(t);
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(b)).toString();
        } catch (Exception notBase64) {
            return s;
        }
    }

    // ------------------------------------------------------------------ SDK handlers

    private Res apiAddress(Req r) {
        List<Object> urls = new ArrayList<>();
        for (String[] a : API_IDS) urls.add(obj("id", Integer.parseInt(a[0]), "url", r.base + a[1]));
        return json(obj("Returncode", "200", "Returnmessage", "接口调用成功", "InterfaceUrl", urls));
    }

    private Res smsModel(Req r) throws IOException {
        String p = port(r.get("Sourport"));
        if (p.isEmpty()) return json(obj("Returncode", "400", "Returnmessage", "缺少Sourport"));
        Object file = load("model/" + p + ".json", r.base);
        if (file == null) return json(obj("Returncode", "404", "Returnmessage", "无模板", "Sourport", p));
        Map<String, Object> out = withCode("Returncode", "200", file);
        for (Object c : list(out.get("Sms_content"))) {
            for (Object item : list(map(c).get("Sms_content_list"))) {
                // styleid is always sent: without a style sheet the parser switches on null
                List<Object> sheets = list(map(item).get("App_Style_Sheet"));
                if (sheets.isEmpty()) {
                    sheets.add(obj("styleid", ""));
                    map(item).put("App_Style_Sheet", sheets);
                }
                map(sheets.get(0)).putIfAbsent("styleid", "");
            }
        }
        return json(out);
    }

    /** Port data with "port" and a Submenu array on every menu (always sent); null when unknown. */
    private Map<String, Object> portData(String p, String base) throws IOException {
        Object file = p.isEmpty() ? null : load("server/" + p + ".json", base);
        if (file == null) return null;
        Map<String, Object> m = obj("port", p);
        m.putAll(map(file));
        for (Object menu : list(m.get("Menu"))) map(menu).putIfAbsent("Submenu", new ArrayList<>());
        return m;
    }

    private Res smsServer(Req r) throws IOException {
        String[] ports = r.get("Sourport").split("_");
        if (ports.length == 1) {
            Map<String, Object> d = portData(port(ports[0]), r.base);
            if (d == null) return json(obj("Returncode", "404", "Returnmessage", "无相关信息"));
            Map<String, Object> out = obj("Returncode", "200", "Returnmessage", "接口调用成功");
            out.putAll(d);
            return json(out);
        }
        List<Object> found = new ArrayList<>();
        for (String p : ports) if (portData(port(p), r.base) != null) found.add(portData(port(p), r.base));
        return json(obj("Returncode", found.isEmpty() ? "404" : "200", "Returnmessage",
                found.isEmpty() ? "无相关信息" : "接口调用成功", "ports", found));
    }

    private Res search(Req r) throws IOException {
        String q = r.get("fuzzy").toLowerCase(Locale.ROOT);
        List<Object> hits = new ArrayList<>();
        for (String p : q.isEmpty() ? new ArrayList<String>() : names("server")) {
            Map<String, Object> d = portData(p, r.base);
            String hay = (p + " " + str(d, "ManuAlias") + " " + str(d, "Company") + " " + str(d, "ProName") + " "
                    + str(d, "DestnumDesc")).toLowerCase(Locale.ROOT);
            if (hay.contains(q)) hits.add(obj("company", str(d, "Company"), "destNum", p, "remark", str(d, "DestnumDesc")));
        }
        return json(obj("Returncode", "200", "Returnmessage", hits.isEmpty() ? "无结果" : "接口调用成功",
                "dest_comp_list", hits));
    }

    /** Hands out the queued messages of a bill id once each (data/receive.json). */
    private Res receiveSms(Req r) throws IOException {
        String bill = r.get("Billid");
        List<Object> msgs = list(map(load("receive.json", r.base)).get(bill));
        if (bill.isEmpty() || msgs.isEmpty()) return json(obj("Returncode", "404", "Returnmessage", "无短信"));
        int from = delivered.getOrDefault(bill, 0);
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < msgs.size(); i++) {
            Map<String, Object> m = map(msgs.get(i));
            sb.append(sb.length() == 0 ? "" : "|").append(str(m, "content")).append('^').append(str(m, "time"))
                    .append('^').append(str(m, "sender"));
        }
        delivered.put(bill, msgs.size());
        return json(obj("Returncode", "200", "Returnmessage", sb.toString()));
    }

    private Res companyInfo(Req r) throws IOException {
        String id = key(r.get("Id"));
        Object file = id.isEmpty() ? null : load("company/" + id + ".json", r.base);
        if (file == null) return json(obj("Returncode", "404", "Returnmessage", "无企业信息"));
        Map<String, Object> info = new LinkedHashMap<>();
        for (String k : "ext1 companyName companyAbb chanid serviceTel companyType phoneWeb wechatPublic licenseNumber"
                .split(" ")) info.put(k, ""); // the caller reads each with getString
        info.putAll(map(file));
        List<Object> dest = new ArrayList<>();
        for (String p : names("server")) {
            Map<String, Object> d = portData(p, r.base);
            if (id.equals(str(d, "CompanyInfoId"))) dest.add(obj("destnum", p, "name", str(d, "ManuAlias")));
        }
        info.put("dest", dest);
        return json(obj("Returncode", "200", "Returnmessage", "接口调用成功", "Info", info));
    }

    private Res recognize(Req r) throws IOException {
        Map<String, Object> out = withCode("returnCode", "200", load("recognize_scenes.json", r.base));
        String tag = r.get("sceneTag");
        if (!tag.isEmpty()) {
            out.put("data", list(out.get("data")).stream().filter(s -> tag.equals(str(map(s), "sceneTag")))
                    .collect(java.util.stream.Collectors.toList()));
        }
        out.put("returnMessage", "成功");
        return json(out);
    }

    /** data/net_state.json: 0 = Wi-Fi only, 1 = any network. The SDK reads returnCode as text, the app as a number. */
    private Res netState(Req r, String name, String sdkCode) throws IOException {
        long v = num(map(load("net_state.json", r.base)).get(name), 1);
        return json(obj("returnCode", sdkCode == null ? (Object) 200 : sdkCode, "data", v));
    }

    private Res phone(Req r, boolean second) throws IOException {
        String p = r.get("p");
        Map<String, Object> numbers = map(load("phone.json", r.base));
        Map<String, Object> hit = map(numbers.get(p));
        if (hit.isEmpty()) return json(second ? obj("resultcode", "1") : obj("Returncode", "1", "Returnmessage", "无号码"));
        if (second) return json(obj("resultcode", "0", "phone", str(hit, "phone"), "pp", str(hit, "pp")));
        return json(obj("Returncode", "0", "gpn", r.base + "/sdk/phone/gpn?p=" + URLEncoder.encode(p, "UTF-8")));
    }

    /** JSON body {apiKey,userName,params:{mobile,...}} is stored; a form/query "mobile" lists the stored orders. */
    private Res chopOrder(Req r) {
        String b = r.body.trim();
        if (b.startsWith("{")) {
            Map<String, Object> order = map(parse(b));
            Map<String, Object> params = map(order.get("params"));
            if (str(params, "mobile").isEmpty()) return json(obj("Returncode", "400", "code", "1", "message", "缺少mobile"));
            Map<String, Object> rec = new LinkedHashMap<>(params);
            rec.put("apiKey", order.get("apiKey"));
            rec.put("userName", order.get("userName"));
            rec.put("orderId", "ORD" + seq.incrementAndGet());
            store("order", rec);
            return json(obj("Returncode", "200", "code", "0", "message", "success", "orderId", rec.get("orderId"),
                    "count", ordersOf(str(params, "mobile")).size()));
        }
        return json(obj("Returncode", "200", "orders", ordersOf(r.get("mobile"))));
    }

    private List<Object> ordersOf(String mobile) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : stored("order")) if (mobile.equals(str(o, "mobile"))) out.add(o);
        return out;
    }

    /**
     * Support check: by the port's supportVerify flag in data/server. True check: a supporting port
     * and a message it sent (data/sent.json) whose MD5 (UTF-8, lowercase hex) is the Smsroundup.
     */
    private Res verify(Req r, boolean check) throws Exception {
        String port = port(r.get(check ? "Billid" : "DestNum"));
        Map<String, Object> d = portData(port, r.base);
        boolean ok = d != null && Boolean.TRUE.equals(d.get("supportVerify"));
        if (check) {
            boolean sent = false;
            for (Object t : list(map(load("sent.json", r.base)).get(port))) {
                sent |= md5(String.valueOf(t).getBytes(StandardCharsets.UTF_8)).equals(r.get("Smsroundup"));
            }
            store("truecheck", obj("port", r.get("Billid"), "digest", r.get("Smsroundup"), "verified", ok && sent));
            return json(obj("Returncode", ok && sent ? 200 : 404, "Tip", !ok ? "该号码暂不支持短信验真"
                    : (sent ? "经核验，该短信来自" : "经核验，该短信并非来自") + str(d, "Company") + "官方号码" + str(d, "port")));
        }
        return json(obj("Returncode", ok ? 200 : 404, "Returnmessage", ok ? "支持验真" : "不支持验真"));
    }

    /** Version of a downloadable file (the fileversion of its data file) and the address of its rows. */
    private Res fileVersion(Req r, String file, String rows) throws IOException {
        long v = num(map(load(file, r.base)).get("fileversion"), -1);
        if (v < 0) return json(obj("Returncode", "404", "Returnmessage", "no data"));
        return json(obj("Returncode", "200", "Returnmessage", "接口调用成功", "fileversion", v,
                "hosturl", r.base + rows + "?v=" + v));
    }

    /** Lines "type|regex" of data/regular/regex.txt, served as "type|Base64(UTF-8 regex)". */
    private Res regularFile(Req r) throws IOException {
        long v = num(map(load("regular/version.json", r.base)).get("fileversion"), -1);
        Path f = data.resolve("regular/regex.txt");
        if (!Files.isRegularFile(f) || (!r.get("v").isEmpty() && num(r.get("v"), -2) != v)) {
            return text(404, "text/plain", "no such version");
        }
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
            int i = line.indexOf('|');
            if (i > 0 && !line.startsWith("#")) {
                sb.append(line, 0, i).append('|').append(Base64.getEncoder().encodeToString(
                        line.substring(i + 1).getBytes(StandardCharsets.UTF_8))).append('\n');
            }
        }
        return text(200, "text/plain", sb.toString());
    }

    private Res hotPatch(Req r) throws IOException {
        Map<String, Object> hp = map(load("hotpatch.json", r.base));
        long latest = num(hp.get("UpdateVersion"), 0);
        boolean need = latest > num(r.get("Version_code"), Long.MAX_VALUE) && !str(hp, "Download_url").isEmpty()
                && !str(hp, "MD5").isEmpty();
        return json(need ? obj("Need_update", 1, "UpdateVersion", latest, "MD5", hp.get("MD5"), "Download_url",
                hp.get("Download_url")) : obj("Need_update", 0, "UpdateVersion", latest));
    }

    /** Banners whose endTime (if any) has not passed. */
    private Res banners(Req r) throws IOException {
        Map<String, Object> out = withCode("Returncode", "200", load("banners.json", r.base));
        long now = System.currentTimeMillis();
        List<Object> live = new ArrayList<>();
        for (Object b : list(out.get("bannerlist"))) if (num(map(b).get("endTime"), Long.MAX_VALUE) > now) live.add(b);
        out.put("bannerlist", live);
        out.put("Returnmessage", "接口调用成功");
        return json(out);
    }

    /** The library's marks as lines "phone|attribution|carrier|sms_type|mark_type|tag_count". */
    private Res callFile(Req r) throws IOException {
        Map<String, Object> lib = map(load("call_marks.json", r.base));
        if (lib.isEmpty() || (!r.get("v").isEmpty() && num(r.get("v"), -2) != num(lib.get("fileversion"), -1))) {
            return text(404, "text/plain", "no such version");
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : list(lib.get("marks"))) {
            Map<String, Object> m = map(o);
            sb.append(String.join("|", str(m, "phone"), str(m, "attribution"), str(m, "carrier"), str(m, "sms_type"),
                    str(m, "mark_type"), str(m, "tag_count"))).append('\n');
        }
        return text(200, "text/plain", sb.toString());
    }

    // ------------------------------------------------------------------ app handlers

    private Res trainSchedule(Req r) throws IOException {
        String no = key(r.get("trainNo").toUpperCase(Locale.ROOT));
        Map<String, Object> t = map(no.isEmpty() ? null : load("train/" + no + ".json", r.base));
        if (t.isEmpty()) {
            return text(404, "text/html", "<html><body><p>未找到车次 " + esc(r.get("trainNo")) + "</p></body></html>");
        }
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + no + " 时刻表</title></head><body>"
                + "<h3>" + no + " " + esc(str(t, "from")) + " → " + esc(str(t, "to")) + "</h3>"
                + "<table border=\"1\" cellspacing=\"0\">"
                + "<tr><th>站序</th><th>站名</th><th>到达</th><th>出发</th><th>停留</th></tr>");
        List<Object> stops = list(t.get("stops"));
        for (int i = 0; i < stops.size(); i++) {
            Map<String, Object> s = map(stops.get(i));
            sb.append(String.format("<tr><td>%d</td><td>%s</td><td>%s</td><td>%s</td><td>%s</td></tr>", i + 1,
                    esc(str(s, "station")), esc(str(s, "arrive")), esc(str(s, "depart")), esc(str(s, "stay"))));
        }
        return text(200, "text/html", sb.append("</table></body></html>").toString());
    }

    /** Compares the caller's appVersionCode (the app's common param) or versionCode with data/app/update.json. */
    private Res updateCheck(Req r) throws Exception {
        Map<String, Object> u = map(load("app/update.json", r.base));
        if (u.isEmpty()) return json(obj("returnCode", 404, "returnMessage", "no data"));
        String have = r.get("appVersionCode").isEmpty() ? r.get("versionCode") : r.get("appVersionCode");
        long latest = num(u.get("versionCode"), 0);
        boolean newer = latest > num(have, -1);
        byte[] apk = apk(u);
        boolean force = Boolean.TRUE.equals(u.get("forceUpdate")), ignorable = !Boolean.FALSE.equals(u.get("ignorable"));
        String url = r.base + "/app/download/" + str(u, "apk");
        Map<String, Object> d = obj("available", newer, "update", newer, "version", str(u, "version"),
                "versionCode", latest, "title", str(u, "title"), "updateLog", str(u, "updateLog"),
                "url", newer ? url : "", "size", apk.length, "md5", md5(apk),
                "forceUpdate", force, "constraint", force, "ignorable", ignorable, "ignoreVersion", ignorable);
        return json(obj("returnCode", 200, "returnMessage", newer ? "有新版本" : "已是最新版本", "data", d));
    }

    /** data/app/&lt;apk&gt; if present, else a tiny deterministic zip made here. */
    private byte[] apk(Map<String, Object> u) throws IOException {
        Path f = data.resolve("app").resolve(key(str(u, "apk")));
        if (!key(str(u, "apk")).isEmpty() && Files.isRegularFile(f)) return Files.readAllBytes(f);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bos)) {
            ZipEntry e = new ZipEntry("assets/stub-version.txt");
            e.setTime(1704067200000L);
            z.putNextEntry(e);
            z.write(("stub apk " + str(u, "version") + " (" + str(u, "versionCode") + ")\n").getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return bos.toByteArray();
    }

    private Res download(Req r) throws IOException {
        Map<String, Object> u = map(load("app/update.json", r.base));
        String name = r.path.substring("/app/download/".length());
        if (u.isEmpty() || !name.equals(str(u, "apk"))) return text(404, "text/plain", "no such file");
        store("download", obj("file", name));
        return new Res(200, "application/vnd.android.package-archive", apk(u));
    }

    private Res appUpload(Req r) {
        if (r.get("daRecord").isEmpty()) return json(obj("returnCode", 400, "returnMessage", "缺少daRecord"));
        // daRecord is AES-encrypted by the app; kept as received, never decrypted
        int n = store("app_da", obj("daRecord", r.get("daRecord"), "isEncrypt", r.get("isEncrypt")));
        return json(obj("returnCode", 200, "returnMessage", "ok", "count", n));
    }

    // ------------------------------------------------------------------ fraud library handlers

    /** LastDate "-1" gives every rule; otherwise those changed after it (yyyy-MM-dd HH:mm:ss, GMT+8). */
    private Res rules(Req r) throws IOException {
        String last = r.get("LastDate");
        long after = -1;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        try {
            if (!last.isEmpty() && !"-1".equals(last)) after = f.parse(last).getTime() / 1000;
        } catch (Exception e) {
            return json(obj("Returncode", 400, "Returnmessage", "bad LastDate"));
        }
        List<Object> out = new ArrayList<>();
        for (Object o : list(map(load("fraud/rules.json", r.base)).get("RuleData"))) {
            long t = num(map(o).get("operation_TIME"), 0) / 1000;
            boolean deleted = num(map(o).get("operation_STATUS"), 1) == 3;
            if (after < 0 ? !deleted : t > after) out.add(o);
        }
        return json(obj("Returncode", 200, "Returnmessage", "成功", "RuleData", out));
    }

    /** The first blacklisted host found in the text, or null. */
    private String blockedHost(String text) throws IOException {
        List<Object> hosts = list(map(load("fraud/url_blacklist.json", "")).get("hosts"));
        Matcher m = HOST.matcher(text);
        while (m.find()) {
            String h = m.group(1).toLowerCase(Locale.ROOT);
            for (Object b : hosts) {
                String bh = String.valueOf(b).toLowerCase(Locale.ROOT);
                if (h.equals(bh) || h.endsWith("." + bh)) return h;
            }
        }
        return null;
    }

    private Res urlIdentify(Req r) throws IOException {
        String text = decode64(r.get("Sms_txt"));
        String host = blockedHost(text);
        store("url_check", obj("text", text, "blocked", host == null ? "" : host));
        return json(obj("Returncode", 200, "Type", host == null ? 1 : 2, "Host", host == null ? "" : host));
    }

    private Res correction(Req r) {
        String content = decode64(r.get("content"));
        if (content.isEmpty()) return json(obj("Returncode", 400, "Returnmessage", "缺少content"));
        int n = store("correction", obj("port", r.get("port"), "content", content));
        return json(obj("Returncode", 200, "Returnmessage", "纠错已提交", "count", n));
    }

    private boolean storedWith(String kind, String content) {
        for (Map<String, Object> m : stored(kind)) if (content.equals(str(m, "content"))) return true;
        return false;
    }

    /** Submit: port, content (Base64) → checkid; the verdict comes from the blacklist, fraud words and stored reports. */
    private Res humanCheck(Req r) throws IOException {
        String content = decode64(r.get("content"));
        if (content.isEmpty()) return json(obj("Returncode", 400, "Returnmessage", "缺少content"));
        Map<String, Object> conf = map(load("fraud/human_check.json", r.base));
        String host = blockedHost(content);
        String word = null;
        for (Object w : list(conf.get("fraudWords"))) if (content.contains(String.valueOf(w))) word = String.valueOf(w);
        boolean fraud = host != null || word != null || storedWith("report", content);
        int type = fraud ? 1 : 0;
        String tips = host != null ? str(conf, "tipsUrl").replace("{host}", host) : str(conf, fraud ? "tipsFraud" : "tipsSafe");
        String id = "hc" + seq.incrementAndGet() + Long.toHexString(System.nanoTime() & 0xffffff);
        Map<String, Object> rec = obj("Checkid", id, "port", r.get("port"), "content", content, "Type", type, "Tips", tips);
        checks.put(id, rec);
        store("humancheck", rec);
        return json(obj("Returncode", 200, "Returnmessage", "已提交鉴定", "checkid", id));
    }

    private Res humanCheckResult(Req r) {
        Map<String, Object> c = checks.get(r.get("checkid"));
        if (c == null) return json(obj("Returncode", 404, "Returnmessage", "无此鉴定"));
        return json(obj("Returncode", 200, "Checkid", c.get("Checkid"), "Type", c.get("Type"), "Tips", c.get("Tips")));
    }

    private Res humanCheckBatch(Req r) {
        List<Object> out = new ArrayList<>();
        for (String id : r.get("checkids").split("[|,]")) {
            Map<String, Object> c = checks.get(id.trim());
            if (c != null) out.add(obj("Checkid", c.get("Checkid"), "Type", c.get("Type"), "Tips", c.get("Tips")));
        }
        return json(obj("Returncode", 200, "CheckResult", out));
    }

    /** Report: content (Base64), port, date; a repeat of the same message is not stored twice. */
    private Res report(Req r) {
        String content = decode64(r.get("content"));
        if (content.isEmpty()) return json(obj("Returncode", 400, "Returnmessage", "缺少content"));
        for (Map<String, Object> m : stored("report")) {
            if (content.equals(str(m, "content")) && r.get("date").equals(str(m, "date"))) {
                return json(obj("Returncode", 200, "Returnmessage", "已举报", "count", stored("report").size()));
            }
        }
        int n = store("report", obj("port", r.get("port"), "content", content, "date", r.get("date"),
                "remark", r.get("remark")));
        return json(obj("Returncode", 200, "Returnmessage", "举报成功", "count", n));
    }

    /** Stored reports, optionally only those of one port. */
    private Res reportQuery(Req r) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : stored("report")) {
            if (r.get("port").isEmpty() || r.get("port").equals(str(m, "port"))) out.add(m);
        }
        return json(obj("Returncode", 200, "count", out.size(), "reports", out));
    }

    // ------------------------------------------------------------------ pages and images

    /** data/pages/&lt;name&gt;.html with {{BASE}} and {{FROM}}; a POST to /page/evaluate stores the feedback. */
    private Res page(Req r) throws IOException {
        String name = key(r.path.substring("/page/".length()));
        if ("evaluate".equals(name) && "POST".equals(r.method) && !r.p.isEmpty()) {
            int n = store("feedback", r.p);
            return text(200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body><p>感谢您的评价（第 " + n
                    + " 条）</p></body></html>");
        }
        Path f = data.resolve("pages").resolve(name + ".html");
        if (name.isEmpty() || !Files.isRegularFile(f)) return text(404, "text/html", "<html><body>404</body></html>");
        return text(200, "text/html", Files.readString(f, StandardCharsets.UTF_8).replace("{{BASE}}", r.base)
                .replace("{{FROM}}", esc(r.get("from"))));
    }

    /** A small PNG whose colour follows the path, for logos and banners. */
    private Res image(Req r) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x204080 | (r.path.hashCode() & 0x7f7f7f);
        for (int k = 0; k < 48 * 48; k++) {
            img.setRGB(k % 48, k / 48, Math.abs(k % 48 - 24) < 16 && Math.abs(k / 48 - 24) < 16 ? 0xffffff : rgb);
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bos);
        return new Res(200, "image/png", bos.toByteArray());
    }

    // ------------------------------------------------------------------ minimal JSON

    /** Parses JSON text into LinkedHashMap / ArrayList / String / Long / Double / Boolean / null. */
    static Object parse(String s) {
        int[] i = {0};
        Object v = value(s, i);
        if (skip(s, i) != s.length()) throw new IllegalArgumentException("trailing JSON text at " + i[0]);
        return v;
    }

    private static int skip(String s, int[] i) {
        while (i[0] < s.length() && Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        return i[0];
    }

    private static char next(String s, int[] i, String allowed) {
        char c = s.charAt(skip(s, i));
        if (allowed.indexOf(c) < 0) throw new IllegalArgumentException("one of " + allowed + " expected at " + i[0]);
        i[0]++;
        return c;
    }

    private static Object value(String s, int[] i) {
        char c = s.charAt(skip(s, i));
        if (c == '{' || c == '[') {
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            String close = c == '{' ? "}" : "]";
            i[0]++;
            if (s.charAt(skip(s, i)) == close.charAt(0)) {
                i[0]++;
            } else {
                do {
                    if (c == '{') {
                        String k = (String) value(s, i);
                        next(s, i, ":");
                        m.put(k, value(s, i));
                    } else {
                        l.add(value(s, i));
                    }
                } while (next(s, i, "," + close) == ',');
            }
            return c == '{' ? m : l;
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            i[0]++;
            while ((c = s.charAt(i[0]++)) != '"') {
                if (c == '\\') {
                    c = s.charAt(i[0]++);
                    int k = "nrtbf".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i[0], i[0] += 4), 16);
                    } else if (k >= 0) {
                        c = "\n\r\t\b\f".charAt(k);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }
        for (Object lit : new Object[]{Boolean.TRUE, Boolean.FALSE, null}) {
            if (s.startsWith(String.valueOf(lit), i[0])) {
                i[0] += String.valueOf(lit).length();
                return lit;
            }
        }
        int st = i[0];
        while (i[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(i[0])) >= 0) i[0]++;
        String n = s.substring(st, i[0]);
        if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + st);
        return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
    }

    static String toJson(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map || o instanceof Collection) {
            boolean isMap = o instanceof Map;
            b.append(isMap ? '{' : '[');
            String sep = "";
            for (Object x : isMap ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o) {
                b.append(sep);
                sep = ",";
                if (isMap) {
                    write(b, String.valueOf(((Map.Entry<?, ?>) x).getKey()));
                    b.append(':');
                    x = ((Map.Entry<?, ?>) x).getValue();
                }
                write(b, x);
            }
            b.append(isMap ? '}' : ']');
        } else if (o == null || o instanceof Number || o instanceof Boolean) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : o.toString().toCharArray()) {
                int k = "\"\\\n\r\t".indexOf(c);
                if (k >= 0) {
                    b.append('\\').append("\"\\nrt".charAt(k));
                } else {
                    b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
            }
            b.append('"');
        }
    }
}
