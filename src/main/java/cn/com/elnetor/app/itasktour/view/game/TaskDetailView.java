/*
 * Shows one task of a trip game, lets the player answer it in the way its question_type selects,
 * sends the answer to the server and reacts to the reply. setTask stores the TaskBean and calls
 * updateView, which hides every answer widget and then shows only the one for that type: a text
 * field, a drag list, a number wheel, letter tiles, a picture grid, or a button that opens the
 * photo, QR or AR screen. Every answer path ends in checkAnswer, which posts the task, team and
 * trip ids; an ERROR reply shakes the view and resets the widget, and a FINISH reply shows the
 * result dialog. After a success, dialogs follow one another through the shared dialog field: the
 * success aside, then one dialog per queued new equipment, then the listener is told and the view
 * disappears. The team and trip ids go into every request, so setTeamAndTrip or setTeamIdAndTripId
 * should be called before an answer is sent.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.ar.ARActivity;
import cn.com.elnetor.app.itasktour.funbase.MessageTeamBean;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.funbase.TeamInfoBean;
import cn.com.elnetor.app.itasktour.funbase.TripBean;
import cn.com.elnetor.app.itasktour.funbase.UserInfoBean;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelper;
import cn.com.elnetor.app.itasktour.http.HttpRequestHelperListenr;
import cn.com.elnetor.app.itasktour.util.AnimationUtil;
import cn.com.elnetor.app.itasktour.util.AppOperator;
import cn.com.elnetor.app.itasktour.util.CommonUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import anim.FlipAnimation;
import cn.com.elnetor.app.itasktour.activity.TakePhotoNewActivity;
import cn.com.elnetor.app.itasktour.view.dialog.AnswerResultDialog;
import cn.com.elnetor.app.itasktour.view.dialog.AsideDialog;
import cn.com.elnetor.app.itasktour.view.dialog.CommonDialog;
import cn.com.elnetor.app.itasktour.view.dialog.EquipNewDialog;
import cn.com.elnetor.app.itasktour.view.game.different.DiffItemBean;
import cn.com.elnetor.app.itasktour.view.game.different.ImagesUtil;
import cn.com.elnetor.app.itasktour.view.game.different.RadioGridView;
import cn.com.elnetor.app.itasktour.view.game.different.RatateItemView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import zxing.CaptureActivity;

/**
 * Implements the number wheel listener so that a wheel value matching an accepted answer is
 * submitted at once, and View.OnClickListener so that taps on the score header or the question
 * text reset the picture grid.
 */
public class TaskDetailView extends BaseGameView implements  NumbersWheelView.OnNumberChangeListener, View.OnClickListener {
    /**
     * 返回按钮
     */
    private ImageButton  ib_go_back;
    /**
     * 跳过按钮
     */
    private ImageButton task_detail_skip_btn;

    /**
     * 地图按钮
     */
    private ImageButton task_detail_map_btn;

    /**
     * 指南针按钮
     */
    private ImageButton task_detail_compass_btn;
    /**
     * Button with the aside speaker's avatar; updateView shows it only when the task has an aside
     * word.
     */
    private ImageButton task_detail_aside;
    private RelativeLayout task_detail_image_layer;
    /**
     * Holds the picture grid; setTypeDiff shows it only for question type 14.
     */
    private RelativeLayout task_detail_gridview_layer;
    private RelativeLayout rl_top_score;
    private RelativeLayout menu_layer;
    /**
     * Letter tiles and five blanks used by question type 11.
     */
    private RelativeLayout answer_qa_selection_layer;

    /**
     * Free-text answer row used by question type 0.
     */
    private LinearLayout answer_qa_layer;

    private TextView task_detail_question;
    private ImageView cover_img;
    private ImageView iv_pre_publish;
    private TextView lifetime;
    private TextView tv_title;
    private TextView task_view_detail_score;//当前积分

    private Button answer_btn;
    private EditText et_qa_answer;
    private Button btn_qa_answer_submit;

    private NumbersWheelView numbers_wheel_view;
    private ListView selection_question_list;
    private GridView qa_selector;
    /**
     * Choices for question type 1, read from the task in setTask and listed by
     * TextSelectorAdapter.
     */
    private List<String> selectionList;
    private RadioGridView pic_selector;
    private PictureSelectorAdapter pictureSelectorAdapter;
    private List<TextView> qaSelectedViewList; // list of view who selected char into blank
    /**
     * Holds every blank that is in use for the current answer, in display order, whether filled or
     * empty; its size is the answer length.
     */
    private List<TextView> qaUnSelectedViewList;
    /**
     * All five blank views from the layout, in order; the submitted answer is read from these.
     */
    private List<TextView> initialTextViewList;

    private TaskBean mTaskBean;
    private String mTripId;//当前旅行 id
    private String myTeamId;//队伍id

    private OnTaskDetailListener mOnTaskDetailListener;
    private OnBackClickListener mOnBackClickListener;

    /**
     * Makes the opening aside dialog show only once per task; setTask resets it to false.
     */
    private boolean preAsideshowed = false;
    /**
     * Makes the success aside dialog show only once per task; setTask resets it to false.
     */
    private boolean afterAsideShowed;
    /**
     * Equipment messages queued by getANewEquip, shown one dialog each, first in first out, after
     * a correct answer.
     */
    private List<MessageTeamBean> newEquipList;

    /**
     * The one dialog this view currently owns; code that opens a new dialog first dismisses the
     * one stored here.
     */
    private Dialog dialog;
    /**
     * A usual trip disables skipping, both in the skip image and in the skip click check.
     */
    private boolean mIsUsualTrip = false;

    private boolean mShowBaseTask = false;//是否显示任务背后的地图（查看地图时会显示）
    private List<DiffItemBean> diffItemBeanArrayList;
    private int photohuntColumns;//拼图的列数
    /**
     * A clue task cannot be skipped, and it shows menu_layer.
     */
    private boolean mIsClue;
    /**
     * The lifetime countdown of the current task; updateView cancels it before starting a new one.
     */
    private CountTimer mCountTimer;

    public boolean isClue() {
        return mIsClue;
    }
    /**
     * Every constructor calls init after super, so the layout is inflated however the view is
     * created.
     */
    public TaskDetailView(Context context) {
        super(context);
        init();
    }

    public TaskDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TaskDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument View constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TaskDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 初始化视图和点击事件
     */
    protected void init() { super.init();
        GAME_VIEW_TAG = 5;
        // Passing this as the root attaches the layout's views as children, which lets the
        // findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_task_detail, this);

        task_view_detail_score = (TextView) findViewById(R.id.task_view_detail_score);
         ib_go_back = (ImageButton)findViewById(R.id.ib_go_back);
        task_detail_aside = (ImageButton) findViewById(R.id.task_detail_aside);
        task_detail_skip_btn = (ImageButton) findViewById(R.id.task_detail_skip_btn);
        task_detail_map_btn = (ImageButton) findViewById(R.id.task_detail_map_btn);
        task_detail_compass_btn = (ImageButton) findViewById(R.id.task_detail_compass_btn);

        task_detail_image_layer = (RelativeLayout) findViewById(R.id.task_detail_image_layer);
        task_detail_gridview_layer = (RelativeLayout) findViewById(R.id.task_detail_gridview_layer);
        rl_top_score = (RelativeLayout)findViewById(R.id.rl_top_score);
        task_detail_question = (TextView) findViewById(R.id.task_detail_question);
        cover_img = (ImageView) findViewById(R.id.cover_img);
        iv_pre_publish = (ImageView) findViewById(R.id.iv_pre_publish);
        lifetime = (TextView) findViewById(R.id.lifetime);

        tv_title = (TextView)findViewById(R.id.tv_title);
        menu_layer = (RelativeLayout)findViewById(R.id.menu_layer);

        answer_btn = (Button) findViewById(R.id.answer_btn);
        answer_qa_selection_layer = (RelativeLayout) findViewById(R.id.answer_qa_selection_layer);
        answer_qa_layer = (LinearLayout) findViewById(R.id.answer_qa_layer);//quick answer layer

        et_qa_answer = (EditText) findViewById(R.id.et_qa_answer);
        btn_qa_answer_submit = (Button) findViewById(R.id.btn_qa_answer_submit);

        numbers_wheel_view = (NumbersWheelView) findViewById(R.id.numbers_wheel_view);
        selection_question_list = (ListView) findViewById(R.id.selection_question_list);
        pic_selector = (RadioGridView) findViewById(R.id.pic_selector);
        qa_selector = (GridView) findViewById(R.id.qa_selector);
        // Wheel changes go to onNumberChange, which submits only values that match an accepted
        // answer.
        numbers_wheel_view.setOnNumberChangeListener(this);
        wrong_shake_view = (View) findViewById(R.id.wrong_shake_view);

        ib_go_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackClickListener != null) mOnBackClickListener.OnBackClick();
            }
        });
        answer_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toDoTask();
            }
        });

        task_detail_skip_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping is offered only when the task can be ignored, the trip is not usual and
                // the task is not a clue; setTask uses the same test to choose the next_normal
                // image.
                if (mTaskBean.canIgnore && !mIsUsualTrip && !mIsClue) {
                    new CommonDialog.Builder(getContext())
                            .setTitle(getContext().getString(R.string.giveup_warning_message))
                            .setConfirmText(getContext().getString(R.string.giveup))
                            .setCancelText(getContext().getString(R.string.let_me_see))
                            .setCancelListener(new CommonDialog.OnCancelClickListener() {
                                @Override
                                public void OnCancel(CommonDialog dialog) {

                                }
                            })
                            .setConfirmListener(new CommonDialog.OnConfirmClickListener() {
                                @Override
                                public void OnConfirm(CommonDialog dialog) {
                                    // Sends an empty answer with the ignore flag set; an INGORE
                                    // reply tells the listener of success and closes the view.
                                    checkAnswer("",true);
                                }
                            })
                            .create().show();
                } else {
                    // When skipping is not allowed, the host is told through onSkipBtnUbableClick
                    // instead.
                    if (mOnTaskDetailListener != null)
                        mOnTaskDetailListener.onSkipBtnUbableClick();
                }
            }
        });
        task_detail_compass_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnTaskDetailListener != null)
                    mOnTaskDetailListener.onCompassClick();
            }
        });
        task_detail_map_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnTaskDetailListener != null) {
                    // While the map is shown checkAfterAside returns at once; appearAnimation
                    // clears this flag again.
                    mShowBaseTask = true;
                    mOnTaskDetailListener.onMapClick();
                }

            }
        });
        cover_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnTaskDetailListener != null)
                    mOnTaskDetailListener.onCoverImageClick(mTaskBean.img);
            }
        });
        initQA();

        // Both views go to this class's onClick, which resets the picture grid when it is visible.
        rl_top_score.setOnClickListener(this);
        task_detail_question.setOnClickListener(this);
    }

    /**
     * 根据题目不同的类型，有不同的进入路线，本view只负责调用摄像头、ar、二维码扫描的接口
     */
    private void toDoTask(){
        // Only types 2, 5 and 6 start another screen here; each registers a static result listener
        // first and then starts the screen, so the result comes back to checkAnswer.
        switch (mTaskBean.question_type){
            case 2:
                // An empty description falls back to the new mission string as the photo screen's
                // title.
                if (TextUtils.isEmpty(mTaskBean.description)) {
                    TakePhotoNewActivity.setTripInfo(mTripId,""+myTeamId,getContext().getString(R.string.new_mission));
                } else {
                    TakePhotoNewActivity.setTripInfo(mTripId,myTeamId,mTaskBean.description);
                }
                // A successful upload sends the picture URL as the answer; a failed one shows a
                // toast. Nothing happens when no task listener is set.
                TakePhotoNewActivity.setOnPictureUpLoadListener(new TakePhotoNewActivity.PictureUploadListener() {
                    @Override
                    public void OnPictureUpLoad(boolean success,String pictureUrl) {
                        if(mOnTaskDetailListener!=null){
                            if(success){
                                checkAnswer(pictureUrl,false);
                            }else{
                                 ToastUtil.show(getContext(),"上传图片失败");
                            }
                        }
                    }
                });

                TakePhotoNewActivity.launch(getContext(), 0, 0, 1);

                break;
            case 5:
                Intent intent = new Intent(getContext(), CaptureActivity.class);
                // The scanned text is sent unchanged as the answer.
                CaptureActivity.setOnQRResultListener(new CaptureActivity.OnQRResultListener() {
                    @Override
                    public void onQRResult(String result) {
                        checkAnswer(result,false);
                    }
                });
                getContext().startActivity(intent);
                break;
            case 6:
                Intent arIntent = new Intent(getContext(), ARActivity.class);
                // The AR screen receives the task; on success an empty answer is sent, and on
                // failure nothing is sent.
                ARActivity.setTask(mTaskBean);
                ARActivity.setOnARResultListener(new ARActivity.OnARResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        if(success){
                            checkAnswer("",false);
                        }
                    }
                });
                getContext().startActivity(arIntent);
                break;
        }
    }
    /**
     * 初始化快速答题的视图，
     */
    private void initQA() {
        btn_qa_answer_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within 1000 ms are refused with a toast, and nothing is sent.
                if (!CommonUtil.isFastClick(1000)) {
                    ToastUtil.show(getContext(), R.string.click_too_frequently);
                    return;
                }
                // The text is trimmed, so an answer made only of spaces is never sent.
                String answer = et_qa_answer.getText().toString().trim();
                if (!TextUtils.isEmpty(answer)) {
                    checkAnswer(answer,false);
                }
            }
        });
    }

    /**
     * 向服务器提交答案并处理结果
     * @param answer 答案
     * @param ingore 是否选择跳过
     */
    private void checkAnswer(String answer,boolean ingore) {
        // Builds the request body; timeOut is always false from here, and ingore is true only for
        // a skip.
        JSONObject answerObj = new JSONObject();
        try {
            answerObj.put("answer", answer);
            answerObj.put("taskId", mTaskBean.id);
            answerObj.put("teamId", myTeamId);
            answerObj.put("tripId", mTripId);
            answerObj.put("ingore", ingore);
            answerObj.put("timeOut", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is parsed in onSuccess; onError only clears waitingResult, so the player can
        // answer again.
        HttpRequestHelper.getInstance().answer(answerObj, new HttpRequestHelperListenr() {
            //提交答案后的回调
            @Override
            public void onRequest(String url, boolean isRequesting) {
            }
            @Override
            public void onSuccess(String result, String url, int actionId) {
                // Clearing the flag lets the drag list send again, after either a success or an
                // error reply.
                waitingResult = false;
                try {
                    JSONObject answerResult = new JSONObject(result);
                    // optInt gives 0 when a key is missing, so a reply without a score shows 0.
                    final int score = answerResult.optInt("score");
                    final int totalScore = answerResult.optInt("totalScore");
                    String task_result = answerResult.optString("taskResult");
                    // An over-answered reply is rewritten to FINISH, so it takes the success
                    // branch and shows the correct-answer dialog.
                    if ("OVERSWER".equals(task_result)) task_result = "FINISH";
                    int answerCount = answerResult.optInt("answerCount");
                    // On a wrong answer the widget of the current type is reset: drag items for
                    // type 1, blanks and tiles for type 11, and the picture pieces for type 14.
                    if ("ERROR".equals(task_result)) {
                        shake();
                        if(mTaskBean!=null && mTaskBean.question_type == 1){
                            clearDragItemList();
                        }
                        if(mTaskBean!=null && mTaskBean.question_type ==11){
                            resetQASelection();
                            updateQaSelectedViewList(null);
                        }
                        if(mTaskBean!=null && mTaskBean.question_type == 14){
                            if(pic_selector.getVisibility() == VISIBLE)
                                pic_selector.resetAllItem();
                        }
                        // Posted 200 ms later through the submit button's handler, after the
                        // resets above have run.
                        btn_qa_answer_submit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAnswerResultDialog(false,score, UserInfoBean.getMyInfo().firstName, false);
                            }
                        }, 200);
                    } else if ("FINISH".equals(task_result)) {

                        showAnswerResultDialog(true,score, UserInfoBean.getMyInfo().firstName, false);

                    } else if ("OVERSWER".equals(task_result)) {
                        ToastUtil.show(getContext(), "已超过答题次数");
                        disappear();
                    } else if ("INGORE".equals(task_result) || "LOCATION_TASK_MISS".equals(task_result)) {
                        if (mOnTaskDetailListener != null)
                            mOnTaskDetailListener.onGetAnswerResult(true);
                        disappear();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String errorMsg, String url, int actionId) {
                waitingResult = false;
            }

            @Override
            public void onBadNetwork(String url) {
            }
        });
    }

    /**
     * A task set this way is never treated as a clue.
     */
    public void setTask(TaskBean taskBean) {
        setTask(taskBean,false);
    }
    /**
     * 设置当前任务信息
     *
     * @param taskBean
     */
    public void setTask(TaskBean taskBean, boolean isClue) {
        // A null task is ignored, and the previous task stays on screen.
        if (taskBean != null) {
            mIsClue = isClue;
            mTaskBean = taskBean;
            selectionList = mTaskBean.getSelectionList();
            // Equipment queued for the previous task is dropped.
            if (newEquipList != null) newEquipList.clear();

            // A zero latitude or longitude counts as no location; only the map button is disabled,
            // while the compass button only changes its image.
            if (taskBean.laititude == 0 || taskBean.longtitude == 0) {
                task_detail_compass_btn.setImageResource(R.drawable.compass_disable);
                task_detail_map_btn.setImageResource(R.drawable.map_disable);
                task_detail_map_btn.setEnabled(false);
            } else {
                task_detail_compass_btn.setImageResource(R.drawable.compass_normal);
                task_detail_map_btn.setImageResource(R.drawable.map_normal);
                task_detail_map_btn.setEnabled(true);
            }
            if (!taskBean.canIgnore || mIsUsualTrip || isClue) {
                task_detail_skip_btn.setImageResource(R.drawable.next_disable);
            } else {
                task_detail_skip_btn.setImageResource(R.drawable.next_normal);
            }
            // Resetting both flags lets the new task's asides show.
            preAsideshowed = false;
            afterAsideShowed = false;
            updateView();
        }
    }

    public TaskBean getTask() {
        return mTaskBean;
    }

    /**
     * Hides every answer view and clears the text field; updateView then shows the one its type
     * needs.
     */
    private void visibleAllAnswerViews() {
        et_qa_answer.setText("");
        task_detail_image_layer.setVisibility(View.GONE);
        answer_qa_layer.setVisibility(View.GONE);
        answer_btn.setVisibility(View.GONE);
        answer_qa_selection_layer.setVisibility(View.GONE);

        numbers_wheel_view.setVisibility(View.GONE);
        pic_selector.setVisibility(View.GONE);
        selection_question_list.setVisibility(View.GONE);
        wrong_shake_view.setVisibility(View.GONE);

        // setting layout per type
        rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_top_round);
        // A clue shows the menu layer; nothing in this method hides it again.
        if(mIsClue){
            menu_layer.setVisibility(VISIBLE);
        }
    }

    /**
     * 更新题目分数和图片等
     */
    private void updateView() {
        visibleAllAnswerViews();
        task_detail_image_layer.setVisibility(View.VISIBLE);
        cover_img.setVisibility(GONE);
        // The aside button opens an AsideDialog with the task's aside data and stores it in
        // dialog, so later steps can dismiss it.
        if (!TextUtils.isEmpty(mTaskBean.getAsideWord())) {
            task_detail_aside.setVisibility(View.VISIBLE);
            CommonUtil.showCircleNetImage(getContext(), task_detail_aside, R.drawable.invalid_avatar, mTaskBean.getAsideAvatar());
            task_detail_aside.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.getAsideWord())) {
                        dialog = new AsideDialog(getContext());
                        ((AsideDialog) dialog).setAsideData(mTaskBean.getAsideName(), mTaskBean.getAsideWord(), mTaskBean.getAsideAvatar());
                        dialog.show();
                    }
                }
            });
        } else {
            task_detail_aside.setVisibility(View.GONE);
        }
        // The cover width is dip2px(324); if that is 648 px, the height is 648 for type 14 and 324
        // otherwise.
        if (mTaskBean.img != null) {
            cover_img.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cover_img.getLayoutParams();
            params.width = DisplayUtil.dip2px(getContext(),324);
            if(mTaskBean.question_type == 14){
                params.height = params.width;
            }else{
                params.height = params.width/2;
            }
            cover_img.setLayoutParams(params);
            // The type 14 picture is drawn unrounded, since it is cut into pieces; the other types
            // get a rounded image.
            if(mTaskBean.question_type == 14)
                CommonUtil.showNetImage(getContext(), cover_img, R.drawable.banner, mTaskBean.img);
            else
                CommonUtil.showRoundNetImage(getContext(), cover_img, R.drawable.banner, mTaskBean.img, 3);

        }
        // The literal text "null" from the task is shown as empty.
        task_detail_question.setText("null".equals(mTaskBean.question) ? "" : mTaskBean.question);
        task_view_detail_score.setText(""+mTaskBean.score);//当前积分
        // Cancelling the old timer first keeps two timers from writing to lifetime.
        if (mCountTimer != null) mCountTimer.cancel();
        // lifeTime is in seconds; for 30 the label shows "30s", the timer runs for 30000 ms and
        // ticks each 1000 ms, and opentime records when it started in milliseconds.
        if (mTaskBean.lifeTime != 0) {
            lifetime.setVisibility(View.VISIBLE);
            int time = mTaskBean.lifeTime;
            mTaskBean.opentime = new Date().getTime();
            lifetime.setText(time + "s");
            mCountTimer = new CountTimer(time * 1000, 1000);
            mCountTimer.start();
        } else {
            lifetime.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(mTaskBean.description)){
            tv_title.setText(mTaskBean.description);
        }
        // Each case shows one widget; all types except 14 call setTypeDiff(false) to use the
        // normal cover layout.
        switch (mTaskBean.question_type) {
            case 0:
                answer_qa_layer.setVisibility(View.VISIBLE);
                setTypeDiff(false);
                break;
            case 1:
                selection_question_list.setVisibility(View.VISIBLE);
                selection_question_list.setAdapter(new TextSelectorAdapter());
                setTypeDiff(false);
                break;
            case 2:
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.drawable.btn_take_pic);
                setTypeDiff(false);
                break;
            case 5:
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.drawable.btn_task_qr);
                setTypeDiff(false);
                break;
            case 6:
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.drawable.btn_ar);
                setTypeDiff(false);
                break;
            case 7:
                // Type 7 needs at least one accepted answer; its length sets the wheel columns, so
                // "2048" gives 4 columns. Without an answer the method returns before setTypeDiff.
                if (mTaskBean.user_answers == null || mTaskBean.user_answers.size() == 0) return;
                int columnNum = mTaskBean.user_answers.get(0).length();
                numbers_wheel_view.setColumnNumber(-1, columnNum);
                numbers_wheel_view.show(true, -1, "", "");
                setTypeDiff(false);
                break;
            case 11:
                setQASelection();
                setTypeDiff(false);
                break;
            case 13:
                answer_btn.setVisibility(View.VISIBLE);
                answer_btn.setBackgroundResource(R.drawable.btn_record);
                setTypeDiff(false);
                break;
            case 14:
                // latticeType is both the grid column count and the side of the piece grid; the
                // loading background stays until the pieces are ready.
                photohuntColumns = mTaskBean.latticeType;
                setTypeDiff(true);
                pic_selector.setBackgroundResource(R.drawable.photo_loading);
                pic_selector.setVisibility(VISIBLE);
                break;
        }

    }

    /**
     * 拼图的时候需要另坐设置
     */
    private void setTypeDiff(boolean isTypeDiff){
        // True switches to the picture grid layout and cuts the cover image into pieces; false
        // restores the normal cover layout.
        if(isTypeDiff){
            cover_img.setVisibility(View.GONE);
            task_detail_gridview_layer.setVisibility(VISIBLE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_round);//设置成上下左右都支持圆角
            // Pieces are made only when there is an image and a nonzero lattice size; otherwise
            // the grid keeps its loading background.
            if(mTaskBean.img!=null && mTaskBean.latticeType != 0){
                AppOperator.runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Glide's blocking get() waits for a 324 by 324 bitmap, which is why
                            // this work is handed to AppOperator.runOnThread.
                            Bitmap bt = Glide.with(getContext()).asBitmap().load(CommonUtil.getImagePath(mTaskBean.img, null, -1)).into(324, 324).get();
                            diffItemBeanArrayList = ImagesUtil.createInitBitmaps(mTaskBean.latticeType,bt,getContext());
                            if(diffItemBeanArrayList!=null){
                                pictureSelectorAdapter = new PictureSelectorAdapter(diffItemBeanArrayList);
                                // View changes are posted through pic_selector 100 ms later, so
                                // they run through the view's handler rather than on the loading
                                // thread.
                                pic_selector.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        pic_selector.setBackgroundResource(R.color.transparent_color);
                                        pic_selector.setNumColumns(photohuntColumns);
                                        pic_selector.setAdapter(pictureSelectorAdapter);
                                    }
                                },100);
                                // Once every piece is done, the clicked position plus one is sent
                                // as the answer, so position 2 sends "3"; repeated taps within
                                // 1000 ms are refused.
                                pic_selector.setOnRadioItemClickListener(new RadioGridView.OnRadioItemClickListener() {
                                    @Override
                                    public void onItemClick(boolean isAllFinish,int pos) {
                                        if(isAllFinish){
                                            if (!CommonUtil.isFastClick(1000)) {
                                                ToastUtil.show(getContext(), R.string.click_too_frequently);
                                                return;
                                            }
                                            //答题，传参数
                                            checkAnswer(((pos + 1)+""),false);
                                        }

                                    }
                                }, true);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }else{
            // A task without an image keeps the cover hidden.
            cover_img.setVisibility(mTaskBean.img == null ? GONE : VISIBLE);
            task_detail_gridview_layer.setVisibility(GONE);
            rl_top_score.setBackgroundResource(R.drawable.bg_task_detail_top_round);//设置成只支持上左右圆角

        }
    }

    /**
     * 设置快速回答视图 ，拖动
     */
    private void setQASelection() {
        // The tile adapter splits qaSelection into single characters and shuffles them.
        answer_qa_selection_layer.setVisibility(View.VISIBLE);
        qa_selector.setAdapter(new QaSelectorAdapter(mTaskBean.qaSelection));

        // The three lists are created once and reused for later tasks.
        if (qaUnSelectedViewList == null || qaSelectedViewList == null) {
            qaUnSelectedViewList = new ArrayList<>();
            qaSelectedViewList = new ArrayList<>();
            initialTextViewList = new ArrayList<>();
        }
        // Blanks used by the previous task are hidden before the lists are cleared.
        for(TextView view : qaUnSelectedViewList) {
            view.setVisibility(View.GONE);
        }
        qaUnSelectedViewList.clear();
        qaSelectedViewList.clear();
        initialTextViewList.clear();

        // Five fixed blank views, so at most five characters can be filled.
        initialTextViewList.add((TextView) findViewById(R.id.answer_text1));
        initialTextViewList.add((TextView) findViewById(R.id.answer_text2));
        initialTextViewList.add((TextView) findViewById(R.id.answer_text3));
        initialTextViewList.add((TextView) findViewById(R.id.answer_text4));
        initialTextViewList.add((TextView) findViewById(R.id.answer_text5));

        for (final TextView tv : initialTextViewList) {
            tv.setText("");
        }

        if(mTaskBean.user_answers ==null || mTaskBean.user_answers.size() == 0) return;
        // The blank count is the length of the first accepted answer. Only five blank views exist,
        // so the count is capped at the size of initialTextViewList.
        int number = Math.min(mTaskBean.user_answers.get(0).length(), initialTextViewList.size());
        // Only the first number blanks are shown and tracked; the rest stay hidden and empty.
        for (int i = 0; i < number; i++) {
            final TextView tv = (TextView)initialTextViewList.get(i);
            tv.setVisibility(View.VISIBLE);
            qaUnSelectedViewList.add(tv);
        }

        for (final TextView qatext : qaUnSelectedViewList) {
            qatext.setVisibility(View.VISIBLE);
            qatext.setText("");
            // Tapping a blank empties it and frees the tile whose position matches its tag.
            qatext.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    qatext.setText("");
                    updateQaSelectedViewList(qatext);
                }
            });
        }
    }

    /**
     * Set by the drag list before it submits, and cleared by the server reply, so a second drag
     * cannot send while one answer is pending.
     */
    private boolean waitingResult;

    /**
     * 答题错误时的处理
     */
    public void onWrongAnswer() {
        shake();
    }

    /**
     * 隐藏
     */
    @Override
    public void disappearAnimation() {
        // Clearing the shared piece list and notifying the adapter empties the grid before the
        // view slides out to the right.
        if(diffItemBeanArrayList!=null){
            diffItemBeanArrayList.clear();
            if (pictureSelectorAdapter != null) pictureSelectorAdapter.notifyDataSetChanged();
        }
        AnimationUtil.rightOut(TaskDetailView.this);
    }

    @Override
    protected void afterDisappear() {
        // The dismiss listener is removed first, so dismissing here does not start the equipment
        // chain.
        super.afterDisappear();
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            dialog = null;
        }
        tv_title.setText("");
    }

    /**
     * after answer question , check if aside have dialog;
     */
    private void checkAfterAside() {
        // Runs when the correct-answer dialog closes. While the map is shown nothing happens, and
        // the chain is not resumed here.
        if (mTaskBean == null || mShowBaseTask) return;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The success text shows once in an aside dialog, and its dismissal moves on to the
        // equipment queue.
        if (!TextUtils.isEmpty(mTaskBean.getSuccess_desc()) && !afterAsideShowed) {
            AsideDialog asideDialog = new AsideDialog(getContext());
            asideDialog.setAsideData(mTaskBean.getAsideNameAfter(), mTaskBean.getSuccess_desc(), mTaskBean.getAsideAvatarAfter());
            asideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkEquipDialogShow();
                }

            });
            asideDialog.show();
            afterAsideShowed = true;
            dialog = asideDialog;
        } else if (getVisibility() == View.VISIBLE) {
            checkEquipDialogShow();
        }
    }

    /**
     * Appends to the queue; checkEquipDialogShow shows the item after the next correct answer.
     */
    public void getANewEquip(MessageTeamBean bean) {
        if (newEquipList == null) {
            newEquipList = new ArrayList<>();
        }
        newEquipList.add(bean);
    }

    private void checkEquipDialogShow() {
        // Shows the queued items one at a time: cancelling a dialog calls this method again for
        // the next item. With two items queued, two dialogs show; when the queue is empty the
        // listener is told of success and the view disappears.
        if (getVisibility() == GONE) return;
        if (newEquipList != null && newEquipList.size() > 0) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            MessageTeamBean equip = newEquipList.remove(0);
            EquipNewDialog equipNewdialog = new EquipNewDialog(getContext());
            equipNewdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    checkEquipDialogShow();
                }

            });
            equipNewdialog.setOnEquipItemClickListener(new EquipNewDialog.OnEquipItemClickListener() {
                @Override
                public void OnEquipItemClick(String imagePath) {
                    // The equipment's image path goes to the host.
                    if (mOnTaskDetailListener != null)
                        mOnTaskDetailListener.onNewEquipClickListener(imagePath);
                }

            });
            equipNewdialog.setData(equip.getActiondata());
            equipNewdialog.show();
            dialog = equipNewdialog;
        } else {
            if (mOnTaskDetailListener != null) mOnTaskDetailListener.onGetAnswerResult(true);
            disappear();
        }
    }

    /**
     * 出现动画
     */
    @Override
    public void appearAnimation() {
        // Scales from 125/300 of the width and 105/320 of the height up to full size about the
        // centre, while flipping from -90 to 0 degrees, over 200 ms with deceleration; the end
        // calls afterAppearAnimation.
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(125f/300,1f,105f/320,1f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        FlipAnimation rotateAnimation = new FlipAnimation();
        rotateAnimation.setDegrees(-90, 0);
        set.setInterpolator(new DecelerateInterpolator());
        set.addAnimation(scaleAnimation);
        set.addAnimation(rotateAnimation);
        set.setDuration(200);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                afterAppearAnimation();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(set);
        setVisibility(View.VISIBLE);
        // Reset on every appearance, so checkAfterAside works again after returning from the map.
        mShowBaseTask = false;
    }

    @Override
    protected void beforeAppearAnimation() {
        // Dismisses any stored dialog, then shows the opening aside once per task and keeps it in
        // dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.getAsideWord()) && !preAsideshowed) {
            AsideDialog dialog1 = new AsideDialog(getContext());
            dialog1.setAsideData(mTaskBean.getAsideName(), mTaskBean.getAsideWord(), mTaskBean.getAsideAvatar());
            dialog1.show();
            dialog = dialog1;
            preAsideshowed = true;
        }
        if (mTaskBean != null && !TextUtils.isEmpty(mTaskBean.description)) {
            tv_title.setText(mTaskBean.description);
        }
    }

    @Override
    public void onNumberChange(String result) {
        // Only a wheel value found among the accepted answers is sent; for answers ["1234"], a
        // wheel value of "1234" submits and any other value sends nothing.
        boolean correct = mTaskBean.user_answers.contains(result);
        if (correct) {
            checkAnswer(result,false);
        }
    }

    /**
     * 快速答题类型，即拖拽
     * @param text
     * @param item
     * @param possition
     * @return
     */
    private boolean isFinishQASelectionAnswer(String text, TextView item,int possition) {
        // Writes the letter into the first empty blank, in blank order. The blank and the letter
        // cell are both tagged with the cell position so a later removal can match them. The
        // answer counts as complete once every blank is in qaSelectedViewList. Example: with 3
        // blanks, filling the third makes both sizes 3. If no blank is empty, the letter cell is
        // released and it returns false.
        boolean completedAnswer = true;
        // The blank that receives the letter, or null when all blanks are filled.
        TextView freeTextView = null;
        for (TextView qatext : qaUnSelectedViewList) {
            if (!qatext.getText().toString().isEmpty()) {
                continue;
            } else {
                qatext.setText(text);
                qatext.setTag(possition);
                item.setTag(possition);
                freeTextView = qatext;
                break;
            }
        }
        if (freeTextView != null) {
            if (!qaSelectedViewList.contains(freeTextView)) {
                qaSelectedViewList.add(freeTextView);
            }
            if (qaUnSelectedViewList.size() != qaSelectedViewList.size()) {
                completedAnswer = false;
            }
        } else {
            // With no free blank, the tile goes back to unselected and white text, and nothing is
            // written.
            item.setSelected(false);
            item.setTextColor(Color.parseColor("#ffffff"));
            completedAnswer = false;
        }
        return completedAnswer;
    }
    /**
     * 去除被选中的文本
     * @param item
     */
    private void removeSelectedWord(TextView item) {
        // Finds the filled blank whose tag equals the tile's position and empties it. The blank
        // stays in qaSelectedViewList; the contains check in isFinishQASelectionAnswer stops it
        // being added twice when it is filled again.
        for (TextView qatext : qaSelectedViewList) {
            if (!qatext.getText().toString().isEmpty() && ((int)qatext.getTag()) == (int)item.getTag()) {
                qatext.setText("");
                break;
            }
        }
    }
    /**
     * 重置快速题型为最初状态
     */
    private void resetQASelection() {
        // Empties every blank in use and removes each from the selected list; the tiles are reset
        // separately by updateQaSelectedViewList(null).
        if (qaUnSelectedViewList == null || qaSelectedViewList == null) return;
        for (TextView qatext : qaUnSelectedViewList) {
            qatext.setVisibility(View.VISIBLE);
            qatext.setText("");
            qaSelectedViewList.remove(qatext);
        }

    }

    /**
     * 从最后一个开始，删除一个已填入的字
     */
    private void deleteQaAnswerByOne() {
        // Scans from the last blank backwards and empties the first filled one; for blanks "A",
        // "B", "" it empties "B". Tiles are not reset here.
        for (int i = qaUnSelectedViewList.size() - 1; i >= 0; i--) {
            TextView qatext = qaUnSelectedViewList.get(i);
            if (!TextUtils.isEmpty(qatext.getText().toString().trim())) {
                qatext.setText("");
                qaSelectedViewList.remove(qatext);
                break;
            }
        }
    }

    /**
     *  拖拽类型和选择类型 根据tag更新
     * @param item 为空时，重置全部选字，不为空时，只更新一个
     */
    private void updateQaSelectedViewList(TextView item) {
        // Matches tiles by index, which relies on the grid having a child at each adapter
        // position.
        if (item == null) {
            ListAdapter adapter = qa_selector.getAdapter();
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                TextView textView = (TextView) qa_selector.getChildAt(i);
                textView.setSelected(false);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            // Nothing happens when no blank is filled or the blank has no tag, since it was never
            // filled by a tile.
            if (qaSelectedViewList == null || qaSelectedViewList.size() == 0 || item.getTag() == null) {
                return;
            }
            qaSelectedViewList.remove(item);
            int id = (int)item.getTag();
            ListAdapter adapter = qa_selector.getAdapter();
            int count = adapter.getCount();

            for (int i = 0; i < count; i++) {
                // A tile's item id is its position, the same number isFinishQASelectionAnswer
                // stored as the blank's tag.
                int tag = (int) adapter.getItemId(i);
                if (id==tag) {
                    TextView v = (TextView) qa_selector.getChildAt(i);
                    v.setSelected(false);
                    v.setTextColor(Color.parseColor("#ffffff"));
                    break;
                }
            }
        }
    }
    /**
     * 抖动，答错后的视图
     */
    private View wrong_shake_view;

    /**
     * Shakes the whole view with shake_anim, showing the overlay from the start of the animation
     * until its end.
     */
    private void shake() {
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
        shake.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                wrong_shake_view.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                wrong_shake_view.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(shake);
    }

    /**
     * 关于队伍和旅行的信息，提交答案的时候需要用
     * @param team
     * @param trip
     */
    public void setTeamAndTrip(TeamInfoBean team, TripBean trip) {
        // Both objects must be non-null, or neither id changes; the ids are stored as strings.
        if ( team!= null && trip != null) {
            myTeamId =  "" + team.getId();
            mTripId =  "" + trip.getId();
        }
    }
    /**
     * Stores the strings as given, with no null check.
     */
    public void setTeamIdAndTripId(String teamId,String tripID){
        this.myTeamId = teamId;
        this.mTripId =  tripID;
    }
    public void setTripType(boolean isUsualTrip) {
        mIsUsualTrip = isUsualTrip;
    }

    /**
     * 显示预加载的图片
     */
    public void showPrePublishImg() {
        // Only shows the image; nothing in this class hides it again.
        if (iv_pre_publish != null) iv_pre_publish.setVisibility(View.VISIBLE);
    }

    /**
     * 按下控件时缩小，松开或移出时恢复
     * @param view
     */
    private void setCanZoomView(View view) {
        // Shrinks the view to 0.9 on touch down and restores it on release. Moving outside the
        // view's drawing rect restores the size early and sets cancelled, so the following up
        // event does not scale again. Returning false lets normal click handling go on.
        if (view == null) return;
        view.setOnTouchListener(new OnTouchListener() {
            Rect rect = new Rect();
            boolean cancelled;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        scaleTo(v, 0.9f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (!cancelled)
                            scaleTo(v, 1f);
                        else cancelled = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The rect is filled on the first move and reused after that.
                        if (rect.isEmpty()) {
                            v.getDrawingRect(rect);
                        }
                        if (!rect.contains((int)event.getX(), (int)event.getY())) {
                            scaleTo(v, 1f);
                            cancelled = true;
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void scaleTo(View v, float m) {

        // From API 11 the view's scale properties are used; before that the layout size is divided
        // by the last factor, stored in the tag, and multiplied by the new one. For example, width
        // 100 at scale 1 becomes 90 at 0.9, and 90 / 0.9 * 1 gives 100 again.
        if (Build.VERSION.SDK_INT >= 11) {
            v.setScaleX(m);
            v.setScaleY(m);
        } else {
            float scale = 1f;
            if (v.getTag(Integer.MIN_VALUE) != null)
                scale = (float)v.getTag(Integer.MIN_VALUE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
            params.width = (int)(params.width / scale * m);
            params.height = (int)(params.height / scale * m);
            v.setTag(Integer.MIN_VALUE, m);
        }
    }

    /**
     * 答题结果提示图
     * @param success
     * @param score
     * @param name
     * @param ignore
     */
    public void showAnswerResultDialog(boolean success,int score, String name,boolean ignore){
        // Ignore only closes the view. A correct answer shows a 1500 ms dialog whose dismissal
        // starts checkAfterAside; a wrong one shows half the score as the remaining count, so 10
        // shows "5", and leaves the view open for another try.
        if (ignore) {
            disappear();
        } else {
            AnswerResultDialog.Builder builder = new AnswerResultDialog.Builder(getContext());
            if (success) {
                builder.userName(name)
                        .setCenterImg(R.drawable.answer_correct)
                        .setScore(score)
                        .setCountTime(1500).setSuccess(true).setDialogDismiss(new AnswerResultDialog.OnDialogdimissListener() {
                    @Override
                    public void OnDialogDismiss(boolean isAnswerSuccess, AnswerResultDialog answerResultDialog) {
                        checkAfterAside();
                    }
                }).create().show();
            } else {
                builder.userName(name).
                        setTaskBean(mTaskBean)
                        .setCenterImg(R.drawable.answer_wrong)
                        .setRemainCount(""+score/2)
                        .setCountTime(1500)
                        .setDialogDismiss(new AnswerResultDialog.OnDialogdimissListener() {
                    @Override
                    public void OnDialogDismiss(boolean isAnswerSuccess, AnswerResultDialog answerResultDialog) {

                    }
                }).create().show();
            }
        }
    }

    public void setOnTaskDetailListener(OnTaskDetailListener l) {
        mOnTaskDetailListener = l;
    }


    @Override
    public void onPause() {
        // Dismisses without the dismiss listener, so no follow-up dialog starts; unlike
        // afterDisappear, the dialog field is kept.
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    /**
     * Callbacks to the host screen; every call site here checks for a null listener first.
     */
    public interface OnTaskDetailListener {
        void onSkipBtnUbableClick();

        void onGetAnswerResult(boolean success);

        void onCompassClick();

        void onMapClick();

        void onNewEquipClickListener(String imgPath);

        void onCoverImageClick(String imgPath);
    }

    /**
     * 任务剩余时间倒计时 CountDownTimer
     */
    class CountTimer extends CountDownTimer {
        /**
         * @param millisInFuture   总时长
         * @param countDownInterval 间隔时间
         */
        public CountTimer(long millisInFuture, long countDownInterval) {
            // Both values are in milliseconds; updateView passes lifeTime times 1000 and a 1000 ms
            // tick.
            super(millisInFuture, countDownInterval);
        }

        /**
         * 计时完毕时触发
         */
        @Override
        public void onFinish() {
            // When the time runs out the label is only hidden; no answer is sent from here.
            Log.e("TaskView", "倒计时结束");
            lifetime.setVisibility(View.GONE);
        }

        /**
         * 计时过程显示
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds rounded down, so 29500 ms shows "29s".
            lifetime.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * 选择题
     */
    private class TextSelectorAdapter extends BaseAdapter {
        /**
         * One draggable row per choice; each row is inflated anew, and the dragged choice is sent
         * as the answer.
         */
        @Override
        public int getCount() {
            return selectionList.size();
        }

        @Override
        public Object getItem(int postion) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String selection = selectionList.get(position);
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_list_qa_selector, null);
            DragView dv_root = (DragView) v.findViewById(R.id.dv_root);
            dv_root.setMidText(selection);
            dv_root.setOnAnswerSubmitListener(new DragView.OnAnswerSubmitListener() {
                @Override
                public void onAnswerSubmit() {
                    // The waitingResult check lets only one drag send until the server replies.
                    if (!waitingResult) {
                        waitingResult = true;
                        checkAnswer(selection,false);
                    }
                }
            }, true);
            // Every row is recorded so that wrong answers and taps can reset the other rows; the
            // contains check skips duplicates.
            addDragItemList(dv_root);
            final DragView finalDv_root = dv_root;
            dv_root.setOnQqClickListener(new DragView.OnQqClickListener() {

                @Override
                public void onQqClickL() {
                    finalDv_root.setVisibility(VISIBLE);
                    // A tap on one row resets the drag state of all the others.
                    resetDragItemList(finalDv_root);
                }
            });
            return v;
        }
    }

    /**
     * Every DragView made by TextSelectorAdapter; ERROR replies reset all of them.
     */
    private List<DragView> mDragItemList;

    private void addDragItemList(DragView dragView){
        if(mDragItemList == null){
            mDragItemList = new ArrayList<>();
        }
        if(!mDragItemList.contains(dragView)){
            mDragItemList.add(dragView);
        }
    }
    private void resetDragItemList(DragView dragView){
        if(mDragItemList!=null){
            for(DragView dv:mDragItemList){
                if(dv != dragView){
                    dv.resetDragState();
                }
            }
        }
    }
    private void clearDragItemList(){
        if(mDragItemList!=null){
            for(DragView dv:mDragItemList){
                dv.resetDragState();
            }
        }
    }

    /**
     * 快速题型
     */
    private class QaSelectorAdapter extends BaseAdapter {
        List<String> letterList;

        /**
         * Each character of the answer becomes one tile, and the order is shuffled, so "ABC" may
         * show as "CAB".
         */
        public QaSelectorAdapter(String answer) {
            char[] answers = answer.toCharArray();
            letterList = new ArrayList<>();
            int length = answers.length;
            for (int i = 0; i < length; i++) {
                letterList.add(String.valueOf(answers[i]));
            }
            Collections.shuffle(letterList);
        }

        @Override
        public int getCount() {
            return letterList.size();
        }

        @Override
        public Object getItem(int postion) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the tile's id; blanks store it as their tag to find their
            // tile again.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = new TextView(getContext());
            convertView.setBackgroundResource(R.drawable.bg_qa_selection_item);
            convertView.setSelected(false);
            DisplayMetrics d = getContext().getResources().getDisplayMetrics();
            // Six tiles fit across the screen width minus 89 dp; with a 1080 px width and 178 px
            // for the margin, each tile is (1080 - 178) / 6 = 150 px square.
            int w = (d.widthPixels - DisplayUtil.dip2px(getContext(), 89)) / 6;
            int h = w;
            ((TextView) convertView).setLines(1);
            ((TextView) convertView).setTextSize(14);
            ((TextView) convertView).setTextColor(getResources().getColor(R.color.white));
            ((TextView) convertView).setGravity(Gravity.CENTER);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, h);
            convertView.setLayoutParams(params);
            ((TextView) convertView).setText(letterList.get(position));
            final View finalConvertView = convertView;
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Tapping an unselected tile selects it and fills the next blank; when every
                    // blank in use is filled, the text of all five blanks, trimmed, is joined and
                    // sent, and hidden blanks add nothing. Tapping a selected tile clears its
                    // blank instead.
                    if (!finalConvertView.isSelected()) {
                    	finalConvertView.setSelected(true);
                    	((TextView) finalConvertView).setTextColor(Color.parseColor("#3d6071"));
                    	String str = ((TextView) v).getText().toString();
                        if (isFinishQASelectionAnswer(str,((TextView)finalConvertView),position)) {
                        	StringBuilder builder = new StringBuilder();
                            for (TextView tv : initialTextViewList) {
                            	String s = tv.getText().toString().trim();
                            	builder.append(s);
                            }
                            checkAnswer(builder.toString(),false);
                        }
                    } else {
                        finalConvertView.setSelected(false);
                        ((TextView) finalConvertView).setTextColor(Color.parseColor("#ffffff"));
                        removeSelectedWord((TextView)finalConvertView);
                    }
                }
            });
            return convertView;
        }
    }

    private class PictureSelectorAdapter extends BaseAdapter {

        private List<DiffItemBean> mDiffItemBeanArrayList ;
        public PictureSelectorAdapter(List<DiffItemBean> diffItemBeanArrayList) {
            this.mDiffItemBeanArrayList = diffItemBeanArrayList;
        }

        @Override
        public int getCount() {
            // The grid always has latticeType squared cells, 9 for a lattice of 3, even before the
            // pieces exist.
            return mTaskBean.latticeType*mTaskBean.latticeType;
        }

        @Override
        public Object getItem(int postion) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = new RatateItemView(getContext());
            RatateItemView finalConvertView = (RatateItemView)convertView;
            // Cells past the end of the piece list stay as blank views with no size set.
            if(position<mDiffItemBeanArrayList.size()){
                finalConvertView.setImage(mDiffItemBeanArrayList.get(position));
                // Each cell is a square of dip2px(324) divided by the column count.
                int w = DisplayUtil.dip2px(getContext(),324)/photohuntColumns;
                int h = w;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, h);
                convertView.setLayoutParams(params);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the score header or the question text resets every picture piece while the grid
        // is visible.
        switch (v.getId()){
            case R.id.rl_top_score:
            case R.id.task_detail_question:
                if(pic_selector.getVisibility() == VISIBLE)
                    pic_selector.resetAllItem();
                break;
        }
    }

    /**
     * Called when the back button is tapped, if a listener was set with setOnBackListener.
     */
    public interface OnBackClickListener {
        void OnBackClick();
    }

    public void setOnBackListener(OnBackClickListener l){
        this.mOnBackClickListener = l;
    }
}
