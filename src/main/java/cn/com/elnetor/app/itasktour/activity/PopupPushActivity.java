/*
 * Sends the user on from a tapped system push notification by opening an in-app deep link. A
 * numeric trip id in the notification extras opens that trip's page. Otherwise it opens the
 * notification message center. The activity then finishes itself.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.com.elnetor.app.itasktour.R;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

import org.json.JSONObject;

public class PopupPushActivity  extends AndroidPopupActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup_push);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        long tripId =  0L;
        try {
            JSONObject json = new JSONObject(extraMap);
            // A missing "tripid" makes optString return an empty string, and Long.valueOf throws
            // on that or on any non-numeric value. The empty catch keeps tripId at 0, so "abc" or
            // an absent key both go to the message center.
            tripId = Long.valueOf(json.optString("tripid"));
        }catch (Exception e){
        }
        Intent intent;
        if(tripId!=0){
            String url = "itasktour://gototrip?tripid="+tripId;
             intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
            String url = "itasktour://notification_message_center";
            intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
        finish();

    }
}
