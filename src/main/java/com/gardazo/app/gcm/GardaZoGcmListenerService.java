/*
 * Handles incoming push messages by their "type" field. For an added recipe, it fetches the recipe
 * in the background and sends it to in-app listeners as a local broadcast. It also posts a
 * notification. For a shared recipe, it only posts a notification. Each notification kind is gated
 * by its own preference, and both kinds go through sendNotification, which sets up the channel and
 * a tap intent to MainActivity.
 */
package com.gardazo.app.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;
import com.gardazo.app.R;
import com.gardazo.app.activities.MainActivity;
import com.gardazo.app.data.Recipe;
import com.gardazo.app.services.GetRecipeWebservice;

public class GardaZoGcmListenerService extends GcmListenerService {

    private static final String TAG = "GcmListenerService";
    /**
     * Both notification kinds post on this one channel, so on API 26+ they share its sound, light
     * and vibration settings.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "new_recipe_channel_id_01";
    /**
     * Distinct ids let a new-recipe and a shared-recipe notification stay on screen together,
     * since each kind replaces only its own.
     */
    private static final int NEW_RECIPE_NOTIFICATION_ID = 0;
    private static final int SHARED_RECIPE_NOTIFICATION_ID = 1;


    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Bundle.getString returns null for an absent key, so a message without "type" falls
        // through to the error branch.
        String type = data.getString("type");
        final String recipeId = data.getString("recipe_id");
        final String title = data.getString("title");
        final String imageUrl = data.getString("image_url");

        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Type: " + type + " recipe id: " + recipeId + " title: " + title);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (type != null && type.equals("onRecipeAdded")) {
            // The fetch completes asynchronously. Its broadcast carries the recipe with the
            // favorites flag false, and the notification below is posted without waiting for it.
            GetRecipeWebservice task =
                    new GetRecipeWebservice(recipeId, new GetRecipeWebservice.GetRecipeComplete() {
                        @Override
                        public void recipesComplete(Recipe recipe) {
                            Intent in = new Intent(Recipe.UPDATED_RECIPES);
                            in.putExtra(Recipe.UPDATED_RECIPES_FAVORITES, false);
                            in.putExtra(Recipe.UPDATED_RECIPES_RECIPE, recipe);
                            Log.d(TAG, "sending UPDATED RECIPES broadcast");
                            LocalBroadcastManager.getInstance(GardaZoGcmListenerService.this).sendBroadcast(in);
                        }
                    });
            task.execute();

            // Defaults to true, so notifications show until the user turns this preference off.
            if (sharedPref.getBoolean("notifications_new_recipe", true)) {
                sendNewRecipeNotification(title, imageUrl);
            }
        } else if (type != null && type.equals("shareRecipe")) {
            if (sharedPref.getBoolean("notifications_shared_recipe", true)) {
                // Read only when the notification will be shown. With no "shared_from" key, string
                // concatenation writes "null" into the text.
                String sharedFrom = data.getString("shared_from");
                sendShareRecipeNotification(recipeId, title, sharedFrom, imageUrl);
            }
        } else {
            Log.e(TAG, "onMessageReceived: unknown type" + (type != null ? type : "null"));
        }

    }

    private void sendShareRecipeNotification(String recipeId, String title, String sharedFrom, String imageUrl) {
        // With sharedFrom "X" and title "Pie", the text reads "X shared Pie".
        sendNotification(SHARED_RECIPE_NOTIFICATION_ID, "Shared Recipe", sharedFrom + " shared " + title);
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param title GCM message title
     * @param imageUrl GCM message image url
     */
    private void sendNewRecipeNotification(String title, String imageUrl) {
        sendNotification(NEW_RECIPE_NOTIFICATION_ID, "New Recipe", title);
    }

    private void sendNotification(int notificationId, String contentTitle, String contentText) {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code and notification id are reused for every message of a kind, so each
        // one replaces the previous notification of that kind rather than stacking. FLAG_ONE_SHOT
        // lets the intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Channels exist only from API 26. Re-creating an existing channel id does not reset
            // the importance or sound the user chose.
            if (Build.VERSION.SDK_INT >= 26) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "New Recipe Notification", importance);
                mChannel.setDescription("Channel description");
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                mChannel.enableVibration(true);
                manager.createNotificationChannel(mChannel);
            }

            // Below API 26 the channel id given to the builder is ignored.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_new_recipe)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            manager.notify(notificationId, notificationBuilder.build());
        }
        else {
            // Without the manager nothing is shown, so the failure is reported instead.
            Crashlytics.logException(new Throwable("Could not get notification manager"));
        }
    }

}
