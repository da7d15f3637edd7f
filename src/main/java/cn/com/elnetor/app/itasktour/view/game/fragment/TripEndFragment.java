/*
 * Shows a skinned end-of-trip image that keeps its aspect ratio and whose picture follows the
 * finish type passed to setParameters. Both setParameters and getData refresh it once the view
 * exists. Tapping it, when a team exists, asks the host to show trip_finish_bottom, and after the
 * appear animation the transparent root switches to the black_70 colour.
 */
package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;

import com.blankj.utilcode.util.ScreenUtils;

public class TripEndFragment extends BaseGameFragment {
    private RelativeLayout bg;
    private int finishType;

    public TripEndFragment() {
        GAME_VIEW_TAG = "view_trip_end_dialog";
    }

    public static TripEndFragment newInstance() {
        return new TripEndFragment();
    }

    @Override
    public void setParameters(Object... parameters) {
        // The first parameter must be an Integer, since it is cast and unboxed; the image is
        // refreshed now only if the view exists, otherwise getData does it.
        if (parameters.length > 0) {
            finishType = (int) parameters[0];
            if (rootView != null)
                updateView();
        }
    }

    private void updateView() {
        // 10000 selects the complete image and 10003 the overtime image; any other value,
        // including the default 0, keeps the current background.
        if (finishType == 10000) {
            SkinResourceLoader.setSkinBackground(bg, SkinResourceLoader.loadSkinConfig().getMapUi().getCompleteOrOvertimeUi().getCompleteImagePath());
        } else if (finishType == 10003) {
            SkinResourceLoader.setSkinBackground(bg, SkinResourceLoader.loadSkinConfig().getMapUi().getCompleteOrOvertimeUi().getOvertimeImagePath());
        }
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.INVISIBLE;
        return mTopBarInfo;
    }

    @Override
    protected View init(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_trip_finish_dialog_tip, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bg = rootView.findViewById(R.id.bg);

        //完成任务或者任务结束（超时）弹窗，保持原始比例，最大画布比例81%
        int maxWidth = (int) (ScreenUtils.getScreenWidth() * 0.81);
        int maxWidth2 = com.lxj.xpopup.util.XPopupUtils.dp2px(mActivity, 346.68f);

        // Width is the smaller of 81% of the screen and 346.68dp, height 1.6164 times that: a
        // 400px screen at density 1 gives 324 by 523.
        int targetHeight = (int) (Math.min(maxWidth, maxWidth2) * 1.6164);
        ViewSizeUtil.setSize(bg, Math.min(maxWidth, maxWidth2), targetHeight);
        // Starts on the complete image; updateView replaces it once finishType is known.
        SkinResourceLoader.setSkinBackground(bg, SkinResourceLoader.loadSkinConfig().getMapUi().getCompleteOrOvertimeUi().getCompleteImagePath());
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing without a team; otherwise the host listener, if set, is asked to
                // show trip_finish_bottom.
                if (getMyTeam() == null) {
                    return;
                }
                if (mFragmentAppearListener != null) {
                    mFragmentAppearListener.requestAppear("trip_finish_bottom", true, true);
                }
            }
        });
        return rootView;
    }

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
        if (rootView != null) {
            // The backdrop is dimmed only after the image has animated in; init left it
            // transparent.
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.black_70));
        }
    }

    @Override
    public boolean isBottomButtonVisiable() {
        return true;
    }

    @Override
    protected void getData() {
        super.getData();
        if (rootView == null) {
            return;
        }
        updateView();
    }

}
