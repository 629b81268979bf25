package com.galviro.calendarnotification.ui.onboarding;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.galviro.calendarnotification.activities.MainActivity;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

/**
 * Diese Klasse zeigt den Onboarding/Introduction Screen
 * Es wird ein normaler Intro Slide plus optional wenn keine Kalender-/Kontakte-
 * berechtigung vorhanden ist ein Permission Slide angezeigt
 */
public class IntroActivity extends MaterialIntroActivity {

    /**
     * Builds the slide list on each creation. The intro slide always comes first, then one slide
     * per missing permission, calendar before contacts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass setup has to run before any slide is added.
        super.onCreate(savedInstanceState);

        /* Schalter der Intro-Bibliothek aktivieren */
        r.i0 = true;

        /* Beim Wechsel der Slides folgt die Transparenz dem Übergangsfaktor */
        D.b = new d.a.a.a.n.a_2() {
            @Override
            public void a(View fragmentRootLayout, float translationFactor) {
                fragmentRootLayout.setAlpha(translationFactor);
            }
        };

        /** Standardslide wird als erste Seite hinzugefügt */
        IntroSlide introSlide = new IntroSlide();
        t.i.add(t.a(), introSlide);
        t.b();

        /** Prüfe ob Berechtigungen für Kalender vorhanden sind
         * Wenn keine vorhanden sind dann setze permissionslide in eine neue Seite */
        if (ContextCompat.checkSelfPermission(MainActivity.currentActivity, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            // Only added while READ_CALENDAR is not granted, so once it is granted later launches
            // skip this slide.
            PermissionSlide permissionSlide = new PermissionSlide();
            t.i.add(t.a(), permissionSlide);
            t.b();
        }

        /** Prüfe ob Berechtigungen für Kontakte vorhanden sind
         * Wenn keine vorhanden sind dann setze permissionslide in eine neue Seite */
        if (ContextCompat.checkSelfPermission(MainActivity.currentActivity, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            // The same rule applies for READ_CONTACTS. The two checks are independent, so zero,
            // one or two permission slides follow the intro.
            PermissionSlide2 permissionSlide2 = new PermissionSlide2();
            t.i.add(t.a(), permissionSlide2);
            t.b();
        }
    }
}
