/*
 * Each click reads getPreviousItem() from the activity's r and hands that value, with true, back
 * to r.a.
 */
package app.intro;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

public class PreviousClickListener implements android.view.View.OnClickListener {

    public final MaterialIntroActivity materialIntroActivity;

    public PreviousClickListener(MaterialIntroActivity introActivity) {
        this.materialIntroActivity = introActivity;
    }


    @Override
    public void onClick(android.view.View view) {
        d.a.a.a.q.f pager = materialIntroActivity.r;
        pager.a(pager.getPreviousItem(), true);
    }
}
