// Stand-in for androidx.core (androidx.core.content.ContextCompat), which Maven Central does not
// serve: hands on to the platform's Context.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
