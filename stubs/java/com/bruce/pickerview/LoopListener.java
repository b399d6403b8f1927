/*
 * Stand-in for the PickView wheel picker (no served package has this form of it): told the row a
 * wheel settles on after the user turns it.
 */
package com.bruce.pickerview;

public interface LoopListener {

	void onItemSelect(LoopView view, int index);
}
