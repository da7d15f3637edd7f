/*
 * Builds invitation share content for a trip and team and sends it through a share dialog or a
 * bottom invitation popup. setTripAndTeam stores the pair and fills one Share object, which holds
 * the title, description, cover image URL, invite link and a thumbnail loaded separately. A
 * channel choice from either dialog goes to shareByChannel, and only channel 2 acts: it shows a
 * loading popup and passes the Share with this object as callback. onSuccess and onError then
 * close that popup. setTripAndTeam must run before sharing, because shareByChannel uses whatever
 * shareData holds.
 */
package cn.com.elnetor.app.itasktour.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.net.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.Share;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.view.XpopupBottomInvitation;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.dialog.ShareDialog;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.concurrent.ExecutionException;

import com.lxj.xpopup.XPopup;

public class ShareInvitePresenter implements WeixinLoginHelper.ShareCallback {
    private Activity activity;
    private ShareDialog shareDialog;

    private TripBean trip;
    private TeamInfoBean team;
    private Share shareData;
    private LoadingPopupView loadingPopup;

    public ShareInvitePresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Setting both values rebuilds the Share at once, replacing any earlier one.
     */
    public void setTripAndTeam(TripBean trip, TeamInfoBean team) {
        this.trip = trip;
        this.team = team;
        prepareShare();
    }

    private void prepareShare() {
        // The Share is built only once both trip and team are set; until then shareData keeps its
        // previous value or null.
        if (trip == null || team == null) return;

        shareData = new Share();
        // The description is filled in from the string resource with the current user's first name
        // and the team name.
        String content = activity.getString(R.string.team_invite_some_msg,
                UserInfoBean.getMyInfo().getFirstName(),
                team.getName());
        String imgUrl = "https://image.example" + trip.getCoverImg();
        // The istest flag is derived from team.isTest() here, while showInviteDialog takes it from
        // its teamType argument.
        String shareUrl = HttpRequestHelper.baseUrl + "mobile/official-trip-invite.html"
                + "?trip=" + trip.getId()
                + "&team=" + team.id
                + "&istest=" + (team.isTest() ? 1 : 0)
                + "&appSource=" + 1;

        shareData.setTitle(trip.getTitle());
        shareData.setAppName(activity.getResources().getString(R.string.app_name));
        shareData.setDescription(content);
        shareData.setImageUrl(imgUrl);
        shareData.setUrl(shareUrl);

        // The thumbnail loaders capture this particular Share, so a load that finishes after
        // shareData is replaced never writes into the newer object.
        final Share target = shareData;
        if (!TextUtils.isEmpty(trip.getCoverImg())) {
            // submit().get() blocks until Glide finishes, so it runs on the thread pool and not
            // the calling thread. The 80x80 thumbnail is attached whenever it arrives, and a
            // failed load leaves the Share without one.
            ThreadPoolUtil.execute(() -> {
                try {
                    Bitmap bitmap = CommonUtil.drawableToBitmap(
                            Glide.with(activity)
                                    .load(imgUrl)
                                    .submit(80, 80)
                                    .get()
                    );
                    if (bitmap != null) target.setThumbBitmap(bitmap);
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
            });
        } else {
            // Without a cover image the app icon is loaded asynchronously into an 80x80
            // CustomTarget, and the callback attaches it as the thumbnail.
            Glide.with(activity)
                    .load(R.mipmap.app_icon)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>(80, 80) {
                        @Override
                        public void onResourceReady(@NonNull Drawable drawable, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            Bitmap bitmap = CommonUtil.drawableToBitmap(drawable);
                            if (bitmap != null) target.setThumbBitmap(bitmap);
                        }
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {}
                    });
        }
    }

    private void shareByChannel(int channel) {
        // Channel 2 is the only one handled; any other value returns without sharing or showing a
        // loading popup.
        if (channel == 2) {
            // The popup opened here stays up until the share helper calls onSuccess or onError on
            // this presenter.
            showLoading(R.string.login_wechat_hint);
            WeixinLoginHelper.getInstance(activity).setAppId(AppConstants.WECHAT_APP_ID)
                    .share(shareData, this);
        }
        // 其余通道暂无实现
    }

    /**
     * A new ShareDialog is made on each call; the selected channel closes the dialog before the
     * share starts.
     */
    public void showShareDialog() {
        shareDialog = new ShareDialog(activity);
        shareDialog.setInviteClickListener(new ShareDialog.OnInviteClickListener() {
            @Override
            public void OnInviteClick(int share) {
                shareDialog.dismiss();
                shareByChannel(share);
            }
        });
        shareDialog.show();
    }

    /**
     * Returns at once when no trip is set; team and the current user are read without a check.
     */
    public void showInviteDialog(int teamType) {
        if (trip == null) return;

        // The two links differ only by the leading platform=1 parameter, added when the trip is
        // flagged as a mini program. Both links carry the sharer's user id.
        String invite = trip.isMiniProgramFlag()
                ? HttpRequestHelper.baseUrl + "mobile/official-trip-invite.html"
                + "?platform=" + 1
                + "&trip=" + trip.getId()
                + "&team=" + team.id
                + "&shareUserId=" + UserInfoBean.getMyInfo().getId()
                + "&istest=" + teamType
                + "&appSource=" + 1
                : HttpRequestHelper.baseUrl + "mobile/official-trip-invite.html"
                + "?trip=" + trip.getId()
                + "&team=" + team.id
                + "&shareUserId=" + UserInfoBean.getMyInfo().getId()
                + "&istest=" + teamType
                + "&appSource=" + 1;

        // The popup is destroyed on dismiss, so each call builds a fresh one. Its invite button
        // always shares through channel 2.
        new XPopup.Builder(activity)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(new XpopupBottomInvitation(activity, invite, team.getName(), new XpopupBottomInvitation.OnInviteClickListener() {
                    @Override
                    public void OnCancelClick() {
                    }

                    @Override
                    public void OnInviteClick() {
                        shareByChannel(2);
                    }
                }))
                .show();
    }

    /**
     * An existing popup is reused as is, so the title applies only when the popup is first
     * created. A resId_ of 0 leaves the default title.
     */
    protected LoadingPopupView showLoading(@StringRes int resId_) {
        if (loadingPopup == null) {
            if (resId_ == 0) {
                loadingPopup = DialogHelper.getInstance().getLoadingDialog(activity);
            } else {
                String message = activity.getResources().getString(resId_);
                loadingPopup = DialogHelper.getInstance().getLoadingDialog(activity);
                loadingPopup.setTitle(message);
            }
        }
        loadingPopup.show();
        return loadingPopup;
    }

    protected void dismissLoading() {
        if (loadingPopup != null) {
            try {
                loadingPopup.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Clearing the field even after a failed dismiss means the next showLoading builds a
            // new popup.
            loadingPopup = null;
        }
    }

    @Override
    public void onSuccess() {
        dismissLoading();
    }

    @Override
    public void onError() {
        dismissLoading();
    }
}
