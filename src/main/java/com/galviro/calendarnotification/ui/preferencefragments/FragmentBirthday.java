/*
 * Builds the birthday settings screen from R.xml.preferences_birthday, titles the action bar and
 * wires two switches. The birthday-icon switch either starts the pro upgrade in non-pro installs
 * or is made dependent on the birthday switch in pro installs. Turning the birthday switch on asks
 * for contacts permission when it is missing. onResume reports the screen to Firebase Analytics.
 */
package com.galviro.calendarnotification.ui.preferencefragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import androidx.appcompat.app.ActionBar;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.ui.ProVersion;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Einstellungsfragment für Geburtstage
 */
public class FragmentBirthday extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_birthday, rootKey);

        FragmentActivity context = getActivity();
        // Einstellen einer Überschrift
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        // Same action-bar setup as the other settings screens, with a white back arrow and the
        // fourth_header title, skipped when the activity has no support action bar.
        if (actionBar != null) {
            // Icon einfärben auf Weiß
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            // Zurück-Icon
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Icon Grafik ändern
            actionBar.setHomeAsUpIndicator(upArrow);
            // Überschriftentext ändern
            actionBar.setTitle(getResources().getString(R.string.fourth_header));
        }

        final ProVersion proVersion = new ProVersion();
        Preference prefBirthdaysIcon = findPreference("app.birthdaysIcon");

        /* Pro-Funktion: in der Free-Version startet eine Änderung das Upgrade,
         * sonst wird die Abhängigkeit auf app.birthdays gesetzt
         */
        if (!proVersion.isProVersion(getActivity())) {
            // In non-pro installs the custom widget layout replaces the normal switch widget and
            // every change goes to the upgrade flow; returning true still saves the new value.
            prefBirthdaysIcon.setWidgetLayoutResource(R.layout.custom_switch);
            prefBirthdaysIcon.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bundle = new Bundle();
                    // ITEM_ID "8" with "Upgrade Pro BI" tags this as the birthday-icon upgrade
                    // attempt, distinct from the wake-lock one ("9").
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "8");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Upgrade Pro BI");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Upgrade Pro BI");
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                    /* Event select_content protokollieren */
                    mFirebaseAnalytics.logEvent("select_content", bundle);

                    proVersion.buyProVersion(getActivity());
                    return true;
                }
            });
        } else {
            // With the dependency set, the icon switch is disabled whenever app.birthdays is off;
            // the non-pro branch sets no dependency, so its switch stays tappable to reach the
            // upgrade.
            prefBirthdaysIcon.setDependency("app.birthdays");
        }

        Preference prefBirthdays = findPreference("app.birthdays");

        /* Wenn eingeschaltet und Berechtigungen nicht vorliegen, dann Kontakte-Berechtigung anfragen */
        prefBirthdays.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is cast to boolean, so app.birthdays must be a two-state preference;
                // only a change to true can trigger the request, and switching off never asks.
                if ((boolean) newValue) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is what the host activity receives in its permission
                        // result callback; the contacts slide of the onboarding uses the same
                        // code.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 1);
                    }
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
        // Reported as screen "Birthday" each time the fragment resumes.
        mFirebaseAnalytics.setCurrentScreen(activity, "Birthday", "Birthday");
        super.onResume();
    }
}
