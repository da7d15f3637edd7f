/*
 * Binds the fugitives a tracker can pick as a target, showing avatar, oid label, name, status
 * icon, a distance or invisibility line with the number of trackers locked on, and a lock button.
 * Only status 0 rows show the button. Its state reads the static GrabTraceFragment.lockTrackerId,
 * and pressing it sends a lock request for this trip and team. A reply with code 0 posts a
 * LockFugitiveEvent on the default EventBus. The distance text depends on terrainDiff, the tracker
 * count and a radar distance stored under TRACE_RADAR_DISTANCE.
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.fragment.GrabTraceFragment;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.LockFugitiveEvent;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.RoundImageView;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabChangeTargetFugitiveAdapter extends BaseQuickAdapter<FugitiveDataBean, BaseViewHolder> {

    private Activity mActivity;
    /**
     * Compared case-insensitively with "zombie"; in that mode a captured fugitive's line reads
     * "已被捕" (captured) instead of a distance.
     */
    private String tracePlayModelType;
    /**
     * Expected as three comma-separated integers, parsed in order into originDistance,
     * addEveryTime and maxDistance for the radar threshold.
     */
    private String terrainDiff;
    // 本行程id
    private long tripId;
    // 本队ID
    private long teamId;

    public GrabChangeTargetFugitiveAdapter(Activity mActivity, String tracePlayModelType, String terrainDiff, long tripId, long teamId, List<FugitiveDataBean> list) {
        super(R.layout.change_target_fugitive_item_layout, list);
        this.mActivity = mActivity;
        this.tracePlayModelType = tracePlayModelType;
        this.terrainDiff = terrainDiff;
        this.tripId = tripId;
        this.teamId = teamId;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, FugitiveDataBean item) {
        RoundImageView avatar = helper.getView(R.id.avatar);
        RoundImageView statusIv = helper.getView(R.id.status_iv);
        TextView distanceOrInvisibility = helper.getView(R.id.distanceOrInvisibility);
        Button startTraceBtn = helper.getView(R.id.startTraceBtn);

        Glide.with(mActivity).asBitmap().
                load(CommonUtil.getImagePath(item.avatar, null, -1)).
                placeholder(R.drawable.ic_default_head).
                error(R.drawable.ic_default_head).into(avatar);

        if (StringUtils.isEmpty(item.oid))
            helper.setGone(R.id.oidTv, true);
        else {
            helper.setGone(R.id.oidTv, false);
            helper.setText(R.id.oidTv, item.oid);
            helper.setBackgroundResource(R.id.oidTv, R.drawable.oid_fuguitive_bac_shape);
        }

        helper.setText(R.id.nickName, item.name);
        RelativeLayout itemBac = helper.findView(R.id.item_bac);
        itemBac.setBackgroundResource(R.drawable.game_over_group_item_fugitive_bac);

        // userid is compared with the current user's id as an int; a match gives the name
        // user_myself_text_color, and every other row is set back to white because holders are
        // reused.
        if (item.userid == UserInfoBean.getMyInfo().getId().intValue()) {
            helper.setTextColor(R.id.nickName, mActivity.getColor(R.color.user_myself_text_color));
        } else {
            helper.setTextColor(R.id.nickName, mActivity.getColor(R.color.white));
        }

        // Each case sets the button visibility, status icon and alpha it needs; statuses 1 to 7
        // hide the button, so case 0 has to show it again and clear the icon for a holder reused
        // from such a row.
        switch (item.fugitiveStatus) {
            case 0:
                startTraceBtn.setVisibility(View.VISIBLE);
                statusIv.setImageDrawable(null);
                helper.getView(R.id.avatarRl).setAlpha(1f);
                helper.getView(R.id.nickName).setAlpha(1f);

                // When the static GrabTraceFragment.lockTrackerId equals this fugitive's userid,
                // the button reads "已锁定" (locked) and is disabled; all other rows read "锁定" (lock)
                // and stay clickable.
                if (GrabTraceFragment.lockTrackerId == item.userid) {
                    startTraceBtn.setText("已锁定");
                    startTraceBtn.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
                    startTraceBtn.setEnabled(false);
                } else {
                    startTraceBtn.setText("锁定");
                    startTraceBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);
                    startTraceBtn.setEnabled(true);
                }
                // An invisible fugitive shows "隐身中" (invisible) and how many trackers lock it
                // instead of a distance, for example "隐身中 被2人锁定" with two entries in
                // trackerListBeanList.
                if (item.isInvisible){
                    distanceOrInvisibility.setText("隐身中"+" 被"+item.trackerListBeanList.size() +"人锁定");
                } else {
                    // A null terrainDiff, the literal string "null" or an empty string shows "--m".
                    distanceOrInvisibility.setText("--m " + item.trackerListBeanList.size() + "人锁定");
                    if (terrainDiff != null) {
                        if (!terrainDiff.equals("null") && !terrainDiff.equals("")) {
                            // 地形落差 addDistance
                            String[] diffList = terrainDiff.split(",");
                            // diffList must have at least three entries that parse as int, or this
                            // throws; for "10,5,30" with three trackers, addDistance is min(10 + 5
                            // × 3, 30) = 25.
                            int originDistance = Integer.parseInt(diffList[0]);
                            int addEveryTime = Integer.parseInt(diffList[1]);
                            int maxDistance = Integer.parseInt(diffList[2]);
                            int addDistance = Math.min(originDistance + addEveryTime * item.trackerListBeanList.size(), maxDistance);
                            // A stored radar distance wins when present; addDistance is used only
                            // as the default when nothing is stored under that key in the
                            // TRACE_RADAR_DISTANCE preferences file.
                            int trackRadarDistance = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE", addDistance);
                            // With a radar distance of 25, distance 20 gives "<" plus the
                            // less_than_10m string formatted with 25, then "m 3人锁定"; distance 500
                            // gives "500m 3人锁定"; 8000000 or more falls back to "--m". The distance
                            // is cast to int, so any fraction is dropped.
                            if (item.distance <= trackRadarDistance) {
                                distanceOrInvisibility.setText("<" + getContext().getString(R.string.less_than_10m, trackRadarDistance) + "m " + item.trackerListBeanList.size() + "人锁定");
                            } else if (item.distance < 8000000) {
                                distanceOrInvisibility.setText((int) item.distance + "m " + item.trackerListBeanList.size() + "人锁定");
                            } else {
                                distanceOrInvisibility.setText("--m " + item.trackerListBeanList.size() + "人锁定");
                            }
                        }
                    }else {
                        distanceOrInvisibility.setText("--m " + item.trackerListBeanList.size() + "人锁定");
                    }
                }
                break;
            case 1:
                // Outside zombie mode a captured fugitive keeps the same distance line as an
                // active one, computed from terrainDiff in the same way; the button is then hidden
                // and the row dimmed to 0.6.
                if ("zombie".equalsIgnoreCase(tracePlayModelType)) {
                    distanceOrInvisibility.setText("已被捕");
                } else {
                    distanceOrInvisibility.setText("--m " + item.trackerListBeanList.size() + "人锁定");
                    if (terrainDiff != null) {
                        if (!terrainDiff.equals("null") && !terrainDiff.equals("")) {
                            // 地形落差 addDistance
                            String[] diffList = terrainDiff.split(",");
                            int originDistance = Integer.parseInt(diffList[0]);
                            int addEveryTime = Integer.parseInt(diffList[1]);
                            int maxDistance = Integer.parseInt(diffList[2]);
                            int addDistance = Math.min(originDistance + addEveryTime * item.trackerListBeanList.size(), maxDistance);
                            int trackRadarDistance = SPUtils.getInstance("TRACE_RADAR_DISTANCE").getInt("TRACE_RADAR_DISTANCE", addDistance);
                            if (item.distance <= trackRadarDistance) {
                                distanceOrInvisibility.setText("<" + getContext().getString(R.string.less_than_10m, trackRadarDistance) + "m " + item.trackerListBeanList.size() + "人锁定");
                            } else if (item.distance < 8000000) {
                                distanceOrInvisibility.setText((int) item.distance + "m " + item.trackerListBeanList.size() + "人锁定");
                            } else {
                                distanceOrInvisibility.setText("--m " + item.trackerListBeanList.size() + "人锁定");
                            }
                        }
                    }else {
                        distanceOrInvisibility.setText("--m " + item.trackerListBeanList.size() + "人锁定");
                    }
                }
                startTraceBtn.setVisibility(View.GONE);
                Glide.with(mActivity).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_captured).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                break;
            case 2:
                // Statuses 2 to 7 replace the distance line with fixed text, "已逃脱" (escaped) for 2
                // and "已违规" (broke the rules) for 3 to 7, each with its own icon; only status 2
                // stays at full opacity.
                distanceOrInvisibility.setText("已逃脱");
                startTraceBtn.setVisibility(View.GONE);
                Glide.with(mActivity).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_escape).
                        into(statusIv);

                helper.getView(R.id.avatarRl).setAlpha(1f);
                helper.getView(R.id.nickName).setAlpha(1f);
                break;
            case 3:
                distanceOrInvisibility.setText("已违规");
                startTraceBtn.setVisibility(View.GONE);
                Glide.with(mActivity).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                break;
            case 4:
                distanceOrInvisibility.setText("已违规");
                startTraceBtn.setVisibility(View.GONE);
                Glide.with(mActivity).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                break;
            case 5:
                distanceOrInvisibility.setText("已违规");
                startTraceBtn.setVisibility(View.GONE);
                Glide.with(mActivity).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                break;
            case 6:
                distanceOrInvisibility.setText("已违规");
                startTraceBtn.setVisibility(View.GONE);
                Glide.with(mActivity).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);

                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                break;
            case 7:
                distanceOrInvisibility.setText("已违规");
                startTraceBtn.setVisibility(View.GONE);
                Glide.with(mActivity).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                break;
        }

        // The listener is set on every bind so the lambda captures this row's item; without that,
        // a reused button would act on the fugitive it was first bound to.
        startTraceBtn.setOnClickListener((view) -> {
            // When ClickUtils.isFastClick returns true for this view with 800L, the click is
            // dropped before any sound or request.
            if (ClickUtils.isFastClick(view, 800L)) {
                return;
            }

            SoundManager.getInstance(mActivity).loadSound(R.raw.button_click);
            // The status is read from the captured item, so it matches what was bound; status 0
            // sends the lock request, statuses 1 to 4 only show a toast, and any other status does
            // nothing.
            switch (item.fugitiveStatus) {
                case 0:
                    // The request carries tripId, teamId and the fugitive's userid; the result is
                    // handled only in onSuccess below, as the other callbacks have empty bodies.
                    HttpRequestHelper.getInstance().lockFugitiveTracker(
                            tripId,
                            teamId,
                            item.userid,
                            new ApiCallback() {
                                @Override
                                public void onBadNetwork(String tag) {

                                }

                                @Override
                                public void onError(String error, String desc, int errorCode) {

                                }

                                @Override
                                public void onRequest(String tag, boolean fromCache, boolean isHasLocalData) {

                                }

                                @Override
                                public void onSuccess(String res, String tag, int errorCode) {
                                    LogUtils.e(res);
                                    try {
                                        // optInt gives 0 when the reply has no "code" key, so such
                                        // a JSON object is treated like success; a reply that is
                                        // not JSON raises JSONException, which is only printed.
                                        int code = new JSONObject(res).optInt("code");
                                        if (code == 0) {
                                            // The event is filled from this row's item, so it
                                            // holds the avatar, name, oid and userid that were on
                                            // screen when the button was pressed.
                                            LockFugitiveEvent lockFugitiveEvent = new LockFugitiveEvent();
                                            lockFugitiveEvent.setLockAvatar(item.avatar);
                                            lockFugitiveEvent.setLockName(item.name);
                                            lockFugitiveEvent.setLockOid(item.oid);
                                            lockFugitiveEvent.setUserId(item.userid);
                                            // 锁定成功
                                            EventBus.getDefault().post(lockFugitiveEvent);
                                        } else if (code == -1) {
                                            // Code -1 asks the user to refresh and retry
                                            // ("请刷新后重试"); any other non-zero code gets no message.
                                            XToastUtil.showTraceTextToast(mActivity, "请刷新后重试");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    break;
                case 1:
                    XToastUtil.showTraceTextToast(mActivity, "逃亡者「" + item.name + "」已被抓捕");
                    break;
                case 2:
                    XToastUtil.showTraceTextToast(mActivity, "逃亡者「" + item.name + "」成功逃脱");
                    break;
                case 3:
                    // Statuses 3 and 4 reuse the captured wording, so the toast says the named
                    // fugitive was caught, while status 2 says the fugitive escaped.
                    XToastUtil.showTraceTextToast(mActivity, "逃亡者「" + item.name + "」已被抓捕");
                    break;
                case 4:
                    XToastUtil.showTraceTextToast(mActivity, "逃亡者「" + item.name + "」已被抓捕");
                    break;
            }
        });
    }
}
