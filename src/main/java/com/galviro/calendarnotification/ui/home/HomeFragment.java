package com.galviro.calendarnotification.ui.home;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.analytics.AnalyticsTracker;
import app.events.EventLoader;
import app.notification.AlarmScheduler;
import app.notification.AlarmTimePicker;
import app.settings.ui.SettingsListAdapter;
import app.storage.SettingsDatabase;
import app.calendar.core.ui.home.CalendarCancelListener;
import app.calendar.core.ui.home.CalendarConfirmListener;
import app.calendar.core.ui.home.HomeViewModel;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.BatteryManagement;
import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.notificationsetup.AlertReceiver;
import com.galviro.calendarnotification.ui.ProVersion;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * This fragment is the first one and kind of "home" for the user and depending on
 * activated/deactivated and different versions there is different content on it
 */
public class HomeFragment extends Fragment {

    // Database helper to store notification user settings
    public SettingsDatabase dbHelper;

    // Helper for loading the calendar entries on the device
    public EventLoader calendarHelper;

    // Helper for holding and managing the AlarmManager of the application
    public AlarmScheduler alarmSettings;

    // Create the fields from home_fragment to hold a reference to the respective view object
    public static TextView statusView;
    /**
     * These static fields are replaced each time the calendar dialog is built, so they always
     * point at the most recently opened dialog's list and adapter.
     */
    public static ListView calendarList;

    // Request code used when asking the user for the calendar permission
    public static int permissionRequestCode;

    public static ArrayAdapter<String> calendarAdapter;

    // Override the methods from Fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        // Retrieve the ViewModel instance
        HomeViewModel homeViewModel =
               new ViewModelProvider(this).get(HomeViewModel.class);

        // Inflate the layout corresponding to this fragment
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // Create a new DataBaseHelper to be able to retrieve and stored data if needed
        dbHelper = new SettingsDatabase(MainActivity.activityContext);

        // Create a new AnalyticsTracker to track the user's clicks on the list items
        final AnalyticsTracker tracker = new AnalyticsTracker(getActivity());

        // Create the respective ListView containing the objects for the user
        ListView mainList = root.findViewById(R.id.listMain);
        // The three lists are parallel: entry i, description i and icon i form one row, and row
        // position i selects case i in the click switch below. Reordering one list without the
        // others mixes up rows and actions.
        ArrayList<String> listEntries = new ArrayList<>();
        listEntries.add(getString(R.string.aktivieren));
        listEntries.add(getString(R.string.kalendar));
        listEntries.add(getString(R.string.akkumanagement));
        listEntries.add(getString(R.string.deaktivieren));

        // Create the respective descriptions for the options/list elements
        ArrayList<String> descriptionEntries = new ArrayList<>();
        // The description resources are not in numeric order; the order shown is what pairs them
        // with the titles above.
        descriptionEntries.add(getString(R.string.first_description));
        descriptionEntries.add(getString(R.string.sixth_description));
        descriptionEntries.add(getString(R.string.second_description));
        descriptionEntries.add(getString(R.string.fourth_description));

        // Create the respective icons for the options/list elements
        ArrayList<Integer> iconEntries = new ArrayList<>();
        iconEntries.add(R.drawable.ic_activate_24dp);
        iconEntries.add(R.drawable.ic_choosecalendar_24dp);
        iconEntries.add(R.drawable.ic_batterymanagement_24dp);
        iconEntries.add(R.drawable.ic_deactivate_24dp);

        // In case the user has the free version, add the corresponding options to them
        // so they are able to buy the pro version
        if (!new ProVersion().isProVersion(getActivity())) {
            // Appended last, so the upgrade row has position 4 and case 4 is reachable only in the
            // free version.
            listEntries.add(getString(R.string.gopro));
            descriptionEntries.add(getString(R.string.fifth_description));
            iconEntries.add(R.drawable.ic_premium);
        }

        // Convert the adjusted lists to the needed string array for this adapter class
        String[] array = listEntries.toArray(new String[listEntries.size()]);
        // All three lists have the same length at this point (4, or 5 in the free version), so
        // sizing every array from listEntries fits each one.
        String[] descriptions = descriptionEntries.toArray(new String[listEntries.size()]);
        Integer[] icons = iconEntries.toArray(new Integer[listEntries.size()]);

        SettingsListAdapter settingsListAdapter = new SettingsListAdapter
                (getActivity(), array, descriptions, icons);
        mainList.setAdapter(settingsListAdapter);

        // Override the onItemClickListener for handling arbitrary list items retrieved from the
        // String array from above
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which_item, long id) {
                // which_item is the row position, matching the list order built above.
                switch (which_item) {
                    case 0:
                        tracker.logSelectContent("1", "Alarm aktivieren",
                                "Alarm aktivieren", "button");

                        // First of all check if the necessary permission of the device was granted by the user
                        // -> in case of declined permission, the request for calendar access is made again by the user
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            // Requesting permission does not continue the action; after granting,
                            // the user has to tap the row again.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{
                                    Manifest.permission.READ_CALENDAR}, permissionRequestCode);
                        }

                        // In case of granted permission directly open the Calendar and there let the user
                        // decide which Calendar(s) will be used for the notification
                        else {
                            // Replaces the helper created further down in this method, so later
                            // uses of calendarHelper get the one built from currentActivity.
                            calendarHelper = new EventLoader(MainActivity.currentActivity);
                            calendarHelper.loadCalendars();

                            // Retrieve a SharedPreferences instance operating in private mode to check if
                            // the application opened for the very first time on the device
                            // -> if so, all Calendar will be checked as a default value
                            SharedPreferences preferences =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // The default of true means a missing key counts as a first run. This
                            // case only reads the flag; it is set to false only by the case 1
                            // branch.
                            boolean firstRunCheck = preferences.getBoolean("firstOpening", true);

                            if (firstRunCheck) {
                                // Add all calendar names to the selected list since they will all
                                // be checked as "selected"
                                EventLoader.selectedCalendars.clear();
                                // Selected entries are stored as calendar names, and the dialog in
                                // case 1 matches them against the displayed names.
                                EventLoader.selectedCalendars.addAll(
                                        EventLoader.calendarNames);

                                // Save all given calendar names into the database
                                dbHelper.saveCalendars(dbHelper);
                            }

                            // Open the Dialog to set the new time for the alarm
                            AlarmTimePicker newFragment = new AlarmTimePicker();
                            newFragment.show(getActivity().getFragmentManager(), "time picker");
                        }
                        break;

                    case 1:
                        tracker.logSelectContent("2", "Kalender wählen",
                                "Kalender wählen", "button");

                        // First of all check if the necessary permission of the device was granted by the user
                        // -> in case of declined permission, the request for calendar access is made again by the user
                        if (ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{
                                    Manifest.permission.READ_CALENDAR}, permissionRequestCode);
                        }

                        // In case of granted permission directly open the Calendar and there let the user
                        // decide which Calendar(s) will be used for the notification
                        else {
                            // Uses whichever helper was assigned last: the one from the end of
                            // this method or the one from case 0.
                            calendarHelper.loadCalendars();

                            // Retrieve a SharedPreferences instance operating in private mode to check if
                            // the application opened for the very first time on the device
                            // -> if so, all Calendar will be checked as a default value
                            SharedPreferences preferences =
                                    PreferenceManager.getDefaultSharedPreferences(getActivity());
                            boolean firstRunCheck = preferences.getBoolean("firstOpening", true);

                            if (firstRunCheck) {
                                // Add all calendar names to the selected list since they will all
                                // be checked as "selected"
                                EventLoader.selectedCalendars.clear();
                                EventLoader.selectedCalendars.addAll(
                                        EventLoader.calendarNames);

                                // Save all given calendar names into the database
                                dbHelper.saveCalendars(dbHelper);

                                // Now save also the firstOpening value into the SharedPreferences
                                SharedPreferences.Editor editor = preferences.edit();
                                // Inside this branch firstRunCheck is true, so this always stores
                                // false.
                                editor.putBoolean("firstOpening", !firstRunCheck);
                                editor.apply();
                            }

                            Dialog calendarDialog = new Dialog(MainActivity.currentActivity);

                            //Set the Dialog cancelable false so that the app cannot close by
                            //clicking away
                            calendarDialog.setCancelable(false);

                            // Set the content view of the previously created dialog
                            calendarDialog.setContentView(R.layout.choose_calendar);

                            // Initialise and create the respective components of the layout
                            calendarList = calendarDialog.findViewById(R.id.list);
                            calendarAdapter = new ArrayAdapter<String>(MainActivity.activityContext,
                                    R.layout.layout_listview, EventLoader.calendarNames);
                            // Multiple-choice mode must be set before setItemChecked below, or the
                            // checked states are not kept.
                            calendarList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                            calendarList.setAdapter(calendarAdapter);
                            for (int i = 0; i < calendarList.getCount(); i++) {
                                // Each row is built with a null convertView only to read its text.
                                // The cast assumes layout_listview is a CheckedTextView.
                                CheckedTextView v = (CheckedTextView) calendarList.getAdapter().getView(
                                        i, null, calendarList);
                                String calendarName = v.getText().toString();
                                // Every selected entry is compared with every row (rows ×
                                // selections). A repeated selection only checks the same row
                                // again.
                                for (String selectedCalendar : EventLoader.selectedCalendars) {
                                    if (selectedCalendar.equals(calendarName)) {
                                        calendarList.setItemChecked(i, true);
                                    }
                                }
                            }

                            calendarDialog.setTitle(getString(R.string.kalendar_wählen));
                            calendarDialog.show();

                            // Initialise the button for confirming the choice of user regarding
                            // the Calendar(s)
                            Button confirm_button = calendarDialog.findViewById(R.id.button1);
                            // The dialog's views exist after setContentView, so listeners can be
                            // attached after show().
                            confirm_button.setOnClickListener(
                                    new CalendarConfirmListener(
                                            HomeFragment.this, calendarDialog));

                            // Find the Button for canceling of selecting the Calendar
                            // and override the method of the super class
                            Button cancel_button = calendarDialog.findViewById(R.id.button2);
                            cancel_button.setOnClickListener(
                                    new CalendarCancelListener
                                            (HomeFragment.this, calendarDialog));
                        }
                        break;

                    case 2:
                        tracker.logSelectContent("3", "Akkumanagement",
                                "Akkumanagement", "button");

                        // Create a new Intent representing the battery management screen and open it
                        Intent batteryActivity = new Intent(getActivity(), BatteryManagement.class);
                        startActivity(batteryActivity);
                        break;

                    case 3:
                        tracker.logSelectContent("4", "Alarm deaktivieren",
                                "Alarm deaktivieren", "button");

                        // Cancel the pending alarm broadcast
                        Context context = MainActivity.activityContext;
                        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(
                                PendingIntent.getBroadcast(context, 1,
                                        new Intent(context, AlertReceiver.class), 0));

                        // alarmText is static and is set before saveFireTime and before the status
                        // view is refreshed, so both see the "off" text.
                        AlarmScheduler.alarmText = getString(R.string.notification_off);

                        dbHelper.saveFireTime(dbHelper);

                        statusView.setText(AlarmScheduler.alarmText);

                        // Retrieve a SharedPreferences instance operating in private mode
                        // and set the value in the file to false in case of deactivated alarm
                        SharedPreferences preferences =
                                PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The static flag is changed first and then written under the same key,
                        // keeping memory and preferences in step.
                        AlarmScheduler.alarmActivated = false;
                        preferences.edit().putBoolean("app.alarmActivated",
                                AlarmScheduler.alarmActivated).apply();
                        break;
                    case 4:
                        tracker.logSelectContent("5", "Upgrade Pro",
                                "Upgrade Pro", "button");

                        new ProVersion().buyProVersion(getActivity());
                        break;
                }
            }
        });

        // Create the needed TextView Casting it in the layout with home_fragment's title text view
        statusView = root.findViewById(R.id.textView);
        // Created after the click listener is set but before any click can happen. The listener
        // reads calendarHelper only when a row is tapped.
        calendarHelper = new EventLoader(MainActivity.activityContext);
        alarmSettings = new AlarmScheduler();

        // The tables are initialised before the query below reads NOTIFICATION_DB.
        dbHelper.initTables(dbHelper);
        dbHelper.loadSettings(dbHelper);

        // Retrieve the database in read mode for accessing the tables
        SQLiteDatabase database = dbHelper.getReadableDatabase();

        // Create the cursor instance containing the stored fire time
        dbHelper.cursor = database.query("NOTIFICATION_DB", new String[] {"VARIABLE", "VALUE"},
                "VARIABLE = ?", new String[] {"fireTime"}, null, null, null, null);

        // Starts as true, so when no fireTime row exists the notification is shown as off.
        boolean checkTable = true;

        // Loop through the cursor content; the last row decides whether a fire time is stored
        while (dbHelper.cursor.moveToNext()) {
            // Index 1 is VALUE, following the order of the projection in the query.
            String message = dbHelper.cursor.getString(1);

            // Overwritten on every row, so only the last fireTime row decides.
            checkTable = message.equals("empty");
        }

        // Close the cursor and the database
        database.close();
        // The values were already read in the loop, so closing the database before the cursor
        // loses nothing here.
        dbHelper.cursor.close();

        // In case the stored fire time is empty, the notification is deactivated
        if (checkTable) {
            // With a stored fire time, alarmText holds the stored text that loadSettings read above.
            AlarmScheduler.alarmText = getString(R.string.notification_off);
        }

        statusView.setText(AlarmScheduler.alarmText);
        return root;
    }

    @Override
    public void onResume() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // "Home" is reported as the current screen before super.onResume() runs and before the back
        // stack is popped.
        firebaseAnalytics.setCurrentScreen(getActivity(), "Home", "Home");
        super.onResume();
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
