/*
 * Checks the two halves of the request path shared by every screen. First, each outgoing request
 * carries the saved session cookie and the login token. Second, a result code outside the known
 * set shows the server's message and keeps the screen open. The first test runs its own HTTP
 * server that records the two headers per path and answers every path with an unknown code.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiClientTest extends AppTestBase {

    @Test
    public void requestsCarryCookieAndTokenAndAnUnknownCodeStopsTheScreen() throws Exception {
        Map<String, String> seen = new ConcurrentHashMap<>();
        // Port 0 lets the system pick a free port.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.put(path + " cookie", String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            seen.put(path + " token", String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            // Every path gets the same JSON with code 500, which IsErrorCode does not accept.
            byte[] body = "{\"code\":500,\"msg\":\"服务器维护中\",\"message\":\"服务器维护中\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            // Sends the app to this server in place of the one the base class started.
            HeaderInterceptor.mIpadress = "http://127.0.0.1:" + other.getAddress().getPort() + "/";
            start(MainActivity.class);
            // MainActivity's start-up request; no cookie or token is set yet.
            waitFor(() -> seen.containsKey("/tuiguang/TgUser/Reminders token"));
            // A missing header comes back as null, which String.valueOf turns into "null".
            assertEquals("null", seen.get("/tuiguang/TgUser/Reminders cookie"));
            assertEquals("null", seen.get("/tuiguang/TgUser/Reminders token"));

            HeaderInterceptor.cookie = "SESSIONID=abc; Path=/";
            HeaderInterceptor.permissioncode = "t0ken";
            LoginActivity login = login("13812345678", "123456");
            // The toast text is the msg field, shown by IsErrorCode.
            assertEquals("服务器维护中", tapForToast(login, R.id.login_btn));
            assertEquals("SESSIONID=abc; Path=/", seen.get("/tuiguang/TgUser/loginTg cookie"));
            assertEquals("t0ken", seen.get("/tuiguang/TgUser/loginTg token"));
            // The unknown code leaves the login screen open.
            assertFalse(login.isFinishing());
            // The loading dialog closes once the failed answer is handled.
            waitForLoading();
        } finally {
            other.stop(0);
        }
    }

    @Test
    public void knownCodesGoOnAndOthersShowTheMessage() {
        // The six codes that let a screen go on.
        for (int code : new int[]{200, 201, 203, 205, 207, 208}) {
            assertEquals(true, HeaderInterceptor.IsErrorCode(code, "x"));
        }
        assertNull(lastToast());
        // Rejected, but no toast, because the base setup leaves the context null.
        assertFalse(HeaderInterceptor.IsErrorCode(404, "找不到"));
        assertNull(lastToast());
        // With a context set, the rejection also shows the message.
        HeaderInterceptor.context = org.robolectric.RuntimeEnvironment.getApplication();
        assertFalse(HeaderInterceptor.IsErrorCode(500, "服务器维护中"));
        assertEquals("服务器维护中", lastToast());
    }
}
