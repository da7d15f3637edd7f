/*
 * Loads the team's trace items and team equipment over HTTP and shows them in a three-column grid,
 * opening a dialog or popup for the tapped cell. getData asks provideEquip for trace items, and
 * the shared listener keeps only BRIEF entries in traceDataList. When traceType is 1 it chains a
 * newTeamEquip request whose two arrays fill dataList; otherwise it binds the grid at once.
 * TeamPackageAdapter and the item click handler both put trace items first and equipment after
 * them, and the adapter pads the grid to at least nine cells. traceType and hideCooling come from
 * setParameters and are read when requests are sent and cells are bound, while close views, flings
 * forwarded from TraceActivity and DisappearFragment events dismiss the fragment.
 */
package cn.com.elnetor.app.itasktour.catchone.fragment;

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
import cn.com.elnetor.app.itasktour.catchone.activity.TraceActivity;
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
import cn.com.elnetor.app.itasktour.view.dialog.SkillPropsDialog;
import cn.com.elnetor.app.itasktour.view.dialog.TaskDialog;
import cn.com.elnetor.app.itasktour.view.game.fragment.BaseGameFragment;
import cn.com.elnetor.app.itasktour.view.game.fragment.TopBarInfo;
import cn.jzvd.Jzvd;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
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

public class TraceTeamPackageFragment extends BaseGameFragment {
    /**
     * Set by newInstance and cleared in onDestroy only while it still equals this fragment's
     * mActivity, so destroying an older instance does not clear an activity that a newer instance
     * stored.
     */
    private static Activity mContext;
    private View view_holder;
    private GridView package_grid;
    /**
     * Created on the first successful response and reused afterwards; each response re-attaches it
     * to the grid and notifies it.
     */
    private TeamPackageAdapter mAdapter;
    /**
     * Team equipment from the teamEquips/new response, with available items first and already-used
     * items after them; adapter positions for it start at traceDataList.size().
     */
    private List<EquipBean> dataList = new ArrayList<>();
    /**
     * Holds only BRIEF entries from the provide response and fills the first grid positions.
     */
    private List<TraceEquipBean.DataBean> traceDataList = new ArrayList<>();
    /**
     * Passed to provideEquip and TaskDialog; the value 1 also makes the provide response trigger
     * the team equipment request.
     */
    private int traceType;
    /**
     * Cooldown end time as a string; null, the text "null" or an empty string all mean no
     * cooldown.
     */
    private String hideCooling;
    private GestureDetector gestureDetector;
    private float startY;
    private float upY;
    private BasePopupView commonPopupView;
    /**
     * Holds the video or audio popup so that onResume, onPause and onDestroy can drive Jzvd
     * playback while it is shown.
     */
    private BasePopupView jzvdPopupView;
    /**
     * Equipment item from the most recent tap in the equipment range.
     */
    private EquipBean mItem;

    /**
     * Registered with TraceActivity in onCreate and removed in onDestroy; it hands each touch
     * event to gestureDetector so that flings reach MyGestureListener.
     */
    TraceActivity.MyTouchListener myTouchListener = new TraceActivity.MyTouchListener() {
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            //这个必须要有，不然滑动监听不到
            return gestureDetector.onTouchEvent(ev);
        }
    };


    public TraceTeamPackageFragment() {
        GAME_VIEW_TAG = "team_trace_package";
    }


    /**
     * Shows the exchange badge only for items with canExchange set, sized as a square the width of
     * one grid cell; active items get the not-exchanged image and inactive ones the
     * already-exchanged image.
     */
    private void canExchanage(EquipBean item, ImageView rightStatus) {
        if (item == null) {
            return;
        }

        rightStatus.setVisibility(View.GONE);
        if (!item.canExchange) {
            rightStatus.setVisibility(View.GONE);
        } else {
            rightStatus.setVisibility(View.VISIBLE);
            // Screen width minus 61 dp, split into three columns; at 1080 px and density 3, (1080
            // - 183) / 3 = 299 px.
            int imageWidth = (this.getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 61.0F)) / 3;
            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightStatus.getLayoutParams();
            rightParams.width = imageWidth;
            rightParams.height = imageWidth;
            rightStatus.setLayoutParams(rightParams);
            if (item.active) {
                CommonUtil.showLocalImage(getContext(), rightStatus, R.drawable.not_exchanged_small);
            } else {
                CommonUtil.showLocalImage(getContext(), rightStatus, R.drawable.already_exchanged_small);
            }
        }
    }

    /**
     * Runs a countdown from the start time stored under HIDE_START to the cooldown end time. For
     * example, with start 1000, end 61000 and now 31000, total is 60000, elapsed is 30000,
     * progress is 50 and 30000 ms remain. When the bar finishes, the whole countdown container is
     * hidden.
     */
    private void coolingCountDown(RelativeLayout countDownRl, RoundProgressBar countView, long cooling) {
        long hideAvailableMills = SPUtils.getInstance("HIDE_START").getLong("HIDE_START");

        long totalMills = cooling - hideAvailableMills;
        long currentMills = TimeUtils.getNowMills() - hideAvailableMills;


        // The product and quotient are long arithmetic, so the percentage is truncated before it
        // becomes a double.
        double re = 100L * currentMills / totalMills;
        countView.setCountDownTimeMillis(totalMills - currentMills);

        countView.setProgressPercent((int) re);
        countView.start();
        countView.setProgressChangeListener(new RoundProgressBar.ProgressChangeListener() {
            @Override
            public void onProgressChanged(int progress) {

            }

            @Override
            public void onFinish() {
                countDownRl.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Maps grid positions onto traceDataList followed by dataList; positions past both lists are
     * filler cells that receive no item data.
     */
    class TeamPackageAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Keeps at least nine cells, three full rows; with 2 trace items and 3 equipment items
            // it returns 9, and with 7 and 5 it returns 12.
            if ((traceDataList.size() + dataList.size()) < 9) {
                return 9;
            } else {
                return (traceDataList.size() + dataList.size());
            }
        }

        @Override
        public Object getItem(int position) {
            // With 2 trace items, position 3 maps to dataList index 1.
            if (position < traceDataList.size()) {
                return traceDataList.get(position);
            } else {
                return dataList.get(position - traceDataList.size());
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the cell gets explicit AbsListView params: a
                // column width and 1.2 times that height, e.g. 299 by 358 px.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_package_trace, null, false);
                int imageWidth = (TraceTeamPackageFragment.this.getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 61.0F)) / 3;
                AbsListView.LayoutParams myLayoutParams = new AbsListView.LayoutParams(imageWidth, (int) (imageWidth * 1.2));
                convertView.setLayoutParams(myLayoutParams);
                holder = new ViewHolder();
                holder.package_icon = convertView.findViewById(R.id.package_icon);
                holder.package_right_status = convertView.findViewById(R.id.package_right_status);
                holder.total_piece_number = convertView.findViewById(R.id.total_piece_number);
                holder.piece_number = convertView.findViewById(R.id.piece_number);
                holder.equip_name = convertView.findViewById(R.id.tv_team_package_equip);
                holder.rl_equip_team_package = convertView.findViewById(R.id.rl_equip_team_package);
                holder.countDownRl = convertView.findViewById(R.id.countDownRl);
                holder.countView = convertView.findViewById(R.id.countView);

                // Makes the icon container a square of the column width, leaving the remaining
                // height for the text below it.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                holder.rl_equip_team_package.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
                // Type-dependent visibility is set on every bind, so a recycled cell does not keep
                // what was set for an earlier position.
                holder.countDownRl.setVisibility(View.GONE);
                holder.countView.setVisibility(View.GONE);
                holder.package_right_status.setVisibility(View.GONE);
                holder.total_piece_number.setVisibility(View.GONE);
                if (position < traceDataList.size()) {
                    TraceEquipBean.DataBean bean = traceDataList.get(position);
                    if (bean.getType().equals("BRIEF")) {
                        holder.total_piece_number.setVisibility(View.GONE);//隐藏数量
                    } else if (bean.getType().equals("JAMMER")) {
                        holder.total_piece_number.setVisibility(View.GONE);//隐藏数量
                        // Same no-cooldown test as the item click handler, so a cell shows a
                        // countdown exactly when a tap would be refused.
                        if (hideCooling == null || "null".equals(hideCooling) || "".equals(hideCooling)) {
                            holder.countDownRl.setVisibility(View.GONE);
                            holder.countView.setVisibility(View.GONE);
                        } else {
                            long cooling = 0;
                            // Strings longer than 23 characters go through
                            // StringUtils.normalizeDateTime before parsing; shorter ones are
                            // parsed as they are.
                            if (hideCooling.length() > 23) {
                                cooling = TimeUtils.string2Millis(StringUtils.normalizeDateTime(hideCooling));
                            } else {
                                cooling = TimeUtils.string2Millis(hideCooling);
                            }
                            // Only a cooldown that ends in the future starts the countdown, and it
                            // is restarted on each bind of this cell.
                            if (cooling > TimeUtils.getNowMills()) {
                                coolingCountDown(holder.countDownRl, holder.countView, cooling);
                                holder.countDownRl.setVisibility(View.VISIBLE);
                                holder.countView.setVisibility(View.VISIBLE);
                            } else {
                                holder.countDownRl.setVisibility(View.GONE);
                                holder.countView.setVisibility(View.GONE);
                            }
                        }
                    } else if (bean.getType().equals("MINE")) {
                        // MINE cells show how many the team holds.
                        holder.total_piece_number.setVisibility(View.VISIBLE);//显示数量
                        holder.total_piece_number.setText(String.valueOf(bean.getCount()));
                    }
                } else {
                    // Equipment and filler cells show the count view; only equipment cells get a
                    // count text further down.
                    holder.total_piece_number.setVisibility(View.VISIBLE);//显示数量
                    holder.countDownRl.setVisibility(View.GONE);
                    holder.countView.setVisibility(View.GONE);
                }

            // The piece count is hidden for every cell type.
            holder.piece_number.setVisibility(View.GONE);
            if (position < traceDataList.size()) {
                TraceEquipBean.DataBean tdBean = traceDataList.get(position);
                if (tdBean != null) {
                    if (!StringUtils.isEmpty(tdBean.getName())) {
                        holder.equip_name.setText(tdBean.getName());
                    } else {
                        holder.equip_name.setText("");
                    }
                    // Trace item icons use the text icon as both placeholder and error image.
                    ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(tdBean.getImage(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                }
            } else if (position < (dataList.size() + traceDataList.size())) {
                if (dataList.size() > 0) {
                    EquipBean bean = dataList.get(position - traceDataList.size());
                    if (bean != null) {
                        holder.total_piece_number.setText(String.valueOf(bean.count));
                        if (!StringUtils.isEmpty(bean.content)) {

                        }
                        if (!StringUtils.isEmpty(bean.name)) {
                            holder.equip_name.setText(bean.name);
                        } else {
                            holder.equip_name.setText("");
                        }
                        canExchanage(bean, holder.package_right_status);

                        // The type chooses the placeholder and error drawable for the cover image;
                        // a type outside 0 to 5 loads no image in this bind.
                        switch (bean.getIntType()) {
                            case 2://音频
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                                break;
                            case 1://视频
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                                break;
                            case 4://文本图片
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                                break;
                            case 3:
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                                break;
                            case 5:
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                                break;
                            case 0://积分
                                ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon, CommonUtil.getImagePath(bean.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                                break;
                        }

                    } else {
                        // A null entry clears the cell so a reused view shows nothing from its
                        // previous item.
                        holder.package_icon.setImageResource(0);
                        holder.total_piece_number.setText("");
                        holder.equip_name.setText("");
                        holder.package_right_status.setVisibility(View.GONE);
                    }
                }
            }
            return convertView;
        }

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
     * The activity is kept in a static field shared by all instances until this fragment is
     * destroyed.
     */
    public static TraceTeamPackageFragment newInstance(Activity activity) {
        // The activity goes into the static mContext, not into fragment arguments.
        TraceTeamPackageFragment fragment = new TraceTeamPackageFragment();
        mContext = activity;
        return fragment;
    }

    /**
     * Shared by both requests; onSuccess tells the responses apart by the request path prefix, and
     * errors and bad network are ignored.
     */
    private ApiCallback listener = new ApiCallback() {

        @Override
        public void onRequest(String path, boolean isRefresh, boolean isToast) {

        }

        @Override
        public void onSuccess(String response, String path, int tag) {

            if (path.startsWith("api/mobile/trace-equip-provide")) {
                // Cleared before parsing so repeated loads replace the list instead of appending
                // to it.
                traceDataList.clear();
                LogUtils.json(response);

                TraceEquipBean bean = TasktourApplication.getGson().fromJson(response, TraceEquipBean.class);
                // A non-zero code leaves the list empty, but the flow still continues to the
                // chained request or the grid refresh.
                if (bean.getCode() == 0) {
                    List<TraceEquipBean.DataBean> data = bean.getData();
                    if (data != null && data.size() > 0) {
                        for (TraceEquipBean.DataBean item : data) {
                            if (item.getType().equals("BRIEF")) {
                                traceDataList.add(item);
                            }
                        }
                    }
                }
                // With traceType 1 the grid is not bound here; the team equipment response binds
                // it once both lists are filled.
                if (traceType == 1) {
                    HttpRequestHelper.getInstance().newTeamEquip(getMyTeam(), getTrip(), listener);
                } else {
                    if (mAdapter == null) {
                        mAdapter = new TeamPackageAdapter();
                    }
                    // The grid exists only after init has run; the adapter is still notified so it
                    // is ready if it gets attached later.
                    if (package_grid != null) {
                        package_grid.setAdapter(mAdapter);
                    }
                    mAdapter.notifyDataSetChanged();
                }


            } else if (path.startsWith("api/mobile/teamEquips/new")) {
                // Cleared first so that reloading does not duplicate equipment.
                dataList.clear();
                try {
                    JSONObject myPersonBean = new JSONObject(response);
                    // optJSONArray gives null for a missing key, so an absent array is skipped
                    // rather than failing the parse.
                    JSONArray teamAvailableUseArray = myPersonBean.optJSONArray("teamAvailableUseEquip");
                    JSONArray teamAlreadyUseArray = myPersonBean.optJSONArray("teamAlreadyUseEquip");

                    if (teamAvailableUseArray != null) {
                        int length = teamAvailableUseArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject json1 = teamAvailableUseArray.optJSONObject(i);
                            // Each array element is converted back to JSON text and parsed into an
                            // EquipBean with the application's shared Gson.
                            EquipBean bean = TasktourApplication.getGson().fromJson(json1.toString(), EquipBean.class);
                            dataList.add(bean);
                        }
                    }

                    // Already-used items go after the available ones, so they appear later in the
                    // grid.
                    if (teamAlreadyUseArray != null) {
                        int length = teamAlreadyUseArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject json1 = teamAlreadyUseArray.optJSONObject(i);
                            EquipBean bean = TasktourApplication.getGson().fromJson(json1.toString(), EquipBean.class);
                            dataList.add(bean);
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

        @Override
        public void onError(String message, String error, int tag) {

        }

        @Override
        public void onBadNetwork(String message) {

        }
    };


    /**
     * Starts the load chain with the provide request; the listener's onSuccess does the rest.
     */
    @Override
    protected void getData() {
        super.getData();
        if (rootView != null) {
            if (getTrip() != null) {
                // Posted on the root view with a 100 ms delay, and only when the trip is known;
                // without a root view nothing is requested.
                rootView.postDelayed(() -> HttpRequestHelper.getInstance().provideEquip(getTrip(), getMyTeam(), traceType, listener), 100L);
            }

        }
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_package_trace, viewGroup, false);
        // Registration here is paired with the unregister in onDestroy; it enables the
        // DisappearFragment subscriber.
        EventBus.getDefault().register(this);
        view_holder = rootView.findViewById(R.id.view_holder);
        package_grid = rootView.findViewById(R.id.package_grid);
        view_holder.setOnClickListener(this::disappear);

        package_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same position split as the adapter: trace items first, then equipment,
                // and filler cells ignore taps.
                if (position < traceDataList.size()) {
                    if (traceDataList.get(position).getType().equals("BRIEF")) {
                        showTaskDialog(traceDataList.get(position));
                    } else if (traceDataList.get(position).getType().equals("JAMMER")) {
                        //干扰装备：-----------
                        if (hideCooling == null || "null".equals(hideCooling) || "".equals(hideCooling)) {
                            showSkillDialog(traceDataList.get(position));
                        } else {
                            // A future cooldown blocks use with a toast; an empty or past one
                            // opens the skill dialog.
                            long cooling = 0;
                            if (hideCooling.length() > 23) {
                                cooling = TimeUtils.string2Millis(StringUtils.normalizeDateTime(hideCooling));
                            } else {
                                cooling = TimeUtils.string2Millis(hideCooling);
                            }
                            if (cooling > TimeUtils.getNowMills()) {
                                ToastUtil.show("冷却中，无法使用");
                            } else {
                                showSkillDialog(traceDataList.get(position));
                            }
                        }
                    } else if (traceDataList.get(position).getType().equals("MINE")) {
                        //陷阱：-----------
                        TraceEquipBean.DataBean item = traceDataList.get(position);
                        // The count arrives as a string and is parsed to decide whether a trap can
                        // be used; a count of zero shows a toast instead.
                        String total = item.getCount();
                        if (Integer.parseInt(total) > 0) {
                            showSkillDialog(item);
                        } else {
                            ToastUtil.show("陷阱数量不足，不能使用该道具");
                        }

                    }
                } else if (position < (traceDataList.size() + dataList.size())) {
                    // The equipment index is the position minus the number of trace items.
                    mItem = dataList.get(position - traceDataList.size());
                    showEquipDialog(mItem);

                }
            }
        });

        // This view and the back text both dismiss the fragment.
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

    /**
     * Opens a TaskDialog for a brief with the current traceType; its callbacks and dismiss
     * listener do nothing here.
     */
    private void showTaskDialog(TraceEquipBean.DataBean dataBean) {
        Dialog dialog = new TaskDialog(getContext(), dataBean, traceType, new TaskDialog.OnEquipClickListener() {
            @Override
            public void onItemClick() {

            }

            @Override
            public void onUse() {

            }

        });
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }


    /**
     * Video and audio items go to jzvdPopupView so playback follows the lifecycle; scroll text and
     * pictures go to commonPopupView; types 0 and 5 open nothing.
     */
    private void showEquipDialog(EquipBean bean) {
        switch (bean.getIntType()) {
            case 1://视频
                jzvdPopupView = PopupUtils.showVideoEquipDialog(mActivity, 2, getTrip(), bean, false);
                break;
            case 2://音频
                jzvdPopupView = PopupUtils.showAudioEquipDialog(mActivity, 2, getTrip(), bean, false);
                break;
            case 3:
                commonPopupView = PopupUtils.showScrollEquipDialog(mActivity, 2, getTrip(), bean, false);
                break;
            case 4:
                commonPopupView = PopupUtils.showPictureEquipDialog(mActivity, 2, getTrip(), bean, false);
                break;
        }
    }


    /**
     * Built from the activity this fragment is currently attached to.
     */
    private void showSkillDialog(TraceEquipBean.DataBean dataBean) {
        // The dialog is newly built on each tap, so the isShowing check sees a fresh instance.
        SkillPropsDialog dialog = new SkillPropsDialog(mActivity, dataBean);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TraceActivity) mActivity).registerMyTouchListener(myTouchListener);
        // The detector is created after the listener is registered, and the listener reads it on
        // each touch event.
        gestureDetector = new GestureDetector(mActivity, new TraceTeamPackageFragment.MyGestureListener());
    }

    /**
     * Closes the fragment on a fling that is not clearly upward: start y 500 and end y 800 gives
     * -300, which is under 20, so handleBack runs; 500 to 450 gives 50 and does nothing.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if(null == e1||null== e2){
                return false;
            }
            // A difference of exactly 20 matches neither branch, yet the fling is still reported
            // as handled.
            if (e1.getY() - e2.getY() > 20) {
            } else if (e1.getY() - e2.getY() < 20) {
                // Fragment的关闭
                handleBack();
            }
            return true;
        }
    }

    /**
     * Delivered on the main thread whenever a DisappearFragment event is posted, and closes the
     * view through the activity's back handling.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)//在ui线程执行
    public void userEquip(DisappearFragment event) {
        mActivity.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        //小视频播放器弹框....
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnResume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        //小视频播放器弹框....
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.goOnPlayOnPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((TraceActivity) mActivity).unRegisterMyTouchListener(myTouchListener);
        // Clears the static activity only if it is the one this fragment used, keeping a newer
        // instance's value.
        if (mContext == mActivity) {
            mContext = null;
        }
        // Releases the players only while a video or audio popup is still shown.
        if (jzvdPopupView != null && jzvdPopupView.isShow()) {
            Jzvd.releaseAllVideos();
        }
    }

    /**
     * Hides the top bar back icon and blanks the title after the base class fills mTopBarInfo.
     */
    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }


    /**
     * Dismisses the fragment and reports the back press as handled; a fling also routes through
     * here.
     */
    @Override
    public boolean handleBack() {
        disappear();
        return true;
    }

    /**
     * Calls the base class handler only; the equipment responses arrive through the listener
     * field, since that is the callback passed to the requests.
     */
    @Override
    public void onSuccess(String response, String url, int tag) {
        super.onSuccess(response, url, tag);
    }

    /**
     * The first argument must be an Integer for the int cast and becomes traceType; the optional
     * second must be a String or null and becomes hideCooling.
     */
    @Override
    public void setParameters(Object... objects) {
        if (objects.length > 0) {
            traceType = (int) objects[0];
        }
        if (objects.length > 1) {
            hideCooling = (String) objects[1];
        }
    }
}
