/*
 * Handles taps on the event buttons of the notification and opens the tapped event in the calendar
 * app. The intent carries one event's id and start and end times as string extras, and its action
 * names the button.
 */
package com.galviro.calendarnotification.notificationsetup;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

public class ButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // All four extras are parsed from strings, so a missing or non-numeric extra throws
        // NumberFormatException here.
        int numberOfEvents = Integer.parseInt(intent.getStringExtra("numberOfEvents"));
        long ID = Long.parseLong(intent.getStringExtra("eventID"));
        long startDate = Long.parseLong(intent.getStringExtra("eventStart"));
        long endDate = Long.parseLong(intent.getStringExtra("eventEnd"));

        // Only checks that the action is "event" plus an index below numberOfEvents. For example,
        // "event2" with numberOfEvents 3 opens the event; with 2 nothing happens.
        for(int i = 0; i < numberOfEvents; i++)
        {
            // Wenn ID Button gedrückt is
            if(action.equals("event" + i))
            {
                // Intent to opencalendar details page for your event ID
                Uri uri = ContentUris.withAppendedId(
                        CalendarContract.Events.CONTENT_URI, ID);
                Intent openEvent = new Intent(Intent.ACTION_VIEW);
                openEvent.setData(uri);
                openEvent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        startDate);
                openEvent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate);
                // NEW_TASK is required to start an activity from a receiver's context.
                openEvent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Collapses the notification shade so the calendar screen is visible.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                context.startActivity(openEvent);
            }
        }
    }
}
