/*
 * Keeps the MaterialIntroActivity given at construction in a final field, as an implementation of
 * d.a.a.a.o.a_2.
 */
package app.intro;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

public class IntroActivityHolder implements d.a.a.a.o.a_2 {
    public final MaterialIntroActivity materialIntroActivity;

    public IntroActivityHolder(MaterialIntroActivity activity) {
        this.materialIntroActivity = activity;
    }
}
