/*
 * Builds a one- or two-button message dialog whose content is inflated only when uploadData is
 * called, not in the constructor. Callers set the confirm mode, button texts, cancelable flag and
 * listener first, then call uploadData. That call inflates the layout, applies those settings,
 * fills the titles and image and sizes the window. The views are null before that first call.
 * Either button notifies the optional listener and then dismisses.
 */
package cn.com.elnetor.app.itasktour.view.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elnetor.app.itasktour.R;
import cn.com.elnetor.app.itasktour.util.DensityUtil;

public class LimitDialog extends Dialog {
    protected Button ok_btn, no_btn;
    protected TextView title0, title1;
    protected ImageView imageView;

    protected boolean needConfirm;
    /**
     * Mirrors the flag given to setCancelable so onBackPressed can read it.
     */
    private boolean cancelable;

    protected String greenBtntext;
    protected String whiteBtntext;

    public LimitDialog(Context context) {
        super(context, R.style.CustomeDialog);
        // This call goes through the override below, so cancelable starts true.
        setCancelable(true);
    }

    /**
     * Window height in pixels, used only when the image is hidden; 0 means wrap content.
     */
    public int height;

    private void showDialoginWindow() {
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = DensityUtil.dp2px(getContext(), 323);

        // This runs from initViews and again at the end of uploadData, after the image's visibility
        // is set, so the final height follows the actual visibility.
        if(imageView.getVisibility() == View.GONE) {
            // Example: height 600 with the image hidden gives 600; with an image shown, the height
            // wraps whatever height holds.
            if(height == 0){
                lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
            } else{
                lp.height = height;
            }
        } else{
            lp.height = ActionBar.LayoutParams.WRAP_CONTENT;
        }

        win.setGravity(Gravity.CENTER);
        win.setAttributes(lp);

    }

    @Override
    public void dismiss() {

        super.dismiss();
    }

    protected void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_limit, null);
        setContentView(rootView);
        title0 = rootView.findViewById(R.id.title0);
        title1 = rootView.findViewById(R.id.title1);
        ok_btn = rootView.findViewById(R.id.ok_btn);
        no_btn = rootView.findViewById(R.id.no_btn);
        imageView = rootView.findViewById(R.id.iv_dialog_img_type0);

        // In confirm mode the green button always shows, and the white one shows only when
        // whiteBtntext is set. Otherwise only the white button is set up, with the i_got_it string
        // as its fallback text.
        if (needConfirm) {
            ok_btn.setVisibility(View.VISIBLE);
            ok_btn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional; the dialog closes after it runs.
                    if (null != mListener) {
                        mListener.onGreenButtonClick();
                    }
                    dismiss();
                }
            });
            if (!TextUtils.isEmpty(greenBtntext)) {
                ok_btn.setText(greenBtntext);
            } else {
                ok_btn.setText(getContext().getString(R.string.ok_btn_text));
            }
            if (!TextUtils.isEmpty(whiteBtntext)) {
                no_btn.setText(whiteBtntext);
                no_btn.setVisibility(View.VISIBLE);
            } else {
                no_btn.setText(getContext().getString(R.string.no_btn_text));
                no_btn.setVisibility(View.GONE);
            }
        } else {
            ok_btn.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(whiteBtntext)) {
                no_btn.setText(whiteBtntext);
            } else {
                no_btn.setText(getContext().getString(R.string.i_got_it));
            }
        }

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mListener) {
                    mListener.onWhiteButtonClick();
                }
                dismiss();
            }
        });

        showDialoginWindow();

    }

    @Override
    public void onBackPressed() {
        // Back closes the dialog only when cancelable is true.
        if (cancelable) {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setNeedConfirm(boolean need) {
        needConfirm = need;
    }

    public void setDialogButtonText(String whiteText, String greenText) {
        greenBtntext = greenText;
        whiteBtntext = whiteText;
    }

    @Override
    public void setCancelable(boolean flag) {
        // Keeps the mirror in step with the platform flag.
        cancelable = flag;
        super.setCancelable(flag);
    }

    /**
     * Same as the four-argument form, with title1 highlighted.
     */
    public void uploadData(String title0text, String title1text, int imageId) {
        uploadData(title0text, title1text, imageId, false);
    }

    public void uploadData(String title0text, String title1text, int imageId, boolean selectTitle0) {
        // Inflates a fresh layout on each call, so settings changed since the last call take
        // effect, and the earlier views and click listeners are discarded.
        initViews();
        // selectTitle0 true makes title0 white and title1 blue; false swaps the two colours.
        if (selectTitle0) {
            title0.setTextColor(getContext().getResources().getColor(R.color.white));
            title1.setTextColor(getContext().getResources().getColor(R.color.blue_44A7E4));
        } else {
            title1.setTextColor(getContext().getResources().getColor(R.color.white));
            title0.setTextColor(getContext().getResources().getColor(R.color.blue_44A7E4));
        }

        if (TextUtils.isEmpty(title0text)) {
            title0.setText("");
        } else {
            title0.setText(title0text);
        }
        // An empty second title hides its view, while an empty first title is just cleared.
        if (TextUtils.isEmpty(title1text)) {
            title1.setVisibility(View.GONE);
        } else {
            title1.setText(title1text);
            title1.setVisibility(View.VISIBLE);
        }
        // imageId 0 means no image, which lets the custom height apply.
        if (imageId != 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(imageId);
        } else {
            imageView.setVisibility(View.GONE);
        }
        showDialoginWindow();
    }

    /**
     * May stay null; both click handlers check it.
     */
    private LimitDialog.OnTipClickListener mListener;

    public void setOnTipClickListener(LimitDialog.OnTipClickListener listener) {
        mListener = listener;
    }

    /**
     * onGreenButtonClick comes from ok_btn and onWhiteButtonClick from no_btn.
     */
    public interface OnTipClickListener {
        void onGreenButtonClick();
        void onWhiteButtonClick();
    }

}
