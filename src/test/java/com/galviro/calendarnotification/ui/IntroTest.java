/*
 * Robolectric tests of the onboarding flow. Clearing the "firstStart" preference makes
 * MainActivity start the intro, which the helpers then build from that intent and drive through
 * its buttons. The helpers run the main looper after each start or click, so assertions see the
 * settled state. The slide list and the current slide are compared as classes, and asked() checks
 * the last permission request. The tests check that only missing permissions get a slide, that the
 * calendar slide holds the user until access is granted, and that finishing keeps the intro from
 * coming back.
 */
package com.galviro.calendarnotification.ui;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.galviro.calendarnotification.R;
import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.ui.home.HomeFragment;
import com.galviro.calendarnotification.ui.onboarding.*;

import androidx.preference.PreferenceManager;

import app.intro.ViewIds;
import host.Device;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    private IntroActivity intro;

    // Starts the app on a first start and opens the intro that MainActivity asked for.
    private void start() {
        // Removing the key, rather than writing false, gives the state of a fresh install.
        // commit() writes before it returns, so the value is in place when MainActivity is built.
        PreferenceManager.getDefaultSharedPreferences(Device.context()).edit().remove("firstStart").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        // Robolectric records started activities without launching them, so the test builds
        // IntroActivity itself from the intent MainActivity started.
        intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Device.idle();
    }

    /**
     * Idling after the click lets posted work, such as a page change, finish before the next
     * assertion.
     */
    private void press(int id) {
        intro.findViewById(id).performClick();
        Device.idle();
    }

    private Class<?> shown() {
        return intro.t.a(intro.r.getCurrentItem()).getClass();
    }

    private List<Class<?>> slides() {
        List<Class<?>> c = new ArrayList<>();
        for (int n = 0; n < intro.t.a(); n++) c.add(intro.t.a(n).getClass());
        return c;
    }

    /**
     * Requires exactly one permission in the last request. If nothing was requested, r is null and
     * the test fails.
     */
    private void asked(String permission, int code) {
        press(R.id.button);
        PermissionsRequest r = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[] {permission}, r.requestedPermissions);
        assertEquals(code, r.requestCode);
    }

    @Test
    public void firstStartWalksTheSlidesAsksForPermissionsFinishesAndShowsOnlyOnce() {
        start();
        assertEquals(List.of(IntroSlide.class, PermissionSlide.class, PermissionSlide2.class), slides());
        assertEquals(IntroSlide.class, shown());
        press(ViewIds.button_next);
        assertEquals(PermissionSlide.class, shown());
        // Without READ_CALENDAR, Next stays on the calendar slide and shows the calendar-access
        // toast instead.
        press(ViewIds.button_next);
        assertEquals(PermissionSlide.class, shown());
        assertEquals(intro.getString(R.string.kalendar_zugriff), ShadowToast.getTextOfLatestToast());
        press(ViewIds.button_back);
        assertEquals(IntroSlide.class, shown());
        press(ViewIds.button_next);
        asked(READ_CALENDAR, HomeFragment.permissionRequestCode);
        Device.grant(READ_CALENDAR);
        press(ViewIds.button_next);
        assertEquals(PermissionSlide2.class, shown());
        // The contacts slide requests with code 1, while the calendar slide uses HomeFragment's
        // code.
        asked(READ_CONTACTS, 1);
        assertFalse(intro.isFinishing());
        // Next finishes here although READ_CONTACTS was never granted, so the contacts slide does
        // not hold the user back.
        press(ViewIds.button_next);
        assertTrue(intro.isFinishing());

        // Clears the recorded started activities, so the null check below sees only what the
        // second MainActivity starts.
        shadowOf(intro).clearNextStartedActivities();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void onlyMissingPermissionsGetASlide() {
        // With calendar access already granted, the calendar slide is left out of the list.
        Device.grant(READ_CALENDAR);
        start();
        assertEquals(List.of(IntroSlide.class, PermissionSlide2.class), slides());
        press(ViewIds.button_next);
        Device.grant(READ_CONTACTS);
        press(R.id.button);
        // Once the grant is in place, the slide button requests nothing.
        assertNull(shadowOf(intro).getLastRequestedPermission());
        start();
        // With both permissions granted, only the intro slide remains, and Next finishes at once.
        assertEquals(List.of(IntroSlide.class), slides());
        press(ViewIds.button_next);
        assertTrue(intro.isFinishing());
    }
}
