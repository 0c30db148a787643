package com.gardazo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import recipesite.SiteServer;

/**
 * Drives the app as a person would: waits for its web calls, follows the screens it starts.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static void startSite() {
        try {
            SiteServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String newEmail() {
        return "cook-" + UUID.randomUUID() + "@example.com";
    }

    /**
     * Runs the main looper until the condition holds, giving the app's background calls time.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    public static Intent nextStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Opens the screen that the activity started.
     */
    public static Activity follow(Activity activity) {
        return open(nextStartedActivity(activity));
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The text of every visible text view and button, in layout order.
     */
    public static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                text.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    text.append(screenText(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return text.toString();
    }
}
