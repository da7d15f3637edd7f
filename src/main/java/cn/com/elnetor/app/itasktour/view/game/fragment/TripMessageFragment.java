/*
 * Shows one trip's push messages as a list of skinned cards. setParameters takes the TripBean,
 * logs that trip's stored team messages from the greenDAO session, and requests the messages over
 * the network. The success handler saves them in dataList and, once the views exist, binds a fresh
 * adapter or shows the no-message text. init inflates the layout but binds views, title and skin
 * only when a trip is already set, so setParameters must run before init. dataList is shared by
 * the callback, init and the inner adapter, which reads the field on every call.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.db.DBHelper;
import cn.com.elnetor.app.itasktour.db.greendao.MessageTeamBeanDao;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserPushMessage;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.BackTopTitleView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.google.gson.Gson;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.Date;
import java.util.List;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class TripMessageFragment extends BaseGameFragment {

    private BackTopTitleView topTitle;

    /**
     * Stays null until setParameters receives a trip; while null, init returns the bare layout and
     * no request is sent.
     */
    private TripBean tripBean;

    /**
     * Replaced as a whole by each successful response; the adapter indexes into whatever list this
     * field holds when the ListView asks.
     */
    private List<UserPushMessage.DataBean> dataList;

    /**
     * Both views stay null until init runs with a trip set, which is why the network handler
     * checks them before use.
     */
    private TextView noMsg;
    private ListView listView;

    private TeamMessageAdapter mAdapter;

    public TripMessageFragment() {
        GAME_VIEW_TAG = "team_message";
    }

    public static TripMessageFragment newInstance() {
        TripMessageFragment fragment = new TripMessageFragment();
        return fragment;
    }

    @Override
    protected void getData() {
        super.getData();
    }

    /**
     * Hides the shared top bar's back icon and blanks its title, because init puts the trip title
     * and its own back action in the fragment's BackTopTitleView.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }

    /**
     * Back closes the fragment through disappear(), the same action as the title view's left icon,
     * and reports true.
     */
    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_message, container, false);
        // Without a trip the views are never looked up, so listView and noMsg stay null and a
        // later response only stores its data.
        if (tripBean == null) {
            return rootView;
        }
        RelativeLayout bacRl = rootView.findViewById(R.id.bacRl);
        noMsg = rootView.findViewById(R.id.no_msg);
        listView = rootView.findViewById(R.id.msg_list);
        // A list that arrived before init is shown here. For a null or empty list no adapter is
        // set and noMsg keeps the visibility its layout gives it.
        if (dataList != null && dataList.size() > 0) {
            mAdapter = new TeamMessageAdapter();
            listView.setAdapter(mAdapter);
            noMsg.setVisibility(View.GONE);
        }
        topTitle = rootView.findViewById(R.id.view_message_title);
        topTitle.setTitleText(tripBean.getTitle());
        topTitle.setLeftBackClickListener(() -> {
            disappear();
        });

        // Background, exit icon and title text style all come from the messageUi section of the
        // skin config loaded here.
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        SkinResourceLoader.setSkinBackground(bacRl,skinBean.getCommonUi().getMessageUi().getBacPath());
        SkinResourceLoader.setSkinImage(topTitle.getLeftIcon(),skinBean.getCommonUi().getMessageUi().getExitIconPath());
        SkinResourceLoader.applySkinText(topTitle.getTitle(),skinBean.getCommonUi().getMessageUi().getTitleText().getTextType(),skinBean.getCommonUi().getMessageUi().getTitleText().getTextColor());

        return rootView;
    }

    @Override
    public void setParameters(Object... objects) {
        // Only the first argument is used and it is cast to TripBean, so any other type throws
        // ClassCastException. A call with no arguments keeps the trip already set.
        if (objects.length > 0) {
            tripBean = (TripBean) objects[0];
        }
        if (tripBean != null) {
            DBHelper mDBHelper = DBHelper.getInstance();
            // The query is filtered on this trip's id; its result only goes to LogUtils.e.
            LogUtils.e(mDBHelper.getSession().getMessageTeamBeanDao().queryBuilder().where(MessageTeamBeanDao.Properties.Tripid.eq(tripBean.getId())).list());
        }

        if (tripBean != null) {
            // Only onSuccess acts: errors, bad network and a non-zero error_code leave the screen
            // as it was. The handler only touches listView and noMsg once init has bound them;
            // otherwise init shows the stored list.
            HttpRequestHelper.getInstance().getUserPushMessages(tripBean.getId(), new ApiCallback() {
                @Override
                public void onRequest(String router, boolean isPost, boolean needLocation) {

                }

                @Override
                public void onError(String router, String message, int code) {

                }

                @Override
                public void onBadNetwork(String router) {

                }

                @Override
                public void onSuccess(String response, String router, int code) {
                    LogUtils.e(response);
                    Gson gson = new Gson();
                    UserPushMessage userPushMessage = gson.fromJson(response, UserPushMessage.class);
                    if (userPushMessage.getError_code() == 0) {
                        dataList = userPushMessage.getData();
                        if (listView == null || noMsg == null) {
                            return;
                        }
                        if (dataList != null && dataList.size() > 0) {
                            // A new adapter is made on each success instead of refreshing the old
                            // one; it reads the dataList just assigned.
                            mAdapter = new TeamMessageAdapter();
                            listView.setAdapter(mAdapter);
                            noMsg.setVisibility(View.GONE);
                        }else {
                            // A null or empty list detaches the adapter so earlier cards
                            // disappear, then shows the no-message text.
                            listView.setAdapter(null);
                            noMsg.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * getCount reads dataList.size() with no null check; this adapter is only attached after a
     * non-empty list has been stored.
     */
    class TeamMessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        /**
         * getItem and getItemId return null and 0 for every position; row data is read straight
         * from dataList in getView.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }


        @Override
        public View getView(int posion, View view, ViewGroup parent) {

            ViewHolder mViewHolder = null;

            // A new row builds a ViewHolder and stores it in the view's tag; a recycled row takes
            // it back from the tag, and every field below is reset either way.
            if (view == null) {
                mViewHolder = new ViewHolder();
                // Inflated without a parent, so the card's size and margins are set in code below
                // on every call.
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_trip_message_layout, null);
                mViewHolder.rootViewLl = view.findViewById(R.id.rootViewLl);
                mViewHolder.msg_title_date_rl = view.findViewById(R.id.msg_title_date_rl);
                mViewHolder.msg_title = view.findViewById(R.id.msg_title);
                mViewHolder.msg_time = view.findViewById(R.id.msg_time);
                mViewHolder.msg_content = view.findViewById(R.id.msg_content);
                view.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) view.getTag();
            }
            // The card is 90.4% of screen width, then clamped against 428dp and 713dp. At density
            // 2 with 1200 px width: 1084 lies in [856, 1426] and snaps down to 856. With 2560 px:
            // 2314 exceeds 1426 and becomes 1388. A width below 428dp is kept.
            int designWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
            int minWidth = XPopupUtils.dp2px(getContext(),428);
            int maxWidth = XPopupUtils.dp2px(getContext(),713);
            if(designWidth >= minWidth && designWidth <= maxWidth){
                designWidth = minWidth;
            }else if (designWidth > maxWidth){
                designWidth = (int) (designWidth * 0.6);
            }

            // Height is 35% of width; for 856 it is 299. The title row gets 778 by 50 (91% and
            // 17%), a top margin of 35 and side margins of 34 each.
            int designHeight = (int) (designWidth * 0.35);
            ViewSizeUtil.setSize(mViewHolder.rootViewLl, designWidth, designHeight);
            ViewSizeUtil.setSize(mViewHolder.msg_title_date_rl, (int) (designWidth * 0.91), (int) (designHeight * 0.17));
            // These casts require msg_title_date_rl and msg_content to sit inside a LinearLayout;
            // another parent type throws ClassCastException.
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mViewHolder.msg_title_date_rl.getLayoutParams();
            layoutParams1.topMargin = (int) (designHeight * 0.12);
            layoutParams1.leftMargin = (int) (designWidth * 0.04);
            layoutParams1.rightMargin = (int) (designWidth * 0.04);
            mViewHolder.msg_title_date_rl.setLayoutParams(layoutParams1);
            // The content's top margin is 10% of height, 29 for a 299 card, with the same 4% side
            // margins as the title row.
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mViewHolder.msg_content.getLayoutParams();
            layoutParams2.topMargin = (int) (designHeight * 0.1);
            layoutParams2.leftMargin = (int) (designWidth * 0.04);
            layoutParams2.rightMargin = (int) (designWidth * 0.04);
            mViewHolder.msg_content.setLayoutParams(layoutParams2);


            // The skin config is loaded again for each row. It sets the card background and the
            // title, content and date text styles from messageCard.
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            SkinResourceLoader.setSkinBackground(mViewHolder.rootViewLl,skinBean.getCommonUi().getMessageUi().getMessageCard().getCardBacPath());
            SkinResourceLoader.applySkinText(mViewHolder.msg_title,skinBean.getCommonUi().getMessageUi().getMessageCard().getCardTitle().getTextType(),skinBean.getCommonUi().getMessageUi().getMessageCard().getCardTitle().getTextColor());
            SkinResourceLoader.applySkinText(mViewHolder.msg_content,skinBean.getCommonUi().getMessageUi().getMessageCard().getCardContent().getTextType(),skinBean.getCommonUi().getMessageUi().getMessageCard().getCardContent().getTextColor());
            SkinResourceLoader.applySkinText(mViewHolder.msg_time,skinBean.getCommonUi().getMessageUi().getMessageCard().getCardDate().getTextType(),skinBean.getCommonUi().getMessageUi().getMessageCard().getCardDate().getTextColor());



            // The position indexes dataList directly, so it must be below the size getCount
            // reported.
            UserPushMessage.DataBean mDataBean = dataList.get(posion);

            mViewHolder.msg_title.setText(mDataBean.getTitle());
            // A missing or unparsable date sets empty text, so a recycled row never shows the
            // previous row's time. Parsed dates are written as yyyy-MM-dd HH:mm.
            if (mDataBean.getDateTime() != null) {
                Date dateTime = StringUtils.parseDate(mDataBean.getDateTime());
                if (dateTime != null) {
                    mViewHolder.msg_time.setText(TimeUtils.date2String(dateTime, TimeUtils.getSafeDateFormat("yyyy-MM-dd HH:mm")));
                } else {
                    mViewHolder.msg_time.setText("");
                }
            } else {
                mViewHolder.msg_time.setText("");
            }
            mViewHolder.msg_content.setText(mDataBean.getMessage());
            return view;
        }

        /**
         * Holds the row's views so a recycled row skips findViewById; it is stored in the row's
         * tag.
         */
        class ViewHolder {
            LinearLayout rootViewLl;
            RelativeLayout msg_title_date_rl;
            TextView msg_title;// 消息标题
            TextView msg_time;// 消息时间
            TextView msg_content;// 消息内容
        }

    }

}
