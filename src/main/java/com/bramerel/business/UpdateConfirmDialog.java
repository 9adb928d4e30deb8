/*
 * Shows an update prompt in a separate masked Dialog built in the constructor, holding the given
 * text and two buttons: the confirm button hands control to the registered ExitListener, and the
 * other only dismisses the prompt. Callers construct it, call setDialogListener, then showDialog.
 * All views live on the inner dialog, so showDialog and hidDialog act on that dialog rather than
 * on this object.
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

import com.bramerel.business.tools.ExitListener;

//自定义更新提示消息框
public class UpdateConfirmDialog extends Dialog {

	private TextView textView;
	private Dialog dialog;
	private Context context;
	private ExitListener dialogListener;

	public UpdateConfirmDialog(Context context, String text) {
		super(context);
		this.context = context;
		dialog = new Dialog(context, R.style.mask_dialog);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.text_dialog_layout, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

		textView = popView.findViewById(R.id.info_txt);
		textView.setText(text);
		Button btn_ok = popView.findViewById(R.id.btn_ok);
		Button btn_cancel = popView.findViewById(R.id.btn_cancel);
		btn_ok.setText("更新");
		btn_cancel.setText("暂不升级");
		btn_ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Throws if setDialogListener was not called first. This button does not dismiss
				// the dialog itself.
				dialogListener.finishActivity();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public void setDialogListener(ExitListener listener) {
		this.dialogListener = listener;
	}

	public void showDialog() {
		dialog.show();
	}

	public void hidDialog() {
		dialog.dismiss();
	}
}
