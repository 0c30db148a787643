/*
 * Launches the splash screen from four starting states and checks where the app ends up: no site
 * and no user, stored credentials the site accepts, an earlier sign-in with the site down, and a
 * stored password the site rejects. The site is started before each test. Tests that stop it start
 * it again in a finally block so later tests find it. One test runs background tasks on real
 * threads and gives the application a new Auth through reflection before launching.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.gardazo.app.activities.InstructionsScreenActivity;
import com.gardazo.app.activities.LoginActivity;
import com.gardazo.app.activities.MainActivity;
import com.gardazo.app.activities.SplashScreenActivity;
import com.gardazo.app.infrastructure.Auth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import recipesite.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private GardaZoApplication app;

    @Before
    public void setUp() {
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
    }

    private Activity launch() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    @Test
    public void newUserWithoutTheSiteReachesTheNoInternetInstructions() {
        SiteServer.stop();
        try {
            // With the site down, the splash screen's next screen is the instructions screen of
            // the no-internet, not-signed-in type.
            Intent next = AppDriver.nextStartedActivity(launch());
            assertEquals(InstructionsScreenActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(InstructionsScreenActivity.INSTRUCTION_NO_INTERNET_NOT_SIGNED_IN,
                    next.getIntExtra(InstructionsScreenActivity.INSTRUCTION_TYPE, 0));

            Activity instructions = AppDriver.open(next);
            instructions.findViewById(R.id.activity_instructions_screen_OKButton).performClick();
            assertTrue(instructions.isFinishing());
        } finally {
            AppDriver.startSite();
        }
    }

    @Test
    public void storedCredentialsReachTheMainScreenWithTheSyncedRecipes() {
        // Stored credentials and tags with the two recipes 1001 and 1003, which the sign-in sync
        // should bring in.
        AppDriver.storedUser(app, AppDriver.newEmail(), "secret1", "dinner", "1001", "1003");

        Activity main = AppDriver.follow(launch());
        assertTrue(main instanceof MainActivity);
        // Waits for the sync to mark recipes initialised before counting, then for the list to
        // show the same two.
        AppDriver.waitFor(() -> app.getAuth().recipesInitialized());
        assertEquals(2, app.getAuth().getRecipes().size());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_recipe_list_recipeCards);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aUserWhoSignedInBeforeStartsWithoutTheSiteOnTheStoredRecipes() throws Exception {
        AppDriver.signedIn(app, "dinner", "1001", "1003");
        SiteServer.stop();
        // Each background task runs on its own thread, and what escapes it is kept.
        List<Throwable> escaped = new CopyOnWriteArrayList<>();
        AtomicInteger running = new AtomicInteger();
        // running counts tasks started and not yet ended, so the wait below also lets every
        // background task end. Only RuntimeException is caught, so an Error still reaches the
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            new Thread(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    escaped.add(e);
                } finally {
                    running.decrementAndGet();
                }
            }).start();
        });
        try {
            // A new process reads the stored user afresh.
            Field auth = GardaZoApplication.class.getDeclaredField("mAuth");
            auth.setAccessible(true);
            auth.set(app, new Auth(app));

            Activity main = AppDriver.follow(launch());
            assertTrue(main instanceof MainActivity);
            RecyclerView list = (RecyclerView) main.findViewById(R.id.fragment_recipe_list_recipeCards);
            // Passes once no task is running and the list shows the two stored recipes; an empty
            // escaped list then means no task threw a RuntimeException along the way.
            AppDriver.waitFor(() -> running.get() == 0 && list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            assertEquals(Collections.emptyList(), escaped);
        } finally {
            AppDriver.startSite();
        }
    }

    @Test
    public void aWrongStoredPasswordReachesTheSignInScreen() {
        String email = AppDriver.newEmail();
        AppDriver.storedUser(app, email, "secret1", "");
        // The app's user now holds a password other than the one the site was given, so signing in
        // with it fails.
        app.getAuth().getUser().setPassword("wrong-password");

        Activity main = AppDriver.follow(launch());
        assertFalse(app.getAuth().isLoggedIn());
        // The first screen reached isn't asserted; following it once more must lead to sign-in,
        // with the user logged out.
        assertTrue(AppDriver.follow(main) instanceof LoginActivity);
    }
}
