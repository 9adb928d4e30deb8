/*
 * Startup screen that decides where the app goes next from values kept in the Setting_Pref
 * preferences. It first makes sure a machine id is stored. If the network is up, it either fetches
 * the number and xml address from the server through GetBSQnumber or, when both are already
 * stored, routes straight on. Routing sends users with no bound account to LoginActivity and all
 * others to MainActivity, finishing this screen. Server replies arrive on handler_number, which
 * saves them and cancels the retry timer.
 */
package com.bramerel.business;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.bramerel.business.tools.GetAndroidId;
import com.bramerel.business.tools.GetNetState;
import com.bramerel.business.tools.InfoToast;
import com.bramerel.business.webconnect.GetBSQnumber;

public class LoadingActivity extends Activity {

    private SharedPreferences sharedPreferences;
    /**
     * The preference file name and keys must match those in LoginActivity, which writes the bound
     * account that this screen reads.
     */
    private String SETTING_PREF="Setting_Pref";
    private String set_ip_address = "ip_address_software";
    private String set_xml_address = "xml_address_software";
    private String set_number = "BSQnumber_software";
    private String set_machine = "machine_id_software";
    private String set_admin = "bindingUser";
    private SharedPreferences.Editor editor;

    private String androidID = "";
    private static String bsq_number = "";
    private String binding_user = "";
    private String root_ip_address = "";
    private String getXml_ip_address = "";

    private boolean is_conn = false;
    private Runnable runnable_wait;
    private Handler handler_wait;
    private int wait_count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_layout);
        readPreference();
    }

    private void readPreference(){
        sharedPreferences = this.getSharedPreferences(SETTING_PREF, MODE_PRIVATE);
        androidID = sharedPreferences.getString(set_machine,"");
        bsq_number = sharedPreferences.getString(set_number,"");
        binding_user = sharedPreferences.getString(set_admin,"");
        root_ip_address = sharedPreferences.getString(set_ip_address, "pc.server.example");
        getXml_ip_address = sharedPreferences.getString(set_xml_address, "");

        is_conn = new GetNetState(this).GetNetState();

        if (androidID.equals("")){
            // The id is generated only when none is stored and is committed, so later launches
            // read the same value back.
            androidID = new GetAndroidId(this).getDeviceId();
            editor = sharedPreferences.edit();
            editor.putString(set_machine,androidID);
            editor.commit();
        }

        if (is_conn) {
            // Uses the non-short-circuit |, so both checks run; either value being empty triggers
            // a fetch.
            if (bsq_number.equals("") | getXml_ip_address.equals("")) {
                GetNumber();
                // Retries every 5000 ms. After the first request, the runnable fires at 5, 10, 15
                // and 20 seconds, raising wait_count from 0 to 4 and re-requesting each time. At
                // 25 seconds it finds 4, shows the network-failure toast and stops rescheduling.
                runnable_wait = new Runnable() {
                    @Override
                    public void run() {
                        if (wait_count == 4){
                            new InfoToast(LoadingActivity.this);
                            Toast toast = InfoToast.makeText(LoadingActivity.this,"网络连接失败，请检查网络",Gravity.CENTER,Toast.LENGTH_SHORT);
                            toast.show();
                        }else {
                            wait_count ++;
                            GetNumber();
                            handler_wait.postDelayed(runnable_wait,5000);
                        }
                    }
                };
                // Assigned after GetNumber has started its thread. This works because the reply is
                // handled on the main Looper, which cannot run it until onCreate returns.
                handler_wait = new Handler();
                handler_wait.postDelayed(runnable_wait,5000);
            }else {
                if (binding_user.equals("")){
                    Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }else {
            // With no network, nothing is requested and no retry is scheduled; the screen stays
            // with only the toast.
            new InfoToast(this);
            Toast toast = InfoToast.makeText(this,"请连接网络进行初始化",Gravity.CENTER,Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private void GetNumber(){
        Handler handler_number = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                bsq_number = b.getString("number");
                getXml_ip_address = b.getString("address");
                // Stops further retries as soon as any reply arrives, including one with an empty
                // number.
                handler_wait.removeCallbacks(runnable_wait);
                Log.e("number",bsq_number);
                editor = sharedPreferences.edit();
                editor.putString(set_number,bsq_number);
                editor.putString(set_xml_address,getXml_ip_address);
                editor.commit();

                // An empty number is treated as a server failure. The values are still saved, so
                // the next launch sees an empty number and fetches again, but no screen is opened
                // now.
                if (!bsq_number.equals("")) {
                    if (binding_user.equals("")) {
                        Intent intent = new Intent(LoadingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }else {
                        Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }else {
                    new InfoToast(LoadingActivity.this);
                    Toast toast = InfoToast.makeText(LoadingActivity.this,"服务器连接失败",Gravity.CENTER,Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        };

        GetBSQnumber bsq = new GetBSQnumber(this,androidID,root_ip_address,handler_number);
        bsq.start();

    }

}
