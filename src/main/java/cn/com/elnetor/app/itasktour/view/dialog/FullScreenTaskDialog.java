/*
 * Shows a full-screen result dialog during the game. The nested Builder collects a title, a signed
 * score, a result image and a next-step callback. Its create method inflates
 * dialog_task_full_screen, fills or hides each part and returns the dialog without showing it.
 * When the dialog is shown, onCreate stretches its window to the screen size, while startAnimation
 * fades and zooms the result image and, 300 ms later, zooms and spins the background image behind
 * it.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.AnimationUtil;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

/**
 * 游戏过程全屏弹出dialog
 */
public class FullScreenTaskDialog extends Dialog {

    /**
     * Passes 0 as the theme, but the two-argument constructor ignores it anyway.
     */
    public FullScreenTaskDialog(@NonNull Context context) {
        this(context, 0);
    }


    public FullScreenTaskDialog(@NonNull Context context, @StyleRes int themeResId) {
        // The themeResId argument is not used, so dialogs built through this constructor always
        // get R.style.AutoDialog.
        super(context, R.style.AutoDialog);
    }

    protected FullScreenTaskDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.setWindowAnimations(R.style.bottom_menu_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Removing the decor view's padding lets the content reach the screen edges instead of
        // sitting inside the theme's inset.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        float width = DisplayUtil.getScreenWidth();
        float height = DisplayUtil.getScreenHeight();
        lp.x = 0;
        lp.y = (int) height;
        // The cast binds before the multiply, so the width is just the screen width as an int; on
        // a 1080 x 1920 screen the window becomes 1080 by 1920, and y also takes the height.
        lp.width = (int) width * 1;
        lp.height = (int) height;
        window.setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismisses after the default back handling, so a back press always closes the dialog.
        this.dismiss();
    }

    /**
     * 点击下一步回调
     */
    public interface OnNextClickListener {
        /**
         * Receives the dialog while it is still showing; the builder dismisses it as soon as this
         * call returns.
         */
        void OnNextClick(FullScreenTaskDialog dialog);
    }

    /**
     * Each setter stores one value and returns this for chaining. create reads the values once, so
     * later setter calls do not change a dialog that was already built.
     */
    public static class Builder {

        private Context context;
        private String title;
        /**
         * -1000 means no score: create hides the whole score row while the value is still -1000,
         * so a real score of exactly -1000 cannot be shown.
         */
        private int score = -1000; //无效值
        /**
         * Stays 0 unless setResultIcon is called, and create skips the image only for -1.
         */
        private int imgRes;
        private OnNextClickListener mNextListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage_0(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage_1(int score) {
            this.score = score;
            return this;
        }

        public Builder setNextClickListener(OnNextClickListener l) {
            this.mNextListener = l;
            return this;
        }

        public Builder setResultIcon(int res) {
            this.imgRes = res;
            return this;
        }

        public FullScreenTaskDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The style passed here is ignored by the constructor, which applies AutoDialog
            // itself.
            final FullScreenTaskDialog dialog = new FullScreenTaskDialog(context, R.style.AutoDialog);
            View layout = inflater.inflate(R.layout.dialog_task_full_screen, null);
            // Match-parent in both directions lets the inflated layout fill the full-screen
            // window.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            //根布局
            RelativeLayout rl_root = (RelativeLayout) layout.findViewById(R.id.rl_root);
            //背景旋转
            final ImageView ivRatate = (ImageView) layout.findViewById(R.id.iv_task_rotate_bg);
            //图片结果
            final ImageView ivTreasure = (ImageView) layout.findViewById(R.id.iv_task_treasure);
            //确定下一步
            View btnNext = layout.findViewById(R.id.btn_next);
            //二维码
            ImageView view = (ImageView) layout.findViewById(R.id.iv_qr_code);
            //加减分数显示
            LinearLayout rlScore = (LinearLayout) layout.findViewById(R.id.rl_score);
            //正负分数
            TextView tv_plus_or_minus = (TextView)layout.findViewById(R.id.tv_plus_or_minus);
            //任务结果提示语
            TextView tvResult = (TextView) layout.findViewById(R.id.tv_task_result);
            //分数数值
            TextView tvScore = (TextView) layout.findViewById(R.id.tv_score);
            // Keeps the result message on a single line however long the title is.
            tvResult.setSingleLine();

            //背景
            rl_root.setBackgroundResource(R.mipmap.game_page_background);

            //图片赋值
            if (imgRes != -1) {
                // Any value other than -1 reaches here, including the default 0; the image is set
                // first and then animated.
                ivTreasure.setImageResource(imgRes);
                startAnimation(ivTreasure, ivRatate);
            }

            //文字赋值
            if (!TextUtils.isEmpty(title)) {
                // A null or empty title hides the message view instead of leaving a blank line.
                tvResult.setText(title);
            } else {
                tvResult.setVisibility(View.GONE);
            }
            //分数赋值
            if (score != -1000) {
                // Sign and magnitude go to separate views: 5 shows "+" and "5", -5 shows "-" and
                // "5", and 0 counts as positive, showing "+" and "0".
                if (score >= 0) {
                    tv_plus_or_minus.setText("+");
                } else {
                    tv_plus_or_minus.setText("-");
                }
                // Math.abs keeps the minus sign from appearing twice, since tv_plus_or_minus
                // already carries it.
                tvScore.setText(""+Math.abs(score));
            } else {
                // Without a score, the sign and the number are hidden together by hiding their
                // shared row.
                rlScore.setVisibility(View.GONE);
            }

            //事件处理
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive once the dialog is no longer showing return early and do
                    // not call the listener again.
                    if (!dialog.isShowing() || dialog == null) {
                        return;
                    }
                    // The listener is optional; the dialog is dismissed whether or not one was
                    // set.
                    if (mNextListener != null)
                        mNextListener.OnNextClick(dialog);
                    dialog.dismiss();
                }
            });


            // Sets the same layout object again, this time without layout params, so the texts and
            // listeners set above stay on these same views.
            dialog.setContentView(layout);

            return dialog;
        }
    }

    /**
     * 图标动画
     */
    private static void startAnimation(final ImageView ivTreasure, final ImageView ivRatate) {

        //宝箱渐显缩放
        ScaleAnimation scaleAnimation2 = AnimationUtil.getZoomInAnimation(600);
        // The fade and the zoom on the result image both last 600 ms and run together in one set.
        AlphaAnimation alphaAnimation2 = AnimationUtil.getAlphaAnimation(600);
        AnimationSet set2 = new AnimationSet(true);
        // setFillAfter keeps the final alpha and scale once the animation ends, instead of
        // snapping back.
        set2.setFillAfter(true);
        set2.addAnimation(alphaAnimation2);
        set2.addAnimation(scaleAnimation2);
        ivTreasure.startAnimation(set2);
        ivTreasure.setVisibility(View.VISIBLE);

        // Posting on ivRatate delays the background animation by 300 ms, so it starts halfway
        // through the 600 ms image animation.
        ivRatate.postDelayed(new Runnable() {
            @Override
            public void run() {
                //星星旋转缩放
                ScaleAnimation scaleAnimation1 = AnimationUtil.getZoomInAnimation(900);
                // The background zoom and spin last 900 ms, ending 1200 ms after the image
                // animation began.
                RotateAnimation rotateAnimation1 = AnimationUtil.getRotateAnimation(900);
                AnimationSet set1 = new AnimationSet(true);
                set1.setFillAfter(true);
                set1.addAnimation(scaleAnimation1);
                set1.addAnimation(rotateAnimation1);
                ivRatate.startAnimation(set1);
                ivRatate.setVisibility(View.VISIBLE);
            }
        }, 300);
    }
}
