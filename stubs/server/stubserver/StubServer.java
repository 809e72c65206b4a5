// Stands in for the rehabilitation server (App.HOST) and the Tencent COS object store, for runs and
// tests on this machine. Data comes from /stubserver/seed.json; state lives in memory while it runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

public class StubServer {

    private static final long CODE_TTL_MS = 5 * 60_000L, COS_TTL_S = 1800;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"), CLOCK = DateTimeFormatter.ofPattern("HH:mm");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom rnd = new SecureRandom();
    private final JsonObject seed;
    private final Set<String> mediaPaths = new HashSet<>();
    private HttpServer server;

    // state
    private final Map<String, String[]> codes = new HashMap<>();      // mobile -> {code, expiry ms, used}
    private final Map<String, String> tokens = new HashMap<>();       // token -> patientId
    private final Map<String, JsonObject> bindings = new HashMap<>(); // binding id -> binding
    private final Map<String, String> ipadBindings = new HashMap<>(); // hospId|ipadMac -> binding id
    private final Map<String, Exec> execs = new LinkedHashMap<>();
    private final List<JsonObject> trainRecords = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, String[]> cosCreds = new HashMap<>();   // tmpSecretId -> {sessionToken, expiredTime s}
    private final Map<String, byte[]> cosObjects = new HashMap<>();   // bucket/key -> bytes
    private int seq = 1000;

    private static class Exec {
        String id, patientId, planId, videoId, type;
        LocalDateTime start, end;
        long seconds;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private StubServer() {
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("seed /stubserver/seed.json not readable", e);
        }
        collectMedia(seed);
    }

    public static StubServer start(int port) {
        StubServer s = new StubServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.server.createContext("/", s::handle);
        s.server.start();
        System.out.println("[stub] listening on " + s.base() + " (COS endpoint " + s.base() + "/cos)");
        return s;
    }

    public static void main(String[] args) {
        String env = System.getenv("STUB_PORT");
        int port = Integer.getInteger("stub.port", env != null && !env.isEmpty() ? Integer.parseInt(env) : 8090);
        start(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.out.println("[stub] stopped");
    }

    /** The last SMS code issued for this mobile (used or not), or null. */
    public synchronized String lastCode(String mobile) {
        String[] c = codes.get(mobile);
        return c == null ? null : c[0];
    }

    /** Feedback stored by PUT /asso/proposal (copies). */
    public synchronized List<JsonObject> feedback() {
        List<JsonObject> l = new ArrayList<>();
        feedback.forEach(o -> l.add(o.deepCopy()));
        return l;
    }

    /** Records stored by POST /rec/execute/record/train (copies). */
    public synchronized List<JsonObject> trainRecords() {
        List<JsonObject> l = new ArrayList<>();
        trainRecords.forEach(o -> l.add(o.deepCopy()));
        return l;
    }

    private String base() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        int status = 200;
        String note = "";
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/cos/")) {
                Object[] r = cos(method, path, ex, in);
                status = (Integer) r[0];
                out = (byte[]) r[1];
                type = (String) r[2];
            } else if (path.startsWith("/media/")) {
                out = mediaPaths.contains(path) && method.equals("GET") ? media(path) : null;
                status = out == null ? 404 : 200;
                type = path.endsWith(".png") ? "image/png" : "video/mp4";
                if (out == null) out = new byte[0];
            } else if (path.equals("/agreement/pay") && method.equals("GET")) {
                out = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>付费服务协议</title></head><body>"
                        + "<h1>付费服务协议</h1><p>本协议适用于您在康复服务中购买的付费训练与评估服务。</p>"
                        + "<p>付费服务自支付成功起生效，服务内容以您的康复计划为准。</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                JsonObject env = new JsonObject();
                try {
                    JsonElement data = api(method, path, query(ex.getRequestURI().getRawQuery()),
                            new String(in, StandardCharsets.UTF_8), ex.getRequestHeaders().getFirst("Authorization"));
                    env.addProperty("code", 200);
                    env.addProperty("msg", "OK");
                    env.add("data", data == null ? JsonNull.INSTANCE : data);
                } catch (Fail f) {
                    env.addProperty("code", f.code);
                    env.addProperty("msg", f.getMessage());
                    env.add("data", JsonNull.INSTANCE);
                    if (f.code == 404) status = 404;
                }
                out = gson.toJson(env).getBytes(StandardCharsets.UTF_8);
                note = " code " + env.get("code") + " " + env.get("msg").getAsString();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        System.out.println("[stub] " + method + " " + ex.getRequestURI() + " -> HTTP " + status + note + " (" + out.length + " bytes)");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static JsonObject body(String s) {
        try {
            return JsonParser.parseString(s).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Fail(400, "请求体不是JSON对象");
        }
    }

    // ---------------------------------------------------------------- API

    private synchronized JsonElement api(String m, String path, Map<String, String> q, String raw, String auth) {
        String route = m + " " + path;
        if (route.equals("POST /uc/login/code")) return sendCode(body(raw));
        if (route.equals("POST /uc/login/check")) return loginCheck(body(raw));
        String pid = auth == null ? null : tokens.get(auth);
        if (pid == null) throw new Fail(401, "未登录或登录已失效");
        JsonObject patient = find("patients", "patientId", pid);
        switch (route) {
            case "GET /uc/patient": return patientInfo(q.getOrDefault("phone", "").isEmpty() ? patient : find("patients", "mobile", q.get("phone")));
            case "GET /uc/patient/doctor": return doctor(patient);
            case "GET /uc/qcloud/cos/tempSecret": return cosSecret();
            case "GET /rec/eqp/sensor/group/info": return groups(patient);
            case "GET /rec/eqp/sensor/insole": return insoles(patient, q.getOrDefault("affectedSide", ""), q.getOrDefault("insoleSize", ""));
            case "GET /rec/eqp/last": return eqpLast(patient, q);
            case "POST /rec/eqp/save": return eqpSave(body(raw));
            case "GET /rec/evaluate/record/list": return recordList(patientOf(q, patient), q);
            case "GET /rec/evaluate/record": return record(patient, q.getOrDefault("recordId", ""));
            case "GET /rec/plan/info": return planInfo(q.getOrDefault("planId", ""));
            case "GET /rec/plan/info/patient": return homePlan(patient);
            case "GET /rec/video/resource": return video(q.getOrDefault("videoId", ""));
            case "POST /rec/plan/execute/start": return execStart(pid, body(raw));
            case "POST /rec/plan/execute/end": return execEnd(pid, body(raw));
            case "GET /rec/plan/execute/info": return execInfo(patientOf(q, patient));
            case "POST /rec/execute/record/train": return train(pid, raw);
            case "PUT /asso/proposal": return proposal(pid, body(raw));
            default: throw new Fail(404, "no such endpoint: " + route);
        }
    }

    private JsonObject patientOf(Map<String, String> q, JsonObject self) {
        String id = q.getOrDefault("patientId", "");
        if (id.isEmpty() || id.equals(s(self, "patientId"))) return self;
        throw new Fail(403, "无权查看该患者");
    }

    private JsonElement sendCode(JsonObject b) {
        String mobile = s(b, "mobile");
        JsonObject p = find("patients", "mobile", mobile);
        if (p == null) throw new Fail(400, "该手机号未注册");
        checkHosp(b, p);
        String code = String.format("%06d", rnd.nextInt(1_000_000));
        codes.put(mobile, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL_MS), "0"});
        System.out.println("[stub] SMS code for " + mobile + ": " + code);
        return null;
    }

    private JsonElement loginCheck(JsonObject b) {
        String mobile = s(b, "mobile");
        String[] c = codes.get(mobile);
        JsonObject p = find("patients", "mobile", mobile);
        if (p == null || c == null || !c[2].equals("0") || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(s(b, "captCha")))
            throw new Fail(400, "验证码错误或已过期");
        checkHosp(b, p);
        c[2] = "1";
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(p, "patientId"));
        JsonObject info = new JsonObject();
        info.addProperty("accountId", s(p, "accountId"));
        info.addProperty("name", s(p, "name"));
        info.addProperty("username", s(p, "username"));
        info.addProperty("hospId", s(p, "hospId"));
        info.addProperty("mobile", mobile);
        JsonObject r = new JsonObject();
        r.addProperty("authorization", token);
        r.addProperty("phone", mobile);
        r.addProperty("name", s(p, "name"));
        r.add("info", info);
        return r;
    }

    private static void checkHosp(JsonObject b, JsonObject p) {
        String h = s(b, "hospId");
        if (!h.isEmpty() && !h.equals(s(p, "hospId"))) throw new Fail(400, "医院编号不匹配");
    }

    private JsonElement patientInfo(JsonObject p) {
        if (p == null) return null;
        JsonObject r = copy(p, "patientId", "header", "hospId", "mobile", "name", "age", "sex", "idcard", "diseaseName", "diseaseCode",
                "doctorId", "height", "weight", "affectedSide", "dominHand", "walk");
        JsonObject d = find("doctors", "doctorId", s(p, "doctorId"));
        r.addProperty("doctorName", d == null ? "" : s(d, "name"));
        return r;
    }

    private JsonElement doctor(JsonObject p) {
        JsonObject d = find("doctors", "doctorId", s(p, "doctorId"));
        if (d == null) return null;
        JsonObject r = copy(d, "doctorId", "name", "mobile", "head", "hospId", "introduce", "dept", "titleStr", "age", "sex");
        JsonObject h = find("hospitals", "hospId", s(d, "hospId"));
        r.addProperty("hospital", h == null ? "" : s(h, "name"));
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("patients")) if (s(e.getAsJsonObject(), "doctorId").equals(s(d, "doctorId"))) n++;
        r.addProperty("num", n);
        return r;
    }

    private JsonElement cosSecret() {
        long now = Instant.now().getEpochSecond();
        String id = "AKID" + hex(16), key = hex(20), token = hex(32);
        cosCreds.put(id, new String[]{token, String.valueOf(now + COS_TTL_S)});
        JsonObject cred = new JsonObject();
        cred.addProperty("tmpSecretId", id);
        cred.addProperty("tmpSecretKey", key);
        cred.addProperty("sessionToken", token);
        JsonObject r = new JsonObject();
        r.add("credentials", cred);
        r.addProperty("startTime", now);
        r.addProperty("expiredTime", now + COS_TTL_S);
        r.addProperty("expiration", Instant.ofEpochSecond(now + COS_TTL_S).toString());
        r.addProperty("requestId", UUID.randomUUID().toString());
        return new JsonPrimitive(gson.toJson(r)); // the app reads data as a JSON string
    }

    // --- equipment

    private JsonElement groups(JsonObject p) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("sensorGroups")) {
            JsonObject g = e.getAsJsonObject();
            if (!s(g, "hospId").equals(s(p, "hospId"))) continue;
            JsonObject r = copy(g, "id", "code", "name", "hospId");
            r.add("sensorList", sensors(g));
            a.add(r);
        }
        return a;
    }

    private JsonArray sensors(JsonObject g) {
        JsonArray l = new JsonArray();
        for (JsonElement e : g.getAsJsonArray("sensors")) {
            JsonObject sn = copy(e.getAsJsonObject(), "code", "name", "mac");
            sn.addProperty("type", e.getAsJsonObject().get("type").getAsInt());
            sn.addProperty("groupCode", s(g, "code"));
            sn.addProperty("hospId", s(g, "hospId"));
            l.add(sn);
        }
        return l;
    }

    private JsonElement insoles(JsonObject p, String side, String size) {
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("insoles")) {
            JsonObject i = e.getAsJsonObject();
            if (s(i, "hospId").equals(s(p, "hospId")) && (side.isEmpty() || side.equals(s(i, "side")))
                    && (size.isEmpty() || size.equals(s(i, "insoleSize"))))
                a.add(copy(i, "id", "code", "name", "mac", "insoleSize", "hospId"));
        }
        return a;
    }

    private JsonElement eqpLast(JsonObject p, Map<String, String> q) {
        String hosp = q.getOrDefault("hospId", "").isEmpty() ? s(p, "hospId") : q.get("hospId");
        String key = hosp + "|" + q.getOrDefault("ipadMac", "");
        String id = ipadBindings.get(key);
        if (id == null) {
            id = "EQ" + (++seq);
            JsonObject b = seed.getAsJsonObject("defaultBinding").deepCopy();
            b.addProperty("hospId", hosp);
            bindings.put(id, b);
            ipadBindings.put(key, id);
        }
        JsonObject b = bindings.get(id);
        JsonObject g = find("sensorGroups", "code", s(b, "sensorGroupCode")), ins = find("insoles", "code", s(b, "lastSensorInsoleCode"));
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("hospId", hosp);
        r.addProperty("sensorGroupCode", s(b, "sensorGroupCode"));
        r.addProperty("lastSensorGroupName", g == null ? "" : s(g, "name"));
        r.addProperty("lastSensorInsoleCode", s(b, "lastSensorInsoleCode"));
        r.addProperty("lastSensorInsoleName", ins == null ? "" : s(ins, "name"));
        r.addProperty("lastSensorInsoleSize", ins == null ? "" : s(ins, "insoleSize"));
        r.addProperty("lastAffectedSide", s(b, "lastAffectedSide"));
        JsonArray l = g == null ? new JsonArray() : sensors(g);
        if (ins != null) {
            JsonObject sn = copy(ins, "code", "name", "mac", "insoleSize", "hospId");
            sn.addProperty("type", s(ins, "side").equals("right") ? 7 : 6); // 6 left insole, 7 right insole
            l.add(sn);
        }
        r.add("sensorList", l);
        return r;
    }

    private JsonElement eqpSave(JsonObject b) {
        JsonObject bind = bindings.get(s(b, "id"));
        if (bind == null) throw new Fail(400, "设备记录不存在");
        if (find("sensorGroups", "code", s(b, "sensorGroupCode")) == null) throw new Fail(400, "传感器套装不存在");
        if (find("insoles", "code", s(b, "lastSensorInsoleCode")) == null) throw new Fail(400, "鞋垫不存在");
        String side = s(b, "lastAffectedSide");
        if (!side.equals("left") && !side.equals("right")) throw new Fail(400, "患侧只能是left或right");
        bind.addProperty("sensorGroupCode", s(b, "sensorGroupCode"));
        bind.addProperty("lastSensorInsoleCode", s(b, "lastSensorInsoleCode"));
        bind.addProperty("lastAffectedSide", side);
        return null;
    }

    // --- examination records

    private List<JsonObject> recordsOf(JsonObject p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("records"))
            if (s(e.getAsJsonObject(), "patientId").equals(s(p, "patientId"))) l.add(e.getAsJsonObject());
        l.sort((a, b) -> s(b, "createTime").compareTo(s(a, "createTime")));
        return l;
    }

    private JsonElement recordList(JsonObject p, Map<String, String> q) {
        int current = Math.max(1, num(q.get("current"), 1)), size = Math.max(1, num(q.get("size"), 20));
        List<JsonObject> all = recordsOf(p);
        JsonArray rows = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
            JsonObject r = copy(all.get(i), "recordId", "doctorId", "patientId", "planId", "upper", "lower", "hand", "sitting", "station",
                    "accountId", "accountName");
            r.addProperty("patientName", s(p, "name"));
            r.addProperty("createTimeStr", s(all.get(i), "createTime"));
            rows.add(r);
        }
        JsonObject r = new JsonObject();
        r.add("records", rows);
        r.addProperty("total", all.size());
        r.addProperty("size", size);
        r.addProperty("current", current);
        r.addProperty("pages", (all.size() + size - 1) / size);
        return r;
    }

    private JsonElement record(JsonObject p, String id) {
        List<JsonObject> mine = recordsOf(p);
        JsonObject rec = null;
        for (JsonObject o : mine) if (s(o, "recordId").equals(id)) rec = o;
        if (rec == null) return null;
        JsonObject r = copy(rec, "recordId", "project", "device", "advise", "tip", "analysis", "performance", "upper", "lower", "hand",
                "sitting", "station");
        r.add("body", rec.get("body").deepCopy());
        r.add("angle", rec.get("angle").deepCopy());
        r.add("plan", rec.has("plan") ? rec.get("plan").deepCopy() : new JsonArray());
        r.add("images", new JsonArray());
        r.addProperty("score", rec.get("score").getAsInt());
        int red = 0, orange = 0;
        for (JsonElement e : rec.getAsJsonArray("body")) {
            int c = e.getAsJsonObject().get("color").getAsInt();
            if (c == 1) red++;
            if (c == 2) orange++;
        }
        r.addProperty("body_all", rec.getAsJsonArray("body").size());
        r.addProperty("body_err", String.valueOf(red));
        r.addProperty("body_abnormal", String.valueOf(orange));
        r.addProperty("count", String.valueOf(mine.size() - mine.indexOf(rec))); // which examination of this patient
        r.addProperty("date", s(rec, "createTime").split(" ")[0]);
        for (String k : new String[]{"name", "mobile", "age", "birth", "weight", "height"}) r.addProperty(k, s(p, k));
        r.addProperty("sex", num(s(p, "sex"), 0));
        JsonObject d = find("doctors", "doctorId", s(rec, "doctorId"));
        r.addProperty("doctor", d == null ? "" : s(d, "name"));
        r.addProperty("dept", d == null ? "" : s(d, "dept"));
        return r;
    }

    // --- plans, videos, executions

    private JsonObject videoRes(String id, boolean playOrder) {
        JsonObject v = find("videos", "videoId", id);
        if (v == null) throw new Fail(500, "seed names unknown video " + id);
        JsonObject r = copy(v, "videoId", "popularName", "coverPhoto", "path", "duration", "frequency");
        JsonObject t = seed.getAsJsonObject("videoText");
        for (String k : playOrder ? new String[]{"profile", "description", "takeCareMatter"} : new String[]{"profile", "description"})
            r.addProperty(k, s(t, k).replace("{name}", s(v, "popularName")).replace("{frequency}", s(v, "frequency")));
        if (playOrder) r.addProperty("bodyPartsCode", num(s(v, "bodyPartsCode"), 0));
        return r;
    }

    private JsonElement planInfo(String planId) {
        JsonObject p = find("plans", "planId", planId);
        if (p == null) throw new Fail(400, "训练计划不存在");
        JsonObject r = copy(p, "planId", "planName", "planDuration", "overPic", "thumbnail");
        r.add("score", p.get("score").deepCopy());
        JsonArray groups = new JsonArray();
        List<JsonArray> flat = new ArrayList<>();
        for (JsonElement ge : p.getAsJsonArray("videoGroup")) {
            JsonArray inner = new JsonArray(), order = new JsonArray();
            for (JsonElement e : ge.getAsJsonObject().getAsJsonArray("videoGroups")) {
                JsonArray res = new JsonArray();
                long sum = 0;
                for (JsonElement id : e.getAsJsonObject().getAsJsonArray("videoIds")) {
                    JsonObject v = videoRes(id.getAsString(), false);
                    sum += seconds(s(v, "duration"));
                    res.add(v);
                    order.add(videoRes(id.getAsString(), true));
                }
                JsonObject g = new JsonObject();
                g.addProperty("bodyType", e.getAsJsonObject().get("bodyType").getAsInt());
                g.addProperty("times", hms(sum));
                g.add("videoResources", res);
                inner.add(g);
            }
            JsonObject vg = new JsonObject();
            vg.addProperty("times", hms(15 * 60L * (groups.size() + 1))); // slot i serves a plan of 15*(i+1) minutes
            vg.add("videoGroups", inner);
            groups.add(vg);
            flat.add(order);
        }
        r.add("videoGroup", groups);
        // the videos of the group for this plan's duration (15/30/45/60 -> group 0..3), in order
        int pos = Math.max(0, List.of("15", "30", "45", "60").indexOf(s(p, "planDuration")));
        r.add("videoPlayOrder", flat.isEmpty() ? new JsonArray() : flat.get(Math.min(pos, flat.size() - 1)));
        return r;
    }

    private JsonElement video(String id) {
        if (find("videos", "videoId", id) == null) throw new Fail(400, "视频不存在");
        JsonObject r = videoRes(id, true);
        r.addProperty("bodyPartsCode", s(find("videos", "videoId", id), "bodyPartsCode"));
        return r;
    }

    private List<Exec> ended(String pid) {
        List<Exec> l = new ArrayList<>();
        for (Exec e : execs.values()) if (e.end != null && e.patientId.equals(pid)) l.add(e);
        return l;
    }

    private static boolean isAm(Exec e) {
        return e.type.equals("am") || (!e.type.equals("pm") && e.start.getHour() < 12);
    }

    private JsonElement homePlan(JsonObject patient) {
        JsonObject p = find("plans", "planId", s(patient, "planId"));
        if (p == null) {
            JsonObject none = new JsonObject();
            none.addProperty("status", 2); // no plan
            for (String k : new String[]{"todayCount", "totalCount", "score"}) none.addProperty(k, "0");
            return none;
        }
        JsonObject r = copy(p, "planId", "planName", "planDuration", "overPic", "thumbnail", "doctorId");
        LocalDate today = LocalDate.now();
        long todaySec = 0;
        boolean am = false, pm = false;
        Set<LocalDate> days = new HashSet<>();
        for (Exec e : ended(s(patient, "patientId"))) {
            if (!e.planId.equals(s(p, "planId"))) continue;
            days.add(e.start.toLocalDate());
            if (e.start.toLocalDate().equals(today)) {
                todaySec += e.seconds;
                if (isAm(e)) am = true;
                else pm = true;
            }
        }
        r.addProperty("amType", am ? 1 : 0);
        r.addProperty("pmType", pm ? 1 : 0);
        r.addProperty("cycleDays", p.get("cycleDays").getAsInt());
        r.addProperty("trainDays", days.size());
        // a plan whose cycle is trained through is done: the app then waits for the next one (1)
        r.addProperty("status", days.size() >= p.get("cycleDays").getAsInt() ? 1 : p.get("status").getAsInt());
        r.addProperty("todayCount", String.valueOf((todaySec + 59) / 60)); // minutes today
        r.addProperty("totalCount", String.valueOf(days.size()));         // days trained
        r.addProperty("score", s(p.getAsJsonObject("score"), "totalQualityScore"));
        return r;
    }

    private JsonElement execStart(String pid, JsonObject b) {
        if (find("plans", "planId", s(b, "planId")) == null) throw new Fail(400, "训练计划不存在");
        if (find("videos", "videoId", s(b, "videoId")) == null) throw new Fail(400, "视频不存在");
        Exec e = new Exec();
        e.id = "EX" + (++seq);
        e.patientId = pid;
        e.planId = s(b, "planId");
        e.videoId = s(b, "videoId");
        e.type = s(b, "type");
        e.start = LocalDateTime.now();
        execs.put(e.id, e);
        return new JsonPrimitive(e.id);
    }

    private JsonElement execEnd(String pid, JsonObject b) {
        Exec e = execs.get(s(b, "executeId"));
        if (e == null || !e.patientId.equals(pid)) throw new Fail(400, "执行记录不存在");
        if (e.end != null) throw new Fail(400, "该执行记录已结束");
        long sec = seconds(s(b, "endTime"));
        if (sec < 0) throw new Fail(400, "endTime格式应为HH:mm:ss");
        e.end = LocalDateTime.now();
        e.seconds = sec;
        return null;
    }

    private JsonElement execInfo(JsonObject patient) {
        TreeMap<LocalDate, List<Exec>> byDay = new TreeMap<>();
        for (Exec e : ended(s(patient, "patientId"))) byDay.computeIfAbsent(e.start.toLocalDate(), d -> new ArrayList<>()).add(e);
        JsonArray a = new JsonArray();
        for (LocalDate d : byDay.descendingKeySet()) {
            List<Exec> amL = new ArrayList<>(), pmL = new ArrayList<>();
            for (Exec e : byDay.get(d)) (isAm(e) ? amL : pmL).add(e);
            JsonObject r = new JsonObject();
            r.addProperty("day", d.format(DAY));
            r.addProperty("executeTime", hms(sum(amL) + sum(pmL)));
            r.addProperty("amSize", String.valueOf(amL.size()));
            r.addProperty("amExecuteTime", hms(sum(amL)));
            r.addProperty("pmSize", String.valueOf(pmL.size()));
            r.addProperty("pmExecuteTime", hms(sum(pmL)));
            r.add("amInfo", dayInfo(amL));
            r.add("pmInfo", dayInfo(pmL));
            a.add(r);
        }
        return a;
    }

    private JsonArray dayInfo(List<Exec> l) {
        Map<Integer, List<Exec>> byBody = new LinkedHashMap<>();
        for (Exec e : l) byBody.computeIfAbsent(num(s(find("videos", "videoId", e.videoId), "bodyPartsCode"), 0), k -> new ArrayList<>()).add(e);
        JsonArray a = new JsonArray();
        byBody.forEach((code, es) -> {
            JsonArray modes = new JsonArray();
            for (Exec e : es) {
                JsonObject v = find("videos", "videoId", e.videoId), m = new JsonObject();
                m.addProperty("planId", e.planId);
                m.addProperty("videoId", e.videoId);
                m.addProperty("popularName", s(v, "popularName"));
                m.addProperty("bodyPartsCode", s(v, "bodyPartsCode"));
                m.addProperty("status", "1");
                m.addProperty("type", e.type);
                m.addProperty("day", e.start.format(DAY));
                m.addProperty("duration", hms(e.seconds));
                m.addProperty("endTime", e.end.format(CLOCK));
                m.addProperty("createTime", e.start.format(STAMP));
                modes.add(m);
            }
            JsonObject di = new JsonObject();
            di.addProperty("bodyCode", code);
            di.addProperty("executeTime", hms(sum(es)));
            di.add("videoModes", modes);
            a.add(di);
        });
        return a;
    }

    private JsonElement train(String pid, String raw) {
        JsonArray arr;
        try {
            arr = JsonParser.parseString(raw).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Fail(400, "请求体应为训练记录数组");
        }
        for (JsonElement e : arr) if (!e.isJsonObject()) throw new Fail(400, "训练记录应为对象");
        for (JsonElement e : arr) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("recordPatientId", pid);
            o.addProperty("receivedAt", LocalDateTime.now().format(STAMP));
            trainRecords.add(o);
        }
        return null;
    }

    private JsonElement proposal(String pid, JsonObject b) {
        if (s(b, "content").trim().isEmpty()) throw new Fail(400, "反馈内容不能为空");
        JsonObject o = copy(b, "category", "content");
        o.addProperty("patientId", pid);
        o.addProperty("createTime", LocalDateTime.now().format(STAMP));
        feedback.add(o);
        return null;
    }

    // ---------------------------------------------------------------- COS and media

    private synchronized Object[] cos(String m, String path, HttpExchange ex, byte[] in) {
        String rest = path.substring("/cos/".length());
        int slash = rest.indexOf('/');
        if (slash <= 0 || slash == rest.length() - 1) return new Object[]{400, xml("InvalidURI", path), "application/xml"};
        String bucketKey = rest;
        if (m.equals("PUT")) {
            String id = ex.getRequestHeaders().getFirst("x-cos-secret-id"), tok = ex.getRequestHeaders().getFirst("x-cos-security-token");
            String[] c = id == null ? null : cosCreds.get(id);
            // This stub accepts a PUT when the x-cos-secret-id header names an issued temporary
            // id, x-cos-security-token matches that id's session token and the expiry has not
            // passed; it never checks a request signature, since the temporary secret key is not
            // kept. Real COS, by contrast, expects a signed Authorization header and rejects an
            // upload whose signature does not match the secret key.
            if (c == null || !c[0].equals(tok) || Long.parseLong(c[1]) <= Instant.now().getEpochSecond()) {
                return new Object[]{403, xml("AccessDenied", path), "application/xml"};
            }
            cosObjects.put(bucketKey, in);
            // The ETag here is the hex of Java's array hash of the body, whereas real COS returns
            // the MD5 of the content as the ETag of a simple upload.
            ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(in)) + "\"");
            return new Object[]{200, new byte[0], "application/xml"};
        }
        if (m.equals("GET")) {
            // A stored object always comes back as application/octet-stream in this stub, whatever
            // Content-Type the PUT carried, unlike real COS, which returns the Content-Type saved
            // with the object.
            byte[] b = cosObjects.get(bucketKey);
            return b == null ? new Object[]{404, xml("NoSuchKey", path), "application/xml"}
                    : new Object[]{200, b, "application/octet-stream"};
        }
        // Only PUT and GET are served here, so HEAD and DELETE get 405 MethodNotAllowed, while
        // real COS supports both.
        return new Object[]{405, xml("MethodNotAllowed", path), "application/xml"};
    }

    private static byte[] xml(String code, String resource) {
        return ("<Error><Code>" + code + "</Code><Resource>" + resource + "</Resource></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private void collectMedia(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> collectMedia(en.getValue()));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(this::collectMedia);
        else if (e.isJsonPrimitive() && e.getAsString().startsWith("/media/")) mediaPaths.add(e.getAsString());
    }

    private static byte[] media(String path) {
        if (path.endsWith(".png")) { // a solid square, its colour taken from the name
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0xBFBFBF);
            for (int y = 0; y < 48; y++) for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", bo);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bo.toByteArray();
        }
        // an MP4 file-type box only: enough for a player to be handed a reachable video URL
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }

    // ---------------------------------------------------------------- helpers

    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : seed.getAsJsonArray(array))
            if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    /** Copies the named fields as strings; seed media paths become URLs on this server. */
    private JsonObject copy(JsonObject src, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            String v = s(src, k);
            r.addProperty(k, mediaPaths.contains(v) ? base() + v : v);
        }
        return r;
    }

    private static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    private static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** "HH:mm:ss" (or "mm:ss") to seconds, -1 when unreadable. */
    private static long seconds(String t) {
        long sec = 0;
        String[] parts = t.trim().split(":");
        if (parts.length < 2 || parts.length > 3) return -1;
        for (String p : parts) {
            int n = num(p, -1);
            if (n < 0) return -1;
            sec = sec * 60 + n;
        }
        return sec;
    }

    private static String hms(long s) {
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static long sum(List<Exec> l) {
        long t = 0;
        for (Exec e : l) t += e.seconds;
        return t;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
