/*
 * Starts both services through the application context, so they are not tied to the calling
 * screen's lifetime. Calling startService again on a running service only delivers another start
 * command; it does not create a second instance.
 */
package location;

import android.content.Context;
import android.content.Intent;

import cn.com.elnetor.app.itasktour.service.LocationHelperService;
import cn.com.elnetor.app.itasktour.service.LocationService;

/**
 * 追踪游戏开始后启动后台持续定位：定位服务和守护它的辅助服务（辅助服务在定位服务被杀后把它拉起）。
 */
public class LocationHelper {

    private static final LocationHelper INSTANCE = new LocationHelper();

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Context app = context.getApplicationContext();
        app.startService(new Intent(app, LocationService.class));
        app.startService(new Intent(app, LocationHelperService.class));
    }
}
