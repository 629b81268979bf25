package com.galviro.calendarnotification.ui.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.calendar.core.ui.help.HelpViewModel;

import com.galviro.calendarnotification.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * This fragment contains options for user interaction with the app
 * (e.g. send email on the given email address)
 */
public class HelpFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // Retrieve the ViewModel instance
        HelpViewModel helpViewModel =
                new ViewModelProvider(this).get(HelpViewModel.class);

        // Inflate the layout corresponding to this fragment
        View root = inflater.inflate(R.layout.fragment_help, container, false);

        // Create the necessary buttons and attach listeners
        Button sendButton = root.findViewById(R.id.emailbutton);
        // Both buttons share this fragment as their listener, so onClick tells them apart by view
        // id; a new button needs its own case there.
        Button privacyButton = root.findViewById(R.id.datenschutz);
        sendButton.setOnClickListener(this);
        privacyButton.setOnClickListener(this);

        // Commit a new transaction for the SetupSettingsFragment
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        // The name is set on the transaction before it is committed on the next line.
        fragmentTransaction.addToBackStack(
                "SetupSettingsFragment");
        fragmentTransaction.commit();

        return root;
    }

    /**
     * This method is used for differentiating between clicking on different buttons
     * and execute the specific commands:
     *     1. Button.emailbutton is used for sending user feedback
     *     2. Button.datenschutz is used for opening the privacy statement
     * @param v - the clicked button
     */
    public void onClick(View v) {
        // The analytics instance is looked up on every click; both cases log through it before
        // they start any Intent.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        switch (v.getId()) {
            case R.id.emailbutton:
                Bundle params = new Bundle();
                // Item ids "6" and "7" continue the ids "1" to "5" logged from the home list, so
                // keep them distinct when adding buttons.
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "6");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Email senden");
                params.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Email senden");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                // Create an Intent and put several extras:
                // mailto -> makes sure only email apps are talking to this intent
                // body -> the preformed message with the user
                // email -> the general address
                String[] TO = {"feedback@mail.example"};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hilfe oder Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi Sam, ");

                // The Toast in the catch branch stands in for an uncaught
                // ActivityNotFoundException.
                try {
                    // Send the Intent with the startActivity() function
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    // Reached only if startActivity did not throw, so the screen closes only after
                    // the chooser was started.
                    getActivity().finish();
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(),
                            "There is no email client installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.datenschutz:
                Bundle params2 = new Bundle();
                params2.putString(FirebaseAnalytics.Param.ITEM_ID, "7");
                params2.putString(FirebaseAnalytics.Param.ITEM_NAME, "Datenschutz");
                params2.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "Datenschutz");
                params2.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "button");
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params2);

                // Create a new Intent with VIEW to open the website and the specific URI
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                // BROWSABLE limits the match to activities that accept links opened from a
                // browsable context.
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse("https://privacy.example/policy"));
                // With no matching activity, a Toast is shown instead of an uncaught exception.
                try {
                    startActivity(browserIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(),
                            "There is no browser installed.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // "Help" is reported as the current screen before the call is passed on to super.onResume().
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), "Help", "Help");
        super.onResume();
    }
}
