package com.galviro.calendarnotification.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galviro.calendarnotification.R;

import io.github.dreierf.materialintroscreen.SlideFragment;

/**
 * Diese Klasse stellt die Unterseite des Introductions dar
 */
public class IntroSlide extends SlideFragment {

    /**
     * Diese Methode liefert eine Farbe
     */
    @Override
    public int I() {
        return R.color.tuerkis;
    }

    /**
     * Diese Methode liefert eine Farbe
     */
    @Override
    public int J() {
        // This is the same transparent black used by every slide in this package.
        return R.color.schwarz_transparent;
    }

    /**
     * Diese Methode erzeugt die Ansicht des Slides
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_intro_slide, container, false);
    }
}
