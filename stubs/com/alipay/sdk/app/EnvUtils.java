// Stand-in for the Alipay SDK's EnvUtils: which Alipay environment to pay in (there is none here).
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum { ONLINE, SANDBOX }

    public static void setEnv(EnvEnum env) {
    }
}
