/*
 * Binds point-cloud map entries to list rows with a title, map id, update time and preview image,
 * and handles the actions on each row. Tapping the previewTv view adds the map's name and id to
 * the entry's spatial JSON and posts the result on EventBus as a TripPointEvent. A long press on
 * the row or a tap on the threePointIv view opens the same bottom menu, whose first entry deletes
 * the map and whose second renames it. Both requests treat code 200 in the JSON reply as success
 * and then post an EditPointEvent. They share one loadingView field for their loading popups.
 */
package cn.com.elnetor.app.itasktour.spotdetector;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.net.ApiCallback;
import app.net.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.EditPointEvent;
import cn.com.elnetor.app.itasktour.funbase.TripPointEvent;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.XpopupBottomEditTripPointDialog;
import cn.com.elnetor.app.itasktour.view.dialog.DialogHelper;
import cn.com.elnetor.app.itasktour.view.pickers.util.DateUtils;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

public class TripPointRecyclerViewAdapter extends BaseQuickAdapter<TripPointBean.Result.MapArray, BaseViewHolder> {


    /**
     * Activity used for Glide loads, popups and string lookups.
     */
    private Activity mContext;
    /**
     * Latest loading popup from either request path. Each onRequest replaces it, and the error and
     * success callbacks dismiss whatever it holds at that point.
     */
    private LoadingPopupView loadingView;
    /**
     * Rename popup of the most recent showAddTripName call. The reply callback closes it through
     * this field whatever the outcome.
     */
    private BasePopupView editTripNameDialog;

    public TripPointRecyclerViewAdapter(Activity context) {
        // Every row inflates spot_trip_point_item.
        super(R.layout.spot_trip_point_item);
        this.mContext = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TripPointBean.Result.MapArray item) {
        // The row binds the item argument. When it is null, the method returns before any
        // listener or text is set, so a recycled row keeps its previous content.
        TripPointBean.Result.MapArray spotTripBean = item;
        if (spotTripBean == null) return;

        helper.getView(R.id.previewTv).setOnClickListener(v -> {

            // An empty spatial JSON string shows a retry toast and posts nothing.
            String spatialJsonStr = item.getSpatialJson();
            if (StringUtils.isEmpty(spatialJsonStr)) {
                ToastUtil.show("请重试");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(spatialJsonStr);
                    // getJSONObject throws when "scanInfo" is missing or is not an object, and so
                    // does the parse when the string is malformed. The catch below only prints the
                    // exception, so no event is posted.
                    JSONObject scanObj = jsonObject.getJSONObject("scanInfo");
                    // The map's name and id are written into scanInfo before posting. The whole
                    // object is then serialised into the event, not just scanInfo.
                    scanObj.put("mapName", item.getName());
                    scanObj.put("mapId", item.getMapId());
                    org.greenrobot.eventbus.EventBus.getDefault().post(new TripPointEvent(jsonObject.toString()));
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
            }


        });
        // In this menu the first entry deletes and the second renames, the reverse of the order in
        // the trip list's menu.
        helper.getView(R.id.itemRl).setOnLongClickListener(view -> {
            new XPopup.Builder(mContext)
                    .isDestroyOnDismiss(true)
                    .isViewMode(true)
                    .asCustom(new XpopupBottomEditTripPointDialog(mContext, new XpopupBottomEditTripPointDialog.OnTipClickListener() {
                        @Override
                        public void onItem1Click() {
                            deleteTrip(helper.getLayoutPosition(), spotTripBean.getName(), item);
                        }

                        @Override
                        public void onItem2Click() {
                            showAddTripName(helper.getLayoutPosition(), helper, item);
                        }
                    }))
                    .show();
            // Returning true consumes the long press, so no click is delivered to itemRl
            // afterwards.
            return true;
        });
        // Opens the same menu as the long press, reached by a plain tap on the threePointIv view.
        helper.getView(R.id.threePointIv).setOnClickListener(view -> {
            new XPopup.Builder(mContext)
                    .isDestroyOnDismiss(true)
                    .isViewMode(true)
                    .asCustom(new XpopupBottomEditTripPointDialog(mContext, new XpopupBottomEditTripPointDialog.OnTipClickListener() {
                        @Override
                        public void onItem1Click() {
                            deleteTrip(helper.getLayoutPosition(), spotTripBean.getName(), item);
                        }

                        @Override
                        public void onItem2Click() {
                            showAddTripName(helper.getLayoutPosition(), helper, item);
                        }
                    }))
                    .show();
        });

        helper.setText(R.id.titleTv, spotTripBean.getName());
        helper.setText(R.id.mapIdTv, String.valueOf(spotTripBean.getMapId()));
        helper.setText(R.id.time, DateUtils.ConverDateToStringGMT(spotTripBean.getUpdateDate(), "yyyy-MM-dd HH:mm"));
        String mapUrl = spotTripBean.getPreImage();
        // The URL from getPreImage goes through CommonUtil.getImagePath before Glide loads it into
        // mapIv. Passing the Activity ties the load to that Activity's lifecycle.
        Glide.with(mContext).load(CommonUtil.getImagePath(mapUrl, null, -1)).into(((ImageView) helper.getView(R.id.mapIv)));
    }

    /**
     * Asks for confirmation, then sends the delete request. The popup's size and inner margins are
     * worked out exactly as in the trip list's delete popup.
     */
    private void deleteTrip(int position, String tripName, TripPointBean.Result.MapArray item) {
        // Example: a 1080-pixel-wide screen gives 864 and 463 here. Taking the minimum with the
        // density-based pair then sets every margin and height below.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int width2 = com.lxj.xpopup.util.XPopupUtils.dp2px(mContext, 342.4f);
        int height = (int) (width * 0.5366666666666667);
        int height2 = (int) (width2 * 0.5366666666666667);
        final ConfirmPopupView[] confirmPopupView = {new XPopup.Builder(mContext)
                .autoOpenSoftInput(Boolean.FALSE)
                .popupWidth(width)
                .maxWidth(width2)
                .popupHeight(height)
                .maxHeight(height2)
                .isDestroyOnDismiss(true)
                .dismissOnTouchOutside(Boolean.FALSE)
                .customAnimator(new PopupUtils.TranslationAnimator())
                .asConfirm("", "确定要删除该点云地图吗？",
                        "取消", "删除", new com.lxj.xpopup.interfaces.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The deletion is sent through getSpatialMap with the map id and true.
                        HttpRequestHelper.getInstance().getSpatialMap(item.getId(), true, new ApiCallback() {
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
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // Success here is code 200, not 0. The row is removed by its
                                    // data object, and an EditPointEvent is posted on EventBus.
                                    if (jsonObject.optInt("code") == 200) {
                                        ToastUtil.show("删除线路成功");
                                        remove(item);
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new EditPointEvent());
                                    } else {
                                        // Any other code reads the reply's "msg" field, not
                                        // "message", and shows it in a popup instead of a toast.
                                        String msg = jsonObject.optString("msg");
                                        canNotDeletePoint(mContext, msg);
                                    }
                                    if (loadingView != null) {
                                        loadingView.dismiss();
                                    }
                                } catch (JSONException e) {
                                    // A reply that cannot be parsed closes the loading popup and
                                    // shows a retry toast, and the row stays.
                                    e.printStackTrace();
                                    if (loadingView != null) {
                                        loadingView.dismiss();
                                    }
                                    ToastUtil.show("请重试");
                                }

                            }
                        });
                    }
                }, new com.lxj.xpopup.interfaces.OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, false, R.layout.xpopup_common_content_button_dialog)};
        confirmPopupView[0].show();
        RelativeLayout bacRl = confirmPopupView[0].getRootView().findViewById(R.id.dialog_bac); //获取背景布局符
        bacRl.setBackgroundResource(R.drawable.xpopup_dialog_bac);
        TextView contentTv = confirmPopupView[0].getRootView().findViewById(R.id.tv_content);
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentTv.getLayoutParams();
        // Same arithmetic as in the trip list. With minimums 864 and 463, the top and bottom
        // margins are 57, the side margins 86, the content height 189, and the button row 691 by
        // 126.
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
        params.width = Math.min(width, width2) * 240 / 300;
        params.height = Math.min(height, height2) * 44 / 161;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLinearLayout.setLayoutParams(params);
    }

    /**
     * Shows msg through PopupUtils.showContentBtn, with the i_got_it string as its button label.
     */
    private void canNotDeletePoint(Context context, String msg) {
        PopupUtils.showContentBtn(context, 1, "", msg,
                true, "",
                context.getString(R.string.i_got_it), 165, 68);

    }

    /**
     * Opens an input popup for a new map name. autoDismiss(false) keeps it open until the reply
     * callback closes it.
     */
    private void showAddTripName(int position, RecyclerView.ViewHolder holder, TripPointBean.Result.MapArray item) {
        int width = (int) (ScreenUtils.getScreenWidth() * 0.8);
        int width2 = com.lxj.xpopup.util.XPopupUtils.dp2px(mContext, 342.4f);
        editTripNameDialog = new XPopup.Builder(mContext)
                .popupWidth(width)
                .maxWidth(width2)
                .autoOpenSoftInput(Boolean.TRUE)
                .autoDismiss(Boolean.FALSE)
                .isDestroyOnDismiss(true)
                .asInputConfirm("编辑点云信息", "",
                        null, "输入地图名称",
                        new com.lxj.xpopup.interfaces.OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                // A null or empty name only shows a toast: no request is sent, and
                                // the popup stays open.
                                if (text == null || text.length() == 0) {
                                    ToastUtil.show("请输入地图名称");
                                    return;
                                }
                                // updateMapName receives the map id, the new name and true.
                                HttpRequestHelper.getInstance().updateMapName(item.getId(), text, true, new ApiCallback() {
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
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            if (jsonObject.optInt("code") == 200) {
                                                ToastUtil.show("地图名称修改成功");
                                                // The new name is written straight into titleTv of
                                                // the captured holder. The bean's name is not
                                                // changed here, so a later bind of this item sets
                                                // the title from the bean again.
                                                TextView titleTv = (TextView) holder.itemView.findViewById(R.id.titleTv);
                                                titleTv.setText(text);
                                                org.greenrobot.eventbus.EventBus.getDefault().post(new EditPointEvent());
                                            } else {
                                                // A reply with any code other than 200 shows its
                                                // "message" field as a toast.
                                                ToastUtil.show(jsonObject.optString("message"));
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } finally {
                                            editTripNameDialog.dismiss();
                                            if (loadingView != null) {
                                                loadingView.dismiss();
                                            }
                                        }
                                    }
                                });
                            }
                        }, null, R.layout.xpopup_common_edit_dialog)
                .show();
    }

}
