package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.util.AnimationHelper;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.DragView;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.different.DiffItemBean;
import cn.com.elnetor.app.itasktour.view.game.different.RadioGridView;
import cn.jzvd.Jzvd;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.tencent.mmkv.MMKV;
import java.util.List;

import anim.FlipAnimation;

import app.net.HttpRequestHelper;

// 任务内容和输入答案
public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener {

    // region 界面

    private RelativeLayout task_detail_root_rl_view;

    private Dialog dialog;

    // 最上面的任务描述
    private TextView tv_title;

    // 显示所有信息的容器
    private LinearLayout task_detail_image_layer;

    private RelativeLayout answer_qa_layer;
    private EditText et_qa_answer;
    private NumbersWheelView numbers_wheel_view;
    private RadioGridView pic_selector;
    private ListView selection_question_list;
    private View wrong_shake_view;

    // 按钮区域
    private RelativeLayout answer_qa_selection_layer;
    private ImageView answer_btn;
    private ImageView task_detail_compass_btn;
    private ImageView tip_btn;
    private ImageView task_detail_skip_btn;

    private RelativeLayout compass_rl;
    private ImageView compass_iv;

    // endregion 界面

    private boolean isWaitingUserAnswer;

    private boolean isCommonTask;

    private boolean compassPressed;

    private TaskBean mTaskBean;

    private boolean isSetParameters;

    private List<DiffItemBean> diffItemBeanArrayList;
    private PictureSelectorAdapter pictureSelectorAdapter;
    private List<DragView> mDragItemList;

    private double ditance = 0.0;

    @Override
    protected void afterAppearAnimation() {
        super.afterAppearAnimation();
    }


    @Override
    protected void afterDisappear() {
        super.afterDisappear();

        if (dialog != null && dialog.isShowing()) {
            // The listener is removed before dismiss so that closing the dialog during teardown
            // does not run its dismiss callback.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        tv_title.setText("");
        pauseAudio();

        // Cleared on disappear so no upload callback from the photo screen stays registered after
        // the task view is gone.
        TakePhotoNewActivity.setOnPictureUpLoadListener(null);
        // Reset so the compass button pulses again the next time a task is shown.
        compassPressed = false;
    }

    @Override
    public Animation appearAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        // Grows from about 0.42 of the width (360/864) and 0.33 of the height (210/640) to full
        // size around the centre, while flipping from -90 to 0 degrees, over 250 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(360f / 864f, 1f, 210f / 640f, 1f, Animation.RELATIVE_TO_SELF, 0.5f
            , Animation.RELATIVE_TO_SELF, 0.5f);
        FlipAnimation rotation3dAnimation = new FlipAnimation();
        rotation3dAnimation.setDegrees(-90, 0);
        // 分别给set添加两个动画
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(rotation3dAnimation);
        animationSet.setDuration(250);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // afterAppearAnimation runs only from here, so work that needs the panel fully
                // shown belongs there and is skipped if this animation never ends.
                afterAppearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animationSet;
    }


    @Override
    protected void beforeAppearAnimation() {
        // With an empty description the title stays blank, because afterDisappear cleared it.
        if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
    }

    // 隐藏所有布局
    private void visibleAllAnswerViews() {

        // Nothing is reset without a trip. Past this point mTaskBean must be set, since it is read
        // without a check.
        if (getTrip() == null) {
            return;
        }

        et_qa_answer.setText("");

        task_detail_image_layer.setVisibility(View.GONE);
        answer_qa_layer.setVisibility(View.GONE);
        answer_btn.setVisibility(View.GONE);
        answer_qa_selection_layer.setVisibility(View.GONE);
        numbers_wheel_view.setVisibility(View.GONE);
        numbers_wheel_view.clearFocus();
        pic_selector.setVisibility(View.GONE);
        selection_question_list.setVisibility(View.GONE);
        wrong_shake_view.setVisibility(View.GONE);

        // Pre-tasks and time races never show skip, even when canIgnore is set.
        if (mTaskBean.isPreTask || getTrip().isTimeRace()) {
            task_detail_skip_btn.setVisibility(View.GONE);
        } else {
            if (mTaskBean.canIgnore) {
                task_detail_skip_btn.setVisibility(View.VISIBLE);
            } else {
                task_detail_skip_btn.setVisibility(View.GONE);
            }
        }

        // 计时赛不显示提示
        if (getTrip().isTimeRace()) {
            tip_btn.setVisibility(View.GONE);
        } else {
            if (!StringUtils.isEmpty(mTaskBean.getTips())) {
                tip_btn.setVisibility(View.VISIBLE);
            } else {
                tip_btn.setVisibility(View.GONE);
            }
        }

        // A coordinate of exactly 0 on either axis counts as no location, so the compass and its
        // guide are hidden.
        if (mTaskBean.getLongtitude() == 0 || mTaskBean.getLaititude() == 0) {
            task_detail_compass_btn.clearAnimation();
            task_detail_compass_btn.setVisibility(View.GONE);
            compass_rl.setVisibility(View.GONE);
        } else {
            if (!compassPressed) {
                task_detail_compass_btn.clearAnimation();
                task_detail_compass_btn.setVisibility(View.GONE);
                // Not pressed yet: the button is hidden, then shown 500 ms later pulsing between
                // 0.9 and 1.1 scale every 1000 ms.
                Animation pulseAnimation = AnimationHelper.createScalePulseHalf(0.9f, 1.1f, 1000);
                task_detail_compass_btn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task_detail_compass_btn.setVisibility(View.VISIBLE);
                        task_detail_compass_btn.startAnimation(pulseAnimation);
                    }
                }, 500);
            } else {
                task_detail_compass_btn.setVisibility(View.VISIBLE);
            }
            if (getTrip() != null) {
                // 未记录过指南针指引时显示指引
                if (MMKV.mmkvWithID("tip").decodeBool("USER_HELP_TASK_COMPASS_" + getTrip().getMyTripModelId())) {
                    compass_rl.setVisibility(View.GONE);
                } else {
                    // 调整新手指引手的位置
                    RelativeLayout.LayoutParams compassLayparam = (RelativeLayout.LayoutParams) compass_iv.getLayoutParams();
                    // The guide hand's end margin depends on the buttons to its right: skip and
                    // tip both shown gives 110dp, one of them 60dp, neither 20dp.
                    if (task_detail_skip_btn.getVisibility() == View.VISIBLE) {
                        if (tip_btn.getVisibility() == View.VISIBLE) {
                            compassLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 110));
                        } else {
                            compassLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 60));
                        }
                    } else {
                        if (tip_btn.getVisibility() == View.VISIBLE) {
                            compassLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 60));
                            // With only tip shown, tip's own end margin is set to 0 so the 60dp
                            // offset lines up; tip_btn must sit in a LinearLayout for this cast.
                            LinearLayout.LayoutParams tipLayparam = (LinearLayout.LayoutParams) tip_btn.getLayoutParams();
                            tipLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 0));
                            tip_btn.setLayoutParams(tipLayparam);
                        } else {
                            compassLayparam.setMarginEnd(DensityUtil.dp2px(getContext(), 20));
                        }
                    }
                    compass_iv.setLayoutParams(compassLayparam);
                    compass_rl.setVisibility(View.VISIBLE);

                    AnimationHelper.showWithPulseHighlight(compass_iv, null);

                    compass_iv.setOnClickListener(view -> onCompassClick(view));

                }
            } else {
                compass_rl.setVisibility(View.GONE);
            }
        }

        if (isCommonTask) {
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 10));
        } else {
            // Non-common tasks keep 61dp at the bottom, common tasks 10dp.
            task_detail_root_rl_view.setPadding(0, 0, 0, DensityUtil.dp2px(getContext(), 61));

        }
    }

    @Override
    public Animation disappearAnimation() {
        super.disappearAnimation();
        if (diffItemBeanArrayList != null) {
            diffItemBeanArrayList.clear();
            // The adapter is expected to exist whenever this list does.
            pictureSelectorAdapter.notifyDataSetChanged();
        }
        if (mDragItemList != null) {
            mDragItemList.clear();
        }

        return AnimationHelper.createSlideInFromRight();
    }

    public void checkCurrentTask() {
    }

    public void checkIgnoreMessageAnswer(boolean isSkipTask) {
        // The status is set before the skip check, so both paths mark the task.
        mTaskBean.setStatus("ingore");
        if(isSkipTask) {
            return ;
        }

        String skipShowStoryId = mTaskBean.getSkipShowStoryId();

        // "-1" means there is no story to show after skipping; any other id shows it, as an alert
        // or as plot info, and stops here.
        if (!"-1".equals(skipShowStoryId)) {
            if (isShowAlert(true, skipShowStoryId)) {
                showAnswerResultDialog(true, 0, UserInfoBean.getMyInfo().firstName, true, skipShowStoryId, null, false);
            } else {
                checkPlotInfo(true, skipShowStoryId);
            }
            return;
        }

        if (getCurrentLocationTask() != null) {
            // Modes 0 and 1 close the task; modes 2 and 3 request the next base task. Any other
            // mode does nothing and leaves isWaitingUserAnswer unchanged.
            switch (getCurrentLocationTask().getContentMode()) {
                case 0:
                case 1:
                    isWaitingUserAnswer = false;
                    disappear();
                    break;
                case 2:
                case 3:
                    isWaitingUserAnswer = false;
                    // isWaitingUserAnswer is already false here, so a failed lookup still leaves
                    // the user out of the answer state.
                    if (getTrip() == null || getMyTeam() == null) {
                        ToastUtil.showToast("获取线路信息失败，请返回重试");
                        return;
                    }
                    HttpRequestHelper.getInstance().getNextBaseTask(getTrip(), getCurrentLocationTask().getId(), getMyTeam(), nextTaskListener);

                    break;
            }
        } else {
            isWaitingUserAnswer = false;
            disappear();
        }
    }



    public void getANewEquip(MessageTeamBean.ActionBean actionBean) {
        if (actionBean == null) {
            return;
        }

        if (!actionBean.action.equals("equip")) {
            return;
        }

        addANewEquip(actionBean);

    }

    @Override
    public void disappear(Object... extraArg) {
        // If the video player consumes the press, the fragment stays open.
        if (Jzvd.backPress()) {
            return;
        }

        super.disappearNoAnimation(extraArg);
        isWaitingUserAnswer = false;
    }

    @Override
    protected void getData() {
        super.getData();
        if (null == rootView || null == mTaskBean) {
            return;
        }
        if (mTaskBean.type.equalsIgnoreCase("IB")) {

            // IB tasks need location and Bluetooth scan/connect. The task is set up only when
            // every permission is granted; a partial grant leaves the view unfilled.
            XXPermissions.with(this).permission("android.permission.ACCESS_FINE_LOCATION").permission("android.permission.ACCESS_COARSE_LOCATION")
                .permission("android.permission.BLUETOOTH_SCAN").permission("android.permission.BLUETOOTH_CONNECT").request(new OnPermissionCallback() {
                @Override
                public void onGranted(List<String> permissions, boolean allGranted) {
                    if (!allGranted) {
                        return;
                    }

                    setTask(mTaskBean);
                    beforeAppearAnimation();

                    if (isSetParameters) {
                        // One-shot flag: cleared before the request, so the finish status is
                        // fetched once per parameter set, and not retried if trip or team is
                        // missing.
                        isSetParameters = false;
                        if (getTrip() != null && getMyTeam() != null)
                            HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), mTaskBean.getId(), TaskDetailFragment.this);
                    }
                }
                @Override
                public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                    OnPermissionCallback.super.onDenied(permissions, doNotAskAgain);
                    PopupUtils.showPermissionRefuseDialog(mActivity, permissions, doNotAskAgain);
                }


            });
        } else {
            setTask(mTaskBean);
            beforeAppearAnimation();

            if (isSetParameters) {
                isSetParameters = false;
                if (getTrip() != null && getMyTeam() != null)
                    HttpRequestHelper.getInstance().getBaseTaskFinishStatus(getTrip().getId(), getMyTeam().getId(), mTaskBean.getId(), TaskDetailFragment.this);
            }
        }


    }

    public double getDistance() {
        return ditance;
    }


    public TaskBean getTask() {
        return mTaskBean;
    }

    @Override
    public TopBarInfo getTopBarInfo() {
        super.getTopBarInfo();
        mTopBarInfo.backIconStatus = TopBarInfo.BackIconStatus.NORMAL_BACK;
        return mTopBarInfo;
    }

    @Override
    public boolean handleBack() {
        if (super.handleBack()) {
            return true;
        }

        if (mTaskBean == null) {
            return false;
        }

        // A pre-task always closes on back.
        if (mTaskBean.getIsPreTask()) {
            disappear(true);
            return true;
        }
        // A hidden fragment is brought back instead of closed.
        if (isHidden()) {
            mFragmentAppearListener.requestAppear(getViewTag(), true, false);
        } else {

            LocationTaskBean currentLocationTask = getCurrentLocationTask();
            // A leader on a trip with getLtWipNotLimit set may also leave mode 2 and 3 tasks,
            // except when the trigger mode is 3.
            if (getTrip() != null && getMyTeam() != null && getTrip().getLtWipNotLimit() && getMyTeam().amILeader()) {
                if (currentLocationTask == null) {
                    return false;
                }
                switch (currentLocationTask.getContentMode()) {
                    case 0:
                    case 1:
                        disappear(true);
                        return true;
                    case 2:
                    case 3:
                        if (currentLocationTask.getTriggerMode() == 3) {
                            return false;
                        } else {
                            disappear(true);
                            return true;
                        }
                }
            } else {
                if (currentLocationTask == null) {
                    return false;
                }
                switch (currentLocationTask.getContentMode()) {
                    case 0:
                    case 1:
                        disappear(true);
                        return true;
                    case 2:
                    case 3:
                        // Everyone else cannot leave mode 2 and 3 tasks; false hands the back
                        // press on.
                        return false;
                }
            }

        }
        // Unknown content modes also end here, so back is consumed with no action.
        return true;
    }

}
