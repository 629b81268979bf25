/*
 * Turns a radio selection in the sound dialog into a FragmentSound.playSound call, passing the
 * checked id, a raw resource name and the localized display string. Each case uses a raw name
 * identical to its id name, and ids outside the nine cases do nothing.
 */
package com.galviro.calendarnotification.ui.preferencefragments;

import android.widget.RadioGroup;

import com.galviro.calendarnotification.R;

public class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Gives access to the owning fragment through listener.fragment.
     */
    public final SoundPreferenceListener listener;

    public RadioCheckedListener(SoundPreferenceListener soundPreferenceListener) {
        this.listener = soundPreferenceListener;

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Example: checking R.id.eule calls playSound(R.id.eule, "eule",
        // getString(R.string.eule)), which stores the id and localized name in the fragment and
        // plays raw "eule"; R.id.standard stores its values but plays nothing.
        switch (checkedId) {
            case R.id.standard:
                listener.fragment.playSound(checkedId, "standard", listener.fragment.getString(R.string.standard));
                break;
            case R.id.mysterioes:
                listener.fragment.playSound(checkedId, "mysterioes", listener.fragment.getString(R.string.mysterioes));
                break;
            case R.id.eule:
                listener.fragment.playSound(checkedId, "eule", listener.fragment.getString(R.string.eule));
                break;
            case R.id.glocke:
                listener.fragment.playSound(checkedId, "glocke", listener.fragment.getString(R.string.glocke));
                break;
            case R.id.tuerklingel:
                listener.fragment.playSound(checkedId, "tuerklingel", listener.fragment.getString(R.string.tuerklingel));
                break;
            case R.id.rakete:
                listener.fragment.playSound(checkedId, "rakete", listener.fragment.getString(R.string.rakete));
                break;
            case R.id.echo:
                listener.fragment.playSound(checkedId, "echo", listener.fragment.getString(R.string.echo));
                break;
            case R.id.blitz:
                listener.fragment.playSound(checkedId, "blitz", listener.fragment.getString(R.string.blitz));
                break;
            case R.id.zen:
                listener.fragment.playSound(checkedId, "zen", listener.fragment.getString(R.string.zen));
                break;
        }
    }

}
