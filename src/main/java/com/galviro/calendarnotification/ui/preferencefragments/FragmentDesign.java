package com.galviro.calendarnotification.ui.preferencefragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;

import com.galviro.calendarnotification.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaredrummler.android.colorpicker.ColorPreferenceCompat;

/**
 * Einstellungsfragment für Grafikdesigneinstellungen
 */
public class FragmentDesign extends PreferenceFragmentCompat {

    /**
     * Each color picker is shown only while its custom-color flag is set. Each switch adds or
     * removes its picker at runtime and attaches the listener that stores the chosen color.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_design, rootKey);

        // Speicher holen welches wird benötigt um Momentangrafikdesign zu erhalten
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Soll es das eigene Textdesign anzeigen, wennnicht, dann verstecke diese Einstellungsmöglichkeit
        final boolean isCustomTextColor = prefs.getBoolean("isCustomTextColor", false);
        // Soll es das eigene Hintergrunddesign anzeigen, wennnicht, dann verstecke diese Einstellungsmöglichkeit
        final boolean isCustomBackgroundColor = prefs.getBoolean("isCustomBackgroundColor", false);
        // One editor is shared by every listener in this fragment. Each write calls apply, so
        // values persist asynchronously.
        final SharedPreferences.Editor editor = prefs.edit();

        /* Definiert Eigenschaften für die Kategorie, welche die Einstellungen für das individuelle Design darstellt */
        final PreferenceCategory appearancecategory = findPreference("category_design");
        /* Definiert Eigenschaften für den ColorPicker für den Text */
        final Preference textPicker = findPreference("app.text_color_picker");
        /* Definiert Eigenschaften für den ColorPicker für den Hintergrund */
        final Preference backPicker = findPreference("app.background_color_picker");

        /* Wenn kein individuelles Text-Design gesetzt ist, dann verstecke die ColorPicker-Einstellungsmöglichkeit */
        if (!isCustomTextColor) {
            appearancecategory.removePreference(textPicker);
        }
        else {
            // "Wenn eine Farbe ausgewählt wurde"
            findPreference("app.text_color_picker").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The picker must deliver an Integer; any other type makes this unboxing cast
                    // throw.
                    int val = (int)newValue;
                    // The text color goes to textColorSaved; the background picker uses
                    // backgroundColorSaved.
                    editor.putInt("textColorSaved", val);
                    editor.apply();
                    return true;
                }
            });
        }

        /* Wenn kein individuelles Hintergrunds-Design gesetzt ist, dann verstecke die ColorPicker-Einstellungsmöglichkeit */
        if (!isCustomBackgroundColor) {
            appearancecategory.removePreference(backPicker);
        } else {
            findPreference("app.background_color_picker").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    int val = (int) newValue;
                    editor.putInt("backgroundColorSaved", val);
                    editor.apply();
                    return true;
                }
            });
        }

        FragmentActivity context = getActivity();
        // Einstellen einer Überschrift
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        if (actionBar != null) {
            // Icon einfärben auf Weiß
            Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            // Zurück-Icon
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Icon Grafik ändern
            actionBar.setHomeAsUpIndicator(upArrow);
            // Überschriftentext ändern
            actionBar.setTitle(getResources().getString(R.string.fifth_header));
        }

        /* Wenn sich bei diesem Schalter etwas ändert, soll überprüft werden ob der Anwender ein Custom-Text-Design möchte und wenn ja,
         * dann wird der Zugriff auf die ColorPicker freigegeben */
        Preference textSwitch = findPreference("app.is_custom_text_color");
        textSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is compared with the string "isCustomTextColor". Any other value,
                // including a Boolean, takes the else branch.
                if (newValue.equals("isCustomTextColor")) {
                    editor.putBoolean("isCustomTextColor", true);
                    editor.apply();
                    appearancecategory.addPreference(textPicker);
                    // The listener is attached here as well, because the one above is only set
                    // when the flag was already on at creation.
                    ColorPreferenceCompat colorPref = findPreference("app.text_color_picker");
                    colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            int val = (int)newValue;
                            editor.putInt("textColorSaved", val);
                            editor.apply();
                            return true;
                        }
                    });
                } else {
                    // Only the flag is cleared; textColorSaved is left as it is.
                    editor.putBoolean("isCustomTextColor", false);
                    editor.apply();
                    appearancecategory.removePreference(textPicker);
                }
                return true;
            }
        });

        /* Wenn sich bei diesem Schalter etwas ändert, soll überprüft werden ob der Anwender ein Custom-Hintergrunds-Design möchte und wenn ja,
         * dann wird der Zugriff auf die ColorPicker freigegeben */
        Preference backgroundSwitch = findPreference("app.is_custom_background_color");
        backgroundSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The same string rule applies: only the exact value "isCustomBackgroundColor"
                // enables the picker.
                if (newValue.equals("isCustomBackgroundColor")) {
                    editor.putBoolean("isCustomBackgroundColor", true);
                    editor.apply();
                    appearancecategory.addPreference(backPicker);
                    // The listener is attached again for the case where the flag was off at
                    // creation.
                    ColorPreferenceCompat colorPref = findPreference("app.background_color_picker");
                    colorPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            int val = (int)newValue;
                            editor.putInt("backgroundColorSaved", val);
                            editor.apply();
                            return true;
                        }
                    });
                } else {
                    // Only the flag is cleared; backgroundColorSaved is left as it is.
                    editor.putBoolean("isCustomBackgroundColor", false);
                    editor.apply();
                    appearancecategory.removePreference(backPicker);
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
        mFirebaseAnalytics.setCurrentScreen(activity, "Design", "Design");
        super.onResume();
    }
}
