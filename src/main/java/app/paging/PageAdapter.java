package app.paging;

import android.database.DataSetObservable;
import android.os.Parcelable;
import android.view.ViewGroup;

/** Base class providing the adapter to populate pages.
 */
public abstract class PageAdapter {
    /**
     * Observers registered here hear of every notifyDataSetChanged call. The field is final, so
     * the set of observers can change but the observable itself is never replaced.
     */
    public final DataSetObservable observable = new DataSetObservable();

    /**
     * Return the number of pages available in this {@code PageAdapter}.
     */
    public abstract int getCount();

    /**
     * Create the {@link Object} representing a page.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Remove a page for the given position.
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * Called when a change in the shown pages is going to start being made.
     */
    public abstract void startUpdate(ViewGroup container);


    /**
     * Called when a change in the shown pages has been completed.
     */
    public abstract void finishUpdate(ViewGroup container);

    /**
     * Restore the state saved in the given parcelable.
     */
    public abstract void restoreState(Parcelable state, ClassLoader loader);

    /**
     * Notify the registered observers that the data has changed.
     */
    public void notifyDataSetChanged() {
        synchronized (this) {
        }
        // Observers run on the calling thread, one after another, before this method returns.
        observable.notifyChanged();
    }
}
