/*
 * Posts and clears status-bar notifications. Each doLargeNotification overload takes a deal or a
 * suggestion. It builds a notification that opens Profile for the item's POI, on top of a back
 * stack that starts at the map. It posts the notification under the POI ID and records a tracking
 * event. doDebugNotification shows a persistent notice that only endDebugNotification removes. The
 * constructor fetches the NotificationManager and builds the Cypher once.
 */
package nz.co.selvifen.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import nz.co.selvifen.SelviFenMapActivity;
import nz.co.selvifen.GeoZoneTracker;
import nz.co.selvifen.deal.Deal;
import nz.co.selvifen.view.Profile;
import nz.co.brivator.R;
import nz.co.welrolor.Suggestion;

public class NativeNotification {

    Context context;
    public static int NOTIFICATION_ID = 65462379;
    /**
     * One fixed ID shared by doDebugNotification and endDebugNotification, so the second cancels
     * what the first posted.
     */
    public static int DEBUG_NOTIFICATION_ID = 65462378;
    NotificationManager notificationManager;
    Cypher cypher;
    /**
     * Value both overloads return when passed null.
     */
    private long lastDealId = -1;


    public NativeNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        cypher = new Cypher(context);

    }
    /**
     * Returns the deal's ID; when deal is null, nothing is posted or tracked and lastDealId comes
     * back.
     */
    public long doLargeNotification(Deal deal){
        Intent resultIntent;
        if(deal != null){
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.deal_icon)
                            .setTicker("There's a GeoZone deal nearby")
                            .setContentTitle("GeoZone deal nearby")
                            .setSubText("Be quick. Tap to view more.")
                            .setContentText(deal.getTitle())
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            resultIntent = new Intent(context, Profile.class);

            // notificationType and poi_id are the extras Profile receives when the notification is
            // tapped.
            resultIntent.putExtra("notificationType", "dealNotification");
            resultIntent.putExtra("poi_id",deal.getPoi_id());
            // The map activity is placed under Profile, so pressing back
            // after tapping the notification returns to the map.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(new Intent(context, SelviFenMapActivity.class));
            stackBuilder.addNextIntent(resultIntent);

            // Request code 0 with FLAG_UPDATE_CURRENT hands these extras to a matching pending
            // intent that is still outstanding, and FLAG_ONE_SHOT lets it be sent only once.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            // Using the POI ID as the notification ID means a newer notification for the same POI,
            // deal or suggestion alike, replaces the older one; the long is narrowed to int.
            notificationManager.notify((int) deal.getPoi_id(), mBuilder.build());
            // Tracking runs only after the notification has been posted.
            GeoZoneTracker.trackEvent("deal_notification", "", deal.getId(), "");
            Log.v("","push notification notified");
        }
        return deal != null ? deal.getId() : lastDealId;

    }
    /**
     * Mirrors the deal overload, differing only in icon, texts, notificationType value and
     * tracking event name; null posts nothing and returns lastDealId.
     */
    public long doLargeNotification(Suggestion suggestion){
        Intent resultIntent;
        if(suggestion != null){
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.slider_40)
                    .setTicker("GeoZone has a suggestion for you")
                    .setContentTitle("GeoZone suggestion")
                    .setSubText("Tap to view more.")
                    .setContentText(suggestion.getTitleInDeviceLang())
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            resultIntent = new Intent(context, Profile.class);

            resultIntent.putExtra("notificationType", "SuggestionNotification");
            resultIntent.putExtra("poi_id",suggestion.getPoiId());
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(new Intent(context, SelviFenMapActivity.class));
            stackBuilder.addNextIntent(resultIntent);

            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            notificationManager.notify((int) suggestion.getPoiId(), mBuilder.build());
            GeoZoneTracker.trackEvent("suggestion_notification", "", suggestion.getId(), "");
            Log.v("","push notification notified suggestion");
        }
        return suggestion != null ? suggestion.getId() : lastDealId;

    }
    public void doDebugNotification() {
        // Ongoing and not auto-cancelled, so neither a swipe nor a tap clears it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.slider_13)
                .setContentTitle("Push notification service active")
                .setAutoCancel(false)
                .setOngoing(true);

        notificationManager.notify(DEBUG_NOTIFICATION_ID, mBuilder.build());
    }

    public void endDebugNotification() {
        // Cancelling when nothing is posted under this ID has no effect.
        notificationManager.cancel(DEBUG_NOTIFICATION_ID);
    }
}
