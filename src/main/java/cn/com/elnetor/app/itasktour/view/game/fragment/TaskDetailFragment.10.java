package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.BeaconFind;
import cn.com.elnetor.app.itasktour.funbase.LocationTaskBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.UpdateTaskDetailAudioVideoBean;
import cn.com.elnetor.app.itasktour.funbase.WheelBean;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.IBeaconWaveView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.dialog.CamerPermissionDialog;
import cn.com.elnetor.app.itasktour.view.game.DragView;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.different.DiffItemBean;
import cn.com.elnetor.app.itasktour.view.game.different.RatateItemView;
import cn.jzvd.Jzvd;
import com.blankj.utilcode.util.x_2;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import eventbus.Subscribe;

import anim.FlipAnimation;
import app.net.HttpRequestHelper;

/**
 * 任务详情的Fragment
 *
 */
public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener,View.OnClickListener {
    private TaskBean mTaskBean;
    private ScrollView scrollView;
    /**
     * 填空题选择的的答案List
     */
    private List<TextView> initialTextViewList;
    /**
     * Column count used as the divisor for photo-hunt cell size. It must be positive before the
     * grid is shown.
     */
    private int photohuntColumns;

    private boolean preAsideshowed;//引言是否展示过
    private BasePopupView taskDialog;
    private CommonAudioView audio_main_layout;
    private IBeaconWaveView waveView;//雷达相关
    private BluetoothAdapter adapter;

    /**
     * 是否普通任务
     */
    private boolean isCommonTask;

    /**
     * 任务完成后直接弹出答案结果弹窗
     *
     * @param time      任务完成用时
     * @param storyId   用于切换剧情
     * @param action    任务完成后的交互
     */
    public void showAnswerResultDialog(boolean isCorrent, long time, String top, boolean isGo, String storyId, String action, boolean isFinished) {
        // Without a trip there is nothing to record or show.
        if (getTrip() == null) {
            return;
        }
        // A null action skips the story and finish handling and goes straight to the result
        // dialog.
        if (action != null) {
            switch (action) {
                case "finish":
                    // A task that is already finished shows no result dialog at all.
                    if (isFinished) {//已完成
                        return;
                    } else {
                        if (!isShowAlert(isCorrent, storyId)) {
                            // A zero delay still posts to the current thread's looper, so the call
                            // runs after this method has returned, not inside it.
                            new Handler().postDelayed(() -> finishWithoutAlert(isCorrent, storyId), 0);
                            return;
                        }
                    }
                    break;
                case "readstory":
                    if (!isShowAlert(isCorrent, storyId)) {
                        new Handler().postDelayed(() -> readStoryWithoutAlert(isCorrent, storyId), 0);
                        return;
                    } else {
                        if (!isCorrent) {
                            shake();
                            //剧情点
                        }
                        LocationTaskBean locationTaskBean = getCurrentLocationTask();
                        if (locationTaskBean == null) {
                            long locationTaskId = mTaskBean.getMyLocationTaskId();
                            locationTaskBean = getTrip().findLocationById(locationTaskId);
                        }
                        // locationTaskBean must resolve by now, either from the current location
                        // task or from the trip lookup by the task's location id, because its id
                        // is read here.
                        HttpRequestHelper.getInstance().recordTaskStoryGo(getTrip().getId(), getMyTeam().getId(), getTrip().getMyTripModelId(), locationTaskBean.getId(), mTaskBean.getId(), storyId, 0, this);
                    }
                    break;
                case "error":
                    //答错
                    shake();
                    break;
            }
        }

        // Returns before building a second dialog while a plot dialog or the previous result
        // dialog is still on screen.
        if (isShowPlotDialog()) return;
        if (taskDialog != null && taskDialog.isShow()) {
            return;
        }
        if (isCorrent) {
            stopAudioVideo();
            if (mTaskBean.getIsPreTask()) {
                // clueNumber -1
                int clueSizeFinal = MMKV.mmkvWithID("clue").decodeInt("clueSize_" + getTrip().getId(), 0);
                clueSizeFinal--;
                clueSizeFinal = clueSizeFinal > 0 ? clueSizeFinal : 0;
                MMKV.mmkvWithID("clue").encode("clueSize_" + getTrip().getId(), clueSizeFinal);
            }

            SoundManager.getInstance(getContext()).loadSound(R.raw.task_success);
            // When isGo is set, the success dialog is given zero as the elapsed time.
            taskDialog = PopupUtils.showTaskSuccessDialog(mActivity, getTrip().isTimeRace(), isGo ? 0 : time, "", 70, 25);
            SkinResourceLoader.setSkinBackground(taskDialog.findViewById(R.id.dialog_bac), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBacPath());
            SkinResourceLoader.setSkinBackground(taskDialog.findViewById(R.id.continueTv), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getBtnPath());
            SkinResourceLoader.setSkinImage(taskDialog.getRootView().findViewById(R.id.image_iv), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getCorrectIconPath());
            SkinResourceLoader.setSkinImage(taskDialog.getRootView().findViewById(R.id.scoreIv), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreIconPath());
            SkinResourceLoader.applySkinText(taskDialog.getRootView().findViewById(R.id.tv_content), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getCorrectUi().getScoreText().getTextColor());


            taskDialog.getRootView().findViewById(R.id.continueTv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskDialog.dismiss();
                    // The dialog is dismissed first, then the plot check runs with this answer's
                    // storyId.
                    checkPlotInfo(true, storyId);
                }
            });
        } else {
            stopAudioVideo();
            SoundManager.getInstance(getContext()).loadSound(R.raw.task_fail);
            taskDialog = PopupUtils.showTaskFailDialog(mActivity, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getBacPath(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getResultDialogUi().getFailUi().getFailIconPath());
            // The fail dialog stays up for one second before the follow-up for storyId runs.
            new Handler().postDelayed(() -> afterTaskFailDialog(storyId), 1000);
        }
    }


    protected void showPermissionDialog() {
        CamerPermissionDialog dialog = new CamerPermissionDialog(getContext());
        // The dialog cannot be dismissed by back or outside taps, so the user has to choose a
        // button.
        dialog.setCancelable(false);
        dialog.setDialogButtonText(getContext().getString(R.string.msg_no_thanks), getContext().getString(R.string.msg_app_setting_open));
        dialog.setNeedConfirm(true);
        dialog.uploadData(getContext().getString(R.string.msg_no_camera_permission), getContext().getString(R.string.msg_to_open_camera_permission), 0, false);
        dialog.setOnTipClickListener(new CamerPermissionDialog.OnTipClickListener() {
            @Override
            public void onRedButtonClick() {
                // Opens this app's system details page, where the camera permission can be
                // granted.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getContext().getPackageName(), null));
                getContext().startActivity(intent);
            }

            @Override
            public void onWhiteButtonClick() {

            }
        });
        dialog.show();
    }


    public void startNextTask(TaskBean taskBean) {
        // The task is swapped at the end of the shrink-and-flip, while the view is edge-on.
        // preAsideshowed is reset so the new task's intro can show again.
        isCommonTask = true;
        // loading outcurve
        AnimationSet outAnimationSet = new AnimationSet(true);
        // Shrinks the view around its center while it turns from 0 to 90 degrees, over 200 ms.
        ScaleAnimation fadeAnimation = new ScaleAnimation(1.0f, 0.4166667f, 1.0f, 0.328125f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        FlipAnimation flipAnimation = new FlipAnimation();
        flipAnimation.setDegrees(0, 90);

        outAnimationSet.setInterpolator(new DecelerateInterpolator());
        outAnimationSet.addAnimation(fadeAnimation);
        outAnimationSet.addAnimation(flipAnimation);
        outAnimationSet.setDuration(200);

        outAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setTask(taskBean);
                preAsideshowed=false;
                beforeAppearAnimation();
                Animation inAnimation = appearAnimation();
                rootView.startAnimation(inAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(outAnimationSet);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateIbeanconView(BeaconFind bean) {
        // A beacon was found, so scanning and the radar stop before the empty answer is checked.
        stopScan();
        waveView.stop();
        checkAnswer("", false, getFirstStoryId(true));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateTaskDetailAudioVideoEvent(UpdateTaskDetailAudioVideoBean bean) {
        // Pauses any playing video and the task audio when another screen asks for it.
        Jzvd.goOnPlayOnPause();
        if (audio_main_layout != null && audio_main_layout.getCanAudioPlay()) {
            audio_main_layout.pauseAudio();
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wheelBeanEvent(WheelBean bean) {
        // Stops the scroll view from stealing the current drag so the wheel receives it. The
        // framework clears this flag on the next down event.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    private class PictureSelectorAdapter extends BaseAdapter {
        private List<DiffItemBean> mDiffItemBeanArrayList;

        PictureSelectorAdapter(List<DiffItemBean> diffItemBeanArrayList) {
            mDiffItemBeanArrayList = diffItemBeanArrayList;
        }

        @Override
        public int getCount() {
            // The cell count is latticeType squared, not the list size. Cells past the end of
            // mDiffItemBeanArrayList get an empty RatateItemView with no image and no explicit
            // size.
            return mTaskBean.latticeType * mTaskBean.latticeType;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new RatateItemView(getContext());
                if (position < mDiffItemBeanArrayList.size()) {
                    ((RatateItemView) convertView).setImage(mDiffItemBeanArrayList.get(position));

                    // The scaled value is clamped before it is split into cells. Anything from
                    // imgMin to imgMax becomes imgMin, anything above imgMax becomes 60% of
                    // imgMax, and anything below imgMin is kept. For example, at density 1 a value
                    // of 1000 exceeds 713 and becomes 427.
                    int margin = (int) ((x_2.d() * 0.904));
                    int imgMin = XPopupUtils.dp2px(mActivity, 428);
                    int imgMax = XPopupUtils.dp2px(mActivity, 713);
                    if (margin >= imgMin && margin <= imgMax) {
                        margin = imgMin;
                    } else if (margin > imgMax) {
                        margin = (int) (imgMax * 0.6);
                    }
                    // Each cell is a square of the clamped width divided by the column count, for
                    // example 428 / 4 = 107 px. photohuntColumns must be above zero here.
                    int squareSize = margin / photohuntColumns;
                    convertView.setLayoutParams(new AbsListView.LayoutParams(squareSize, squareSize));
                }
            }
            return convertView;
        }
    }

    private class TextSelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mTaskBean.getSelectionList() != null) {
                return mTaskBean.getSelectionList().size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_drag_view, null);
                ImageView imageView = convertView.findViewById(R.id.scroll_right_thumb);

                SkinBean dataBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinBackground(convertView, dataBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionBacImagePath());
                SkinResourceLoader.setSkinImage(imageView, dataBean.getTaskUi().getAnswerUi().getChoiceQuestionUi().getRightSlipIconPath());
            }
            DragView contentTv = (DragView) convertView;


            String value = mTaskBean.getSelectionList().get(position);
            String finalAnswer = null;
            String finalStoryId = null;
            // If an option is not valid JSON, its text and storyId stay null, and the option is
            // still shown and can be submitted.
            try {
                JSONObject jsonObject = new JSONObject(value);
                finalAnswer = jsonObject.optString("qt");
                finalStoryId = jsonObject.optString("storyId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contentTv.setLeftBitmap();
            contentTv.setMidText(finalAnswer);
            String finalStoryId1 = finalStoryId;
            String finalAnswer1 = finalAnswer;
            contentTv.setOnAnswerSubmitListener(new DragView.OnAnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                    // Only the player allowed to answer may submit. The same check also decides
                    // whether the drag is enabled.
                    if (!canIAnswer()) {
                        ToastUtil.show(getString(R.string.only_leader_can_answer));
                        return;
                    }
                    checkSelectionAnswer(finalAnswer1, finalStoryId1, position);
                }
            }, canIAnswer());

            addDragItemList(contentTv);

            return convertView;
        }
    }

    private class QaSelectorAdapter extends BaseAdapter {
        List<String> letterList = new ArrayList<>();

        QaSelectorAdapter(String answer) {
            // Splitting by code point keeps characters outside the BMP as one tile instead of two
            // broken halves. answer must not be null. The tiles are shuffled once here, so their
            // order stays fixed for the adapter's life.
            answer.codePoints().forEach(codePoint -> {
                letterList.add(new String(Character.toChars(codePoint)));
            });
            Collections.shuffle(letterList);
        }

        @Override
        public int getCount() {
            return letterList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                TextView textView = new TextView(getContext());
                convertView = textView;

                SkinBean dataBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinBackground(convertView, dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());

                convertView.setSelected(false);


                // Tile side in px: the screen width minus seven 12dp gaps, split six ways, capped
                // at 120. At 1080 px and density 3, (1080 - 252) / 6 = 138, so the cap gives 120.
                int wh = Math.min(120, (getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(getContext(), 12 * 7)) / 6);
                textView.setLines(1);
                textView.setTextSize(16);
                SkinResourceLoader.applySkinText(textView, dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextType(), dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                textView.setGravity(Gravity.CENTER);
                convertView.setLayoutParams(new AbsListView.LayoutParams(wh, wh));


                textView.setText(letterList.get(position));

                View finalConvertView = convertView;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SoundManager.getInstance(mActivity).loadSound(R.raw.task_click);
                        if (!canIAnswer()) {
                            ToastUtil.show(getString(R.string.only_leader_can_answer));
                            return;
                        }
                        // The first tap selects the letter and hands it to the answer slots. Once
                        // every slot is filled, the slot texts are joined in slot order and
                        // checked as one answer. A second tap deselects the letter and takes it
                        // back out of its slot.
                        if (!finalConvertView.isSelected()) {
                            finalConvertView.setSelected(true);
                            SkinResourceLoader.setSkinBackground(finalConvertView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareSelectShowIconPath());
                            SkinResourceLoader.applySkinText(((TextView) finalConvertView), "", dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
                            String value = ((TextView) v).getText().toString();
                            boolean isFinish = isFinishQASelectionAnswer(value, (TextView) finalConvertView, position);
                            if (isFinish) {
                                StringBuilder builder = new StringBuilder();
                                for (TextView textView : initialTextViewList) {
                                    String text = textView.getText().toString().trim();
                                    builder.append(text);
                                }
                                checkAnswer(builder.toString(), false, getStoryIdByAnswer(builder.toString()));
                            }
                        } else {
                            finalConvertView.setSelected(false);
                            SkinResourceLoader.setSkinBackground(finalConvertView, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getGuessWordsUi().getSpareNormalShowIconPath());
                            SkinResourceLoader.applySkinText(((TextView) finalConvertView), "", dataBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSpareText().getTextColor());
                            removeSelectedWord((TextView) finalConvertView);
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
