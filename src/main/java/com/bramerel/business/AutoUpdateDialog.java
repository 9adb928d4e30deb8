/*
 * Asks the user whether to update and, on confirm, hands the given download url to
 * UpdateManagement and closes. What appears on screen is the separate dialog field, built with the
 * mask style and the shared text layout, not this Dialog instance itself. Callers therefore use
 * showDialog and hidDialog rather than show and dismiss.
 */
package com.bramerel.business;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramerel.business.updatetool.UpdateManagement;

public class AutoUpdateDialog extends Dialog{

    private Context context;
    private Dialog dialog;

    public AutoUpdateDialog(final Context context, final Activity activity, final String url){
        super(context);
        this.context = context;
        dialog = new Dialog(context, R.style.mask_dialog);
        LinearLayout popView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.text_dialog_layout, null);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(popView,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

        TextView textView;
        textView = popView.findViewById(R.id.info_txt);
        textView.setText("软件有新版本，下载更新？");

        Button btn_ok = popView.findViewById(R.id.btn_ok);
        btn_ok.setText("更新");
        Button btn_cancel = popView.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateManagement updateManagement = new UpdateManagement(context,activity);
                // The first three arguments are passed as empty strings, so only the url given to
                // the constructor carries data into the update check.
                updateManagement.checkUpdateInfo("","","",url);
                // The prompt closes as soon as the update check has been started and does not wait
                // for its outcome.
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

    public void showDialog(){
        dialog.show();
    }
    public void hidDialog(){
        dialog.dismiss();
    }
}
