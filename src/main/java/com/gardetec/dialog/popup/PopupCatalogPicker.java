/*
 * Shows a bottom dialog with up to three wheel columns for walking a GroupDataset.GroupCatalog
 * tree, where each column lists the children of the entry picked in the column before it.
 * setCatalog must run first: it drops hidden columns, aligns font heights and fills the columns
 * from a path of names. After that, onItemSelect refills the columns below any wheel the user
 * moves, and getResult reads the picked names back, stopping at an "all" entry. show and dismiss
 * slide the action view in and out through posts to a main-thread Handler, and the window closes
 * only when the slide-out animation ends.
 */
package com.gardetec.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bruce.pickerview.LoopListener;
import com.bruce.pickerview.LoopView;
import com.calvera.byzm.R;
import com.gardetec.dict.dataset.GroupDataset;

import java.util.ArrayList;
import java.util.List;

public class PopupCatalogPicker extends Dialog implements View.OnClickListener, LoopListener {
	private View mDialogView;
	private View mActionView;

	private Context mContext;
	boolean mBuildComplete;

	private TextView mTitleView;
	private View mCancelView;
	private View mConfirmView;
	/**
	 * Column wheels in display order; setCatalog removes the hidden ones, so after it an index
	 * here equals a catalog depth.
	 */
	private ArrayList<LoopView> mPickerView;
	/**
	 * One name list per column, at the same index as its wheel; a list is refilled and handed back
	 * to its wheel with setArrayList whenever that column changes.
	 */
	private ArrayList<ArrayList<String>> mList;
	GroupDataset.GroupCatalog mCatalog;

	private DialogInterface.OnClickListener mListener;

	public static PopupCatalogPicker create(Context context) {
		PopupCatalogPicker dialog = new PopupCatalogPicker(context, false);
		dialog.getWindow().setWindowAnimations(R.style.MenuDialogAnimation);
		return dialog;
	}

	public static PopupCatalogPicker createMenuSheet(Context context) {
		PopupCatalogPicker dialog = new PopupCatalogPicker(context, true);
		dialog.getWindow().setWindowAnimations(R.style.MenuDialogAnimation);
		return dialog;
	}

	protected PopupCatalogPicker(Context context) {
		this(context, false);
	}

	/**
	 * Inflates the layout and wires the three wheels; the columns stay empty until setCatalog
	 * fills them.
	 */
	protected PopupCatalogPicker(Context context, boolean isSheetShowing) {
		super(context, R.style.MenuDialogStyle);
		mContext = context;
		mBuildComplete = isSheetShowing;

		mHandler = new Handler(Looper.getMainLooper());

		LayoutInflater inflater = LayoutInflater.from(context);
		mDialogView = inflater.inflate(R.layout.dialog_catalog_picker, null);
		super.setContentView(mDialogView);

		mActionView = (LinearLayout) mDialogView.findViewById(R.id.action_sheet_actionView);

		// A tap on the root view around the sheet dismisses it; the buttons have their own
		// listener.
		mDialogView.setOnClickListener(new DismissClickListener());

		mTitleView = mDialogView.findViewById(R.id.tv_title);
		mCancelView = mDialogView.findViewById(R.id.tv_cancel);
		mCancelView.setOnClickListener(this);
		mConfirmView = mDialogView.findViewById(R.id.tv_confirm);
		mConfirmView.setOnClickListener(this);
		mPickerView = new ArrayList<>();
		mPickerView.add(mDialogView.findViewById(R.id.picker_1));
		mPickerView.add(mDialogView.findViewById(R.id.picker_2));
		mPickerView.add(mDialogView.findViewById(R.id.picker_3));

		mList = new ArrayList<>();
		for (LoopView p : mPickerView) {
			p.setNotLoop();
			mList.add(new ArrayList<>(53));
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	public void setType(int index, Typeface typeface) {
		if (index >= 0 && index < mPickerView.size()) {
			LoopView pickerView = mPickerView.get(index);
			pickerView.setTypeface(typeface);
		}
	}

	/**
	 * level is how many columns to show (columns 2 and 3 are hidden below level 2 and 3),
	 * condition is a path of names from the root used to preselect entries, and listener receives
	 * the positive or negative button.
	 */
	public void setCatalog(GroupDataset.GroupCatalog catalog, int level, List<String> condition, DialogInterface.OnClickListener listener) {
		mCatalog = catalog;
		mListener = listener;
		mPickerView.get(1).setVisibility(level >= 2 ? View.VISIBLE : View.GONE);
		mPickerView.get(2).setVisibility(level >= 3 ? View.VISIBLE : View.GONE);
		for (int i = mPickerView.size() - 1; i >= 0; --i) {
			if (mPickerView.get(i).getVisibility() != View.VISIBLE) {
				mPickerView.remove(i);
			}
		}
		init();

		// Preselect at most as many columns as the path length, the visible wheels and level all
		// allow.
		int sel = condition.size();
		if (sel > mPickerView.size()) {
			sel = mPickerView.size();
		}
		if (sel > level) {
			sel = level;
		}
		// -1 marks that a non-empty path was given; it is used only when every name in the path is
		// found.
		int initDepth = sel == 0 ? 0 : -1;

		ArrayList<String> nameList;
		GroupDataset.GroupCatalog findCatalog;
		GroupDataset.GroupCatalog cat = catalog;
		int i, index;
		// Walk the path: each column lists the current node's children with the named one
		// selected, then descends into it. A name that is not found stops the walk, leaving i at
		// that column and cat at its parent node.
		for (i = 0; i < sel; ++i) {
			findCatalog = cat.get(condition.get(i));
			if (findCatalog == null) {
				break;
			}
			index = cat.mList.indexOf(findCatalog);
			nameList = mList.get(i);
			nameList.clear();
			for (GroupDataset.GroupCatalog c : cat.mList) {
				nameList.add(c.mName);
			}
			// Below the first column an "all" entry is appended last, except when the node has
			// exactly one child.
			if (i != 0 && nameList.size() != 1) {
				nameList.add(mContext.getString(R.string.tip_all));
			}
			LoopView pickerView = mPickerView.get(i);
			pickerView.setArrayList(nameList);
			pickerView.setInitPosition(index);
			cat = cat.mList.get(index);
		}
		// every requested level was found: continue from initDepth
		if (i >= sel) {
			i = initDepth;
		}
		// i >= 0 means either no path was given (start at column 0) or a name was missing (restart
		// at the failed column); the remaining columns get default first-child choices.
		if (i >= 0) {
			for ( ; i < level && i < mPickerView.size(); ++i) {
				nameList = mList.get(i);
				nameList.clear();
				if (cat != null) {
					for (GroupDataset.GroupCatalog c : cat.mList) {
						nameList.add(c.mName);
					}
				}
				if (i != 0 && nameList.size() != 1) {
					nameList.add(mContext.getString(R.string.tip_all));
				}
				LoopView pickerView = mPickerView.get(i);
				pickerView.setArrayList(nameList);
				pickerView.setInitPosition(0);
				if (cat == null || cat.mList.isEmpty()) {
					cat = null;
				} else {
					// This follows the first child so the next column lists its children. After an
					// entry without children the columns below keep only their "all" entry.
					cat = cat.mList.get(0);
				}
			}
		} else {
			// The whole path was found: the next column lists the last node's children with "all",
			// its last entry, preselected. Example: level 3 and path [A, B] select A and B, then
			// column 3 lists B's children plus "all" and sits on "all".
			if (sel < mPickerView.size()) {
				nameList = mList.get(sel);
				nameList.clear();
				if (cat != null) {
					for (GroupDataset.GroupCatalog c : cat.mList) {
						nameList.add(c.mName);
					}
				}
				if (sel != 0 && nameList.size() != 1) {
					nameList.add(mContext.getString(R.string.tip_all));
				}
				LoopView pickerView = mPickerView.get(sel);
				pickerView.setArrayList(nameList);
				pickerView.setInitPosition(nameList.size() - 1);
			}
			// Columns further down have nothing chosen above them, so they hold only the "all"
			// entry, because the emptied list never has size 1.
			for (i = sel + 1; i < level && i < mPickerView.size(); ++i) {
				nameList = mList.get(i);
				nameList.clear();
				if (i != 0 && nameList.size() != 1) {
					nameList.add(mContext.getString(R.string.tip_all));
				}
				LoopView pickerView = mPickerView.get(i);
				pickerView.setArrayList(nameList);
				pickerView.setInitPosition(0);
			}
		}
		// Only the wheels that remain visible report selections back to onItemSelect.
		for (LoopView p : mPickerView) {
			if (p.getVisibility() == View.VISIBLE) {
				p.setListener(this);
			}
		}
	}

	/**
	 * Fills group with the picked names from the top column down. The first column has no "all"
	 * entry, so its pick is always added; later columns end the path at a hidden wheel or a
	 * negative selection.
	 */
	public void getResult(ArrayList<String> group) {
		group.clear();
		String str;
		for (int i = 0; i < mPickerView.size(); ++i) {
			LoopView pickerView = mPickerView.get(i);
			if (pickerView.getVisibility() != View.VISIBLE) {
				break;
			}
			ArrayList<String> nameList = mList.get(i);
			int sel = pickerView.getSelectedItem();
			if (i == 0) {
				str = nameList.get(sel);
				group.add(str);
				continue;
			}
			if (sel < 0) {
				break;
			}
			// Selecting the "all" item, the last one whenever a column has it, ends the path. A
			// column with one child has no "all" entry, so that child is added.
			if (sel >= nameList.size() || nameList.get(sel).equals(mContext.getString(R.string.tip_all))) {
				break;
			}
			str = nameList.get(sel);
			group.add(str);
		}
	}

	/**
	 * Gives every column the tallest font height measured among them, so rows line up across
	 * columns with different typefaces or text sizes.
	 */
	void init() {
		int maxFontHeight = -1;
		Paint p = new Paint();
		for (LoopView pickerView : mPickerView) {
			p.setTypeface(pickerView.getTypeface());
			p.setTextSize(pickerView.getTextSize());
			int fontHeight = LoopView.getFontHeight(p);
			if (fontHeight > maxFontHeight) {
				maxFontHeight = fontHeight;
			}
		}
		for (LoopView pickerView : mPickerView) {
			pickerView.setFontHeight(maxFontHeight);
		}
	}

	/**
	 * Dismisses instead of showing an options menu; if that throws, falls back to the default
	 * handling.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			dismiss();
			return true;
		} catch (Exception e) {
			return super.onPrepareOptionsMenu(menu);
		}
	}

	/**
	 * Only starts the slide-out; the window itself closes in DismissAnimationListener through
	 * dismissSuper.
	 */
	@Override public void dismiss() {
		mHandler.postDelayed(new DismissAnimator(), 0);
	}

	/**
	 * The slide-in is posted, so it runs on a later main-loop turn after the window is shown and
	 * reads the action view's height then.
	 */
	@Override public void show() {
		super.show();
		mHandler.postDelayed(new ShowAnimator(), 0);
	}

	private Handler mHandler;

	/**
	 * Confirm and cancel report BUTTON_POSITIVE and BUTTON_NEGATIVE to the listener before the
	 * animated dismiss; any other view only dismisses.
	 */
	@Override public void onClick(View v) {
		if (v == mConfirmView) {
			if (mListener != null) {
				mListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
		} else if (v == mCancelView) {
			if (mListener != null) {
				mListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}
		}
		dismiss();
	}

	/**
	 * Closes the window directly through Dialog.dismiss and swallows any exception it throws.
	 */
	public void dismissSuper() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	public class DismissClickListener implements View.OnClickListener {
		@Override public void onClick(View v) {
			dismiss();
		}
	}

	private TranslateAnimation mAnimation;

	/**
	 * Moves the action view down by its own height over 200 ms; setFillAfter keeps it there so it
	 * does not jump back before the window closes.
	 */
	public class DismissAnimator implements Runnable {
		@Override public void run() {
			mAnimation = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, mActionView.getHeight());
			mAnimation.setFillAfter(true);
			mAnimation.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
			mAnimation.setDuration(200);
			mActionView.startAnimation(mAnimation);

			mAnimation.setAnimationListener(new DismissAnimationListener());
		}
	}

	class DismissAnimationListener implements Animation.AnimationListener {
		@Override public void onAnimationEnd(Animation animation) {
			try {
				dismissSuper();
			} catch (Exception e) {
			}
		}

		@Override public void onAnimationStart(Animation animation) {
		}

		@Override public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Starts the action view one height below its place and slides it up over 300 ms.
	 */
	public class ShowAnimator implements Runnable {
		@Override public void run() {
			mAnimation = new TranslateAnimation(
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, 0,
					TranslateAnimation.ABSOLUTE, mActionView.getHeight(),
					TranslateAnimation.ABSOLUTE, 0);
			mAnimation.setFillEnabled(true);
			mAnimation.setInterpolator(AnimationUtils.loadInterpolator(mContext, android.R.anim.decelerate_interpolator));
			mAnimation.setDuration(300);
			mActionView.startAnimation(mAnimation);
		}
	}

	/**
	 * Recomputes every column below the moved wheel. Example: moving column 2 to its third entry
	 * walks from the root through column 1's pick to that third child, then column 3 lists that
	 * child's children with the first one selected.
	 */
	@Override
	public void onItemSelect(LoopView loopView, int index) {
		int level = mPickerView.indexOf(loopView);

		GroupDataset.GroupCatalog cat = mCatalog;
		// Follow the picks from the top; an index past the child count is the appended "all"
		// entry, which matches no node, so the columns below show only "all".
		for (int i = 0; i <= level; ++i) {
			LoopView pickerView = mPickerView.get(i);
			int sel = pickerView.getSelectedItem();
			if (sel < 0 || sel >= cat.mList.size()) {
				cat = null;
				break;
			}
			cat = cat.mList.get(sel);
		}

		ArrayList<String> nameList;
		for (int i = level + 1; i < mPickerView.size(); ++i) {
			nameList = mList.get(i);
			nameList.clear();
			if (cat != null) {
				for (GroupDataset.GroupCatalog c : cat.mList) {
					nameList.add(c.mName);
				}
			}
			// Every column here is below the first, so "all" is appended unless the node has
			// exactly one child.
			if (nameList.size() != 1) {
				nameList.add(mContext.getString(R.string.tip_all));
			}
			LoopView pickerView = mPickerView.get(i);
			pickerView.setArrayList(nameList);
			pickerView.setInitPosition(0);
			// Lower columns default to the first child of this node, or to only "all" when it has
			// no children.
			if (cat == null || cat.mList.isEmpty()) {
				cat = null;
			} else {
				cat = cat.mList.get(0);
			}
		}
	}
}
