package com.android.qb.xfsspopularizequestionapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.qb.xfsspopularizequestionapp.util.LoadingDialog;
import com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.QuestionBankServer;

/**
 * Starts the stand-in server on a free port for each test, points the app at it and clears the
 * statics that Robolectric keeps from one test to the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected QuestionBankServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 gives each test its own free port.
        server = new QuestionBankServer(0).start();
        HeaderInterceptor.mIpadress = "http://127.0.0.1:" + server.port() + "/";
        // PrivacyUrl was built from the default mIpadress when the class loaded, so it is rebuilt
        // from the new address.
        HeaderInterceptor.PrivacyUrl = HeaderInterceptor.mIpadress + "privacy";
        // Robolectric keeps statics between tests in the same JVM, so values from a previous test
        // would leak into this one.
        HeaderInterceptor.cookie = null;
        HeaderInterceptor.permissioncode = "";
        HeaderInterceptor.stuId = "";
        HeaderInterceptor.context = null;
        // These singletons would otherwise hold a dialog, a database and a context from an earlier
        // test's application.
        clearStatic(LoadingDialog.class, "loadingDialog");
        clearStatic(ModelSearchRecordSQLiteOpenHelper.class, "instance");
        clearStatic(ModelSearchRecordSQLiteOpenHelper.class, "db");
        clearStatic(ModelSearchRecordSQLiteOpenHelper.class, "mContext");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds (network answers come back on it). */
    public static void waitFor(BooleanSupplier condition) {
        // A 10-second limit, after which the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs callbacks that network threads have posted to the main looper, and only then
            // checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                // Gives the background network threads time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start and resume.
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static boolean loadingShowing() {
        try {
            java.lang.reflect.Field field = LoadingDialog.class.getDeclaredField("loadingDialog");
            field.setAccessible(true);
            LoadingDialog dialog = (LoadingDialog) field.get(null);
            return dialog != null && dialog.isShowing();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the loading dialog is gone, i.e. the screen's request has been answered. */
    public static void waitForLoading() {
        waitFor(() -> !loadingShowing());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and waits for the toast it leads to. */
    public static String tapForToast(Activity activity, int id) {
        // Cleared first, so the count only sees a toast caused by this tap.
        ShadowToast.reset();
        tap(activity, id);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        return lastToast();
    }

    /** The password login screen with both fields typed. */
    public static LoginActivity login(String tel, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_edit_number, tel);
        type(login, R.id.login_edit_password, password);
        return login;
    }

    /** Asks for an SMS code with the screen's send label and waits for the server's answer. */
    public String requestCode(Activity activity, int send, String tel) {
        HeaderInterceptor.cookie = null; // a new session, whose answer sets it again
        tap(activity, send);
        // Waits for both the code on the server and the session cookie from its answer, because
        // the next step needs both.
        waitFor(() -> server.lastCode(tel) != null && HeaderInterceptor.cookie != null);
        return server.lastCode(tel);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pull from y=from to y=to on the view, as a finger would do it. */
    public static void pull(View view, float from, float to) {
        // Down, two moves through the midpoint, then up, 50ms apart at x=50, e.g. a pull from 0 to
        // 400 moves through 200.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, to, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens paper 1 the way the question bank's 立即做题 does (a new attempt, from the server). */
    public static MakeQuestionActivity practice(String dataSelectType, int questionSort) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeQuestionActivity.class)
                .putExtra("id", 1).putExtra("paper_id", "1").putExtra("paper_name", "消防基础知识（一）")
                .putExtra("data_selecttype", dataSelectType).putExtra("question_sort", questionSort);
        MakeQuestionActivity practice = start(MakeQuestionActivity.class, intent);
        // Waits until the question's option rows are on screen.
        waitFor(() -> ((android.widget.ListView) practice.findViewById(R.id.make_listview)).getChildCount() > 0);
        return practice;
    }

    /** MainActivity with the given tab shown, once its start-up requests are answered. */
    public static MainActivity mainOn(int tab) {
        MainActivity main = start(MainActivity.class);
        // Waits until the start-up requests have been answered before switching tabs.
        waitForLoading();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes each intent, so this loop empties the queue.
        while (nextStarted(main) != null) {
            // the permission request MainActivity makes at start
        }
        return main;
    }

    /** Scrolls the list to its top (0) or its last row, as a finger would before pulling. */
    public static void scroll(android.widget.AbsListView list, boolean toEnd) {
        // The last row is count - 1; an empty adapter gives -1.
        list.setSelection(toEnd ? list.getAdapter().getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The unfinished attempt row that 立即做题 makes for paper 1 (it gets id 1). */
    public static void paperRow() {
        ContentValues values = new ContentValues();
        values.put("test_paper_id", 1);
        values.put("test_paper_name", "消防基础知识（一）");
        // tf_commit 2 marks the attempt as unfinished; handing in sets it to 1.
        values.put("tf_commit", 2);
        values.put("project_id", HeaderInterceptor.project_id);
        values.put("stu_id", 0);
        db().insert("test_paper_edu", null, values);
    }

    /** Taps option row i of the list on screen. */
    public static void choose(Activity activity, int list, int i) {
        // Idled first so the list has laid out its rows.
        shadowOf(Looper.getMainLooper()).idle();
        ((android.view.ViewGroup) activity.findViewById(list)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SQLiteDatabase db() {
        return ModelSearchRecordSQLiteOpenHelper.getWritableDatabase(RuntimeEnvironment.getApplication());
    }

    /** The first token_table row, as MainActivity makes it. */
    public static void tokenRow(String token, String stuId, int reminders) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        values.put("stu_id", stuId);
        values.put("reminders", reminders);
        // Updates row 1 if it exists and inserts it otherwise, so repeated calls keep a single
        // row.
        if (db().update("token_table", values, "token_id=1", null) == 0) {
            db().insert("token_table", null, values);
        }
        // Mirrors the row into the statics that requests read, as MainActivity would.
        HeaderInterceptor.permissioncode = token;
        HeaderInterceptor.stuId = stuId;
    }

    public static String queryOne(String sql) {
        try (Cursor cursor = db().rawQuery(sql, null)) {
            // The first column of the first row, or null when nothing matches.
            return cursor.moveToNext() ? cursor.getString(0) : null;
        }
    }

    public static Intent nextStarted(Activity activity) {
        // This consumes the intent; a second call returns the next one, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** RegisterActivity's next step for tel, with the code typed (null: the one sent) and both passwords. */
    public OldPasswordRegisterActivity registerStep(String tel, String code, String password, String again) {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_phone, tel);
        String sent = requestCode(register, R.id.register_send, tel);
        type(register, R.id.register_code, code == null ? sent : code);
        tap(register, R.id.register_next);
        // The intent that the register screen started opens the next step.
        OldPasswordRegisterActivity step = start(OldPasswordRegisterActivity.class, nextStarted(register));
        type(step, R.id.register_input_password, password);
        type(step, R.id.register_again_input_password, again);
        return step;
    }

    /** Registers tel with the password through the server, as the register screens do. */
    public String registerUser(String tel, String password) {
        OldPasswordRegisterActivity step = registerStep(tel, null, password, password);
        tap(step, R.id.register_btn);
        // Peeks, so the intent stays queued for the caller.
        waitFor(() -> shadowOf(step).peekNextStartedActivity() != null);
        return tel;
    }

    public String registerUser(String tel) {
        return registerUser(tel, "123456");
    }
}
