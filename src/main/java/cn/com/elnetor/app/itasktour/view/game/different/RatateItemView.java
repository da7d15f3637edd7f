/*
 * Tile that flips in 3D between a picture face (iv_logo) and a confirm face (tv_desc). Opening
 * runs two half-turns, angle pairs 0 to 90 then 270 to 360, swapping faces between them; closing
 * mirrors this with 360 to 270 then 90 to 0. isOpen changes when a flip starts, not when it ends.
 * The grid drives it through onClick and resetState, and the confirm face's background comes from
 * the loaded skin configuration.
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
import cn.com.elnetor.app.itasktour.funbase.SkinBean;
import cn.com.elnetor.app.itasktour.util.SkinResourceLoader;

public class RatateItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView iv_logo;
    private TextView tv_desc;

    /**
     * Pivot of the flip, kept up to date by onSizeChanged; the stored first-half animations copy
     * it once when built, while the second halves read it anew each time.
     */
    private int centerX;
    private int centerY;
    /**
     * True from the start of the opening flip until resetState starts the closing one.
     */
    private boolean isOpen;

    /**
     * First halves only, created on first use and reused; each second half is a new object made in
     * the end listener.
     */
    private Rotate3dAnimation openAnimation;
    private Rotate3dAnimation closeAnimation;
    private OnRadioItemClickListener mListener;
    private int depthZ = 400;
    /**
     * Each half lasts 150 ms, so a full open or close takes about 300 ms.
     */
    private int duration = 150;

    public RatateItemView(Context context) {
        this(context, null);
    }

    public RatateItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatateItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as parent makes the layout's views children of the tile, which init
        // then finds by id.
        LayoutInflater.from(context).inflate(R.layout.layout_ratate_item_view, this);
        init();

    }

    private void init() {

        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        tv_desc = (TextView) findViewById(R.id.tv_desc);

        // Requires every level of the skin config down to the quick-spot UI to be present, or
        // construction fails here.
        SkinBean skinBean = SkinResourceLoader.loadSkinConfig();
        SkinResourceLoader.setSkinBackground(tv_desc,skinBean.getTaskUi().getAnswerUi().getQuickspotUi().getConfirmIconPath());
    }

    private void initCloseAnim() {
        // Closing first half; its end listener swaps faces back and starts a fresh 90 to 0 half.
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
                // Faces are swapped between the two halves, when the tile has turned a quarter.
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
        // Opening first half; its end listener hides the picture, shows the confirm face and
        // starts a fresh 270 to 360 half.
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

                // Built anew on each end so the pivot matches the current centerX and centerY.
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
        // Built on the first tap rather than in init, so the pivot comes from onSizeChanged
        // instead of the zero values held before the first size change.
        if (openAnimation == null) {
            initOpenAnim();
        }

        if (closeAnimation == null) {
            initCloseAnim();
        }
        // A tap on an open tile does nothing; only resetState closes it. Because isOpen is set
        // right away, a tap during the opening flip is also ignored.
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

        // Text size is a fifth of the tile width in pixels: a 300 px tile gives 60 px text.
        tv_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidth() / 5f);
    }

    public void setImage(DiffItemBean bean) {
        iv_logo.setImageBitmap(bean.getBitmap());
    }

    public void resetState() {
        if (closeAnimation == null) {
            initCloseAnim();
        }

        // A reset that arrives while the closing first half is still running is dropped.
        if (closeAnimation.hasStarted() && !closeAnimation.hasEnded()) {
            return;
        }

        // Resetting a closed tile does nothing, so resetAllItem can call this on every child.
        if (isOpen) {
            startAnimation(closeAnimation);

            this.isOpen = false;
        }

    }

    /**
     * Tile-level listener, separate from the grid's; it fires once per opening with true.
     */
    public void setOnRadioItemClickListener(OnRadioItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnRadioItemClickListener {
        void onItemClick(boolean rated);
    }
}
