/*
 * Compile-time debug switch and log tag constants for the picker views.
 */
package cn.com.elnetor.app.itasktour.view.pickers.common;

public class AppConfig {
    public static final boolean DEBUG_ENABLE = true;
    public static final String DEBUG_TAG = "AndroidPicker";
}
