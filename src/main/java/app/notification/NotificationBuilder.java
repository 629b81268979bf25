/*
 * Builds the events notification from the static list filled by EventLoader, and on Android O and
 * later creates the channel it posts to. The constructor sets soundName, which then serves as the
 * channel id for every builder. buildNotification reads EventLoader.eventCount and events, so the
 * events must be loaded first; with none it returns a plain text notification, otherwise custom
 * collapsed and expanded views with one row per event.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import app.events.EventLoader;
import app.text.TextHelper;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.notificationsetup.ButtonReceiver;
import com.galviro.calendarnotification.ui.ProVersion;

// Build notification and set up channel
public class NotificationBuilder extends ContextWrapper
{
    public NotificationManager notificationManager;
    /**
     * Channel id on O and later; before O it stays at its initial value and the builder ignores
     * the channel id.
     */
    public static String soundName = "";

    // Create Notification Channel - Android Oreo and up
    public NotificationBuilder(Context base)
    {
        super(base);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(base);

            soundName = preferences.getString("sound", "standard");

            // Define Channel
            NotificationChannel notificationChannel = new NotificationChannel(soundName, "Channel Name", NotificationManager.IMPORTANCE_HIGH);

            if (!soundName.equals("standard"))
            {
                // Play Sound
                int resourceIdChannel = getResources().getIdentifier(soundName, "raw", base.getPackageName());
                notificationChannel.setSound(Uri.parse(TextHelper.startBuilder("android.resource://").append(base.getPackageName()).append("/").append(resourceIdChannel).toString()),
                        new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());

                notificationChannel.setLightColor(4);
                long[] vibrate = {0, 500, 1000};
                notificationChannel.setVibrationPattern(vibrate);
                notificationChannel.enableVibration(true);
            }

            // With the "standard" preference the channel keeps the default sound and vibration.
            getNotificationManager().createNotificationChannel(notificationChannel);
        }
    }

    // Build new notification for expanded and collapsed notification
    public NotificationCompat.Builder buildNotification(Context notificationContext, Context baseContext)
    {
        // Init
        Bitmap imageBitmap;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(baseContext);

        // Check if there are no events in the next days and give an appropriate notification
        if (EventLoader.eventCount == 0)
        {
            // Build Notification
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(notificationContext, soundName)
                    .setSmallIcon(R.drawable.notification_icon_small)
                    .setContentTitle(getString(R.string.notification_title_noEvents))
                    .setContentText(getString(R.string.notification_text_noEvents))
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.InboxStyle().addLine(getString(R.string.notification_text_noEvents)));

            // Before O there are no channels, so sound and vibration go on the builder itself; the
            // pattern waits 0 ms, vibrates 500 ms, then pauses 1000 ms.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            {
                // Vibiration and Sound Options
                String soundType = preferences.getString("sound", "standard");

                if (!soundType.equals("standard"))
                {
                    int resourceId = getResources().getIdentifier(soundType, "raw", baseContext.getPackageName());
                    Uri soundPath = Uri.parse(TextHelper.startBuilder("android.resource://").append(baseContext.getPackageName()).append("/").append(resourceId).toString());

                    mBuilder.setSound(soundPath).setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                    mBuilder.setVibrate(new long[]{0, 500, 1000});
                }
            }

            return mBuilder;
        }
        else
        {
            // Defaults used when no custom colors are saved: black text on white.
            int textColor = Color.parseColor("#000000");
            int backgroundColor = Color.parseColor("#FFFFFF");

            boolean showBirthdayIcon =      preferences.getBoolean("app.birthdaysIcon", false);
            boolean getCustomTextColor =    preferences.getBoolean("isCustomTextColor", false);
            int titleColor =                preferences.getInt("textColorSaved", textColor);
            boolean getCustomBackgroundColor = preferences.getBoolean("isCustomBackgroundColor", false);
            int backgroundColors =          preferences.getInt("backgroundColorSaved", backgroundColor);

            ProVersion proVersion = new ProVersion();

            // Get current view by package name
            String packageName = getPackageName();

            // Both views start from the same layout; only the number of rows added to each
            // differs.
            RemoteViews notificationLayout = new RemoteViews(packageName, R.layout.notification_expanded);
            // Get big view by package name
            RemoteViews notificationLayoutBig = new RemoteViews(packageName, R.layout.notification_expanded);

            // Add the events to both notification views
            for (int i = 0; i < EventLoader.eventCount; i++)
            {
                // At most 11 events become rows; later events are left out.
                if (i < 11)
                {
                    String eventTitle = EventLoader.events.get(i).title;
                    String eventTimeS = EventLoader.events.get(i).time;
                    String eventDetails = EventLoader.events.get(i).details;
                    String eventDay = EventLoader.events.get(i).day;
                    long eventBegin = EventLoader.events.get(i).begin;
                    long eventEnd = EventLoader.events.get(i).end;
                    long eventColorLong = EventLoader.events.get(i).color;
                    long eventId = EventLoader.events.get(i).id;

                    // Birthday rows get a fixed bar color and no click action.
                    Boolean isBirthdays = EventLoader.events.get(i).isBirthday;

                    RemoteViews event;

                    // Add header of day
                    if (EventLoader.showDay)
                    {
                        // The four row layouts cover the combinations of day header and long time
                        // text, and only the header layouts receive the day label.
                        if (EventLoader.endOfEventTime)
                        {
                            event = new RemoteViews(getBaseContext().getPackageName(), R.layout.adapter_notification_day_endofeventtime);
                        }
                        else
                        {
                            event = new RemoteViews(getBaseContext().getPackageName(), R.layout.adapter_notification_day);
                        }

                        // Add data to the EventRow for a header
                        event.setTextViewText(R.id.notification_day, eventDay);
                    }
                    else
                    {
                        if (EventLoader.endOfEventTime)
                        {
                            event = new RemoteViews(getBaseContext().getPackageName(), R.layout.adapter_notification_endofeventtime);
                        }
                        else
                        {
                            event = new RemoteViews(getBaseContext().getPackageName(), R.layout.adapter_notification);
                        }
                    }

                    // Add data to the EventRow
                    event.setTextViewText(R.id.notification_title, eventTitle);
                    event.setTextViewText(R.id.notification_time, eventTimeS);

                    if (getCustomTextColor)
                    {
                        event.setTextColor(R.id.notification_title, titleColor);
                        event.setTextColor(R.id.notification_time, titleColor);
                        event.setTextColor(R.id.notification_day, titleColor);
                        if (EventLoader.showDay)
                        {
                            // The break view is only touched when the header layouts, which
                            // contain it, are in use.
                            event.setTextColor(R.id.notification_break, titleColor);
                        }
                    }

                    if (getCustomBackgroundColor)
                    {
                        event.setInt(R.id.notification_title, "setBackgroundColor", backgroundColors);
                        event.setInt(R.id.notification_time, "setBackgroundColor", backgroundColors);
                        event.setInt(R.id.notification_day, "setBackgroundColor", backgroundColors);
                        if (EventLoader.showDay)
                        {
                            event.setInt(R.id.notification_break, "setBackgroundColor", backgroundColors);
                        }
                    }

                    // Set color for vertical bar
                    if (!isBirthdays)
                    {
                        // Example: a calendar color of 0xFF3366CC becomes 0x3366CC and then
                        // "#3366CC", which fills a 1×2 bitmap used as the color bar.
                        long eventColor = 16777215 & eventColorLong; // Mask out alpha bits, keep only RGB
                        String hexColor = String.format("#%06X", eventColor);
                        imageBitmap = Bitmap.createBitmap(new int[]{Color.parseColor(hexColor), Color.parseColor(hexColor)}, 1, 2, Bitmap.Config.RGB_565);

                        // Pending intent
                        Intent intent = new Intent(NotificationBuilder.this, ButtonReceiver.class);
                        // The index in the action makes each row's intent distinct, because extras
                        // do not count when PendingIntents are matched; without it all rows with
                        // request code 1 would share one PendingIntent and FLAG_UPDATE_CURRENT
                        // would give every row the last row's extras.
                        intent.setAction("event" + i);
                        intent.putExtra("eventID", String.valueOf(eventId));
                        intent.putExtra("eventStart", String.valueOf(eventBegin));
                        intent.putExtra("eventEnd", String.valueOf(eventEnd));
                        // ButtonReceiver receives id, begin, end and the event count as strings.
                        intent.putExtra("numberOfEvents", String.valueOf(EventLoader.eventCount));
                        event.setOnClickPendingIntent(R.id.event, PendingIntent.getBroadcast(NotificationBuilder.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                    }
                    else
                    {
                        int color = Color.parseColor("#cfa500");
                        imageBitmap = Bitmap.createBitmap(new int[]{color, color}, 1, 2, Bitmap.Config.RGB_565);
                        // The birthday icon needs both the preference and the pro check.
                        if (showBirthdayIcon && proVersion.isProVersion(notificationContext))
                        {
                            event.setImageViewBitmap(R.id.notification_birthday, BitmapFactory.decodeResource(notificationContext.getResources(), R.drawable.notification_birthday));
                        }
                    }

                    event.setImageViewBitmap(R.id.notification_image, imageBitmap);

                    // Number of events displayed in the normal and expanded notification
                    if (i < 2)
                    {
                        // The collapsed view shows the first two rows and the expanded view all of
                        // them; the same row view is added to both.
                        notificationLayout.addView(R.id.view_container, event);
                    }
                    notificationLayoutBig.addView(R.id.view_container, event);
                }
            }

            // Build notification layout
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(notificationContext, soundName)
                    .setSmallIcon(R.drawable.notification_icon_small)
                    .setContentTitle(getString(R.string.notification_title))
                    .setContentText(getString(R.string.notification_text))
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(notificationLayout)
                    .setCustomBigContentView(notificationLayoutBig);

            // Same pre-O sound and vibration handling as in the no-events branch.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            {
                // Vibiration and Sound Options
                String soundType = preferences.getString("sound", "standard");

                if (!soundType.equals("standard"))
                {
                    int resourceId = getResources().getIdentifier(soundType, "raw", baseContext.getPackageName());
                    Uri soundPath = Uri.parse(TextHelper.startBuilder("android.resource://").append(baseContext.getPackageName()).append("/").append(resourceId).toString());

                    mBuilder.setSound(soundPath).setDefaults(NotificationCompat.DEFAULT_LIGHTS);
                    mBuilder.setVibrate(new long[]{0, 500, 1000});
                }
            }

            return mBuilder;
        }
    }

    // Get Notification Manager
    public NotificationManager getNotificationManager()
    {
        // Looked up once and cached for later calls.
        if (notificationManager == null)
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }
}
