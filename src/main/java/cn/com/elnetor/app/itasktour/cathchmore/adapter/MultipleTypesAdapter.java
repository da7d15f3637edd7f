/*
 * Shows fugitives as banner pages, each rendered from a FugitiveDataBean into a PursuitHolder
 * built from pursuit_order_item. The constructor's from value picks the mode: 1 shows every entry
 * as lockable with no status or distance, while 2 styles each entry by its fugitiveStatus.
 * onBindView fills the views and attaches a click listener that gives feedback for the bound
 * entry. When mCreatedType is 0, that listener also clears the global AppConfig tracing flag.
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.FugitiveDataBean;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.PursuitHolder;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.xtoast.XToastUtil;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.util.BannerUtils;

import java.util.List;

import config.AppConfig;

public class MultipleTypesAdapter extends BannerAdapter<FugitiveDataBean, RecyclerView.ViewHolder> {

    /**
     * Used for the Glide loads, the click sound and the toasts.
     */
    private Activity context;
    /**
     * Only 1 and 2 style the views; the click listener treats any value other than 1 like 2.
     */
    private int from;
    private long tripId;
    private int mCreatedType;

    private TripBean mTrip;

    private TeamInfoBean myTeam;

    /**
     * The data list goes to BannerAdapter, which calls onCreateHolder and onBindView for each
     * page.
     */
    public MultipleTypesAdapter(Activity context, int from, long tripId, List<FugitiveDataBean> data,int createType) {
        super(data);
        this.context = context;
        this.from = from;
        this.tripId = tripId;
        this.mCreatedType = createType;
    }

    @Override
    public void onBindView(RecyclerView.ViewHolder holder, FugitiveDataBean data, int position, int size) {
        // This cast holds because onCreateHolder is the only place holders are made, and it always
        // returns a PursuitHolder.
        PursuitHolder holders = (PursuitHolder) holder;
        Glide.with(context)
                .asBitmap()
                .load(data.avatar)
                .into(holders.avatar);
        holders.name.setText(data.name);

        // Every branch sets visibility and background explicitly, because a recycled holder may
        // still show the styling of a different fugitive.
        if (from == 1) {
            holders.status_icon.setVisibility(View.INVISIBLE);
            holders.distanceOrInvisibility.setVisibility(View.INVISIBLE);
            holders.startTraceBtn.setText("锁定");
            holders.startTraceBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);

        } else if (from == 2) {
            // Status 0 is the only case that shows the distance or invisibility text and keeps the
            // clickable button background; statuses 1 to 4 show an icon and the unclickable
            // background.
            if (data.fugitiveStatus == 0) {
                holders.status_icon.setVisibility(View.INVISIBLE);
                holders.distanceOrInvisibility.setVisibility(View.VISIBLE);
                // The invisible label takes priority over distance, so an invisible fugitive never
                // shows a number.
                if (data.isInvisible) {
                    holders.distanceOrInvisibility.setText("隐身中");
                } else {
                    // A distance of 35 displays as "35 m"; a distance of 0 or less clears the text
                    // instead of showing "0 m".
                    if (data.distance > 0) {
                        holders.distanceOrInvisibility.setText(data.distance + " m");
                    } else {
                        holders.distanceOrInvisibility.setText("");
                    }
                }
                holders.startTraceBtn.setText("锁定");
                holders.startTraceBtn.setBackgroundResource(R.drawable.person_record_save_click_btn);
            } else if (data.fugitiveStatus == 1) {
                holders.status_icon.setVisibility(View.VISIBLE);
                holders.status_icon.setBackgroundResource(R.mipmap.escape_icon);
                holders.distanceOrInvisibility.setVisibility(View.INVISIBLE);
                holders.startTraceBtn.setText("锁定");
                holders.startTraceBtn.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
            } else if (data.fugitiveStatus == 2) {
                holders.status_icon.setVisibility(View.VISIBLE);
                // Status 2 is the only one that uses success_icon; statuses 1, 3 and 4 use
                // escape_icon.
                holders.status_icon.setBackgroundResource(R.mipmap.success_icon);
                holders.distanceOrInvisibility.setVisibility(View.INVISIBLE);
                holders.startTraceBtn.setText("锁定");
                holders.startTraceBtn.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
            } else if (data.fugitiveStatus == 3) {
                holders.status_icon.setVisibility(View.VISIBLE);
                holders.status_icon.setBackgroundResource(R.mipmap.escape_icon);
                holders.distanceOrInvisibility.setVisibility(View.INVISIBLE);
                holders.startTraceBtn.setText("锁定");
                holders.startTraceBtn.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
            } else if (data.fugitiveStatus == 4) {
                holders.status_icon.setVisibility(View.VISIBLE);
                holders.status_icon.setBackgroundResource(R.mipmap.escape_icon);
                holders.distanceOrInvisibility.setVisibility(View.INVISIBLE);
                holders.startTraceBtn.setText("锁定");
                holders.startTraceBtn.setBackgroundResource(R.drawable.person_record_save_unclick_btn);
            }
        }

        // A new listener is set on every bind, replacing the one from the holder's previous item,
        // so the data it captures is always the currently bound entry.
        holders.startTraceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks for which ClickUtils.isFastClick reports true within the 800 ms window
                // are ignored before the sound plays.
                if (ClickUtils.isFastClick(v, 800L)) {
                    return;
                }
                SoundManager.getInstance(context).loadSound(R.raw.button_click);

                if (from == 1) {
                    if (mCreatedType == 0){
                        AppConfig.getInstance().tracing = false;
                    }
                } else {
                    // The toast follows the same status numbers as the styling: 0 names the chosen
                    // fugitive, 2 reports a successful escape, and 1, 3 and 4 all report a
                    // capture.
                    if (data.fugitiveStatus == 0) {
                        XToastUtil.showTraceTextToast(context, "选择的逃亡者是：" + data.name);
                    } else if (data.fugitiveStatus == 1) {
                        XToastUtil.showTraceTextToast(context, "逃亡者「" + data.name + "」已被抓捕");
                    } else if (data.fugitiveStatus == 2) {
                        XToastUtil.showTraceTextToast(context, "逃亡者「" + data.name + "」成功逃脱");
                    } else if (data.fugitiveStatus == 3) {
                        XToastUtil.showTraceTextToast(context, "逃亡者「" + data.name + "」已被抓捕");
                    } else if (data.fugitiveStatus == 4) {
                        XToastUtil.showTraceTextToast(context, "逃亡者「" + data.name + "」已被抓捕");
                    }
                    // This reset runs for every status, including ones with no toast.
                    if (mCreatedType == 0){
                        AppConfig.getInstance().tracing = false;
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Every page uses the same layout, whatever the viewType.
        return new PursuitHolder(BannerUtils.getView(parent, R.layout.pursuit_order_item));
    }

}
