// Stand-in for the Kotlin runtime's base of compiled lambdas under the shortened name the Java
// uses: it keeps the number of parameters the function takes.
package e.p.b;

public abstract class g {
    private final int arity;

    protected g(int arity) {
        this.arity = arity;
    }
}
