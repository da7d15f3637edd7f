/*
 * Lists the fugitives of a trace trip and lets the user lock one of them or clear the current
 * lock. getData asks the server for the trip summary, and the shared callback parses it with Gson,
 * rebuilds the adapter and posts the summary on EventBus. Tapping a row checks the local jammer
 * records and, if no jammer is active, sends a lock request; the clear button sends a request with
 * the stored id. A successful lock or clear fetches the summary again, so the list redraws.
 * traceLockTracker is shared by setParameters, the row click and the clear button, and
 * setParameters must run before init for the clear button to start with the right visibility.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.db.DBManager;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummary;
import cn.com.elnetor.app.itasktour.funbase.TraceTeamTripSummaryEventBus;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammer;
import cn.com.elnetor.app.itasktour.funbase.traceMessageEvent.UseJammerEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

import com.amap.api.maps.model.LatLng;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;
import app.net.ApiCallback;

public class LockListFragment extends BaseGameFragment {

    private TextView clear_lock_tv;
    private ListView listView;
    private TraceTeamTripSummary myTraceTeamTrip;
    private List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitivesBeanList;
    private LockListAdapter adapter;
    private TextView cacel;
    /**
     * Id of the locked fugitive; 0 means nothing is locked, which hides the clear button in init.
     */
    private long traceLockTracker;
    private UseJammerEvent useJammerEvent;
    /**
     * Copied from the action data of the jammer event passed to setParameters.
     */
    private String hideOver;

    private int jammerUserId;

    /**
     * Handles both summary and clear-lock replies and tells them apart by the prefix of the
     * request name.
     */
    private ApiCallback listener = new ApiCallback() {
        @Override
        public void onRequest(String url, boolean isExecuteSilent, boolean isUsePermission) {

        }

        @Override
        public void onSuccess(String data, String requestName, int requestCode) {
            if (requestName.startsWith("api/mobile/trace-team-trip-summary")) {
                LogUtils.e(data);
                Gson gson = new Gson();
                // Each summary reply replaces the previous parsed object.
                myTraceTeamTrip = gson.fromJson(data, TraceTeamTripSummary.class);
                // Only code 0 is treated as success.
                if (myTraceTeamTrip.getCode() == 0) {
                    TraceTeamTripSummary.DataBean dataBean = myTraceTeamTrip.getData();
                    List<TraceTeamTripSummary.DataBean.FugitivesBean> fugitives = dataBean.getFugitives();
                    // A missing or empty list leaves the ListView's adapter and its list as they were.
                    if (fugitives != null && fugitives.size() > 0) {
                        fugitivesBeanList = fugitives;
                        adapter = new LockListAdapter();
                        listView.setAdapter(adapter);
                    }
                }
                // Posted for every summary reply, whatever its code.
                EventBus.getDefault().post(new TraceTeamTripSummaryEventBus(myTraceTeamTrip));

            } else if (requestName.startsWith("api/mobile/trace-lock-tracker")) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optInt gives 0 when "code" is missing or not numeric, so such a reply also
                    // takes the success path.
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        clear_lock_tv.setVisibility(View.GONE);

                        ToastUtil.show("清除锁定成功");

                        // Fetches the summary again, so the rows show the state after the clear.
                        HttpRequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 1, listener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onError(String data, String requestName, int requestCode) {

        }

        @Override
        public void onBadNetwork(String requestName) {

        }
    };

    public LockListFragment() {
        super();
        GAME_VIEW_TAG = "lock_list";
    }

    public static LockListFragment newInstance() {
        return new LockListFragment();
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }

    @Override
    public void afterDisappear() {
        super.afterDisappear();
    }

    @Override
    protected void getData() {
        super.getData();
        // A null rootView means init has not run; the reply handler writes to listView, which init
        // sets.
        if (rootView == null) {
            return;
        }
        if (getTrip() != null && getMyTeam() != null) {
            HttpRequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 1, listener);
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        // Only when the base class does not consume the back press does this ask the listener to
        // remove this view by its tag. If the listener is null, false is returned.
        if (!(super.handleBack())) {
            if (mFragmentAppearListener != null) {
                mFragmentAppearListener.requestDisappear(getViewTag(), true);
                return true;
            }
        }
        return false;
    }

    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lock_list, container, false);

        clear_lock_tv = rootView.findViewById(R.id.clear_lock_tv);
        listView = rootView.findViewById(R.id.listView);
        cacel = rootView.findViewById(R.id.cancel);
        // Reads traceLockTracker as set by setParameters; a later setParameters call does not
        // change this visibility.
        if (traceLockTracker == 0) {
            clear_lock_tv.setVisibility(View.GONE);
        } else {
            clear_lock_tv.setVisibility(View.VISIBLE);
        }

        cacel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        clear_lock_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTrip() != null && getMyTeam() != null) {
                    // Action 2 goes with clearing here, and action 1 with locking in the row
                    // click. The id sent is whichever fugitive was stored last.
                    HttpRequestHelper.getInstance().lockTracker(getTrip(), getMyTeam(), 2, traceLockTracker, listener);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setParameters(Object... parameters) {
        if (parameters.length > 0) {
            // Casting Object to long needs a Long; an Integer here throws ClassCastException.
            traceLockTracker = (long) parameters[0];
        }
        if (parameters.length > 1) {
            useJammerEvent = (UseJammerEvent) parameters[1];
            if (useJammerEvent != null) {
                // getActiondata must not return null, or this throws NullPointerException.
                hideOver = useJammerEvent.getActiondata().getHideOver();
                jammerUserId = useJammerEvent.getActiondata().getUserid();
            }
        }

    }

    public void updateMyLocation(LatLng location) {

    }

    /**
     * Reads fugitivesBeanList directly. The adapter is only created after a non-empty list is
     * assigned, so getCount never sees null.
     */
    private class LockListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fugitivesBeanList.size();
        }

        @Override
        public TraceTeamTripSummary.DataBean.FugitivesBean getItem(final int position) {

            return fugitivesBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated and its child views are cached in a ViewHolder tag; a recycled
            // row reuses that tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.lock_list_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.rootView = (CardView) convertView.findViewById(R.id.rootView);
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                viewHolder.escapeId = (TextView) convertView.findViewById(R.id.escapeId);
                viewHolder.nickName = (TextView) convertView.findViewById(R.id.nickName);
                viewHolder.locked_num_tv = (TextView) convertView.findViewById(R.id.locked_num_tv);
                viewHolder.escape_state_rl = (RelativeLayout) convertView.findViewById(R.id.escape_state_rl);
                viewHolder.escape_state_tv = (TextView) convertView.findViewById(R.id.escape_state_tv);
                viewHolder.view_line = convertView.findViewById(R.id.view_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final TraceTeamTripSummary.DataBean.FugitivesBean fugitivesBean = getItem(position);
            int status = fugitivesBean.getStatus();
            viewHolder.escapeId.setText("逃亡ID" + fugitivesBean.getUserId());
            viewHolder.nickName.setText(fugitivesBean.getName());

            // Status 0 shows the default head and the lock count with no state badge. Status 1
            // shows the image with a red badge, and status 2 shows the image with a gray badge.
            // Any other status sets none of these views, so a recycled row keeps what the previous
            // row left.
            if (status == 0) {
                Glide.with(mActivity).asBitmap().load(R.drawable.ic_default_head).into(viewHolder.avatar);
                viewHolder.locked_num_tv.setVisibility(View.VISIBLE);
                viewHolder.locked_num_tv.setText("被" + fugitivesBean.getCountLocks() + "人锁定");
                viewHolder.view_line.setVisibility(View.GONE);
                viewHolder.escape_state_rl.setVisibility(View.GONE);
                viewHolder.escape_state_tv.setVisibility(View.GONE);

            } else if (status == 1) {
                Glide.with(mActivity).asBitmap().load(CommonUtil.getImagePath(fugitivesBean.getImage(), null, 0)).into(viewHolder.avatar);
                viewHolder.locked_num_tv.setVisibility(View.GONE);
                viewHolder.view_line.setVisibility(View.VISIBLE);
                viewHolder.escape_state_rl.setVisibility(View.VISIBLE);
                viewHolder.escape_state_tv.setVisibility(View.VISIBLE);
                viewHolder.escape_state_rl.setBackgroundResource(R.drawable.trace_circle_red_shape);
                viewHolder.escape_state_tv.setText("截获");

            } else if (status == 2) {
                Glide.with(mActivity).asBitmap().load(CommonUtil.getImagePath(fugitivesBean.getImage(), null, 0)).into(viewHolder.avatar);
                viewHolder.locked_num_tv.setVisibility(View.GONE);
                viewHolder.view_line.setVisibility(View.GONE);
                viewHolder.escape_state_rl.setVisibility(View.VISIBLE);
                viewHolder.escape_state_tv.setVisibility(View.VISIBLE);
                viewHolder.escape_state_rl.setBackgroundResource(R.drawable.trace_circle_gray_shape);
                viewHolder.escape_state_tv.setText("逃脱");

            }
            // A one-element array so the click listener can write to it.
            final int[] flag = {-1};
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The jammer records are read from the local database on each tap, not at bind
                    // time.
                    List<UseJammer> useJammerList = DBManager.getInsatance().getUseJammerList();

                    // a fugitive with a jammer still running cannot be locked
                    if (useJammerList != null && useJammerList.size() > 0) {
                        for (UseJammer useJammer : useJammerList) {
                            if (useJammer.getUserid() == fugitivesBean.getUserId()) {
                                String hideOver = useJammer.getHideOver();
                                // Blocks the lock only when hideOver is non-null, is neither
                                // "null" nor empty, and parses to a time later than now. For
                                // example, an end time ten minutes ahead gives a positive
                                // difference and blocks; a past time gives a negative one and lets
                                // the lock go on.
                                if (hideOver != null && !hideOver.equals("null") && !hideOver.equals("")&&TimeUtils.string2Millis(hideOver)-TimeUtils.getNowMills()>0) {

                                    ToastUtil.show("该逃亡者使用了干扰器暂不能被锁定");
                                    flag[0] = 0;
                                    return;
                                }
                            }
                        }
                    }

                    if (flag[0] == -1) {
                        // Branches on the status the bean had when the list was last loaded.
                        if (fugitivesBean.getStatus() == 0) {
                            if (getTrip() != null && getMyTeam() != null) {
                                // Stored before the request is sent, so the clear button targets
                                // this fugitive even if the lock reply never arrives.
                                traceLockTracker = fugitivesBean.getUserId();
                                HttpRequestHelper.getInstance().lockTracker(getTrip(), getMyTeam(), 1, traceLockTracker, new ApiCallback() {
                                    @Override
                                    public void onRequest(String url, boolean isExecuteSilent, boolean isUsePermission) {

                                    }

                                    @Override
                                    public void onSuccess(String data, String requestName, int requestCode) {

                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            int code = jsonObject.optInt("code");
                                            // On success the clear button appears and the summary
                                            // is fetched again through the shared callback.
                                            if (code == 0) {
                                                ToastUtil.show("锁定逃亡者成功");
                                                clear_lock_tv.setVisibility(View.VISIBLE);
                                                HttpRequestHelper.getInstance().getTraceTeamTripSummary(getTrip(), getMyTeam(), 1, listener);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }

                                    @Override
                                    public void onError(String data, String requestName, int requestCode) {

                                    }

                                    @Override
                                    public void onBadNetwork(String requestName) {

                                    }
                                });
                            }
                        } else if (fugitivesBean.getStatus() == 1) {
                            // Status 1 and status 2 cannot be locked; each only shows a toast.
                            ToastUtil.show("该逃亡者已被抓捕，不能锁定");
                        } else if (fugitivesBean.getStatus() == 2) {
                            ToastUtil.show("该逃亡者已完成逃脱，不能锁定");
                        }
                    }

                }
            });

            return convertView;
        }

        /**
         * Holds the child views of one row, so findViewById runs once per inflated row.
         */
        class ViewHolder {
            TextView nickName;
            ImageView avatar;
            CardView rootView;
            TextView escapeId, locked_num_tv, escape_state_tv;
            RelativeLayout escape_state_rl;
            View view_line;
        }
    }
}
