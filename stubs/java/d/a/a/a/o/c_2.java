// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package d.a.a.a.o;

/** Hears that the pager selected position. */
public interface c_2 {
    void a(int position);
}
