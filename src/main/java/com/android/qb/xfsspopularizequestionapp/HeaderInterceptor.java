package com.android.qb.xfsspopularizequestionapp;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Settings shared by every screen (server address, project, login state, database) and the
 * interceptor that ModelObservableInterface puts on every request: it adds the session cookie
 * saved after a code request and the login token, when they are set.
 */
public class HeaderInterceptor implements Interceptor {
    /** Base URL of the question-bank server; points at this machine. */
    public static String mIpadress = "http://127.0.0.1:8080/";
    /** 用户协议与隐私政策 */
    public static String PrivacyUrl = mIpadress + "privacy";
    /**
     * Sent as the project of the papers the app asks for; the test rows use it too.
     */
    public static String project_id = "1";
    public static String stuId = "";
    /** The login token. */
    public static String permissioncode = "";
    /** The session cookie saved from the code request's Set-Cookie header. */
    public static String cookie = null;
    /** Where IsErrorCode shows the server's message; set by MainActivity. */
    public static Context context;
    public static String DB_NAME = "questionbank.db";
    public static Integer DB_VERSION = 1;
    public static String SECRET_KEY = "questionbank";

    @Override
    public Response intercept(Chain chain) throws IOException {
        // newBuilder starts from the original request, so its URL, body and other headers are
        // kept.
        Request.Builder builder = chain.request().newBuilder();
        // A null or empty value leaves the header off entirely; it is never sent blank.
        if (cookie != null && !cookie.equals("")) {
            // header() replaces any Cookie already on the request instead of adding a second one.
            builder.header("Cookie", cookie);
        }
        if (permissioncode != null && !permissioncode.equals("")) {
            builder.header("token", permissioncode);
        }
        return chain.proceed(builder.build());
    }

    /**
     * True for the result codes the screens go on to handle; any other code shows the server's
     * message and stops the screen there.
     */
    public static boolean IsErrorCode(int code, String msg) {
        switch (code) {
            case 200:
            case 201:
            case 203:
            case 205:
            case 207:
            case 208:
                return true;
            default:
                // With no context the message is dropped, but the code still counts as an error.
                if (context != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                return false;
        }
    }
}
