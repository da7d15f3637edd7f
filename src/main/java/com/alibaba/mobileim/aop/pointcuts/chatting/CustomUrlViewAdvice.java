package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Description: 定制聊天界面的商品（链接）view
 * 实现该接口，在回调方法中返回自定义View和商品样式数据结构
 */
public interface CustomUrlViewAdvice {


    /**
     * @param fragment  聊天窗口的fragment
     * @param url   该url指向的商品信息需要自定义显示样式，否则返回null
     * @param conversation  当前会话
     * @return  view
     */
    View getCustomUrlView(Fragment fragment, YWMessage ywMessage,String url,YWConversation conversation);


    /**
     *
     * @param fragment   聊天窗口的fragment
     * @param url    该url指向的商品信息需要自定义显示样式，否则返回null
     * @param conversation 当前会话
     * @return 商品的消息结构体
     */
    GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage ywMessage, String url , YWConversation conversation);

}
