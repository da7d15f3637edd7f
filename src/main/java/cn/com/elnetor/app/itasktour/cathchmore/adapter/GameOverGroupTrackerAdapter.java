/*
 * Binds each tracker on the game-over group screen to a row with avatar, name, optional oid label
 * and a catch summary. In zombie mode the row shows only a count of infected players. Otherwise it
 * shows the tracker's catches as a nested horizontal list driven by
 * GameOverGroupCatchPeopleAdapter, or a zero-catches text when there are none. The current user's
 * name gets its own colour.
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameOverGroupBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class GameOverGroupTrackerAdapter extends BaseQuickAdapter<GameOverGroupBean.DataDTO.TrackersDTO, BaseViewHolder> {
    private Context context;
    private String tracePlayModelType;

    public GameOverGroupTrackerAdapter(Context context, List<GameOverGroupBean.DataDTO.TrackersDTO> list, String tracePlayModelType) {
        super(R.layout.game_over_group_tracker_item_layout, list);
        this.context = context;
        this.tracePlayModelType = tracePlayModelType;
        // Registers the nested list view for BaseQuickAdapter's child click callbacks, so a
        // child-click listener set on this adapter fires when catchPerson is tapped.
        addChildClickViewIds(R.id.catchPerson);


    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GameOverGroupBean.DataDTO.TrackersDTO item) {
        RoundImageView avatar = (RoundImageView) helper.getView(R.id.avatar);

        Glide.with(context).asBitmap().
                load(CommonUtil.getImagePath(item.getImage(), null, -1)).
                placeholder(R.drawable.ic_default_head).
                error(R.drawable.ic_default_head).into(avatar);
        helper.setText(R.id.nickName, item.getName());

        // Both ids are unboxed, so a null userId or a missing stored id throws; matching ids
        // switch the name to user_myself_text_color, and every other row is set back to white for
        // reused holders.
        if (item.getUserId().intValue() == UserInfoBean.getMyInfo().getId().intValue()) {
            helper.setTextColor(R.id.nickName, context.getColor(R.color.user_myself_text_color));
        } else {
            helper.setTextColor(R.id.nickName, context.getColor(R.color.white));
        }

        if (StringUtils.isEmpty(item.getOid()))
            helper.setGone(R.id.oidTv, true);
        else {
            helper.setGone(R.id.oidTv, false);
            helper.setText(R.id.oidTv, item.getOid());
            helper.setBackgroundResource(R.id.oidTv, R.drawable.oid_tracker_bac_shape);
        }
        RelativeLayout itemBac = helper.findView(R.id.item_bac);
        itemBac.setBackgroundResource(R.drawable.game_over_group_item_tracker_bac);

        //如果是僵尸模式
        if ("zombie".equalsIgnoreCase(tracePlayModelType)) {
            helper.getView(R.id.catchNumTv).setVisibility(View.VISIBLE);
            helper.getView(R.id.catchPerson).setVisibility(View.GONE);
            // The count is the size of the catches list, so three catches show "感染3人" (infected
            // 3); a null list shows the zero text instead of failing.
            if (item.getCatches() != null) {
                helper.setText(R.id.catchNumTv, "感染" + item.getCatches().size() + "人");
            } else {
                helper.setText(R.id.catchNumTv, "感染0人");
            }

        } else {
            // Outside zombie mode, a null or empty catches list shows the zero-catches text
            // instead of the nested list.
            if (item.getCatches() != null && item.getCatches().size() > 0) {
                helper.getView(R.id.catchNumTv).setVisibility(View.GONE);
                RecyclerView recyclerView = (RecyclerView) helper.getView(R.id.catchPerson);
                recyclerView.setVisibility(View.VISIBLE);
                // A new layout manager and nested adapter are built on every bind, so the nested
                // list always shows this tracker's catches even when the holder last showed
                // another tracker; the list items are FugitivesDTO, the same type the fugitive
                // adapter shows.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                GameOverGroupCatchPeopleAdapter adapter = new GameOverGroupCatchPeopleAdapter(context, item.getCatches());
                recyclerView.setAdapter(adapter);

            } else {
                // Both visibilities are set again because a reused holder may still show the
                // nested list from a tracker that had catches.
                helper.getView(R.id.catchNumTv).setVisibility(View.VISIBLE);
                helper.getView(R.id.catchPerson).setVisibility(View.GONE);
                helper.setText(R.id.catchNumTv, "抓捕 0 人");
            }
        }
    }
}
