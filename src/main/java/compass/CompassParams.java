/*
 * A plain holder read by CompassManager: updateParams uses myLocation and targetLocation,
 * updateTargets uses myLocation and targetBeans, and any null field suppresses that measurement.
 */
package compass;

import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * 指南针页的参数：我的位置、目标位置（单目标）或候选地点（多目标）、标题和说明，
 * 以及到达判定的距离（米）。
 */
public class CompassParams {

    public LatLng myLocation;
    public LatLng targetLocation;
    public String title;
    public String description;
    public long reachDistance;
    public List<LocationTaskBean> targetBeans;
}
