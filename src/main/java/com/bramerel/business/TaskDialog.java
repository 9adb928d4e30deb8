/*
 * Shows a full-screen task dialog whose claim button asks a TaskAwardsListener for the awards and
 * then closes. The constructor also loads a number, a nickname and a machine id from the
 * Setting_Pref preferences into fields.
 */
package com.bramerel.business;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bramerel.business.tools.TaskAwardsListener;

public class TaskDialog extends Dialog {
	/**
	 * showDialog and hideDialog go through this inner styled dialog rather than the Dialog this
	 * class extends.
	 */
	private Dialog dialog;
	private Context mcontext;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private String SETTING_PREF = "Setting_Pref";
	public String set_number = "Qin_num";
	public String set_nickname = "nickname";
	public String set_machine = "machineId";
	private TaskAwardsListener listener;
	private String androidId;
	private String bsq_number = "0001";
	private String nick_name = "";

	public TaskDialog(Context c) {
		super(c);
		mcontext = c;
		dialog = new Dialog(c, R.style.mask_dialog);
		LinearLayout popView = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.task_layout, null);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(popView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		sharedPreferences = c.getSharedPreferences(SETTING_PREF, Context.MODE_PRIVATE);
		// Missing keys give empty strings, which replace the field initializers such as "0001".
		bsq_number = sharedPreferences.getString(set_number, "");
		nick_name = sharedPreferences.getString(set_nickname, "");
		androidId = sharedPreferences.getString(set_machine, "");
		Button btn_linqu = popView.findViewById(R.id.btn_linqu);
		btn_linqu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener must be set through setListener before the button is pressed; it
				// runs before the dialog is dismissed.
				listener.GetMyAwards();
				hideDialog();
			}
		});
	}

	public void setListener(TaskAwardsListener l) {
		listener = l;
	}

	public void showDialog() {
		dialog.show();
	}

	public void hideDialog() {
		dialog.dismiss();
	}
}
