/*
 * Stand-in for overscroll-decor (no served package has it): turns on the platform's over-scroll
 * glow of the list instead of the library's bounce.
 */
package me.everything.android.ui.overscroll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OverScrollDecoratorHelper {

	public static final int ORIENTATION_VERTICAL = 0;

	public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
		recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	}
}
