/*
 * Shows the team's equipment bag as a grid of skinned cells. appearAnimation builds and shows a
 * loading popup, and the bag is requested once that animation ends, or again from getData after
 * the adapter exists. onSuccess rebuilds dataList from two JSON arrays and hands it to the inner
 * adapter, which pads the grid to at least twelve cells; onSuccess or onError dismisses the popup.
 * Tapping a filled cell opens a detail popup chosen by item type, and video or audio popups are
 * kept so Jzvd playback follows the fragment's pause and destroy.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.application.TasktourApplication;
import cn.com.elnetor.app.itasktour.funbase.EquipBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ImageLoader;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.jzvd.Jzvd;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.tencent.mmkv.MMKV;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lxj.xpopup.XPopup;

import app.net.HttpRequestHelper;

public class TeamPackageFragment extends BaseGameFragment {
    private GridView package_grid;
    /**
     * Set only for video and audio popups; onPause and onDestroy check it before pausing or
     * releasing Jzvd players.
     */
    private BasePopupView jzvdPopupView;
    /**
     * Created in appearAnimation and null before that, so every dismiss call checks it first.
     */
    private LoadingPopupView mLoading;

    /**
     * Shared by onSuccess, the click listener and the adapter; available items come first, then
     * already-used ones.
     */
    private List<EquipBean> dataList = new ArrayList<>();

    /**
     * Last tapped item, written only by the click handler.
     */
    private EquipBean mItem;

    public static TeamPackageFragment newInstance() {
        return new TeamPackageFragment();
    }

    public TeamPackageFragment() {
        GAME_VIEW_TAG = "team_package";
    }


    /**
     * Stays null until the first successful response, and getData relies on that to skip reloading
     * before the first load.
     */
    private TeamPackageAdapter mAdapter;

    @Override
    public void setParameters(Object... parameters) {

    }

    @Override
    public TopBarInfo getTopBarInfo() {
        // The base call runs first, then the shared mTopBarInfo is changed to hide the back icon
        // and blank the title.
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        mTopBarInfo.title = "";
        return mTopBarInfo;
    }

    @Override
    protected View init(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_team_package, container, false);
        package_grid = rootView.findViewById(R.id.package_grid);
        RelativeLayout rlTitle = rootView.findViewById(R.id.titleRl);
        TextView tvTitle = rootView.findViewById(R.id.tv_package);
        ImageView iv_back = rootView.findViewById(R.id.iv_back);
        //背包内容网格宽度
        int gridWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        //背包内容网格宽度，428-713
        int minWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(), 428);
        // 网格宽度最大画布比例60%
        int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(getContext(), 713);
        // Example at density 1: a 1000px screen gives 904, above 713, so 60% gives 542; a 600px
        // screen gives 542, inside 428-713, so it snaps to 428; a width below 428 is kept as is.
        if (gridWidth >= minWidth && gridWidth <= maxWidth) {
            gridWidth = minWidth;
        } else {
            if (gridWidth > maxWidth) {
                gridWidth = (int) (gridWidth * 0.6);
            }
        }
        // The adapter constructor repeats this calculation so its cells are sized against the same
        // grid width.
        ViewSizeUtil.setSize(package_grid, gridWidth, 0);

        // Background, close icon and title style all come from the package UI section of the
        // loaded skin config.
        SkinResourceLoader.setSkinBackground(rootView, SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getBacPath());
        SkinResourceLoader.setSkinImage(iv_back, SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getCloseIconPath());
        SkinResourceLoader.applySkinText(tvTitle,SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getTitleText().getTextType(),
                SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getTitleText().getTextColor());
        // In time-race trips the title row is pushed down to a 70dp top margin.
        if (getTrip().isTimeRace()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlTitle.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dp2px(mActivity, 70);
            rlTitle.setLayoutParams(layoutParams);
        }
        package_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Padding cells past the end of dataList hold no item, so taps on them are
                // ignored.
                if (position >= dataList.size()) {
                    return;
                }
                mItem = dataList.get(position);
                showEquipDialog(mItem);
            }
        });
        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disappear();
            }
        });
        return rootView;
    }

    /**
     * Builds a pressed/normal background from two image files under
     * externalFilesDir("skin")/<skinId>/UI_config, with the skin id read from the "skin" MMKV
     * store; the clicked image serves the pressed, focused and disabled states, the normal image
     * all others.
     */
    private void setBgDrawable(@NonNull View imageView, String clickedImage, String normalImage) {
        int skinType = MMKV.mmkvWithID("skin").decodeInt("skinId");
        BitmapDrawable drawable0 = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + clickedImage));
        BitmapDrawable drawable1 = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + normalImage));
        // 动态创建StateListDrawable对象
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawable0);
        drawable.addState(new int[]{android.R.attr.state_focused}, drawable0);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, drawable0);
        // Added last because a StateListDrawable uses the first entry that matches, and an empty
        // state set matches every state.
        drawable.addState(new int[]{}, drawable1);
        imageView.setBackground(drawable);
    }

    /***
     * 按道具类型显示道具详情弹窗
     */
    private void showEquipDialog(EquipBean item) {
        // Types 1 and 2 keep the returned popup for the lifecycle hooks; 3 and 4 open without
        // keeping it; any other type, such as 0 or 5, opens nothing.
        switch (item.getIntType()) {
            case 1:
                jzvdPopupView = PopupUtils.showCommonVideoEquipDialog(mActivity, 1, getTrip(), item, false);
                break;
            case 2:
                jzvdPopupView = PopupUtils.showCommonAudioEquipDialog(mActivity, 1, getTrip(), item, false);
                break;
            case 3:
                PopupUtils.showScrollEquipDialog(mActivity, 1, getTrip(), item, false);
                break;
            case 4:
                PopupUtils.showPictureEquipDialog(mActivity, 1, getTrip(), item, false);
                break;
        }


    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        // First load of the bag, made after the appear animation, with this fragment receiving
        // onSuccess or onError.
        HttpRequestHelper.getInstance().newTeamEquip(getMyTeam(), getTrip(), this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses Jzvd playback only while a kept video or audio popup is on screen.
        if (null != jzvdPopupView && jzvdPopupView.isShow())
            Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void getData() {
        super.getData();
        // Returns before the view or trip exists, and also while mAdapter is null, so reloads only
        // follow a first response that built the adapter.
        if (rootView == null || getTrip() == null) {
            return;
        }
        if (mAdapter == null) {
            return;
        }

        HttpRequestHelper.getInstance().newTeamEquip(getMyTeam(), getTrip(), this);
    }

    @Override
    public void onSuccess(String response, String url, int requestCode) {
        super.onSuccess(response, url, requestCode);
        // The list is emptied before parsing, so a response with neither array leaves only blank
        // cells; on a parse error, items added before the exception remain.
        dataList.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optJSONArray gives null for a missing key, hence the null checks; available items
            // are added before already-used ones, so they take the first cells.
            JSONArray useJsonArray = jsonObject.optJSONArray("teamAvailableUseEquip");
            JSONArray useBjJsonArray = jsonObject.optJSONArray("teamAlreadyUseEquip");
            if (useJsonArray != null) {
                for (int i = 0, size = useJsonArray.length(); i < size; i++) {
                    JSONObject tempObject = useJsonArray.optJSONObject(i);
                    // Each element is turned back into a string and mapped to EquipBean by the
                    // application's Gson.
                    EquipBean equipBean = TasktourApplication.getGson().fromJson(tempObject.toString(), EquipBean.class);
                    dataList.add(equipBean);
                }
            }

            if (useBjJsonArray != null) {
                for (int i = 0, size = useBjJsonArray.length(); i < size; i++) {
                    JSONObject tempObject = useBjJsonArray.optJSONObject(i);
                    EquipBean equipBean = TasktourApplication.getGson().fromJson(tempObject.toString(), EquipBean.class);
                    dataList.add(equipBean);
                }
            }
            // Posted through the grid so the adapter work runs on the UI thread; the first
            // response creates and attaches the adapter, later ones only notify it.
            package_grid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter == null) {
                        mAdapter = new TeamPackageAdapter();
                        package_grid.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mLoading != null) {
                        mLoading.dismiss();

                    }
                }
            }, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the cleared list is still redrawn and the loading popup dismissed.
            package_grid.post(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    if (mLoading != null) {
                        mLoading.dismiss();
                    }
                }
            });
        }


    }

    /**
     * Grid adapter over dataList that reuses its own cached cell views and skins each cell once,
     * when it is inflated.
     */
    class TeamPackageAdapter extends BaseAdapter {
        /**
         * Every inflated cell is added here and none is removed; getView reuses any cached cell
         * that has no parent.
         */
        private List<View> mConvertViewCaches = new ArrayList<>();
        private final LayoutInflater mLayoutInflater = LayoutInflater.from(TeamPackageFragment.this.getContext());
        private int width;

        /**
         * Same rule as init: 90.4% of screen width, snapped to 428dp when within 428-713dp, or 60%
         * of it when wider than 713dp.
         */
        public TeamPackageAdapter() {
            int gridWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
            //背包内容网格宽度，428-713
            int minWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(TeamPackageFragment.this.getContext(), 428);
            // 网格宽度最大画布比例60%
            int maxWidth = com.lxj.xpopup.util.XPopupUtils.dp2px(TeamPackageFragment.this.getContext(), 713);
            if (gridWidth >= minWidth && gridWidth <= maxWidth) {
                gridWidth = minWidth;
            } else {
                if (gridWidth > maxWidth) {
                    gridWidth = (int) (gridWidth * 0.6);
                }
            }
            width = gridWidth;
        }

        // 至少显示12个格子
        @Override
        public int getCount() {
            // With 5 items the grid shows 12 cells, 7 of them blank; with 20 items it shows 20.
            return dataList.size() < 12 ? 12 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // Valid only for positions below dataList.size(); padding positions have no item.
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 复用缓存中未挂载到父布局的视图
            if (convertView == null) {
                // When the grid passes no convertView, a cached cell not attached to any parent is
                // used instead of inflating a new one.
                for (View view : mConvertViewCaches) {
                    if (view.getParent() == null) {
                        convertView = view;
                        break;
                    }
                }
            }
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(R.layout.item_grid_package, parent, false);
                holder.package_icon = convertView.findViewById(R.id.package_icon);
                holder.package_right_status = convertView.findViewById(R.id.package_right_status);
                holder.total_piece_number = convertView.findViewById(R.id.total_piece_number);
                holder.equip_name = convertView.findViewById(R.id.tv_team_package_equip);
                holder.rl_equip_team_package = convertView.findViewById(R.id.rl_equip_team_package);
                // Cells are square, a third of the grid width less 10px: width 428 gives 139, a
                // name width of 113 (0.8155 of 139) and count margins of 22 (0.165 of 139).
                int widthHeight = (width - 10) / 3;
                ViewSizeUtil.setSize(holder.rl_equip_team_package, widthHeight, widthHeight);
                ViewSizeUtil.setSize(holder.equip_name, (int) (widthHeight * 0.8155), 0);
                holder.equip_name.setTextSize(12);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.total_piece_number.getLayoutParams();
                layoutParams.rightMargin = (int) (((width - 10) / 3 * 0.165));
                layoutParams.bottomMargin = (int) (((width - 10) / 3 * 0.165));
                holder.total_piece_number.setLayoutParams(layoutParams);
                // Text styles and the pressed/normal background are applied only on inflation, so
                // reused cells keep them.
                SkinResourceLoader.applySkinText(holder.total_piece_number, SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getNumText().getTextType(),
                        SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getNumText().getTextColor());
                SkinResourceLoader.applySkinText(holder.equip_name, SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getNameText().getTextType(),
                        SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getNameText().getTextColor());
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                setBgDrawable(holder.rl_equip_team_package, skinBean.getCommonUi().getPackageUi().getPropPressType().getClickedImagePath(), skinBean.getCommonUi().getPackageUi().getPropPressType().getNormalImagePath());
                // The holder rides in the tag so reused cells skip the view lookups.
                convertView.setTag(holder);
                mConvertViewCaches.add(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EquipBean pickBean = null;
            // Positions past the end of dataList, the padding cells, get no item and take the
            // blank branch.
            if (position < dataList.size()) {
                pickBean = dataList.get(position);
            }
            if (pickBean != null) {
                holder.total_piece_number.setVisibility(View.VISIBLE);
                holder.total_piece_number.setText(pickBean.count + "");
                if (!StringUtils.isEmpty(pickBean.content)) {
                } else {
                }
                if (!StringUtils.isEmpty(pickBean.name)) {
                    holder.equip_name.setText(pickBean.name);
                } else {
                    holder.equip_name.setText("");
                }

                canExchanage(pickBean, holder.package_right_status);
                // The item type picks which drawable is the placeholder and error image for the
                // rounded cover load; other types load nothing, so a reused cell keeps its earlier
                // icon.
                switch (pickBean.getIntType()) {
                    case 1:
                        ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon,
                                CommonUtil.getImagePath(pickBean.getCoverImg(), null, -1), R.drawable.video_icon_64_x_38, R.drawable.video_icon_64_x_38, 0);
                        break;
                    case 2:
                        ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon,
                                CommonUtil.getImagePath(pickBean.getCoverImg(), null, -1), R.drawable.audio_53_x_33, R.drawable.audio_53_x_33, 0);
                        break;
                    case 3:
                        ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon,
                                CommonUtil.getImagePath(pickBean.getCoverImg(), null, -1), R.drawable.text_icon_56_x_32, R.drawable.text_icon_56_x_32, 0);
                        break;
                    case 4:
                        ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon,
                                CommonUtil.getImagePath(pickBean.getCoverImg(), null, -1), R.drawable.picture_icon_45_x_50, R.drawable.picture_icon_45_x_50, 0);
                        break;
                    case 5:
                        ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon,
                                CommonUtil.getImagePath(pickBean.getCoverImg(), null, -1), R.drawable.piece_icon_52_x_37, R.drawable.piece_icon_52_x_37, 0);
                        break;
                    case 0:
                        ImageLoader.loadRoundedImage(mActivity, getTrip().getMyTripModelId(), holder.package_icon,
                                CommonUtil.getImagePath(pickBean.getCoverImg(), null, -1), R.drawable.intergration_icon_57_3, R.drawable.intergration_icon_57_3, 0);
                        break;
                }

            } else {
                // Blank cells clear every field, since a reused view may still show an earlier
                // item.
                holder.package_icon.setImageResource(0);

                holder.total_piece_number.setVisibility(View.GONE);
                holder.total_piece_number.setText("");
                holder.equip_name.setText("");
                holder.package_right_status.setVisibility(View.GONE);
            }
            return convertView;

        }

        class ViewHolder {
            ImageView package_icon;
            ImageView package_right_status;
            TextView total_piece_number;
            TextView equip_name;
            RelativeLayout rl_equip_team_package;
        }
    }

    /**
     * Hides the badge, then shows it only when canExchange is set, with active choosing the
     * can-exchange image and otherwise the can-not-exchange one; a null item returns early and
     * leaves the badge untouched.
     */
    private void canExchanage(EquipBean item, ImageView status_imageView) {
        if (item == null) {
            return;
        }
        status_imageView.setVisibility(View.GONE);
        if (item.canExchange) {
            status_imageView.setVisibility(View.VISIBLE);
            // Badge side is the display width less 61dp, divided by three: 1080px at density 3
            // gives (1080 - 183) / 3 = 299px.
            int width = (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 61)) / 3;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) status_imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            status_imageView.setLayoutParams(layoutParams);
            if (item.active) {
                SkinResourceLoader.setSkinImage(status_imageView,SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getExchangeType().getCanExchangeImagePath());
            } else {
                SkinResourceLoader.setSkinImage(status_imageView,SkinResourceLoader.loadSkinConfig().getCommonUi().getPackageUi().getExchangeType().getCanNotExchangeImagePath());
            }
        } else {
            status_imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected Animation appearAnimation() {

        View decorView;
        // The popup is 24% of screen width square, capped at 102.72dp each way; it is shown before
        // the base animation is returned, so loading is visible while the fragment animates in.
        int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.24);
        int maxWidth2 = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 102.72f);
        mLoading = new XPopup.Builder(mActivity)
                .popupWidth(maxWidth)
                .maxWidth(maxWidth2)
                .popupHeight(maxWidth)
                .maxHeight(maxWidth2)
                .shadowBgColor(Color.parseColor("#40000000"))
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(true)
                .isLightStatusBar(true)
                .isViewMode(true)
                .asLoading(null, R.layout.xpopup_trace_loading_dialog);
        decorView = mLoading.getPopupContentView();
        RelativeLayout bg = decorView.findViewById(R.id.dialog_bac);
        LottieAnimationView animationView = decorView.findViewById(R.id.lottie);
        if (getTrip() != null) {
            SkinResourceLoader.setSkinBackground(bg, SkinResourceLoader.loadSkinConfig().getCommonUi().getDialogUi().getLoadingDialogUi().getBacPath());
            try {
                int skinId = MMKV.mmkvWithID("skin").decodeInt("skinId");
                // The Lottie file sits under the same skin-id path as other skin images; a missing
                // file, a failed load or no trip all fall back to the bundled loading.json.
                String loadTicketAnimationPath = getContext().getExternalFilesDir("skin").getPath() + "/" + skinId + "/UI_config" + SkinResourceLoader.loadSkinConfig().getCommonUi().getDialogUi().getLoadingDialogUi().getLoaingLottieIconPath();
                LottieCompositionFactory.fromJsonInputStream(new FileInputStream(FileUtils.getFileByPath(loadTicketAnimationPath)), String.valueOf(skinId)).addListener(result -> {
                    animationView.setComposition(result);
                    // A repeat count of -1 loops the animation without end.
                    animationView.setRepeatCount(-1);
                    animationView.playAnimation();
                }).addFailureListener(result -> {
                    animationView.setAnimation("loading.json");
                    animationView.setRepeatCount(-1);
                    animationView.playAnimation();
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                animationView.setAnimation("loading.json");
                animationView.setRepeatCount(-1);
                animationView.playAnimation();
            }
        } else {
            animationView.setAnimation("loading.json");
            animationView.setRepeatCount(-1);
            animationView.playAnimation();
        }
        mLoading.show();
        return super.appearAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases all Jzvd players only when a kept video or audio popup is still showing.
        if (null != jzvdPopupView && jzvdPopupView.isShow())
            Jzvd.releaseAllVideos();
    }

    @Override
    public boolean handleBack() {
        // Back closes this view and is always reported as handled.
        disappear();
        return true;
    }

    @Override
    public void onError(String error, String url, int requestCode) {
        super.onError(error, url, requestCode);
        // A failed request only dismisses the loading popup; the grid keeps its previous content.
        if (mLoading != null) {
            mLoading.dismiss();
        }

    }
}
