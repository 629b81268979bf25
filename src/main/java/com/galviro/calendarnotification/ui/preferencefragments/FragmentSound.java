package com.galviro.calendarnotification.ui.preferencefragments;

import android.content.Context;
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

import b.b.k.a_2;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.ui.ProVersion;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sound settings screen. Only pro users get the picker dialog; everyone else is sent to the
 * upgrade flow when the entry is clicked.
 */
public class FragmentSound extends PreferenceFragmentCompat {

    /**
     * Pending choice from the picker dialog. It is written to preferences only when
     * ConfirmClickListener runs. The defaults match the "standard" radio button.
     */
    public int soundId = R.id.standard;
    public String soundName = "standard";
    //Create the fragment
    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        a(R.xml.preferences_sound, rootKey);
        AppCompatActivity activity = ((AppCompatActivity) h());
        a_2 actionBar = activity.j();
        if (actionBar != null) {
            Drawable drawable = p().getDrawable(R.drawable.abc_ic_ab_back_material);
            // SRC_ATOP keeps the arrow's shape and replaces its colour with white.
            drawable.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);

            actionBar.c(true);
            actionBar.a(drawable);
            actionBar.a(p().getString(R.string.sixth_header));


        }
        // A single editor is created here and handed to SoundPreferenceListener, so every write
        // from the dialog goes through it.
        final SharedPreferences sharedPreferences = b.p.e.a(h());
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        final Preference pickSoundPreference = a("app.sound");
        // Passes the saved "sound" value, or the standard label when nothing has been saved yet.
        pickSoundPreference.a((CharSequence) sharedPreferences.getString("sound",b( R.string.standard)));
        final ProVersion proVersion = new ProVersion();
        // Non-pro users: R.layout.custom_switch goes into H, and g gets a handler that logs a
        // SELECT_CONTENT event and calls showUpgrade. Pro users get SoundPreferenceListener in g
        // instead.
        if (!proVersion.isPro((Context) h())) {
            pickSoundPreference.H =R.layout.custom_switch;
            pickSoundPreference.g = new Preference.e() {
                @Override
                public boolean a(Preference preference) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(h());
                    Bundle bundle = new Bundle();
                    String id = "10";
                    String item = "Upgrade Pro Sound";
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, item);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");


                    mFirebaseAnalytics.a.a(null, FirebaseAnalytics.Event.SELECT_CONTENT, bundle, false, true, null);
                    proVersion.showUpgrade(h());
                    return false;
                }
            };
        } else {
            pickSoundPreference.g = new SoundPreferenceListener(this,sharedPreferences,editor,pickSoundPreference);

        }


    }

    /**
     * Reports this screen to Firebase Analytics as "Sound" each time B() runs.
     */
    @Override
    public void B(){
        FragmentActivity activity = h();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setCurrentScreen(activity, "Sound", "Sound");
        F = true;
    }

    //play sound in dialog
    public void playSound(int id,String soundname,String sound){
        // soundname is the raw resource key and sound is the display name. Both fields are set
        // first, so picking "standard" still updates the pending choice even though nothing plays.
        soundId = id;
        soundName = sound;

        // "standard" has no raw file. Every other key must match a file name under res/raw,
        // because the lookup is by name at run time.
        if (!soundname.equals("standard")){
            int resID = p().getIdentifier(soundname, "raw", k().getPackageName());
            MediaPlayer mediaPlayer = MediaPlayer.create(h(), resID);
            mediaPlayer.start(); // no need to call prepare(); create() does that for you
        }


    }
}
