// Stand-in for the AMap location SDK's GeoFenceClient: keeps round fences and, once a second on
// the main looper, checks the stand-in position (see AMapLocationClient) against them; on entering
// or leaving a fence it sends the broadcast of createPendingIntent's action with the SDK's extras
// ("event" 1 in / 2 out, "customId", "fenceid"), for the actions set with setActivateAction.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    /**
     * Accepted by setActivateAction, but checkFences never sends a stay event, unlike AMap's
     * client, which reports staying inside a fence.
     */
    public static final int GEOFENCE_STAYED = 4;
    private static final long CHECK_INTERVAL = 1000;
    private static int nextFenceId;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private int activateAction = GEOFENCE_IN;
    private GeoFenceListener listener;
    private String action;
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checkFences();
            if (!fences.isEmpty()) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    };

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setActivateAction(int action) {
        activateAction = action;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public PendingIntent createPendingIntent(String action) {
        this.action = action;
        return PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void addGeoFence(DPoint center, float radius, final String customId) {
        final GeoFence fence = new GeoFence(String.valueOf(++nextFenceId), customId, center, radius);
        fences.add(fence);
        handler.removeCallbacks(check);
        handler.post(check);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeoFenceCreateFinished(new ArrayList<>(Collections.singletonList(fence)),
                            GeoFence.ADDGEOFENCE_SUCCESS, customId);
                }
            }
        });
    }

    public List<GeoFence> getAllGeoFence() {
        return new ArrayList<>(fences);
    }

    public boolean removeGeoFence(GeoFence fence) {
        return fences.remove(fence);
    }

    public void removeGeoFence() {
        fences.clear();
        handler.removeCallbacks(check);
    }

    private void checkFences() {
        AMapLocation location = AMapLocationClient.getStandInLocation();
        if (location == null) {
            return;
        }
        LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
        for (GeoFence fence : new ArrayList<>(fences)) {
            LatLng center = new LatLng(fence.getCenter().getLatitude(), fence.getCenter().getLongitude());
            boolean inside = AMapUtils.calculateLineDistance(here, center) <= fence.getRadius();
            if (inside && fence.status != GeoFence.STATUS_IN) {
                fence.status = GeoFence.STATUS_IN;
                send(fence, GEOFENCE_IN, GeoFence.STATUS_IN);
            } else if (!inside && fence.status == GeoFence.STATUS_IN) {
                fence.status = GeoFence.STATUS_OUT;
                send(fence, GEOFENCE_OUT, GeoFence.STATUS_OUT);
            } else if (!inside) {
                fence.status = GeoFence.STATUS_OUT;
            }
        }
    }

    private void send(GeoFence fence, int actionFlag, int status) {
        if (action == null || (activateAction & actionFlag) == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(GeoFence.BUNDLE_KEY_FENCESTATUS, status);
        bundle.putString(GeoFence.BUNDLE_KEY_CUSTOMID, fence.getCustomId());
        bundle.putString(GeoFence.BUNDLE_KEY_FENCEID, fence.getFenceId());
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtras(bundle));
    }
}
