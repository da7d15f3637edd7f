/*
 * Builds and shows the result card for a trace task answer. Builder collects the score, skip flag,
 * remaining count, task and listener, and create() inflates trace_dialog_answer_result and sets
 * texts and visibilities from them. The OK button dismisses the dialog and, when a listener is
 * set, plays a sound and calls OnDialogDismiss(true, null). CountTimer is the timed route: when
 * its countdown ends it dismisses the dialog and passes that instance to the listener. onCreate
 * makes the dialog non-cancelable, so it closes only through these paths or a direct dismiss.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.funbase.TaskBean;
import cn.com.elnetor.app.itasktour.util.SoundManager;

public class TraceAnswerResultDialog extends Dialog {
    /**
     * Static, so every instance shares it; create() sets it to true whenever a score is given and
     * the task is not skipped, and nothing here resets it.
     */
    private static boolean right;//回答是否正确
    /**
     * Tick length in milliseconds for CountTimer; onTick does nothing, so only the total duration
     * matters.
     */
    private static long countDownInterval = 1000;

    public TraceAnswerResultDialog(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * themeResId is not passed on, so both public constructors end up with R.style.AutoDialog.
     */
    public TraceAnswerResultDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.AutoDialog);
    }

    protected TraceAnswerResultDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    static class CountTimer extends CountDownTimer {
        OnDialogdimissListener listener;
        private final TraceAnswerResultDialog dialog;

        public CountTimer(long millisInFuture, long countDownInterval, OnDialogdimissListener listener, TraceAnswerResultDialog dialog) {
            super(millisInFuture, countDownInterval);
            this.listener = listener;
            this.dialog = dialog;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * Needs both a listener and a dialog; if either is null, the countdown ends without
         * dismissing anything.
         */
        @Override
        public void onFinish() {
            if (listener != null) {
                if (dialog != null) {
                    dialog.dismiss();
                    listener.OnDialogDismiss(true, dialog);
                }

            }
        }
    }

    public static class Builder {
        private long millisInFuture;
        private int imgRes = -1;
        private View contentView;
        private Context context;
        private TaskBean mTaskBean;
        private String remainCount;

        public Builder(Context context) {
            this.context = context;
        }

        private OnDialogdimissListener listener;
        /**
         * -1000 marks an unset score, and create() then treats the task as skipped and shows the
         * skip text.
         */
        private long score = -1000;
        private String userName;

        public Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public Builder setScore(long score) {
            this.score = score;
            return this;
        }

        public Builder setDialogDismiss(OnDialogdimissListener listener) {
            this.listener = listener;
            return this;
        }


        public Builder setCountTime(long time) {
            this.millisInFuture = time;
            return this;
        }


        public TraceAnswerResultDialog create() {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final TraceAnswerResultDialog dialog = new TraceAnswerResultDialog(context, R.style.AutoDialog);
            View layout = inflater.inflate(R.layout.trace_dialog_answer_result, null);
            dialog.addContentView(layout, new
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView ivType0 = layout.findViewById(R.id.iv_dialog_img_type0);
            TextView tvDistance = layout.findViewById(R.id.tv_0);
            TextView tvDistance2 = layout.findViewById(R.id.tv_correct);
            TextView tvTitle = layout.findViewById(R.id.tv_score);
            TextView tvDistance1 = layout.findViewById(R.id.tv_error);
            View divider = layout.findViewById(R.id.divider);
            TextView tvOk = layout.findViewById(R.id.tv_ok);
            if (imgRes != -1) {
                ivType0.setImageResource(imgRes);
            }
            // The name is written into tv_0, but that view is hidden in both branches.
            if (!TextUtils.isEmpty(userName)) {
                tvDistance.setText(userName);
                tvDistance.setVisibility(View.GONE);
            } else {
                tvDistance.setVisibility(View.GONE);
            }
            // Example: with no setScore call the score stays -1000 and the skip text shows;
            // setScore(5) gives "+5" and setScore(-3) gives "-3", though tvTitle is hidden in
            // every branch.
            if (score == -1000 || isIgnore) {
                tvDistance2.setText("已跳过此任务，得分为0。");
                tvTitle.setVisibility(View.GONE);
            } else {
                right = true;
                if (isTimeRace) {
                    tvTitle.setVisibility(View.GONE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                    if (score >= 0) {
                        tvTitle.setText("+" + score);
                    } else {
                        tvTitle.setText("" + score);
                    }
                }
            }
            // With a remaining count, both message views are hidden; a QA task gets the plain
            // wrong_answer_qa_msg string, and other tasks get that string with a white span over
            // its whole length. Without a count, tv_correct stays visible, showing the skip text
            // or the layout's own text.
            if (!TextUtils.isEmpty(remainCount)) {
                if (mTaskBean != null && "QA".equals(mTaskBean.type)) {
                    tvDistance1.setVisibility(View.GONE);
                    tvDistance2.setVisibility(View.GONE);
                    tvDistance1.setText(context.getString(R.string.wrong_answer_qa_msg));
                } else {
                    String text = context.getString(R.string.wrong_answer_qa_msg);
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ffffff"));
                    builder.setSpan(foregroundColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvDistance1.setVisibility(View.GONE);
                    tvDistance2.setVisibility(View.GONE);
                    tvDistance1.setText(builder);
                }
            } else {
                tvDistance1.setVisibility(View.GONE);
                tvDistance2.setVisibility(View.VISIBLE);
            }


            tvOk.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (listener != null) {
                        SoundManager.getInstance(context).playSoundEffect(6);
                        // Passes null as the dialog, unlike CountTimer, which passes the dismissed
                        // instance; isOk is true on both paths.
                        listener.OnDialogDismiss(true, null);
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }


        public Builder setCenterImg(int resId) {
            this.imgRes = resId;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setIgnore(boolean isIgnore) {
            this.isIgnore = isIgnore;
            return this;
        }

        private boolean isIgnore = false;

        public Builder setTaskBean(TaskBean mTaskBean) {
            this.mTaskBean = mTaskBean;
            return this;
        }

        public Builder setSuccess(boolean sucess) {
            this.success = sucess;
            return this;
        }

        private boolean success = false;

        public Builder setRemainCount(String remainCount) {
            this.remainCount = remainCount;
            return this;
        }

        public Builder setTimeRace(boolean b) {
            this.isTimeRace = b;
            return this;
        }

        private boolean isTimeRace = false;
    }

    public interface OnDialogdimissListener {

        void OnDialogDismiss(boolean isOk, TraceAnswerResultDialog dialog);

    }

    /**
     * Starts a CountTimer that dismisses the dialog after count milliseconds, ticking every
     * countDownInterval.
     */
    private static void startTimer(long count, OnDialogdimissListener listener, TraceAnswerResultDialog dialog) {
        CountTimer timer = new CountTimer(count, countDownInterval, listener, dialog);
        timer.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
