/*
 * Builds and shows custom two- and three-button choice dialogs from layouts, placing the title,
 * message and button texts into views looked up by id. Each button dismisses the dialog, then
 * reports its code to the single listener. Back presses and outside touches close the dialog
 * without calling the listener. Each method returns the dialog already shown.
 */
package com.gardetec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.calvera.byzm.R;

public class ChoiceDialog {
	/** 两行选择对话框 */
	public static final Dialog showTwoChoice(Context context, CharSequence title, CharSequence msg,
					CharSequence btnPositive, CharSequence btnNegative,
					final DialogInterface.OnClickListener listener) {
		// Any view missing from the layout is skipped. The confirm button reports BUTTON1, the
		// positive code, and the cancel button reports BUTTON2, the negative code. The listener
		// may be null.
		final Dialog localDialog = new Dialog(context, R.style.message_dialog);
		localDialog.setCancelable(true);
		localDialog.setCanceledOnTouchOutside(true);
		localDialog.setContentView(R.layout.dialog_two_choice);
		
    	TextView textTitle = localDialog.findViewById(R.id.tv_title);
    	if (textTitle != null) {
    		textTitle.setText(title);
    	}
    	
    	//内容信息
    	TextView textMessage = localDialog.findViewById(R.id.tv_msg);
    	if (textMessage != null) {
    		textMessage.setText(msg);
    	}

    	//确认
    	TextView btnConfirm = localDialog.findViewById(R.id.tv_confirm);
    	if (btnConfirm != null) {
    		btnConfirm.setText(btnPositive);
    		btnConfirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismiss comes before the callback, so the dialog is already closing when the
					// listener runs.
					localDialog.dismiss();
					if (listener != null) {
						listener.onClick(localDialog, DialogInterface.BUTTON1);
					}
				}
    		});
    	}
    	
    	//取消
    	TextView btnCancel = localDialog.findViewById(R.id.tv_cancel);
    	if (btnCancel != null) {
    		btnCancel.setText(btnNegative);
    		btnCancel.setOnClickListener(new View.OnClickListener() {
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
	
	/** 三行选择对话框 */
	public static Dialog showThreeChoice(Context context, CharSequence title, CharSequence msg,
			CharSequence btnFirst, CharSequence btnSecond, CharSequence btnThird,
			final DialogInterface.OnClickListener listener) {
		// Button codes do not follow screen order. The top tv_confirm reports BUTTON1 (positive),
		// the middle tv_middle reports BUTTON3 (neutral), and the bottom tv_cancel reports BUTTON2
		// (negative). A caller switching on the code must use this mapping.
		final Dialog localDialog = new Dialog(context, R.style.message_dialog);
		localDialog.setCancelable(true);
		localDialog.setCanceledOnTouchOutside(true);
		localDialog.setContentView(R.layout.dialog_tri_choice);
		
    	TextView textTitle = localDialog.findViewById(R.id.tv_title);
    	if (textTitle != null) {
    		textTitle.setText(title);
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
