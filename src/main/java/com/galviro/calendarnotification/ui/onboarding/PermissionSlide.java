package com.galviro.calendarnotification.ui.onboarding;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.ui.home.HomeFragment;

import io.github.dreierf.materialintroscreen.SlideFragment;

/**
 * Diese Klasse zeigt die Berechtigungen für Kalender an
 * Diese Klasse wird nur angezeigt wenn keine
 * Kalenderberechtigungen vorhanden sind
 */
public class PermissionSlide extends SlideFragment {
    /**
     * Assigned in onCreateView and null until the view exists.
     */
    public Button permissionButton;

    /**
     * Diese Methode liefert eine Farbe
     */
    @Override
    public int I() {
        return R.color.blau;
    }

    /**
     * Diese Methode liefert eine Farbe
     */
    @Override
    public int J() {
        return R.color.schwarz_transparent;
    }

    /**
     * Diese Methode prüft ob die Berechtigung für den Kalender erteilt ist
     */
    @Override
    public boolean K() {
        // Reads the grant state on every call, so a grant from the system dialog counts without
        // recreating the slide.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Diese Methode liefert einen Text
     */
    @Override
    public String L() {
        return getString(R.string.kalendar_zugriff);
    }

    /**
     * Diese Methode zeigt den Permission Text an und setzt den Listener beim Button, der die Berechtigungen anfragt
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_slide, container, false);
        permissionButton = view.findViewById(R.id.button);

        permissionButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // Checked again on each tap, so no request is made once the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)
                            != PackageManager.PERMISSION_GRANTED) {
                    // The request code is HomeFragment.permissionRequestCode. A result handler has
                    // to match on that value.
                    ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_CALENDAR }, HomeFragment.permissionRequestCode);
                }
            }
        });
        return view;
    }
}
