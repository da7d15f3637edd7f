// Stand-in for the RTC SDK's crash reporter config: which package, version and native libraries a
// report covers, and where it would be sent.
package com.qiniu.droid.qcrash;

import java.util.ArrayList;
import java.util.List;

public class Config {
    private String packageName;
    private String version;
    private String reportUrl;
    private final List<String> soNames = new ArrayList<>();

    public Config setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public Config setVersion(String version) {
        this.version = version;
        return this;
    }

    public Config setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
        return this;
    }

    public Config addSoNames(List<String> soNames) {
        this.soNames.addAll(soNames);
        return this;
    }
}
