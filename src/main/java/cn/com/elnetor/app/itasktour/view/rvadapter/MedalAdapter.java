/*
 * Binds badge entries to list rows: each row shows the badge name and an image loaded through
 * CommonUtil, chosen by the badge's active flag.
 */
package cn.com.elnetor.app.itasktour.view.rvadapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.achieve.AchieveMedalFrag;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

public class MedalAdapter extends ListBaseAdapter<AchieveMedalFrag.BadgeBean>{
    public MedalAdapter(Context context) {
        super(context);
    }
    @Override
    public int getLayoutId() {
        return R.layout.item_list_achieve_medal;
    }
    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        // The position indexes mDataList directly, so it must lie within the list's size.
        AchieveMedalFrag.BadgeBean item = mDataList.get(position);
        TextView titleText = holder.getView(R.id.tv_achieve_medal);
        ImageView medalImg = holder.getView(R.id.iv_item_achieve_medal);
        titleText.setText(item.name);
        // Active badges load img and inactive ones normalImg; both calls pass the same medal
        // drawable, so only the image source differs.
        if (item.active){
            CommonUtil.showNetImage(mContext, medalImg, R.drawable.medal, item.img);
        }else{
            CommonUtil.showNetImage(mContext, medalImg, R.drawable.medal, item.normalImg);
        }
    }
}
