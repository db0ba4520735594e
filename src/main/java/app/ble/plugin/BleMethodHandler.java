/*
 * Routes each call from the plugin's method channel to one of three handlers by asking each, in
 * list order, whether it supports the call. Only the connection handler also receives the Android
 * context. Calls that no handler claims get notImplemented.
 */
package app.ble.plugin;

import android.content.Context;

import app.ble.handler.BleConnectionHandler;
import app.ble.handler.BluetoothAdapterHandler;
import app.ble.handler.DiscoveryHandler;
import app.ble.handler.SupportedMethodHandler;
import app.ble.BleManager2;

import kotlin.collections.CollectionsKt;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

public final class BleMethodHandler implements MethodChannel.MethodCallHandler {

  private final List<SupportedMethodHandler> handlers;

  public BleMethodHandler(Context context, BleManager2 bleManager) {
    handlers = CollectionsKt.listOf(new SupportedMethodHandler[]{
        new BluetoothAdapterHandler(bleManager),
        new DiscoveryHandler(bleManager),
        new BleConnectionHandler(context, bleManager)
    });
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // A call is handled only when exactly one handler supports it.
    SupportedMethodHandler handler = null;
    boolean found = false;

    for (SupportedMethodHandler temp : handlers) {
      if (temp.isSupported(call)) {
        // A second match clears the chosen handler and ends the scan. If handlers 1 and 3 both
        // match, handler 1 is chosen and then dropped when handler 3 matches.
        if (found) {
          handler = null;
          break;
        }
        handler = temp;
        found = true;
      }
    }

    if (handler != null) {
      handler.onMethodCall(call, result);
    } else {
      result.notImplemented();
    }
  }
}
