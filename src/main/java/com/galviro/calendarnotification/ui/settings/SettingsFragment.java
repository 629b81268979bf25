/*
 * Inflates the settings layout and fills its R.id.settings container through the activity's
 * fragment manager: with SetupSettingsFragment on first creation, and possibly with
 * FragmentAppSettings on recreation. Each transaction is added to the back stack under its tag
 * name. onResume reports the screen to Firebase Analytics as "Settings".
 */
package com.galviro.calendarnotification.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.settings.SettingsViewModel;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.ui.preferencefragments.FragmentAppSettings;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsFragment extends Fragment {




    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        SettingsViewModel settingsViewModel = new ViewModelProvider(this).get(SettingsViewModel.class);

        View root = inflater.inflate(R.layout.settings_activity, container, false);
        // Read before any transaction below is committed; commit is asynchronous, so a commit made
        // during this call is not included in the count.
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        // savedInstanceState is null only on first creation; after recreation the manager restores
        // its own fragments, so repeating this branch would stack a second SetupSettingsFragment.
        if (savedInstanceState == null) {
            FragmentManager manager = getActivity().getSupportFragmentManager();

            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.settings, new MainActivity.SetupSettingsFragment(),"SetupSettingsFragment");
            // This back-stack entry lets the back action remove SetupSettingsFragment from
            // R.id.settings again.
            transaction.addToBackStack("SetupSettingsFragment");
            transaction.commit();
        }else{
            // On recreation with count of 2 or more, a FragmentAppSettings is added under
            // "PreferenceFragment" unless the fragment manager has restored one. Below 2, nothing is added.
            if(count >= 2 && getActivity().getSupportFragmentManager().findFragmentByTag("PreferenceFragment") == null) {


                FragmentManager manager = getActivity().getSupportFragmentManager();

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.settings, new FragmentAppSettings(),"PreferenceFragment");
                transaction.addToBackStack("PreferenceFragment");
                transaction.commit();
            }
        }
        return root;

    }


    @Override
    public void onResume(){
        FragmentActivity activity = getActivity();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setCurrentScreen(activity, "Settings", "Settings");
        super.onResume();
    }


}
