/*
 * Stand-in for the servers the app talks to (not the real service): one small HTTPS server that
 * answers on every host name the app uses (stubs/server/hosts maps them all to 127.0.0.1) for
 *  - the web site: GET pages (/main/index, /member/login, /mypage/..., /reservation/...,
 *    /customer/...) and the login form, POST /member/login with the form fields "id" and
 *    "password", which sets the GCS_MOBILE_USER cookie the app decodes (Constants.updateSession);
 *  - RentalService.svc and CarService.svc: POST .../RentalService.svc//DPCSA_<Op> (and
 *    .../CarService.svc//DPCSA_<Op>) with a JSON body. Always HTTP 200 with JSON; a refusal is a
 *    non-zero Common.ResponseCode with a ResponseDetail. The caller is Common.UserKey (USER_SEQ);
 *  - DPCSA_UpdateFile (raw JPEG body, ?filename=), stored in the upload folder, served at
 *    /uploads/<name>; the vehicle images /images/<name>, drawn at start-up.
 * State is kept in memory only, seeded from data.json (users, vehicles, parking floors and zones,
 * reservations with times relative to now). Terminal commands made by the Before*, ReturnVehicle
 * and car calls answer CallbackTerminal with Result -1 (pending) first and 0 afterwards; the
 * Complete* and CheckReturnVehicle calls apply a change once its command has answered 0.
 *
 * Run (JDK 17 single-file source launcher; Gson is the only library):
 *   java -cp <gson jar> stubs/server/StandInServer.java <port> <keystore> <keystore password> <data file> <upload folder>
 *   e.g. java -cp ~/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar stubs/server/StandInServer.java \
 *          443 target/stubs/keystore.p12 changeit stubs/server/data.json target/stubs/uploads
 * The keystore (PKCS12, not committed) is made by the build (pom.xml, keytool), self-signed, with
 * one SAN entry per host in stubs/server/hosts.
 * The app's JVM then runs with -Djdk.net.hosts.file=stubs/server/hosts
 * -Djavax.net.ssl.trustStore=<keystore> -Djavax.net.ssl.trustStorePassword=<password>.
 * Data users (data.json, password pass1234 each), one or two per job so that tests sharing a run
 * don't meet: driver1 (smart key, a reservation that started 30 minutes ago), driver2 (reserve, no
 * reservation), nolicense (LISENCE_STATE 0), driver3 / driver4 / driver9 (extend / move earlier /
 * move-earlier guard), driver5 (return), driver6 / driver10 (photos), driver7 / driver8 (smart key
 * gates: a later start / no reservation).
 * Test control (no part of the real service): POST /stand-in/next-result with a number as the
 * body makes the next terminal command that would answer 0 answer that number instead (a terminal
 * refusal such as 9100003); CheckReturnVehicle and Complete* then treat the command as not done.
 * The JDK's server itself answers 400 to a request path that starts with "//", as the app's page
 * URLs do (https://rental.example//main/index); fetch pages by hand with one slash.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    static final DateTimeFormatter API = DateTimeFormatter.ofPattern("uuuuMMddHHmm").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final SecureRandom RANDOM = new SecureRandom();
    static final String SESSION_ID = UUID.randomUUID().toString();
    static final String HTML = "text/html; charset=utf-8";
    static final String PAST = "지난 시간은 예약할 수 없습니다.";

    static String aesKey, imageUrl, uploadUrl;
    static Path uploads;
    static final Map<String, JsonObject> usersById = new LinkedHashMap<>();
    static final Map<Integer, JsonObject> usersBySeq = new HashMap<>();
    static final Map<Integer, String> pushTokens = new HashMap<>();
    static final Map<Integer, Vehicle> vehicles = new LinkedHashMap<>();
    static final Map<Integer, String> floors = new LinkedHashMap<>(), zones = new LinkedHashMap<>();
    static final Map<Long, Reservation> reservations = new LinkedHashMap<>();
    static final Map<Long, Command> commands = new HashMap<>();
    static final Map<String, byte[]> images = new HashMap<>();
    static Integer nextResult;
    static long nextReservationId = 70001, nextSmsIndex = 5001, nextUpload = 1;

    static class Vehicle {
        int VehicleID, floor, zone, rate, dcPercent, fuelPrice;
        String model, number, terminal, fuelType, gearType, option, image, color;
    }

    static class Reservation {
        long id, smsIndex;
        int user, vehicle;
        LocalDateTime start, end, created = LocalDateTime.now();
        String resType, coDriver = "", driveObject = "", state = "active", isKeypad = "Y", keypadCode;
        String[] statePictures = {"", "", "", ""}, accidentPictures = {"", "", "", ""};
        // The change waiting for its terminal command: "make", "extend", "moveup" or "return".
        String changeKind;
        LocalDateTime changeTo;
        Command change;
    }

    static class Command {
        final long index = nextSmsIndex++;
        String terminal, what;
        int polls, result;
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String detail) {
            super(detail);
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 5) {
            System.err.println("usage: StandInServer <port> <keystore> <keystore password> <data file> <upload folder>");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        uploads = Files.createDirectories(Path.of(args[4]));
        seed(JsonParser.parseString(Files.readString(Path.of(args[3]))).getAsJsonObject());

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[1]))) {
            keyStore.load(in, args[2].toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start(); // no executor: one thread answers the requests one after another
        System.out.println("StandInServer listening on 127.0.0.1:" + args[0]);
    }

    static void seed(JsonObject data) throws IOException {
        aesKey = data.get("aesKey").getAsString();
        imageUrl = data.get("imageUrl").getAsString();
        uploadUrl = data.get("uploadUrl").getAsString();
        JsonObject defaults = data.getAsJsonObject("memberDefaults");
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject(), cookie = defaults.deepCopy();
            for (Map.Entry<String, JsonElement> field : user.getAsJsonObject("cookie").entrySet())
                cookie.add(field.getKey(), field.getValue());
            user.add("cookie", cookie);
            usersById.put(user.get("id").getAsString(), user);
            usersBySeq.put(cookie.get("USER_SEQ").getAsInt(), user);
        }
        for (JsonElement e : data.getAsJsonArray("floors"))
            floors.put(e.getAsJsonObject().get("FloorKey").getAsInt(), e.getAsJsonObject().get("FloorName").getAsString());
        for (JsonElement e : data.getAsJsonArray("zones"))
            zones.put(e.getAsJsonObject().get("ZoneKey").getAsInt(), e.getAsJsonObject().get("ZoneName").getAsString());
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            Vehicle v = GSON.fromJson(e, Vehicle.class);
            vehicles.put(v.VehicleID, v);
            images.put(v.image, drawCar(v.color));
        }
        LocalDateTime base = slot(LocalDateTime.now());
        for (JsonElement e : data.getAsJsonArray("reservations")) {
            JsonObject o = e.getAsJsonObject();
            Reservation r = new Reservation();
            r.id = o.get("id").getAsLong();
            r.user = o.get("user").getAsInt();
            r.vehicle = o.get("vehicle").getAsInt();
            r.start = base.plusMinutes(o.get("startMinutes").getAsLong());
            r.end = base.plusMinutes(o.get("endMinutes").getAsLong());
            r.resType = o.get("resType").getAsString();
            r.isKeypad = o.get("isKeypad").getAsString();
            r.keypadCode = o.get("keypadCode").getAsString();
            reservations.put(r.id, r);
            nextReservationId = Math.max(nextReservationId, r.id + 1);
        }
    }

    /** A small JPEG: one solid car-coloured shape on a light background. */
    static byte[] drawCar(String color) throws IOException {
        BufferedImage img = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 320, 200);
        g.setColor(Color.decode(color));
        g.fillRoundRect(40, 60, 240, 90, 40, 40);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/"), lower = path.toLowerCase(Locale.ROOT);
            byte[] body = ex.getRequestBody().readAllBytes();
            if (lower.startsWith("/rentalservice.svc/") || lower.startsWith("/carservice.svc/")) {
                String op = path.substring(path.lastIndexOf('/') + 1).replaceFirst("^DPCSA_", "");
                JsonObject res;
                synchronized (StandInServer.class) {
                    if (op.equals("UpdateFile")) {
                        res = updateFile(ex.getRequestURI().getRawQuery(), body);
                    } else {
                        JsonElement req = body.length == 0 ? null : JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                        res = service(op, req != null && req.isJsonObject() ? req.getAsJsonObject() : new JsonObject());
                    }
                }
                String json = GSON.toJson(res);
                System.out.println(op + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (lower.equals("/stand-in/next-result")) {
                synchronized (StandInServer.class) {
                    nextResult = Integer.valueOf(new String(body, StandardCharsets.UTF_8).trim());
                }
                send(ex, 200, "text/plain", new byte[0]);
            } else if (lower.startsWith("/images/") || lower.startsWith("/uploads/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                byte[] img = lower.startsWith("/images/") ? images.get(name)
                        : name.matches("[A-Za-z0-9._-]+") && Files.isRegularFile(uploads.resolve(name)) ? Files.readAllBytes(uploads.resolve(name)) : null;
                if (img == null) send(ex, 404, HTML, page("페이지를 찾을 수 없습니다", ""));
                else send(ex, 200, "image/jpeg", img);
            } else {
                web(ex, lower, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, HTML, page("오류", ""));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    // ------------------------------------------------------------------ web site

    static final Map<String, String> TITLES = Map.ofEntries(
            Map.entry("/", "메인"), Map.entry("/main/index", "메인"), Map.entry("/member/login", "로그인"),
            Map.entry("/member/findid", "아이디 찾기"), Map.entry("/member/findpwd", "비밀번호 찾기"),
            Map.entry("/mypage/index", "마이페이지"), Map.entry("/reservation/carinfo", "차량 정보"),
            Map.entry("/reservation/reservationlist", "예약 내역"), Map.entry("/reservation/reservationpoppup", "예약 확인"),
            Map.entry("/customer/index", "고객센터"), Map.entry("/customer/notice", "공지사항"),
            Map.entry("/customer/guide", "이용안내"), Map.entry("/customer/fare", "요금안내"),
            Map.entry("/customer/insurance", "보험안내"), Map.entry("/customer/userule", "이용규칙"),
            Map.entry("/customer/useclause", "이용약관"), Map.entry("/customer/carclause", "자동차 대여 약관"),
            Map.entry("/customer/personalinfo", "개인정보 처리방침"));
    static final String LOGIN_FORM = "<form method=\"post\" action=\"/member/login\"><input name=\"id\" placeholder=\"아이디\">"
            + "<input name=\"password\" type=\"password\" placeholder=\"비밀번호\"><button type=\"submit\">로그인</button></form>";

    static void web(HttpExchange ex, String path, byte[] body) throws Exception {
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        String title = TITLES.get(path);
        if (title == null && path.startsWith("/customer/")) title = "고객센터";
        if (title == null && path.startsWith("/mypage/")) title = "마이페이지";
        if (title == null) {
            send(ex, 404, HTML, page("페이지를 찾을 수 없습니다", ""));
            return;
        }
        String content = "";
        if (path.equals("/member/login") && ex.getRequestMethod().equals("POST")) {
            String form = new String(body, StandardCharsets.UTF_8);
            JsonObject user = usersById.get(param(form, "id"));
            if (user == null || !user.get("password").getAsString().equals(param(form, "password"))) {
                send(ex, 200, HTML, page(title, "<p>아이디 또는 비밀번호가 일치하지 않습니다.</p>" + LOGIN_FORM));
                return;
            }
            ex.getResponseHeaders().add("Set-Cookie", "GCS_MOBILE_USER=" + loginCookie(user) + "; Path=/");
            content = "<p>" + user.getAsJsonObject("cookie").get("NAME").getAsString() + "님, 환영합니다.</p>"
                    + "<script>if (window.WishroomAndroidApp) WishroomAndroidApp.LoginCompleted();</script>";
        } else if (path.equals("/member/login")) {
            content = LOGIN_FORM;
        } else if (path.equals("/reservation/carinfo")) {
            Vehicle v;
            synchronized (StandInServer.class) {
                v = vehicles.get((int) toLong(param(ex.getRequestURI().getRawQuery(), "ckey")));
            }
            content = v == null ? "<p>차량 정보를 찾을 수 없습니다.</p>"
                    : "<p>" + v.model + " " + v.number + "</p><img src=\"" + imageUrl + v.image + "\">";
        }
        send(ex, 200, HTML, page(title, content));
    }

    static byte[] page(String title, String content) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Flat JSON for Session.setBasicInformation, AES/CBC/PKCS5Padding with a zero IV, Base64. The
     * app keeps only the text between the first and a second '=', so a PAD key is lengthened until
     * the cipher text is a multiple of 3 bytes and the Base64 text has no '=' padding.
     */
    static String loginCookie(JsonObject user) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("USER_ID", user.get("id").getAsString());
        for (Map.Entry<String, JsonElement> e : user.getAsJsonObject("cookie").entrySet())
            fields.put(e.getKey(), e.getValue().getAsString());
        fields.put("TOKEN", UUID.randomUUID().toString().replace("-", ""));
        byte[] plain;
        int pad = 0;
        do {
            fields.put("PAD", "x".repeat(++pad));
            plain = GSON.toJson(fields).getBytes(StandardCharsets.UTF_8);
        } while ((plain.length / 16 + 1) * 16 % 3 != 0);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain));
    }

    // ------------------------------------------------------------------ services

    static JsonObject common(int code, String detail) {
        JsonObject c = new JsonObject();
        c.addProperty("Cipher", "");
        c.addProperty("ResponseCode", code);
        c.addProperty("ResponseDetail", detail);
        c.addProperty("ServerSessionID", SESSION_ID);
        c.addProperty("TimeStamp", STAMP.format(LocalDateTime.now()));
        return c;
    }

    static JsonObject service(String op, JsonObject req) {
        JsonObject res = new JsonObject();
        res.add("Common", common(0, ""));
        try {
            answer(op, req, res);
        } catch (Refusal r) {
            res = new JsonObject();
            res.add("Common", common(r.code, r.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = new JsonObject();
            res.add("Common", common(900, "요청을 처리할 수 없습니다."));
        }
        return res;
    }

    static void answer(String op, JsonObject req, JsonObject res) {
        LocalDateTime now = LocalDateTime.now();
        switch (op) {
            case "SetPushToken": {
                int seq = user(req, 101);
                if (str(req, "TOKEN").isEmpty()) throw new Refusal(201, "푸시 토큰이 없습니다.");
                pushTokens.put(seq, str(req, "TOKEN"));
                break;
            }
            case "RequestReservationID": {
                int seq = user(req, 101);
                Reservation r = current(seq);
                if (r == null) {
                    boolean pending = reservations.values().stream().anyMatch(p -> p.user == seq && "pending".equals(p.state) && holds(p));
                    throw pending ? new Refusal(307, "예약을 처리하고 있습니다.") : new Refusal(301, "예약 내역이 없습니다.");
                }
                res.addProperty("ReservationID", r.id);
                break;
            }
            case "LatestReservationInfo": {
                Reservation r = current(user(req, 101));
                res.addProperty("ReservationID", r == null ? 0 : r.id);
                res.addProperty("StartDateTime", r == null ? "" : API.format(r.start));
                res.addProperty("EndDateTime", r == null ? "" : API.format(r.end));
                res.addProperty("TerminalNum", r == null ? "" : vehicles.get(r.vehicle).terminal);
                res.addProperty("SMSIndex", r == null ? 0 : r.smsIndex);
                res.addProperty("IsKeypad", r == null ? "N" : r.isKeypad);
                res.addProperty("KeypadCode", r == null ? "" : r.keypadCode);
                break;
            }
            case "InquireReservationInfo": {
                Reservation r = own(user(req, 101), toLong(req, "ReservationID"), false);
                Vehicle v = vehicles.get(r.vehicle);
                res.addProperty("ReservationID", r.id);
                res.addProperty("VehicleID", v.VehicleID);
                res.addProperty("StartDateTime", API.format(r.start));
                res.addProperty("EndDateTime", API.format(r.end));
                res.addProperty("ResType", r.resType);
                res.addProperty("VehicleNumber", v.number);
                res.addProperty("VehicleModel", v.model);
                res.addProperty("VehicleImage", imageUrl + v.image);
                res.addProperty("IsKeypad", r.isKeypad);
                res.addProperty("KeypadCode", r.keypadCode);
                break;
            }
            case "ReservationTimeValidationCheck": {
                user(req, 101);
                resType(req);
                String why = spanError(time(req, "StartDateTime"), time(req, "EndDateTime"));
                res.addProperty("IsValid", why == null);
                if (why != null) res.getAsJsonObject("Common").addProperty("ResponseDetail", why);
                break;
            }
            case "InquireAvailableVehicle": {
                user(req, 101);
                String type = resType(req);
                LocalDateTime s = time(req, "StartDateTime"), e = time(req, "EndDateTime"), day = s.truncatedTo(ChronoUnit.DAYS);
                checkSpan(s, e);
                JsonArray list = new JsonArray();
                for (Vehicle v : vehicles.values()) {
                    JsonObject item = new JsonObject();
                    vehicleFields(item, v, "Vechicle");
                    item.addProperty("RentalPrice", price(v, s, e));
                    item.addProperty("IsReservation", busy(v.VehicleID, s, e, 0) ? "N" : "Y");
                    JsonArray blocks = new JsonArray();
                    reservations.values().stream().filter(r -> r.vehicle == v.VehicleID && holds(r) && r.end.isAfter(day))
                            .sorted(Comparator.comparing(r -> r.start)).forEach(r -> {
                                JsonObject block = new JsonObject();
                                block.addProperty("StartDateTime", API.format(r.start));
                                block.addProperty("EndDateTime", API.format(r.end));
                                blocks.add(block);
                            });
                    item.add("ReservationInfo", blocks);
                    list.add(item);
                }
                res.add("List", list);
                echoSpan(res, s, e, type);
                break;
            }
            case "GetAvailableVehicleInfo": {
                user(req, 101);
                Vehicle v = vehicle(req);
                String type = resType(req);
                LocalDateTime s = time(req, "StartDateTime"), e = time(req, "EndDateTime");
                checkSpan(s, e);
                if (busy(v.VehicleID, s, e, 0)) throw busyRefusal();
                vehicleFields(res, v, "Vehicle");
                res.addProperty("GearType", v.gearType);
                res.addProperty("Option", v.option);
                res.addProperty("RentalPrice", price(v, s, e));
                echoSpan(res, s, e, type);
                break;
            }
            case "CalculateRentalPrice": {
                user(req, 101);
                Vehicle v = vehicle(req);
                resType(req);
                LocalDateTime s = time(req, "StartDateTime"), e = time(req, "EndDateTime");
                if (!e.isAfter(s)) throw new Refusal(201, "이용 시간을 다시 선택해 주세요.");
                int price = price(v, s, e);
                res.addProperty("RentPrice", price);
                res.addProperty("DcPrice", price * v.dcPercent / 100);
                break;
            }
            case "CheckCoDriverID": {
                user(req, 101);
                if (str(req, "CoDriverID").isEmpty()) throw new Refusal(201, "동반 운전자 아이디를 입력해 주세요.");
                res.addProperty("Exist", usersById.containsKey(str(req, "CoDriverID")));
                break;
            }
            case "BeforeMakeReservation": {
                int seq = user(req, 101);
                JsonObject user = usersBySeq.get(seq), cookie = user.getAsJsonObject("cookie");
                if ("0".equals(cookie.get("LISENCE_STATE").getAsString())) throw new Refusal(204, "운전면허 정보를 먼저 등록해 주세요.");
                if ("0".equals(cookie.get("CARD_STATE").getAsString())) throw new Refusal(204, "결제 카드를 먼저 등록해 주세요.");
                Vehicle v = vehicle(req);
                String type = resType(req), coDriver = str(req, "CoDriverID");
                LocalDateTime s = time(req, "StartDateTime"), e = time(req, "EndDateTime");
                checkSpan(s, e);
                if (busy(v.VehicleID, s, e, 0)) throw busyRefusal();
                if (!coDriver.isEmpty() && (!usersById.containsKey(coDriver) || coDriver.equals(user.get("id").getAsString())))
                    throw new Refusal(201, "동반 운전자 아이디를 확인해 주세요.");
                Reservation r = new Reservation();
                r.id = nextReservationId++;
                r.user = seq;
                r.vehicle = v.VehicleID;
                r.start = s;
                r.end = e;
                r.resType = type;
                r.coDriver = coDriver;
                r.driveObject = str(req, "DriveObject");
                r.state = "pending";
                r.keypadCode = base32(16);
                reservations.put(r.id, r);
                startChange(r, "make", null, res);
                break;
            }
            case "CompleteMakeReservation": {
                int seq = user(req, 101);
                Reservation r = reservations.get(toLong(req, "ReservationID"));
                if (r == null || r.user != seq || !"pending".equals(r.state)) throw new Refusal(203, "예약 정보를 찾을 수 없습니다.");
                boolean ok = holds(r) && ready(r, "make", null) && !busy(r.vehicle, r.start, r.end, r.id);
                if (ok) {
                    r.state = "active";
                    r.change = null;
                }
                res.addProperty("IsValid", ok);
                break;
            }
            case "BeforeExtendReservation": {
                Reservation r = ownWithVehicle(req);
                LocalDateTime to = time(req, "ModifyEndDateTime");
                if (r.end.isBefore(now)) throw new Refusal(204, "반납 시간이 지난 예약은 연장할 수 없습니다.");
                if (!to.isAfter(r.end)) throw new Refusal(201, "연장할 반납 시간은 지금 반납 시간 이후로 선택해 주세요.");
                if (busy(r.vehicle, r.end, to, r.id)) throw busyRefusal();
                startChange(r, "extend", to, res);
                break;
            }
            case "CompleteExtendReservation": {
                Reservation r = ownWithVehicle(req);
                LocalDateTime to = time(req, "ModifyEndDateTime");
                boolean ok = ready(r, "extend", to) && !busy(r.vehicle, r.end, to, r.id);
                if (ok) {
                    r.end = to;
                    r.change = null;
                }
                res.addProperty("IsValid", ok);
                break;
            }
            case "BeforeMoveUpReservation": {
                Reservation r = ownWithVehicle(req);
                LocalDateTime to = time(req, "ModifyStartDateTime");
                if (!r.start.isAfter(now)) throw new Refusal(204, "이미 시작된 예약은 앞당길 수 없습니다.");
                if (!to.isBefore(r.start)) throw new Refusal(201, "새 시작 시간은 지금 시작 시간 이전으로 선택해 주세요.");
                if (to.isBefore(slot(now))) throw new Refusal(201, PAST);
                if (busy(r.vehicle, to, r.start, r.id)) throw busyRefusal();
                startChange(r, "moveup", to, res);
                break;
            }
            case "CompleteMoveUpReservation": {
                Reservation r = ownWithVehicle(req);
                LocalDateTime to = time(req, "ModifyStartDateTime");
                boolean ok = ready(r, "moveup", to) && !busy(r.vehicle, to, r.start, r.id);
                if (ok) {
                    r.start = to;
                    r.change = null;
                }
                res.addProperty("IsValid", ok);
                break;
            }
            case "CallbackTerminal": {
                Command c = commands.get(toLong(req, "SMSIndex"));
                if (c == null || !c.terminal.equals(str(req, "TerminalNum"))) throw new Refusal(203, "단말기 명령 정보를 찾을 수 없습니다.");
                // The test-control result goes to whichever command reaches its second poll first
                // and is then cleared, so it changes one command only.
                if (++c.polls == 2 && nextResult != null) {
                    c.result = nextResult;
                    nextResult = null;
                }
                res.addProperty("Result", c.polls < 2 ? -1 : c.result);
                if (c.polls == 2) System.out.println("terminal " + c.terminal + " done: " + c.what);
                break;
            }
            case "InquireParkingInfo": {
                JsonArray pf = new JsonArray(), pz = new JsonArray();
                floors.forEach((key, name) -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("FloorKey", key);
                    o.addProperty("FloorName", name);
                    pf.add(o);
                });
                zones.forEach((key, name) -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("ZoneKey", key);
                    o.addProperty("ZoneName", name);
                    pz.add(o);
                });
                res.add("PFList", pf);
                res.add("PZList", pz);
                break;
            }
            case "ReturnVehicle": {
                Reservation r = current(user(req, 101));
                if (r == null) throw new Refusal(301, "반납할 예약이 없습니다.");
                if (r.start.isAfter(now)) throw new Refusal(204, "대여 시작 전에는 반납할 수 없습니다.");
                startChange(r, "return", null, res);
                break;
            }
            case "CheckReturnVehicle": {
                Reservation r = own(user(req, 101), toLong(req, "ReservationID"), true);
                int floor = (int) toLong(req, "FloorKey"), zone = (int) toLong(req, "ZoneKey");
                if (!floors.containsKey(floor) || !zones.containsKey(zone)) throw new Refusal(201, "주차한 층과 구역을 선택해 주세요.");
                boolean ok = ready(r, "return", null);
                if (ok) {
                    r.state = "returned";
                    r.change = null;
                    LocalDateTime end = slot(now).plusMinutes(10);
                    if (end.isBefore(r.end)) r.end = end;
                    Vehicle v = vehicles.get(r.vehicle);
                    v.floor = floor;
                    v.zone = zone;
                }
                res.addProperty("IsValid", ok);
                break;
            }
            case "InquireCarStatePicture":
            case "InquireCarAccidentPicture": {
                Reservation r = own(user(req, 101), toLong(req, "ReservationID"), false);
                String[] names = op.contains("State") ? r.statePictures : r.accidentPictures;
                res.addProperty("FilePath", uploadUrl);
                for (int i = 0; i < 4; i++) res.addProperty("FileName" + (i + 1), names[i]);
                break;
            }
            case "CarStatePictureAdd":
            case "CarAccidentPictureAdd": {
                Reservation r = ownWithVehicle(req, false);
                String[] names = new String[4];
                for (int i = 0; i < 4; i++) {
                    String name = str(req, "FileName" + (i + 1));
                    names[i] = name.substring(name.lastIndexOf('/') + 1);
                    if (!names[i].matches("[A-Za-z0-9._-]+") || !Files.isRegularFile(uploads.resolve(names[i])))
                        throw new Refusal(203, "업로드된 사진을 찾을 수 없습니다.");
                }
                if (op.startsWith("CarState")) r.statePictures = names;
                else r.accidentPictures = names;
                res.addProperty("IsValid", true);
                break;
            }
            case "LockVehicle":
            case "HornVehicle":
            case "HazardVehicle": {
                Reservation r = current(user(req, 102));
                if (r == null || now.isBefore(r.start.minusMinutes(5))) throw new Refusal(201, "차량을 제어할 수 있는 예약이 없습니다.");
                Command c = command(vehicles.get(r.vehicle), op + " Operation=" + toLong(req, "Operation"));
                r.smsIndex = c.index;
                res.addProperty("IsProcess", true);
                res.addProperty("TransType", "SMS");
                res.addProperty("SMSIndex", c.index);
                res.addProperty("TerminalNum", c.terminal);
                break;
            }
            default:
                throw new Refusal(900, "지원하지 않는 요청입니다.");
        }
    }

    // ------------------------------------------------------------------ rules and helpers

    static int user(JsonObject req, int refusalCode) {
        JsonObject c = req.has("Common") && req.get("Common").isJsonObject() ? req.getAsJsonObject("Common") : new JsonObject();
        int seq = (int) toLong(c, "UserKey");
        if (!usersBySeq.containsKey(seq)) throw new Refusal(refusalCode, "로그인이 필요합니다.");
        return seq;
    }

    /** The user's confirmed, not yet returned reservation that starts first. */
    static Reservation current(int seq) {
        return reservations.values().stream().filter(r -> r.user == seq && "active".equals(r.state))
                .min(Comparator.comparing(r -> r.start)).orElse(null);
    }

    static Reservation own(int seq, long id, boolean activeOnly) {
        Reservation r = reservations.get(id);
        if (r == null || r.user != seq || "pending".equals(r.state) || activeOnly && !"active".equals(r.state))
            throw new Refusal(203, "예약 정보를 찾을 수 없습니다.");
        return r;
    }

    static Reservation ownWithVehicle(JsonObject req) {
        return ownWithVehicle(req, true);
    }

    static Reservation ownWithVehicle(JsonObject req, boolean activeOnly) {
        Reservation r = own(user(req, 101), toLong(req, "ReservationID"), activeOnly);
        if (r.vehicle != toLong(req, "VehicleID")) throw new Refusal(203, "예약 차량 정보가 일치하지 않습니다.");
        return r;
    }

    static Vehicle vehicle(JsonObject req) {
        Vehicle v = vehicles.get((int) toLong(req, "VehicleID"));
        if (v == null) throw new Refusal(203, "차량 정보를 찾을 수 없습니다.");
        return v;
    }

    static String resType(JsonObject req) {
        String type = str(req, "ResType");
        if (!type.equals("A") && !type.equals("B")) throw new Refusal(201, "이용 목적을 선택해 주세요.");
        return type;
    }

    static LocalDateTime time(JsonObject req, String key) {
        LocalDateTime t;
        try {
            t = LocalDateTime.parse(str(req, key), API);
        } catch (DateTimeParseException e) {
            throw new Refusal(201, "날짜 형식이 올바르지 않습니다.");
        }
        if (t.getMinute() % 10 != 0) throw new Refusal(201, "시간은 10분 단위로 선택해 주세요.");
        return t;
    }

    static LocalDateTime slot(LocalDateTime t) {
        return t.truncatedTo(ChronoUnit.HOURS).plusMinutes(t.getMinute() / 10 * 10);
    }

    static String spanError(LocalDateTime start, LocalDateTime end) {
        if (start.isBefore(slot(LocalDateTime.now()))) return PAST;
        if (end.isBefore(start.plusMinutes(30))) return "반납 시간은 대여 시작 30분 이후로 선택해 주세요.";
        return null;
    }

    static void checkSpan(LocalDateTime start, LocalDateTime end) {
        String why = spanError(start, end);
        if (why != null) throw new Refusal(201, why);
    }

    /** Confirmed reservations hold their vehicle; pending ones for 3 minutes (the app polls for 2). */
    static boolean holds(Reservation r) {
        return "active".equals(r.state) || "pending".equals(r.state) && r.created.plusMinutes(3).isAfter(LocalDateTime.now());
    }

    static boolean busy(int vehicle, LocalDateTime start, LocalDateTime end, long except) {
        return reservations.values().stream().anyMatch(r -> r.vehicle == vehicle && r.id != except && holds(r)
                && r.start.isBefore(end) && start.isBefore(r.end));
    }

    static Refusal busyRefusal() {
        return new Refusal(202, "선택한 시간에 이미 예약이 있습니다.");
    }

    static int price(Vehicle v, LocalDateTime start, LocalDateTime end) {
        return (int) ((Duration.between(start, end).toMinutes() + 9) / 10) * v.rate;
    }

    static void vehicleFields(JsonObject o, Vehicle v, String prefix) {
        o.addProperty("VehicleID", v.VehicleID);
        o.addProperty("VehicleNumber", v.number);
        o.addProperty(prefix + "Model", v.model);
        o.addProperty(prefix + "Floor", floors.get(v.floor));
        o.addProperty(prefix + "Zone", zones.get(v.zone));
        o.addProperty("VehicleImage", imageUrl + v.image);
        o.addProperty("FuelType", v.fuelType);
        o.addProperty("FuelPrice", v.fuelPrice);
    }

    static void echoSpan(JsonObject res, LocalDateTime start, LocalDateTime end, String type) {
        res.addProperty("StartDateTime", API.format(start));
        res.addProperty("EndDateTime", API.format(end));
        res.addProperty("ResType", type);
    }

    static Command command(Vehicle v, String what) {
        Command c = new Command();
        c.terminal = v.terminal;
        c.what = v.number + " " + what;
        commands.put(c.index, c);
        return c;
    }

    /** Sends the change to the car's terminal; Complete* / CheckReturnVehicle apply it once that answered 0. */
    static void startChange(Reservation r, String kind, LocalDateTime to, JsonObject res) {
        r.changeKind = kind;
        r.changeTo = to;
        r.change = command(vehicles.get(r.vehicle), kind + " reservation " + r.id + (to == null ? "" : " to " + API.format(to)));
        r.smsIndex = r.change.index;
        res.addProperty("ReservationID", r.id);
        res.addProperty("SMSIndex", r.change.index);
        res.addProperty("TerminalNum", r.change.terminal);
    }

    static boolean ready(Reservation r, String kind, LocalDateTime to) {
        return r.change != null && r.change.polls >= 2 && r.change.result == 0 && kind.equals(r.changeKind) && Objects.equals(to, r.changeTo);
    }

    static JsonObject updateFile(String query, byte[] body) throws IOException {
        JsonObject res = new JsonObject();
        if (body.length < 2 || (body[0] & 0xFF) != 0xFF || (body[1] & 0xFF) != 0xD8) {
            String detail = "JPEG 사진만 올릴 수 있습니다.";
            res.addProperty("ResponseCode", "1");
            res.addProperty("ResponseDetail", detail);
            res.addProperty("FileName", "");
            res.add("Common", common(1, detail));
            return res;
        }
        String name = param(query, "filename");
        name = nextUpload++ + "_" + (name.isEmpty() ? "photo.jpg" : name.substring(name.lastIndexOf('/') + 1)).replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(uploads.resolve(name), body);
        res.addProperty("ResponseCode", "0");
        res.addProperty("ResponseDetail", "");
        res.addProperty("FileName", name);
        return res;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    static long toLong(JsonObject o, String key) {
        return toLong(str(o, key));
    }

    static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One parameter of a query string or form body, "" when absent. */
    static String param(String query, String name) {
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name))
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        return "";
    }

    static String base32(int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(RANDOM.nextInt(32)));
        return b.toString();
    }
}
