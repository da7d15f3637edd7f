/*
 * Shows a positioned popup reporting a change in score or equipment count. The constructor only
 * stores the values. onCreate fills the layout from them: `style` picks skinned or default look,
 * `tag` picks score (1) or equipment (2), the sign of `num` picks the text, and `isHadChanged`
 * decides whether a team note appears. For any other `tag`, only the background is set and the
 * text and icon keep their layout defaults.
 */
package cn.com.elnetor.app.itasktour.view.plot;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.core.PositionPopupView;

public class PlotMsgPopup extends PositionPopupView {
    /**
     * `style` 1 means skinned and anything else means default. `tag` 1 means score and 2 means
     * equipment. `num` is the signed amount shown. `intType` is a drawable resource id that Glide
     * uses as placeholder and error image.
     */
    private int style, tag, num, intType;
    private String iconUrl;
    private Context context;
    private boolean isHadChanged;

    /**
     * Nothing is bound here; onCreate reads these fields once XPopup builds the popup, so they
     * must hold their final values before it is shown.
     */
    public PlotMsgPopup(@NonNull Context context, int style, int tag, int num, int intType, String iconUrl, boolean isHadChanged) {
        super(context);
        this.context = context;
        this.style = style;
        this.tag = tag;
        this.num = num;
        this.intType = intType;
        this.iconUrl = iconUrl;
        this.isHadChanged = isHadChanged;
    }

    @Override
    protected int getImplLayoutId() {
        // This layout must contain the scoreIv, textTv, change_equip_desc and container ids looked
        // up in onCreate.
        return R.layout.popup_plot_msg;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // findViewById returns null for an id missing from popup_plot_msg, and the setters below
        // would then throw.
        ImageView scoreIv = (ImageView) findViewById(R.id.scoreIv);
        TextView textTv = (TextView) findViewById(R.id.textTv);
        TextView changeEquipDesc = (TextView) findViewById(R.id.change_equip_desc);
        RelativeLayout rl_container = (RelativeLayout) findViewById(R.id.container);

        // Style 1 takes background, text colour and score icon from the loaded skin config; every
        // other value uses the built-in dialog background and score drawable.
        if (style == 1) {
            // This bean supplies the background and the score icon path, while each text styling
            // call below loads the config again.
            SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
            // 皮肤
            SkinResourceLoader.setSkinBackground(rl_container, skinBean.getCutoffPlotUi().getScoreChangeBacPath()); // 背景
            if (tag == 1) {
                // 积分
                SkinResourceLoader.applySkinText(textTv, SkinResourceLoader.loadSkinConfig().getCutoffPlotUi().getScoreDialogText().getTextType(),
                        SkinResourceLoader.loadSkinConfig().getCutoffPlotUi().getScoreDialogText().getTextColor());
                // The note line is always drawn white, whatever colour the main text gets.
                SkinResourceLoader.applySkinText(changeEquipDesc, SkinResourceLoader.loadSkinConfig().getCutoffPlotUi().getScoreDialogText().getTextType(), "#FFFFFF");
                // A positive amount gets an explicit plus, so 5 shows "+5". A negative amount
                // already carries its minus through String.valueOf, so -3 shows "-3". Zero shows
                // "0" and always hides the note.
                if (num > 0) {
                    textTv.setText("+" + num);
                    // When the change was already applied to the team, the note says it will not
                    // be counted again. Visibility is set in every branch so the layout default
                    // never decides it.
                    if (isHadChanged) {
                        changeEquipDesc.setVisibility(View.VISIBLE);
                        changeEquipDesc.setText("您的队伍已获得，不会重复计算");
                    } else {
                        changeEquipDesc.setVisibility(View.GONE);
                    }


                } else if (num < 0) {
                    textTv.setText(String.valueOf(num));
                    if (isHadChanged) {
                        changeEquipDesc.setVisibility(View.VISIBLE);
                        changeEquipDesc.setText("您的队伍已扣除，不会重复计算");
                    } else {
                        changeEquipDesc.setVisibility(View.GONE);
                    }
                } else {
                    textTv.setText(String.valueOf(num));
                    changeEquipDesc.setVisibility(View.GONE);
                }
                // In skinned score mode the icon comes from the skin path, so `iconUrl` and
                // `intType` are not used here.
                SkinResourceLoader.setSkinImage(scoreIv, skinBean.getCutoffPlotUi().getScoreChangeIconPath());
            } else if (tag == 2) {
                // 装备
                SkinResourceLoader.applySkinText(textTv, SkinResourceLoader.loadSkinConfig().getCutoffPlotUi().getEquipDialogText().getTextType(),
                        SkinResourceLoader.loadSkinConfig().getCutoffPlotUi().getEquipDialogText().getTextColor());
                SkinResourceLoader.applySkinText(changeEquipDesc, SkinResourceLoader.loadSkinConfig().getCutoffPlotUi().getScoreDialogText().getTextType(), "#FFFFFF");
                if (num > 0) {
                    // Equipment text puts the fixed label in front of the signed amount, e.g. 2
                    // becomes label plus "+2" and -1 becomes label plus "-1".
                    textTv.setText("数量" + "+" + num);
                    if (isHadChanged) {
                        changeEquipDesc.setVisibility(View.VISIBLE);
                        changeEquipDesc.setText("您的队伍已获得，不会重复计算");
                    } else {
                        changeEquipDesc.setVisibility(View.GONE);
                    }


                } else if (num < 0) {
                    textTv.setText("数量" + num);
                    if (isHadChanged) {
                        changeEquipDesc.setVisibility(View.VISIBLE);
                        changeEquipDesc.setText("您的队伍已扣除，不会重复计算");
                    } else {
                        changeEquipDesc.setVisibility(View.GONE);
                    }
                } else {
                    textTv.setText("数量" + num);
                    changeEquipDesc.setVisibility(View.GONE);
                }
                // Glide shows `intType` while `iconUrl` loads and keeps it if the load fails, so
                // `intType` must be a valid drawable id.
                Glide.with(context).load(iconUrl)
                        .placeholder(intType)
                        .error(intType)
                        .into(scoreIv);
            }
        } else {
            // 默认皮肤
            rl_container.setBackgroundResource(R.drawable.trace_common_dialog_bac);
            if (tag == 1) {
                // 积分
                if (num > 0) {
                    textTv.setText("+" + num);
                    if (isHadChanged) {
                        changeEquipDesc.setVisibility(View.VISIBLE);
                        changeEquipDesc.setText("您的队伍已获得，不会重复计算");
                    } else {
                        changeEquipDesc.setVisibility(View.GONE);
                    }


                } else if (num < 0) {
                    textTv.setText(String.valueOf(num));
                    if (isHadChanged) {
                        changeEquipDesc.setVisibility(View.VISIBLE);
                        changeEquipDesc.setText("您的队伍已扣除，不会重复计算");
                    } else {
                        changeEquipDesc.setVisibility(View.GONE);
                    }
                } else {
                    textTv.setText(String.valueOf(num));
                    changeEquipDesc.setVisibility(View.GONE);
                }
                // The default score icon falls back to the bundled score drawable instead of
                // `intType`.
                Glide.with(context).load(iconUrl)
                        .placeholder(R.drawable.score)
                        .error(R.drawable.score)
                        .into(scoreIv);
            } else if (tag == 2) {
                // 装备
                if (num > 0) {
                    textTv.setText("数量" + "+" + num);
                    if (isHadChanged) {
                        changeEquipDesc.setVisibility(View.VISIBLE);
                        changeEquipDesc.setText("您的队伍已获得，不会重复计算");
                    } else {
                        changeEquipDesc.setVisibility(View.GONE);
                    }


                } else if (num < 0) {
                    textTv.setText("数量" + num);
                    if (isHadChanged) {
                        changeEquipDesc.setVisibility(View.VISIBLE);
                        changeEquipDesc.setText("您的队伍已扣除，不会重复计算");
                    } else {
                        changeEquipDesc.setVisibility(View.GONE);
                    }
                } else {
                    textTv.setText("数量" + num);
                    changeEquipDesc.setVisibility(View.GONE);
                }
                // This uses the same Glide chain as skinned equipment mode: `intType` is both
                // placeholder and error image.
                Glide.with(context).load(iconUrl)
                        .placeholder(intType)
                        .error(intType)
                        .into(scoreIv);
            }
        }

    }
}
