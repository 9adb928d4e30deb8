/*
 * Shows the help layout in a second Dialog built with the mask_dialog style and stretched to full
 * size; the HelpActivity object itself only holds it, since showDialog and hideDialog act on that
 * inner dialog. The layout's back button and a touch outside the layout both dismiss it.
 */
package com.bramerel.business;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Like QuestionActivity, a Dialog that shows its own styled inner dialog, here the help on binding
 * the box to a management account.
 */
public class HelpActivity extends Dialog {
	private Dialog dialog;

	public HelpActivity(Context c) {
		super(c);
		dialog = new Dialog(c, R.style.mask_dialog);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.help_layout, null);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setCanceledOnTouchOutside(true);
		Button btn_back = popView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});
	}

	public void showDialog() {
		dialog.show();
	}

	public void hideDialog() {
		dialog.dismiss();
	}
}
