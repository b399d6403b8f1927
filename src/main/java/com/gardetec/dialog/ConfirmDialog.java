/*
 * Shows confirmation dialogs that cannot be cancelled. There are a warning form and a normal
 * two-button form, which differ only in layout, plus a three-button choice. With back and outside
 * touches disabled, the dialog closes only through its buttons or through the returned Dialog.
 * Each button dismisses the dialog first, then passes its code to the optional listener. An empty
 * or null title hides the title view.
 */
package com.gardetec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvera.byzm.R;

public class ConfirmDialog {
	
	/** 高危警告确认对话框 */
	public static Dialog showWarning(Context context, CharSequence title, CharSequence msg,
						CharSequence btnCancel, CharSequence btnConfirm,
						final DialogInterface.OnClickListener listener) {
		// The cancel text comes before the confirm text, the reverse of
		// ChoiceDialog.showTwoChoice. tv_cancel reports BUTTON2 (negative) and tv_confirm reports
		// BUTTON1 (positive).
		final Dialog localDialog = new Dialog(context, R.style.message_dialog);
		localDialog.setCancelable(false);
		localDialog.setCanceledOnTouchOutside(false);
		localDialog.setContentView(R.layout.dialog_warning_confirm);
		
		//对话框标题
    	TextView textTitle = localDialog.findViewById(R.id.tv_title);
    	if (textTitle != null) {
    		textTitle.setText(title);
    	}
    	// TextUtils.isEmpty treats null and an empty title alike, so either one hides the title
    	// row.
    	if (TextUtils.isEmpty(title)) {
    		textTitle.setVisibility(View.GONE);
    	}
    	
    	//内容信息
    	TextView textMessage = localDialog.findViewById(R.id.tv_msg);
    	// The message view stays visible even when the message is empty, unlike in MessageDialog.
    	if (textMessage != null) {
    		textMessage.setText(msg);
    	}

    	//取消
    	TextView btnNegative = localDialog.findViewById(R.id.tv_cancel);
    	if (btnNegative != null) {
    		btnNegative.setText(btnCancel);
    		// The dialog is dismissed before the listener hears the click, and this same dialog is
    		// passed as the listener's first argument.
    		btnNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					localDialog.dismiss();
					if (listener != null) {
						listener.onClick(localDialog, DialogInterface.BUTTON2);
					}
				}
    		});
    	}
    	
    	//确认
    	TextView btnPositive = localDialog.findViewById(R.id.tv_confirm);
    	if (btnPositive != null) {
    		btnPositive.setText(btnConfirm);
    		btnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					localDialog.dismiss();
					if (listener != null) {
						listener.onClick(localDialog, DialogInterface.BUTTON1);
					}
				}
    		});
    	}
    	
    	// The dialog is already showing when returned, so the caller can dismiss it directly.
    	localDialog.show();
    	return localDialog;
	}
	
	/** 正常提示确认对话框 */
	public static Dialog showNormal(Context context, CharSequence title, CharSequence msg,
						CharSequence btnCancel, CharSequence btnConfirm,
						final DialogInterface.OnClickListener listener) {
		// Same as showWarning apart from the dialog_normal_confirm layout; the parameters and
		// button codes match.
		final Dialog localDialog = new Dialog(context, R.style.message_dialog);
		localDialog.setCancelable(false);
		localDialog.setCanceledOnTouchOutside(false);
		localDialog.setContentView(R.layout.dialog_normal_confirm);
		
		//对话框标题
    	TextView textTitle = localDialog.findViewById(R.id.tv_title);
    	if (textTitle != null) {
    		textTitle.setText(title);
    	}
    	if (TextUtils.isEmpty(title)) {
    		textTitle.setVisibility(View.GONE);
    	}
    	
    	//内容信息
    	TextView textMessage = localDialog.findViewById(R.id.tv_msg);
    	if (textMessage != null) {
    		textMessage.setText(msg);
    	}

    	//取消
    	TextView btnNegative = localDialog.findViewById(R.id.tv_cancel);
    	if (btnNegative != null) {
    		btnNegative.setText(btnCancel);
    		btnNegative.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					localDialog.dismiss();
					if (listener != null) {
						listener.onClick(localDialog, DialogInterface.BUTTON2);
					}
				}
    		});
    	}
    	
    	//确认
    	TextView btnPositive = localDialog.findViewById(R.id.tv_confirm);
    	if (btnPositive != null) {
    		btnPositive.setText(btnConfirm);
    		btnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					localDialog.dismiss();
					if (listener != null) {
						listener.onClick(localDialog, DialogInterface.BUTTON1);
					}
				}
    		});
    	}
    	
    	localDialog.show();
    	return localDialog;
	}

	/** 三行选择对话框 */
	public static Dialog showChoice(Context context, CharSequence title, CharSequence msg,
			CharSequence btnFirst, CharSequence btnSecond, CharSequence btnThird,
			final DialogInterface.OnClickListener listener) {
		// Uses the same three-button layout and code order as ChoiceDialog.showThreeChoice: top
		// BUTTON1, middle BUTTON3, bottom BUTTON2. Unlike that method, this dialog cannot be
		// cancelled and hides an empty title.
		final Dialog localDialog = new Dialog(context, R.style.message_dialog);
		localDialog.setCancelable(false);
		localDialog.setCanceledOnTouchOutside(false);
		localDialog.setContentView(R.layout.dialog_tri_choice);
		
    	TextView textTitle = localDialog.findViewById(R.id.tv_title);
    	if (textTitle != null) {
    		textTitle.setText(title);
    	}
    	if (TextUtils.isEmpty(title)) {
    		textTitle.setVisibility(View.GONE);
    	}
    	
    	//内容信息
    	TextView textMessage = localDialog.findViewById(R.id.tv_msg);
    	if (textMessage != null) {
    		textMessage.setText(msg);
    	}

    	//第一行
    	TextView btn1st = localDialog.findViewById(R.id.tv_confirm);
    	if (btn1st != null) {
    		btn1st.setText(btnFirst);
    		btn1st.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					localDialog.dismiss();
					if (listener != null) {
						listener.onClick(localDialog, DialogInterface.BUTTON1);
					}
				}
    		});
    	}
    	
    	//第二行
    	TextView btn2nd = localDialog.findViewById(R.id.tv_middle);
    	// When tv_middle is absent, no second button is wired and BUTTON3 is never reported.
    	if (btn2nd != null) {
    		btn2nd.setText(btnSecond);
    		btn2nd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					localDialog.dismiss();
					if (listener != null) {
						listener.onClick(localDialog, DialogInterface.BUTTON3);
					}
				}
    		});
    	}
    	
    	//第三行
    	TextView btn3rd = localDialog.findViewById(R.id.tv_cancel);
    	if (btn3rd != null) {
    		btn3rd.setText(btnThird);
    		btn3rd.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					localDialog.dismiss();
					if (listener != null) {
						listener.onClick(localDialog, DialogInterface.BUTTON2);
					}
				}
    		});
    	}
    	localDialog.show();
    	return localDialog;
	}
}
