/*
 * Shows a team's item backpack as a grid of at least nine cells and opens a dialog for whichever
 * item is tapped. getData requests trace items after a 100 ms delay, and the shared listener keeps
 * only the BRIEF, JAMMER and MINE entries in traceDataList. When traceType is 1, that listener
 * chains a second request whose available and already-used equipment fills dataList before the
 * grid is bound. The adapter and the click handler both index the grid as traceDataList first and
 * dataList after it, leaving any cells past both lists blank. The hideCooling text, passed through
 * setParameters, decides whether JAMMER items can be used and whether their cell shows a
 * countdown.
 */
package cn.com.elnetor.app.itasktour.cathchmore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.cathchmore.activity.GrabTraceActivity;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.DisappearFragment;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.TraceEquipBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.RoundProgressBar;
import cn.com.elnetor.app.itasktour.view.dialog.InfectTaskDialog;
import cn.com.elnetor.app.itasktour.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TaskDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class GrabTraceTeamPackageFragment extends BaseGameFragment {

    private Activity mContext;
    private View view_holder;
    private GridView package_grid;
    private TeamPackageAdapter mAdapter;
    /**
     * EquipBean entries from the team equipment response, available ones first and already-used
     * ones after; they take the grid positions after all traceDataList entries.
     */
    private List<EquipBean> dataList = new ArrayList<>();
    private GestureDetector gestureDetector;//手势识别
    private float startY, upY;
    /**
     * Last EquipBean tapped in the grid, handed to showEquipDialog.
     */
    private EquipBean mItem;
    /**
     * Sent with the trace item request; when it is 1 the trace response also triggers the team
     * equipment request, otherwise only trace items are shown. It stays 0 until setParameters
     * supplies it.
     */
    private int traceType;
    /**
     * Trace items of type BRIEF, JAMMER or MINE, filtered from the trace item response; they take
     * the first grid positions.
     */
    private List<TraceEquipBean.DataBean> traceDataList = new ArrayList<>();
    /**
     * Cooling end time as text; null, the text "null" or an empty string all mean no cooling is
     * active.
     */
    private String hideCooling;

    public GrabTraceTeamPackageFragment() {
        GAME_VIEW_TAG = "team_grab_trace_package";
    }

    /**
     * 是否可兑换
     */
    private void canExchanage(EquipBean item, ImageView package_right_status) {
        // A null item changes nothing, so the badge keeps whatever visibility it already had.
        if (item == null) {
            return;
        }
        // Hidden first so a recycled cell never keeps a badge from an earlier item.
        package_right_status.setVisibility(View.GONE);
        if (!item.canExchange) {
            package_right_status.setVisibility(View.GONE);
        } else {
            package_right_status.setVisibility(View.VISIBLE);
            // The badge is sized to one grid column: screen width minus 61 dp, split in three with
            // integer division; for example a 1080 px screen at density 3 gives (1080 - 183) / 3 =
            // 299 px square.
            int girdViewWidth = (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 61)) / 3;
            RelativeLayout.LayoutParams statusLayoutParams = (RelativeLayout.LayoutParams) package_right_status.getLayoutParams();
            statusLayoutParams.width = girdViewWidth;
            statusLayoutParams.height = girdViewWidth;
            package_right_status.setLayoutParams(statusLayoutParams);
            // Active items get the not_exchanged_small drawable and inactive ones get
            // already_exchanged_small.
            if (item.active) {
                CommonUtil.showLocalImage(getContext(), package_right_status, R.drawable.not_exchanged_small);
            } else {
                CommonUtil.showLocalImage(getContext(), package_right_status, R.drawable.already_exchanged_small);
            }
        }

    }

    /**
     * Popup from the last video or audio item dialog; onPause, onResume and onDestroy act on video
     * playback only while this popup is showing.
     */
    private BasePopupView jzvdPopupView;

    /**
     * 根据不同类型显示对应Dialog
     */
    private void showEquipDialog(EquipBean item) {
        // Only types 1 to 4 open a dialog; types 0 and 5, which getView still draws, fall through
        // and nothing opens. Only the type 1 and 2 popups are stored in jzvdPopupView.
        switch (item.getIntType()) {
            case 1:
                jzvdPopupView = PopupUtils.showVideoEquipDialog(mActivity, 3, getTrip(), item, false);
                break;
            case 2:
                jzvdPopupView = PopupUtils.showAudioEquipDialog(mActivity, 3, getTrip(), item, false);
                break;
            case 3:
                PopupUtils.showScrollEquipDialog(mActivity, 3, getTrip(), item, false);
                break;
            case 4:
                PopupUtils.showPictureEquipDialog(mActivity, 3, getTrip(), item, false);
                break;
        }
    }

    public static GrabTraceTeamPackageFragment newInstance(Activity activity) {
        GrabTraceTeamPackageFragment fragment = new GrabTraceTeamPackageFragment();
        // The activity is kept on this instance only; showSkillDialog uses the attached activity.
        fragment.mContext = activity;
        return fragment;
    }

    private void showSkillDialog(TraceEquipBean.DataBean item) {
        // A new dialog is built on each tap, using the activity the fragment is attached to.
        SkillPropsDialog skillPropsDialog = new SkillPropsDialog(mActivity, item);
        if (!skillPropsDialog.isShowing()) {
            skillPropsDialog.show();
        }
    }

    private void showTaskDialog(TraceEquipBean.DataBean item) {
        // Trips whose play model type equals "zombie", ignoring case, get the infection task
        // dialog, and all others get the plain task dialog; both receive traceType and listeners
        // that do nothing.
        if ("zombie".equalsIgnoreCase(getTrip().getTracePlayModelType())) {
            Dialog taskdialog = new InfectTaskDialog(getContext(), item, traceType, new InfectTaskDialog.OnEquipClickListener() {
                @Override
                public void onUse() {

                }

                @Override
                public void onItemClick() {
                }
            });
            taskdialog.show();
            taskdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        } else {
            Dialog taskdialog = new TaskDialog(getContext(), item, traceType, new TaskDialog.OnEquipClickListener() {
                @Override
                public void onUse() {
                }

                @Override
                public void onItemClick() {
                }
            });
            taskdialog.show();
            taskdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }


    @Override
    protected void getData() {
        super.getData();
        // Needs an inflated view and a trip; the request is posted 100 ms later on rootView, and
        // its response goes to the listener field rather than to this fragment's onSuccess.
        if (rootView != null && getTrip() != null) {
            rootView.postDelayed(() -> {
                HttpRequestHelper.getInstance().provideTraceEquip(getTrip(), getMyTeam(), traceType, listener);
            }, 100);
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base result is prepared first, then the back icon is hidden and the title cleared on
        // the shared mTopBarInfo.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Returning true consumes the back key, so its only effect is disappear.
        disappear();
        return true;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_grab_team_package_trace, container, false);
        // Registered here and unregistered in onDestroy; DisappearFragment events arrive in
        // userEquip.
        EventBus.getDefault().register(this);

        view_holder = rootView.findViewById(R.id.view_holder);
        package_grid = rootView.findViewById(R.id.package_grid);
        // Tapping the backdrop view closes the fragment, as do the close icon and back text below.
        view_holder.setOnClickListener(v -> disappear(v));

        package_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to traceDataList first, then to dataList; padding cells beyond
                // both lists fall through and do nothing.
                if (position < traceDataList.size()) {
                    if (traceDataList.get(position).getType().equals("BRIEF")) {
                        showTaskDialog(traceDataList.get(position));
                    } else if (traceDataList.get(position).getType().equals("JAMMER")) {
                        // Same no-cooling rule as in getView: null, "null" or empty lets the item
                        // be used at once.
                        if (hideCooling == null || "null".equals(hideCooling) || "".equals(hideCooling)) {   //判断地点是否冷却
                            showSkillDialog(traceDataList.get(position));
                        } else {
                            // Strings longer than 23 characters are reformatted by
                            // StringUtils.formatTimeString before parsing; while the end time is
                            // still ahead of now, a toast is shown instead of the dialog.
                            long endCooling = hideCooling.length() > 23 ? TimeUtils.string2Millis(StringUtils.formatTimeString(hideCooling)) : TimeUtils.string2Millis(hideCooling);
                            long nowTime = TimeUtils.getNowMills();
                            if (endCooling > nowTime) {
                                ToastUtil.show("\u51b7\u5374\u4e2d\uff0c\u65e0\u6cd5\u4f7f\u7528");
                            } else {
                                showSkillDialog(traceDataList.get(position));
                            }
                        }
                    } else if (traceDataList.get(position).getType().equals("MINE")) {
                        TraceEquipBean.DataBean mine = traceDataList.get(position);
                        // The count is text and must parse as an integer, since parseInt throws
                        // otherwise; a count of zero or less shows a toast instead of the dialog.
                        int number = Integer.parseInt(mine.getCount());
                        if (number > 0) {
                            showSkillDialog(mine);
                        } else {
                            ToastUtil.show("\u9677\u9631\u6570\u91cf\u4e0d\u8db3\uff0c\u4e0d\u80fd\u4f7f\u7528\u8be5\u9053\u5177");
                        }

                    }

                } else if (position < traceDataList.size() + dataList.size()) {
                    // Subtracting the trace item count gives the dataList index; for example, with
                    // 3 trace items, position 4 opens dataList entry 1.
                    mItem = dataList.get(position - traceDataList.size());
                    showEquipDialog(mItem);
                }
            }
        });
        rootView.findViewById(R.id.imageView2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        rootView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((GrabTraceActivity) mActivity).registerMyTouchListener(myTouchListener);
        gestureDetector = new GestureDetector(mActivity, new MyGestureListener());
    }

    /**
     * Initialized at construction but only registered in onCreate after gestureDetector is
     * created, so the detector exists whenever events arrive.
     */
    GrabTraceActivity.MyTouchListener myTouchListener = new GrabTraceActivity.MyTouchListener() {
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // 把自己的事件分发给手势识别器进行处理
            return gestureDetector.onTouchEvent(event);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in init and onCreate.
        EventBus.getDefault().unregister(this);
        ((GrabTraceActivity) mActivity).unRegisterMyTouchListener(myTouchListener);
        // Video playback is released only if the video or audio popup is still showing.
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.releaseAllVideos();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback only while a video or audio popup is open; onResume resumes it under the
        // same condition.
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnResume();
        }
    }

    @Override
    public void onSuccess(String result, String httpUrl, int statusCode) {
        super.onSuccess(result, httpUrl, statusCode);
    }

    /**
     * Binds both lists into one grid and reuses cell views through ViewHolder tags.
     */
    class TeamPackageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            //道具类型数 > 9  使用道具类型数  小于9个 赋值知道等于9
            if (traceDataList.size() + dataList.size() < 9) {
                // Fewer than nine items still yield nine cells; for example, 2 trace items and 3
                // equipment items give 5 filled cells and 4 blank ones, while nine or more give
                // exactly the item count.
                return 9;
            } else {
                return traceDataList.size() + dataList.size();
            }
        }

        @Override
        public Object getItem(int i) {
            // Expects a position below the combined list size, since anything beyond traceDataList
            // is read from dataList.
            if (i < traceDataList.size()) {
                return traceDataList.get(i);
            } else {
                return dataList.get(i - traceDataList.size());
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public View getView(int i, View convertview, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // New cells are sized once: one column wide and 1.2 times as tall, with a square icon
            // area of the column width; for example, 299 px columns give 299 x 358 px cells after
            // the cast truncates.
            if (convertview == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_package_trace, null, false);
                int girdViewWidth = (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 61)) / 3;
                view.setLayoutParams(new AbsListView.LayoutParams(girdViewWidth, (int) (girdViewWidth * 1.2)));
                holder = new ViewHolder();
                holder.package_icon = view.findViewById(R.id.package_icon);
                holder.package_right_status = view.findViewById(R.id.package_right_status);
                holder.total_piece_number = view.findViewById(R.id.total_piece_number);
                holder.piece_number = view.findViewById(R.id.piece_number);
                holder.equip_name = view.findViewById(R.id.tv_team_package_equip);
                holder.rl_equip_team_package = view.findViewById(R.id.rl_equip_team_package);
                holder.countDownRl = view.findViewById(R.id.countDownRl);
                holder.countView = view.findViewById(R.id.countView);

                LinearLayout.LayoutParams rlLayoutParams = new LinearLayout.LayoutParams(girdViewWidth, girdViewWidth);
                holder.rl_equip_team_package.setLayoutParams(rlLayoutParams);
                view.setTag(holder);
            } else {
                view = convertview;
                holder = (ViewHolder) view.getTag();
            }

            // Each branch resets visibility, because recycled cells keep the state of the item
            // they showed before.
            if (i < traceDataList.size()) {
                TraceEquipBean.DataBean data = traceDataList.get(i);
                holder.countDownRl.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                holder.package_right_status.setVisibility(View.GONE);

                if (data.getType().equals("BRIEF")) {//任务道具
                    holder.total_piece_number.setVisibility(View.GONE);
                } else if (data.getType().equals("JAMMER")) {//遮蔽物
                    holder.total_piece_number.setVisibility(View.GONE);
                    // JAMMER cells show a countdown only while the parsed cooling end is later
                    // than now, using the same parsing as the click handler.
                    if (hideCooling == null || "null".equals(hideCooling) || "".equals(hideCooling)) {   //判断地点是否冷却
                        holder.countDownRl.setVisibility(View.GONE);
                        holder.countView.setVisibility(View.GONE);
                    } else {
                        long endCooling = hideCooling.length() > 23 ? TimeUtils.string2Millis(StringUtils.formatTimeString(hideCooling)) : TimeUtils.string2Millis(hideCooling);
                        long nowTime = TimeUtils.getNowMills();
                        if (endCooling > nowTime) {
                            // Starts the countdown again each time this cell is bound.
                            coolingCountDown(holder.countDownRl, holder.countView, endCooling);//遮蔽物倒计时
                            holder.countDownRl.setVisibility(View.VISIBLE);
                            holder.countView.setVisibility(View.VISIBLE);
                        } else {
                            holder.countDownRl.setVisibility(View.GONE);
                            holder.countView.setVisibility(View.GONE);
                        }
                    }

                } else if (data.getType().equals("MINE")) {//陷阱
                    holder.total_piece_number.setVisibility(View.VISIBLE);
                    // Only MINE cells show a count, taken from the item's count text.
                    holder.total_piece_number.setText(String.valueOf(data.getCount()));
                }
            } else {
                // Cells past traceDataList start blank; real equipment overwrites these fields
                // below, and padding cells stay empty.
                holder.total_piece_number.setVisibility(View.VISIBLE);
                holder.countDownRl.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                holder.package_icon.setImageResource(0);
                holder.total_piece_number.setText("");
                holder.equip_name.setText("");
                holder.package_right_status.setVisibility(View.GONE);
            }
            // This count view is hidden on every cell, whatever its kind.
            holder.piece_number.setVisibility(View.GONE);
            if (i < traceDataList.size()) {//使用道具
                TraceEquipBean.DataBean dataBean = traceDataList.get(i);
                if (dataBean != null) {
                    if (!StringUtils.isEmpty(dataBean.getName())) {
                        holder.equip_name.setText(dataBean.getName());
                    } else {
                        holder.equip_name.setText("");
                    }

                    // Trace item icons load from the item's image path, with the text icon as both
                    // placeholder and error image.
                    ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(dataBean.getImage(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);

                }
            } else if (i < traceDataList.size() + dataList.size()) {//所有道具类型
                // Guards padding cells; real equipment positions always have a dataList entry
                // here.
                if (dataList.size() > 0) {
                    EquipBean item = dataList.get(i - traceDataList.size());

                    if (item != null) {//设置有数据时item内容样式

                        // Equipment cells show their count, since the blanking step above already
                        // made the count view visible.
                        holder.total_piece_number.setText(String.valueOf(item.count));

                        StringUtils.isEmpty(item.content);
                        if (!StringUtils.isEmpty(item.name)) {
                            holder.equip_name.setText(item.name);
                        } else {
                            holder.equip_name.setText("");
                        }

                        canExchanage(item, holder.package_right_status);//是否可兑换区分

                        // The placeholder drawable follows the item type; types outside 0 to 5
                        // load nothing and keep the icon cleared by the blanking step.
                        switch (item.getIntType()) {
                            case 1://视频
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                                break;
                            case 2://音频
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                                break;
                            case 3://文字滚动
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                                break;
                            case 4://图片
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                                break;
                            case 5://雷达
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                                break;
                            case 0://积分
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(item.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                                break;
                        }
                    } else {//设置无数据时item内容样式
                        // A null entry in dataList is drawn as an empty cell.
                        holder.package_icon.setImageResource(0);
                        holder.total_piece_number.setText("");
                        holder.equip_name.setText("");
                        holder.package_right_status.setVisibility(View.GONE);
                    }
                }
            }
            return view;
        }

        /**
         * Views of one cell, found once when the cell is inflated and kept in the view's tag.
         */
        class ViewHolder {
            ImageView package_icon;
            ImageView package_right_status;
            TextView total_piece_number;
            TextView piece_number;
            TextView equip_name;
            RelativeLayout rl_equip_team_package;
            RelativeLayout countDownRl;
            RoundProgressBar countView;
        }
    }

    /**
     * Serves both requests, and responses are told apart by their URL prefix.
     */
    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onRequest(String httpUrl, boolean retry, boolean background) {
        }

        @Override
        public void onBadNetwork(String httpUrl) {
        }

        @Override
        public void onError(String httpUrl, String err, int errType) {
        }

        @Override
        public void onSuccess(String result, String httpUrl, int statusCode) {
            if (httpUrl.startsWith("api/mobile/manyFugitives/trace-equip-provide")) {
                // Cleared before parsing, so a nonzero code or empty data leaves no trace items.
                traceDataList.clear();
                LogUtils.e(result);
                TraceEquipBean traceEquipBean = TasktourApplication.getGson().fromJson(result, TraceEquipBean.class);
                if (traceEquipBean.getCode() == 0) {
                    List<TraceEquipBean.DataBean> data = traceEquipBean.getData();
                    if (data != null && data.size() > 0) {
                        for (TraceEquipBean.DataBean dataBean : data) {
                            // Entries of any other type are dropped here, so the grid and the
                            // click handler only meet these three types.
                            if (dataBean.getType().equals("BRIEF") || dataBean.getType().equals("JAMMER") || dataBean.getType().equals("MINE")) {
                                traceDataList.add(dataBean);
                            }
                        }
                    }
                }
                // With traceType 1 the grid is bound only after the team equipment response
                // arrives; otherwise it is bound now, with dataList left as it was.
                if (traceType == 1) {
                    HttpRequestHelper.getInstance().newTeamEquip(getMyTeam(), getTrip(), listener);
                } else {
                    if (mAdapter == null) {
                        mAdapter = new TeamPackageAdapter();
                    }
                    // The grid may not exist yet when the response arrives; the adapter is still
                    // notified.
                    if (package_grid != null) {
                        package_grid.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            } else if (httpUrl.startsWith("api/mobile/teamEquips/new")) {
                // Cleared before parsing, so the list holds only this response's items.
                dataList.clear();
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray teamAvailableUseEquip = json.optJSONArray("teamAvailableUseEquip");
                    JSONArray teamAlreadyUseEquip = json.optJSONArray("teamAlreadyUseEquip");
                    // Either array may be missing; available items go in first and already-used
                    // ones after, which fixes their order in the grid.
                    if (teamAvailableUseEquip != null) {
                        int length = teamAvailableUseEquip.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject equipObj = teamAvailableUseEquip.optJSONObject(i);
                            EquipBean item = TasktourApplication.getGson().fromJson(equipObj.toString(), EquipBean.class);
                            dataList.add(item);
                        }
                    }
                    if (teamAlreadyUseEquip != null) {
                        int length = teamAlreadyUseEquip.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject equipObj = teamAlreadyUseEquip.optJSONObject(i);
                            EquipBean item = TasktourApplication.getGson().fromJson(equipObj.toString(), EquipBean.class);
                            dataList.add(item);
                        }
                    }
                    if (mAdapter == null) {
                        mAdapter = new TeamPackageAdapter();
                    }
                    if (package_grid != null) {
                        package_grid.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void setParameters(Object... params) {
        // Parameters are positional: first an Integer for traceType, then a String for
        // hideCooling; any that are missing keep their previous values.
        if (params.length > 0) {
            traceType = (int) params[0];
        }
        if (params.length > 1) {
            hideCooling = (String) params[1];
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userEquip(DisappearFragment disappearFragment) {
        // Runs on the main thread for every DisappearFragment event and closes this screen through
        // the activity's back handling.
        mActivity.onBackPressed();
    }

    /**
     * Receives the touches that GrabTraceActivity forwards through myTouchListener.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 != null && e2 != null) {
                // The distance is start Y minus end Y: more than 20 px upward does nothing, and
                // any smaller value, whether downward or under 20 px upward, closes the screen;
                // exactly 20 does neither. For example, a fling from y 100 to y 400 gives -300 and
                // closes.
                if (e1.getY() - e2.getY() > 20) {
                    //在上滑
                } else if (e1.getY() - e2.getY() < 20) {
                    handleBack();
                }
            } else {
                // Without both events the fling is reported as unhandled.
                return false;
            }
            return true;
        }
    }

    private void coolingCountDown(RelativeLayout countDownRl, RoundProgressBar countView, long endCooling) {
        // The cooling start time is read from the SPUtils store named "HIDE_START".
        long startCooling = SPUtils.getInstance("HIDE_START").getLong("HIDE_START");
        long allTime = endCooling - startCooling;
        long nowTime = TimeUtils.getNowMills() - startCooling;
        // Integer division happens before the conversion to double; for example, a 60000 ms
        // cooling that started 15000 ms ago gives 100 x 15000 / 60000 = 25 percent, with 45000 ms
        // left. allTime must be nonzero.
        double ratio = 100L * nowTime / allTime;
        countView.setCountDownTimeMillis(allTime - nowTime);
        countView.setProgressPercent((int) ratio);
        countView.start();
        countView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onFinish() {
                // When the countdown finishes, only the cell overlay is hidden; the click handler
                // checks the cooling time again on its own.
                countDownRl.setVisibility(View.GONE);
            }
        });
    }
}
