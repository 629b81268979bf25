// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package io.github.dreierf.materialintroscreen;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.intro.PageScrollListener;
import app.intro.PageSelectedListener;
import app.intro.PreviousClickListener;
import app.intro.ViewIds;

/**
 * Intro screen: slides in a pager, a back and a next button and a dot per slide. Next moves on while
 * the slide allows it (K()) and shows its L() otherwise; moving onto the trailing empty slide ends it.
 */
public class MaterialIntroActivity extends AppCompatActivity {
    public d.a.a.a.q.f r;
    public PageIndicator s;
    public SlidesAdapter t;
    public final Transformers D = new Transformers();

    /** Holds the transformer applied to each slide's view as it comes in. */
    public static class Transformers {
        public d.a.a.a.n.a_2 b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_intro_activity);
        r = findViewById(ViewIds.view_pager_slides);
        s = findViewById(ViewIds.indicator);
        t = new SlidesAdapter(getSupportFragmentManager());
        t.observable.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                s.G = new float[t.a()];
                s.invalidate();
            }
        });
        r.setAdapter(t);
        r.addOnPageScrollListener(new PageScrollListener(this));
        r.addOnPageSelectedListener(new PageSelectedListener(this));
        r.addOnPageSelectedListener(s);
        findViewById(ViewIds.button_back).setOnClickListener(new PreviousClickListener(this));
        findViewById(ViewIds.button_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SlideFragment slide = t.a(r.getCurrentItem());
                if (slide.K()) {
                    r.a(r.getCurrentItem() + 1, true);
                } else {
                    Toast.makeText(MaterialIntroActivity.this, slide.L(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The subclass has added its slides in onCreate: show the first. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (t.a() > 0) {
            r.a(0, false);
        }
    }

    /** Shows the colours of the slide at position. */
    public void a(int position, SlideFragment slide) {
        findViewById(android.R.id.content).setBackgroundColor(ContextCompat.getColor(this, slide.I()));
        int buttons = ContextCompat.getColor(this, slide.J());
        findViewById(ViewIds.button_back).setBackgroundColor(buttons);
        findViewById(ViewIds.button_next).setBackgroundColor(buttons);
    }
}
