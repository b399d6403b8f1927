/*
 * Binds four views from HelpActivity's layout into its fields and sets them back to null on
 * unbind, which may run only once per binding.
 */
package com.prirerix.pudding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvera.byzm.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // Uses the window's decor view as the root for the view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target, View source) {
    this.target = target;

    // A view that is missing or of the wrong type fails here, with an exception naming the field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBlogBtn = Utils.findRequiredViewAsType(source, R.id.tv_blog, "field 'mBlogBtn'", TextView.class);
    target.mVersionBtn = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'mVersionBtn'", TextView.class);
    target.mWeiXinBtn = Utils.findRequiredView(source, R.id.btn_open_weixin, "field 'mWeiXinBtn'");
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mBlogBtn = null;
    target.mVersionBtn = null;
    target.mWeiXinBtn = null;
  }
}
