// Stand-in for Alibaba AppMonitor's MeasureValueSet: measure values by name.
package com.alibaba.mtl.appmonitor.model;

import java.util.HashMap;
import java.util.Map;

public class MeasureValueSet {
    private final Map<String, Double> map = new HashMap<>();

    public Map<String, Double> getMap() {
        return map;
    }
}
