/*
 * main starts the site, runs the nested Robolectric test Launch through JUnitCore, prints each
 * failure's trace and exits with 0 on success or 1 otherwise. Launch opens the splash screen, then
 * keeps opening whatever screen the current one starts. It stops when a screen starts nothing
 * within its polling window.
 */
package com.gardazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.gardazo.app.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the recipe site of stubs/ and the app's launcher under Robolectric, follows the screens
 * the app opens and prints the one it reaches.
 */
public class Start {

    public static void main(String[] args) {
        AppDriver.startSite();
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws InterruptedException {
            Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            while (true) {
                Intent next = null;
                // Up to 300 polls at least 10 ms apart, so a screen counts as the last one after
                // about three seconds without starting another.
                for (int i = 0; i < 300 && next == null; i++) {
                    AppDriver.waitFor(() -> true);
                    next = shadowOf(screen).getNextStartedActivity();
                    Thread.sleep(10);
                }
                if (next == null) {
                    break;
                }
                System.out.println("opened " + next.getComponent().getShortClassName());
                // The started screen becomes the current one, and polling begins again on it.
                screen = AppDriver.open(next);
            }
            System.out.println("Screen reached: " + screen.getClass().getSimpleName());
            System.out.print(AppDriver.screenText(screen.getWindow().getDecorView()));
        }
    }
}
