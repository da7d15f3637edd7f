/*
 * Shows a team invitation as a full-width dialog at the top of the screen, built through Builder
 * from a MessageTeamBean. setMsgBean requests the trip and the team leader's profile when the bean
 * lacks them, and each response calls uploadView. create inflates the layout, keeps its views in
 * Builder fields, wires confirm, cancel and close, and calls uploadView once. uploadView does
 * nothing until create has found the views, so responses arriving before or after create both
 * reach the screen, but setMsgBean must be called before create.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;

import com.google.gson.JsonSyntaxException;

/**
 * 编写收到信息以后的Dialog
 */

public class FullScreenOfferDialog extends Dialog {


    public FullScreenOfferDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * Ignores themeResId and uses R.style.AutoDialog.
     */
    public FullScreenOfferDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.AutoDialog);
    }

    protected FullScreenOfferDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Pins the window to the top edge at x 0, y 0, full screen width, with a fixed height of
        // 669dp converted to pixels by DisplayUtil.dip2px.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();

        float screenWidth = DisplayUtil.getScreenWidth();
        lp.width = (int) screenWidth; // 宽度
        lp.height = DisplayUtil.dip2px(getContext(), 669.0F); // 高度
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        window.setAttributes(lp);
    }

    /**
     * create makes the dialog non-cancelable, so the default back handling does not cancel it; the
     * explicit dismiss still closes it on back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * OnConfirm receives the dialog and leaves closing it to the listener; OnCancel is called just
     * before the dialog closes itself.
     */
    public interface OnBtnClickListener {
        void OnConfirm(FullScreenOfferDialog dialog);
        void OnCancel();
    }

    public static class Builder {

        private Context context;
        private OnBtnClickListener mNextListener;

        /**
         * The views are held by the Builder so the network callbacks started in setMsgBean can
         * update them through uploadView after create.
         */
        private ImageView iv_team_leader_avatar, iv_team_offer_event;
        private TextView tv_team_leader_name, tv_team_offer, tv_event_name, tv_event_date, tv_event_location;
        /**
         * Set by setMsgBean; uploadView reads it without a null check once the views exist, so it
         * must be set before create runs.
         */
        private MessageTeamBean msgbean;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Missing trip or leader data is requested by id, turned into a string by joining it to an
         * empty string. The two requests are independent, so uploadView can run once per response
         * in either order; error and bad-network responses are ignored and leave the field null.
         */
        public Builder setMsgBean(MessageTeamBean bean) {
            this.msgbean = bean;
            if (bean.trip == null) {
                HttpRequestHelper.getInstance().getTripDetail("" + msgbean.getTripid(), new HttpRequestHelperListenr() {
                    @Override
                    public void onRequest(String url, boolean requested) {
                    }

                    @Override
                    public void onSuccess(String response, String url, int actionId) {
                        try {
                            // A malformed response throws JsonSyntaxException, which is caught and
                            // printed, leaving trip null and the views unchanged.
                            msgbean.trip = TasktourApplication.getGson().fromJson(response, TripBean.class);
                            uploadView();
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error, String url, int actionId) {
                    }

                    @Override
                    public void onBadNetwork(String url) {
                    }
                });
            }
            if (bean.userInfoBean == null) {
                HttpRequestHelper.getInstance().getOtherUserInfo("" + msgbean.getLeaderId(), new HttpRequestHelperListenr() {
                    @Override
                    public void onRequest(String url, boolean requested) {
                    }

                    @Override
                    public void onSuccess(String response, String url, int actionId) {
                        try {
                            // Parsed with the app-wide Gson; once this succeeds, uploadView can
                            // draw the leader avatar.
                            msgbean.userInfoBean = TasktourApplication.getGson().fromJson(response, UserInfoBean.class);
                            uploadView();
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error, String url, int actionId) {
                    }

                    @Override
                    public void onBadNetwork(String url) {
                    }
                });
            }
            return this;
        }

        public Builder setNextClickListener(OnBtnClickListener l) {
            this.mNextListener = l;
            return this;
        }

        public FullScreenOfferDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FullScreenOfferDialog dialog = new FullScreenOfferDialog(context, R.style.AutoDialog);
            // Non-cancelable, so touching outside does not close the dialog; only the buttons and
            // back do.
            dialog.setCancelable(false);
            final View layout = inflater.inflate(R.layout.dialog_team_offer_full_screen, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            iv_team_leader_avatar = (ImageView) layout.findViewById(R.id.iv_team_leader_avatar);
            iv_team_offer_event = (ImageView) layout.findViewById(R.id.iv_team_offer_event);
            ImageView iv_close_dialog = (ImageView) layout.findViewById(R.id.iv_close_dialog);
            tv_team_leader_name = (TextView) layout.findViewById(R.id.tv_team_leader_name);
            tv_team_offer = (TextView) layout.findViewById(R.id.tv_team_offer);
            tv_event_name = (TextView) layout.findViewById(R.id.tv_event_name);
            tv_event_date = (TextView) layout.findViewById(R.id.tv_event_date);
            tv_event_location = (TextView) layout.findViewById(R.id.tv_event_location);
            TextView btn_confirm = (TextView) layout.findViewById(R.id.btn_confirm);
            TextView btn_cancel = (TextView) layout.findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel notifies the listener first and then closes; without a listener the
                    // button does nothing.
                    if (dialog.isShowing() && dialog != null && mNextListener != null) {
                        mNextListener.OnCancel();
                        dialog.dismiss();
                    }
                }
            });
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm does not dismiss; the listener receives the dialog and decides
                    // whether to close it.
                    if (dialog.isShowing() && dialog != null && mNextListener != null) {
                        mNextListener.OnConfirm(dialog);
                    }
                }
            });
            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dismisses without notifying the listener, but still requires a
                    // listener to be set.
                    if (dialog.isShowing() && dialog != null && mNextListener != null) {
                        dialog.dismiss();
                    }
                }
            });

            // Fills in whatever data setMsgBean already has; data arriving later is applied by the
            // request callbacks.
            uploadView();
            dialog.setContentView(layout);
            return dialog;
        }

        private void uploadView() {
            // iv_team_leader_avatar is null until create runs, so callbacks that arrive early
            // leave the views untouched.
            if (iv_team_leader_avatar != null) {
                // The avatar is drawn only after the leader profile has loaded; the leader name
                // comes from the bean itself.
                if (msgbean.userInfoBean != null) {
                    CommonUtil.showCircleNetImage(context, iv_team_leader_avatar, R.drawable.place_holder_avatar_65, msgbean.userInfoBean.getAvatar());
                }
                tv_team_leader_name.setText(msgbean.getLeadername());
                // Trip title, start date, start location and cover image appear only once the trip
                // is available; the cover falls back to place_holder_big.
                if (msgbean.trip != null) {
                    tv_event_name.setText(msgbean.trip.getTitle());
                    tv_event_date.setText(DateUtils.ConverDateToString(msgbean.trip.getStartTime()));
                    tv_event_location.setText(msgbean.trip.getStartLocation());
                    CommonUtil.setViewBackground(context, iv_team_offer_event, msgbean.trip.getCoverImg(), R.drawable.place_holder_big);
                }
                // The invitation text is msg1 plus the team name plus msg2, with only the team
                // name in #50e3c2; for example, with a 3-character msg1 and a 5-character team
                // name, the coloured span covers offsets 3 to 8.
                String str = context.getString(R.string.team_invite_dialog_msg1);
                String str2 = str + msgbean.getTeamname();
                String str3 = str2 + context.getString(R.string.team_invite_dialog_msg2);
                SpannableStringBuilder style = new SpannableStringBuilder(str3);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#50e3c2")), str.length(), str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), str2.length(), str3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_team_offer.setText(style);
            }
        }
    }
}
