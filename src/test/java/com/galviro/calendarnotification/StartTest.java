/*
 * Starts MainActivity as on a first launch. It checks that the activity opens the intro, fills the
 * home list, and reaches the help and settings tabs.
 */
package com.galviro.calendarnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.galviro.calendarnotification.activities.MainActivity;
import com.galviro.calendarnotification.ui.onboarding.IntroActivity;

import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensIntroOverHomeAndTheTabsReachHelpAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.idle();

        // The first start launches IntroActivity on top, while the home screen stays built
        // underneath.
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ListView rows = main.findViewById(R.id.listMain);
        // The list has five rows while unpaid, the fifth being the upgrade row; the status text
        // reads off because no alarm is set.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals(main.getString(R.string.gopro), rows.getAdapter().getItem(4));
        assertEquals(main.getString(R.string.notification_off), ((TextView) main.findViewById(R.id.textView)).getText().toString());

        main.findViewById(R.id.navigation_help).performClick();
        Device.idle();
        // The mail button exists only in the help layout, so finding it proves the tab switch.
        assertNotNull(main.findViewById(R.id.emailbutton));

        main.findViewById(R.id.navigation_settings).performClick();
        Device.idle();
        assertEquals(main.getString(R.string.einstellungen), main.getSupportActionBar().getTitle().toString());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("SetupSettingsFragment"));
    }
}
