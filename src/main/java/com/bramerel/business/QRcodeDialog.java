/*
 * Wraps a dialog built with the mask_dialog style that shows the qr_code_layout view at its
 * natural size and closes on an outside touch.
 */
package com.bramerel.business;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

public class QRcodeDialog extends Dialog{
	/**
	 * showDialog and hideDialog act only on this inner dialog, not on the Dialog this class
	 * extends.
	 */
	private Dialog dialog;
	public QRcodeDialog(Context context) {
		super(context);
		dialog = new Dialog(context, R.style.mask_dialog);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.qr_code_layout, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
	}
	
	public void showDialog() {
		dialog.show();
	}
	
	public void hideDialog() {
		dialog.dismiss();
	}

}
