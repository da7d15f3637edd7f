package cn.com.elnetor.app.itasktour.cathchmore.ble;

import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback;

/**
 * 蓝牙库的全局事件回调。扫描结果由各页面自己的扫描回调处理，这里不另作处理。
 */
public class MyBleWrapperCallback extends BleWrapperCallback<BleRssiDevice> {
}
