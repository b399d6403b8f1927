/*
 * Binds TextFormatFragment's title bar and recycler list from a source view on construction,
 * failing if either is missing or of the wrong type; unbind clears both fields so the fragment
 * stops holding those views.
 */
package com.prirerix.pudding.compose;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvera.byzm.R;
import com.prirerix.pudding.widget.FormatTitleBar;

public class TextFormatFragment_ViewBinding implements Unbinder {
  private TextFormatFragment target;

  public TextFormatFragment_ViewBinding(TextFormatFragment target, View source) {
    this.target = target;

    target.mTitleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTitleBar'", FormatTitleBar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_list_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TextFormatFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleBar = null;
    target.mRecyclerView = null;
  }
}
