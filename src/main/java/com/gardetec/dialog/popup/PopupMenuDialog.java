/*
 * Shows a dialog that lists menu items as a stacked group of buttons, with an optional header
 * holding a title and a hint. setMenu stores the listener and builds the rows. Each row carries
 * its PopupMenuItem as a view tag, so onClick reports the tapped item, or calls onCancel for the
 * cancel button or the background, and then dismisses.
 */
package com.gardetec.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvera.byzm.R;

import java.util.List;

public class PopupMenuDialog extends Dialog implements View.OnClickListener {
	private View mDialogView;

	boolean mBuildComplete;

	private LinearLayout mLayout;
	private TextView mCancelView;

	private OnPopupMenuListener mListener;

	public static PopupMenuDialog create(Context context) {
		return new PopupMenuDialog(context, false);
	}

	public static PopupMenuDialog createMenuSheet(Context context) {
		return new PopupMenuDialog(context, true);
	}

	protected PopupMenuDialog(Context context) {
		this(context, false);
	}

	/**
	 * A tap on the root view around the menu and a tap on the cancel button both count as cancel.
	 */
	protected PopupMenuDialog(Context context, boolean isSheetShowing) {
		super(context, R.style.popupmenu_dialog);
		mBuildComplete = isSheetShowing;

		LayoutInflater inflater = LayoutInflater.from(context);
		mDialogView = inflater.inflate(R.layout.dialog_menu, null);
		super.setContentView(mDialogView);

		mDialogView.setOnClickListener(this);
		mLayout = mDialogView.findViewById(R.id.ll_layout_holder);
		mCancelView = mDialogView.findViewById(R.id.btn_cancel);
		mCancelView.setOnClickListener(this);
	}

	public void setMenu(CharSequence title, String hint, List<PopupMenuItem> menuItemList, OnPopupMenuListener listener) {
		mListener = listener;
		build(mLayout, title, hint, menuItemList);
	}

	public void setCancel(CharSequence text) {
		mCancelView.setText(text);
	}

	/**
	 * Picks each row's layout by position so the group reads as one shape. With a header, the
	 * first item uses the middle layout, otherwise the top one; the last item uses bottom, and a
	 * lone item uses single or bottom. Example: a header plus three items gives header, middle,
	 * middle, bottom.
	 */
	void build(LinearLayout layout, CharSequence title, String hint, List<PopupMenuItem> menuItemList) {
		// A null or empty list returns before removeAllViews, so rows from an earlier call stay.
		if (menuItemList == null || menuItemList.size() == 0) {
			return;
		}

		LayoutInflater inflater = getLayoutInflater();
		int layoutId;
		View view;
		TextView itemView;
		int count;
		boolean needTitle;

		layout.removeAllViews();
		if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(hint)) {
			needTitle = true;

			view = inflater.inflate(R.layout.popup_menu_item_title, layout, false);
			// The header is disabled and has no click listener, so it never reaches onClick.
			view.setEnabled(false);

			TextView textView = view.findViewById(R.id.tv_title);
			textView.setText(title);
			textView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);

			textView = view.findViewById(R.id.tv_hint);
			textView.setText(hint);
			textView.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);

			layout.addView(view);
		} else {
			needTitle = false;
		}
		count = menuItemList.size();
		if (count == 1) {
			layoutId = needTitle ?
					R.layout.popup_menu_item_bottom : R.layout.popup_menu_item_single;
			itemView = (TextView) inflater.inflate(layoutId, layout, false);
			itemView.setOnClickListener(this);
			itemView.setTag(menuItemList.get(0));
			itemView.setText(menuItemList.get(0).name);
			itemView.setGravity(Gravity.CENTER);
			// Drawables from the item layout are removed, leaving centred text only.
			itemView.setCompoundDrawables(null, null, null, null);
			layout.addView(itemView);
		} else {
			for (int i = 0; i < count; ++i) {
				if (i == 0) {
					layoutId = needTitle ? R.layout.popup_menu_item_middle
							: R.layout.popup_menu_item_top;
				} else if (i == count - 1) {
					layoutId = R.layout.popup_menu_item_bottom;
				} else {
					layoutId = R.layout.popup_menu_item_middle;
				}

				itemView = (TextView) inflater.inflate(layoutId, layout, false);
				itemView.setOnClickListener(this);
				itemView.setTag(menuItemList.get(i));
				itemView.setText(menuItemList.get(i).name);
				itemView.setGravity(Gravity.CENTER);
				itemView.setCompoundDrawables(null, null, null, null);
				layout.addView(itemView);
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			dismiss();
			return true;
		} catch (Exception e) {
			return super.onPrepareOptionsMenu(menu);
		}
	}

	@Override public void dismiss() {
		super.dismiss();
	}

	@Override public void show() {
		super.show();
	}

	/**
	 * Each click dismisses after notifying the listener; a view without a PopupMenuItem tag only
	 * dismisses.
	 */
	@Override
	public void onClick(View v) {
		if (v == mDialogView) {
			if (mListener != null) {
				mListener.onCancel();
			}
		} else if (v == mCancelView) {
			if (mListener != null) {
				mListener.onCancel();
			}
		} else {
			PopupMenuItem menuItem = (PopupMenuItem) v.getTag();
			if (menuItem != null) {
				if (mListener != null) {
					mListener.onPopupMenuClick(menuItem);
				}
			}
		}
		dismiss();
	}

	public interface OnPopupMenuListener {
		public void onPopupMenuClick(PopupMenuItem item);
		public void onCancel();
	}

	/**
	 * id is carried through to the listener untouched; this class reads only name.
	 */
	public static class PopupMenuItem {
		public int id;
		public String name;

		public PopupMenuItem(int i, String n) {
			id = i;
			name = n;
		}
	}
}
