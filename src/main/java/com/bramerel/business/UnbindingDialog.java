/*
 * Asks the user to confirm unbinding from the given account in a full-screen dialog. Confirming
 * calls UnbindingListener.Unbinding and closes the dialog, while cancel or an outside touch closes
 * it with no callback.
 */
package com.bramerel.business;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UnbindingDialog extends Dialog {
	private Context context;
	private Dialog dialog;
	private UnbindingListener listener;
	public UnbindingDialog(Context c, String acct) {
		super(c);
		context = c;
		dialog = new Dialog(context, R.style.mask_dialog);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.text_dialog_layout, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		TextView textView = popView.findViewById(R.id.info_txt);
		// acct is inserted into the question text as given; a null acct shows the word null.
		textView.setText("是否解除与账号" + acct + "的绑定关系？");
		Button btn_ok = popView.findViewById(R.id.btn_ok);
		Button btn_cancel = popView.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setListener must have been called first; the callback runs before the dialog is
				// dismissed.
				listener.Unbinding();
				hidDialog();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidDialog();
			}
		});
	}
	
	public void setListener(UnbindingListener l) {
		listener = l;
	}
	
	public void showDialog() {
		dialog.show();
	}
	
	public void hidDialog() {
		dialog.dismiss();
	}
}
