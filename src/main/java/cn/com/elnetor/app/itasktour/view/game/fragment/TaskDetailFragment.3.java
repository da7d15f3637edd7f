package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DensityUtil;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ThreadPoolUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.view.IBeaconWaveView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.different.DiffItemBean;
import cn.com.elnetor.app.itasktour.view.game.different.ImagesUtil;
import cn.com.elnetor.app.itasktour.view.game.different.RadioGridView;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mmkv.MMKV;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * This screen shows a task's details and its answer input: a word-slot quiz, a spot-the-difference
 * grid, or a beacon wave, chosen by the task's type and fields.
 */
public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener, View.OnClickListener
{

    private TextView tv_test_answer;

    private TaskBean mTaskBean;


    private boolean afterAsideShowed;

    private RelativeLayout rl_top_score;
    private RelativeLayout task_detail_gridview_layer;
    private ImageView cover_img;
    //PicSelector
    private RadioGridView pic_selector;
    private GridView qa_selector;
    private boolean mShowTest = false;
    /**
     * This field is static, so the threshold is shared by every instance of this fragment.
     */
    public static double discover_diatance;
    private double ditance = 0.0;

    private ImageView iv_pre_publish;

    private RelativeLayout ibeaconRl;
    private IBeaconWaveView waveView;
    private PictureSelectorAdapter pictureSelectorAdapter;
    private List<MessageTeamBean.ActionBean> newEquipList;
    private int photohuntColumns;
    private RelativeLayout answer_qa_selection_layer;
    private List<TextView> qaUnSelectedViewList;
    private List<TextView> qaSelectedViewList;
    private List<TextView> initialTextViewList;
    private List<DiffItemBean> diffItemBeanArrayList;
    private View wrong_shake_view;

    private void showAnswer()
    {
        // These task types never show the answer list, even when answers exist.
        if ("PICTURE".equals(mTaskBean.type)
                || "VIDEO".equals(mTaskBean.type)
                || "AR".equals(mTaskBean.type)
                || "NEWAR".equals(mTaskBean.type)
                || "SIGNIN".equals(mTaskBean.type)) {
            tv_test_answer.setVisibility(View.GONE);
            tv_test_answer.setText("");
        } else {
            if (mTaskBean.getTaskAnswers() != null && mTaskBean.getTaskAnswers().size() > 0) {
                String s = "答案 : 分数\n";
                for (Map.Entry<String, ?> entry : mTaskBean.getTaskAnswers().entrySet()) {
                    // Entries with an empty key or a null value are skipped. The header line stays
                    // even if every entry is skipped.
                    if (!StringUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                        String str = entry.getKey() + " : " + entry.getValue() + "\n";
                        s += str;
                    }
                }
                if (tv_test_answer != null) {
                    tv_test_answer.setVisibility(View.VISIBLE);
                    tv_test_answer.setText(s);
                }

            } else {
                if (tv_test_answer != null){
                    tv_test_answer.setVisibility(View.GONE);
                    tv_test_answer.setText("");
                }
            }
        }
    }

    private void setTask(TaskBean taskBean)
    {
        // The preview badge follows mShowTest even when a null task is passed.
        if (iv_pre_publish != null) {
            iv_pre_publish.setVisibility(mShowTest ? View.VISIBLE : View.GONE);
        }
        if (taskBean == null) return;
        // When the same task is set again, newEquipList is emptied before the bean is replaced.
        if (mTaskBean != null && mTaskBean.getId().equals(taskBean.getId())) {
            if (newEquipList != null) {
                newEquipList.clear();
            }
        }
        mTaskBean = taskBean;
        // A newly set task always starts with afterAsideShowed false.
        afterAsideShowed = false;
        updateView();
    }

    private void setCanZoomView(View targetView)
    {
        if (targetView != null) {
            targetView.setOnTouchListener(new View.OnTouchListener()
            {
                boolean cancelled;
                Rect rect = new Rect();

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            // Pressing shrinks the view to 90% as touch feedback.
                            scaleTo(v, 0.9F);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (!cancelled) {
                                scaleTo(v, 1F);
                            } else {
                                cancelled = false;
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // The view's bounds are read once, on the first move, and then reused
                            // for later gestures.
                            if (rect.isEmpty()) {
                                v.getDrawingRect(rect);
                            }
                            // Sliding off the view restores its size at once. The flag stops the
                            // later UP or CANCEL from scaling it a second time and is then reset.
                            if (!rect.contains((int) event.getX(), (int) event.getY())) {
                                scaleTo(v, 1F);
                                cancelled = true;
                            }
                            break;
                    }
                    // Returning false leaves the event unconsumed, so click listeners on the view
                    // still fire.
                    return false;
                }

            });
        }

    }

    private void scaleTo(View view, float scale)
    {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    private void setBgDrawable(@NonNull TextView textView, String pressedBgPath, String focusedBgPath, String disableBgPath,
                               String defaultBgPath)
    {
        MMKV mmkv = MMKV.mmkvWithID("skin");
        int skinType = mmkv.decodeInt("skinId");
        // Paths are joined as <external files>/skin/<skinId>/UI_config followed by the given path.
        // Each path therefore has to bring its own leading separator.
        BitmapDrawable pressedBgDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + pressedBgPath));
        BitmapDrawable focusedBgDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + focusedBgPath));
        BitmapDrawable disableBgDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + disableBgPath));
        BitmapDrawable defaultBgDrawable = new BitmapDrawable(BitmapFactory.decodeFile(mActivity.getExternalFilesDir("skin").getPath() + "/" + skinType + "/UI_config" + defaultBgPath));
        final StateListDrawable bgStateListDrawable = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the catch-all empty state
        // must stay last. Selected reuses the pressed image.
        bgStateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBgDrawable);
        bgStateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedBgDrawable);
        bgStateListDrawable.addState(new int[]{android.R.attr.state_focused}, focusedBgDrawable);
        bgStateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disableBgDrawable);
        bgStateListDrawable.addState(new int[]{}, defaultBgDrawable);
        // Bounds must be set for setCompoundDrawables to draw anything. The result is a 40dp × 2dp
        // strip under the text.
        bgStateListDrawable.setBounds(0, 0, DensityUtil.dp2px(mActivity, 40.0F), DensityUtil.dp2px(mActivity, 2.0F));
        textView.setCompoundDrawables(null, null, null, bgStateListDrawable);
    }


    private void setIbeaconWave()
    {
        long speed = 1200;
        // Up to discover_diatance the wave keeps a fixed 1200 ms. Past it, the speed comes from a
        // quadratic in ditance that peaks at exactly 10, giving 1200 ms there, and drops on either
        // side. For example, 5 gives about 939 ms and 20 gives about 158 ms. The cast to long
        // truncates the fraction.
        if (ditance > discover_diatance) {
            // wave speed follows a quadratic fit of the distance
            speed = (long) ((0.15876718034152437 +
                    0.2082465639316951 * ditance -
                    0.010412328196584757 * ditance * ditance) * 1000);
        }
        // The same value feeds both the speed and the duration of the wave.
        waveView.setSpeed((int) speed);
        waveView.setDuration(speed);
        waveView.start();

        // The beacon layer is shown only after the wave has started.
        ibeaconRl.setVisibility(View.VISIBLE);
    }

    private void setQASelection()
    {

        // A quiz needs both choice content and at least one answer. If either is missing, a toast
        // is shown and no layer appears.
        if (StringUtils.isEmpty(mTaskBean.qaSelection)) {
            ToastUtil.show(getString(R.string.qaSelection_content_empty));
            return;
        }

        if (mTaskBean.getTaskAnswers() == null || mTaskBean.getTaskAnswers().size() == 0) {
            ToastUtil.show(getString(R.string.qaSelection_answer_empty));

            return;
        }
        answer_qa_selection_layer.setVisibility(View.VISIBLE);
        qa_selector.setAdapter(new QaSelectorAdapter(mTaskBean.qaSelection));
        // The three lists are created together on first use and cleared on every later call, so
        // slots from a previous task never carry over.
        if (qaUnSelectedViewList == null || qaSelectedViewList == null) {
            qaUnSelectedViewList = new ArrayList<>();
            qaSelectedViewList = new ArrayList<>();
            initialTextViewList = new ArrayList<>();
        }
        qaUnSelectedViewList.clear();
        qaSelectedViewList.clear();
        initialTextViewList.clear();
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text1));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text2));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text3));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text4));
        initialTextViewList.add((TextView) rootView.findViewById(R.id.answer_text5));

        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();

        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text1), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text2), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text3), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text4), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());
        setBgDrawable((TextView) rootView.findViewById(R.id.answer_text5), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectShowIconPath(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getUnSelectShowIconPath());

        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text1),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text2),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text3),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text4),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.applySkinText((TextView) rootView.findViewById(R.id.answer_text5),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextType(),
                skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getSelectText().getTextColor());
        SkinResourceLoader.setSkinImage((ImageView) rootView.findViewById(R.id.deleteIv), skinBean.getTaskUi().getAnswerUi().getGuessWordsUi().getDeleteIconPath());
        // All five slots are hidden and emptied before only the needed ones are shown again.
        for (int i = 0; i < initialTextViewList.size(); i++) {
            final TextView indexText = initialTextViewList.get(i);
            indexText.setText("");
            indexText.setVisibility(View.GONE);
        }

        // answer length is taken from the first answer key
        int length = 0;
        // Only the first key the map's iterator returns sets the slot count. Code points are
        // counted, so a character stored as a surrogate pair still takes one slot. For example, a
        // two-character key shows two slots.
        for (Iterator<String> iterator = mTaskBean.getTaskAnswers().keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            length = key.codePointCount(0, key.length());
            break;
        }
        for (int i = 0; i < length; i++) {
            final TextView indexText = initialTextViewList.get(i);
            indexText.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(indexText);
        }


        for (final TextView textView : qaUnSelectedViewList) {
            textView.setVisibility(View.VISIBLE);
            textView.setText("");
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping a filled slot clears it and hands it back through
                    // updateQaSelectedViewList.
                    textView.setText("");
                    updateQaSelectedViewList(textView);
                }
            });
        }
        rootView.findViewById(R.id.deleteIv).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Delete clears the most recently added entry of qaSelectedViewList. When that
                // list is empty it does nothing.
                if (qaSelectedViewList.size() > 0) {
                    TextView textView = qaSelectedViewList.get(qaSelectedViewList.size() - 1);
                    textView.setText("");
                    updateQaSelectedViewList(textView);
                }
            }
        });

    }


    private void setTypeDiff(boolean isShow)
    {
        if (isShow) {
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(View.VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);
            // The grid layer is already visible when these checks return, so a task with no image
            // or a latticeType of 0 shows an empty grid.
            if (mTaskBean.img == null) return;
            if (mTaskBean.latticeType == 0) return;
            ThreadPoolUtil.execute2(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // Glide's submit().get() blocks until the image loads, so this must stay
                        // on the background thread from ThreadPoolUtil.
                        Bitmap bitmap = CommonUtil.drawableToBitmap(com.bumptech.glide.Glide.with(getContext())
                                .load(CommonUtil.getImagePath(mTaskBean.img, null, -1)).submit().get());


                        diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType, bitmap, getContext());
                        // If no pieces were produced, the adapter and click listener are left as
                        // they were.
                        if (diffItemBeanArrayList == null) return;
                        pictureSelectorAdapter = new PictureSelectorAdapter(diffItemBeanArrayList);
                        // Posting through the view puts the adapter swap on the UI thread. The 100
                        // ms delay holds it back briefly before the grid is shown.
                        pic_selector.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                pic_selector.setBackgroundResource(R.color.transparent);
                                pic_selector.setNumColumns(photohuntColumns);
                                pic_selector.setAdapter(pictureSelectorAdapter);
                            }
                        }, 100);

                        pic_selector.setOnRadioItemClickListener(new RadioGridView.OnRadioItemClickListener()
                        {
                            @Override
                            public void onItemClick(boolean isCheck, int index)
                            {
                                // Players who may not answer get a toast and their tap is not
                                // submitted.
                                if (!canIAnswer()) {
                                    ToastUtil.show(getString(R.string.only_leader_can_answer));
                                    return;
                                }
                                // Only a tap that checks a cell submits an answer; unchecking does
                                // nothing.
                                if (isCheck) {
                                    // A tap is dropped with a toast whenever
                                    // CommonUtil.isFastClick(1000) returns false.
                                    if (!CommonUtil.isFastClick(1000)) {
                                        ToastUtil.show(getString(R.string.click_too_frequently));
                                        return;
                                    }
                                    // Cell indexes are 0-based, but the answer sent is 1-based.
                                    // Cell 0 is submitted as "1".
                                    checkAnswer(String.valueOf(index + 1), false, getStoryIdByAnswer(String.valueOf(index + 1)));

                                }
                            }
                        }, canIAnswer());


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            task_detail_gridview_layer.setVisibility(View.GONE);
            // Both branches set the same top background.
            rl_top_score.setBackgroundResource(R.drawable.common_circle_4_top_history_bg);

        }

    }

    private void showConfirmDialog()
    {
        BasePopupView dialog = PopupUtils.showContentCopyBtn(mActivity, "",
                "该任务已经停用,请跳过该任务!", 165, 68);
        TextView leftBtn = (TextView) dialog.findViewById(R.id.tv_left);
        TextView rightBtn = (TextView) dialog.findViewById(R.id.tv_right);
        // Hiding the left button leaves a single acknowledge button.
        leftBtn.setVisibility(View.GONE);
        rightBtn.setText("知道了");
        rightBtn.setOnClickListener((View v) -> onConfirmDialogClick(dialog, v));

    }

    private void shake()
    {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shake.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                // The overlay is shown only while the shake runs, and it is hidden again when the
                // animation ends.
                wrong_shake_view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                wrong_shake_view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });
        // The whole root view shakes, not a single control.
        rootView.startAnimation(shake);

    }
}
