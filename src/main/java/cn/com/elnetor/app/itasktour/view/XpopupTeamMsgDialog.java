/*
 * Shows a centred XPopup dialog with one icon, a line of text and a single confirm button, all
 * sized in proportion to the screen. One constructor takes the text and image resource directly,
 * and the other takes a team message bean. When onCreate runs, it lays out the views and then
 * fills them. It uses the direct pair when both are present, and otherwise uses the bean through
 * uploadData. Clicking the button notifies the optional listener and then closes the dialog.
 */
package cn.com.elnetor.app.itasktour.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.util.XPopupUtils;

public class XpopupTeamMsgDialog extends CenterPopupView {
    private Context mContext;
    private ImageView imageIv;
    private TextView contentTv, tv_left, tv_right;
    /**
     * Only the first constructor sets these fields, and onCreate uses them only when content is
     * non-null and imageId is non-zero.
     */
    private String content;
    private int imageId;

    public XpopupTeamMsgDialog(@NonNull Context context, String title, int imageRes) {
        super(context);
        this.mContext = context;
        this.content = title;
        this.imageId = imageRes;
    }

    private XpopupTeamMsgDialog.OnTipClickListener mListener;
    /**
     * Only the second constructor sets this field, and onCreate reads it when the text-and-image
     * pair is missing.
     */
    private MessageTeamBean mBean = null;

    public XpopupTeamMsgDialog(@NonNull Context context, MessageTeamBean bean) {
        super(context);
        this.mContext = context;
        this.mBean = bean;

    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_common_icon_content_dialog;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RelativeLayout diallog_bac = (RelativeLayout) findViewById(R.id.dialog_bac);
        diallog_bac.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        //1.先获取屏幕的宽高 手机宽度的80%
        int getWidthSize = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int getHeightSize = XPopupUtils.dp2px(mContext, 342.4f);

        // Both sides are scaled by the same factor and the smaller one drives vertical sizes; for
        // example, 864 and about 1027 become 606 and 721, so 606 is used.
        int getRatioWidthSize = (int) (getWidthSize * 0.7020547945205479);
        int getRationHeightSize = (int) (getHeightSize * 0.7020547945205479);
        //4.设置ImageView的layoutParams
        imageIv = (ImageView) findViewById(R.id.image_iv);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageIv.getLayoutParams();
        // Multiplying before dividing keeps integer precision, so with 606 the icon gets a 59px
        // top margin and a 206px square.
        lp.topMargin = Math.min(getRatioWidthSize, getRationHeightSize) * 20 / 205;
        lp.width = Math.min(getRatioWidthSize, getRationHeightSize) * 70 / 205;
        lp.height = Math.min(getRatioWidthSize, getRationHeightSize) * 70 / 205;
        imageIv.setLayoutParams(lp);

        //6.设置文本的layoutParams
        contentTv = (TextView) findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams tv_content_lp = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        tv_content_lp.topMargin = Math.min(getRatioWidthSize, getRationHeightSize) * 16 / 205;
        // Horizontal margins use the unscaled smaller side on a 292 base, so 864*30/292 gives 88px
        // on each side.
        tv_content_lp.leftMargin = Math.min(getWidthSize, getHeightSize) * 30 / 292;
        tv_content_lp.rightMargin = Math.min(getWidthSize, getHeightSize) * 30 / 292;
        tv_content_lp.bottomMargin = Math.min(getRatioWidthSize, getRationHeightSize) * 10 / 205;
        contentTv.setLayoutParams(tv_content_lp);

        //8.设置按钮的layoutParams
        LinearLayout bottom_Ll = (LinearLayout) findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams bottomLl_lp = (RelativeLayout.LayoutParams) bottom_Ll.getLayoutParams();

        bottomLl_lp.leftMargin = Math.min(getWidthSize, getHeightSize) * 68 / 292;
        bottomLl_lp.rightMargin = Math.min(getWidthSize, getHeightSize) * 68 / 292;
        bottomLl_lp.bottomMargin = Math.min(getRatioWidthSize, getRationHeightSize) * 10 / 205;
        // With 864 and 606, the button row is 488px wide and 130px tall, and it is pinned to the
        // bottom of its parent.
        bottomLl_lp.width = Math.min(getWidthSize, getHeightSize) * 165 / 292;
        bottomLl_lp.height = Math.min(getRatioWidthSize, getRationHeightSize) * 44 / 205;
        bottomLl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_Ll.setLayoutParams(bottomLl_lp);

        //10.设置按钮的文字和点击事件
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        // Only the right button stays visible, so it is the single action the dialog offers.
        tv_left.setVisibility(View.GONE);
        tv_right.setText(mContext.getString(R.string.i_got_it));
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog dismisses even when no listener has been set.
                if (mListener != null) {
                    mListener.onRightClick();
                }
                dismiss();
            }
        });
        // The direct text-and-image pair takes priority, and the bean is shown only when that pair
        // is incomplete; with neither, nothing is filled in.
        if (content != null && imageId != 0) {
            contentTv.setText(content);
            Glide.with(mContext).load(imageId).into(imageIv);
        } else {
            if (mBean != null) uploadData();
        }
    }

    public void setOnTipClickListener(XpopupTeamMsgDialog.OnTipClickListener listener) {
        // The listener is read at click time, so it can be set before or after the dialog is
        // shown.
        mListener = listener;
    }

    public interface OnTipClickListener {
        void onLeftClick();

        void onRightClick();

    }

    /**
     * This must run after onCreate because it writes into views found there, and it needs a
     * non-null action because equals is called on it. It maps the action to an icon; an unmatched
     * action leaves drawableID at 0, which is still passed to Glide.
     */
    public void uploadData() {
        int drawableID = 0;
        String teamname = mBean.getTeamname();
        String action = mBean.getAction();
        String message = mBean.getMessage();

        if (action.equals("remove")) {
            drawableID = R.drawable.team_kick;
        } else if (action.equals("dismiss")) {
            drawableID = R.drawable.team_dismiss;
        } else if (action.equals("invite")) {
            drawableID = R.mipmap.team_cancel;
        } else if (action.equals("beleader")) {
            drawableID = R.drawable.team_you_are_the_captain;
        } else if (action.equals("full")) {
            long leader_id = mBean.getLeaderId();
            // This compares the bean's leader id with the id from UserInfoBean.getMyInfo() before
            // setting the button label.
            if (leader_id == UserInfoBean.getMyInfo().getId()) {
                tv_right.setText(mContext.getString(R.string.i_got_it));
            } else {
                tv_right.setText(mContext.getString(R.string.i_got_it));
            }
            drawableID = R.drawable.team_full;

        } else if (action.equals("leave")) {
            drawableID = R.drawable.team_dismiss;
        } else if (action.equals("join")) {
            drawableID = R.drawable.team_welcome;
        } else if (action.equals("payed")) {
            drawableID = R.drawable.pay_succeed;
        } else if (action.equals("teamupdate")) {
            drawableID = R.drawable.team_dismiss;
        }
        // The text always comes from the bean's message, whatever the action is.
        contentTv.setText(message);
        Glide.with(mContext).load(drawableID).into(imageIv);
    }
}
