// Stand-in for the IM SDK's RomBuildProperties: the system build properties (/system/build.prop),
// to tell vendor ROMs apart; empty where the file cannot be read.
package com.alibaba.wxlib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RomBuildProperties {
    private static RomBuildProperties sInstance;
    private final Properties properties = new Properties();

    private RomBuildProperties() throws IOException {
        InputStream in = new FileInputStream(new File("/system/build.prop"));
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public static synchronized RomBuildProperties getInstance() throws IOException {
        if (sInstance == null) {
            sInstance = new RomBuildProperties();
        }
        return sInstance;
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
}
