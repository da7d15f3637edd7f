/*
 * Turns one team message into a TipDialog. The constructor keeps the MessageTeamBean, and
 * onCreate, after the parent's setup, reads the message's action and passes message text, team
 * name, an icon and a flag to the inherited uploadData. needConfirm is copied from the bean before
 * any branch runs. For the "full" action, the OK button label depends on whether the current user
 * leads the team.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;

/**
 * 消息弹出框
 */
public class TeamMsgTipDialog extends TipDialog {

    private MessageTeamBean mBean;

    public TeamMsgTipDialog(Context context, MessageTeamBean messageTeamBean) {
        super(context);
        this.mBean = messageTeamBean;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the bean's values are applied after the parent's own
        // setup.
        updateView();
    }

    /**
     * 设置ok按钮内容
     */
    private void setOKButtonText(String buttonText){
        // A missing button or empty text leaves the current label unchanged.
        if (ok_btn != null && !TextUtils.isEmpty(buttonText)){
            ok_btn.setText(buttonText);
        }
    }
    private void updateView() {
        String teamName = mBean.getTeamname();
        String action = mBean.getAction();
        String message = mBean.getMessage();
        //是否需要响应
        needConfirm = mBean.getNeedResponse();

        // action must not be null, since equals is called on it. An action matching no branch
        // means uploadData is never called. The "dismiss" branch passes the team name first and
        // the message second, with false as the flag, while every other branch passes the message
        // first and true.
        if (action.equals("remove")) {
            // 去掉队员  踢人
            uploadData(message, teamName, R.mipmap.team_kick,true);
        } else if (action.equals("dismiss")) {
            //解散团队
            uploadData(teamName, message, R.mipmap.team_dismiss,false);
        } else if (action.equals("invite")) {
            //邀请加入
            uploadData(message, teamName, R.mipmap.team_cancel,true);
        }else if (action.equals("beleader")) {
            // 提拔成为了队长
            uploadData(message, teamName, R.mipmap.team_you_are_the_captain,true);
        }else if (action.equals("full")){
            //您新加入的团队队员已满
            //如果是队长
            if (mBean.getLeaderId() == UserInfoBean.getMyInfo().getId()){
                // The leader id is compared with the current user's id from UserInfoBean.getMyInfo
                // to choose the icon and the label.
                uploadData(message,teamName,R.drawable.icon_full,true);
                // Set after uploadData, so this label is applied last.
                setOKButtonText(getContext().getString(R.string.pay_pay_option_confirm));
            }else {
                //如果是队员
                uploadData(message, teamName, R.mipmap.team_full,true);
                // Members of a full team get the create-own-team label instead of the confirm
                // label.
                setOKButtonText(getContext().getString(R.string.to_create_own_team_text));
            }
        }else if (action.equals("leave")){
            uploadData(message, teamName, R.mipmap.team_cancel, true);
        }else if (action.equals("join")){
            uploadData(message, teamName, R.mipmap.team_welcome,true);
        }else if (action.equals("payed")){
            // Payment messages reuse the usual argument order with the pay_succeed icon.
            uploadData(message,teamName,R.drawable.pay_succeed,true);
        }
    }
}
