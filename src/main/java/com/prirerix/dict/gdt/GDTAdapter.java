/*
 * Receives ad views from GDTRecyclerHelper to insert, and closed ones to remove.
 */
package com.prirerix.dict.gdt;

import android.view.View;

import java.util.List;

public interface GDTAdapter {

    void addADView(GDTRecyclerHelper helper, List<View> views);

    void removeADView(GDTRecyclerHelper helper, View view);
}
