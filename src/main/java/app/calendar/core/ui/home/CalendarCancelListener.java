package app.calendar.core.ui.home;

import android.app.Dialog;
import android.view.View;

import com.galviro.calendarnotification.ui.home.HomeFragment;

/**
 * Cancel button of the calendar dialog: closes it and keeps the earlier selection.
 */
public class CalendarCancelListener implements View.OnClickListener {
    public final Dialog dialog;

    public CalendarCancelListener(HomeFragment homeFragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
