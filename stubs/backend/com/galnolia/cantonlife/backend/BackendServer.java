/*
 * Stand-in for the app's account/update server and its channel-list (Migu) server, neither of which
 * can be had: one JDK HttpServer on 127.0.0.1 (ephemeral port) answering UserApi's calls at "/" and
 * MiguApi's calls under "/migu/", with its state in memory and its data files read from stubs/data/.
 */
package com.galnolia.cantonlife.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class BackendServer {
    private static BackendServer shared;

    private final HttpServer server;
    private final String base;
    private final Gson gson = new Gson();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, byte[]> avatars = new HashMap<>();
    private long nextId = 1;
    private JsonObject update;
    private final byte[] apk;
    private final Map<String, JsonArray> lists = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    private static class User {
        long id;
        String name;
        int sex;
        String avatar;
        String phone;
        String password;
    }

    public static synchronized BackendServer shared() {
        if (shared == null) {
            try {
                shared = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in failed to start", e);
            }
            System.setProperty("cantonlife.api.url", shared.base);
            System.setProperty("cantonlife.migu.url", shared.base + "migu/");
        }
        return shared;
    }

    public String baseUrl() {
        return base;
    }

    /** Makes the update call answer this version and force flag (the data file answers 2, optional). */
    public synchronized void setUpdateInfo(int version, boolean force) {
        update.addProperty("version", version);
        update.addProperty("forceUpdate", force);
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        for (JsonElement e : JsonParser.parseString(read("users.json")).getAsJsonArray()) {
            User u = gson.fromJson(e, User.class);
            u.id = nextId++;
            users.put(u.id, u);
        }
        update = JsonParser.parseString(read("update.json")).getAsJsonObject();
        update.addProperty("downloadUrl", base + "apk/update.apk");
        String[] codes = {"003", "004", "005"};
        Color[] colors = {new Color(0xD3, 0x2F, 0x2F), new Color(0x19, 0x76, 0xD2), new Color(0x38, 0x8E, 0x3C)};
        for (int i = 0; i < codes.length; i++) {
            JsonArray items = JsonParser.parseString(read("migu_" + codes[i] + ".json")).getAsJsonArray();
            for (JsonElement e : items) {
                String id = e.getAsJsonObject().get("id").getAsString();
                e.getAsJsonObject().addProperty("horizontalPic", base + "img/" + id + ".png");
                images.put(id, png(colors[i]));
            }
            lists.put("Guangdong-Life_309900040040" + codes[i] + ".jsp", items);
        }
        apk = buildApk();

        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts it: started from a
        // daemon thread, the server does not keep the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File("stubs/data/" + name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** A small zip shaped like an APK: a manifest entry and an uncompressed filler entry. */
    private static byte[] buildApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"com.galnolia.cantonlife\" android:versionCode=\"2\"/>")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            byte[] filler = new byte[6000];
            for (int i = 0; i < filler.length; i++) {
                filler[i] = (byte) (i * 31 + 7);
            }
            CRC32 crc = new CRC32();
            crc.update(filler);
            ZipEntry entry = new ZipEntry("classes.dex");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(filler.length);
            entry.setCompressedSize(filler.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(filler);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Matcher m;
            if (method.equals("POST") && path.equals("/user/regist")) {
                json(ex, regist(parseForm(body(ex))));
            } else if (method.equals("POST") && path.equals("/user/login")) {
                json(ex, login(parseForm(body(ex))));
            } else if (method.equals("GET") && path.equals("/user/info")) {
                json(ex, info(query.get("id")));
            } else if (method.equals("POST") && path.equals("/user/modify")) {
                json(ex, modify(parseForm(body(ex))));
            } else if (method.equals("POST") && path.equals("/user/password")) {
                json(ex, password(parseForm(body(ex))));
            } else if (method.equals("POST") && path.equals("/user/avatar")) {
                json(ex, avatar(query.get("id"), ex.getRequestHeaders().getFirst("Content-Type"), bodyBytes(ex)));
            } else if (method.equals("GET") && (m = Pattern.compile("/avatar/(\\d+)\\.jpg").matcher(path)).matches()) {
                byte[] bytes;
                synchronized (this) {
                    bytes = avatars.get(Long.parseLong(m.group(1)));
                }
                if (bytes == null) {
                    notFound(ex);
                } else {
                    send(ex, 200, "image/jpeg", bytes);
                }
            } else if (method.equals("GET") && path.equals("/client/update")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("isOk", true);
                synchronized (this) {
                    answer.add("result", update.deepCopy());
                }
                json(ex, answer);
            } else if ((method.equals("GET") || method.equals("HEAD")) && path.equals("/apk/update.apk")) {
                sendApk(ex, method.equals("HEAD"));
            } else if (method.equals("GET") && path.startsWith("/migu/") && lists.containsKey(path.substring(6))) {
                JsonObject answer = new JsonObject();
                answer.add("results", lists.get(path.substring(6)));
                json(ex, answer);
            } else if (method.equals("GET") && (m = Pattern.compile("/img/(\\w+)\\.png").matcher(path)).matches()
                    && images.containsKey(m.group(1))) {
                send(ex, 200, "image/png", images.get(m.group(1)));
            } else {
                notFound(ex);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject regist(Map<String, String> form) {
        if (byPhone(form.get("phone")) != null) {
            return result(false, "该手机号已注册");
        }
        User u = new User();
        u.id = nextId++;
        u.phone = form.get("phone");
        u.password = form.get("password");
        users.put(u.id, u);
        return signedIn(u, "注册成功");
    }

    private synchronized JsonObject login(Map<String, String> form) {
        User u = byPhone(form.get("phone"));
        String password = form.get("password");
        if (u == null || password == null || !password.equals(u.password)) {
            return result(false, "用户名或密码错误");
        }
        return signedIn(u, "登录成功");
    }

    /** Register and login answer the user at top level, with isOk and msg beside it. */
    private static JsonObject signedIn(User u, String msg) {
        JsonObject answer = userJson(u);
        answer.addProperty("isOk", true);
        answer.addProperty("msg", msg);
        return answer;
    }

    private synchronized JsonObject info(String id) {
        User u = byId(id);
        if (u == null) {
            return result(false, "用户不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isOk", true);
        answer.add("result", userJson(u));
        return answer;
    }

    private synchronized JsonObject modify(Map<String, String> form) {
        User u = byId(form.get("id"));
        if (u == null) {
            return result(false, "用户不存在");
        }
        u.name = form.get("nickname");
        u.sex = Integer.parseInt(form.get("sex"));
        return result(true, "修改成功");
    }

    private synchronized JsonObject password(Map<String, String> form) {
        User u = byPhone(form.get("phone"));
        if (u == null) {
            return result(false, "该手机号未注册");
        }
        u.password = form.get("password");
        return result(true, "修改成功");
    }

    private synchronized JsonObject avatar(String id, String contentType, byte[] body) {
        User u = byId(id);
        byte[] file = multipartFile(contentType, body);
        if (u == null || file == null) {
            return result(false, u == null ? "用户不存在" : "上传失败");
        }
        avatars.put(u.id, file);
        u.avatar = base + "avatar/" + u.id + ".jpg";
        JsonObject answer = result(true, "上传成功");
        answer.addProperty("url", u.avatar);
        return answer;
    }

    /** The bytes of the first part of a multipart/form-data body that carries a filename. */
    private static byte[] multipartFile(String contentType, byte[] body) {
        Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (b == null || !b.find()) {
            return null;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headersStart = at + delimiter.length + 2;
            int dataStart = indexOf(body, headerEnd, headersStart);
            if (dataStart < 0) {
                return null;
            }
            String headers = new String(body, headersStart, dataStart - headersStart, StandardCharsets.UTF_8);
            dataStart += headerEnd.length;
            int next = indexOf(body, ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1), dataStart);
            if (next < 0) {
                return null;
            }
            if (headers.toLowerCase().contains("filename=")) {
                byte[] file = new byte[next - dataStart];
                System.arraycopy(body, dataStart, file, 0, file.length);
                return file;
            }
            at = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private void sendApk(HttpExchange ex, boolean head) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        int start = 0;
        int end = apk.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                start = Math.max(0, apk.length - Integer.parseInt(m.group(2)));
            } else {
                start = Integer.parseInt(m.group(1));
                if (!m.group(2).isEmpty()) {
                    end = Math.min(end, Integer.parseInt(m.group(2)));
                }
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + apk.length);
        }
        int length = end - start + 1;
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(apk, start, length);
        }
    }

    private User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User byId(String id) {
        try {
            return id == null ? null : users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("sex", u.sex);
        o.addProperty("avatar", u.avatar);
        o.addProperty("phone", u.phone);
        return o;
    }

    private static JsonObject result(boolean ok, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("isOk", ok);
        o.addProperty("msg", msg);
        return o;
    }

    private static byte[] bodyBytes(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(bodyBytes(ex), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private void json(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
