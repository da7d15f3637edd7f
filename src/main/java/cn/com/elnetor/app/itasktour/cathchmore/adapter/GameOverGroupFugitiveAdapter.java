/*
 * Binds each fugitive on the game-over group screen to a row with avatar, optional oid label,
 * name, spend time and a status icon. Every field is set on each bind, and the status views are
 * first reset to a neutral state, because BaseQuickAdapter reuses holders between rows. The
 * current user's row gets its own name colour, found by comparing user ids with
 * UserInfoBean.getMyInfo(). tracePlayModelType only matters for status 0, where zombie mode adds
 * the infect-playing label.
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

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

public class GameOverGroupFugitiveAdapter extends BaseQuickAdapter<GameOverGroupBean.DataDTO.FugitivesDTO, BaseViewHolder> {

    private Context context;
    /**
     * Compared case-insensitively with "zombie"; any other value, including null, leaves the
     * infect-playing label hidden.
     */
    private String tracePlayModelType;

    public GameOverGroupFugitiveAdapter(Context context, String tracePlayModelType, List<GameOverGroupBean.DataDTO.FugitivesDTO> list) {
        super(R.layout.game_over_group_fugitive_item_layout, list);
        this.context = context;
        this.tracePlayModelType = tracePlayModelType;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GameOverGroupBean.DataDTO.FugitivesDTO item) {
        RoundImageView avatar = helper.getView(R.id.avatar);
        RoundImageView statusIv = helper.getView(R.id.status_iv);

        Glide.with(context).asBitmap().
                load(CommonUtil.getImagePath(item.getImage(), null, -1)).
                placeholder(R.drawable.ic_default_head).
                error(R.drawable.ic_default_head).into(avatar);

        // An oid that StringUtils.isEmpty reports as empty hides the label; otherwise the label is
        // shown, filled and given the fugitive background, and all of these must be set again
        // because a reused row may have had the label hidden.
        if (StringUtils.isEmpty(item.getOid()))
            helper.setGone(R.id.oidTv, true);
        else {
            helper.setGone(R.id.oidTv, false);
            helper.setText(R.id.oidTv, item.getOid());
            helper.setBackgroundResource(R.id.oidTv, R.drawable.oid_fuguitive_bac_shape);
        }

        helper.setText(R.id.nickName, item.getName());
        helper.setText(R.id.time, item.getSpendTime());
        RelativeLayout itemBac = helper.findView(R.id.item_bac);
        itemBac.setBackgroundResource(R.drawable.game_over_group_item_fugitive_bac);

        // Both ids are unboxed before comparing, so a null userId or a missing id on the stored
        // user info throws here; comparing int values also avoids comparing Integer objects by
        // identity.
        if (item.getUserId().intValue() == UserInfoBean.getMyInfo().getId().intValue()) {
            helper.setTextColor(R.id.nickName, context.getColor(R.color.user_myself_text_color));
        } else {
            helper.setTextColor(R.id.nickName, context.getColor(R.color.white));
        }

        // Status 1 shows the captured icon with avatar, name and time dimmed to 0.6. Status 2
        // shows the escape icon at full opacity. Statuses 3 to 7 share the break-rule icon and the
        // 0.6 dimming. Status 0 and any other value show no icon at full opacity.
        Glide.with(context).clear(statusIv);
        // Clearing the Glide request first stops an earlier row's pending status icon from landing
        // in this reused view, and the resets below undo any dimming or label left by the previous
        // item.
        statusIv.setImageDrawable(null);
        helper.getView(R.id.avatarRl).setAlpha(1f);
        helper.getView(R.id.nickName).setAlpha(1f);
        helper.getView(R.id.time).setAlpha(1f);
        helper.getView(R.id.infect_playing_tv).setVisibility(View.GONE);
        // For example, status 4 loads the break-rule icon and dims the avatar block, name and
        // time, while status 8 matches no case and keeps the reset state set just above.
        switch (item.getStatus()) {
            case 0:
                // Only status 0 in zombie mode shows infect_playing_tv; every other status keeps
                // it gone from the reset above.
                if ("zombie".equalsIgnoreCase(tracePlayModelType)){
                    helper.getView(R.id.infect_playing_tv).setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                Glide.with(context).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_captured).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                helper.getView(R.id.time).setAlpha(0.6f);
                break;
            case 2:
                Glide.with(context).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_escape).
                        into(statusIv);
                // These alpha calls repeat the reset values, so status 2 rows stay fully opaque.
                helper.getView(R.id.avatarRl).setAlpha(1f);
                helper.getView(R.id.nickName).setAlpha(1f);
                helper.getView(R.id.time).setAlpha(1f);
                break;
            case 3:
                Glide.with(context).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                helper.getView(R.id.time).setAlpha(0.6f);
                break;
            case 4:
                Glide.with(context).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                helper.getView(R.id.time).setAlpha(0.6f);
                break;
            case 5:
                Glide.with(context).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                helper.getView(R.id.time).setAlpha(0.6f);
                break;
            case 6:
                Glide.with(context).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);

                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                helper.getView(R.id.time).setAlpha(0.6f);
                break;
            case 7:
                Glide.with(context).asBitmap().
                        load(R.mipmap.ic_game_over_person_detail_break_rule).
                        into(statusIv);
                helper.getView(R.id.avatarRl).setAlpha(0.6f);
                helper.getView(R.id.nickName).setAlpha(0.6f);
                helper.getView(R.id.time).setAlpha(0.6f);
                break;
        }
    }
}
