/*
 * Binds each group member row: the nickname and oid text always, then the avatar, role label and
 * oid badge background chosen by the style given to the constructor. The style and play-mode type
 * are fixed for the adapter's life, so every row in one list shows the same role. Avatars load
 * through Glide, with the default head image used both as the placeholder and on load error.
 */
package cn.com.elnetor.app.itasktour.cathchmore.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.cathchmore.funbase.TraceGroupListBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GrabGroupListAdapter extends BaseQuickAdapter<TraceGroupListBean, BaseViewHolder> {

    private Context context;
    private int traceStyle;
    private String tracePlayModelType;

    public GrabGroupListAdapter(Context context,List<TraceGroupListBean> data,int style,String playModelType) {
        super(R.layout.grab_group_list_item_layout, data);
        this.context = context;
        this.traceStyle = style;
        this.tracePlayModelType = playModelType;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TraceGroupListBean item) {

        helper.setText(R.id.nickName,item.getName());
        CircleImageView avatar = helper.getView(R.id.avatar);
        TextView oidTv = helper.getView(R.id.oidTv);
        oidTv.setText(item.getOid());
        // Style 1 gives the fugitive label and the fugitive badge background. Style 2 gives the
        // tracker badge background and a label picked by play mode. Any other style sets only the
        // nickname and oid text, leaving the avatar, label and badge as the view already held
        // them.
        if (traceStyle == 1){
            com.bumptech.glide.Glide.with(context).asBitmap()
                    .load(CommonUtil.getImagePath(item.getAvatar(), null, -1))
                    .placeholder(R.drawable.ic_default_head)
                    .error(R.drawable.ic_default_head)
                    .into(avatar);
            helper.setText(R.id.traceStyleTv,"逃亡者");
            oidTv.setBackgroundResource(R.drawable.oid_fuguitive_bac_shape);

        } else if (traceStyle ==2){
            com.bumptech.glide.Glide.with(context).asBitmap()
                    .load(CommonUtil.getImagePath(item.getAvatar(), null, -1))
                    .placeholder(R.drawable.ic_default_head)
                    .error(R.drawable.ic_default_head)
                    .into(avatar);
            // The match ignores case, so "zombie" in any case selects the mutant label. Any other
            // type, including null, gives the tracker label.
            if ("zombie".equalsIgnoreCase(tracePlayModelType)){
                helper.setText(R.id.traceStyleTv,"变异者");
            } else {
                helper.setText(R.id.traceStyleTv,"追踪者");
            }
            oidTv.setBackgroundResource(R.drawable.oid_tracker_bac_shape);
        }
    }

    /**
     * Delegates unchanged to BaseQuickAdapter, which inflates the item layout passed to the
     * constructor.
     */
    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return super.onCreateViewHolder(parent, viewType);
    }

}
