/*
 * Runs SDK setup at most once per process: the initialized flag, checked under the method's lock,
 * makes later calls return at once. It first records privacy display and consent with both the map
 * SDK and the location SDK, then creates the DBHelper singleton.
 */
package core;

import android.app.Application;

import cn.com.elnetor.app.itasktour.db.DBHelper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.MapsInitializer;

/**
 * 用户同意隐私协议后、各 SDK 初始化时调用一次：向地图与定位 SDK 声明已取得同意
 * （之后任何页面或服务都可直接定位、显示地图），并打开本地数据库。
 */
public class InitManager {

    private static final InitManager INSTANCE = new InitManager();
    private boolean initialized;

    public static InitManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        MapsInitializer.updatePrivacyShow(application, true, true);
        MapsInitializer.updatePrivacyAgree(application, true);
        AMapLocationClient.updatePrivacyShow(application, true, true);
        AMapLocationClient.updatePrivacyAgree(application, true);
        DBHelper.getInstance();
        // The flag is set last, so if any step above throws, a later call repeats the whole setup.
        initialized = true;
    }
}
