// Stand-in for DKPlayer's controller (com.dueeeke.videocontroller): builds the components' views in
// code, giving them the ids the app looks them up by.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

final class Views {
    private Views() {
    }

    static <V extends View> V named(V view, String idName) {
        Context c = view.getContext();
        int id = c.getResources().getIdentifier(idName, "id", c.getPackageName());
        view.setId(id != 0 ? id : View.generateViewId());
        return view;
    }

    static TextView text(Context c, String idName, String text) {
        TextView tv = named(new TextView(c), idName);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    static int dp(Context c, float v) {
        return (int) (v * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    static String time(long ms) {
        long s = ms / 1000;
        return String.format(java.util.Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }
}
