/*
 * Stands in for the school's server (school lookup, login, unread count, tab icon sprite and the
 * school's pages) and for the log-upload server. Answers from schools.json beside this file.
 * Loopback only; start() sets the system property PROPERTY to its base URL, which NetManager
 * (school lookup) and LogProperty (log upload) read.
 */
package com.gensee.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class SchoolServer {
    /** System property holding the base URL, e.g. http://127.0.0.1:PORT (no trailing slash). */
    public static final String PROPERTY = "eschool.server";
    /** Paths under the base URL. */
    public static final String LOOKUP_PATH = "/eschool/api/s/";
    public static final String LOG_UPLOAD_PATH = "/log/upload";
    public static final String LOG_NOTIFY_PATH = "/log/notify";

    private static final String DATA = "com/gensee/server/schools.json";
    private static SchoolServer running;
    private static int lastPort;

    /** One request the log server received. */
    public static class Upload {
        public final String path;
        public final String contentType;
        public final byte[] body;

        Upload(String path, String contentType, byte[] body) {
            this.path = path;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    static class Data {
        List<School> schools;
    }

    static class School {
        String code;
        int id;
        String name;
        List<Account> accounts;
        List<Tab> tabs;
    }

    static class Account {
        String username;
        String password;
        int unread;
    }

    static class Tab {
        String title;
        String icon;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final Map<String, School> schools = new HashMap<>();
    private final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());

    /**
     * Starts the server (or returns the one already running) and points PROPERTY at it. A restart
     * takes the port of the last run (or of PROPERTY) when it is free, so URLs read earlier stay
     * valid. PROPERTY is set on every call: each Robolectric sandbox (another graphics mode, say)
     * loads this class anew and runs its own server, while the property is one for the JVM.
     */
    public static synchronized SchoolServer start() throws IOException {
        if (running == null) {
            running = new SchoolServer(lastPort != 0 ? lastPort : propertyPort());
            lastPort = running.server.getAddress().getPort();
        }
        System.setProperty(PROPERTY, running.baseUrl);
        return running;
    }

    private static int propertyPort() {
        String last = System.getProperty(PROPERTY);
        if (last != null && last.startsWith("http://127.0.0.1:")) {
            try {
                return Integer.parseInt(last.substring("http://127.0.0.1:".length()));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    private SchoolServer(int port) throws IOException {
        Data data = new Gson().fromJson(new InputStreamReader(openData(), StandardCharsets.UTF_8),
                Data.class);
        for (School s : data.schools) {
            schools.put(s.code, s);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (IOException e) {
            s = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        server = s;
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "SchoolServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static InputStream openData() throws IOException {
        InputStream in = SchoolServer.class.getClassLoader().getResourceAsStream(DATA);
        if (in != null) {
            return in;
        }
        return new FileInputStream(new File(System.getProperty("user.dir"), "stubs/" + DATA));
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (SchoolServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** What the log server received, oldest first. */
    public List<Upload> getUploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals(LOG_UPLOAD_PATH) || path.equals(LOG_NOTIFY_PATH)) {
                uploads.add(new Upload(path, ex.getRequestHeaders().getFirst("Content-Type"), body));
                json(ex, 200, "{\"code\":200,\"message\":\"ok\"}");
                return;
            }
            if (path.equals(LOOKUP_PATH)) {
                lookup(ex, form(body).get("sid"));
                return;
            }
            // /school/<code>/<what>[/<index>]
            String[] parts = path.split("/");
            School school = parts.length >= 4 && parts[1].equals("school") ? schools.get(parts[2]) : null;
            if (school == null) {
                json(ex, 404, "{\"code\":404,\"message\":\"页面不存在\"}");
                return;
            }
            String what = parts[3];
            boolean post = "POST".equals(ex.getRequestMethod());
            if (what.equals("login") && post) {
                login(ex, school, form(body));
            } else if (what.equals("login") || what.equals("forgetpwd")) {
                html(ex, school.name, what.equals("login") ? "登录" : "找回密码");
            } else if (what.equals("tab") && parts.length == 5) {
                int i = Integer.parseInt(parts[4]);
                html(ex, school.name, school.tabs.get(i).title);
            } else if (what.equals("tabs.png")) {
                send(ex, 200, "image/png", sprite(school));
            } else if (what.equals("notifications")) {
                Account a = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
                if (a == null) {
                    json(ex, 401, "{\"code\":401,\"message\":\"请先登录\"}");
                } else {
                    json(ex, 200, "{\"code\":200,\"message\":\"ok\",\"data\":" + a.unread + "}");
                }
            } else {
                json(ex, 404, "{\"code\":404,\"message\":\"页面不存在\"}");
            }
        } catch (RuntimeException e) {
            json(ex, 500, "{\"code\":500,\"message\":\"服务器错误\"}");
        } finally {
            ex.close();
        }
    }

    private void lookup(HttpExchange ex, String code) throws IOException {
        School school = code == null ? null : schools.get(code.trim());
        if (school == null) {
            json(ex, 404, "{\"code\":404,\"message\":\"学校不存在\"}");
            return;
        }
        String home = baseUrl + "/school/" + school.code + "/";
        List<Map<String, String>> links = new ArrayList<>();
        links.add(link("login", home + "login"));
        links.add(link("forgetpwd", home + "forgetpwd"));
        links.add(link("notifications", home + "notifications"));
        for (int i = 0; i < school.tabs.size(); i++) {
            Map<String, String> tab = link("tab", home + "tab/" + i);
            tab.put("title", school.tabs.get(i).title);
            tab.put("icon", home + "tabs.png");
            links.add(tab);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("id", school.id);
        data.put("name", school.name);
        data.put("links", links);
        Map<String, Object> resp = new HashMap<>();
        resp.put("code", 200);
        resp.put("message", "ok");
        resp.put("data", data);
        json(ex, 200, new Gson().toJson(resp));
    }

    private static Map<String, String> link(String rel, String href) {
        Map<String, String> m = new HashMap<>();
        m.put("rel", rel);
        m.put("href", href);
        return m;
    }

    private void login(HttpExchange ex, School school, Map<String, String> form) throws IOException {
        for (Account a : school.accounts) {
            if (a.username.equals(form.get("username")) && a.password.equals(form.get("password"))) {
                String cookie = "ESCHOOL_SESSION=" + UUID.randomUUID();
                sessions.put(cookie, a);
                json(ex, 200, "{\"code\":200,\"message\":\"登录成功\",\"data\":{\"Cookie\":\"" + cookie + "\"}}");
                return;
            }
        }
        json(ex, 401, "{\"code\":401,\"message\":\"账号或密码错误\"}");
    }

    /** 2 rows x one column per tab: the tab's colour on top, a darker one (selected) below. */
    private static byte[] sprite(School school) throws IOException {
        int cell = 48;
        int n = school.tabs.size();
        BufferedImage img = new BufferedImage(cell * n, cell * 2, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < n; i++) {
            int rgb = Integer.parseInt(school.tabs.get(i).icon.substring(1), 16);
            int dark = ((rgb >> 17) & 0x7f) << 16 | ((rgb >> 9) & 0x7f) << 8 | ((rgb >> 1) & 0x7f);
            for (int x = i * cell; x < (i + 1) * cell; x++) {
                for (int y = 0; y < cell * 2; y++) {
                    img.setRGB(x, y, 0xff000000 | (y < cell ? rgb : dark));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void html(HttpExchange ex, String school, String title) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + school + "</h1><p>" + title + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> m = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }
}
