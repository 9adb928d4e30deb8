/*
 * Binds an account name to this device. It reads the stored machine id and number from
 * Setting_Pref, enables input only when GetNetState reports a connection, and on confirm sends the
 * name through a BindingAdminUser thread. The reply's "binding_result" either restores the button
 * after a failure toast or stores the name under bindingUser and moves to MainActivity.
 * LoadingActivity later reads that stored value to skip this screen.
 */
package com.bramerel.business;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bramerel.business.tools.GetNetState;
import com.bramerel.business.tools.InfoToast;
import com.bramerel.business.webconnect.BindingAdminUser;

public class LoginActivity extends Activity implements View.OnClickListener {

    private Button btn_ok,btn_help;
    private EditText acct_name;

    /**
     * Must stay identical to the file name and keys in LoadingActivity, which writes the number
     * and machine id read here.
     */
    private String SETTING_PREF="Setting_Pref";
    private String set_number = "BSQnumber_software";
    private String set_machine = "machine_id_software";
    private String set_admin = "bindingUser";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private String androidID = "";
    private static String bsq_number = "";
    private String binding_user = "";

    private boolean is_conn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        acct_name = findViewById(R.id.txt_acct);
        btn_ok = findViewById(R.id.acct_ok);
        btn_help = findViewById(R.id.btn_help);

        btn_help.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
        // Input starts disabled and readPreference enables it only if a connection is found;
        // without one the user cannot submit.
        btn_ok.setEnabled(false);
        acct_name.setEnabled(false);

        readPreference();
    }

    private void readPreference(){
        sharedPreferences = this.getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
        androidID = sharedPreferences.getString(set_machine,"");
        bsq_number = sharedPreferences.getString(set_number,"");
        binding_user = sharedPreferences.getString(set_admin,"");

        is_conn = new GetNetState(this).GetNetState();

        if (is_conn){
            btn_ok.setEnabled(true);
            acct_name.setEnabled(true);
        }else {
            new InfoToast(this);
            Toast toast = InfoToast.makeText(this,"请连接网络进行初始化",Gravity.CENTER,Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_help:
                // The help screen is opened as a dialog through showDialog rather than started as
                // an Activity.
                HelpActivity dialog = new HelpActivity(this);
                dialog.showDialog();
                break;
            case R.id.acct_ok:
                binding_user = acct_name.getText().toString();
                // An empty name is rejected locally with a toast, and no request is sent.
                if (binding_user.length() > 0){

                    // Built on the main thread inside onClick, so the reply is handled on the main
                    // Looper where the button can be updated.
                    Handler handler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            Bundle b = msg.getData();
                            String result = b.getString("binding_result");
                            if (result.equals("0")) {
                                new InfoToast(LoginActivity.this);
                                Toast toast = InfoToast.makeText(LoginActivity.this,"绑定失败",Gravity.CENTER,Toast.LENGTH_SHORT);
                                toast.show();
                                // Failure and busy replies restore the button text and enable it
                                // again so the user can retry.
                                btn_ok.setText("确定");
                                btn_ok.setEnabled(true);
                            }
                            if (result.equals("-1")){
                                new InfoToast(LoginActivity.this);
                                Toast toast = InfoToast.makeText(LoginActivity.this,"服务器繁忙，请稍后再试。",Gravity.CENTER,Toast.LENGTH_SHORT);
                                toast.show();
                                btn_ok.setText("确定");
                                btn_ok.setEnabled(true);
                            }
                            if (result.equals("1")){

                                // commit writes synchronously before the next screen starts, so
                                // the stored account is in place when LoadingActivity reads it on
                                // later launches.
                                editor = sharedPreferences.edit();
                                editor.putString(set_admin,binding_user);
                                editor.commit();

                                btn_ok.setText("绑定成功");
                                Intent j = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(j);
                                finish();
                            }
                        }
                    };
                    BindingAdminUser user = new BindingAdminUser(binding_user,androidID,bsq_number,handler);
                    user.start();

                    // The button is disabled right after the thread starts, which blocks a second
                    // request until a reply re-enables it; a result other than "0", "-1" or "1"
                    // leaves it disabled.
                    btn_ok.setText("正在绑定账号...");
                    btn_ok.setEnabled(false);
                }else {
                    new InfoToast(this);
                    Toast toast = InfoToast.makeText(this,"输入不能为空",Gravity.CENTER,Toast.LENGTH_SHORT);
                    toast.show();
                }
        }
    }

}
