/*
 * Builds a list dialog of two items, shows it and returns it, so the caller can dismiss it.
 */
package com.jaldezo.monitor.ui.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pritevo.atcloud.R;

/**
 * A sheet of two choices, confirm (0) and cancel (1), that reports the chosen one.
 */
public class ActionSheet {
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		String[] items = { context.getString(R.string.action_sheet_confirm), context.getString(R.string.action_sheet_cancel) };
		Dialog dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped item, 0 or 1; a dialog cancelled without a
				// choice, for example by the back key, calls cancelListener instead.
				actionSheetSelected.onClick(which);
			}
		}).setOnCancelListener(cancelListener).create();
		dialog.show();
		return dialog;
	}
}
