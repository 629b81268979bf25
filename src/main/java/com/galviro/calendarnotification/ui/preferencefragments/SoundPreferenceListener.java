/*
 * Opens a non-cancelable dialog holding a radio group of sounds and preselects the one saved under
 * "soundID". It wires selection changes to RadioCheckedListener, the first button to dismiss and
 * the second to ConfirmClickListener. Its four fields act as shared state: RadioCheckedListener
 * and ConfirmClickListener reach the fragment, editor and preference through this object.
 */
package com.galviro.calendarnotification.ui.preferencefragments;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.preference.Preference;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.MainActivity;

public class SoundPreferenceListener implements Preference.OnPreferenceClickListener {
    public final FragmentSound fragment;
    public final SharedPreferences preferences;
    public final SharedPreferences.Editor editor;
    public final Preference preference;

    public SoundPreferenceListener(FragmentSound fragment, SharedPreferences sharedPreferences, SharedPreferences.Editor editor, Preference preference) {
        this.fragment = fragment;
        this.preferences = sharedPreferences;
        this.editor = editor;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        // The dialog is built on MainActivity.currentActivity rather than the fragment's activity,
        // so that static field must hold a live activity whenever the preference is clicked.
        final Dialog dialog = new Dialog(MainActivity.currentActivity);


        // With cancel disabled, back presses and outside taps do not close it; only the two
        // buttons do.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.radiogroup_sound);

        RadioGroup radioGroup = dialog.findViewById(R.id.radiogroup);
        // Falls back to R.id.standard when nothing is saved; a saved id matching none of the cases
        // leaves the check state as the layout sets it.
        int selectedButton = preferences.getInt("soundID", R.id.standard);
        switch (selectedButton) {
            case R.id.standard: {
                radioGroup.check(R.id.standard);
                break;
            }
            case R.id.mysterioes: {
                radioGroup.check(R.id.mysterioes);
                break;
            }
            case R.id.eule: {
                radioGroup.check(R.id.eule);
                break;
            }
            case R.id.glocke: {
                radioGroup.check(R.id.glocke);
                break;
            }
            case R.id.tuerklingel: {
                radioGroup.check(R.id.tuerklingel);
                break;
            }
            case R.id.rakete: {
                radioGroup.check(R.id.rakete);
                break;
            }
            case R.id.echo: {
                radioGroup.check(R.id.echo);
                break;
            }
            case R.id.blitz: {
                radioGroup.check(R.id.blitz);
                break;
            }

            case R.id.zen: {
                radioGroup.check(R.id.zen);
                break;
            }

        }

        // Installed after the preselection, so opening the dialog does not call playSound for the
        // saved sound.
        radioGroup.setOnCheckedChangeListener(new RadioCheckedListener(this));

        dialog.setTitle(fragment.getString(R.string.sound_wählen));
        dialog.show();

        Button cancelButton = dialog.findViewById(R.id.button1);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without writing anything to preferences.
                dialog.dismiss();
            }
        });
        Button confirmButton = dialog.findViewById(R.id.button2);
        confirmButton.setOnClickListener(new ConfirmClickListener(this, dialog));

        // Returning false lets Preference continue its own click handling after the dialog opens.
        return false;
    }
}
