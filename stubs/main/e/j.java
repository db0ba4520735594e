// Stand-in for the Kotlin runtime's pair builder (to) under the shortened name the Java uses; hands
// on to kotlin-stdlib.
package e;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class j {

    public static <A, B> Pair<A, B> a(A first, B second) {
        return TuplesKt.to(first, second);
    }
}
