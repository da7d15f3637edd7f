/*
 * Prefecture-level node of the address tree: a display name plus its counties. getPickerViewText
 * gives the same name to the wheel.
 */
package cn.com.elnetor.app.itasktour.view.pickers.entity;

import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.itasktour.view.pickers.model.IPickerViewData;

/**
 * 地级市
 */
public class City implements IPickerViewData {
    private String areaName;
    /**
     * Starts as an empty list rather than null. AddressPicker treats an empty county list as no
     * county and reports null.
     */
    private List<County> counties = new ArrayList<>();

    public String getAreaName() {
        return areaName;
    }

    public List<County> getCounties() {
        return counties;
    }

    @Override
    public String getPickerViewText() {
        return areaName;
    }
}
