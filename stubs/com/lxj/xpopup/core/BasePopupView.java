// Stand-in for XPopup (com.lxj.xpopup): a popup shown as a real Android Dialog whose content is the
// layout the subclass gives (getImplLayoutId), sized by the builder's settings, with the shadow,
// touch-outside, back-press, animator and callback settings applied.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo = new PopupInfo();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout popupContentView;
    private Dialog dialog;
    private boolean contentAdded;
    private boolean created;
    private boolean showing;
    private Runnable afterDismiss;

    public BasePopupView(Context context) {
        super(context);
        popupContentView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(cap(widthMeasureSpec, getMaxWidth()), cap(heightMeasureSpec, getMaxHeight()));
            }
        };
        addView(popupContentView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private static int cap(int spec, int max) {
        if (max <= 0) return spec;
        int size = MeasureSpec.getSize(spec);
        int mode = MeasureSpec.getMode(spec);
        if (mode == MeasureSpec.UNSPECIFIED || size > max) {
            return MeasureSpec.makeMeasureSpec(max, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        }
        return spec;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return popupInfo.maxWidth;
    }

    protected int getMaxHeight() {
        return popupInfo.maxHeight;
    }

    protected int getPopupWidth() {
        return popupInfo.popupWidth;
    }

    protected int getPopupHeight() {
        return popupInfo.popupHeight;
    }

    /** Where the content sits in the window. */
    protected int getPopupGravity() {
        return Gravity.CENTER;
    }

    /** Size of the content when the builder gives none. */
    protected int getDefaultContentWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int getDefaultContentHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Built-in content for popups that have no layout id. */
    protected View createDefaultContent() {
        return null;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    public View getPopupContentView() {
        return popupContentView;
    }

    /** Puts the subclass's layout into the content container (once). */
    protected void addInnerContent() {
        if (contentAdded) return;
        contentAdded = true;
        View impl = getImplLayoutId() != 0
                ? LayoutInflater.from(getContext()).inflate(getImplLayoutId(), popupContentView, false)
                : createDefaultContent();
        if (impl != null) popupContentView.addView(impl);
    }

    protected int id(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    protected <T extends View> T findByName(String name) {
        int id = id(name);
        return id == 0 ? null : findViewById(id);
    }

    private void applySize() {
        int w = getPopupWidth() > 0 ? (getMaxWidth() > 0 ? Math.min(getPopupWidth(), getMaxWidth()) : getPopupWidth()) : getDefaultContentWidth();
        int h = getPopupHeight() > 0 ? (getMaxHeight() > 0 ? Math.min(getPopupHeight(), getMaxHeight()) : getPopupHeight()) : getDefaultContentHeight();
        LayoutParams lp = new LayoutParams(w, h, getPopupGravity());
        popupContentView.setLayoutParams(lp);
        for (int i = 0; i < popupContentView.getChildCount(); i++) {
            View child = popupContentView.getChildAt(i);
            ViewGroup.LayoutParams clp = child.getLayoutParams();
            if (w != ViewGroup.LayoutParams.WRAP_CONTENT) clp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (h != ViewGroup.LayoutParams.WRAP_CONTENT) clp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            child.setLayoutParams(clp);
        }
    }

    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::show);
            return this;
        }
        if (showing) return this;
        if (!created) {
            addInnerContent();
            applySize();
            onCreate();
            created = true;
        }
        if (dialog == null) {
            dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            dialog.setContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setDimAmount(0f);
            }
            dialog.setOnDismissListener(d -> afterDialogDismissed());
        }
        // The shadow is set at once here, whereas XPopup fades it in.
        setBackgroundColor(Boolean.TRUE.equals(popupInfo.hasShadowBg) ? popupInfo.shadowBgColor : Color.TRANSPARENT);
        dialog.setCancelable(!Boolean.FALSE.equals(popupInfo.isDismissOnBackPressed));
        dialog.setCanceledOnTouchOutside(false);
        showing = true;
        dialog.show();
        // Without a customAnimator the content simply appears. XPopup instead falls back to a
        // built-in animation for the popup's kind, such as scaling for a centred popup.
        if (popupInfo.customAnimator != null) {
            popupInfo.customAnimator.targetView = popupContentView;
            popupInfo.customAnimator.initAnimator();
            popupInfo.customAnimator.animateShow();
        }
        onShow();
        return this;
    }

    public boolean isShow() {
        return showing;
    }

    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::dismiss);
            return;
        }
        if (!showing || dialog == null) return;
        // The dialog closes right after animateDismiss starts, so the exit animation is not seen.
        // XPopup waits for the animation to end before it removes the popup.
        if (popupInfo.customAnimator != null) popupInfo.customAnimator.animateDismiss();
        dialog.dismiss();
    }

    public void dismissWith(Runnable runnable) {
        afterDismiss = runnable;
        if (showing) dismiss();
        else if (runnable != null) runnable.run();
    }

    public void delayDismiss(long delay) {
        handler.postDelayed(this::dismiss, delay);
    }

    public void delayDismissWith(long delay, Runnable runnable) {
        handler.postDelayed(() -> dismissWith(runnable), delay);
    }

    private void afterDialogDismissed() {
        if (!showing) return;
        showing = false;
        onDismiss();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss(this);
        if (popupInfo.isDestroyOnDismiss) {
            onDestroy();
            dialog = null;
        }
        Runnable r = afterDismiss;
        afterDismiss = null;
        if (r != null) r.run();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            popupContentView.getHitRect(rect);
            if (!rect.contains((int) event.getX(), (int) event.getY())
                    && !Boolean.FALSE.equals(popupInfo.isDismissOnTouchOutside)) {
                dismiss();
            }
        }
        return true;
    }
}
