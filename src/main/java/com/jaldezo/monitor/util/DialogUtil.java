/*
 * Wraps one waiting dialog, built in the constructor from the activity_dialog layout with a
 * transparent window background; showDialog and dismiss then show and hide that same dialog.
 */
package com.jaldezo.monitor.util;

import android.app.Dialog;
import android.content.Context;

import com.pritevo.atcloud.R;

public class DialogUtil {

	private Dialog waitDialog;
	
	private Context context;
	
	public DialogUtil(Context context) {
		this.context = context;
		waitDialog = new Dialog(this.context, R.style.MyDialogStyle);
		waitDialog.setContentView(R.layout.activity_dialog);
		waitDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);// 设置该属性， 背景才变透明
	}
	
	public void showDialog(){
		waitDialog.show();
	}
	
	public void dismiss() {
		waitDialog.dismiss();
	}
}
