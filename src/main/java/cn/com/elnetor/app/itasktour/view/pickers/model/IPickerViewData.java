/*
 * Item that supplies the text a picker wheel shows for it.
 */
package cn.com.elnetor.app.itasktour.view.pickers.model;


public interface IPickerViewData {
    String getPickerViewText();
}
