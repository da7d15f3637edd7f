/*
 * Builds an invitation to join a team on a trip and lets the user send it as a QR code, through
 * the in-app friend invite screen, or by WeChat or QQ. setTripAndTeam stores the trip and team and
 * fills a Share with a title, description, cover image URL, invite link and a Glide-loaded
 * thumbnail. showInviteDialog then shows a chooser, and toJoinTeam acts on the option picked.
 * Every option depends on the trip and team being set first. A progress dialog held in mWaitDialog
 * covers the WeChat share and is closed by the OpenBuilder callbacks.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.Share;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.team.InviteFriendAty;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.dialog.JoinUsDialog;
import cn.com.elnetor.app.itasktour.view.dialog.ShareInviteDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.concurrent.ExecutionException;

public class ShareUtil implements OpenBuilder.Callback {
    private TripBean mTrip;
    /**
     * Stays null until setTripAndTeam receives a non-null trip and team; the WeChat and QQ options
     * pass it as is.
     */
    private Share mShare;
    private TeamInfoBean myTeam;
    private Activity mActivity;
    /**
     * Only one progress dialog is kept; showWaitDialog reuses it and hideWaitDialog clears it.
     */
    private ProgressDialog mWaitDialog;
    private JoinUsDialog mJoinUsDialog;
    private ShareInviteDialog mShareDialog;

    private static  ShareUtil mInstance = null;

    public ShareUtil(Activity activity){
        this.mActivity = activity;
    }

    public ShareUtil(Activity activity,TripBean trip, TeamInfoBean teamInfoBean) {
        this.mActivity = activity;
        this.setTripAndTeam(trip, teamInfoBean);
    }

    public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
        this.mTrip = trip;
        this.myTeam = team;
        // The share content is rebuilt on every call, so changing the trip or team also changes
        // the invite link and text.
        initShare();
    }

    /**
     * If the trip or the team is null, nothing is built and mShare keeps its earlier value.
     */
    private void initShare() {
        if (mTrip != null && myTeam != null) {
            mShare = new Share();
            // The background load writes to this captured instance, so a later rebuild that
            // replaces mShare does not receive an old thumbnail.
            final Share share = mShare;
            // The invite text is filled from the current user's first name and the team name.
            final String desc = mActivity.getString(R.string.team_invite_some_msg, UserInfoBean.getMyInfo().getFirstName(), myTeam.getName());
            final String imageUrl = "http://images.example" + mTrip.getCoverImg();
            mShare.setTitle(mTrip.getTitle());
            mShare.setAppName(mActivity.getResources().getString(R.string.app_name));
            mShare.setDescription(desc);
            mShare.setImageUrl(imageUrl);
            mShare.setUrl(HttpRequestHelper.SERVER_URL + "mobile/official-trip-invite.html?trip=" + mTrip.getId() + "&team=" + myTeam.id);
            if (!TextUtils.isEmpty(mTrip.getCoverImg())) {
                AppOperator.runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Glide's blocking get() may not run on the main thread, so it runs on
                            // a worker. If loading fails, the exception is printed and the share
                            // has no thumbnail.
                            Bitmap bitmap = Glide.with(mActivity).asBitmap().load(imageUrl).into(80, 80).get();
                            share.setThumbBitmap(bitmap);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // With no cover image, the app icon is used as the thumbnail, loaded
                // asynchronously into the captured share.
                Glide.with(mActivity).asBitmap().load(R.mipmap.app_icon).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        share.setThumbBitmap(resource);
                    }
                });
            }
        }
    }

    public void showInviteDialog(){
        mShareDialog = new ShareInviteDialog(mActivity);
        mShareDialog.setInviteClickListener(new ShareInviteDialog.OnInviteClickListener() {
            @Override
            public void OnInviteClick(int which) {
                // The chooser is closed before the option runs, so the QR or progress dialog does
                // not open on top of it.
                mShareDialog.dismiss();
                toJoinTeam(which);
            }
        });
        mShareDialog.show();
    }
    /**
     * 隐藏对话框
     */
    public void hideInviteDialog() {
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
    }

    /**
     * 有关活动退出时结束
     */
    public void onPause() {
        if (mJoinUsDialog != null) {
            mJoinUsDialog.dismiss();
        }
    }



    private void showQRDialog() {
        // An id of 0 counts as missing. Both ids are read here, so myTeam and mTrip must be
        // non-null.
        if (0 == myTeam.id || 0 == mTrip.getId()) {
            Toast.makeText(mActivity, "参数错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The QR image is fetched by URL from the server, with the team and trip ids as query
        // parameters.
        String qrUrl = HttpRequestHelper.getInstance().SERVER_URL + "api/mobile/teams/app-qr-join?teamId=" + myTeam.id + "&tripId=" + mTrip.getId();
        JoinUsDialog.Builder builder = new JoinUsDialog.Builder(mActivity);
        mJoinUsDialog = builder.setCenterImg(qrUrl)
                .setMessage_0(myTeam.name)
                .setMessage_1(myTeam.description)
                .setTeamImg(myTeam.logoUrl).create();
        mJoinUsDialog.show();

    }

    private void toJoinTeam(int which) {
        // Option 0 shows a QR code, 1 opens the invite screen, 2 shares to a WeChat session, and 3
        // shares to QQ. Any other value does nothing.
        switch (which) {
            case 0:
                showQRDialog();
                break;
            case 1:
                Intent intent = new Intent( mActivity, InviteFriendAty.class);
                Bundle bundle = new Bundle();
                // The ids are sent as strings, for example team 12 becomes "12".
                bundle.putString("bundle.team.id", ""+myTeam.getId());
                bundle.putString("bundle.trip.id", ""+mTrip.getId());
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
                break;
            case 2:
                showWaitDialog(R.string.login_wechat_hint);
                // Passing this as the callback makes onSuccess or onFailed close the progress
                // dialog opened just above.
                OpenBuilder.with(mActivity).useWechat(Constants.WECHAT_APP_ID).shareSession(mShare, this);
                break;
            case 3:
                // Each QQ outcome (complete, error or cancel) calls hideWaitDialog.
                OpenBuilder.with(mActivity).useTencent(Constants.QQ_APP_ID).share(mShare, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        hideWaitDialog();
                    }

                    @Override
                    public void onError(UiError uiError) {
                        hideWaitDialog();
                    }

                    @Override
                    public void onCancel() {
                        hideWaitDialog();
                    }
                }, this);
            default:
                break;
        }
    }


    @Override
    public void onFailed() {
        hideWaitDialog();
    }

    @Override
    public void onSuccess() {
        hideWaitDialog();
    }

    /**
     * Any exception from cancel is printed, and the field is still cleared, so the next
     * showWaitDialog builds a new dialog.
     */
    protected void hideWaitDialog() {
        if (mWaitDialog != null) {
            try {
                mWaitDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mWaitDialog = null;
        }
    }
    /**
     * The title is used only when the dialog is created. If a dialog already exists, it is shown
     * again with its first title. An id of 0 or less gives a dialog without a title.
     */
    protected ProgressDialog showWaitDialog(@StringRes int titleResId) {
        if (mWaitDialog == null) {
            if (titleResId <= 0) {
                mWaitDialog = DialogHelper.getProgressDialog(mActivity, true);
            } else {
                String title = mActivity.getResources().getString(titleResId);
                mWaitDialog = DialogHelper.getProgressDialog(mActivity, title, true);
            }
        }

        mWaitDialog.show();
        return mWaitDialog;
    }
}
