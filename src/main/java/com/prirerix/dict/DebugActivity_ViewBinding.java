/*
 * Binds DebugActivity's annotated fields to their views by id and clears them again on unbind. The
 * one-argument constructor uses the activity window's decor view as the lookup root. Each lookup
 * fails with a message naming the field when its id is absent, and the server label is also
 * checked to be a TextView.
 */
package com.prirerix.dict;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvera.byzm.R;

public class DebugActivity_ViewBinding implements Unbinder {
  private DebugActivity target;

  @UiThread
  public DebugActivity_ViewBinding(DebugActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DebugActivity_ViewBinding(DebugActivity target, View source) {
    this.target = target;

    target.mClearActivationBtn = Utils.findRequiredView(source, R.id.btn_clear_activation, "field 'mClearActivationBtn'");
    target.mClearAdvertBtn = Utils.findRequiredView(source, R.id.btn_clear_advert, "field 'mClearAdvertBtn'");
    target.mClearUpgradeBtn = Utils.findRequiredView(source, R.id.btn_clear_upgrade, "field 'mClearUpgradeBtn'");
    target.mAddressBtn = Utils.findRequiredView(source, R.id.btn_toggle_server, "field 'mAddressBtn'");
    target.mRestartBtn = Utils.findRequiredView(source, R.id.btn_restart, "field 'mRestartBtn'");
    target.mServerView = Utils.findRequiredViewAsType(source, R.id.tv_server, "field 'mServerView'", TextView.class);
  }

  /**
   * Clearing target first makes a second call throw instead of silently nulling fields twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    DebugActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mClearActivationBtn = null;
    target.mClearAdvertBtn = null;
    target.mClearUpgradeBtn = null;
    target.mAddressBtn = null;
    target.mRestartBtn = null;
    target.mServerView = null;
  }
}
