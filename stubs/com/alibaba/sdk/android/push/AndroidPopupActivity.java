// Stand-in for Alibaba Cloud push's AndroidPopupActivity: the screen a system notification opens.
// Started with the extras "title", "summary" and "extraMap" (JSON), it hands them to
// onSysNoticeOpened, as the SDK does with the notification's.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("title")) {
            Map<String, String> extraMap = new HashMap<>();
            String json = intent.getStringExtra("extraMap");
            if (json != null) {
                try {
                    JSONObject object = new JSONObject(json);
                    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        extraMap.put(key, object.optString(key));
                    }
                } catch (JSONException ignored) {
                }
            }
            onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extraMap);
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
