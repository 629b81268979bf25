/*
 * Shows the details settings from R.xml.preferences_details without extra listeners; it only
 * styles the action bar with a white back arrow and the second_header title and reports the screen
 * to Firebase Analytics on every resume.
 */
package com.galviro.calendarnotification.ui.preferencefragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import androidx.appcompat.app.ActionBar;

import com.galviro.calendarnotification.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Einstellungsfragment für Details
 */
public class FragmentDetails extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_details, rootKey);

        FragmentActivity context = getActivity();
        // Einstellen einer Überschrift
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        // Skipped when the host has no support action bar; the cast before it throws if the host
        // is not an AppCompatActivity.
        if (actionBar != null) {
            // Icon einfärben auf Weiß
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            // Tints the back arrow opaque white with SRC_ATOP so only its drawn pixels change
            // colour.
            upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            // Zurück-Icon
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Icon Grafik ändern
            actionBar.setHomeAsUpIndicator(upArrow);
            // Überschriftentext ändern
            actionBar.setTitle(getResources().getString(R.string.second_header));
        }
    }

    @Override
    public void onResume() {
        FragmentActivity activity = getActivity();
        /* Firebase Berichterstattung welche Ansicht gerade geöffnet ist */
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        // Both screen name and class override are "Details".
        mFirebaseAnalytics.setCurrentScreen(activity, "Details", "Details");
        super.onResume();
    }
}
