/*
 * On a(position), passes the position and t.i.get(position) to the activity's a, then finishes the
 * activity only when position equals t.a() and the item at t.a() - 1 reports K() true.
 */
package app.intro;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

public class PageSelectedListener implements d.a.a.a.o.c_2 {

    public final MaterialIntroActivity materialIntroActivity;

    public PageSelectedListener(MaterialIntroActivity introActivity) {
        this.materialIntroActivity = introActivity;
    }

    @Override
    public void a(int position) {
        materialIntroActivity.a(position, materialIntroActivity.t.i.get(position));

        // Example: with t.a() returning 4, finishing needs position 4 and t.a(3).K() true.
        boolean isLastPageAndCanFinish = (position == materialIntroActivity.t.a()
                && materialIntroActivity.t.a(materialIntroActivity.t.a() - 1).K());
        if (isLastPageAndCanFinish) {
            materialIntroActivity.finish();
        }
    }
}
