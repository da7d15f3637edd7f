/*
 * Linked wheels over a Province list. provinceIndex, cityIndex and countyIndex hold the current
 * path, and cities() and counties() resolve that path's lists on every call. Picking in a higher
 * wheel resets the lower indices to 0 and gives the lower wheels new adapters. The hide flags,
 * weights and preselection shape the wheels only when set before show, since makeCenterView reads
 * them once. onSubmit reports the path to the listener.
 */
package cn.com.elnetor.app.itasktour.view.pickers.picker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.com.elnetor.app.itasktour.view.pickers.adapter.ArrayWheelAdapter;
import cn.com.elnetor.app.itasktour.view.pickers.entity.City;
import cn.com.elnetor.app.itasktour.view.pickers.entity.County;
import cn.com.elnetor.app.itasktour.view.pickers.entity.Province;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnItemPickListener;
import cn.com.elnetor.app.itasktour.view.pickers.listeners.OnLinkageListener;
import cn.com.elnetor.app.itasktour.view.pickers.widget.WheelView;

/**
 * 省、市、县三级联动的地址选择器。隐藏省级时只显示第一个省的市、县；隐藏县级时回调的县为 null。
 */
public class AddressPicker extends WheelPicker {

    private final ArrayList<Province> provinces;
    private boolean hideProvince = false;
    private boolean hideCounty = false;
    /**
     * Weights are indexed by visible column, so with the province hidden, index 0 is the city
     * wheel. Missing entries fall back to 0.
     */
    private float[] columnWeights = new float[0];
    /**
     * All zero until setSelectedItem or a wheel pick changes them.
     */
    private int provinceIndex, cityIndex, countyIndex;
    /**
     * cityView is always created. countyView stays null when the county column is hidden.
     */
    private WheelView cityView, countyView;
    private OnLinkageListener onLinkageListener;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        super(activity);
        this.provinces = provinces;
    }

    public void setHideProvince(boolean hideProvince) {
        this.hideProvince = hideProvince;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /**
     * 各列（按显示的列依次）的宽度比例
     */
    public void setColumnWeight(float... weights) {
        this.columnWeights = weights;
    }

    /**
     * 按名称预选，找不到的取第一项
     */
    public void setSelectedItem(String province, String city, String county) {
        // Matching is by substring on areaName, and the first match wins; with no match the index
        // stays 0.
        provinceIndex = 0;
        for (int i = 0; i < provinces.size(); i++) {
            if (provinces.get(i).getAreaName().contains(province)) {
                provinceIndex = i;
                break;
            }
        }
        cityIndex = 0;
        // cities() already uses the new provinceIndex, so the city search runs within the chosen
        // province.
        List<City> cities = cities();
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getAreaName().contains(city)) {
                cityIndex = i;
                break;
            }
        }
        countyIndex = 0;
        // Likewise, counties() uses the new cityIndex.
        List<County> counties = counties();
        for (int i = 0; i < counties.size(); i++) {
            if (counties.get(i).getAreaName().contains(county)) {
                countyIndex = i;
                break;
            }
        }
    }

    public void setOnLinkageListener(OnLinkageListener listener) {
        this.onLinkageListener = listener;
    }

    private List<City> cities() {
        // Throws when provinces is empty, since index 0 has no entry.
        return provinces.get(provinceIndex).getCities();
    }

    private List<County> counties() {
        List<City> cities = cities();
        // When the province has no cities, a fresh empty list is returned instead of indexing into
        // the empty list.
        return cities.isEmpty() ? new ArrayList<>() : cities.get(cityIndex).getCounties();
    }

    private float weight(int column) {
        // Columns without a weight get 0. wheelParams turns 0 into content width, or into an equal
        // share when weightEnable is on.
        return column < columnWeights.length ? columnWeights[column] : 0;
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        int column = 0;
        // With the province hidden, no wheel changes provinceIndex, so the city wheel shows the
        // cities at provinceIndex: 0, unless setSelectedItem matched another province.
        if (!hideProvince) {
            WheelView provinceView = createWheelView();
            provinceView.setAdapter(new ArrayWheelAdapter<>(provinces));
            provinceView.setCurrentItem(provinceIndex);
            provinceView.setOnItemPickListener(new OnItemPickListener<Province>() {
                @Override
                public void onItemPicked(int index, Province item) {
                    provinceIndex = index;
                    cityIndex = 0;
                    countyIndex = 0;
                    // cityView is assigned further down, before the dialog appears, so it is set
                    // by the time a user picks.
                    cityView.setAdapter(new ArrayWheelAdapter<>(cities()));
                    // countyView is null when the county column is hidden.
                    if (countyView != null) {
                        countyView.setAdapter(new ArrayWheelAdapter<>(counties()));
                    }
                }
            });
            // column++ counts only visible wheels, keeping weights aligned with the columns shown.
            layout.addView(provinceView, wheelParams(weight(column++)));
        }
        cityView = createWheelView();
        cityView.setAdapter(new ArrayWheelAdapter<>(cities()));
        cityView.setCurrentItem(cityIndex);
        cityView.setOnItemPickListener(new OnItemPickListener<City>() {
            @Override
            public void onItemPicked(int index, City item) {
                cityIndex = index;
                // A new city starts its county list from the first entry.
                countyIndex = 0;
                if (countyView != null) {
                    countyView.setAdapter(new ArrayWheelAdapter<>(counties()));
                }
            }
        });
        layout.addView(cityView, wheelParams(weight(column++)));
        if (!hideCounty) {
            countyView = createWheelView();
            countyView.setAdapter(new ArrayWheelAdapter<>(counties()));
            countyView.setCurrentItem(countyIndex);
            countyView.setOnItemPickListener(new OnItemPickListener<County>() {
                @Override
                public void onItemPicked(int index, County item) {
                    countyIndex = index;
                }
            });
            // This is the last column, so column is not incremented.
            layout.addView(countyView, wheelParams(weight(column)));
        }
        return layout;
    }

    @Override
    protected void onSubmit() {
        // Nothing is computed without a listener.
        if (onLinkageListener == null) {
            return;
        }
        Province province = provinces.get(provinceIndex);
        List<City> cities = cities();
        // city is null when the province has no cities. county stays null when the column is
        // hidden or the city has no counties.
        City city = cities.isEmpty() ? null : cities.get(cityIndex);
        County county = null;
        if (!hideCounty) {
            List<County> counties = counties();
            county = counties.isEmpty() ? null : counties.get(countyIndex);
        }
        onLinkageListener.onAddressPicked(province, city, county);
    }
}
