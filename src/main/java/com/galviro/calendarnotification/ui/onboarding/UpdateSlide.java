package com.galviro.calendarnotification.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galviro.calendarnotification.R;

import io.github.dreierf.materialintroscreen.SlideFragment;

/**
 * Diese Klasse zeigt die Unterseite eines Updates an
 */
public class UpdateSlide extends SlideFragment {

    /**
     * Diese Methode liefert eine Farbe
     */
    @Override
    public int I() {
        // Yellow sets this slide apart; the second color is the transparent black shared by all
        // slides.
        return R.color.gelb;
    }

    /**
     * Diese Methode liefert eine Farbe
     */
    @Override
    public int J() {
        return R.color.schwarz_transparent;
    }

    /**
     * Diese Methode erzeugt die Ansicht des Slides
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_update_slide, container, false);
    }
}
