// Stand-in for Flutter's engine (io.flutter.embedding.engine.plugins.activity.ActivityAware), which
// no Maven registry serves: the calls a plug-in gets as the host's Activity comes and goes.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
