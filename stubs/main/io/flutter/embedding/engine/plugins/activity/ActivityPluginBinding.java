// Stand-in for Flutter's engine (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding),
// which no Maven registry serves: the host's Activity, and the passing of that Activity's permission
// results to the listeners that plug-ins add.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a class built straight from an Activity; in Flutter, ActivityPluginBinding is an
 * interface that the engine implements.
 */
public class ActivityPluginBinding {
    private final Activity activity;
    private final List<PluginRegistry.RequestPermissionsResultListener> listeners = new ArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        listeners.add(listener);
    }

    /**
     * Called by the host with its Activity's permission results. True when a listener handled them.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(listeners)) {
            handled = listener.onRequestPermissionsResult(requestCode, permissions, grantResults) || handled;
        }
        return handled;
    }
}
