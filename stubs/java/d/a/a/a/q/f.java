// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package d.a.a.a.q;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.paging.PageAdapter;

import java.util.ArrayList;
import java.util.List;

/** The slides pager: shows one page of its adapter at a time, moved by the intro's buttons. */
public class f extends FrameLayout {
    /** A switch the intro sets; stored only. */
    public boolean i0;
    private PageAdapter adapter;
    private int current = -1;
    private Object shown;
    private final List<d.a.a.a.o.b_2> scrollListeners = new ArrayList<>();
    private final List<d.a.a.a.o.c_2> selectedListeners = new ArrayList<>();

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PageAdapter pageAdapter) {
        adapter = pageAdapter;
    }

    public void addOnPageScrollListener(d.a.a.a.o.b_2 listener) {
        scrollListeners.add(listener);
    }

    public void addOnPageSelectedListener(d.a.a.a.o.c_2 listener) {
        selectedListeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public int getPreviousItem() {
        return Math.max(current - 1, 0);
    }

    /** Shows page item (no animation) and tells the listeners; the page already shown stays quiet. */
    public void a(int item, boolean smooth) {
        if (item == current || item < 0 || item >= adapter.getCount()) {
            return;
        }
        adapter.startUpdate(this);
        if (shown != null) {
            adapter.destroyItem(this, current, shown);
        }
        shown = adapter.instantiateItem(this, item);
        adapter.finishUpdate(this);
        current = item;
        for (d.a.a.a.o.c_2 listener : selectedListeners) {
            listener.a(item);
        }
        for (d.a.a.a.o.b_2 listener : scrollListeners) {
            listener.a(item, 0f);
        }
    }
}
