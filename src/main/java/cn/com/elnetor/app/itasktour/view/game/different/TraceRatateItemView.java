/*
 * Tile that turns in 3D between a picture (iv_logo) and a confirm face (tv_desc). Each flip is two
 * half-turns with the faces swapped in between: opening uses angle pairs 0 to 90 and 270 to 360,
 * closing uses 360 to 270 and 90 to 0. isOpen changes when the flip begins. TraceRadioGridView
 * calls onClick and resetState, and the tile background is a fixed drawable resource.
 */
package cn.com.elnetor.app.itasktour.view.game.different;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.elnetor.app.itasktour.R;

public class TraceRatateItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView iv_logo;
    private TextView tv_desc;

    /**
     * Flip pivot at the tile centre, set in onSizeChanged; the reused first halves take it once
     * when built, the second halves each time they are made.
     */
    private int centerX;
    private int centerY;
    /**
     * Set true as soon as the opening flip starts; set false when resetState starts the close.
     */
    private boolean isOpen;

    /**
     * Created lazily and reused for each flip; second halves are built fresh in the end listeners.
     */
    private Rotate3dAnimation openAnimation;
    private Rotate3dAnimation closeAnimation;
    private OnRadioItemClickListener mListener;
    private int depthZ = 400;
    /**
     * Each half-turn lasts 150 ms, about 300 ms per full flip.
     */
    private int duration = 150;

    public TraceRatateItemView(Context context) {
        this(context, null);
    }

    public TraceRatateItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TraceRatateItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is attached to this view, so init can look up its views by id right after.
        LayoutInflater.from(context).inflate(R.layout.trace_layout_ratate_item_view, this);
        init();

    }

    private void init() {
        
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_desc = (TextView) findViewById(R.id.tv_desc);

        // Background comes from a drawable resource rather than from a skin config.
        this.setBackgroundResource(R.drawable.bg_picture_selector);
    }

    private void initCloseAnim() {
        // First half of closing; when it ends the picture returns and a new 90 to 0 half starts.
        closeAnimation = new Rotate3dAnimation(360, 270, centerX, centerY, depthZ, true);
        closeAnimation.setDuration(duration);
        closeAnimation.setFillAfter(true);
        closeAnimation.setInterpolator(new AccelerateInterpolator());
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The swap happens between halves, after a quarter turn.
                iv_logo.setVisibility(VISIBLE);
                tv_desc.setVisibility(GONE);
                Rotate3dAnimation openAnimation = new Rotate3dAnimation(90, 0, centerX, centerY, depthZ, false);
                openAnimation.setDuration(duration);
                openAnimation.setFillAfter(true);
                openAnimation.setInterpolator(new DecelerateInterpolator());
                startAnimation(openAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void initOpenAnim() {
        // First half of opening; when it ends the confirm face shows and a new 270 to 360 half
        // starts.
        openAnimation = new Rotate3dAnimation(0, 90, centerX, centerY, depthZ, true);
        openAnimation.setDuration(duration);
        openAnimation.setFillAfter(true);
        openAnimation.setInterpolator(new AccelerateInterpolator());
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_logo.setVisibility(GONE);
                tv_desc.setVisibility(VISIBLE);

                // A new instance each time, so it uses the pivot of the current size.
                Rotate3dAnimation openAnimation = new Rotate3dAnimation(270, 360, centerX, centerY, depthZ, false);
                openAnimation.setDuration(duration);
                openAnimation.setFillAfter(true);
                openAnimation.setInterpolator(new DecelerateInterpolator());
                startAnimation(openAnimation);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    public boolean isRatated() {
        return isOpen;
    }

    @Override
    public void onClick(View v) {
        // Deferred to the first tap so the pivot is the measured centre, not the zeros held before
        // the first size change.
        if (openAnimation == null) {
            initOpenAnim();
        }

        if (closeAnimation == null) {
            initCloseAnim();
        }
        // Only a closed tile opens; isOpen is set at once, so taps during or after the opening
        // flip do nothing until resetState.
        if (!isOpen) {
            startAnimation(openAnimation);

            this.isOpen = !isOpen;
            if (mListener != null) {
                mListener.onItemClick(isOpen);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;

        // Text size in pixels is a fifth of the width: a 250 px tile gives 50 px text.
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidth() / 5f);
    }

    public void setImage(DiffItemBean bean) {
        iv_logo.setImageBitmap(bean.getBitmap());
    }

    public void resetState() {
        if (closeAnimation == null) {
            initCloseAnim();
        }

        // Skips the reset while the closing first half is still running.
        if (closeAnimation.hasStarted() && !closeAnimation.hasEnded()) {
            return;
        }

        // Closed tiles are left alone, which lets resetAllItem reset every child blindly.
        if (isOpen) {
            startAnimation(closeAnimation);

            this.isOpen = false;
        }

    }

    /**
     * Separate from the grid's listener; called with true each time the tile opens.
     */
    public void setOnRadioItemClickListener(OnRadioItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnRadioItemClickListener {
        void onItemClick(boolean rated);
    }
}
