/*
 * Customises the IM kit's chat page for location messages. Messages of subtype 8 get their own row
 * showing the geo body's address, and a click on them opens MapActivity with the coordinates. The
 * reply bar gains a location item that stores the conversation in the static msConversation and
 * starts MapActivity for result with request code 4444. onActivityResult reads the chosen PoiItem
 * and sends it to that stored conversation as a geo message. The location item click must come
 * before the result, because it is the only place msConversation is set.
 */
package cn.com.elnetor.app.itasktour.view.im;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.MapActivity;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWGeoMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.lib.model.message.Message;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义聊天界面操作入口，一些文本内容、长按动作等自定义逻辑。
 *
 */

public class CustomChattingOperation extends IMChattingPageOperateion {
    /**
     * Log tag used by the YWLog calls in getCustomView.
     */
    private static final String TAG = "ChattingOperationCustomSample";
    /**
     * The only custom view type; it matches the count of 1 from getCustomViewTypeCount and is
     * assigned only to subtype 8 messages.
     */
    private final int type_0 = 0;
    /**
     * Static, so it is shared by every instance; it holds the conversation whose location item was
     * last clicked, and it stays null until that click.
     */
    private static YWConversation msConversation;//会话
    /**
     * Item id given to the added location item in the reply bar.
     */
    private static int ITEM_ID_1 = 1;

    public CustomChattingOperation(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
	public boolean showDefaultBarItems(YWConversation conversation) {
        return true;
    }

    /**
     * 发送位置消息
     * @param ywConversation
     */
    public static void sendGeoMessage(YWConversation ywConversation,PoiItem poiItem) {
        // Sends the geo message built from the POI's latitude, longitude and title; poiItem and
        // its LatLonPoint must be non-null.
        ywConversation.getMessageSender().sendMessage(YWMessageChannel.createGeoMessage(poiItem.getLatLonPoint().getLatitude(),poiItem.getLatLonPoint().getLongitude(), poiItem.getTitle()), 120, null);
    }

    @Override
    public boolean onMessageClick(Fragment fragment, YWMessage ywMessage) {
        // 8 为位置消息
        if (ywMessage.getSubType() == 8) {
            // The cast to the concrete Message type is what gives access to the latitude and
            // longitude fields.
            Message message = (Message) ywMessage;
            LatLng latLng = new LatLng(message.getLatitude(), message.getLongitude());

            Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
            // The activity is started with FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Location", latLng);
            // The map screen receives the message author's name under "LocationName", not an
            // address.
            intent.putExtra("LocationName", message.getAuthorName());
            fragment.getActivity().startActivity(intent);
            return true;// true 代表自已处理该消息点中事件
        }
        return false;//不对其他不处理的消息进行事件处理
    }

    @Override
    public int getCustomViewTypeCount() {
        // 这这是ITEM类型的总数，有几种不同的ITEM类型就应返回 几
        return 1;
    }

    @Override
    public int getCustomViewType(YWMessage ywMessage) {
        if (ywMessage.getSubType() == 8)
            return type_0;
        // Messages of any other subtype keep the base class's view type.
        return super.getCustomViewType(ywMessage);
    }

    @Override
    public View getCustomView(final Fragment fragment, YWMessage ywMessage, View convertView, int viewType, YWContactHeadLoadHelper ywContactHeadLoadHelper) {
        View currentConvertView = null;
        YWLog.i(TAG, "getCustomView, type = " + viewType);
        if (viewType == type_0) {
            //现在demo定制的是地址消息的ItemView，首先为这个itemview创建一个viewHolder
            ViewHolder0 viewHolder0 = null;

            // 系统会缓存有限个view，下面是使用缓存view的demo
            if (convertView == null) {
                viewHolder0 = new ViewHolder0();
                // 创造itemview
                currentConvertView = View.inflate(fragment.getActivity(), R.layout.geo_message_layout, null);
                //　现在使用地址消息类演示，这里可以任意使用想使用的组件
                viewHolder0.address = (TextView) currentConvertView.findViewById(R.id.content);
                // The holder is stored in the tag so the reuse branch below can read it back
                // without another findViewById.
                currentConvertView.setTag(viewHolder0);
                YWLog.i(TAG, "getCustomView, convertView == null");
            } else {
                // 重用缓存的convertView，并得到对应的viewHolder
                currentConvertView = convertView;
                viewHolder0 = (ViewHolder0) currentConvertView.getTag();
                YWLog.i(TAG, "getCustomView, convertView != null");
            }

            // This cast holds only because type_0 is assigned solely to subtype 8 messages in
            // getCustomViewType.
            YWGeoMessageBody geoBody = (YWGeoMessageBody) ywMessage.getMessageBody();
            viewHolder0.address.setText(geoBody.getAddress());// 为地址赋值
        } else {
              //如果是其他消息类型，请调用基类的默认处理逻辑
              currentConvertView = super.getCustomView(fragment, ywMessage, convertView, viewType, ywContactHeadLoadHelper);
        }
        return currentConvertView;
    }


    @Override
    public List<ReplyBarItem> getCustomReplyBarItemList(final Fragment fragment,
                                                        final YWConversation conversation,
                                                        List<ReplyBarItem> replyBarItemList) {

        // 扩展第二个功能面板的地点项
        List<ReplyBarItem> replyBarItemListVector = new ArrayList<ReplyBarItem>();
        // Every incoming item is kept, in order. Items 6001 and 6002 are forced visible and lose
        // their click listener, and the location item is then added at the end.
        for (ReplyBarItem replyBarItem : replyBarItemList) {
            if (replyBarItem.getItemId() == 6001) {
                replyBarItem.setNeedHide(false); // 如果不想隐藏某ITEM，则一定要加此行
                replyBarItem.setOnClicklistener(null);
            } else if (replyBarItem.getItemId() == 6002) {
                replyBarItem.setNeedHide(false); // 如果不想隐藏某ITEM，则一定要加此行
                replyBarItem.setOnClicklistener(null); // 如果想重新定义点击事件，则需要加此行
            }
            replyBarItemListVector.add(replyBarItem);
        }

        // 第二个面板内添加自定义功能项(示例：位置)
        ReplyBarItem replyBarItem_location = new ReplyBarItem();
        replyBarItem_location.setItemId(ITEM_ID_1);
        replyBarItem_location.setItemImageRes(R.drawable.reply_bar_location);
        replyBarItem_location.setItemLabel("位置");

        replyBarItem_location.setOnClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fragment.getActivity(), MapActivity.class);
                // The conversation is stored when the item is clicked, not when the bar is built,
                // so the result is sent to the chat the user picked the location from.
                msConversation = conversation;
                // The request code 4444 here is the one onActivityResult matches.
                fragment.startActivityForResult(intent,4444);//跳到地图界面
            }
        });
        replyBarItemListVector.add(replyBarItem_location);
        return replyBarItemListVector;
    }

    /**
     * 这里拿到地图选择回调状，得到所需地址，发送出去
     * @param requestCode
     * @param resultCode
     * @param data
     * @param chattingMessageArray
     * @return
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> chattingMessageArray) {
        // A 4444 result is reported as consumed even when data is null or no POI comes back; other
        // codes return false.
        boolean isConsume = true;
        Log.e("TTTT", "onActivityResult:"+requestCode +"   "+chattingMessageArray.size()+chattingMessageArray.toString());
	    if (requestCode == 4444) {
            if(data!=null) {
                PoiItem poiItem = data.getParcelableExtra("POIITEM");
                // If msConversation or the POI is missing, nothing is sent.
                if (msConversation != null && poiItem != null) {
                    msConversation.getMessageSender().sendMessage(YWMessageChannel.createGeoMessage(poiItem.getLatLonPoint().getLatitude(), poiItem.getLatLonPoint().getLongitude(), poiItem.getTitle()), 120, null);
                }
            }
        }else
            isConsume =  false;

        return isConsume;
    }

    /**
     * getCustomView中为ITEM 定制的ViewHolder类，以下代码的UI视图中使用到组件，则需要添加到此类里面
     */
    public class ViewHolder0 {
        /**
         * Filled once when a row is inflated, then reused with recycled views.
         */
        TextView address;
    }

}
