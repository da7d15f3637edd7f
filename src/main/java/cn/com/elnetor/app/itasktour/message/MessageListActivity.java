package cn.com.elnetor.app.itasktour.message;

import config.AppConfig;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.activity.BaseActivity;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.application.iTaskTourManager;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.db.greendao.MessageTeamBeanDao;
import cn.com.elnetor.app.itasktour.funbase.ChatRoomBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.notification.IMNotificationHelper;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.IMHelper;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;
import cn.com.elnetor.app.itasktour.view.SettingGroupView;
import cn.com.elnetor.app.itasktour.view.im.IMNotificationListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's chat rooms below a fixed system-message row. While resumed it is the IM
 * notification listener, so incoming messages redraw the unread markers.
 */
public class MessageListActivity extends BaseActivity implements IMNotificationListener {

    private List<ChatRoomBean> dataList;
    private SettingGroupView system;
    private BackTopTitleView topTitle;
    private ListView tripListView;
    private TripMessageAdapter mAdapter;
    private ChatRoomBean mSelectedTripChatRoom;
    private String tribeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_list);
        //标题栏设定
        topTitle = (BackTopTitleView)findViewById(R.id.view_message_title);
        topTitle.setLeftBackClickListener(new BackTopTitleView.BackClickListener() {
            @Override
            public void onBackClick() {
                MessageListActivity.this.finish();
            }
        });

        tripListView = (ListView) findViewById(R.id.trip_list);
        system= (SettingGroupView) findViewById(R.id.message_system);
        system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageListActivity.this,SystemMessageActivity.class);
                startActivity(intent);
            }
        });
        //代表启动该顾问团对话的信息.
        tribeId = (String) iTaskTourManager.getInstance().getBundleData("bundle.tribe.id");

        LinearLayout message_list_body= (LinearLayout) findViewById(R.id.message_list_body);
        CommonUtil.setViewBackground(this, message_list_body, R.mipmap.game_page_background);

        // 调用加载该用户所有聊天的接口
        if(dataList == null){
            // On a fresh activity dataList is still null, so the rooms are fetched here and the
            // list is first built in onSuccess.
            HttpRequestHelper.getInstance().getMyChatRooms(this);
        }
        else{
            initData();
        }
    }

    //这里开始进行初始化UI操作
    private void initData() {
        // Creates the adapter once and only refreshes it afterwards. The adapter reads dataList
        // directly, so dataList must be non-null before the first call or getCount would throw.
        if (mAdapter == null) {
            mAdapter = new TripMessageAdapter();
            tripListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only chat-room responses are handled here; every other response goes to the base class
     * alone.
     */
    @Override
    public void onSuccess(String response, String url, int actionId) {
        super.onSuccess(response, url, actionId);
        if (url.startsWith("api/mobile/chat-room")) { // 获取全部聊天室.
            if (dataList == null)
                dataList = new ArrayList<>();
            // Clearing first makes a repeated response replace the list instead of appending
            // duplicates.
            dataList.clear();
            try {
                //遍历出所有的ChatBean，然后逐一比较,然后判断是否显示
                JSONArray array = new JSONArray(response);
                for(int i=0;i<array.length();i++){
                    JSONObject obj = array.optJSONObject(i);
                    // Each element is converted back to a string and parsed by Gson, one room at a
                    // time.
                    ChatRoomBean item = TasktourApplication.getGson().fromJson(obj.toString(),ChatRoomBean.class);
                    dataList.add(item);
                    //只有传过来的呼叫过来的聊天室才进入
                    if(!TextUtils.isEmpty(tribeId) && (tribeId.equals("tribe"+item.getTeamTribe()) || tribeId.equals("tribe"+item.getTripTribe()))){
                        // When this screen was opened for a tribe, the matching room opens
                        // directly. The id is compared as "tribe" plus the numeric id, so
                        // "tribe42" matches a room whose team or trip tribe is 42.
                        Intent intentToNewTribe = new Intent(this,MessageActivity.class);
                        // The room's trip is handed over through AppConfig, not as Intent extras.
                        AppConfig.getInstance().put("bundle.trip", item.toTrip());
                        startActivity(intentToNewTribe);
                        finish();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSON error, so the list shows whatever rooms were parsed before
            // the failure.
            initData();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. The slide transition is
     * applied only when the caller is an Activity.
     */
    public static void startMessageListAty(Context context) {
        Intent intent = new Intent(context, MessageListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.base_slide_right_in, R.anim.slide_remain);
        }
    }

    /**
     * Empty because this list is not tied to one trip tribe.
     */
    @Override
    public String getTripTribeID() {
        return "";
    }

    @Override
    public String getTeamTribeID() {
        return "";
    }

    @Override
    public void notifyViewUpdate(String tribeId) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rows bind straight from dataList by position. getItem and getItemId are placeholders.
     */
    class TripMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = new SettingGroupView(MessageListActivity.this);
                viewHolder = new ViewHolder();
                viewHolder.item = (SettingGroupView) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ChatRoomBean item = dataList.get(position);

            // Padding is given in dp and converted to px on every bind.
            viewHolder.item.setPadding(0, DisplayUtil.dip2px(MessageListActivity.this, 15.0F), DisplayUtil.dip2px(MessageListActivity.this, 18.0F), DisplayUtil.dip2px(MessageListActivity.this, 15.0F));

            // Unread counts of the trip tribe and, when set, the team tribe are added, e.g. 3 + 2
            // = 5. Only whether the sum is non-zero is shown.
            int unReadCount = IMHelper.getTribeConversationUnReadCount(item.getTripTribe());
            if (item.getTeamTribe() != 0) {
                unReadCount += IMHelper.getTribeConversationUnReadCount(item.getTeamTribe());
            }
            viewHolder.item.setData(item.getTripTitle(), null, (unReadCount !=0), true);
            viewHolder.item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The room is looked up at click time by the position captured when the row
                    // was bound.
                    mSelectedTripChatRoom = dataList.get(position);
                    mSelectedTripChatRoom.setUnReadCount(0); // Clear unread bubble.
                    Intent intentToNewTribe = new Intent(MessageListActivity.this,MessageActivity.class);
                    AppConfig.getInstance().put("bundle.trip", mSelectedTripChatRoom.toTrip());
                    startActivity(intentToNewTribe);
                }
            });
            return convertView;
        }

        class ViewHolder {
            SettingGroupView item;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The list is refreshed here so unread markers update after returning from a chat.
        MessageTeamBeanDao dao= DBHelper.getInstance().getSession().getMessageTeamBeanDao();
        dao.queryBuilder().where(MessageTeamBeanDao.Properties.Isread.eq(false)).list();
        system.setData(getString(R.string.system_message),null,false,true);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Registered here and cleared in onPause, so notifications reach this screen only while it
        // is visible.
        IMNotificationHelper.setIMNotificationListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IMNotificationHelper.setIMNotificationListener(null);
    }

}
