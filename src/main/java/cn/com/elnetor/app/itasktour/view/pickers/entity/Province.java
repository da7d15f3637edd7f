/*
 * Top node of the address tree. AddressPicker walks from province to cities to counties and uses
 * areaName both for display and for matching in setSelectedItem.
 */
package cn.com.elnetor.app.itasktour.view.pickers.entity;

import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.itasktour.view.pickers.model.IPickerViewData;

/**
 * 省份（地区数据由 Gson 读入）
 */
public class Province implements IPickerViewData {
    private String areaName;
    /**
     * Empty by default. AddressPicker checks isEmpty before taking a city from this list.
     */
    private List<City> cities = new ArrayList<>();

    public String getAreaName() {
        return areaName;
    }

    public List<City> getCities() {
        return cities;
    }

    @Override
    public String getPickerViewText() {
        return areaName;
    }
}
