// Stand-in for the push channel's MonitorActivity: the screen the push channel starts to keep its
// process alive; it closes at once.
package com.alibaba.tcms.service;

import android.app.Activity;
import android.os.Bundle;

public class MonitorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
