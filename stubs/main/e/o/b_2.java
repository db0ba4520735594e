// Stand-in for the Kotlin runtime's array helpers (contains, joinToString) under the shortened name
// the Java uses; hands on to kotlin-stdlib.
package e.o;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

public final class b_2 {

    public static <T> boolean a(T[] array, T element) {
        return ArraysKt.contains(array, element);
    }

    /**
     * joinToString with defaults: each set bit of mask, from the lowest, takes the default of
     * separator, prefix, postfix, limit, truncated and transform in turn.
     */
    public static String e(byte[] array, CharSequence separator, CharSequence prefix, CharSequence postfix,
            int limit, CharSequence truncated, Function1<? super Byte, ? extends CharSequence> transform,
            int mask, Object marker) {
        return ArraysKt.joinToString(array,
                (mask & 1) != 0 ? ", " : separator,
                (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix,
                (mask & 8) != 0 ? -1 : limit,
                (mask & 16) != 0 ? "..." : truncated,
                (mask & 32) != 0 ? null : transform);
    }
}
