package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the question-bank server, which cannot be had here: a JDK HttpServer on 127.0.0.1
 * answering every endpoint of ModelObservableInterface from its own state (users, SMS codes by
 * session cookie, tokens) and from the data file standin/questionbank.json (papers, questions,
 * version entry, guest level). It also prints the SMS codes it would send and serves the agreement
 * page. Run on its own: port 8080, or the port given as the first argument.
 */
public class QuestionBankServer {
    private static final String SESSION = "SESSIONID";

    private static class User {
        String tel, stuId, passMd5, nickName, head = "";
    }

    private final HttpServer server;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    /** session id -> (tel -> code sent in that session) */
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private int nextStuId = 1;

    public QuestionBankServer(int port) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                QuestionBankServer.class.getResourceAsStream("/standin/questionbank.json"), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public QuestionBankServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The data file's content, as this server answers from it. */
    public JsonObject data() {
        return data;
    }

    /** The last SMS code sent to tel (what the user would read on the phone). */
    public synchronized String lastCode(String tel) {
        return lastCodes.get(tel);
    }

    public static void main(String[] args) throws IOException {
        QuestionBankServer server = new QuestionBankServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/privacy")) {
            send(exchange, 200, "text/html; charset=UTF-8",
                    "<html><body><h3>用户协议与隐私政策</h3><p>本应用仅保存您的手机号与练习记录，用于登录和统计学习情况。</p></body></html>");
            return;
        }
        JsonObject body;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement parsed = new JsonParser().parse(reader);
            body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }
        Map<String, Object> answer;
        switch (path) {
            case "/app/user/getVerificationCode": answer = verificationCode(exchange, body); break;
            case "/tuiguang/TgUser/reg": answer = register(exchange, body); break;
            case "/tuiguang/TgUser/retrievePassword": answer = retrievePassword(exchange, body); break;
            case "/tuiguang/TgUser/loginTg": answer = login(body); break;
            case "/tuiguang/TgUser/verificationCodeLogin": answer = codeLogin(exchange, body); break;
            case "/tuiguang/TgUser/PersonMessageGet": answer = personMessage(exchange); break;
            case "/tuiguang/TgUser/queryVersionNo": answer = result(200, "成功", forProject("versions", body)); break;
            case "/tuiguang/TgUser/Reminders": answer = result(200, "成功", forProject("reminders", body)); break;
            case "/tuiguang/TgUser/PaperGet": answer = papers(body); break;
            case "/tuiguang/TgUser/startPaper": answer = startPaper(body); break;
            case "/app/setup/getAPPlog":
                System.out.println("APP log: " + body);
                answer = result(200, "成功", null);
                break;
            default:
                send(exchange, 404, "text/plain", "not found");
                return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", new Gson().toJson(answer));
    }

    private Map<String, Object> verificationCode(HttpExchange exchange, JsonObject body) {
        String tel = text(body, "tel");
        String session = session(exchange);
        if (session == null) {
            session = UUID.randomUUID().toString();
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.computeIfAbsent(session, s -> new HashMap<>()).put(tel, code);
        lastCodes.put(tel, code);
        System.out.println("SMS to " + tel + ": " + code);
        exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
        return result(200, "验证码已发送", null);
    }

    private boolean codeMatches(HttpExchange exchange, JsonObject body) {
        Map<String, String> sent = codes.get(session(exchange));
        String code = text(body, "sms_code");
        return sent != null && code != null && code.equals(sent.get(text(body, "tel")));
    }

    private Map<String, Object> register(HttpExchange exchange, JsonObject body) {
        if (!codeMatches(exchange, body)) {
            return result(205, "验证码错误", null);
        }
        String tel = text(body, "tel");
        if (users.containsKey(tel)) {
            return result(201, "该手机号已存在", null);
        }
        User user = new User();
        user.tel = tel;
        user.stuId = String.valueOf(nextStuId++);
        user.passMd5 = md5(text(body, "stu_pass"));
        user.nickName = "学员" + tel.substring(Math.max(0, tel.length() - 4));
        users.put(tel, user);
        return result(200, "注册成功", null);
    }

    private Map<String, Object> retrievePassword(HttpExchange exchange, JsonObject body) {
        if (!codeMatches(exchange, body)) {
            return result(205, "验证码错误", null);
        }
        User user = users.get(text(body, "tel"));
        if (user == null) {
            return result(203, "该手机号未注册", null);
        }
        user.passMd5 = md5(text(body, "stu_pass"));
        return result(200, "修改成功", null);
    }

    private Map<String, Object> login(JsonObject body) {
        User user = users.get(text(body, "tel"));
        if (user == null) {
            return result(207, "该手机号未注册", null);
        }
        if (!user.passMd5.equalsIgnoreCase(String.valueOf(text(body, "stu_pass")))) {
            return result(205, "密码错误", null);
        }
        return loggedIn(user);
    }

    private Map<String, Object> codeLogin(HttpExchange exchange, JsonObject body) {
        if (!codeMatches(exchange, body)) {
            return result(205, "验证码错误", null);
        }
        User user = users.get(text(body, "tel"));
        if (user == null) {
            return result(207, "该手机号未注册", null);
        }
        return loggedIn(user);
    }

    private Map<String, Object> loggedIn(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("token", token);
        login.put("stu_id", user.stuId);
        return result(200, "登录成功", login);
    }

    private Map<String, Object> personMessage(HttpExchange exchange) {
        User user = tokens.get(exchange.getRequestHeaders().getFirst("token"));
        if (user == null) {
            return result(203, "未登录", null);
        }
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("nick_name", user.nickName);
        person.put("head", user.head);
        return result(200, "成功", person);
    }

    private Map<String, Object> papers(JsonObject body) {
        JsonArray all = forProject("papers", body);
        int pageNum = Math.max(1, body.has("pageNum") ? body.get("pageNum").getAsInt() : 1);
        int pageSize = body.has("pageSize") ? body.get("pageSize").getAsInt() : 10;
        JsonArray page = new JsonArray();
        for (int i = (pageNum - 1) * pageSize; i < all.size() && i < pageNum * pageSize; i++) {
            JsonObject paper = all.get(i).getAsJsonObject();
            JsonObject entry = new JsonObject();
            for (String key : new String[]{"paper_id", "paper_name", "paper_info"}) {
                entry.add(key, paper.get(key));
            }
            page.add(entry);
        }
        return result(200, "成功", page);
    }

    private Map<String, Object> startPaper(JsonObject body) {
        for (JsonElement paper : forProject("papers", body)) {
            if (paper.getAsJsonObject().get("paper_id").getAsString().equals(text(body, "paper_id"))) {
                return result(200, "成功", paper.getAsJsonObject().get("questions"));
            }
        }
        return result(203, "试卷不存在", null);
    }

    /** The entries of the data file's list whose project_id is the one asked. */
    private JsonArray forProject(String list, JsonObject body) {
        JsonArray found = new JsonArray();
        for (JsonElement entry : data.getAsJsonArray(list)) {
            if (entry.getAsJsonObject().get("project_id").getAsString().equals(text(body, "project_id"))) {
                found.add(entry);
            }
        }
        return found;
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", message);
        result.put("message", message);
        result.put("data", data);
        return result;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
