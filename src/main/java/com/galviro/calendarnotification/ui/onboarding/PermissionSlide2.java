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

import io.github.dreierf.materialintroscreen.SlideFragment;

/**
 * Diese Klasse zeigt die Berechtigungen für Kontakte an
 * Diese Klasse wird nur angezeigt wenn keine
 * Kontaktberechtigungen vorhanden sind
 */
public class PermissionSlide2 extends SlideFragment {
    /**
     * Assigned in onCreateView and null until the view exists.
     */
    public Button permissionButton;

    /**
     * Diese Methode liefert eine Farbe
     */
    @Override
    public int I() {
        return R.color.rot;
    }

    /**
     * Diese Methode liefert eine Farbe
     */
    @Override
    public int J() {
        return R.color.schwarz_transparent;
    }

    /**
     * Diese Methode zeigt den Permission Text an und setzt den Listener beim Button, der die Berechtigungen anfragt
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_slide2, container, false);
        permissionButton = view.findViewById(R.id.button);

        permissionButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // Requests only while READ_CONTACTS is still missing, so taps after a grant do
                // nothing.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The request code here is the literal 1, not the HomeFragment code used by
                    // the calendar slide. A result handler has to match on 1.
                    ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.READ_CONTACTS }, 1);
                }
            }
        });
        return view;
    }
}
