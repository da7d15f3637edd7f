/*
 * Shows a top-anchored answer result panel filled in by its Builder. The panel holds a user name,
 * then either a signed score, a skipped-task line or a wrong-answer line with the remaining count,
 * plus an OK button when success is set. create inflates the layout, chooses the text branches,
 * and starts a CountTimer at once unless success is set. When the timer finishes, it dismisses the
 * dialog and calls the listener; detaching from the window cancels the timer first. Back presses
 * and outside touches do not close it.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

/**
 * 答题结果提示Dialog
 *
 */
public class AnswerResultDialog extends Dialog {

    /**
     * 倒计时,隐藏Dialog
     */
    private static long countDownInterval = 1000;

    /**
     * Kept so onDetachedFromWindow can cancel the countdown; only startTimer sets it.
     */
    private CountTimer timer;

    public AnswerResultDialog(@NonNull Context context) {
        this(context, 0);
    }

    public AnswerResultDialog(@NonNull Context context, @StyleRes int themeResId) {
        // The style argument is not passed on; every instance uses R.style.AutoDialog.
        super(context, R.style.AutoDialog);
    }

    protected AnswerResultDialog(@NonNull Context context, boolean cancelable,
                            @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * The timer is stored on the dialog and cancelled when the dialog leaves the window. If it
     * runs to onFinish, that dismisses the dialog and then notifies the listener.
     */
    private static void startTimer(long millisInFuture, AnswerResultDialog.OnDialogdimissListener l, final AnswerResultDialog dialog) {
        CountTimer timer = new CountTimer(millisInFuture, countDownInterval, l, dialog);
        dialog.timer = timer;
        timer.start();

    }

    /**
     * Called when the dialog is starting.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both flags off, neither an outside tap nor the back key closes the dialog. It ends
        // only through the timer, the OK button or a direct dismiss.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
       final Window window = getWindow();
        // Top gravity makes lp.y below an offset measured down from the top edge.
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
       window.setWindowAnimations(R.style.bottom_menu_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        float screenWidth = DisplayUtil.getScreenWidth();
        float screenHeight = DisplayUtil.getScreenHeight();
        // Width is 324/360 of the screen width and the top offset is 150/640 of the screen height.
        // Multiplying before dividing keeps integer precision: a 1080 x 1920 screen gives 972 px
        // wide and 450 px down.
        lp.width = ((int)screenWidth)*324/360;
        lp.y=((int)screenHeight)*150/640;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // Dialog's default back handling cancels only when the dialog is cancelable, which
        // onCreate turned off, so this call has no visible effect.
        super.onBackPressed();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here stops a pending onFinish from dismissing a dialog that is already gone
        // and from calling the listener late.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    //监听Dialog消失
    public interface OnDialogdimissListener {
        void OnDialogDismiss(boolean isCancle, AnswerResultDialog dialog);
    }

    //计时器,倒计时结束后消失Dialog
    static class CountTimer extends CountDownTimer {
        OnDialogdimissListener listener;
        private final AnswerResultDialog dialog;

        public CountTimer(long millisInFuture, long countDownInterval, OnDialogdimissListener l, AnswerResultDialog dialog) {
            super(millisInFuture, countDownInterval);
            this.listener = l;
            this.dialog = dialog;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Dismiss runs before the callback, so the listener receives a dialog that is already
            // closing, with isCancle true.
            if (listener != null && dialog != null) {
                dialog.dismiss();
                listener.OnDialogDismiss(true, dialog);
            }
        }
    }


    public  static class Builder {

        private Context context;
        /**
         * 中间的img:未默认值
         */
        private int imgRes;


        private View contentView;

        private OnDialogdimissListener listener;

        private String userName;

        /**
         * -1000 marks an unset score. This value, or isIgnore, sends create to the skipped-task
         * text instead of a score.
         */
        private int score =-1000;
        private String remainCount;

        /**
         * Countdown length in milliseconds passed to CountTimer. It is used only when a listener
         * is set and success is false.
         */
        private long millisInFuture;
        private boolean isIgnore=false;
        /**
         * Only question_type is read, to choose the wrong-answer message; null falls back to the
         * message with the count.
         */
        private TaskBean mTaskBean;
        /**
         * When true, create shows the OK button and divider and starts no timer, so the dialog
         * stays until the button is tapped.
         */
        private boolean success =false;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder userName(String msg){
            this.userName=msg;
            return this;

        }

        public Builder setTaskBean(TaskBean task){
            this.mTaskBean=task;
            return this;

        }

        public Builder setScore(int msg){
            this.score=msg;
            return this;

        }

        public Builder setIgnore(boolean isIgnore){
            this.isIgnore=isIgnore;
            return this;

        }



        public Builder setRemainCount(String msg) {
            this.remainCount = msg;
            return this;
        }


        /**
         * 倒计时时间
         *
         * @param time
         * @return
         */
        public Builder setCountTime(long time) {
            this.millisInFuture = time;
            return this;
        }


        /**
         * 设置中间的图
         *
         * @param res
         * @return
         */
        public Builder setCenterImg(int res) {
            this.imgRes = res;
            return this;
        }


        //自定义View
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }


        /**
         * 倒计时结束后的监听
         *
         * @param l
         * @return
         */
        public Builder setDialogDismiss(OnDialogdimissListener l) {
            this.listener = l;
            return this;
        }

        public Builder setSuccess(boolean isresult){
            this.success = isresult;
            return this;
        }

        public AnswerResultDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AnswerResultDialog dialog = new AnswerResultDialog(context, R.style.AutoDialog);
            View layout = inflater.inflate(R.layout.dialog_answer_result,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView centerImg = (ImageView) layout.findViewById(R.id.iv_dialog_img);

            TextView tv0 = (TextView) layout.findViewById(R.id.tv_0);
            TextView tvCorrect =(TextView)layout.findViewById(R.id.tv_correct);
            TextView tvScore=(TextView) layout.findViewById(R.id.tv_score);
            TextView tvEror=(TextView ) layout.findViewById(R.id.tv_error);
            View divider =(View)layout.findViewById(R.id.divider);
            TextView tv_ok= (TextView) layout.findViewById(R.id.tv_ok);
            if (imgRes != -1) {
                centerImg.setImageResource(imgRes);

            }
            //处理用户名空的情况
            if(!TextUtils.isEmpty(userName)){

                tv0.setText(userName);
            }else{

                // With no name, the line is removed from the layout instead of being left blank.
                tv0.setVisibility(View.GONE);
            }


            // The score is shown with a sign: 5 becomes "+5", 0 becomes "+0" and -3 stays "-3".
            if(score !=-1000&&!isIgnore){
                tvCorrect.setText("已回答正确,");
                if(score>=0){
                    tvScore.setText("+" + score);
                }else{
                    tvScore.setText( score+"");
                }

            }else{
                tvCorrect.setText("已跳过此任务，得分为0。");
                tvScore.setVisibility(View.GONE);
            }
            // A non-empty remainCount turns this into the wrong-answer view and hides the
            // correct-answer line chosen above. question_type 0 gets a fixed message with no
            // count.
            if(!TextUtils.isEmpty(remainCount)){
                if(mTaskBean !=null&&mTaskBean.question_type==0){
                    tvEror.setVisibility(View.VISIBLE);
                    tvCorrect.setVisibility(View.GONE);
                    tvEror.setText(context.getString(R.string.wrong_answer_qa_msg));
                }else{
                    //顶部错误弹出--回答错误，减少答案次数
                    String show=context.getString(R.string.wrong_answer_msg);
                    // The white span covers the message, and the red span starts one character
                    // past it, skipping the space. For a five-character message and remainCount
                    // "2", the text has eight characters: 0 to 4 are white and the red "-2" sits
                    // at 6 and 7.
                    SpannableStringBuilder  style=new SpannableStringBuilder(show+ " -"+remainCount);
                    style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")),
                            0,show.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.achievement_red));
                    style.setSpan(redSpan,show.length()+1,style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvEror.setVisibility(View.VISIBLE);
                    tvCorrect.setVisibility(View.GONE);
                    tvEror.setText(style);
                }

            }else{

                tvEror.setVisibility(View.GONE);
                tvCorrect.setVisibility(View.VISIBLE);
            }
            // The timer starts here at build time, so the countdown is already running before the
            // caller shows the dialog.
            if (listener != null && !dialog.isShowing()&&!success) {
                startTimer(millisInFuture, listener, dialog);
            }
            if(success){
                tv_ok.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                tv_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unlike the timer path, this path passes null to the listener instead of
                        // the dialog.
                        dialog.dismiss();
                        if (listener != null ) {
                            listener.OnDialogDismiss(true, null);
                        }
                    }
                });


            }else{

                tv_ok.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);

            return dialog;
        }
    }
}
