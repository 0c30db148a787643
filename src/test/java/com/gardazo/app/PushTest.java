/*
 * Exercises push messaging. RegistrationIntentService saves a token once the site accepts the
 * email, GardaZoGcmListenerService turns message bundles into recipe updates and notifications,
 * and GardaZoInstanceIDListenerService starts a new registration on token refresh. The last test
 * checks that MainActivity moves to the add screen when an update broadcast leaves no recipes.
 * Service callbacks are run directly through Robolectric. Posted notifications are read from the
 * shadow NotificationManager by id.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.gardazo.app.activities.AddRecipesActivity;
import com.gardazo.app.activities.MainActivity;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.gcm.GardaZoGcmListenerService;
import com.gardazo.app.gcm.GardaZoInstanceIDListenerService;
import com.gardazo.app.gcm.RegistrationIntentService;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private GardaZoApplication app;
    /**
     * Fetched once per test; postedText and the final count both read its shadow.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() {
        AppDriver.startSite();
        app = (GardaZoApplication) RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Registration intent carrying the email that the service registers under.
     */
    private static Intent registration(String email) {
        return new Intent(RuntimeEnvironment.getApplication(), RegistrationIntentService.class)
                .putExtra(RegistrationIntentService.EMAIL_ADDRESS, email);
    }

    @Test
    public void registrationSavesTheTokenOnceTheSiteAcceptsIt() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // handleIntent runs the service's work on the test thread, here for an email that no
        // stored account uses.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration(AppDriver.newEmail())).handleIntent();
        // A request made after it finishes after it: no account has that email, so nothing is saved.
        AppDriver.siteCopy("1001");
        // The site refused the unknown email, so no savedToken preference was written.
        assertNull(preferences.getString("savedToken", null));

        String email = AppDriver.newEmail();
        // Storing an account with this email first means the site accepts the second registration.
        AppDriver.storedUser(app, email, "secret1", "");
        Robolectric.buildIntentService(RegistrationIntentService.class, registration(email)).handleIntent();
        // The expected token is asked of InstanceID for the gcm_defaultSenderId sender with scope
        // GCM; the wait passes once the saved preference equals it.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        AppDriver.waitFor(() -> token.equals(preferences.getString("savedToken", null)));
    }

    /**
     * Builds a bundle with the type, recipe_id, title and shared_from keys and hands it to a
     * freshly created listener service. A null shared_from is stored as a null string value.
     */
    private void message(String type, String recipeId, String title, String sharedFrom) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("recipe_id", recipeId);
        data.putString("title", title);
        data.putString("shared_from", sharedFrom);
        Robolectric.buildService(GardaZoGcmListenerService.class).create().get().onMessageReceived("sender", data);
    }

    /**
     * Joins the notification's title and text with ": ", so a check reads like "New Recipe: Quinoa
     * Salad With Lemon". The id picks the notification: 0 for a new recipe and 1 for a shared one
     * in these tests.
     */
    private String postedText(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        return notification.extras.getString(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void aNewRecipeMessageAddsTheRecipeToTheListAndNotifies() {
        AppDriver.signedIn(app, "dinner", "1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the one-item list before the message, so the later count of 2 shows the
        // message's effect.
        SiteRecipesTest.listShowing(main, 1);
        // 1002 exists on the site with the tag lunch, so the message handler has a recipe to
        // fetch.
        AppDriver.addSiteRecipe("1002", "lunch");

        message("onRecipeAdded", "1002", "Quinoa Salad With Lemon", null);
        SiteRecipesTest.listShowing(main, 2);
        Recipe recipe = app.getAuth().getRecipe("1002");
        assertEquals("Quinoa Salad With Lemon", recipe.getTitle());
        // The new-recipe message posts under id 0.
        assertEquals("New Recipe: Quinoa Salad With Lemon", postedText(0));

        notifications.cancelAll();
        // commit writes the preference synchronously, so it is off before the second message
        // arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_new_recipe", false).commit();
        message("onRecipeAdded", "1002", "Quinoa Salad With Lemon", null);
        // The site is read after the second message and before the notifications are counted, in
        // the same way as the registration test above.
        AppDriver.siteCopy("1002");
        // cancelAll cleared the first notification, so a zero count shows the second message
        // posted nothing.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aSharedRecipeMessageNotifiesWithWhoSharedIt() {
        message("shareRecipe", "1003", "Chicken Tortilla Soup", "Ana");
        // Shared messages post under id 1, with text that combines the sharer's name and the
        // recipe title.
        assertEquals("Shared Recipe: Ana shared Chicken Tortilla Soup", postedText(1));
    }

    @Test
    public void aTokenRefreshRegistersTheSignedInUsersEmail() {
        String email = AppDriver.newEmail();
        AppDriver.storedUser(app, email, "secret1", "");
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1; the refresh should
        // queue a registration start.
        Robolectric.buildService(GardaZoInstanceIDListenerService.class).create().startCommand(0, 1);

        // The started service intent is queued on the application, not on an activity.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(email, started.getStringExtra(RegistrationIntentService.EMAIL_ADDRESS));
    }

    @Test
    public void anUpdateLeavingNoRecipesOpensTheAddRecipesScreen() {
        AppDriver.signedIn(app, "");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the activity starts made during setup, so the next one read comes from the
        // broadcast.
        shadowOf(app).clearNextStartedActivities();
        // The broadcast carries no recipe extra; with the user owning no recipes, the update
        // leaves the list empty.
        android.support.v4.content.LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Recipe.UPDATED_RECIPES));

        Intent next = AppDriver.nextStartedActivity(main);
        assertEquals(AddRecipesActivity.class.getName(), next.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks that this flag is set whatever other flags
        // the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }
}
