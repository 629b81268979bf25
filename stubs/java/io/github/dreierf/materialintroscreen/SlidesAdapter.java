// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package io.github.dreierf.materialintroscreen;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.paging.PageAdapter;

import java.util.ArrayList;
import java.util.List;

/** The slides, then one empty slide: moving onto it ends the intro. */
public class SlidesAdapter extends PageAdapter {
    public final List<SlideFragment> i = new ArrayList<>();
    private final FragmentManager manager;
    private FragmentTransaction transaction;

    public SlidesAdapter(FragmentManager fragmentManager) {
        manager = fragmentManager;
        i.add(new SlideFragment());
    }

    /** Number of real slides. */
    public int a() {
        return i.size() - 1;
    }

    public SlideFragment a(int position) {
        return i.get(position);
    }

    public void b() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return i.size();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        transaction = manager.beginTransaction();
    }

    /** Attaches the slide to the container; a slide shown before is attached again. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SlideFragment slide = i.get(position);
        if (slide.isDetached()) {
            transaction.attach(slide);
        } else {
            transaction.add(container.getId(), slide);
        }
        return slide;
    }

    /** Detaches the slide, which stays known to its activity (its K() may still ask it). */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        transaction.commitNowAllowingStateLoss();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
