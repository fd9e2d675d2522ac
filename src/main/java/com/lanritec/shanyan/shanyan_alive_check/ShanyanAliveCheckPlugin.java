/*
 * Flutter plugin entry that registers one AliveChecker as the alive-check API handler on the
 * engine's messenger when attached, and unregisters it by installing a null handler on detach.
 */
package com.lanritec.shanyan.shanyan_alive_check;

import android.content.Context;
import android.util.Log;

import com.lanritec.shanyan.AliveCheckApiPkg;
import com.lanritec.shanyan.impl.AliveChecker;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

public class ShanyanAliveCheckPlugin implements FlutterPlugin {
  AliveChecker checker;
  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    Log.d("Haolin","onAttachedToEngine");
    Context context = flutterPluginBinding.getApplicationContext();
    // The checker is reused across attachments, so its stored key and security persist when the
    // plugin is attached to an engine again.
    if (checker == null) {
      checker = new AliveChecker(context);
    }
    AliveCheckApiPkg.AliveCheckApi.setup(flutterPluginBinding.getBinaryMessenger(), checker);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    Log.d("Haolin","onDetachedFromEngine");
    AliveCheckApiPkg.AliveCheckApi.setup(binding.getBinaryMessenger(), null);
  }
}
