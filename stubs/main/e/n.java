// Stand-in for the Kotlin runtime's Unit under the shortened name the Java uses: the one value a
// function returns when it has nothing to return.
package e;

public final class n {
    public static final n a = new n();

    private n() {
    }
}
