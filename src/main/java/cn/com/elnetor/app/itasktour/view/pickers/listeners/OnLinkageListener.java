/*
 * Callback receiving the province, city and county chosen together in one address pick.
 */
package cn.com.elnetor.app.itasktour.view.pickers.listeners;

import cn.com.elnetor.app.itasktour.view.pickers.entity.City;
import cn.com.elnetor.app.itasktour.view.pickers.entity.County;
import cn.com.elnetor.app.itasktour.view.pickers.entity.Province;

public interface OnLinkageListener {
    void onAddressPicked(Province province, City city, County county);
}
