// Stand-in for the unserved intro library io.github.dreierf.materialintroscreen, written from its callers.
package d.a.a.a.o;

public interface a_2 {
}
