/*
 * Runs the splash screen and reads the "guide" preferences to check where launches lead and how
 * the learn-day counter grows.
 */
package com.android.qb.xfsspopularizequestionapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    /**
     * Starts the splash, waits until it finishes on its own, and returns the one activity intent
     * it started.
     */
    private Intent launch() {
        ControlSplashActivity splash = start(ControlSplashActivity.class);
        waitFor(splash::isFinishing);
        return nextStarted(splash);
    }

    private SharedPreferences guide() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0);
    }

    @Test
    public void firstLaunchOpensTheGuideAndLaterLaunchesOpenMain() {
        assertEquals(ControlGuideActivity.class.getName(), launch().getComponent().getClassName());
        // The first launch sets isfirst, so the second launch goes to MainActivity instead of the
        // guide.
        assertTrue(guide().getBoolean("isfirst", false));
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void learnDaysGrowsByAtMostOneADay() {
        launch();
        launch();
        // Two launches on the same day leave learnDays at 0.
        assertEquals(0, guide().getInt("learnDays", 0));
        // Moving lastlogintime back by 86400000 ms (24 hours) makes the next launch a new day:
        // learnDays goes to 1, and the launch after it on the same day adds nothing.
        guide().edit().putLong("lastlogintime", System.currentTimeMillis() - 86400000L).commit();
        launch();
        launch();
        assertEquals(1, guide().getInt("learnDays", 0));
    }
}
