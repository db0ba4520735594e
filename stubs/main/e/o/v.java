// Stand-in for the Kotlin runtime's hashMapOf under the shortened name the Java uses; hands on to
// kotlin-stdlib.
package e.o;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class v {

    @SafeVarargs
    public static <K, V> HashMap<K, V> c(Pair<? extends K, ? extends V>... pairs) {
        return MapsKt.hashMapOf(pairs);
    }
}
