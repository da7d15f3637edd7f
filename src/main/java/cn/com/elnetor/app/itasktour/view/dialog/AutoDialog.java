/*
 * Shows a top-anchored tip dialog that notifies a listener after a set time with no user action.
 * Builder.create chooses a text-only layout when no image resource is given and an image layout
 * otherwise. It records that choice in withImg and starts the CountTimer at once. onCreate reads
 * withImg to size and place the window. When the countdown finishes, it only notifies the
 * listener, and dismissing or detaching the dialog cancels the timer first, so no callback follows
 * an early close.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DisplayUtil;

/**
 * 自定义的未点击操作就确定Dialog
 *
 */
public class AutoDialog extends Dialog {

    /**
     * 倒计时,隐藏Dialog
     * */
    private static long countDownInterval=1000;

    /**
     * 是否有图片
     *
     */
    protected boolean withImg;

    /**
     * Cleared on dismiss and on detach. Because onFinish does not dismiss, the listener decides
     * whether the dialog closes.
     */
    private CountTimer timer;

    public AutoDialog(@NonNull Context context) {
        this(context,0);
    }

    public AutoDialog(@NonNull Context context, @StyleRes int themeResId) {
        // The style argument is not passed on; R.style.AutoDialog is used for every instance.
        super(context, R.style.AutoDialog);
    }

    protected AutoDialog(@NonNull Context context, boolean cancelable,
                         @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * The timer is stored on the dialog and cancelled when the dialog is dismissed or detached.
     */
    private static void startTimer(long millisInFuture,OnDialogdimissListener l,AutoDialog dialog){
        CountTimer timer=new CountTimer(millisInFuture,countDownInterval,l,dialog);
        dialog.timer=timer;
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
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        final Window window = getWindow();
        window.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        window.setWindowAnimations(R.style.dialog_common_animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        WindowManager.LayoutParams lp = window.getAttributes();
        float screenWidth = DisplayUtil.getScreenWidth();
        float screenHeight = DisplayUtil.getScreenHeight();
        // withImg must be set before show, because onCreate runs then. create sets it; a dialog
        // built directly keeps false and gets the wide text layout.
        if(withImg){
             // The image variant takes half the screen width and sits 134 dp from the top, so a
             // 1080 px screen gives 540 px.
             lp.width = ((int)screenWidth)*1/2;
             lp.y=DisplayUtil.dip2px(getContext(),134);
        }else{
            // The text variant spans the screen width minus 30 dp and sits lower, at 208 dp.
            lp.width = (int)(screenWidth-DisplayUtil.dip2px(getContext(),30));
            lp.y=DisplayUtil.dip2px(getContext(),208);
        }


        getWindow().setAttributes(lp);
    }

    @Override
    public void onBackPressed() {
        // The back key has no effect, because setCancelable(false) in onCreate stops Dialog from
        // cancelling.
        super.onBackPressed();
    }

    @Override
    public void dismiss() {
        // Cancelling before super.dismiss means a manual close also stops the pending listener
        // call.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        super.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        // This covers removal from the window without a dismiss call, so the timer cannot fire
        // afterwards.
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        super.onDetachedFromWindow();
    }

    //监听Dialog消失
    public interface OnDialogdimissListener{
        void OnDialogDismiss(boolean isCancle,AutoDialog dialog);
    }

   //计时器,倒计时结束后通知监听
    static class CountTimer extends CountDownTimer{
        OnDialogdimissListener  listener;
        private  final AutoDialog dialog;
        public CountTimer(long millisInFuture, long countDownInterval,OnDialogdimissListener l,AutoDialog dialog) {
            super(millisInFuture, countDownInterval);
            this.listener=l;
            this.dialog=dialog;
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // This only notifies; the dialog stays on screen until the listener or the caller
            // dismisses it.
            if(listener!=null&&dialog!=null){
                listener.OnDialogDismiss(true, dialog);
            }
        }
    }

    public  static class Builder{

        private Context context;
        /**
         * 中间的img:未默认值
         */
        private int imgRes;
        /**
         * 第一个Text内容
         */
        private String t0;
        /**
         * 第二个Text内容
         */
        private String t1;
        /**
         * 展示时长
         */
        private double mDuration =-1;

        private View contentView;

        private OnDialogdimissListener listener;

        /**
         * Countdown in milliseconds; it starts in create, not on show.
         */
        private long  millisInFuture;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage_0(String msg){
            this.t0=msg;
            return this;

        }


        public Builder setMessage_1(String msg) {
            this.t1 = msg;
            return this;
        }


        /**
         * 倒计时时间
         * @param time
         * @return
         */
        public Builder setCountTime(long time){
             this.millisInFuture=time;
         return  this;
        }




        /**
         * 设置中间的图
         * @param res
         * @return
         */
            public Builder setCenterImg(int res){
                this.imgRes=res;
            return  this;
    }


        //自定义View
           public Builder setContentView(View v){
               this.contentView=v;
               return this;
           }



        /**
         * 倒计时结束后的监听
         * @param l
         * @return
         */
        public Builder setDialogDismiss(OnDialogdimissListener l){
            this.listener=l;
            return this;


    }


  public AutoDialog create(){
      LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final AutoDialog dialog =new AutoDialog(context,R.style.AutoDialog);
      View layout;
      ImageView centerImg =null;
      TextView tv0 =null;
      TextView tv1 =null;
      // An imgRes of 0, the default when setCenterImg is never called, selects the text-only
      // layout. There only tv0 is looked up, while tv1 and centerImg stay null, so setMessage_1
      // has no effect.
      if (imgRes==0){
          layout  = inflater.inflate(R.layout.dialog_auto_dismiss_tip,
                  null);
          tv0 = (TextView) layout.findViewById(R.id.tv_0);
          tv0.setVisibility(View.GONE);
          dialog.withImg=false;
      }else{
           layout  = inflater.inflate(R.layout.dialog_auto_dismiss,
                  null);
           centerImg = (ImageView) layout.findViewById(R.id.iv_dialog_img);
           tv0 = (TextView) layout.findViewById(R.id.tv_0);
           tv1 = (TextView) layout.findViewById(R.id.tv_1);
          // Every part starts hidden, and the checks below reveal only those that have content.
          centerImg.setVisibility(View.GONE);
          tv0.setVisibility(View.GONE);
          tv1.setVisibility(View.GONE);
          dialog.withImg=true;
      }

      // Both 0 and -1 count as no image.
      if (imgRes != -1&&imgRes!=0&&centerImg!=null) {
          centerImg.setVisibility(View.VISIBLE);
          centerImg.setImageResource(imgRes);
      }

      // A null or empty t0 leaves tv0 hidden.
      if (!TextUtils.isEmpty(t0) && tv0 != null) {
          tv0.setText(t0);
          tv0.setVisibility(View.VISIBLE);
      }

      if (!TextUtils.isEmpty(t1) && tv1!= null) {
          tv1.setText(t1);
          tv1.setVisibility(View.VISIBLE);
      }

      // The countdown needs a listener. Without one, no timer runs and the dialog stays until it
      // is dismissed.
      if(listener!=null&&!dialog.isShowing()){
          startTimer(millisInFuture,listener,dialog);
      }
      dialog.setContentView(layout);


      return  dialog;
  }
    }
}
