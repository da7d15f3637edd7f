/*
 * Turns the AR check's JSON message into an ArSupportResult with public fields, falling back to
 * "no support" values for any part that is missing or unreadable.
 */
package cn.com.elnetor.app.itasktour.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 AR 设备检测页（Unity）返回的 JSON：支持的 AR 方式（"None" 表示都不支持），
 * 以及是否支持 AR Engine、ARCore。
 */
public class ArSupportParser {

    public static class ArSupportResult {
        /**
         * The defaults describe no AR support, so an empty message or bad JSON returns this state.
         */
        public String supportAR = "None";
        public boolean supportAREngine;
        public boolean supportARCore;

        @Override
        public String toString() {
            return "ArSupportResult{supportAR=" + supportAR + ", supportAREngine=" + supportAREngine
                    + ", supportARCore=" + supportARCore + "}";
        }
    }

    /**
     * 空或无法解析的内容视为都不支持。
     */
    public static ArSupportResult parse(String msg) {
        ArSupportResult result = new ArSupportResult();
        if (msg == null || msg.length() == 0) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(msg);
            // Missing keys fall back: optString gives "None" and optBoolean false;
            // {"supportAR":"ARCore","supportARCore":true} yields supportAREngine false.
            result.supportAR = json.optString("supportAR", "None");
            result.supportAREngine = json.optBoolean("supportAREngine");
            result.supportARCore = json.optBoolean("supportARCore");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
