/*
 * Lets the user pick an on time and an off time, each with its own automatic toggle, in a
 * full-screen dialog seeded from the Setting_Pref preferences. The constructor loads the stored
 * hours, minutes and flags, fills two 24-hour pickers and colors the two toggle buttons. Button
 * clicks flip the flags in memory only. Values leave the dialog only through the SetTimeListener
 * when back is pressed, so setDialogListener must be called before the dialog is shown.
 */
package com.bramerel.business;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bramerel.business.tools.SetTimeListener;

public class SetTimeDialog extends Dialog implements View.OnClickListener{
	/**
	 * These are the preference file name and its keys. Missing keys read as 0 for hours and
	 * minutes and as false for the flags, so a first run shows 00:00 with both toggles off.
	 */
	private String SETTING_PREF = "Setting_Pref";
	private String set_on_min = "on_minute";
	private String set_off_min = "off_minute";
	private String set_on_hour = "on_hour";
	private String set_off_hour = "off_hour";
	private String set_auto_on = "auto_on";
	private String set_auto_off = "auto_off";
	private Dialog dialog;
	private Context context;
	private SetTimeListener dialogListener;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private int on_min, off_min, on_hour, off_hour;
	private boolean auto_on, auto_off;
	private Button btn_on, btn_off;

	private TimePicker timePicker_on,timePicker_off;
	public SetTimeDialog(Context c) {
		super(c);
		context = c;
		sharedPreferences = context.getSharedPreferences(SETTING_PREF,
				Context.MODE_PRIVATE);
		on_min = sharedPreferences.getInt(set_on_min, 0);
		off_min = sharedPreferences.getInt(set_off_min, 0);
		on_hour = sharedPreferences.getInt(set_on_hour, 0);
		off_hour = sharedPreferences.getInt(set_off_hour, 0);
		auto_on = sharedPreferences.getBoolean(set_auto_on, false);
		auto_off = sharedPreferences.getBoolean(set_auto_off, false);
		dialog = new Dialog(context, R.style.mask_dialog);
	LinearLayout popView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.set_alarm_layout, null);
	
	// Outside touches don't close it, and the key listener consumes back, so hidDialog is the only
	// way this class closes it.
	dialog.setCanceledOnTouchOutside(false);
	dialog.setContentView(popView, new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
	// The pickers used inside the callback are assigned further down; the callback can only fire
	// once the dialog is shown, after the constructor has finished.
	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// the back key reports the chosen times to the listener
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Reported on the press only; the release is consumed too. The listener must be set
				// before the user presses back.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					dialogListener.timeONandOFF(timePicker_on.getCurrentHour(), timePicker_on.getCurrentMinute(), auto_on,
							timePicker_off.getCurrentHour(), timePicker_off.getCurrentMinute(), auto_off);
				return true;
			}
			return false;
		}
	});
	timePicker_on = popView.findViewById(R.id.timePicker1);
	timePicker_off = popView.findViewById(R.id.timePicker2);
	btn_on = popView.findViewById(R.id.on_auto);
	btn_off = popView.findViewById(R.id.off_auto);
	btn_on.setOnClickListener(this);
	btn_off.setOnClickListener(this);
	timePicker_on.setIs24HourView(true);
	timePicker_off.setIs24HourView(true);
	// For example, stored on_hour 7 and on_minute 30 show 07:30 on the first picker.
	timePicker_on.setCurrentHour(on_hour);
	timePicker_off.setCurrentHour(off_hour);
	timePicker_on.setCurrentMinute(on_min);
	timePicker_off.setCurrentMinute(off_min);
	// The orange background with the first label marks a toggle that is on, and the mask
	// background with the other label marks it off; onClick repeats this mapping, so the two must
	// stay in step.
	if (auto_on) {
		btn_on.setBackgroundResource(R.drawable.orange_button);
		btn_on.setText("关闭");
	} else {
		btn_on.setBackgroundResource(R.drawable.mask_button);
		btn_on.setText("开启");
	}
	if (auto_off) {
		btn_off.setBackgroundResource(R.drawable.orange_button);
		btn_off.setText("关闭");
	} else {
		btn_off.setBackgroundResource(R.drawable.mask_button);
		btn_off.setText("开启");
	}
	}
	
	public void setDialogListener(SetTimeListener listener) {
		dialogListener = listener;
	}
	public void showDialog() {
		dialog.show();
	}
	
	/**
	 * Dismisses the inner dialog, since neither back nor an outside touch will.
	 */
	public void hidDialog() {
		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Each toggle click flips its flag and redraws its button; for example, auto_on false
		// becomes true and the on button turns orange. The new value reaches the listener only on
		// the next back press.
		switch (v.getId()) {
		case R.id.on_auto:
			auto_on = !auto_on;
			if (auto_on) {
				btn_on.setBackgroundResource(R.drawable.orange_button);
				btn_on.setText("关闭");
			} else {
				btn_on.setBackgroundResource(R.drawable.mask_button);
				btn_on.setText("开启");
			}
			break;
		case R.id.off_auto:
			auto_off = !auto_off;
			if (auto_off) {
				btn_off.setBackgroundResource(R.drawable.orange_button);
				btn_off.setText("关闭");
			} else {
				btn_off.setBackgroundResource(R.drawable.mask_button);
				btn_off.setText("开启");
			}
			break;
		default:
			break;
		}
	}

}
