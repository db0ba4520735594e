// Stand-in for androidx.core (androidx.core.app.ActivityCompat), which Maven Central does not
// serve: hands on to the platform's Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
