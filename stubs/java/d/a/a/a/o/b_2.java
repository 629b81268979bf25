// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package d.a.a.a.o;

/** Hears that the pager shows position (offset 0 once it rests there). */
public interface b_2 {
    void a(int position, float positionOffset);
}
