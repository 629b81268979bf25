/*
 * Handles a(position, offset) by posting a Runnable to the activity's r, so the page check runs
 * later from r's queue rather than inside the callback itself. The page t.a(position) is read only
 * when that Runnable runs, so the check sees the state at that later time.
 */
package app.intro;

import androidx.core.view.ViewCompat;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

import java.util.Arrays;

public class PageScrollListener implements d.a.a.a.o.b_2 {

    public final MaterialIntroActivity activity;

    public PageScrollListener(MaterialIntroActivity materialIntroActivity) {
        this.activity = materialIntroActivity;
    }

    @Override
    public void a(int position, float positionOffset) {
        // Return to the given page and reset the indicator
        activity.r.post(new Runnable() {
            @Override
            public void run() {
                if (activity.t.a(position).M() || !activity.t.a(position).K()) {
                    activity.r.a(position, true);
                    Arrays.fill(activity.s.G, 0f);
                    // Schedules a redraw of s on the next animation frame so the zeroed G values
                    // are drawn.
                    ViewCompat.postInvalidateOnAnimation(activity.s);
                }
            }
        });
    }


}
