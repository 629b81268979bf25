/*
 * Shows the filter settings from R.xml.preferences_filter and titles the action bar. It fills the
 * number-of-days drop-down with one of two resource array pairs, depending on whether ProVersion
 * reports a pro install. onResume reports the screen to Firebase Analytics.
 */
package com.galviro.calendarnotification.ui.preferencefragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.DropDownPreference;
import androidx.preference.PreferenceFragmentCompat;

import androidx.appcompat.app.ActionBar;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.ui.ProVersion;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Einstellungsfragment für Filtereinstellungen
 */
public class FragmentFilter extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_filter, rootKey);

        FragmentActivity context = getActivity();
        // Einstellen einer Überschrift
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        // Same header setup as the other settings screens, here with first_header; nothing happens
        // without a support action bar.
        if (actionBar != null) {
            // Icon einfärben auf Weiß
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            // Zurück-Icon
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Icon Grafik ändern
            actionBar.setHomeAsUpIndicator(upArrow);
            // Überschriftentext ändern
            actionBar.setTitle(getResources().getString(R.string.first_header));
        }

        final ProVersion proVersion = new ProVersion();
        // May be null when preferences_filter has no app.numberOfDays entry; both branches check
        // for that and then leave the drop-down as defined in the XML.
        final DropDownPreference num = findPreference("app.numberOfDays");

        /* Hole je nach Pro-Version die Auswahlwerte und Daten aus den Arrays in den Ressourcen und setze sie ein */
        if (!proVersion.isProVersion(getActivity())) {
            if (num != null) {
                // Entries are the labels shown in the list and entry values are what gets stored,
                // so each label array must pair with its data array position by position: the free
                // pair is number_of_days with number_of_days_data, the pro pair number_of_days_pro
                // with number_of_days_data_pro.
                num.setEntries(num.getContext().getResources().getTextArray(R.array.number_of_days));
                num.setEntryValues(num.getContext().getResources().getTextArray(R.array.number_of_days_data));
            }
        } else {
            if (num != null) {
                num.setEntries(num.getContext().getResources().getTextArray(R.array.number_of_days_pro));
                num.setEntryValues(num.getContext().getResources().getTextArray(R.array.number_of_days_data_pro));
            }
        }
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        /* Firebase Berichterstattung welche Ansicht gerade geöffnet ist */
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Screen name and class override are both "Filter".
        mFirebaseAnalytics.setCurrentScreen(activity, "Filter", "Filter");
        super.onResume();
    }
}
