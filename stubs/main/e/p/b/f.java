// Stand-in for the Kotlin runtime's Intrinsics under the shortened name the Java uses; hands on to
// kotlin-stdlib.
package e.p.b;

import kotlin.jvm.internal.Intrinsics;

public final class f {

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void c(Object value, String paramName) {
        Intrinsics.checkNotNullParameter(value, paramName);
    }
}
