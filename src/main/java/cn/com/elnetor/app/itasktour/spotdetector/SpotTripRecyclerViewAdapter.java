/*
 * Binds spot trips to list rows and turns taps on a row into actions. A tap asks for both location
 * permissions and, once all are granted, starts SpotDetectorActivity with the trip's fields as
 * extras. A long press opens a bottom menu whose two entries lead to renaming or deleting the
 * trip. Rename and delete each show an XPopup dialog and send a request through HttpRequestHelper,
 * and they change the list only after the server's JSON reply reports code 0. Both request paths
 * store their loading popup in the one shared loadingView field, which the matching callbacks
 * dismiss.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.XpopupBottomEditTripDialog;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

public class SpotTripRecyclerViewAdapter extends BaseQuickAdapter<SpotTripBean, BaseViewHolder> {
    /**
     * Context used for permission requests, popups, the Intent and string lookups; the caller
     * passes it in once through the constructor.
     */
    private Context mContext;
    /**
     * Loading popup of the latest request. Each onRequest replaces it, and both the rename and
     * delete paths dismiss whatever it holds at that moment, so overlapping requests share one
     * reference.
     */
    private LoadingPopupView loadingView;
    /**
     * Rename popup from the most recent showAddTripName call. It is kept in a field because
     * autoDismiss is off, so the reply callback has to close it after a successful rename.
     */
    private BasePopupView editTripNameDialog;

    public SpotTripRecyclerViewAdapter(Context context) {
        // Every row inflates spot_trip_item_small, and the view ids used in convert are looked up
        // in that layout.
        super(R.layout.spot_trip_item_small);
        this.mContext = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, SpotTripBean item) {
        // The row binds the item argument. When it is null, the method returns before setting
        // listeners or text, so a recycled row keeps whatever it was last bound to. The listeners
        // below also capture item.
        SpotTripBean spotTripBean = item;
        if (spotTripBean == null) return;
        // The whole row starts the trip. Permissions are requested on every tap rather than once
        // per bind, so a user who grants them later can simply tap again.
        helper.getView(R.id.itemView).setOnClickListener(
                v -> XXPermissions.with(mContext)
                        .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // When all is false, only some of the requested permissions were
                                // granted, and the tap ends here with no message.
                                if (!all) {
                                    return;
                                }

                                // Trips on the basic platform open only when isCanIntoBase() is
                                // true; otherwise a toast is shown and no activity starts. Trips
                                // on other platforms skip this check.
                                if (TripBean.PLATFORM_BASIC.equals(item.getPlatform())) {
                                    if (!item.isCanIntoBase()) {
                                        ToastUtil.show(mContext.getString(R.string.base_trip_not_be));
                                        return;
                                    }
                                }
                                // Both flags default to false, so a trip without a Config opens
                                // with both display options off.
                                boolean showPoi = false;
                                boolean textOverLayer = false;
                                SpotTripBean.Config config = item.getConfig();
                                if (config != null) {
                                    showPoi = config.isShowPoi();
                                    textOverLayer = config.isTextOverLayer();
                                }

                                Intent mainIntent = new Intent(mContext, SpotDetectorActivity.class);
                                // lineStyle is fixed at "modify". The other extras are read from
                                // the captured item at the moment permission is granted.
                                mainIntent.putExtra("tripId", item.getId());
                                mainIntent.putExtra("lineStyle", "modify");
                                mainIntent.putExtra("tripStyle", item.getPlatform());
                                mainIntent.putExtra("share_to_eaccount", item.getShare_to_eaccount());
                                mainIntent.putExtra("tripName", item.getTitle());
                                mainIntent.putExtra("mapStyle", item.getMapStyle());
                                mainIntent.putExtra("mapImage", item.getMapImage());
                                mainIntent.putExtra("showPoi", showPoi);
                                mainIntent.putExtra("textOverLayer", textOverLayer);
                                mContext.startActivity(mainIntent);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // Runs the interface's default handling first, then passes the
                                // denied permissions and the never flag to the app's refusal
                                // dialog.
                                OnPermissionCallback.super.onDenied(permissions, never);
                                PopupUtils.showPermissionRefuseDialog(mContext, permissions, never);
                            }
                        }));
        // The long press opens a bottom menu whose first entry renames the trip and whose second
        // deletes it.
        helper.getView(R.id.itemView).setOnLongClickListener(view -> {
            new XPopup.Builder(mContext)
                    .isDestroyOnDismiss(true)
                    .isViewMode(true)
                    .asCustom(new XpopupBottomEditTripDialog(mContext, new XpopupBottomEditTripDialog.OnTipClickListener() {
                        @Override
                        public void onItem1Click() {
                            // getLayoutPosition() is read when the menu entry is tapped, not when
                            // the row was bound.
                            showAddTripName(helper.getLayoutPosition(), helper, item);
                        }

                        @Override
                        public void onItem2Click() {
                            deleteTrip(helper.getLayoutPosition(), spotTripBean.getTitle(), item);
                        }
                    }))
                    .show();
            // Returning true consumes the long press, so Android does not also deliver the click
            // that would start the permission request.
            return true;
        });
        helper.setText(R.id.title, spotTripBean.getTitle());
        helper.setText(R.id.tripId, String.valueOf(spotTripBean.getId()));
        // The update time is shown in the yyyy-MM-dd HH:mm pattern through
        // DateUtils.ConverDateToStringGMT.
        helper.setText(R.id.time, DateUtils.ConverDateToStringGMT(spotTripBean.getUpdateDate(), "yyyy-MM-dd HH:mm"));
    }

    /**
     * Asks for confirmation, then deletes the trip on the server and removes its row. Each axis
     * uses the smaller of two sizes. The first width is ScreenUtils.getScreenWidth() times 0.8 and the second comes
     * from XPopupUtils.dp2px with 342.4f. Each height is that width times 0.5366….
     */
    private void deleteTrip(int position, String tripName, SpotTripBean item) {
        // Example: a 1080-pixel-wide screen gives width 864 and height (int)(864 × 0.53666…) =
        // 463, while width2 and height2 depend on screen density. The first pair becomes the
        // popup's size and the second pair its maximum.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int width2 = com.lxj.xpopup.util.XPopupUtils.dp2px(mContext, 342.4f);
        int height = (int) (width * 0.5366666666666667);
        int height2 = (int) (width2 * 0.5366666666666667);
        // The popup is held in a one-element array, and every later step reaches it as element 0.
        final ConfirmPopupView[] confirmPopupView = {new XPopup.Builder(mContext)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(width2)
                .popupHeight(height)
                .maxHeight(height2)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", "确定要删除【" + tripName + "】吗？",
                        "取消", "删除", new com.lxj.xpopup.interfaces.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The request is sent only from the confirm button, because the cancel
                        // handler is empty.
                        HttpRequestHelper.getInstance().deleteTripModel(item.getId(), new ApiCallback() {
                            @Override
                            public void onBadNetwork(String tag) {

                            }

                            @Override
                            public void onError(String tag, String errorMsg, int errorCode) {
                                if (loadingView != null) {
                                    loadingView.dismiss();
                                }
                            }

                            @Override
                            public void onRequest(String tag, boolean isLoading, boolean isError) {
                                // Stored in the shared field so that onError or onSuccess can
                                // close it.
                                loadingView = DialogHelper.getInstance().getLoadingDialog(mContext);
                            }

                            @Override
                            public void onSuccess(String result, String tag, int id) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Only code 0 counts as success. remove(item) drops the row by
                                    // its data object rather than by position. Any other code
                                    // shows the reply's message text and leaves the list
                                    // unchanged.
                                    if (jsonObject.optInt("code") == 0) {
                                        ToastUtil.show("删除线路成功");
                                        remove(item);
                                    } else {
                                        ToastUtil.show(jsonObject.optString("message"));
                                    }
                                    if (loadingView != null) {
                                        loadingView.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.show("删除线路失败");
                                    if (loadingView != null) {
                                        loadingView.dismiss();
                                    }
                                }

                            }
                        });
                    }
                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false, R.layout.xpopup_common_content_button_dialog)};
        // The size changes below run after show() and look their views up inside the shown popup.
        confirmPopupView[0].show();
        RelativeLayout bacRl = confirmPopupView[0].getRootView().findViewById(R.id.dialog_bac); //获取背景布局符
        bacRl.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView contentTv = confirmPopupView[0].getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        // Every size is scaled from the smaller width and the smaller height. The multiplication
        // comes before the division, so integer truncation happens once. With 864 and 463: top
        // margin 463*20/161 = 57, side margins 864*30/300 = 86, content height 463*66/161 = 189.
        contentParams.topMargin = Math.min(height, height2) * 20 / 161;
        contentParams.leftMargin = Math.min(width, width2) * 30 / 300;
        contentParams.rightMargin = Math.min(width, width2) * 30 / 300;
        contentParams.height = Math.min(height, height2) * 66 / 161;
        contentTv.setLayoutParams(contentParams);
        LinearLayout bottomLinearLayout = confirmPopupView[0].getPopupContentView().findViewById(R.id.bottomLl);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLinearLayout.getLayoutParams();
        params.leftMargin = Math.min(width, width2) * 30 / 300;
        params.rightMargin = Math.min(width, width2) * 30 / 300;
        params.bottomMargin = Math.min(height, height2) * 20 / 161;
        // Continuing the example: the button row is 864*240/300 = 691 wide and 463*44/161 = 126
        // high, with a bottom margin of 57 and 86 on each side.
        params.width = Math.min(width, width2) * 240 / 300;
        params.height = Math.min(height, height2) * 44 / 161;
        // Pinned to the popup's bottom edge so that its bottom margin is measured from there.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLinearLayout.setLayoutParams(params);
    }

    /**
     * Opens an input popup for a new trip name; its width is worked out the same way as the delete
     * popup's width.
     */
    private void showAddTripName(int position, RecyclerView.ViewHolder holder, SpotTripBean item) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int width2 = com.lxj.xpopup.util.XPopupUtils.dp2px(mContext, 342.4f);
        // autoDismiss(false) keeps the popup open after confirm. It then closes through
        // editTripNameDialog.dismiss() once a reply is accepted.
        editTripNameDialog = new XPopup.Builder(mContext)
                .popupWidth(width)
                .maxWidth(width2)
                .autoOpenSoftInput(Boolean.TRUE)
                .autoDismiss(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .asInputConfirm("线路名称", "",
                        null, "输入新的线路名称",
                        new com.lxj.xpopup.interfaces.OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // A null or empty name shows a toast and sends nothing, and the
                                // popup stays open for another try.
                                if (text == null || text.length() == 0) {
                                    ToastUtil.show("请输入线路名称");
                                    return;
                                }
                                // saveTripModel receives the trip id, the new name and -1.
                                HttpRequestHelper.getInstance().saveTripModel(item.getId(), text, -1, new ApiCallback() {
                                    @Override
                                    public void onBadNetwork(String tag) {

                                    }

                                    @Override
                                    public void onError(String tag, String errorMsg, int errorCode) {
                                        if (loadingView != null) {
                                            loadingView.dismiss();
                                        }
                                    }

                                    @Override
                                    public void onRequest(String tag, boolean isLoading, boolean isError) {
                                        loadingView = DialogHelper.getInstance().getLoadingDialog(mContext);
                                    }

                                    @Override
                                    public void onSuccess(String result, String tag, int id) {
                                        // A nonzero code shows the server's "message" text and
                                        // keeps the dialog open. Otherwise the trip's title changes
                                        // and its row is rebound, and then the edit dialog closes.
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.optInt("code") != 0) {
                                                ToastUtil.show(jsonObject.optString("message"));
                                                if (loadingView != null) {
                                                    loadingView.dismiss();
                                                }
                                                return;
                                            }
                                        } catch (JSONException e) {
                                            // A reply that fails to parse only prints the
                                            // exception, and execution continues into the success
                                            // steps below.
                                            e.printStackTrace();
                                        }
                                        ToastUtil.show("线路名称修改成功");
                                        // The title is changed on the bean itself, so any later
                                        // bind of this row shows the new name.
                                        item.setTitle(text);
                                        // The row's position is looked up from the item at reply
                                        // time. getHeaderLayoutCount() is added because adapter
                                        // positions count header views before the data rows.
                                        // Example: data index 2 with one header notifies position
                                        // 3.
                                        notifyItemChanged(getItemPosition(item) + getHeaderLayoutCount());
                                        editTripNameDialog.dismiss();
                                        if (loadingView != null) {
                                            loadingView.dismiss();
                                        }
                                    }
                                });
                            }
                        }, null, R.layout.xpopup_common_edit_dialog)
                .show();
    }

}
