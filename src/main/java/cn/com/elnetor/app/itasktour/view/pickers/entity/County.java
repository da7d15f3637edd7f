/*
 * Leaf of the address tree; its name is also the text its wheel shows.
 */
package cn.com.elnetor.app.itasktour.view.pickers.entity;

import cn.com.elnetor.app.itasktour.view.pickers.model.IPickerViewData;

/**
 * 县级（区、县）
 */
public class County implements IPickerViewData {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }

    @Override
    public String getPickerViewText() {
        return areaName;
    }
}
