// Stand-in for the Kotlin runtime's collection helpers (listOf, collectionSizeOrDefault) under the
// shortened name the Java uses; hands on to kotlin-stdlib.
package e.o;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class g {

    @SafeVarargs
    public static <T> List<T> d(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static int f(Iterable<?> iterable, int defaultSize) {
        return CollectionsKt.collectionSizeOrDefault(iterable, defaultSize);
    }
}
