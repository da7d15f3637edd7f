/*
 * Builds a map screen in code, with the mode chosen by the launching intent. With a "Location"
 * extra it only marks that point and shows its name. Without one it starts a location client, and
 * the first good fix becomes a PoiItem that the send button returns as the result. The MapView
 * receives every lifecycle call from this activity, and the location client is released in
 * onDestroy.
 */
package cn.com.elnetor.app.itasktour.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

/**
 * 聊天里的位置：带 "Location"（LatLng）和 "LocationName" 打开时在地图上标出这个位置；
 * 不带时定位到我的位置，点“发送”把这个位置作为 "POIITEM"（PoiItem）返回。
 */
public class MapActivity extends AppCompatActivity {

    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient locationClient;
    private PoiItem myPoi;
    private TextView addressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mapView = new MapView(this);
        // Zero height with weight 1 lets the map take all the height left over after the bottom
        // bar.
        root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        bar.setPadding(pad, pad, pad, pad);
        addressView = new TextView(this);
        bar.addView(addressView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The map view receives onCreate with the saved state before its map object is fetched and
        // used.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        LatLng location = getIntent().getParcelableExtra("Location");
        if (location != null) {
            String name = getIntent().getStringExtra("LocationName");
            showPlace(location, name);
            addressView.setText(name);
            // View mode ends here. No send button or location client is made, so locationClient
            // stays null, which onDestroy checks.
            return;
        }

        TextView send = new TextView(this);
        send.setText("发送");
        send.setTextColor(Color.WHITE);
        send.setBackgroundColor(Color.parseColor("#50E3C2"));
        send.setPadding(pad, pad / 2, pad, pad / 2);
        send.setOnClickListener(v -> {
            // Until the first good fix arrives, myPoi is null and a tap on send does nothing.
            if (myPoi == null) {
                return;
            }
            Intent data = new Intent();
            data.putExtra("POIITEM", myPoi);
            setResult(RESULT_OK, data);
            finish();
        });
        bar.addView(send);
        addressView.setText("正在定位...");

        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this::onLocated);
        locationClient.startLocation();
    }

    private void onLocated(AMapLocation location) {
        // A null location or a non-zero error code only changes the text. The client is not
        // stopped, so a later fix can still arrive and succeed.
        if (location == null || location.getErrorCode() != 0) {
            addressView.setText("定位失败");
            return;
        }
        // Stopping on the first good fix keeps the marker and myPoi from being replaced by later
        // updates.
        locationClient.stopLocation();
        // The title falls back from the POI name to the address, and then to the fixed "我的位置"
        // text.
        String title = TextUtils.isEmpty(location.getPoiName()) ? location.getAddress() : location.getPoiName();
        if (TextUtils.isEmpty(title)) {
            title = "我的位置";
        }
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The PoiItem has an empty id, the fix as its point, the chosen title, and the address as
        // its snippet.
        myPoi = new PoiItem("", new LatLonPoint(latLng.latitude, latLng.longitude), title, location.getAddress());
        showPlace(latLng, title);
        addressView.setText(title);
    }

    private void showPlace(LatLng latLng, String title) {
        aMap.addMarker(new MarkerOptions().position(latLng).title(title));
        // Both modes centre the camera on the marked point at zoom level 16.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The client is null in view mode, because it is created only when no Location extra was
        // given.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        mapView.onDestroy();
        super.onDestroy();
    }
}
