// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package io.github.dreierf.materialintroscreen;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.intro.StringIds;

/** One intro page. */
public class SlideFragment extends Fragment {

    /** Background colour resource. */
    public int I() {
        return android.R.color.white;
    }

    /** Buttons colour resource. */
    public int J() {
        return android.R.color.black;
    }

    /** May the user move past this slide. */
    public boolean K() {
        return true;
    }

    /** Shown when K() is false and the user asks for the next slide. */
    public String L() {
        return getString(StringIds.impassable_slide);
    }

    /** While true the pager snaps back to this slide. */
    public boolean M() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        d.a.a.a.n.a_2 transformer = ((MaterialIntroActivity) requireActivity()).D.b;
        if (transformer != null) {
            transformer.a(view, 1f);
        }
    }
}
