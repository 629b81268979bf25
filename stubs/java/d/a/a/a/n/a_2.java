// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package d.a.a.a.n;

import android.view.View;

/** Changes a slide's root view by the factor of its way in (1 = fully shown). */
public interface a_2 {
    void a(View fragmentRootLayout, float translationFactor);
}
