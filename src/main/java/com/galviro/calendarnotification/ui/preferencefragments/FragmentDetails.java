package com.galviro.calendarnotification.ui.preferencefragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import b.b.k.a_2;

import com.galviro.calendarnotification.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Einstellungsfragment für Details
 */
public class FragmentDetails extends PreferenceFragmentCompat {
    /**
     * Only loads preferences_details and sets the header; no preference listeners are attached
     * here.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_details, rootKey);

        FragmentActivity context = h();
        // Einstellen einer Überschrift
        a_2 actionBar = ((AppCompatActivity) context).j();
        // Without an action bar the header stays as it was. The cast above still requires an
        // AppCompatActivity host.
        if (actionBar != null) {
            // Icon einfärben auf Weiß
            Drawable upArrow = p().getDrawable(R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP keeps the arrow's shape and paints it white.
            upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            // Zurück-Icon
            actionBar.c(true);
            // Icon Grafik ändern
            actionBar.a(upArrow);
            // Überschriftentext ändern
            actionBar.a(p().getString(R.string.second_header));
        }
    }

    @Override
    public void B() {
        FragmentActivity currentView = h();
        /* Firebase Berichterstattung welche Ansicht gerade geöffnet ist */
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(currentView);
        mFirebaseAnalytics.setCurrentScreen(currentView, "Details", "Details");
        F = true;
    }
}
