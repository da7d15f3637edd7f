/*
 * Binds each caught fugitive in a tracker's catch list to one row holding a round avatar and the
 * spend-time text. GameOverGroupTrackerAdapter builds one of these per tracker row as its nested
 * horizontal list, and the context passed in drives every Glide load.
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.GameOverGroupBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.view.RoundImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class GameOverGroupCatchPeopleAdapter extends BaseQuickAdapter<GameOverGroupBean.DataDTO.FugitivesDTO, BaseViewHolder> {

    private Context context;

    public GameOverGroupCatchPeopleAdapter(Context context, List<GameOverGroupBean.DataDTO.FugitivesDTO> list) {
        super(R.layout.game_over_group_catch_people_item_layout, list);
        this.context = context;

    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, GameOverGroupBean.DataDTO.FugitivesDTO item) {
        RoundImageView avatar = helper.getView(R.id.catchPeopleAvatar);
        // Glide shows ic_default_head while the image loads and again if the load fails, so a
        // missing or bad image path still leaves a head on screen.
        Glide.with(context).asBitmap().
                load(CommonUtil.getImagePath(item.getImage(), null, -1)).
                placeholder(R.drawable.ic_default_head).
                error(R.drawable.ic_default_head).into(avatar);
        helper.setText(R.id.catchPeopleTime, item.getSpendTime());
    }
}
