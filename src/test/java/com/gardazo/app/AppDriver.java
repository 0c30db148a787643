package com.gardazo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardazo.app.data.Recipe;
import com.gardazo.app.services.AddRecipeByIdWebservice;
import com.gardazo.app.services.GetRecipeWebservice;
import com.gardazo.app.services.UserSignUpWebservice;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import recipesite.SiteServer;

/**
 * Drives the app as a person would: waits for its web calls, follows the screens it starts.
 */
public final class AppDriver {

    /**
     * Static helpers only.
     */
    private AppDriver() {
    }

    public static void startSite() {
        try {
            SiteServer.start();
        } catch (Exception e) {
            // Wrapped so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes an account on the site holding the given site recipes, each with the given tags, and
     * stores its credentials in the app as a signed-in user would have them.
     */
    public static void storedUser(GardaZoApplication app, String email, String password, String tags, String... siteRecipeIds) {
        // A one-element array lets the lambda set a flag; the callback runs on the main looper
        // that waitFor turns.
        boolean[] done = new boolean[1];
        new UserSignUpWebservice(email, password, (success, error) -> done[0] = success).execute();
        // A refused sign-up never sets the flag, so the wait fails the test.
        waitFor(() -> done[0]);
        for (String id : siteRecipeIds) {
            addSiteRecipe(id, tags);
        }
        app.getAuth().getUser().setEmail(email);
        app.getAuth().getUser().setPassword(password);
        // Stored only; the app's logged-in flag is left as it was.
        app.getAuth().saveUser();
    }

    /**
     * Adds a site recipe to the account signed in last, as the site's own pages would; a moment
     * apart, so each has its own date added.
     */
    public static void addSiteRecipe(String id, String tags) {
        boolean[] done = new boolean[1];
        // Tags are split on commas, so an empty string gives a single empty tag.
        new AddRecipeByIdWebservice(id, tags.split(","), (success, recipe, error) -> done[0] = success).execute();
        waitFor(() -> done[0]);
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than losing it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A stored user as above, signed in the way the app does it, with the sync done.
     */
    public static void signedIn(GardaZoApplication app, String tags, String... siteRecipeIds) {
        storedUser(app, newEmail(), "secret1", tags, siteRecipeIds);
        signIn(app);
    }

    /**
     * Signs the stored user in as the app does and waits for the sync: the recipes, then the
     * favorites, each announced by a broadcast.
     */
    public static void signIn(GardaZoApplication app) {
        int[] broadcasts = new int[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(Recipe.UPDATED_RECIPES));
        // The receiver is registered before signing in, so no broadcast is missed.
        app.getAuth().setIsLoggedIn(true, false);
        // Waits for exactly three UPDATED_RECIPES broadcasts; if more arrive between two checks,
        // the count passes 3 and the wait fails.
        waitFor(() -> broadcasts[0] == 3);
    }

    /**
     * The signed-in user's recipe as the site holds it, or null when it has none by that id.
     */
    public static Recipe siteCopy(String recipeId) {
        Recipe[] recipe = new Recipe[1];
        boolean[] done = new boolean[1];
        new GetRecipeWebservice(recipeId, found -> {
            recipe[0] = found;
            done[0] = true;
        }).execute();
        waitFor(() -> done[0]);
        return recipe[0];
    }

    public static AlertDialog alert() {
        // Waits for the newest dialog to be showing; an earlier dialog still open also satisfies
        // this.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    public static String newEmail() {
        return "cook-" + UUID.randomUUID() + "@example.com";
    }

    /**
     * Runs the main looper, its clock going on as the real one does, until the condition holds,
     * giving the app's background calls time.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 1500 rounds of 10 ms looper time and 10 ms real sleep give about 15 s of each before
        // failing.
        for (int i = 0; i < 1500; i++) {
            // Advancing the looper clock runs posted and delayed callbacks, such as AsyncTask
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads time for their network calls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /**
     * Keeps the app's background calls from starting until released, as a slow network would.
     */
    public static List<Runnable> holdBackgroundCalls() {
        List<Runnable> held = new CopyOnWriteArrayList<>();
        // Every task the AsyncTasks submit is collected instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /**
     * Runs the held calls, each on its own thread, and waits until their answers reach the app.
     */
    public static void release(List<Runnable> held) {
        // Counts down as each held call ends, even one that throws.
        AtomicInteger running = new AtomicInteger(held.size());
        // Calls started from now on run at once on new threads, so the hold is lifted.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
        for (Runnable task : held) {
            new Thread(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            }).start();
        }
        waitFor(() -> running.get() == 0);
        // A last idle delivers results posted after the count reached zero, which the final check
        // of waitFor can leave queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStartedActivity(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found is kept from that
        // same call.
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
        // Only explicit intents can be opened; an implicit one fails here.
        assertNotNull(intent.getComponent());
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The intent is passed in, so the screen sees the action and data it was started with.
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
            // Empty text views are skipped, and a hidden view hides its whole subtree.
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
