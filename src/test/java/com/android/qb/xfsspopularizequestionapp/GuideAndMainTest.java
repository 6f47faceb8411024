/*
 * Covers the guide, the agreement dialog, MainActivity's start-up work and the update dialog.
 * Dialogs are found among those Robolectric records as shown: the agreement one by its tip view,
 * the update one as the first AlertDialog that is not the loading dialog. The update tests edit
 * the first version entry in the server's data before starting MainActivity. The start-up test
 * checks that MainActivity keeps exactly one token row, even after the database is closed and
 * reopened.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class GuideAndMainTest extends AppTestBase {

    /**
     * Starts MainActivity with or without the agreement flag and waits until its start-up requests
     * are answered.
     */
    private MainActivity main(boolean isXieyi) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("isXieyi", isXieyi);
        MainActivity main = start(MainActivity.class, intent);
                waitForLoading();
        return main;
    }

    /**
     * Returns null when no agreement dialog was shown.
     */
    private static Dialog agreement() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.tip) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // LoadingDialog is itself an AlertDialog, so it has to be excluded by type.
            if (dialog instanceof AlertDialog && !(dialog instanceof com.android.qb.xfsspopularizequestionapp.util.LoadingDialog)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The version entry that MainActivity's update check is expected to see.
     */
    private JsonObject version() {
        return server.data().getAsJsonArray("versions").get(0).getAsJsonObject();
    }

    @Test
    public void guideLastPageOpensMainWithTheAgreement() {
        ControlGuideActivity guide = start(ControlGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 2 is the last of the three pages.
        pager.setCurrentItem(2, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View start = null;
        // Neighbouring pages are attached too; only the last one's button is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View button = pager.getChildAt(i).findViewById(R.id.guide_start);
            if (button.getVisibility() == View.VISIBLE) {
                start = button;
            }
        }
        start.performClick();
        Intent next = nextStarted(guide);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isXieyi", false));
        // The guide finishes itself after starting the main screen.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void agreementDialogAcceptedOrRefused() {
        main(true);
        Dialog dialog = agreement();
        assertEquals("用户协议与隐私政策", ((TextView) dialog.findViewById(R.id.tip)).getText().toString());
        // The dialog's web view loads the privacy URL kept in HeaderInterceptor.
        assertEquals(HeaderInterceptor.PrivacyUrl, shadowOf((WebView) dialog.findViewById(R.id.dialog_content)).getLastLoadedUrl());
        dialog.findViewById(R.id.button_sure).performClick();
        assertFalse(dialog.isShowing());

        // Clears the recorded dialogs so agreement() finds the second activity's dialog rather
        // than the first.
        ShadowDialog.reset();
        MainActivity refused = main(true);
        agreement().findViewById(R.id.button_cancel).performClick();
        // Refusing the agreement closes the main screen.
        assertTrue(refused.isFinishing());
    }

    @Test
    public void mainMakesTheTokenRowStoresTheGuestLevelAndSwitchesTabs() {
        // MainActivity stores this value in the token row's reminders column.
        server.data().getAsJsonArray("reminders").get(0).getAsJsonObject().addProperty("Reminders", 2);
        MainActivity main = start(MainActivity.class);
        // Waits for the server's answer to reach the database.
        waitFor(() -> "2".equals(queryOne("select reminders from token_table where token_id=1")));
        // Start-up made exactly one row.
        assertEquals("1", queryOne("select count(*) from token_table"));
        com.android.qb.xfsspopularizequestionapp.util.ModelSearchRecordSQLiteOpenHelper.closeDatabase();
        // db() reopens the closed database, and the row is still there.
        assertEquals("1", queryOne("select count(*) from token_table")); // opened again
        // Without the flag there is no agreement dialog, and the default version entry gives no
        // update dialog.
        assertNull(agreement());
        assertNull(updateDialog());

        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Three tabs in the bottom navigation.
        assertEquals(3, nav.getMenu().size());
        nav.setSelectedItemId(R.id.navigation_wrongquestion);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Selecting a tab moves the navigation controller to that destination.
        assertEquals(R.id.navigation_wrongquestion, Navigation.findNavController(main, R.id.nav_host_fragment).getCurrentDestination().getId());
        assertNotNull(main.findViewById(R.id.wrong_list));
        nav.setSelectedItemId(R.id.navigation_my);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.fragment_login));
    }

    @Test
    public void newerVersionOffersTheUpdate() {
        // The dialog appears only if this number is greater than the app's version name, as the
        // update check compares them.
        version().addProperty("version", 1.1);
        version().remove("tf_super"); // an entry without it is not forced
        main(false);
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        // An update that is not forced has the second button.
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button opens the version's download path as a view intent.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(version().get("path").getAsString(), download.getDataString());
        // An update that is not forced closes after the tap.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        version().addProperty("version", 2.0);
        version().addProperty("tf_super", 1);
        main(false);
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        // A forced update cannot be cancelled, hides the second button, and stays up after the
        // positive tap.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
    }
}
