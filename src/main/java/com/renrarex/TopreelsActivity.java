/*
 * Launch screen that records an incoming push payload and then hands over to the uni-app entry
 * activity. When the start intent carries an "extraData" extra, that string is saved under
 * MK_FIREBASE_MSG_INFO in shared preferences, unless its google.message_id equals the id stored
 * under MK_SHORT_PLAY_FIREBASE_MSG. After a 500 ms pause on a background thread it starts
 * PandoraEntry and finishes itself.
 */
package com.renrarex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renrarex.topreels.R;
import com.calromex.haiwai.android.module.MKSharedPreferencesUtil;

import io.dcloud.PandoraEntry;

public class TopreelsActivity extends Activity {

    String TAG = "MKHWAndroidUniappModule";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_topreels);

        Log.e(TAG,"getMSGTest11--TopreelsActivity");
        if (getIntent().getExtras() != null) {
            Log.e(TAG,"getMSGTest11--"+getIntent().getExtras().toString());
            if (getIntent().getExtras().containsKey("extraData")) {
                Log.e(TAG,"getMSGTest11--"+getIntent().getExtras().getString("extraData"));

                //消息处理
                String firebaseMsgID = (String) MKSharedPreferencesUtil.getParam(this, "MK_SHORT_PLAY_FIREBASE_MSG", "");

                // The payload is written when no id is stored or the stored id differs from this
                // message's id; an equal id skips the write and keeps the earlier stored info.
                if (firebaseMsgID == null || firebaseMsgID.length() == 0 || !firebaseMsgID.equals(getIntent().getExtras().getString("google.message_id"))){
                    MKSharedPreferencesUtil.setParam(this, "MK_FIREBASE_MSG_INFO", getIntent().getExtras().getString("extraData"));
                }
            }
        }

        // The 500 ms sleep runs off the UI thread so the layout set above can draw first; finish()
        // then drops this screen, so Back from the entry page does not return to it.
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(500);
                    // 延迟后跳转到 uni-app 入口页
                    Intent intent = new Intent(TopreelsActivity.this, PandoraEntry.class);
                    startActivity(intent);

                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }
}
