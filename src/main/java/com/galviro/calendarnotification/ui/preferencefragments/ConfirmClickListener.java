/*
 * Saves the fragment's current soundName under "sound" and soundId under "soundID" through the
 * shared editor, shows that name as the preference summary, then closes the dialog.
 */
package com.galviro.calendarnotification.ui.preferencefragments;

import android.app.Dialog;
import android.view.View;

public class ConfirmClickListener implements View.OnClickListener {
    public final SoundPreferenceListener listener;
    public final Dialog dialog;

    public ConfirmClickListener(SoundPreferenceListener soundPreferenceListener, Dialog dialog) {
        this.listener = soundPreferenceListener;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        // Values come from the fragment fields that playSound last set, not from reading the
        // dialog's radio group.
        listener.editor.putString("sound", listener.fragment.soundName);
        listener.editor.apply();
        listener.editor.putInt("soundID", listener.fragment.soundId);
        listener.editor.apply();

        listener.preference.setSummary(listener.fragment.soundName);
        dialog.dismiss();
    }
}
