/*
 * Slide-to-answer bar. It holds two inflated children, answer text first and a drag handle second,
 * with its width derived from the screen and its height from a skin bitmap. Tapping the text, when
 * answering is allowed, reveals the handle and notifies the click listener. ViewDragHelper then
 * moves the handle horizontally, and onLayout places it at the accumulated offset. Releasing short
 * of the right end slides it back to 0; releasing at the end settles it there and fires the submit
 * listener. onDraw paints the skin bitmap behind the handle, growing wider and more opaque as the
 * handle moves, and resetDragState returns everything to the first-layout state.
 */
package cn.com.elnetor.app.itasktour.view.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.StringUtils;
import cn.com.elnetor.app.itasktour.util.ToastUtil;
import cn.com.elnetor.app.itasktour.util.ViewSizeUtil;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;

import com.blankj.utilcode.util.ScreenUtils;
import com.lxj.xpopup.util.XPopupUtils;
import com.tencent.mmkv.MMKV;

public class DragView extends RelativeLayout {
    private ImageView iv_drag;
    /**
     * After scaling, its height sets mBackgroundHeight, which becomes the view's measured height.
     */
    private Bitmap mLeftBitmap;
    private BitmapShader mShader;
    private Paint mBackgroundPaint;
    /**
     * ViewDragHelper
     */
    private ViewDragHelper mViewDragHelper;

    /**
     * MidText
     */
    private TextView tv_answer;

    /**
     * Null means the first layout since creation or since resetDragState has not run yet; that
     * layout pins both children at 0,0.
     */
    private Point childPosition;
    private Point childEndPosition = new Point();
    /**
     * 记录拖动控件的left
     */
    private int mMarginLeft;

    /**
     * viewwidth
     */

    private int viewWidth;

    /**
     * viewheight
     */
    private int viewHeight;

    /**
     * 控件大小
     */
    private int mBackgroundHeight;
    private int mBackgroundWidth;

    /**
     * 记录新位置的偏移距离
     */
    private int mCurrentLeft;

    /**
     * 是否可以回答问题
     */
    private boolean canAnswer;

    /**
     * Only attribute-taking constructors exist, so the view is built through layout inflation.
     */
    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Example at density 2 on a 1080 px screen: 976 px is available, which lies between 856
        // (428 dp) and 1426 (713 dp), so the width is 856 and the height 856 × 0.1179941 ≈ 101.
        // Wider screens get 0.6 of the maximum; narrower ones use all the available width.
        int totalWidth = (int) (ScreenUtils.getScreenWidth() * 0.904);
        int defaultWidth = XPopupUtils.dp2px(getContext(), 428.0F);
        int maxWidth = XPopupUtils.dp2px(getContext(), 713.0F);
        if (totalWidth >= defaultWidth && totalWidth <= maxWidth) {
            viewWidth = defaultWidth;
        } else if (totalWidth > maxWidth) {
            viewWidth = (int) (maxWidth * 0.6);
        } else {
            viewWidth = totalWidth;
        }
        viewHeight = (int) (viewWidth * 0.1179941);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);

        // The bitmap path is the app's external "skin" directory, then the skin id stored in MMKV,
        // then the configured image path.
        int ui_id = MMKV.mmkvWithID("skin").decodeInt("skinId");

        mLeftBitmap = BitmapFactory.decodeFile(getContext().getExternalFilesDir("skin").getPath() + "/" + ui_id + "/UI_config" + SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getChoiceQuestionUi().getRightSlipCoverImagePath());

        // The ratio makes the bitmap's height match viewHeight; for example, a 200 px tall image
        // with viewHeight 101 is scaled by 0.505.
        mLeftBitmap = scaleBitmap(mLeftBitmap, (float) viewHeight / mLeftBitmap.getHeight());
        // 创建滤镜
        mShader = new BitmapShader(mLeftBitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        // 获取背景图高度
        mBackgroundHeight = mLeftBitmap.getHeight();
        //背景图宽度
        mBackgroundWidth = viewWidth * 2;
        mBackgroundPaint.setShader(mShader);

        // 初始化ViewDragHelper
        mViewDragHelper = ViewDragHelper.create(this, 2.0f, new ViewDragHelperCallBack());
    }

    public void setLeftBitmap() {
    }

    /**
     * 封装Helper的回调
     */
    private class ViewDragHelperCallBack extends ViewDragHelper.Callback {

        /**
         * 是否捕获view，如果返回true，则返回当前拖动的view（可以使多个view，通过child来判断不同的view）
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the revealed handle can be dragged, and only when answering is allowed; the
            // text stays put.
            return child == iv_drag && iv_drag.getVisibility() == VISIBLE && canAnswer;
        }

        /**
         * 水平方向child的位置；用于控制拖动view的水平位移
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Only the right edge is clamped: with width 856 and a 252 px handle, left never
            // exceeds 604. Negative values pass through and are clamped in onLayout.
            return Math.min(getMeasuredWidth() - child.getWidth(), left);
        }

        /**
         * 垂直方向child的位置
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // The default callback returns 0, so the handle never moves vertically.
            return super.clampViewPositionVertical(child, top, dy);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left,
                                          int top, int dx, int dy) {
            // mCurrentLeft accumulates the deltas that onLayout uses to place the handle.
            // requestLayout is needed because every layout pass repositions the handle from that
            // value.
            mCurrentLeft += dx;
            mMarginLeft = left;
            requestLayout();
        }

        /**
         * 释放view  拖动结束响应这个方法，中间抛出某些事件
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Because clamping caps left at the right end, the submit branch runs only when the
            // handle was released exactly there, for example at 604; any smaller left settles back
            // to x 0.
            if (releasedChild.getLeft() < getMeasuredWidth() - releasedChild.getWidth()) {
                mViewDragHelper.settleCapturedViewAt(0, childEndPosition.y);
                invalidate();
            } else {
                mViewDragHelper.settleCapturedViewAt(getWidth() - iv_drag.getWidth(), childPosition.y);
                invalidate();
                if (mOnAnswerSubmitListener != null) {
                    mOnAnswerSubmitListener.onAnswerSubmit();
                }
            }
            super.onViewReleased(releasedChild, xvel, yvel);
        }

    }

    /**
     * 禁止父控件拦截触摸事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked on every dispatched event, so a scrolling parent cannot take over a horizontal
        // drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 让ViewDragHelper拦截onInterceptTouchEvent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mViewDragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * 告诉ViewDragHelper处理touch事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mViewDragHelper.processTouchEvent(event);
        // Always true, so this view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 继续ViewDragHelper的滑动动画
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each settle step moves the handle through onViewPositionChanged; redrawing continues
        // until the settle ends.
        if (mViewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The XML must list the text first and the handle second, or these casts fail.
        tv_answer = (TextView) getChildAt(0);
        iv_drag = (ImageView) getChildAt(1);
        ViewSizeUtil.setSize(tv_answer, viewWidth, mBackgroundHeight);
        // The handle is 2.5 times the bar height wide; a 101 px bar gives a 252 px handle.
        ViewSizeUtil.setSize(iv_drag, (int) (mBackgroundHeight * 2.5), mBackgroundHeight);
        setListener();

    }

    private void setListener() {
        if (tv_answer != null) {
            tv_answer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handle is revealed only when a click listener is set. After the tap the
                    // text stops responding until resetDragState makes it clickable again.
                    if (!canAnswer) {
                        ToastUtil.show(getContext().getString(R.string.only_leader_can_answer));
                        return;
                    }
                    if (iv_drag.getVisibility() != VISIBLE) {
                        if (mOnQqClickListener != null) {
                            mOnQqClickListener.onQqClickL();
                            iv_drag.setVisibility(VISIBLE);
                        }
                    } else if (mOnQqClickListener != null) {
                        mOnQqClickListener.onQqClickL();
                    }
                    tv_answer.setClickable(false);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // On the first pass both children are pinned at the left edge; childPosition.y 0 is also
        // the settle target on submit.
        if (childPosition == null) {
            childPosition = new Point();
            //控制子控件的左右移动
            childPosition.x = iv_drag.getLeft();
            //y轴不能变动
            childPosition.y = 0;
            iv_drag.layout(0, 0, iv_drag.getMeasuredWidth(), iv_drag.getMeasuredHeight());
            tv_answer.layout(0, 0, tv_answer.getMeasuredWidth(), tv_answer.getMeasuredHeight());
        }
        childEndPosition.x = iv_drag.getRight();
        childEndPosition.y = 0;
        // While the handle is visible it is placed at the accumulated offset, never left of 0.
        if (iv_drag.getVisibility() == View.VISIBLE) {
            if (mCurrentLeft < 0) {
                mCurrentLeft = 0;
            }
            iv_drag.layout(mCurrentLeft, 0, mCurrentLeft + iv_drag.getMeasuredWidth(), iv_drag.getMeasuredHeight());
            tv_answer.layout(0, 0, tv_answer.getMeasuredWidth(), tv_answer.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is fixed at viewWidth by the bitmap height, whatever the parent's
        // measure specs are.
        setMeasuredDimension(viewWidth, mBackgroundHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        int width1 = getMeasuredWidth();
        canvas.translate(0, getMeasuredHeight() / 2 - mBackgroundHeight / 2);

        canvas.restore();

        // Alpha is 0 while the handle rests at the left edge and grows to 255 at the right end.
        mBackgroundPaint.setAlpha(mMarginLeft == 0 ? 0 : (int) ((mMarginLeft * 1.0 / (width1 - iv_drag.getWidth())) * 255));

        // Source and destination are the same rectangle, so the bitmap's left part is drawn
        // unscaled across the handle's travel plus twice the bar height. A left of 302 with height
        // 101 draws 504 px at alpha 302/604 × 255 = 127.
        Rect mDstF = new Rect(0, 0, mMarginLeft + mBackgroundHeight * 2, mBackgroundHeight);
        Rect mSrcF = new Rect(0, 0, mMarginLeft + mBackgroundHeight * 2, mBackgroundHeight);
        canvas.drawBitmap(mLeftBitmap, mSrcF, mDstF, mBackgroundPaint);
    }

    /**
     * Clearing childPosition makes the next layout repin both children at 0. A relayout is
     * requested only if the handle had moved.
     */
    public void resetDragState() {
        if (iv_drag != null) {
            iv_drag.setVisibility(View.INVISIBLE);
        }
        if (tv_answer != null) {
            tv_answer.setClickable(true);
        }
        childPosition = null;
        if (mCurrentLeft != 0) {
            mCurrentLeft = 0;
            mMarginLeft = 0;
            requestLayout();
        }

    }

    private OnAnswerSubmitListener mOnAnswerSubmitListener;

    /**
     * 是否可以回答
     */

    public void setOnAnswerSubmitListener(OnAnswerSubmitListener onAnswerSubmitListener, boolean canAnswer) {
        this.canAnswer = canAnswer;
        mOnAnswerSubmitListener = onAnswerSubmitListener;
    }

    public interface OnAnswerSubmitListener {
        void onAnswerSubmit();
    }

    /**
     * Does nothing before inflation has finished. An empty text hides the whole bar but keeps its
     * space; otherwise the skin's option text style is applied.
     */
    public void setMidText(String midText) {

        if (tv_answer == null) {
            return;
        }
        if (StringUtils.isEmpty(midText)) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
            tv_answer.setText(midText);
            SkinResourceLoader.applySkinText(tv_answer, SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionText().getTextType(), SkinResourceLoader.loadSkinConfig().getTaskUi().getAnswerUi().getChoiceQuestionUi().getOptionText().getTextColor());

        }
    }

    /**
     * Returns null for a null input. The origin is recycled only when createBitmap made a new
     * bitmap; if it handed back the same instance, that instance is returned unrecycled.
     */
    private Bitmap scaleBitmap(Bitmap origin, float ratio) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(ratio, ratio);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    private OnQqClickListener mOnQqClickListener;

    /**
     * Called from the text tap, on each tap that passes the canAnswer check.
     */
    public void setOnQqClickListener(OnQqClickListener onQqClickListener) {
        this.mOnQqClickListener = onQqClickListener;
    }

    public interface OnQqClickListener {
        void onQqClickL();
    }
}
