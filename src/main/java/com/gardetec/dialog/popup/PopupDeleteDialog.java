/*
 * Builds a dialog from dialog_menu, and the constructor adds one red button to the menu holder.
 * setButton sets that button's text and listener. onClick maps each tap to a DialogInterface
 * button code, calls the listener and dismisses.
 */
package com.gardetec.dialog.popup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvera.byzm.R;

/**
 * Confirm sheet with one destructive button and cancel, laid out like PopupMenuDialog. The button
 * reports BUTTON_POSITIVE, cancel and a tap on the background BUTTON_NEGATIVE; every tap closes it.
 */
public class PopupDeleteDialog extends Dialog implements View.OnClickListener {
	private View mDialogView;

	private LinearLayout mLayout;
	private TextView mCancelView;
	private TextView mButtonView;

	private DialogInterface.OnClickListener mListener;

	public static PopupDeleteDialog create(Context context, boolean cancelable) {
		PopupDeleteDialog dialog = new PopupDeleteDialog(context);
		// One flag drives both back-key and outside-touch cancelling.
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		return dialog;
	}

	/**
	 * Keeps the Dialog defaults for cancelling.
	 */
	public static PopupDeleteDialog createMenuSheet(Context context) {
		return new PopupDeleteDialog(context);
	}

	protected PopupDeleteDialog(Context context) {
		super(context, R.style.popupmenu_dialog);

		LayoutInflater inflater = LayoutInflater.from(context);
		mDialogView = inflater.inflate(R.layout.dialog_menu, null);
		super.setContentView(mDialogView);

		mDialogView.setOnClickListener(this);
		mLayout = mDialogView.findViewById(R.id.ll_layout_holder);
		mCancelView = mDialogView.findViewById(R.id.btn_cancel);
		mCancelView.setOnClickListener(this);

		// Inflated with the holder as parent but not attached, so its layout params fit the holder
		// before addView.
		mButtonView = (TextView) inflater.inflate(R.layout.popup_menu_item_single, mLayout, false);
		mButtonView.setTextColor(context.getResources().getColor(R.color.red));
		mButtonView.setOnClickListener(this);
		mLayout.addView(mButtonView);
	}

	/**
	 * Call this before the user can tap; until then the button has no text and a tap only
	 * dismisses.
	 */
	public void setButton(String text, DialogInterface.OnClickListener listener) {
		mButtonView.setText(text);
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int which = (v == mButtonView) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
		// Without a listener a tap just closes the dialog.
		if (mListener != null) {
			mListener.onClick(this, which);
		}
		dismiss();
	}
}
