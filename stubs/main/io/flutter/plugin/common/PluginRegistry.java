// Stand-in for Flutter's engine (io.flutter.plugin.common.PluginRegistry), which no Maven registry
// serves: only the listener for an Activity's permission results.
package io.flutter.plugin.common;

public interface PluginRegistry {

    interface RequestPermissionsResultListener {
        boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }
}
