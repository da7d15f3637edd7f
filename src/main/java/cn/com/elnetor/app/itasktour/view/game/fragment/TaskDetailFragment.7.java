package cn.com.elnetor.app.itasktour.view.game.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.ClickUtils;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;
import cn.com.elnetor.app.itasktour.util.SoundManager;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.view.CommonAudioView;
import cn.com.elnetor.app.itasktour.view.DragFloatActionView;
import cn.com.elnetor.app.itasktour.view.IBeaconWaveView;
import cn.com.elnetor.app.itasktour.view.PopupUtils;
import cn.com.elnetor.app.itasktour.view.TaskDetailJzvdStd;
import cn.com.elnetor.app.itasktour.view.game.NumbersWheelView;
import cn.com.elnetor.app.itasktour.view.game.different.RadioGridView;
import cn.com.elnetor.app.itasktour.view.shapeofview.shapes.RoundRectView;
import com.blankj.utilcode.util.o;
import com.blankj.utilcode.util.x_2;
import com.lxj.xpopup.impl.ConfirmPopupView;

import java.lang.reflect.Field;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.HttpRequestHelper;

/**
 * Task detail page of a game. It sizes the task views from one content width, applies the skin,
 * and handles the answer, skip, compass and tip buttons.
 */
public class TaskDetailFragment extends BaseGameFragment implements NumbersWheelView.OnNumberChangeListener,
        View.OnClickListener {

    private ImageView iv_pre_publish;
    private LinearLayout menu_layer;
    private ImageView cover_img;
    private TextView tv_title;
    private ImageView answer_btn, compass_iv;
    private DragFloatActionView model_location_btn;
    private TextView task_detail_question, task_view_detail_score;
    private TaskBean mTaskBean;
    private ImageView tip_btn, task_detail_skip_btn, task_view_detail_score_iv, task_detail_compass_btn;
    private ScrollView scrollView;
    private LinearLayout task_detail_image_layer;
    private NumbersWheelView numbers_wheel_view;
    private GridView qa_selector;
    private RadioGridView pic_selector;
    private boolean isNeedModelLocation;
    private View wrong_shake_view;
    private TaskDetailJzvdStd jz_video;
    private CommonAudioView audio_main_layout;
    private TextView tv_test_answer;
    private ListView selection_question_list;
    private RelativeLayout ibeaconRl, answer_qa_layer, task_detail_root_rl_view, compass_rl,
            rl_top_score, answer_qa_selection_layer, rl, videoRl, task_detail_gridview_layer;
    private IBeaconWaveView waveView;
    private ImageView iv_ibeacon_icon;
    private RoundRectView roundRectView;
    private ImageButton task_detail_aside;
    private ImageView btn_qa_answer_submit;
    private EditText et_qa_answer;

    /**
     * Inflates without attaching to the container and returns rootView. All sizes set here are
     * pixel values.
     */
    @Override
    protected View init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_task_detail, container, false);

        compass_rl = rootView.findViewById(R.id.compass_rl);
        compass_iv = rootView.findViewById(R.id.compass_iv);
        task_detail_root_rl_view = rootView.findViewById(R.id.task_detail_root_rl_view);
        task_view_detail_score = rootView.findViewById(R.id.task_view_detail_score);
        task_view_detail_score_iv = rootView.findViewById(R.id.task_view_detail_score_iv);
        task_detail_aside = rootView.findViewById(R.id.task_detail_aside);
        tip_btn = rootView.findViewById(R.id.tip_btn);
        task_detail_skip_btn = rootView.findViewById(R.id.task_detail_skip_btn);
        task_detail_compass_btn = rootView.findViewById(R.id.task_detail_compass_btn);
        scrollView = rootView.findViewById(R.id.scrollView);
        task_detail_image_layer = rootView.findViewById(R.id.task_detail_image_layer);
        task_detail_gridview_layer = rootView.findViewById(R.id.task_detail_gridview_layer);
        rl_top_score = rootView.findViewById(R.id.rl_top_score);
        task_detail_question = rootView.findViewById(R.id.task_detail_question);
        cover_img = rootView.findViewById(R.id.cover_img);
        iv_pre_publish = rootView.findViewById(R.id.iv_pre_publish);
        tv_title = rootView.findViewById(R.id.tv_title);
        menu_layer = rootView.findViewById(R.id.menu_layer);
        answer_btn = rootView.findViewById(R.id.answer_btn);
        model_location_btn = rootView.findViewById(R.id.model_location_btn);
        answer_qa_selection_layer = rootView.findViewById(R.id.answer_qa_selection_layer);
        rl = rootView.findViewById(R.id.rl);
        roundRectView = rootView.findViewById(R.id.roundRectView);
        videoRl = rootView.findViewById(R.id.videoRl);
        answer_qa_layer = rootView.findViewById(R.id.answer_qa_layer);
        et_qa_answer = rootView.findViewById(R.id.et_qa_answer);
        btn_qa_answer_submit = rootView.findViewById(R.id.btn_qa_answer_submit);
        numbers_wheel_view = rootView
                .findViewById(R.id.numbers_wheel_view);
        selection_question_list = rootView
                .findViewById(R.id.selection_question_list);
        pic_selector = rootView.findViewById(R.id.pic_selector);
        qa_selector = rootView.findViewById(R.id.qa_selector);
        // Wheel changes come back to this fragment through OnNumberChangeListener.
        numbers_wheel_view.setOnNumberChangeListener(this);
        wrong_shake_view = rootView.findViewById(R.id.wrong_shake_view);
        jz_video = rootView.findViewById(R.id.jz_video);
        audio_main_layout = rootView.findViewById(R.id.audio_main_layout);
        tv_test_answer = rootView.findViewById(R.id.tv_test_answer);
        ibeaconRl = rootView.findViewById(R.id.ibeaconRl);
        waveView = rootView.findViewById(R.id.iv_scale_img);
        waveView.setTaskDetailFragment(this);
        iv_ibeacon_icon = rootView.findViewById(R.id.iv_ibeacon_icon);

        // content width: 90.4% of the screen, clamped between 428dp and 713dp
        int w = (int) (x_2.d() * 0.904);
        int v1 = com.lxj.xpopup.util.a_2.a(getContext(), 428);
        int v2 = com.lxj.xpopup.util.a_2.a(getContext(), 713);
        if (w < v1 || w > v2) {
            if (w > v2) {
                w = (int) (0.6 * v2);
            }
        } else {
            w = v1;
        }
        ViewSizeUtil.setSize(ibeaconRl, x_2.d(), x_2.d());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_ibeacon_icon.getLayoutParams();
        params.topMargin = x_2.d() / 2 + iv_ibeacon_icon.getHeight() / 2;
        iv_ibeacon_icon.setLayoutParams(params);

        // Every size below is a fraction of w, truncated to int. For w = 1000 px: score bar 103
        // high, question list 560, answer bar 118, submit button 220×91, the six media boxes 513
        // high, answer button 200×200.
        ViewSizeUtil.setSize(pic_selector, w, w);
        ViewSizeUtil.setSize(scrollView, w, 0);
        ViewSizeUtil.setSize(rl_top_score, w, (int) (0.103244837758 * w));
        ViewSizeUtil.setSize(selection_question_list, w, (int) (0.560000000000 * w));
        ViewSizeUtil.setSize(answer_qa_layer, w, (int) (0.118000000000 * w));
        // The submit button is 22% of w wide and 77.6% of the answer bar's height tall, so it fits
        // inside the bar.
        ViewSizeUtil.setSize(btn_qa_answer_submit, (int) (0.220000000000 * w), (int) (0.118000000000 * w * 0.776000000000));
        ViewSizeUtil.setSize(cover_img, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(jz_video, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(audio_main_layout, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(roundRectView, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(videoRl, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(rl, w, (int) (0.513000000000 * w));
        ViewSizeUtil.setSize(answer_btn, (int) (0.2 * w), (int) (0.2 * w));


        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        // rl is padded equally on all four sides by the skin's picture stroke width.
        rl.setPadding(skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth(), skinBean.getTaskUi().getPictureUi().getStroke().getLineWidth());
        SkinResourceLoader.setSkinBackground(rootView, skinBean.getTaskUi().getBacResourceImagePath());

        SkinResourceLoader.setSkinImage(task_view_detail_score_iv, skinBean.getTaskUi().getTaskTitleUi().getScoreIconPath());

        SkinResourceLoader.setSkinImage(tip_btn, skinBean.getTaskUi().getTipIconPath());

        SkinResourceLoader.setSkinImage(task_detail_skip_btn, skinBean.getTaskUi().getSkipIconPath());

        SkinResourceLoader.setSkinImage(task_detail_compass_btn, skinBean.getTaskUi().getCompassIconPath());

        SkinResourceLoader.setSkinBackground(answer_qa_layer, skinBean.getTaskUi().getAnswerUi().getQaUi().getQaIconPath());

        SkinResourceLoader.setSkinImage(btn_qa_answer_submit, skinBean.getTaskUi().getAnswerUi().getQaUi().getConfirmIconPath());

        SkinResourceLoader.applySkinText(et_qa_answer, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQaUi().getFormalText().getTextColor());
        // Color.parseColor throws IllegalArgumentException on an unrecognised string, so the
        // skin's hint and cursor colours must be valid colour strings.
        et_qa_answer.setHintTextColor(Color.parseColor(SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQaUi().getTipText().getTextColor()));

        // The cast requires editext_cursor to be a shape drawable; any other drawable type throws
        // ClassCastException here.
        GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.editext_cursor);
        gradientDrawable.setColor(Color.parseColor(SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getQaUi().getCursorColor()));
        // The intrinsic size is in pixels, not dp, so the cursor is 6×12 px on every density.
        gradientDrawable.setSize(6, 12);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            et_qa_answer.setTextCursorDrawable(gradientDrawable);
        } else {
            // no public cursor drawable API before Android 10, so go through reflection
            try {
                Field mEditor = TextView.class.getDeclaredField("mCursorDrawableRes");
                mEditor.setAccessible(true);
                mEditor.set(et_qa_answer, gradientDrawable);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        SkinResourceLoader.applySkinText(tv_title, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getNameText().getTextColor());

        SkinResourceLoader.applySkinText(task_view_detail_score, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getScoreText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskTitleUi().getScoreText().getTextColor());

        SkinResourceLoader.applySkinText(task_detail_question, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskContentText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskContentText().getTextColor());

        SkinResourceLoader.applySkinText(tv_test_answer, SkinResourceLoader.loadSkinConfig().getTaskUi().getTaskContentText().getTextType(), "");

        // Tapping rl1 hides the answer field's cursor when o.g(mActivity) holds. Tapping the field
        // shows it again, so these two listeners work as a pair.
        rootView.findViewById(R.id.rl1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (o.g(mActivity)) {
                    o.d(mActivity);
                    if (et_qa_answer != null) {
                        et_qa_answer.setCursorVisible(false);
                    }
                }
            }
        });

        et_qa_answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_qa_answer.setCursorVisible(true);
            }
        });


        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The polarity differs from ClickUtils.isFastDoubleClick in the other handlers.
                // Here the tap goes on only when isFastClick(1000) returns true.
                if (!CommonUtil.isFastClick(1000)) {
                    return;
                }
                // The AR model string counts as absent when it is null, empty or the literal text
                // "null". mTaskBean must already be set; this handler does not check it.
                if (mTaskBean.getNewARModel() != null && !"".equals(mTaskBean.getNewARModel()) && !"null".equals(mTaskBean.getNewARModel())) {

                    try {
                        JSONObject object = new JSONObject(mTaskBean.getNewARModel());
                        if (object.optString("ar_model_type").equals("bomb_lead")) {
                            showConfirmDialog();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                isNeedModelLocation = false;
                toDoTask();

            }
        });

        task_detail_skip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                // The click sound plays before the permission and data checks, so refused taps
                // still make a sound.
                SoundManager.getInstance(getContext()).loadSound(R.raw.task_click);
                if (!canIAnswer()) {
                    ToastUtil.show(getString(R.string.only_leader_can_skip));
                    return;
                }
                if (mTaskBean == null) {
                    ToastUtil.show("任务数据出错，请返回重试");
                    return;
                }
                // A task that cannot be skipped only shows the auto-hiding message. When no
                // listener is attached, nothing is shown at all.
                if (!mTaskBean.canIgnore) {
                    if (mFragmentAppearListener != null) {
                        mFragmentAppearListener.onRequestAutoHideDialog(getString(R.string.can_not_giveup));
                    }
                    return;
                }

                int sw = (int) (x_2.d() * 0.8);
                int cw = com.lxj.xpopup.util.a_2.a(mActivity, 342.4F);
                // 0.53666… equals 161/300, the grid the dialog layout below is built on. Each
                // width candidate gets a height at that ratio, ch from sw and sh from cw. With sw
                // = 864 px, ch = 463.
                int ch = (int) (sw * 0.5366666666666667);
                int sh = (int) (cw * 0.5366666666666667);

                ConfirmPopupView confirmPopupView = new p4.f_2.a_2(mActivity).g(false).s(sw).q(cw)
                        .r(ch).p(sh).m(true).j(false)
                        .h(new PopupUtils.TranslationAnimator())
                        .a("", getString(R.string.giveup_warning_message), "", "", new r4.c_2() {
                                    @Override
                                    public void onConfirm() {
                                        checkAnswer("", true, mTaskBean.getSkipShowStoryId());
                                    }
                                }, new r4.a_2() {
                                    @Override
                                    public void onCancel() {

                                    }
                                }, false, R.layout.xpopup_common_content_button_dialog);
                confirmPopupView.show();
                RelativeLayout layout = confirmPopupView.getRootView().findViewById(R.id.dialog_bac);
                SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
                SkinResourceLoader.setSkinBackground(layout, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getBacPath());

                TextView tv_content = confirmPopupView.getRootView().findViewById(R.id.tv_content);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_content.getLayoutParams();
                // Margins scale the 300×161 grid to the smaller candidate width and height.
                // Multiplying before dividing keeps integer precision: a height of 463 gives 463 *
                // 20 / 161 = 57.
                params.topMargin = Math.min(ch, sh) * 20 / 161;
                params.leftMargin = Math.min(sw, cw) * 30 / 300;
                params.rightMargin = Math.min(sw, cw) * 30 / 300;
                params.height = Math.min(ch, sh) * 66 / 161;
                tv_content.setLayoutParams(params);


                SkinResourceLoader.applySkinText(tv_content, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextType(), skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getText().getTextColor());

                LinearLayout bottomLl = confirmPopupView.getPopupContentView().findViewById(R.id.bottomLl);
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomLl.getLayoutParams();
                params1.leftMargin = Math.min(sw, cw) * 30 / 300;
                params1.rightMargin = Math.min(sw, cw) * 30 / 300;
                params1.bottomMargin = Math.min(ch, sh) * 20 / 161;
                // On the 300-wide grid the button row is 240 wide with 30 on each side, so it
                // fills the width exactly. Vertically, text at 20..86 and buttons at 99..141 leave
                // a gap between them.
                params1.width = Math.min(sw, cw) * 240 / 300;
                params1.height = Math.min(ch, sh) * 42 / 161;
                // With ALIGN_PARENT_BOTTOM the bottomMargin is measured from the dialog's bottom
                // edge, so the row sits 20/161 above it.
                params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomLl.setLayoutParams(params1);

                // Go by the ids, not the variable names: ensureTv holds tv_cancel and gets the
                // guess icon, while cancelTv holds tv_confirm and gets the skip icon.
                TextView ensureTv = confirmPopupView.getPopupContentView().findViewById(R.id.tv_cancel);
                TextView cancelTv = confirmPopupView.getPopupContentView().findViewById(R.id.tv_confirm);

                // The labels are emptied so only the skin images show on the two buttons.
                ensureTv.setText("");
                cancelTv.setText("");
                SkinResourceLoader.setSkinBackground(ensureTv, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getGuessIconPath());
                SkinResourceLoader.setSkinBackground(cancelTv, skinBean.getTaskUi().getAnswerUi().getSkipConfirmDialogUi().getSkipIconPath());
            }
        });

        task_detail_compass_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                clickCompassBtn();
            }
        });

        tip_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastDoubleClick(v, 800L)) {
                    return;
                }
                // Only a nonempty tip is recorded. The request carries answer "1" with the task,
                // team and trip ids, and reports back to this fragment. mTaskBean and getTrip()
                // must be non-null here.
                if (!StringUtils.isEmpty(mTaskBean.getTips())) {
                    JSONObject nObject = new JSONObject();
                    try {
                        nObject.put("answer", "1");
                        nObject.put("taskId", mTaskBean.id);
                        nObject.put("teamId", getDefaultTeamId());
                        nObject.put("tripId", getTrip().getId());
                        HttpRequestHelper.getInstance().recordTips(nObject, false, TaskDetailFragment.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show("提示为空");
                }
            }
        });

        initLruCache();

        initQA();

        // Both views route to this fragment's own onClick(View).
        rl_top_score.setOnClickListener(this);
        task_detail_question.setOnClickListener(this);
        return rootView;
    }
}
