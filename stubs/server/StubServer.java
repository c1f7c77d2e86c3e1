/*
 * Stand-in for the app's account server, run on this machine (JDK HttpServer + Gson):
 * send-SMS (prints the code to this console), SMS log-in, feedback, config from a JSON data file,
 * and the agreement pages (the NAME.html files beside the data file, at /NAME).
 * Start from the repository root:
 *   java -cp <gson-2.10.1.jar> stubs/server/StubServer.java [port, default 18088] [data file, default stubs/server/config.json]
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    private final JsonObject config;
    private final File pages;
    private final PrintStream console;
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** Every feedback received, in order. */
    public final List<JsonObject> feedbacks = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public StubServer(File dataFile, PrintStream console) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        this.console = console;
        pages = dataFile.getAbsoluteFile().getParentFile();
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sms/send", ex -> reply(ex, sendSms(form(ex))));
        server.createContext("/sms/login", ex -> reply(ex, login(form(ex))));
        server.createContext("/feedback/commit", ex -> reply(ex, feedback(json(ex))));
        server.createContext("/config/get", ex -> reply(ex, config(json(ex))));
        server.createContext("/", this::page);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject sendSms(Map<String, String> form) {
        String phone = form.get("phone");
        if (phone == null || phone.isEmpty()) return answer(400, "手机号不能为空", null);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        console.println("SMS code for " + phone + ": " + code);
        return answer(200, "验证码已发送", null);
    }

    private JsonObject login(Map<String, String> form) {
        String phone = form.get("phone");
        String code = form.get("code");
        if (phone == null || code == null || !code.equals(codes.get(phone))) return answer(401, "验证码错误", null);
        codes.remove(phone);
        JsonObject user = new JsonObject();
        user.addProperty("token", UUID.randomUUID().toString());
        user.addProperty("phone", phone);
        return answer(200, "登录成功", user);
    }

    private JsonObject feedback(JsonObject request) {
        feedbacks.add(request);
        console.println("Feedback: " + request);
        return answer(200, "ok", new JsonPrimitive("感谢您的反馈"));
    }

    private JsonObject config(JsonObject request) {
        JsonElement key = request.get("configKey");
        JsonElement value = key == null ? null : config.get(key.getAsString());
        if (value == null) return answer(404, "没有该配置", null);
        JsonObject data = new JsonObject();
        data.addProperty("configKey", key.getAsString());
        data.addProperty("configValue", value.isJsonPrimitive() ? value.getAsString() : value.toString());
        data.addProperty("status", 1);
        return answer(200, "ok", data);
    }

    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(1);
        File file = new File(pages, name + ".html");
        byte[] bytes = name.matches("[a-z_]+") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (bytes != null) out.write(bytes);
        }
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        return body;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(ex).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static JsonObject json(HttpExchange ex) throws IOException {
        return JsonParser.parseString(body(ex)).getAsJsonObject();
    }

    private static void reply(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18088;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/config.json");
        new StubServer(data, System.out).start(port);
        System.out.println("Account server stand-in on http://127.0.0.1:" + port + "/");
    }
}
