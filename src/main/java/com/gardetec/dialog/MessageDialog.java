/*
 * Shows a one-button message dialog. The shorter overloads fill in cancelable as true and gravity
 * as Gravity.CENTER before calling the full form.
 */
package com.gardetec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calvera.byzm.R;

public class MessageDialog {

	public static Dialog show(Context context, CharSequence title, CharSequence msg, CharSequence btnConfirm) {
		return show(context, title, msg, btnConfirm, true, Gravity.CENTER);
	}
	public static Dialog show(Context context, CharSequence title, CharSequence msg, CharSequence btnConfirm, boolean cancelable) {
		return show(context, title, msg, btnConfirm, cancelable, Gravity.CENTER);
	}
	public static Dialog show(Context context, CharSequence title, CharSequence msg, CharSequence btnConfirm, int gravity) {
		return show(context, title, msg, btnConfirm, true, gravity);
	}
	public static Dialog show(Context context, CharSequence title, CharSequence msg, CharSequence btnConfirm, boolean cancelable, int gravity) {
		// cancelable controls both back-press and outside-touch cancelling. An empty or null title
		// or message hides its view. gravity aligns only the message text.
		final Dialog localDialog = new Dialog(context, R.style.message_dialog);
		localDialog.setCancelable(cancelable);
		localDialog.setCanceledOnTouchOutside(cancelable);
		localDialog.setContentView(R.layout.dialog_message);
		
    	TextView textTitle = localDialog.findViewById(R.id.tv_title);
    	if (textTitle != null) {
    		textTitle.setText(title);
    		if (TextUtils.isEmpty(title)) {
    			textTitle.setVisibility(View.GONE);
    		}
    	}
    	
    	//内容信息
    	TextView textMessage = localDialog.findViewById(R.id.tv_msg);
    	if (textMessage != null) {
    		textMessage.setGravity(gravity);
    		textMessage.setText(msg);
    		if (TextUtils.isEmpty(msg)) {
    			textMessage.setVisibility(View.GONE);
    		}
    	}

    	//确定按钮
    	TextView btnPositive = localDialog.findViewById(R.id.tv_confirm);
    	if (btnPositive != null) {
    		btnPositive.setText(btnConfirm);
    		// The button only dismisses the dialog. No callback is offered, so the returned Dialog
    		// is the caller's only handle on it.
    		btnPositive.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					localDialog.dismiss();
				}
    		});
    	}
    	
    	localDialog.show();
    	return localDialog;
	}
}
