/*
 * Builds the sound preference screen: it loads the preference XML, sets up the action bar, shows
 * the saved sound name as the summary of "app.sound", and wires that preference either to the
 * upgrade path or to SoundPreferenceListener's picker dialog. In the dialog, RadioCheckedListener
 * calls playSound, which records the chosen id and display name in soundId and soundName;
 * ConfirmClickListener later reads those two fields and writes them to shared preferences.
 * onResume reports the screen to Firebase Analytics.
 */
package com.galviro.calendarnotification.ui.preferencefragments;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import androidx.appcompat.app.ActionBar;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.ui.ProVersion;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FragmentSound extends PreferenceFragmentCompat {

    /**
     * Last picked radio id; starts at R.id.standard, is overwritten by playSound and is persisted
     * as "soundID" by ConfirmClickListener.
     */
    public int soundId = R.id.standard;
    /**
     * Display name paired with soundId; it holds the localized string passed as playSound's third
     * argument, not the raw resource name.
     */
    public String soundName = "standard";
    //Create the fragment
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_sound, rootKey);
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP with opaque white turns every visible pixel of the back arrow white while
            // keeping its shape.
            drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setTitle(getResources().getString(R.string.sixth_header));


        }
        // This single editor is passed through SoundPreferenceListener to ConfirmClickListener,
        // which writes and applies both keys.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // "app.sound" must exist in preferences_sound, otherwise the setSummary call below throws
        // NullPointerException.
        final Preference pickSoundPreference = findPreference("app.sound");
        // Until a sound has been confirmed, the summary falls back to the localized standard
        // string.
        pickSoundPreference.setSummary(sharedPreferences.getString("sound",getString( R.string.standard)));
        final ProVersion proVersion = new ProVersion();
        // Non-pro users: R.layout.custom_switch becomes the widget layout, and the click listener
        // logs a SELECT_CONTENT event and calls buyProVersion. Pro users get SoundPreferenceListener
        // as the click listener instead.
        if (!proVersion.isProVersion(getActivity())) {
            pickSoundPreference.setWidgetLayoutResource(R.layout.custom_switch);
            pickSoundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bundle = new Bundle();
                    String id = "10";
                    String item = "Upgrade Pro Sound";
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, item);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");


                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    proVersion.buyProVersion(getActivity());
                    // Returning false leaves the click unconsumed, so Preference's own click
                    // handling still runs after buyProVersion returns.
                    return false;
                }
            });
        } else {
            pickSoundPreference.setOnPreferenceClickListener(new SoundPreferenceListener(this,sharedPreferences,editor,pickSoundPreference));

        }


    }

    /**
     * Reports this screen to Firebase Analytics as "Sound" each time onResume() runs.
     */
    @Override
    public void onResume(){
        FragmentActivity activity = getActivity();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setCurrentScreen(activity, "Sound", "Sound");
        super.onResume();
    }

    //play sound in dialog
    public void playSound(int id,String soundname,String sound){
        // Both fields are set before playback, so a later confirm saves this choice, even for
        // "standard", which plays nothing.
        soundId = id;
        soundName = sound;

        if (!soundname.equals("standard")){
            // getIdentifier looks up the raw resource by name, for example "eule" from
            // RadioCheckedListener's eule case; a name with no raw resource yields 0.
            int resID = getResources().getIdentifier(soundname, "raw", getContext().getPackageName());
            MediaPlayer mediaPlayer = MediaPlayer.create(getActivity(), resID);
            mediaPlayer.start(); // no need to call prepare(); create() does that for you
            // Releasing on completion frees the player once it finishes, since no reference to it
            // is kept.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        }


    }
}
