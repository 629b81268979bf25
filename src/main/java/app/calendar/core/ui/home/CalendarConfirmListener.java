/*
 * Turns the checked rows of the shared calendar list into the static calendar selection when the
 * user confirms. It saves that selection through the fragment's database helper and then closes
 * the dialog.
 */
package app.calendar.core.ui.home;

import android.app.Dialog;
import android.util.SparseBooleanArray;
import android.view.View;

import app.events.EventLoader;

import com.galviro.calendarnotification.ui.home.HomeFragment;

/**
 * Confirm button of the calendar dialog: the checked calendar names become the selection, which
 * is saved before the dialog closes.
 */
public class CalendarConfirmListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final Dialog dialog;

    public CalendarConfirmListener(HomeFragment homeFragment, Dialog dialog) {
        this.fragment = homeFragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Positions missing from the sparse array read as false, so untouched rows count as
        // unchecked. Clearing first drops any name unchecked now, and with nothing checked an
        // empty selection is saved.
        SparseBooleanArray checked = HomeFragment.calendarList.getCheckedItemPositions();
        EventLoader.selectedCalendars.clear();
        for (int i = 0; i < HomeFragment.calendarList.getCount(); i++) {
            if (checked.get(i)) {
                EventLoader.selectedCalendars.add((String) HomeFragment.calendarList.getItemAtPosition(i));
            }
        }
        fragment.dbHelper.saveCalendars(fragment.dbHelper);
        dialog.dismiss();
    }
}
