/*
 * Lets the user type an administrator account name and binds it to the given number and machine id
 * on a background BindingAdminUser thread. The reply comes back as a Message whose
 * "binding_result" string the click handler maps to a failure toast, a busy toast or success. On
 * success the name goes to the BindingListener and the window closes. As in the other dialogs, the
 * window shown is the inner dialog field, opened and closed through showDialog and hidDialog.
 */
package com.bramerel.business;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bramerel.business.tools.InfoToast;
import com.bramerel.business.webconnect.BindingAdminUser;

public class BindingAdminDialog extends Dialog{

    private EditText textView;
    private Context context;
    private Dialog dialog;
    private String number;
    private String machineID;
    /**
     * Must be set through setListener before a binding can succeed, because the success branch
     * calls it without a check.
     */
    private BindingListener listener;

    public void setListener(BindingListener listener){
        this.listener = listener;
    }

    public BindingAdminDialog(final Context context, String num, String id){
        super(context);
        this.context = context;
        number = num;
        machineID = id;
        dialog = new Dialog(context, R.style.mask_dialog);
        LinearLayout popView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.bind_dialog_layout, null);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(popView,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);

        textView = popView.findViewById(R.id.txt_admin);

        Button btn_ok = popView.findViewById(R.id.nickname_ok);
        Button btn_cancel = popView.findViewById(R.id.nickname_cancel);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final so the name reported to the listener is exactly the one
                // submitted, even if the field is edited while the request runs.
                final String acct = textView.getText().toString();

                // Created inside onClick on the main thread, so this Handler binds to the main
                // Looper and its toasts and dismiss run there rather than on the worker thread.
                Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        Bundle b = msg.getData();
                        String result = b.getString("binding_result");
                        if (result.equals("0")){
                            InfoToast toast = new InfoToast(context);
                            toast.makeText(context,"绑定失败",Gravity.CENTER,Toast.LENGTH_SHORT).show();
                        }
                        if (result.equals("-1")){
                            InfoToast toast = new InfoToast(context);
                            toast.makeText(context,"服务器繁忙，请稍后再试。",Gravity.CENTER,Toast.LENGTH_SHORT).show();
                        }
                        // A value other than "0", "-1" or "1" matches none of these checks and
                        // leaves the window open with no message.
                        if (result.equals("1")){
                            listener.UpdateAcctName(acct);
                            hidDialog();
                        }
                    }
                };
                BindingAdminUser user = new BindingAdminUser(acct,machineID,number,handler);
                user.start();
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
