// Stand-in for the Kotlin runtime's one-parameter function type under the shortened name the Java
// uses.
package e.p.a;

public interface b_2<P, R> {
    R c(P p);
}
