/*
 * Supplies the whole info window for map markers. The window is a new padded TextView that shows
 * the marker's title in white on a translucent black background.
 */
package cn.com.elnetor.app.itasktour.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * 地图标记的信息窗：深色底上的白色标题。
 */
public class CustomInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private final Context context;

    public CustomInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        TextView view = new TextView(context);
        // Converts 8 dp to pixels for the side padding; the vertical padding is half of that.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setTextColor(Color.WHITE);
        // ARGB value: black with alpha 0xCC, so the map shows slightly through the window.
        view.setBackgroundColor(0xCC000000);
        view.setText(marker.getTitle());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow never returns null, so this content-only hook has nothing to supply.
        return null;
    }
}
