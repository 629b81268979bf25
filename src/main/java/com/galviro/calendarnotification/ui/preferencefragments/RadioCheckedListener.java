package com.galviro.calendarnotification.ui.preferencefragments;

import android.widget.RadioGroup;

import com.galviro.calendarnotification.R;

/**
 * Maps each radio button id to its raw resource key and its localized display name, then hands
 * both to playSound.
 */
public class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final SoundPreferenceListener listener;

    public RadioCheckedListener(SoundPreferenceListener soundPreferenceListener) {
        this.listener = soundPreferenceListener;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Adding a sound needs a case here, a case in SoundPreferenceListener, and a raw file
        // named like the key. An id that is not listed leaves the pending choice unchanged.
        switch (checkedId) {
            case R.id.standard:
                // "standard" only records the choice; playSound plays nothing for it.
                listener.f.playSound(checkedId, "standard", listener.f.getString(R.string.standard));
                break;
            case R.id.mysterioes:
                listener.f.playSound(checkedId, "mysterioes", listener.f.getString(R.string.mysterioes));
                break;
            case R.id.eule:
                listener.f.playSound(checkedId, "eule", listener.f.getString(R.string.eule));
                break;
            case R.id.glocke:
                listener.f.playSound(checkedId, "glocke", listener.f.getString(R.string.glocke));
                break;
            case R.id.tuerklingel:
                listener.f.playSound(checkedId, "tuerklingel", listener.f.getString(R.string.tuerklingel));
                break;
            case R.id.rakete:
                listener.f.playSound(checkedId, "rakete", listener.f.getString(R.string.rakete));
                break;
            case R.id.echo:
                listener.f.playSound(checkedId, "echo", listener.f.getString(R.string.echo));
                break;
            case R.id.blitz:
                listener.f.playSound(checkedId, "blitz", listener.f.getString(R.string.blitz));
                break;
            case R.id.zen:
                listener.f.playSound(checkedId, "zen", listener.f.getString(R.string.zen));
                break;
        }
    }

}
