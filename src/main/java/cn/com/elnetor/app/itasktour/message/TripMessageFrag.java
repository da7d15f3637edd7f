/*
 * Loads the push messages of one trip from the server and lists them as cards sized to the screen,
 * or shows an empty notice when there are none. setTrip must be called before the view is created.
 * Without a trip, no views are looked up and no request is made. When the view is created, the
 * fragment logs the trip's locally stored message teams and requests the messages. On a reply with
 * error code 0, it stores them in messages and attaches the inner adapter, which reads that shared
 * list for every row.
 */
package cn.com.elnetor.app.itasktour.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.achieve.BaseFragment;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.db.greendao.MessageTeamBeanDao;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserPushMessage;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Date;
import java.util.List;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

/**
 * 行程消息
 */

public class TripMessageFrag extends BaseFragment {

    private TextView emptyView;
    /**
     * Written by the request callback and read by TripMessageAdapter. The adapter is only created
     * once this holds at least one message.
     */
    private List<UserPushMessage.DataBean> messages;
    private TripMessageAdapter adapter;
    private ListView listView;
    private TripBean trip;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_system;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_message_system, container, false);
        // Leaves emptyView and listView null, which matches onViewCreated skipping its work when
        // there is no trip.
        if (trip == null) return v;

        emptyView = v.findViewById(R.id.no_msg);
        listView = v.findViewById(R.id.msg_list);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (trip != null){
            // The local message-team rows for this trip are only logged; they do not feed the
            // list.
            MessageTeamBeanDao dao = DBHelper.getInstance().getSession().getMessageTeamBeanDao();
            LogUtils.e(dao.queryBuilder()
                    .where(MessageTeamBeanDao.Properties.Tripid.eq(trip.getId())).list());
            HttpRequestHelper.getInstance().getUserPushMessages(trip.getId(), new ApiCallback() {
                @Override
                public void onSuccess(String data, String urlPath, int urlId) {
                    LogUtils.e(data);
                    Gson gson = new Gson();
                    UserPushMessage message = gson.fromJson(data,UserPushMessage.class);
                    // A nonzero error code leaves both the list and the empty notice as they are.
                    if (message.getError_code() == 0){
                        messages = message.getData();
                        // A null or empty list shows the empty notice. Otherwise a new adapter is
                        // attached and the notice is hidden.
                        if (messages != null && messages.size() > 0) {
                            adapter = new TripMessageAdapter();
                            listView.setAdapter(adapter);
                            emptyView.setVisibility(View.GONE);
                        }else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onRequest(String urlPath, boolean showLoading, boolean saveToCash) {

                }

                @Override
                public void onError(String error, String urlPath, int urlId) {

                }

                @Override
                public void onBadNetwork(String urlPath) {

                }
            });
        }
    }

    public void setTrip(TripBean trip) {
        this.trip = trip;
    }
    /**
     * Binds messages to card rows. getItem and getItemId return fixed placeholders, so callers get
     * neither the message nor a distinct id.
     */
    class TripMessageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is offered, and caches its child views in
            // a ViewHolder tag so reused rows skip findViewById.
            if (view == null){
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_system_msg,null);
                holder = new ViewHolder();
                holder.rootLayout = view.findViewById(R.id.rootViewLl);
                holder.dateLayout = view.findViewById(R.id.msg_title_date_rl);
                holder.titleView = view.findViewById(R.id.msg_title);
                holder.timeView = view.findViewById(R.id.msg_time);
                holder.contentView = view.findViewById(R.id.msg_content);
                view.setTag(holder);
            }else{
                holder = (ViewHolder) view.getTag();
            }

            // The card width uses the same clamping rule as the activity's pager. The card height
            // is 35% of the width. At a density of 3, the bounds are 1284 and 2139 px. A 1440 px
            // screen gives 1301, which snaps to 1284, so the height is 449.
            int tempWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
            int copyWidth3 = XPopupUtils.dp2px(getContext(), 428);
            int copyWidth4 = XPopupUtils.dp2px(getContext(), 713);
            if (tempWidth >= copyWidth3 && tempWidth <= copyWidth4) {
                tempWidth = copyWidth3;
            } else if (tempWidth > copyWidth4){
                tempWidth = (int) (tempWidth * 0.6);
            }
            int tempHeight = (int) (tempWidth * 0.35);
            ViewSizeUtil.setSize(holder.rootLayout,tempWidth,tempHeight);

            // The date bar is 91% of the card's width and 20% of its height. It has a 4% side
            // margin, and its top margin is 8.3% of the card height.
            ViewSizeUtil.setSize(holder.dateLayout,(int) (tempWidth * 0.91),(int) (tempHeight * 0.2));
            LinearLayout.LayoutParams layoutParamsTop = (LinearLayout.LayoutParams) holder.dateLayout.getLayoutParams();
            layoutParamsTop.topMargin =  (int)(tempHeight * 0.083);
            layoutParamsTop.leftMargin = (int) (tempWidth * 0.04);
            layoutParamsTop.rightMargin = (int) (tempWidth * 0.04);
            holder.dateLayout.setLayoutParams(layoutParamsTop);

            // The content text gets the same 4% side margins and a top margin of 10% of the card
            // height. The cast assumes both views sit inside a LinearLayout.
            LinearLayout.LayoutParams layoutParamsContent = (LinearLayout.LayoutParams) holder.contentView.getLayoutParams();
            layoutParamsContent.topMargin =  (int)(tempHeight * 0.1);
            layoutParamsContent.leftMargin = (int) (tempWidth * 0.04);
            layoutParamsContent.rightMargin = (int) (tempWidth * 0.04);
            holder.contentView.setLayoutParams(layoutParamsContent);
            // The skin config is loaded again for every row that is bound.
            SkinBean skin = SkinResourceLoader.loadSkinConfig();
            if (skin != null) { // null without a loaded skin pack (outside a game)
            SkinResourceLoader.setSkinBackground(holder.rootLayout,skin.getCommonUi().getMessageUi().getMessageCard().getCardBacPath());
            SkinResourceLoader.applySkinText(holder.titleView,skin.getCommonUi().getMessageUi().getMessageCard().getCardTitle().getTextType(),skin.getCommonUi().getMessageUi().getMessageCard().getCardTitle().getTextColor());
            SkinResourceLoader.applySkinText(holder.contentView,skin.getCommonUi().getMessageUi().getMessageCard().getCardContent().getTextType(),skin.getCommonUi().getMessageUi().getMessageCard().getCardContent().getTextColor());
            SkinResourceLoader.applySkinText(holder.timeView,skin.getCommonUi().getMessageUi().getMessageCard().getCardDate().getTextType(),skin.getCommonUi().getMessageUi().getMessageCard().getCardDate().getTextColor());
            }
            UserPushMessage.DataBean chatMessage =  messages.get(i);
                holder.titleView.setText(chatMessage.getTitle());
                // The time shows as hours and minutes. A missing or unparsable date clears the
                // text, which keeps a recycled row from showing the previous message's time.
                if (chatMessage.getDateTime() != null) {
                    Date dataTime = StringUtils.parseDate(chatMessage.getDateTime());
                    if (dataTime != null) {
                        holder.timeView.setText(TimeUtils.date2String(dataTime, TimeUtils.getSafeDateFormat("HH:mm")));
                    } else {
                        holder.timeView.setText("");
                    }
                } else {
                    holder.timeView.setText("");
                }

                holder.contentView.setText(chatMessage.getMessage());

            return view;
        }
        /**
         * Holds the row's child views found at inflation, stored as the row view's tag.
         */
        class ViewHolder {
            LinearLayout rootLayout;
            RelativeLayout dateLayout;
            TextView titleView;
            TextView timeView;
            TextView contentView;
        }
    }
}
