/*
 * Each test sets up its own state and checks it through public calls only. The first two start the
 * site and set up a user through AppDriver, so Auth holds recipes and tags and WebServiceUtilities
 * holds a token. The date and capitalisation test needs neither. signIn runs a real login task and
 * blocks until its callback fires.
 */
package com.gardazo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import com.gardazo.app.infrastructure.Auth;
import com.gardazo.app.infrastructure.StringUtils;
import com.gardazo.app.services.UserLoginWebservice;
import com.gardazo.app.services.WebServiceUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;

/**
 * Auth's tag index, the site calls' URLs and login token, and the date and capitalisation rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void theTagIndexFollowsRemovedTagsAndRecipes() {
        AppDriver.startSite();
        GardaZoApplication app = (GardaZoApplication) RuntimeEnvironment.getApplication();
        AppDriver.signedIn(app, "dinner,quick", "1001", "1002");
        Auth auth = app.getAuth();

        auth.removeTagFromRecipe("Dinner", "1001");
        assertEquals(Collections.singletonList("1002"), auth.getRecipesForTag("Dinner"));
        // Taking the last recipe off a tag drops the tag from the tag list.
        auth.removeTagFromRecipe("Dinner", "1002");
        assertFalse(auth.getTags().contains("Dinner"));

        auth.addFavorite("1001");
        // Removing a recipe also takes it out of every tag's list and out of the favorites.
        auth.removeRecipe("1001");
        assertEquals(Collections.singletonList("1002"), auth.getRecipesForTag("Quick"));
        assertFalse(auth.isRecipeFavorite("1001"));
        // Unlike removeTagFromRecipe, removing a tag's last recipe this way leaves the tag listed.
        auth.removeRecipe("1002");
        assertTrue(auth.getTags().contains("Quick"));
    }

    private static void signIn(String email, String password) {
        // A one-slot array, since the anonymous callback and the wait lambda can only share an
        // effectively final local.
        boolean[] done = new boolean[1];
        new UserLoginWebservice(email, password, new UserLoginWebservice.LoginTaskComplete() {
            @Override
            public void finishLogin(boolean success, boolean serviceError) {
                done[0] = true;
            }

            @Override
            public void cancelLogin() {
            }
        }).execute();
        // Waits for finishLogin only; its success flag isn't read, so the token checks judge the
        // outcome.
        AppDriver.waitFor(() -> done[0]);
    }

    @Test
    public void urlsCarryTheLoginTokenFromTheSitesCookie() {
        AppDriver.startSite();
        GardaZoApplication app = (GardaZoApplication) RuntimeEnvironment.getApplication();
        String email = AppDriver.newEmail();
        AppDriver.storedUser(app, email, "secret1", "");
        // Token after the user is stored, kept to show that a good sign-in replaces it.
        String signedUp = WebServiceUtilities.getToken();

        signIn(email, "secret1");
        String token = WebServiceUtilities.getToken();
        assertNotEquals(signedUp, token);
        // A failed sign-in leaves the token of the last good one.
        signIn(email, "wrong");
        assertEquals(token, WebServiceUtilities.getToken());

        ArrayMap<String, String> values = new ArrayMap<>();
        values.put("recipe_id", "a b");
        // The token comes first and the values follow, with the space in "a b" encoded as %20.
        assertEquals("http://127.0.0.1:8765/api/getRecipe?loginToken=" + token + "&recipe_id=a%20b",
                WebServiceUtilities.buildUrl("getRecipe", values).toString());
        // Text that isn't a JSON array gives an empty list rather than an exception.
        assertTrue(WebServiceUtilities.getArrayOfString("not json").isEmpty());
    }

    @Test
    public void datesAreJavascriptsUtcFormatAndWordsAreCapitalised() throws Exception {
        DateFormat format = StringUtils.getJavascriptDateFormat();
        // 1500 ms after the epoch is one second and 500 milliseconds in UTC, marked Z, and it
        // parses back to the same instant.
        assertEquals("1970-01-01T00:00:01.500Z", format.format(new Date(1500)));
        assertEquals(new Date(1500), format.parse("1970-01-01T00:00:01.500Z"));

        // Each space-separated word gets a capital first letter, the double space is kept, and an
        // empty string stays empty.
        assertEquals("Low Carb  Mac And Cheese", StringUtils.fullyCapitalize("low carb  mac and Cheese"));
        assertEquals("", StringUtils.fullyCapitalize(""));
    }
}
