/*
 * Main activity that hosts bottom navigation between Home, Help and Settings, and starts
 * onboarding on the first launch. In onCreate it publishes itself in two static fields, which the
 * nested settings fragment and the permission callback read, so onCreate must have run first.
 * Settings sub-screens that preferences open are pushed onto the fragment back stack under the
 * name "PreferenceFragment", and onBackPressed unwinds that stack by name. The settings test
 * button loads calendars and events and posts the same notification, with id 1, that the daily
 * alarm receiver posts.
 */
package com.galviro.calendarnotification.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import app.events.EventLoader;
import app.notification.NotificationBuilder;
import app.storage.SettingsDatabase;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.ui.onboarding.IntroActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

/***** MainActivity
 * <br>
 * Organizes setup screens
 * Handles permission response
 * Lets user navigate between the different screens
 */

public class MainActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Set in onCreate and used as the context for preferences, the database, event loading and
     * notifications outside the activity. It stays null until an instance has been created.
     */
    public static Context activityContext;
    public static Activity currentActivity;

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        // Instantiate the new Fragment
        Bundle args = pref.getExtras();
        // Creates the fragment class named by the preference through the manager's
        // FragmentFactory. The preference's extras become its arguments, and the caller is kept as
        // its target.
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Show the new Fragment and put it on the back stack
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentTransaction ft = fragMan.beginTransaction();
        // Replaces the settings container. The back stack name "PreferenceFragment" is what
        // onBackPressed looks for to tell a sub-screen from the main list.
        ft.replace(R.id.settings, fragment, "PreferenceFragment");
        ft.addToBackStack("PreferenceFragment");
        ft.commit();

        // Returning true tells the preference library the screen switch was handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        ActionBar actionBar = getSupportActionBar();

        // Only the top back stack entry is inspected. A top entry with any name other than the two
        // checked below makes a back press do nothing.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (stackCount > 0) {
            String lastFragmentName = getSupportFragmentManager().getBackStackEntryAt(stackCount - 1).getName();

            if (lastFragmentName != null && lastFragmentName.equals("PreferenceFragment")) {
                // Flag 0 pops the entries above the entry named "SetupSettingsFragment" and keeps
                // that entry. The bar then returns to the plain settings title without the up
                // arrow.
                getSupportFragmentManager().popBackStackImmediate("SetupSettingsFragment", 0);
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(false);
                    actionBar.setTitle(getString(R.string.einstellungen));
                }
            } else if (lastFragmentName != null && lastFragmentName.equals("SetupSettingsFragment")) {
                // A null name with the inclusive flag clears the whole back stack.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            // With an empty back stack, back closes the activity.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);

        // Load preference options from user
        SharedPreferences prefs = getSharedPreferences("com.example.calendarnotification", Context.MODE_PRIVATE);
        prefs.edit().apply();

        // Set theme
        if (prefs.getBoolean("IsNightMode", false)) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Launch onboard if the app is started for the first time
        SharedPreferences prefOnBoard = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The flag defaults to true when unset and is written as false right after onboarding
        // starts, so the intro shows once. This activity still builds its own UI underneath it.
        if(prefOnBoard.getBoolean("firstStart", true)) {

            // Open onboarding screen
            Intent i = new Intent(this, IntroActivity.class);
            startActivity(i);

            //Save the state
            SharedPreferences.Editor editor = prefOnBoard.edit();
            editor.putBoolean("firstStart", false);
            editor.apply();
        }
        setContentView(R.layout.activity_main);
        activityContext = this;
        currentActivity = this;

        // Bottom Navigation View
        BottomNavigationView navView = findViewById(R.id.nav_view);

        // Top-level destinations: Home, Help and Settings
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_help, R.id.navigation_settings)
                .build();
        // requireViewById throws if the layout lacks the host view, so the null check only covers
        // a missing controller.
        NavController navController = Navigation.findNavController(ActivityCompat.requireViewById(this, R.id.nav_host_fragment));
        if (navController == null) {
            throw new IllegalStateException("Activity " + this + " does not have a NavController set on " + R.id.nav_host_fragment);
        }
        // The three top-level ids get no up arrow. Other destinations show one, which
        // onOptionsItemSelected routes through onBackPressed.
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] results)
    {
        // Only request code 1 is handled here. An empty results array counts as a denial.
        if(requestCode == 1)
        {
            if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED)
                return;

            SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
            // The static flag takes the value stored before the reset, and the stored preference
            // is then set to false.
            EventLoader.birthdays = sharedpreferences.getBoolean("app.birthdays", false);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("app.birthdays", false);
            editor.apply();
        }
    }

    public static class SetupSettingsFragment extends PreferenceFragmentCompat
    {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            setPreferencesFromResource(R.xml.preferences_overview, rootKey);

            // Reaction to the test button
            Preference testButton = findPreference("app.testbutton");
            // Created once per preference screen and captured by the click listener below.
            SettingsDatabase mydb = new SettingsDatabase(activityContext);
            testButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Without calendar read permission, a press only asks for it (request code 0).
                    // The user must press again after granting.
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CALENDAR}, 0);
                    else {
                        // Load the calendars
                        EventLoader el = new EventLoader(activityContext);
                        // Must run before the selection below, because calendarNames is filled by
                        // this call.
                        el.loadCalendars();

                        // If user is opening app for first time: select everything to show
                        SharedPreferences prefOnBoard = PreferenceManager.getDefaultSharedPreferences(activityContext);

                        // While "firstOpening" is still true (its default when unset), each press
                        // replaces the selection with every loaded calendar name and saves it. The
                        // flag is not changed here.
                        if (prefOnBoard.getBoolean("firstOpening", true)) {
                            EventLoader.selectedCalendars.clear();
                            EventLoader.selectedCalendars.addAll(EventLoader.calendarNames);
                            mydb.saveCalendars(mydb);
                        }

                        // Load the events
                        el.loadEvents();
                        NotificationBuilder nb = new NotificationBuilder(activityContext);
                        NotificationCompat.Builder builder = nb.buildNotification(activityContext, getContext());
                        Notification notification = builder.build();
                        // Notification id 1 matches AlertReceiver, so a test notification replaces
                        // the daily one and the reverse.
                        nb.getNotificationManager().notify(1, notification);
                    }
                    return true;
                }

            });
        }
    }

    public void openBattery(View view)
    {
        // Opens BatteryManagement on top of this activity.
        Intent i = new Intent(this, BatteryManagement.class);
        startActivity(i);
    }
}
