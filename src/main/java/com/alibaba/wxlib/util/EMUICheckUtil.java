/*
 * Reports an EMUI system when either of two build properties, read through RomBuildProperties,
 * exists with any value.
 */
package com.alibaba.wxlib.util;

public class EMUICheckUtil {

    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";
    private static final String KEY_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";

    /**
     * check if this phone is EMUI.
     * @return Boolean
     */
    public static boolean isEMUI() {
        boolean isEmui = false;
        try {
            RomBuildProperties prop = RomBuildProperties.getInstance();
            if (prop.getProperty(KEY_EMUI_VERSION, null) != null
                    || prop.getProperty(KEY_CONFIG_HW_SYS_VERSION, null) != null) {
                isEmui = true;
            }
        } catch (Exception e) {
            isEmui = false;
        }
        return isEmui;
    }
}
