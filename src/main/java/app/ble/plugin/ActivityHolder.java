/*
 * Contract for objects told when an Activity is attached or detached.
 */
package app.ble.plugin;

import android.app.Activity;

public interface ActivityHolder {
  void onDetach();

  void onAttach(Activity context);
}
