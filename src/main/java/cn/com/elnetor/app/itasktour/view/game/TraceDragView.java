/*
 * A slide-to-submit control whose first child is a text label and whose second is an image handle
 * that can be dragged right along the track. When answering is allowed, tapping the label calls
 * the OnQqClickListener, reveals the handle, and disables the label until resetDragState. A
 * ViewDragHelper moves the handle. onViewPositionChanged records the offset and requests a layout,
 * so onLayout places the handle there and onDraw paints a tiled arrow strip and a widening rounded
 * bar behind it. Releasing at the right end snaps the handle there and calls the
 * OnAnswerSubmitListener; releasing earlier slides it back to the left.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;

/**
 * 可滑动解锁的view
 */
public class TraceDragView extends RelativeLayout {

    private ViewDragHelper mViewDragHelper;
    private ImageView iv_drag;
    private TextView tv_answer;

    /**
     * The latest left edge of the handle reported by the drag helper; onDraw sizes the strip and
     * the bar, and sets the bar opacity, from it.
     */
    private int mMarginLeft;
    /**
     * The sum of the drag deltas; onLayout places the handle at this x, clamped at 0.
     */
    private int mCurrentLeft;
    /**
     * Refreshed on every layout from the handle's top-right corner; its y is the target when the
     * handle slides back.
     */
    private Point childEndPosition = new Point();
    /**
     * The handle's first laid-out top-left, captured once; its y is the target when the handle
     * snaps to the right end.
     */
    private Point childPosition;
    private Paint mArrowPaint,mBackgroundPaint;
    private Bitmap mLeftBitmap;// 向左图
    private BitmapShader mShader;
    private int mBackgroundWidth;//向左图的宽
    private int mBackgroundHeight;//向左图的高
    private OnAnswerSubmitListener mOnAnswerSubmitListener;
    private OnQqClickListener mOnQqClickListener;
    /**
     * Gates both dragging and tapping the label; it is set only together with the submit listener.
     */
    private boolean canAnswer;

    public TraceDragView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TraceDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mArrowPaint = new Paint();
        mBackgroundPaint = new Paint();

        mLeftBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.scroll_right);

        // REPEAT tiles the arrow image along the strip's length, while CLAMP repeats its edge
        // pixels vertically.
        mShader = new BitmapShader(mLeftBitmap,
                Shader.TileMode.REPEAT,Shader.TileMode.CLAMP);
        mBackgroundHeight = mLeftBitmap.getHeight();
        mBackgroundWidth = mLeftBitmap.getWidth();
        mArrowPaint.setShader(mShader);
        mBackgroundPaint.setColor(Color.parseColor("#ff1E8CCE"));
        // A sensitivity of 2.0 divides the helper's touch slop by 2, so a drag starts after a
        // shorter move.
        mViewDragHelper = ViewDragHelper.create(this, 2.0f, new ViewDragHelperCallBack());
    }

    private class ViewDragHelperCallBack extends ViewDragHelper.Callback {
        /**
         * 判断是否要捕获当前的View
         * @param child 当前正在触摸的View
         * @param pointerId 触摸点的Id
         * @return 返回true表示捕获此View
         */
        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the revealed handle image can be dragged, and only by a caller allowed to
            // answer; the text child is ignored.
            return child == iv_drag && iv_drag.getVisibility() == View.VISIBLE && canAnswer;
        }

        /**
         * 用来处理水平方向的移动
         * @param child 被拖动的View
         * @param left 被拖动的View达到的left
         * @param dx 移动偏移量
         */
        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Only the right side is capped, at the handle's furthest position. Example: a 600 px
            // track with a 100 px handle caps left at 500.
            return Math.min(getMeasuredWidth() - child.getWidth(), left);
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // requestLayout makes onLayout run, which moves the handle to the summed offset after
            // RelativeLayout has done its own placement.
            mCurrentLeft += dx;
            mMarginLeft = left;
            //动态偏移
            requestLayout();
        }

        /**
         * 手指松开后的处理
         * @param releasedChild 最终捕获的View
         * @param xvel 水平方向的速度
         * @param yvel 垂直方向的速度
         */
        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // With the 600/100 example, a release at 480 slides back to 0; only a release at 500
            // snaps right and submits.
            if (releasedChild.getLeft() < getMeasuredWidth() - releasedChild.getWidth()) {
                mViewDragHelper.settleCapturedViewAt(0, childEndPosition.y);
                invalidate();
            } else {
                mViewDragHelper.settleCapturedViewAt(getWidth() - iv_drag.getWidth(), childPosition.y);
                invalidate();
                // Submission fires when the release is handled, while the settle animation is
                // still running.
                if (mOnAnswerSubmitListener != null)
                    mOnAnswerSubmitListener.onAnswerSubmit();
            }
            super.onViewReleased(releasedChild, xvel, yvel);
        }
    }

    private void setListener() {
        // Without a label child, nothing is wired.
        if (tv_answer == null) return;
        tv_answer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!canAnswer){
                    ToastUtil.showToast(getContext().getString(R.string.only_leader_can_answer));
                    return;
                }

                // The handle is revealed only when a listener is set, but the label is disabled
                // below in either case; without a listener the handle stays hidden until
                // resetDragState.
                if(iv_drag.getVisibility() != View.VISIBLE){
                    if (mOnQqClickListener != null) {
                        mOnQqClickListener.onQqClickL();
                        iv_drag.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mOnQqClickListener != null) {
                        mOnQqClickListener.onQqClickL();
                    }
                }

                tv_answer.setClickable(false);
            }
        });
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // continueSettling moves the handle one step, and invalidating schedules the next frame
        // until the settle finishes.
        if (mViewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Keeps scrolling parents from taking over a gesture once it reaches this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, so the helper can
        // track it.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child order is fixed, label first and handle second, or the casts fail.
        tv_answer = (TextView) getChildAt(0);
        iv_drag = (ImageView) getChildAt(1);
        setListener();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1.画矩形
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // 2.利用画笔画箭头
        canvas.save();

        // Shifts the canvas down to where a band of the arrow image's height, centred in the view,
        // begins.
        canvas.translate(0,(height / 2 - mBackgroundHeight / 2));
        // The strip starts half an image height in from the left and grows by exactly the drag
        // offset.
        canvas.drawRect(mBackgroundHeight/2,0, mBackgroundHeight/2+mMarginLeft,height,mArrowPaint);// 根据滑动的距离画矩形,更新矩形

        canvas.restore();

        // Opacity grows with the drag. Example: a 50 px image, a 550 px view and a 200 px offset
        // give (50 + 200) / 500 × 255 = 127. At offset 0 the bar is fully transparent.
        int alpha = mMarginLeft==0?0:(int)((mBackgroundWidth + mMarginLeft)*1.0/(width - mBackgroundWidth)*255);
        mBackgroundPaint.setAlpha(alpha);
        // The bar is two image heights wider than the offset, with a corner radius of one image
        // height.
        RectF rect = new RectF(0,0,mMarginLeft+mBackgroundHeight*2,height);
        canvas.drawRoundRect(rect,mBackgroundHeight,mBackgroundHeight,mBackgroundPaint);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first layout is recorded, so later moves do not shift the snap target.
        if (childPosition == null) {
            childPosition = new Point();
            childPosition.x = iv_drag.getLeft();
            childPosition.y = iv_drag.getTop();
        }
        childEndPosition.x = iv_drag.getRight();
        childEndPosition.y = iv_drag.getTop();

        // An invisible handle keeps RelativeLayout's own placement; a visible one is moved to the
        // summed drag offset at the top edge.
        if(iv_drag.getVisibility() == View.VISIBLE){
            if (mCurrentLeft < 0) mCurrentLeft = 0;
            iv_drag.layout(mCurrentLeft,0,mCurrentLeft+iv_drag.getMeasuredWidth(),iv_drag.getMeasuredHeight());
        }
    }


    public void resetDragState(){
        if(iv_drag != null){
            iv_drag.setVisibility(INVISIBLE);
        }

        if(tv_answer != null){
            tv_answer.setClickable(true);
        }

        // The offsets are reset, and a layout requested, only when the handle has moved.
        if (mCurrentLeft != 0) {
            mCurrentLeft = 0;
            mMarginLeft = 0;
            requestLayout();
        }
    }


    /**
     * 设置拖动过程中的文字
     */
    public void setMidText(String text){
        if(tv_answer == null){
            return;
        }

        // Empty text hides the whole view, and later non-empty text shows it again.
        if(StringUtils.isEmpty(text)){
            setVisibility(INVISIBLE);
        }else{
            setVisibility(VISIBLE);
            tv_answer.setText(text);
        }
    }

    public interface OnAnswerSubmitListener {
        void onAnswerSubmit();
    }

    public interface OnQqClickListener {
        void onQqClickL();
    }

    /**
     * canAnswer travels with the submit listener, so a caller who may not answer passes false
     * here.
     */
    public void setOnAnswerSubmitListener(OnAnswerSubmitListener onAnswerSubmitListener, boolean canAnswer) {
        this.canAnswer = canAnswer;
        this.mOnAnswerSubmitListener = onAnswerSubmitListener;
    }

    public void setOnQqClickListener(OnQqClickListener onQqClickListener) {
        this.mOnQqClickListener = onQqClickListener;
    }
}
