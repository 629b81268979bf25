/*
 * Builds the app-settings screen from R.xml.preferences_appsettings and wires three entries. In
 * non-pro installs the wake-lock switch becomes an upgrade trigger that logs an analytics event.
 * The dark-mode switch flips a stored night-mode flag and applies it at once, and the battery
 * entry opens the system battery-optimization list. onResume reports the screen name to Firebase
 * Analytics each time the fragment becomes visible.
 */
package com.galviro.calendarnotification.ui.preferencefragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.ui.ProVersion;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Einstellungsfragment für App-Eigene-Einstellungen
 */
public class FragmentAppSettings extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_appsettings, rootKey);

        final ProVersion proVersion = new ProVersion();

        // Only when ProVersion reports a non-pro install is the wake-lock switch rewired; pro
        // installs keep the plain switch from the XML.
        if (!proVersion.isProVersion(getActivity())) {
            // The key must exist in preferences_appsettings, otherwise findPreference returns null
            // and the next call throws.
            Preference prefWakeLock = findPreference("app.wakeLock");
            /* Bindet eigenes Layout */
            prefWakeLock.setWidgetLayoutResource(R.layout.custom_switch);
            /* Bei Änderung wird das ProVersion-Upgrade gestartet */
            prefWakeLock.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    /* Firebase Berichterstattung wie viele einen Upgrade Versuch starten */
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bundle = new Bundle();
                    // ITEM_ID "9" with item name "Upgrade Pro WL" separates this upgrade attempt
                    // from the birthday-icon one, which logs "8".
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "9");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Upgrade Pro WL");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Upgrade Pro WL");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                    /* Event select_content protokollieren */
                    mFirebaseAnalytics.logEvent("select_content", bundle);
                    proVersion.buyProVersion(getActivity());
                    // Returning true lets the switch store the new value, so the toggle changes
                    // state even though the purchase flow was started.
                    return true;
                }
            });
        }

        // The host activity must be an AppCompatActivity, since the cast below throws otherwise;
        // without a support action bar the arrow and title are skipped.
        FragmentActivity context = getActivity();
        // Einstellen einer Überschrift
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            // Icon einfärben auf Weiß
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP with opaque white recolours every drawn pixel of the arrow white while
            // keeping its shape.
            upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            // Zurück-Icon
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Icon Grafik ändern
            actionBar.setHomeAsUpIndicator(upArrow);
            // Überschriftentext ändern
            actionBar.setTitle(getResources().getString(R.string.third_header));
        }

        Preference mode = findPreference("app.darkmode");
        Preference battery = findPreference("app.batterySaverOff");

        /* Erkenne einen Switchwechsel und ändere das Grafikdesign zu Hell oder Dunkel */
        mode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                /* Überprüfe ob es bereits dunkel ist und tausche mit dem anderen Design */
                SharedPreferences mode =  getActivity().getSharedPreferences("com.example.calendarnotification", Context.MODE_PRIVATE);
                SharedPreferences.Editor modeEditor = mode.edit();
                modeEditor.apply();

                // The flag is inverted from its stored value rather than taken from newValue, so
                // each change event flips it once: a stored false becomes true and night mode
                // turns on.
                modeEditor.putBoolean("IsNightMode", !mode.getBoolean("IsNightMode", false));
                modeEditor.commit();
                /* Aktiviere das Design sofort */
                SharedPreferences mode2 =  getActivity().getSharedPreferences("com.example.calendarnotification", Context.MODE_PRIVATE);
                mode2.edit().apply();
                // Reading the flag back after commit() means the mode applied matches what was
                // just written; true selects MODE_NIGHT_YES, false MODE_NIGHT_NO.
                AppCompatDelegate.setDefaultNightMode(mode2.getBoolean("IsNightMode", false)
                        ? AppCompatDelegate.MODE_NIGHT_YES
                        : AppCompatDelegate.MODE_NIGHT_NO);
                return true;
            }
        });

        /* Öffne die Akkuoptimierungs-Einstellungen von Android */
        battery.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent();
                // The battery-optimization settings action exists only from API 23 (Android 6.0);
                // on older versions the click is consumed without opening anything.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        /* Firebase Berichterstattung welche Ansicht gerade geöffnet ist */
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Screen name and class override are both "AppSettings", so analytics lists this screen
        // under that label.
        mFirebaseAnalytics.setCurrentScreen(activity, "AppSettings", "AppSettings");
        super.onResume();
    }
}
