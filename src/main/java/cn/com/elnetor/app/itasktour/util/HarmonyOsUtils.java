/*
 * Detects HarmonyOS and reads its version through reflection on platform classes. Each method
 * returns false or an empty string when the class, the method or the call is not available.
 */
package cn.com.elnetor.app.itasktour.util;

import java.lang.reflect.Method;

/**
 * 鸿蒙系统的判断与版本号
 */
public class HarmonyOsUtils {

    /**
     * 是否为鸿蒙系统
     */
    public static boolean isHarmonyOs() {
        try {
            // On devices without this class, Class.forName throws and the catch returns false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            // The brand is compared with "harmony" regardless of case; a null result becomes the
            // string "null" and fails the match.
            return "harmony".equalsIgnoreCase(String.valueOf(osBrand));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 鸿蒙系统版本号
     */
    public static String getHarmonyOsVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getDeclaredMethod("get", String.class);
            // Reads the system property through the hidden SystemProperties.get(String) method;
            // any reflection failure lands in the catch.
            return (String) get.invoke(clazz, "hw_sc.build.platform.version");
        } catch (Throwable e) {
            return "";
        }
    }
}
