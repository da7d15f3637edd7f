package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 描述: 千牛多图
 */
public interface CustomQianniuMultiImageUIAdvice {
    /**
     * Constants 3 and 4 sit on this interface, so implementations can compare the int type
     * parameter of downloadAndSaveDeviceImageMsgImage against them.
     */
    int QIANNIU_TAOPAN_THUMBNAIL_IMAGE = 3; // 千牛淘盘-缩略图
    int QIANNIU_TAOPAN_BIG_IMAGE = 4; // 千牛淘盘-大图

    /**
     * 多图消息浏览器获取图片时，会回调此方法。开发者需自行处理下载图片， 并通过回调参数返回本地的图片地址，浏览器
     * 会根据本地图片的地址加载显示图片。
     * @param remoteImg
     *            图片ID或其余ID，开发者可以根据该ID将图片下载到本地
     * @param iWxCallback
     *            开发者需实现该接口，传入本地的图片地址，浏览器可根据本地图片地址加载本地图片
     */
    boolean downloadAndSaveDeviceImageMsgImage(String remoteImg, String savePath, int type, IWxCallback iWxCallback, String fileId);
}
