/*
 * Shows a confirmation window with caller-supplied text. Confirming calls
 * ExitListener.finishActivity, and cancelling just closes the window. Like the other dialogs it
 * displays the inner dialog field built from the shared text layout, so callers open and close it
 * with showDialog and hidDialog.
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

public class ExitConfirmDialog extends Dialog{

    private Context context;
    private TextView textView;
    private Dialog dialog;
    /**
     * Has to be set with setDialogListener before the confirm button is pressed, as the click
     * calls it without a check.
     */
    private ExitListener dialogListener;

    public void setDialogListener(ExitListener dialogListener){
        this.dialogListener = dialogListener;
    }

    public ExitConfirmDialog(Context context, String text){
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.mask_dialog);
        LinearLayout popView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.text_dialog_layout, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(popView,new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

        textView = popView.findViewById(R.id.info_txt);
        textView.setText(text);

        Button btn_ok = popView.findViewById(R.id.btn_ok);
        Button btn_cancel = popView.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, the confirm button does not dismiss the window itself.
                dialogListener.finishActivity();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    public void showDialog(){
        dialog.show();
    }
    public void hidDialog(){
        dialog.dismiss();
    }

}
