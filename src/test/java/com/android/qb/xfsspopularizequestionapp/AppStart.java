/*
 * Runs the app's start-up path under Robolectric against a local server on the port the default
 * base URL names, printing the visible texts of each screen it reaches. Each step starts the next
 * activity from the intent the previous one issued, so a broken link in the chain stops the run
 * there. The server is stopped in a finally block even when a step fails.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.QuestionBankServer;

/**
 * The start (README): does the host's part. Starts the stand-in server on 8080, launches
 * ControlSplashActivity, lets its timer fire, follows the screens it opens to the main screen and
 * prints what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Prints the screen's label and then each visible non-empty text in tree order, each in
     * brackets.
     */
    private static void show(String screen, View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        System.out.println("== " + screen + ":" + out);
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped, so hidden buttons and labels are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        // A fixed port rather than a free one, because the app's default base URL is left
        // unchanged here.
        QuestionBankServer server = new QuestionBankServer(8080).start();
        try {
            ControlSplashActivity splash = AppTestBase.start(ControlSplashActivity.class);
            show("ControlSplashActivity", splash.getWindow().getDecorView());
            // The splash's timer starts the next screen and finishes the splash.
            AppTestBase.waitFor(splash::isFinishing);

            Intent next = shadowOf(splash).getNextStartedActivity();
            ControlGuideActivity guide = AppTestBase.start(ControlGuideActivity.class, next);
            ViewPager pager = guide.findViewById(R.id.guide_viewpager);
            System.out.println("== ControlGuideActivity: " + pager.getAdapter().getCount() + " pages");
            // Jumps without animation to the last page, the only one with the start button.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            // A condition that is already true idles the main looper once, so the pager adds the
            // page views.
            AppTestBase.waitFor(() -> true);
            show("ControlGuideActivity, last page", pager);
            // The pager keeps neighbouring pages as children too; only the last page's button is
            // visible.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(R.id.guide_start);
                if (button.getVisibility() == View.VISIBLE) {
                    button.performClick();
                }
            }

            // The guide's intent carries the flag that makes MainActivity show the agreement, so
            // it is the first dialog shown.
            MainActivity main = AppTestBase.start(MainActivity.class, shadowOf(guide).getNextStartedActivity());
            Dialog agreement = ShadowDialog.getShownDialogs().get(0);
            show("MainActivity, agreement dialog", agreement.getWindow().getDecorView());
            agreement.findViewById(R.id.button_sure).performClick();
            GridView papers = main.findViewById(R.id.grid_View);
            // The paper grid gets its adapter only after the server's answer arrives.
            AppTestBase.waitFor(() -> papers.getAdapter() != null);
            show("MainActivity", main.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }
}
